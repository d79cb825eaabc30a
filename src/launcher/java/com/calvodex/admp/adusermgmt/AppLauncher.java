/*
 * Runs the app headless from the command line: main hands the arguments to the test through a
 * system property and runs the single test start under JUnit. It picks the native-graphics
 * subclass only when a PNG path is given. start launches MainActivity, can fill in and submit the
 * sign-in form, follows the one activity that Connect started, then prints the visible text tree
 * and can draw it to a PNG. settle and held order work on AsyncTask's serial executor against
 * main-looper callbacks, and the tests reuse them together with launch.
 */
package com.calvodex.admp.adusermgmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The start: Robolectric is the app's host here. This builds the launcher activity, MainActivity,
 * with the manifest's application, and prints each visible text view with its id.
 * Arguments "server user password [ssl]" are typed into the sign-in screen and Connect is pressed,
 * then the screen that follows is printed. -Dapp.png=FILE also writes a PNG of the last screen
 * (needs Robolectric's native graphics).
 * The JDK's own TLS providers serve the app, so -Djavax.net.ssl.trustStore sets what it trusts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLauncher {
	/**
	 * Runs the same test under native graphics, which is needed to draw the decor view into a
	 * Bitmap; main uses it only when app.png is set.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class WithScreenshot extends AppLauncher {
	}

	public static void main(String[] arguments) {
		// the test runs in Robolectric's own class loader: the arguments reach it as a property
		System.setProperty("app.args", String.join(" ", arguments).trim());
		String png = System.getProperty("app.png", "");
		Result result = JUnitCore.runClasses(png.isEmpty() ? AppLauncher.class : WithScreenshot.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// The exit status is 0 only when every test passed, so scripts can check it; the failure
		// traces are printed first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// An empty property splits into one empty element, so the length stays below 3 and sign-in
		// is skipped; an argument containing spaces cannot survive main's join.
		String[] args = System.getProperty("app.args", "").split("\\s+");
		Activity screen = launch(MainActivity.class, null);
		// Settles first so tasks started during setup have delivered their results before fields
		// are filled.
		settle();
		if (args.length >= 3) {
			((EditText) screen.findViewById(R.id.editText1)).setText(args[0]);
			((EditText) screen.findViewById(R.id.editText3)).setText(args[1]);
			((EditText) screen.findViewById(R.id.editText4)).setText(args[2]);
			// performClick toggles the box from its current state; any fourth argument other than
			// exactly "ssl" is ignored.
			if (args.length > 3 && args[3].equals("ssl"))
				screen.findViewById(R.id.checkBox1).performClick();
			screen.findViewById(R.id.connect).performClick();
			settle();
			// Only the first activity started after Connect is followed; when none was started,
			// the sign-in screen itself is printed.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				// Loads the class named by the intent's component and launches it with that
				// intent, so the extras the app put there reach the new activity.
				screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				settle();
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(root);
		String png = System.getProperty("app.png", "");
		if (!png.isEmpty()) {
			// The bitmap takes the decor view's laid-out size; a zero width or height makes
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	static void print(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			// A view without an id prints with an empty prefix, as ": text".
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			System.out.println(id + ": " + ((TextView) view).getText());
		}
		// The walk is depth-first in child index order, so lines follow the layout's order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	/** Lets every AsyncTask finish and runs what it posted to the main thread. */
	public static void settle() throws Exception {
		// Six rounds allow chains of work: each round waits for the tasks queued so far, then
		// drains the main looper, which may queue more tasks for the next round.
		for (int i = 0; i < 6; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// The executor runs one task at a time in order, so this marker runs only after every
			// task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// Waits at most 60 seconds; the result of await is not checked, so a timeout just
			// moves on to the next round.
			done.await(60, TimeUnit.SECONDS);
			held(() -> {
				// Drained under held, so tasks queued by these callbacks wait until the looper is
				// idle.
				shadowOf(Looper.getMainLooper()).idle();
				return null;
			});
		}
	}

	/** Sets an activity up, with its intent (or none). */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible; doing it under held keeps
		// tasks started there from touching adapters before the first layout.
		return held(() -> Robolectric.buildActivity(type, intent).setup().get());
	}

	/**
	 * Runs work on the main thread while AsyncTasks wait, as they do for a network slower than the
	 * screen: the list tasks fill their adapters in the background, which must not happen mid-layout.
	 */
	static <T> T held(Supplier<T> work) {
		CountDownLatch hold = new CountDownLatch(1);
		// This blocking task occupies the serial executor, so any task that work queues waits
		// behind it until the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag on the executor thread.
				Thread.currentThread().interrupt();
			}
		});
		try {
			return work.get();
		} finally {
			// Released in finally so the executor continues even if work throws.
			hold.countDown();
		}
	}
}
