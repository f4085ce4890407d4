/*
 * The app is launched three times and each launch hit's events and eVar52 counter are checked.
 * Then the home screen's page hit is checked, and the hit that the find-a-doctor button sends.
 * lastHit parses only the most recent line logged under the AppMeasurement tag, so each assertion
 * sees the latest hit.
 */
package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Reads the hits that the AppMeasurement stand-in logs while the app runs. */
public class AnalyticsTest extends AppTestCase {

	private static Map<String, String> lastHit() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppMeasurement");
		// The last logged line is taken, which throws if nothing was logged. Its query after the
		// first '?' is split on '&', and each pair is split at its first '=', so a value keeps any
		// later '='.
		String hit = logs.get(logs.size() - 1).msg;
		Map<String, String> vars = new HashMap<String, String>();
		for (String pair : hit.substring(hit.indexOf('?') + 1).split("&")) {
			vars.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return vars;
	}

	@Test
	public void launchesHomeScreenAndButtonsAreTracked() throws Exception {
		launchApp();
		// The first launch carries event52 and the second event53, each with event51. From the
		// third launch on only event51 is sent, while eVar52 counts 1, 2, 3.
		assertEquals("event52,event51", lastHit().get("events"));
		assertEquals("1", lastHit().get("eVar52"));
		launchApp();
		assertEquals("event53,event51", lastHit().get("events"));
		assertEquals("2", lastHit().get("eVar52"));
		Activity splash = launchApp();
		assertEquals("event51", lastHit().get("events"));
		assertEquals("3", lastHit().get("eVar52"));

		// This runs 1500 ms of main-thread work so the splash gets to start its next activity.
		idle(1500);
		Activity home = start(shadowOf(splash).getNextStartedActivity());
		assertEquals("BlueConnect:Android:Home", lastHit().get("pageName"));
		assertFalse(lastHit().containsKey("events"));
		home.findViewById(R.id.find_doctor_btn).performClick();
		assertEquals("BlueConnect:Android:Find a Doctor", lastHit().get("eVar54"));
	}
}
