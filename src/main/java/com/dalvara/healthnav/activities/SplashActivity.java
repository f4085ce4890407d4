package com.dalvara.healthnav.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalvara.healthnav.BlueConnectApplication;
import com.dalvara.healthnav.R;

public class SplashActivity extends Activity {
	BlueConnectApplication app;
	private int timerMillis = 1500;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		app = BlueConnectApplication.getInstance(this);
		app.getAnalyticsTracker().trackApplicationLaunch();

		setContentView(R.layout.splash);
		
		// set the copyright notice
		int year = app.getCopyrightYear();
		TextView copyright = (TextView) findViewById(R.id.copyright_notice);
		copyright.setText(getString(R.string.copyright_symbol) + year + getString(R.string.copyright_notice));

		// Only onFinish does work, and the 1000 ms interval drives an empty onTick. The timer is
		// kept in a field so onDestroy can cancel it.
		timer = new CountDownTimer(timerMillis, 1000) {

			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);

				finish();
			}
		}.start();
	}

	// Back finishes the splash before the timer does; the main screen must not open after that.
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	/*恢复*/
	protected void onResume() {
		super.onResume();
		doFirstLaunch();
	}
	
	/*首次启动处理*/
	private void doFirstLaunch() {
		// first launch
		if (app.isFirstLaunch()) {
			app.setFirstLaunch(false);
		}
	}


}
