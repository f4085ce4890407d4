/*
 * Sends usage reports through one AppMeasurement object, which the constructor builds with the
 * production account and both server hosts. trackApplicationLaunch reads the launch count and
 * versions from the application, picks the event list, fills the launch variables and sends them.
 * Afterwards it stores the incremented count and, after an upgrade, the current version.
 * onPageLoad clears earlier variables and sends a page view; the public Track fields give names
 * built from the channel prefix.
 */
package com.dalvara.healthnav.models;

import android.os.Build;
import android.util.Log;

import com.dalvara.healthnav.BlueConnectApplication;
import com.omniture.AppMeasurement;

public class AnalyticsTracker {
	private static final String DevTrackingAccount = "YOUR_DEV_REPORT_SUITE_ID";
	private static final String ProductionTrackingAccount = "YOUR_PROD_REPORT_SUITE_ID";
	private static final String TrackingServer = "metrics.analytics-host.example";
	private static final String TrackingServerSecure = "smetrics.analytics-host.example";
	private static final String Channel = "BlueConnect:Android";
	
	// Events
	private static final String FirstOpenEvent = "event52";
	/**
	 * Events are joined with commas into tracker.events, and this open event goes into every
	 * launch report.
	 */
	private static final String OpenEvent = "event51";
	private static final String OpenAfterUpgradeEvent = "event53";
	
	// Tracking tags
	public final String TrackHomeScreen = Channel + ":Home";
	public final String TrackMemberServices = Channel + ":Member Services";
	public final String TrackUrgentCare = Channel + ":Urgent Care";
	public final String TrackFindDrug = Channel + ":Find a Drug";
	public final String TrackFindDoctor = Channel + ":Find a Doctor";
	public final String TrackShopPlans = Channel + ":Shop for Plans";
	public final String TrackContactUs = Channel + ":Contact Us";
	public final String TrackTempIdCard = Channel + ":Temp ID Card";		
	private static final String TrackAppOpen = Channel + ":App Open";
	
	private BlueConnectApplication app;
	private AppMeasurement tracker;
	
	public AnalyticsTracker(BlueConnectApplication app) {
		 this.app = app;
		 createTracker();
	}
	
	public void trackApplicationLaunch() {
		Log.d("BlueConnect", "AnalyticsTracker - trackApplicationLaunch");
		
		int launchNumber = app.getLaunchNumber();		
		int savedVersion = app.getSavedBlueConnectVersion();		
		int currentVersion = app.getCurrentBlueConnectVersion();		
		String androidReleaseVersion = Build.VERSION.RELEASE;  // Something like "2.2", "4.1", etc
		Boolean updateSavedVersion = false;
				
		// First launch of this app?  Report to the FIRST Open event
		if (launchNumber == 1){			
			// Example: launchNumber 1 sends "event52,event51".
			tracker.events = FirstOpenEvent + "," + OpenEvent;
		}
		
		// Otherwise it is a subsequent app open.  See if there has been an upgrade and report to the UPGRADE event as well.
		else {			
			// Example: saved 3, current 4 sends "event53,event51" and marks the saved version for
			// update; when current is not above saved, only "event51" is sent.
			if (currentVersion > savedVersion) {
				tracker.events = OpenAfterUpgradeEvent + "," + OpenEvent;
				updateSavedVersion = true;
			}
			else {
				tracker.events = OpenEvent;
			}
		}
		
		// eVars for this app launch
		tracker.eVar51 = "BlueConnect " + currentVersion;
		// The count is sent before it is incremented, so the first launch reports "1".
		tracker.eVar52 = String.valueOf(launchNumber);
        tracker.eVar53 = androidReleaseVersion; 
        
        tracker.pageName = TrackAppOpen;

        tracker.track();
		
		// Incremented only after track(), so the next launch reads 2 and takes the subsequent-open
		// branch.
		launchNumber++;
		app.setLaunchNumber(launchNumber);

		// The saved version is written only in the upgrade branch, never on the first launch.
		if (updateSavedVersion)
			app.setSavedBlueConnectVersion(currentVersion);
	}
	
	/*
	 * Call after loading each page.
	 */
	public void onPageLoad(String pageName) {
		// Clears the events and eVars left by a launch report or an earlier page, so they are not
		// sent again with this view.
		tracker.clearVars();
		tracker.pageName = pageName;
		tracker.eVar54 = pageName;
		tracker.channel = Channel;
		
		tracker.track();
	}
	
	private void createTracker() {
		// Create a new tracking object
		tracker = new AppMeasurement(app);
		        
        // Use the Production Environment Account
    	tracker.account = ProductionTrackingAccount;
        
        tracker.trackingServer = TrackingServer;
        tracker.trackingServerSecure = TrackingServerSecure;        

        // Enable debug messages
        tracker.debugTracking = true;
	}
}
