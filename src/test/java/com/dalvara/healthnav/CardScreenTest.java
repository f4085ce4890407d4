/*
 * TempIdCardActivity is opened straight from an intent, with no card fetched. Without the
 * displayBlankCard extra and logged out, it goes to login at once. With the extra it shows the
 * login message, the blank back image and a login button that is enabled only when logged out. The
 * home button, Back and the action bar's Up item each start MainActivity.
 */
package com.dalvara.healthnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvara.healthnav.activities.CardBackFragment;
import com.dalvara.healthnav.activities.MainActivity;
import com.dalvara.healthnav.activities.TempIdCardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ID card screen's own branches, with no card fetched. */
public class CardScreenTest extends AppTestCase {
	/**
	 * openCard sets this, so helpers given card act on the screen opened last.
	 */
	private FragmentActivity card;

	private FragmentActivity openCard(boolean blank) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempIdCardActivity.class);
		// The activity is stored as well as returned, so pressBack(openCard(true)) and the later
		// nextActivity(card) act on the same screen.
		return card = start(blank ? intent.putExtra("displayBlankCard", true) : intent);
	}

	@Test
	public void loggedOutCardAsksForLogin() throws Exception {
		openCard(false);
		assertOpensLogin(card);

		openCard(true);
		assertEquals("Please log in to access your Temporary Member ID Card",
				((TextView) card.findViewById(R.id.errorMessage)).getText().toString());
		// The back fragment is added without a container, only so that its view gets built and its
		// image read.
		Fragment back = CardBackFragment.newInstance(1, "Page # 2", "");
		card.getSupportFragmentManager().beginTransaction().add(back, "back").commit();
		// The commit runs now, so back.getView() is already non-null on the next line.
		card.getSupportFragmentManager().executePendingTransactions();
		ImageView backImage = (ImageView) back.getView().findViewById(R.id.cardImageback);
		assertEquals(R.drawable.blank_card, shadowOf(backImage.getDrawable()).getCreatedFromResId());
		assertTrue(card.findViewById(R.id.login_btn).isEnabled());
		card.findViewById(R.id.login_btn).performClick();
		assertOpensLogin(card);
	}

	@Test
	public void logInButtonIsDisabledWhenLoggedIn() throws Exception {
		// This logs in before the screen is built, so the activity starts in the logged-in state.
		BlueConnectApplication.getInstance(RuntimeEnvironment.getApplication()).updateLoginStatus();
		openCard(true);
		assertFalse(card.findViewById(R.id.login_btn).isEnabled());
	}

	@Test
	public void homeBackAndUpGoHome() throws Exception {
		openCard(true);
		card.findViewById(R.id.home_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(card));
		pressBack(openCard(true));
		assertEquals(MainActivity.class.getName(), nextActivity(card));
		openCard(true);
		// This is the action bar's Up item, android.R.id.home, not the layout's home_btn.
		shadowOf(card).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), nextActivity(card));
	}
}
