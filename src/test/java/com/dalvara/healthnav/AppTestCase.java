package com.dalvara.healthnav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvara.healthnav.activities.CardFrontFragment;
import com.dalvara.healthnav.activities.TempIdCardActivity;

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

	@Before
	public void resetStatics() throws Exception {
		set(BlueConnectApplication.class, "mInstance", null);
		set(BlueConnectApplication.class, "pref", null);
		set(TempIdCardActivity.class, "errorMessage", "");
		set(CardFrontFragment.class, "errorMessageDisplay", "");
		set(Class.forName("com.dalvara.healthnav.activities.CardBackFragment"), "errorMessageDisplay", "");
		TempIdCardActivity.MyPagerAdapter.NUM_ITEMS = 1;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	protected static Activity launchApp() throws ClassNotFoundException {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvara.healthnav"));
	}

	/** Starts the activity that the intent names, as Android would. */
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread's due work, and more for the given time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
