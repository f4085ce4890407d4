/*
 * Before each test the app's static state goes back to a fresh start, and helpers start activities
 * from intents, read an activity's next started intent, press Back, take the network down and
 * advance the main looper. Tests chain these: start an activity, act on it, read the intent it
 * started and start that in turn.
 */
package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalvara.healthnav.activities.CardBackFragment;
import com.dalvara.healthnav.activities.CardFrontFragment;
import com.dalvara.healthnav.activities.TempIdCardActivity;
import com.dalvara.healthnav.activities.WebViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps one class loader per SDK, so the app's static fields carry over from test to
 * test: this resets them before each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * This runs before every test of every subclass. The fields are private statics, so set
	 * reaches them by reflection, and a renamed field makes every test fail with
	 * NoSuchFieldException. NUM_ITEMS is public and is set directly.
	 */
	@Before
	public void resetStatics() throws Exception {
		set(BlueConnectApplication.class, "mInstance", null);
		set(BlueConnectApplication.class, "pref", null);
		set(TempIdCardActivity.class, "errorMessage", "");
		set(CardFrontFragment.class, "errorMessageDisplay", "");
		set(CardBackFragment.class, "errorMessageDisplay", "");
		TempIdCardActivity.MyPagerAdapter.NUM_ITEMS = 1;
	}

	/**
	 * A null target works only because these are static fields. setAccessible lifts the private
	 * check.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	protected static Activity launchApp() throws ClassNotFoundException {
		// The launcher is resolved through the package manager rather than a named class, so it
		// follows whatever the manifest declares.
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvara.healthnav"));
	}

	/** Starts the activity that the intent names, as Android would. */
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The class is loaded by the intent's component name, so the intent must name an explicit
		// component. The cast is unchecked, so a wrong T fails only at the caller's assignment.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the activity is on
		// screen when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The class name of the next activity that the activity started. */
	protected static String nextActivity(Activity activity) {
		// Each call takes the next intent off the shadow's queue, so two calls read two different
		// starts. With none started this throws a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Checks that the activity went to the login page, to come back to the ID card. */
	protected static void assertOpensLogin(Activity activity) {
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(BlueConnectApplication.getInstance(activity).getBlueServicesUrlLogin(),
				login.getStringExtra("WEBVIEW_URL"));
		assertTrue(login.getBooleanExtra("ReturnIDCard", false));
	}

	/** Takes every network down. */
	protected static void disconnect() {
		// Every network the manager reports is marked disconnected, so the app finds no connection
		// whichever network it checks.
		for (NetworkInfo network : ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	/** Presses and releases the device's Back key on the activity. */
	protected static void pressBack(Activity activity) {
		// Both key events are sent, since Activity handles Back on the key's release after
		// tracking the press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main thread's due work, and more for the given time. */
	protected static void idle(long millis) {
		// idleFor advances the paused main looper's clock and runs the tasks due by then. An
		// argument of 0 runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
