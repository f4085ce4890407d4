/*
 * A local HttpServer from IdCardServer answers the card requests. openCard logs in, sets a GRPNUM
 * cookie for the card URL, taps the home screen's ID card button and waits for the fetch. The
 * tests check the filled card for a medical and a dental group, the messages for no cookie, an
 * unknown group and no network, and that a failed reload after a good one shows no card data. The
 * port and card URL come from the idcard.port and healthnav.idcard.url system properties.
 */
package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvara.healthnav.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import membersite.IdCardServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ID card, opened from the home screen and fetched from the member site's stand-in. */
public class IdCardTest extends AppTestCase {
	private static final String LOGIN_MESSAGE = "Please log in to access your Temporary Member ID Card";
	private static HttpServer server;
	private BlueConnectApplication app;

	@BeforeClass
	public static void startSite() throws Exception {
		// Integer.getInteger gives null when idcard.port is unset, and unboxing it for start's int
		// parameter then throws, so the property must be set.
		server = IdCardServer.start(Integer.getInteger("idcard.port"));
	}

	@AfterClass
	public static void stopSite() {
		// stop(0) closes the server at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	/** Logs in with the group's cookie (none for null), opens the card from home and waits for it. */
	private Activity openCard(String group) throws Exception {
		app = BlueConnectApplication.getInstance(RuntimeEnvironment.getApplication());
		// Login comes first on every call, so openCard(null) is a logged-in user whose request
		// carries no GRPNUM cookie.
		app.updateLoginStatus();
		if (group != null) {
			// IdCardServer picks the card file from this value. For example, MED10045 reads
			// stubs/membersite/cards/MED10045.json.
			CookieManager.getInstance().setCookie(System.getProperty("healthnav.idcard.url"), "GRPNUM=" + group);
		}
		Activity home = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		home.findViewById(R.id.temp_id_card_btn).performClick();
		// The card is started from the intent the button actually sent, so it carries the app's
		// own extras.
		Activity card = start(shadowOf(home).getNextStartedActivity());
		View progress = card.findViewById(R.id.progress_bar);
		// The HTTP exchange needs real time to pass, so this polls: sleep 20 ms, run the main
		// looper's due work, and stop once the progress bar leaves VISIBLE. After 500 rounds,
		// about 10 s, the card is returned as it is.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			idle(0);
		}
		return card;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int imageOf(View view, int id) {
		// getCreatedFromResId gives the resource id the drawable was made from, so an image is
		// checked by which drawable it shows.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The fill style of each dot the indicator draws. */
	private static List<Paint.Style> dots(View indicator) {
		final List<Paint.Style> dots = new ArrayList<Paint.Style>();
		// This Canvas only records each drawCircle's paint style. CirclePageIndicator fills the
		// current page's dot and outlines the others, so the list shows which page is current.
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				dots.add(paint.getStyle());
			}
		});
		return dots;
	}

	@Test
	public void medicalCardShowsFrontAndBack() throws Exception {
		Activity card = openCard("MED10045");
		assertEquals("Subscriber Name", text(card, R.id.subcriberNameLable));
		assertEquals("JORDAN A RIVERA", text(card, R.id.subcriberName));
		assertEquals("MED10045", text(card, R.id.groupName));
		assertEquals("01/01/2026", text(card, R.id.effective));
		assertEquals("610014", text(card, R.id.rxBinName));
		LinearLayout rows = (LinearLayout) card.findViewById(R.id.memberTable);
		assertEquals(2, rows.getChildCount());
		// Row 1 holds the second member. Row 0 is not checked here.
		assertEquals("ALEX RIVERA", ((TextView) rows.getChildAt(1).findViewById(R.id.attrib_member)).getText());
		assertEquals(R.drawable.card_front, imageOf(card.getWindow().getDecorView(), R.id.cardImagefront));

		ViewPager pager = (ViewPager) card.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The back page is already built while page 0 shows, because ViewPager keeps the
		// neighbouring page.
		assertEquals(R.drawable.card_back, imageOf(pager, R.id.cardImageback));
		View indicator = card.findViewById(R.id.bottomIndicator);
		assertEquals(List.of(Paint.Style.FILL, Paint.Style.STROKE), dots(indicator));
		// Through the indicator's page-change listener, this moves the filled dot to the second
		// place.
		pager.setCurrentItem(1);
		assertEquals(List.of(Paint.Style.STROKE, Paint.Style.FILL), dots(indicator));
	}

	@Test
	public void dentalCardHidesRxBin() throws Exception {
		Activity card = openCard("DEN20077");
		assertEquals(R.drawable.card_front_dental, imageOf(card.getWindow().getDecorView(), R.id.cardImagefront));
		// INVISIBLE, unlike GONE, keeps the field's space in the layout.
		assertEquals(View.INVISIBLE, card.findViewById(R.id.rxBinName).getVisibility());
		assertEquals(R.drawable.card_front_dental, imageOf(card.findViewById(R.id.view_pager), R.id.cardImageback));
	}

	@Test
	public void cardErrorsShowTheirMessages() throws Exception {
		Activity card = openCard(null);
		assertEquals(LOGIN_MESSAGE, text(card, R.id.errorMessage));
		assertOpensLogin(card);
		// This flag is what makes WebScreenTest's login flow return to the card.
		assertTrue(app.getFromLoginURL());

		// No card file must exist for GRP404, so the server answers with its no-card error.
		card = openCard("GRP404");
		assertEquals(card.getString(R.string.no_temporaryidcard_msg), text(card, R.id.errorMessage));
	}

	@Test
	public void failedReloadShowsNoEarlierCard() throws Exception {
		openCard("MED10045");
		// After one good fetch the site is stopped, so the second fetch fails. The finally block
		// starts it again on the same port, because later tests and @AfterClass still need it.
		server.stop(0);
		try {
			Activity card = openCard("MED10045");
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(View.GONE, card.findViewById(R.id.layout_cardInfo).getVisibility());
			// The pager is back to one page, although the first fetch gave two.
			assertEquals(1, ((ViewPager) card.findViewById(R.id.view_pager)).getAdapter().getCount());
		} finally {
			startSite();
		}
	}

	@Test
	public void noNetworkShowsConnectionErrorAndDialog() throws Exception {
		disconnect();
		Activity card = openCard("MED10045");
		assertEquals(card.getString(R.string.unable_to_connect), text(card, R.id.errorMessage));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(card.getString(R.string.unable_to_connect), shadowOf(dialog).getMessage());
	}
}
