/*
 * Only the seven variables declared here reach the logged hit, in this fixed order, each followed
 * by '&'. trackingServerSecure is never read.
 */
package com.omniture;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the analytics service's AppMeasurement library, which can't be had here. It sends
 * nothing: with debugTracking on, track() logs the hit it would send under the tag
 * "AppMeasurement", as trackingServer/account?name=value&... with the variables that are set.
 */
public class AppMeasurement {
	public String account;
	public String trackingServer;
	public String trackingServerSecure;
	public boolean debugTracking;
	public String pageName;
	public String channel;
	public String events;
	public String eVar51;
	public String eVar52;
	public String eVar53;
	public String eVar54;

	public AppMeasurement(Application application) {
	}

	public void track() {
		if (!debugTracking) {
			return;
		}
		String[][] vars = { { "pageName", pageName }, { "channel", channel }, { "events", events },
				{ "eVar51", eVar51 }, { "eVar52", eVar52 }, { "eVar53", eVar53 }, { "eVar54", eVar54 } };
		StringBuilder hit = new StringBuilder(trackingServer + "/" + account + "?");
		for (String[] var : vars) {
			if (var[1] != null) {
				hit.append(var[0]).append('=').append(var[1]).append('&');
			}
		}
		Log.d("AppMeasurement", hit.toString());
	}

	public void clearVars() {
		pageName = channel = events = eVar51 = eVar52 = eVar53 = eVar54 = null;
	}
}
