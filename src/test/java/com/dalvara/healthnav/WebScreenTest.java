/*
 * WebViewActivity is opened the two ways the app opens it, from the home screen's member services
 * button and from the ID card's login button. Its WebViewClient and WebChromeClient are then
 * called by hand. A GRPNUM cookie on a page start sets the login state and, after a login begun
 * from the card, starts the card. Page events toggle the progress bar and raise the SSL, location
 * and connection dialogs. No network loads nothing, and Back and the home button leave the page.
 */
package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvara.healthnav.activities.MainActivity;
import com.dalvara.healthnav.activities.TempIdCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebScreenTest extends AppTestCase {
	/**
	 * Cookies are set on this URL, and the same URL is passed to onPageStarted.
	 */
	private static final String PAGE = "https://www.memberportal.example/members/secure/index.htm";

	private Activity web;
	private WebView webView;
	private WebViewClient client;
	private BlueConnectApplication app;

	/** Opens the web screen as the home screen's member services button opens it. */
	private Activity openFromHome() throws Exception {
		Activity home = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		home.findViewById(R.id.blue_service_btn).performClick();
		return open(shadowOf(home).getNextStartedActivity());
	}

	/** Opens the web screen as the ID card's log-in button opens it. */
	private Activity openFromCard() throws Exception {
		Activity card = start(new Intent(RuntimeEnvironment.getApplication(), TempIdCardActivity.class)
				.putExtra("displayBlankCard", true));
		card.findViewById(R.id.login_btn).performClick();
		return open(shadowOf(card).getNextStartedActivity());
	}

	/**
	 * Each open replaces web, webView, client and app, so later calls act on the screen opened
	 * last.
	 */
	private Activity open(Intent intent) throws Exception {
		web = start(intent);
		app = BlueConnectApplication.getInstance(web);
		webView = (WebView) web.findViewById(R.id.web_view);
		// The client comes from the shadow so its callbacks can run without a real load.
		client = shadowOf(webView).getWebViewClient();
		return web;
	}

	@Test
	public void sessionCookieTellsLogin() throws Exception {
		openFromHome();
		CookieManager.getInstance().setCookie(PAGE, "GRPNUM=MED10045");
		// A GRPNUM cookie at page start logs in. Opened from home, nothing else is started.
		client.onPageStarted(webView, PAGE, null);
		assertTrue(app.isLogin());
		assertNull(shadowOf(web).getNextStartedActivity());

		// With GRPNUM cleared, a page whose only cookie is a session id turns the login off again.
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().setCookie(PAGE, "JSESSIONID=abc");
		client.onPageStarted(webView, PAGE, null);
		assertFalse(app.isLogin());

		openFromCard();
		// The flag is set by hand, so this page start counts as a login begun from the card: it
		// clears the flag and starts TempIdCardActivity.
		app.setFromLoginURL(true);
		CookieManager.getInstance().setCookie(PAGE, "GRPNUM=MED10045");
		client.onPageStarted(webView, PAGE, null);
		assertTrue(app.isLogin());
		assertFalse(app.getFromLoginURL());
		assertEquals(TempIdCardActivity.class.getName(), nextActivity(web));
	}

	@Test
	public void pageEventsDriveProgressAndDialogs() throws Exception {
		openFromHome();
		assertEquals(app.getBlueServicesUrl(), shadowOf(webView).getLastLoadedUrl());
		View progress = web.findViewById(R.id.progress_bar);
		client.onPageStarted(webView, PAGE, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, PAGE);
		assertEquals(View.INVISIBLE, progress.getVisibility());

		// The error passed is null, so only the dialog's message is checked.
		client.onReceivedSslError(webView, new SslErrorHandler(), null);
		assertEquals(web.getString(R.string.ssl_not_verified), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		final List<Boolean> answers = new ArrayList<Boolean>();
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example",
				(origin, allow, retain) -> answers.add(allow));
		// Due main-thread work runs before the prompt is read, and again after the clicks.
		idle(0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals(List.of(true, false), answers);

		client.onReceivedError(webView, -2, "host lookup", PAGE);
		idle(0);
		// After a host lookup error the WebView is hidden and a connection dialog shows, and its
		// positive button starts MainActivity.
		assertEquals(View.INVISIBLE, webView.getVisibility());
		AlertDialog connection = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(web.getString(R.string.unable_to_connect), shadowOf(connection).getMessage());
		connection.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(MainActivity.class.getName(), nextActivity(web));
	}

	@Test
	public void noConnectionShowsDialogAndLoadsNothing() throws Exception {
		disconnect();
		openFromHome();
		// Null means loadUrl was never called.
		assertNull(shadowOf(webView).getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backAndHomeLeaveThePage() throws Exception {
		pressBack(openFromCard());
		Intent card = shadowOf(web).getNextStartedActivity();
		assertEquals(TempIdCardActivity.class.getName(), card.getComponent().getClassName());
		// From the card's login, Back with no history returns to the card in blank form.
		assertTrue(card.getBooleanExtra("displayBlankCard", false));

		openFromHome();
		// With two entries the first Back goes back inside the WebView. The second, with one entry
		// left, leaves for MainActivity.
		shadowOf(webView).pushEntryToHistory(app.getBlueServicesUrl());
		shadowOf(webView).pushEntryToHistory(PAGE);
		pressBack(web);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		pressBack(web);
		assertEquals(MainActivity.class.getName(), nextActivity(web));

		openFromHome();
		web.findViewById(R.id.home_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(web));
	}
}
