/*
 * Runs as a background job that sends one stored feedback record and then uploads its attachments,
 * deleting database rows as they succeed. doWork reads the row id from the input data and gives up
 * once three sends have failed. After a successful send it stores the returned feed id, so a later
 * retry skips straight to the attachment upload. syncAttachments deletes the feedback only when no
 * attachments remain, and otherwise asks for a retry.
 */
package com.zoho.apptics.core.feedback

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zoho.apptics.core.AppticsCoreGraph
import com.zoho.apptics.core.AppticsDB

internal class SendFeedbackWorker(private val context: Context, private val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    private val appticsDB: AppticsDB
    private val apiProvider: Lazy<FeedbackApi>
    private fun feedbackApi() = apiProvider.value

    init {
        if (!AppticsCoreGraph.isInitialized()) {
            AppticsCoreGraph.initialize(context)
        }
        appticsDB = AppticsCoreGraph.appticsDB
        // Fetching the API is deferred until the first network call, so the early failure returns
        // in doWork never touch it.
        apiProvider = lazy(FeedbackApiProvider)
    }

    private suspend fun syncAttachments(feedback: FeedbackEntity): Result {
        var attachmentsToUpload = appticsDB.attachmentDao().getByFeedbackId(feedback.id)
        if (attachmentsToUpload.isEmpty()) {
            appticsDB.feedbackDao().delete(feedback)
            return Result.success()
        } else {
            attachmentsToUpload.forEach {
                val attachmentUploadResponse = feedbackApi().uploadAttachment(feedback, it)
                if (attachmentUploadResponse.isSuccessful) {
                    appticsDB.attachmentDao().delete(it)
                } else {
                    // A failed upload leaves the row in place, so the recount below finds it and
                    // the job returns retry.
                    it.retryCount++
                    appticsDB.attachmentDao().update(it)
                }
            }
        }
        // Only finish once every attachment has been uploaded
        attachmentsToUpload = appticsDB.attachmentDao().getByFeedbackId(feedback.id)
        return if (attachmentsToUpload.isEmpty()) {
            appticsDB.feedbackDao().delete(feedback)
            Result.success()
        } else {
            Result.retry()
        }
    }

    override suspend fun doWork(): Result {
        // A value of -1 marks a missing key; a stale id whose row is gone also fails at the next
        // line.
        val feedbackDBRowId = workerParams.inputData.getInt("feedbackRowId", -1)
        if (feedbackDBRowId == -1) return Result.failure()
        val feedback = appticsDB.feedbackDao().getById(feedbackDBRowId) ?: return Result.failure()
        // Give up on feedback that has failed too many times
        if (feedback.retryCount >= 3) {
            appticsDB.feedbackDao().delete(feedback)
            appticsDB.attachmentDao().deleteByFeedbackId(feedback.id)
            return Result.failure()
        }
        // Feedback already sent; only the attachments are pending
        if (feedback.feedId != -1L) {
            return syncAttachments(feedback)
        }
        val response = feedbackApi().sendFeedback(feedback)
        // An unsuccessful response and a response without a feedid both give 0, and either counts
        // as a failed send.
        val feedId = if (response.isSuccessful) response.data.optLong("feedid") else 0L
        if (feedId == 0L) {
            feedback.retryCount++
            appticsDB.feedbackDao().update(feedback)
            return Result.retry()
        } else {
            // The feed id is saved before the attachment upload, so a retry after an attachment
            // failure does not resend the feedback.
            feedback.feedId = feedId
            appticsDB.feedbackDao().update(feedback)
        }
        return syncAttachments(feedback)
    }
}
