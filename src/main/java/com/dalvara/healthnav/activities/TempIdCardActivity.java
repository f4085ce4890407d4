package com.dalvara.healthnav.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvara.healthnav.BlueConnectApplication;
import com.dalvara.healthnav.R;
import com.dalvara.healthnav.models.CirclePageIndicator;

public class TempIdCardActivity extends FragmentActivity {

	private ImageView homeBtn;
	private BlueConnectApplication app;
	private String fragmentCardBack;
	private ViewPager viewPager;
	private TextView copyRight;
	/**
	 * Static so onDestroy can reach the adapter and notify it after resetting the shared page
	 * count.
	 */
	public static FragmentPagerAdapter adapterViewPager;
	private CirclePageIndicator bottomIndicator;
	private ImageView logInBtn;
	/**
	 * Read by the static MyPagerAdapter.getItem, which cannot see instance fields; onCreate clears
	 * it so a message from an earlier visit does not carry over.
	 */
	static String errorMessage = "";

	/**
	 * Puts the shared static page count back to one front page so the next instance starts with
	 * the same pager size; any failure, such as a null adapter, is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			MyPagerAdapter.NUM_ITEMS = 1;
			adapterViewPager.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tempid);

		errorMessage = "";
		homeBtn = (ImageView) findViewById(R.id.home_btn);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// app is assigned later in onCreate, but this listener only runs on a click after
				// onCreate returns, so app is set by then.
				app.redirect(TempIdCardActivity.this, MainActivity.class, null, null, null, false);
			}
		});
		homeBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				// Tints the pressed button with translucent white and returns false so the event
				// still reaches the click listener.
				v.setBackgroundColor(0x20FFFFFF);
				return false;
			}
		});

		logInBtn = (ImageView) findViewById(R.id.login_btn);
		logInBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Uses the same WEBVIEW_URL and ReturnIDCard names that WebViewActivity reads from
				// its intent, so a login detected there brings the user back to this card.
				app.redirect(TempIdCardActivity.this, WebViewActivity.class, "WEBVIEW_URL",
						app.getBlueServicesUrlLogin(), "ReturnIDCard", true);
			}
		});
		logInBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				v.setBackgroundColor(0x20FFFFFF);
				return false;
			}
		});
		
		TextView pTittle = (TextView) findViewById(R.id.providerTittle);
		TextView pContent = (TextView) findViewById(R.id.providerContent);
		TextView pAddtional = (TextView) findViewById(R.id.providerAdditional);
		TextView mTittle = (TextView) findViewById(R.id.MemberTittle);
		TextView mContent = (TextView) findViewById(R.id.MemberContent);

		copyRight = (TextView) findViewById(R.id.Copyright);
		Typeface universalfont_Cn = Typeface.createFromAsset(getAssets(), "fonts/UniversLTStd-Cn.otf");
		Typeface universalfont_Boldcn = Typeface.createFromAsset(getAssets(), "fonts/UniversLTStd-BoldCn.otf");

		pTittle.setTypeface(universalfont_Boldcn);
		pContent.setTypeface(universalfont_Cn);
		pAddtional.setTypeface(universalfont_Cn);
		mTittle.setTypeface(universalfont_Boldcn);
		mContent.setTypeface(universalfont_Cn);
		copyRight.setTypeface(universalfont_Cn);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Bold the trailing part of the member text in a single view
			String txt = getResources().getString(R.string.id_member_content)
					+ getResources().getString(R.string.id_member_content_bold);
			SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
			StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
			// The bold span runs from the end of the plain part to the end of the joined text; for
			// example, a 14-character plain part followed by a 6-character bold part bolds
			// characters 14 through 19.
			ssb.setSpan(bss, getResources().getString(R.string.id_member_content).length(), txt.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mContent.setText(ssb);
		} else {
			// Older platforms show the bold part in a separate view
			mContent.setText(getResources().getString(R.string.id_member_content));
			// Before Ice Cream Sandwich the bold part goes into a second view that is made visible
			// here, instead of being applied as a span.
			TextView txt = (TextView) findViewById(R.id.MemberContent_bold);
			txt.setVisibility(View.VISIBLE);
			txt.setTypeface(universalfont_Boldcn);
			txt.setText(getResources().getString(R.string.id_member_content_bold));
		}

		app = BlueConnectApplication.getInstance(this);
		int year = app.getCopyrightYear();
		copyRight.setText(getString(R.string.copyright_symbol) + year + getString(R.string.copyright_notice));

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapterViewPager);

		// Bottom indicator.
		bottomIndicator = (CirclePageIndicator) findViewById(R.id.bottomIndicator);
		// The indicator is given both the pager and the adapter so its dots follow the page count.
		bottomIndicator.setViewPager(viewPager, adapterViewPager);
		bottomIndicator.setPadding(0, 5, 0, 0);

		// Logged out: extras without displayBlankCard leave the card as it is, displayBlankCard
		// sets the login message, and no extras at all opens the web login.
		if (app.isLogin() == false) {
			logInBtn.setEnabled(true);

			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				if (getIntent().getExtras().getBoolean("displayBlankCard")) {

					errorMessage = "Please log in to access your Temporary Member ID Card";

				}
			} else {
				app.redirect(TempIdCardActivity.this, WebViewActivity.class, "WEBVIEW_URL",
						app.getBlueServicesUrlLogin(), "ReturnIDCard", true);
			}
		} else {
			// Logged in: the login button stays enabled only when the application flag says the
			// user came from the login URL.
			if (app.getFromLoginURL() == true) {
				logInBtn.setEnabled(true);
			} else {
				logInBtn.setEnabled(false);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Resume", "called");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Starting tracking on key down is what lets onKeyUp see isTracking() true for this
			// press.
			event.startTracking();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Acts only on a tracked back press that was not cancelled, such as one started by the
		// key-down handler above.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {

			try {
				System.gc();
			} catch (Exception e) {

			}

			Intent it = new Intent(TempIdCardActivity.this, MainActivity.class);
			// With CLEAR_TOP an existing MainActivity in the task is brought forward and the
			// activities above it are removed.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(it);
			handled = true;
		} else
			handled = super.onKeyUp(keyCode, event);
		return handled;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.temp_id_card, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Serves the pages: position 0 is the front fragment, position 1 the back fragment, and any
	 * other position yields null; both fragments receive the current static errorMessage.
	 */
	public static class MyPagerAdapter extends FragmentPagerAdapter {
		public static int NUM_ITEMS = 1;

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// Returns the static count, which this code sets to 1; a position of 1 is only
			// requested if the count is raised.
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = CardFrontFragment.newInstance(0, "Page # 1", errorMessage);
				break;
			case 1:
				fragment = CardBackFragment.newInstance(1, "Page # 2", errorMessage);
				break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are zero-based, so the first page is titled "Page 0".
			return "Page " + position;
		}

	}

}
