package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvara.healthnav.activities.MainActivity;

import java.util.Calendar;

import org.junit.Test;

/** Starts the app as Android does: the manifest's launcher, then the home screen that it opens. */
public class AppStartTest extends AppTestCase {

	@Test
	public void launcherSplashOpensHomeScreen() throws Exception {
		Activity splash = launchApp();
		// This is already false once the splash has gone through setup.
		assertFalse(BlueConnectApplication.getInstance(splash).isFirstLaunch());
		idle(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity home = start(next);
		String copyright = ((TextView) home.findViewById(R.id.copyright_notice)).getText().toString();
		System.out.println("Home screen: " + copyright);
		assertEquals("©" + Calendar.getInstance().get(Calendar.YEAR) + home.getString(R.string.copyright_notice),
				copyright);
	}
}
