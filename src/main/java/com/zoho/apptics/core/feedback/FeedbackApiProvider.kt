/*
 * Hands out the core graph's feedback API when invoked, suiting lazy initialization.
 */
package com.zoho.apptics.core.feedback

import com.zoho.apptics.core.AppticsCoreGraph

internal object FeedbackApiProvider : Function0<FeedbackApi> {
    override fun invoke(): FeedbackApi {
        return AppticsCoreGraph.feedbackApi()
    }
}
