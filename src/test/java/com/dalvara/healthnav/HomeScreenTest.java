/*
 * Each home button starts WebViewActivity with the URL the application gives for it, and the
 * contact button switches to the secure URL once logged in. The ID card button starts
 * TempIdCardActivity and clears the from-login flag. The health message WebView's client is driven
 * by hand for load, error and link cases, and Back sends the user to the device's home screen.
 */
package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvara.healthnav.activities.MainActivity;
import com.dalvara.healthnav.activities.TempIdCardActivity;
import com.dalvara.healthnav.activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeScreenTest extends AppTestCase {
	/**
	 * This is the page the health message WebView must load first. The client lets the WebView
	 * load it and hands any other link to an ACTION_VIEW intent.
	 */
	private static final String MESSAGE_URL = "https://www.dalvara.com/assets/android/message2.html";

	private Activity home;
	/**
	 * openHome sets this from the opened screen.
	 */
	private BlueConnectApplication app;

	private Activity openHome() throws Exception {
		home = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		app = BlueConnectApplication.getInstance(home);
		return home;
	}

	/** Clicks the button and returns the intent that it starts. */
	private Intent click(int button) {
		home.findViewById(button).performClick();
		// A button that starts nothing gives null here, and then a NullPointerException in pageOf.
		return shadowOf(home).getNextStartedActivity();
	}

	private String pageOf(int button) {
		Intent intent = click(button);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("WEBVIEW_URL");
	}

	@Test
	public void buttonsOpenTheirPages() throws Exception {
		openHome();
		assertEquals(app.getBlueServicesUrl(), pageOf(R.id.blue_service_btn));
		assertEquals(app.getUrgentCareUrl(), pageOf(R.id.urgent_care_btn));
		assertEquals(app.getFindADrugUrl(), pageOf(R.id.find_drug_btn));
		assertEquals(app.getProviderSearchUrl(), pageOf(R.id.find_doctor_btn));
		assertEquals(app.getContactUsUrl(), pageOf(R.id.contact_us_btn));
		app.updateLoginStatus();
		// After updateLoginStatus the same button gives the secure contact URL.
		assertEquals(app.getSecureContactUsUrl(), pageOf(R.id.contact_us_btn));

		// The flag is set first so the click can be seen to clear it.
		app.setFromLoginURL(true);
		assertEquals(TempIdCardActivity.class.getName(), click(R.id.temp_id_card_btn).getComponent().getClassName());
		assertFalse(app.getFromLoginURL());
	}

	@Test
	public void healthMessageShowsHidesAndHandsOffLinks() throws Exception {
		openHome();
		WebView message = (WebView) home.findViewById(R.id.health_message);
		WebViewClient client = shadowOf(message).getWebViewClient();
		assertEquals(MESSAGE_URL, shadowOf(message).getLastLoadedUrl());
		// Robolectric loads no page, so visibility follows only these direct calls. A finish with
		// no error shows the message, and a finish after onReceivedError hides it.
		client.onPageFinished(message, MESSAGE_URL);
		assertEquals(View.VISIBLE, message.getVisibility());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP.
		client.onReceivedError(message, -2, "host lookup", MESSAGE_URL);
		client.onPageFinished(message, MESSAGE_URL);
		assertEquals(View.GONE, message.getVisibility());

		// false lets the WebView load the message page itself. true for another URL means the app
		// took the link and started ACTION_VIEW with it.
		assertFalse(client.shouldOverrideUrlLoading(message, MESSAGE_URL));
		assertTrue(client.shouldOverrideUrlLoading(message, "https://example.org/news"));
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.org/news"), link.getData());
	}

	@Test
	public void backGoesToDeviceHome() throws Exception {
		pressBack(openHome());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}
}
