/*
 * Gives tests one way to start and drive the screens. launch registers the binder that bindService
 * should return, finds the activity among the app's launcher entries, runs it through setup and
 * then idles. Every helper that can post work ends with idle, so assertions see the settled UI.
 * finishBackgroundWork relies on AsyncTask's serial executor to know that earlier tasks are done.
 * send and row assume the list screen's layout ids and a row whose second child is its TextView.
 */
package com.welrito.messageplay.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrito.messageplay.IMessagePlay;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the screens as Android does, from their launcher entries, and plays the host's part. */
final class Screens {
	private Screens() {
	}

	/** Starts the screen with the service app bound to the given stand-in, or bound to nothing when null. */
	static <T extends Activity> T launch(Class<T> screen, IMessagePlay.Stub service) {
		Application app = RuntimeEnvironment.getApplication();
		// With null, no binder is registered for the intent, and the tests expect the screen's
		// mService to stay null.
		if (service != null) {
			// The binder is returned only for a bind intent that matches this one, with the
			// IMessagePlay name as action and the service app's package.
			Intent bind = new Intent(IMessagePlay.class.getName()).setPackage("com.welrito.messageplay");
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName("com.welrito.messageplay", "com.welrito.messageplay.MessagePlayService"), service);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Looking the screen up among MAIN/LAUNCHER activities makes the test fail if the manifest
		// lacks a launcher filter for it, instead of building the class directly.
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.equals(screen.getName())) {
				// setup takes the activity through create, start and resume; idle then runs the
				// callbacks those steps posted to the main looper.
				T activity = Robolectric.buildActivity(screen, main.setClassName(app, entry.activityInfo.name)).setup().get();
				idle();
				return activity;
			}
		}
		throw new AssertionError(screen.getName() + " has no launcher entry");
	}

	/** Runs what is posted to the main thread, as its looper would. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Does what the renderer does when a TextureView's surface appears. */
	static void showSurface(TextureView view, int width, int height) {
		// Calls the listener the view installed itself, so this throws a NullPointerException if
		// the view has none yet.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
	}

	/** Waits for the background work started so far (AsyncTask.execute runs it in order), then for what it posted. */
	static void finishBackgroundWork() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// execute uses the serial executor, so this countDown runs only after every task queued
		// before it; the ten-second wait turns a hang into a failure.
		AsyncTask.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Results that background tasks post back to the main thread run only when the looper is
		// idled.
		idle();
	}

	/** Types the text on the list screen and presses Send. */
	static void send(MessageListActivity screen, String text) {
		((EditText) screen.findViewById(R.id.edit_text)).setText(text);
		screen.findViewById(R.id.send_button).performClick();
		idle();
	}

	/** The TextView of the row that the list screen's adapter makes for the position. */
	static TextView row(MessageListActivity screen, int position) {
		ListView list = screen.findViewById(R.id.message_list);
		// A null convertView makes the adapter build a new row; child 0 is the MessageView (see
		// ServiceTest) and child 1 the TextView.
		return (TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1);
	}

	static void assertBackNeedsTwoPresses(Activity screen) {
		screen.onBackPressed();
		// The first press must show a toast and keep the activity; only the second finishes it.
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
