package com.dalvara.healthnav.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvara.healthnav.BlueConnectApplication;
import com.dalvara.healthnav.R;
import com.dalvara.healthnav.models.AnalyticsTracker;

public class MainActivity extends Activity implements View.OnClickListener
{
	private WebView healthMessageWebView;
	private final static String HealthMessageUrl = "https://www.dalvara.com/assets/android/message2.html";
	private Boolean healthMessageError = false;
	private BlueConnectApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = BlueConnectApplication.getInstance(this);

		// set the copyright notice 
		int year = app.getCopyrightYear();
		TextView copyright = (TextView) findViewById(R.id.copyright_notice);
		// Symbol, year and notice are joined with no separator added here.
		copyright.setText(getString(R.string.copyright_symbol) + year + getString(R.string.copyright_notice));
			
		setupWebView();
		
		findViewById(R.id.blue_service_btn).setOnClickListener(this);
		findViewById(R.id.urgent_care_btn).setOnClickListener(this);
		findViewById(R.id.find_drug_btn).setOnClickListener(this);
		findViewById(R.id.find_doctor_btn).setOnClickListener(this);
		findViewById(R.id.contact_us_btn).setOnClickListener(this);
		findViewById(R.id.temp_id_card_btn).setOnClickListener(this);
	}

	/**
	 * Handle click events
	 */
	public void onClick(View v) {
		Intent intent;
		// The tracker is fetched once per click, and each case reports its own page constant
		// before navigating.
		AnalyticsTracker tracker = app.getAnalyticsTracker();
		
		switch(v.getId()) {
		case R.id.blue_service_btn:
			tracker.onPageLoad(tracker.TrackMemberServices);
			app.redirect(this, WebViewActivity.class, "WEBVIEW_URL", app.getBlueServicesUrl());
			break;
		case R.id.urgent_care_btn:
			tracker.onPageLoad(tracker.TrackUrgentCare);
			app.redirect(this, WebViewActivity.class, "WEBVIEW_URL", app.getUrgentCareUrl());
			break;
		case R.id.find_drug_btn:
			tracker.onPageLoad(tracker.TrackFindDrug);
			app.redirect(this, WebViewActivity.class, "WEBVIEW_URL", app.getFindADrugUrl());
			break;
		case R.id.find_doctor_btn:
			tracker.onPageLoad(tracker.TrackFindDoctor);
			app.redirect(this, WebViewActivity.class, "WEBVIEW_URL", app.getProviderSearchUrl());
			break;
		case R.id.contact_us_btn:
			tracker.onPageLoad(tracker.TrackContactUs);
			// Signed-in users get the secure contact page, others the public one.
			if (app.isLogin()) {
				app.redirect(this,WebViewActivity.class,"WEBVIEW_URL",app.getSecureContactUsUrl());	
			} else {
				app.redirect(this, WebViewActivity.class, "WEBVIEW_URL", app.getContactUsUrl());
			}
			break;
		case R.id.temp_id_card_btn:
			tracker.onPageLoad(tracker.TrackTempIdCard);
			// Clearing fromLoginURL lets CardFrontFragment fetch the card instead of showing the
			// login prompt left by an earlier access-denied response.
			app.setFromLoginURL(false);
			intent = new Intent(this, TempIdCardActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	
	/*首页，恢复*/
	protected void onResume() {
		super.onResume();
		// Reported on every resume, including returns from other screens, not only on first
		// creation.
		app.getAnalyticsTracker().onPageLoad(app.getAnalyticsTracker().TrackHomeScreen);
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	private void setupWebView() {
		healthMessageWebView = (WebView) findViewById(R.id.health_message);
		healthMessageWebView.getSettings().setJavaScriptEnabled(true);
		healthMessageWebView.setVerticalScrollBarEnabled(false);
		healthMessageWebView.setHorizontalScrollBarEnabled(false);
		// The resource suffix is appended after a single space to the WebView's default user agent
		// string.
		String userAgent = healthMessageWebView.getSettings().getUserAgentString() + " " + getResources().getString(R.string.android_user_agent_addition);
		healthMessageWebView.getSettings().setUserAgentString(userAgent);
		Log.d("HealthNAV", "HealthMessageWebView userAgentString: " + healthMessageWebView.getSettings().getUserAgentString());
		healthMessageWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("HealthNav", "Finished loading " + url);		
				showHealthMessage();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,	String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("HealthNav", "Error loading health message");
				hideHealthMessage();
			}
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
				
				// Only the health message page itself loads inside the WebView. Any other URL,
				// such as a link tapped in the message, goes to app.redirect with ACTION_VIEW, and
				// returning true stops the WebView from loading it.
				if (!url.equals(HealthMessageUrl)) {
					override = true;
				
					Log.d("Intent action","android.intent.action.VIEW");
					app.redirect(MainActivity.this, android.content.Intent.ACTION_VIEW, url);

				}	
			
				return override;
 			}
		
		});
		healthMessageWebView.loadUrl(HealthMessageUrl);

	}
	
	protected void showHealthMessage() {   /* 显示健康信息*/
		// onPageFinished can still arrive after onReceivedError, so the flag keeps a failed
		// message hidden.
		if (!healthMessageError) {			
			healthMessageError = false;
			healthMessageWebView.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	protected void hideHealthMessage() {
		Log.d("HealthNav", "Hiding health message");
		healthMessageError = true;
		healthMessageWebView.setVisibility(View.GONE);
	}
	
	/*按键按下*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*注册底部的返回键*/
		try {
			// Only the first down event of Back is tracked and consumed. Key repeats from holding
			// the key go to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//KeyEvent对象，描述发生的按键和按键操作细节
				event.startTracking();
				return true;
			}
		} catch (Exception ef) {
			ef.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
	/*按键抬起*/
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				/*判断当前按下的是否是Back键,并且确保不是一个长期的按键事件*/
				if (event.isTracking() && !event.isCanceled()) {
					// A tracked Back opens the device home screen and finishes this activity,
					// instead of returning to a previous screen.
					Intent it = new Intent(Intent.ACTION_MAIN);/*创建一个隐式的Intent*/
					it.addCategory(Intent.CATEGORY_HOME);/*添加任务类别到Intent*/
					/*清除目标之上的Activity*/
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);/*启动主屏幕*/
					/*关闭当前页面*/
					finish();
					return true;
				}
			}
		} catch (Exception ef) {
			ef.printStackTrace();
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
