/*
 * Shows member web pages in a WebView with JavaScript, a location-permission prompt, an SSL error
 * dialog and a no-connection dialog. onCreate builds the URL list from the environment string and
 * then either loads the URL from the WEBVIEW_URL extra or shows the connection dialog. On every
 * page start, the cookies for that URL decide the login state: a GRPNUM cookie marks a login and
 * can send the user back to TempIdCardActivity, while other non-empty cookies log the user out.
 * The chrome client hands a pending location request to the dialog buttons through mOrigin and
 * mCallback. The back key steps through the page history or leaves the activity, depending on the
 * ReturnIDCard extra.
 */
package com.dalvara.healthnav.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvara.healthnav.BlueConnectApplication;
import com.dalvara.healthnav.R;

public class WebViewActivity extends Activity {

	/**
	 * Replaced as a whole by setupBreakoutURLS on each onCreate, so it holds the list for the most
	 * recent environment string.
	 */
	private static String[] NON_BREAKOUT_URLS = null;

	private BlueConnectApplication app;
	private WebView webView;
	private ImageView homeBtn;
	private ProgressBar progressBar;
	private AlertDialog alertDialog;
	/**
	 * mCallback and mOrigin are stored by onGeolocationPermissionsShowPrompt and read by the
	 * location dialog buttons, so a button answers the latest request.
	 */
	private GeolocationPermissions.Callback mCallback;
	private String mOrigin;

	private AlertDialog sslErrorDialog;
	private AlertDialog noConnectionDialog;
	/**
	 * Set by hideWebView after a load error; nothing in this class resets it, so showWebView does
	 * not make the view visible again after an error.
	 */
	private Boolean webViewError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		app = BlueConnectApplication.getInstance(this);
		webView = (WebView) findViewById(R.id.web_view);
		homeBtn = (ImageView) findViewById(R.id.home_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				try{
					System.gc();
				}catch(Exception e){
					
				}
				Intent it = new Intent(WebViewActivity.this, MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(it);
			}
		});

		// Must run after app is assigned, because every URL built there embeds app.getDalvaraEnv().
		setupBreakoutURLS();
		if (app.isConnectingToInternet()) {
			setupview();
		} else {
			callNoInternetAlertDialog();
		}
	}

	private void setupBreakoutURLS() {
		// This local array shadows the static field of the same name and is copied into it at the
		// end; the environment string is inserted right after "www" in every host except the last
		// one.
		String[] NON_BREAKOUT_URLS = {
		// BENEFITS OVERVIEW
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/benefits/index.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/benefits/index-mobile.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/benefits/faq.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/benefits/faq-mobile.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/benefits/hsa-balance.htm",
				// CLAIMS OVERVIEW
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/claims/index.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/claims/index-mobile.htm",
				// LOGIN PAGES
				"http://www" + app.getDalvaraEnv() + ".healthplan.example/members/public/index.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/secure/index.htm?new=success",
				"http://www" + app.getDalvaraEnv() + ".healthplan.example/members/public/register",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/public/register/index.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/public/register/index-mobile.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/public/register/whyregister.htm",
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/members/public/validateMessage.htm",
				// LOGOUT PAGE
				"https://www" + app.getDalvaraEnv() + ".healthplan.example/pkmslogout",
				// DRUG FINDER
				"http://www" + app.getDalvaraEnv() + ".healthplan.example/content/services/formulary/drug-search-mobile.htm",
				// PRIME PAGES
				"https://www" + app.getDalvaraEnv()
						+ ".healthplan.example/members/secure/account/dalvara_redirect_consent.htm?SSO=PRIME&page=FindDrugs",
				"https://www.myprime.com/MyPrime/Commercial/sslLogin" };

		WebViewActivity.NON_BREAKOUT_URLS = NON_BREAKOUT_URLS;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupview() {

		homeBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				v.setBackgroundColor(0x20FFFFFF);
				return false;
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.blueconnect_wants_to_know_your_location);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.location_prompt_positive_share_location,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The third argument false means the permission is not retained, so the
						// site is asked about again on a later request.
						mCallback.invoke(mOrigin, true, false);
					}
				});
		builder.setNegativeButton(R.string.location_prompt_decline, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mCallback.invoke(mOrigin, false, false);
			}
		});

		alertDialog = builder.create();

		AlertDialog.Builder sslErrorBuilder = new AlertDialog.Builder(this);
		sslErrorBuilder.setTitle(R.string.security_error);
		sslErrorBuilder.setMessage(R.string.ssl_not_verified);
		sslErrorBuilder.setCancelable(false);
		// The only button closes the dialog and leaves to MainActivity; the page is not reloaded.
		sslErrorBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();

				try {
					System.gc();
				} catch (Exception e) {

				}
				Intent it = new Intent(WebViewActivity.this, MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(it);

			}
		});
		sslErrorDialog = sslErrorBuilder.create();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Appends an app-specific marker to the default user agent so the server can tell these
		// requests apart from a plain browser.
		String ua = webView.getSettings().getUserAgentString() + " " + getResources().getString(R.string.android_user_agent_addition);
		webView.getSettings().setUserAgentString(ua);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		Log.d("Geo Location", " Geo Location Initiated");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// The dialog is shown on the UI thread and skipped if the activity is finishing,
				// so it is not attached to a closing window.
				mOrigin = origin;
				mCallback = callback;
				Log.d("Geo Location", " Geo Location Called");
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							alertDialog.show();
						}
					}
				});
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar shown in onPageStarted; any exception is only logged.
				try {
					super.onPageFinished(view, url);
					hideProgressBar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressBar();
				Log.d("Requested URL", url);
				super.onPageStarted(view, url, favicon);

				try {
					// check the session cookie to tell whether the user is logged in
					String cookies = null;
					CookieManager cookieManager = CookieManager.getInstance();

					if (cookieManager == null) {
						Log.d("CookieManager", "== null");
					} else {
						// Cookies for the URL being loaded that contain GRPNUM count as logged in;
						// non-empty cookies without it log the user out; null or empty cookies
						// change nothing.
						String LoggedKeyword = "GRPNUM";
						cookies = cookieManager.getCookie(url);

						if (cookies != null && cookies.length() != 0) {
							if (cookies.contains(LoggedKeyword)) {
								app.updateLoginStatus();
								// A missing ReturnIDCard extra counts as true here, so a detected
								// login goes back to the ID card unless the intent set the flag to
								// false.
								if (getIntent().getBooleanExtra("ReturnIDCard", true)) {
									
									try {
										
										System.gc();
										
										favicon.recycle();
									} catch (Exception e) {

									}
									app.setFromLoginURL(false);
									app.redirect(WebViewActivity.this, TempIdCardActivity.class, null, null);
								} else if (getIntent().getBooleanExtra("LogOut", false)) {
									app.logOut();
								}
							} else {
								app.logOut();

							}

							Log.d("cookieURL", "== null");
						}

					}
					// Runs even when no cookies were found; it has no effect once a load error has
					// set webViewError.
					showWebView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingURL) {
				// On a load error the page and spinner are hidden and the connection dialog offers
				// only a way back to MainActivity.
				super.onReceivedError(webView, errorCode, description, failingURL);
				hideWebView();
				hideProgressBar();
				callNoInternetAlertDialog();
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// After the dialog is shown, the default handler in super cancels the load.
				sslErrorDialog.show();

				super.onReceivedSslError(view, handler, error);
			}
		});

		Log.d("WEBVIEW_URL", "Intent String " + getIntent().getStringExtra("WEBVIEW_URL"));
		// The URL comes only from the WEBVIEW_URL extra of the starting intent.
		webView.loadUrl(getIntent().getStringExtra("WEBVIEW_URL"));
	}

	protected void showWebView() {
		if (!webViewError) {
			webViewError = false;
			webView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideWebView() {
		webViewError = true;
		webView.setVisibility(View.INVISIBLE);
	}

	protected void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the first key-down of a back press starts tracking; repeats from holding the key fall
	 * through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				event.startTracking();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A tracked, uncancelled back press is handled here; an untracked one or any other key goes to
	 * super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean tracked = false;
			try {
				tracked = event.isTracking() && !event.isCanceled();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tracked) {
				
				try{
					System.gc();
				}catch(Exception e){
					
				}

				try {
					// A missing extra counts as false here. With the flag set, TempIdCardActivity
					// is reopened with displayBlankCard, so it shows its login message instead of
					// redirecting to the login page again.
					if (getIntent().getBooleanExtra("ReturnIDCard", false)) {
						Intent intent = new Intent(WebViewActivity.this, TempIdCardActivity.class);
						intent.putExtra("displayBlankCard", true);
						finish();
						startActivity(intent);
						return true;
					}

					else if (webView.canGoBack()) {
						webView.goBack();
					}

					else {
						Intent it = new Intent(WebViewActivity.this, MainActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
						startActivity(it);
					}
					return true;
				} catch (Exception e) {
					// If any step above throws, the user is still sent to MainActivity.
					try {
						Intent it = new Intent(WebViewActivity.this, MainActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
						startActivity(it);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	// create an AlertDialog for connection error
	public void callNoInternetAlertDialog() {
		// Builds a fresh dialog on each call, whether it comes from onCreate when there is no
		// connection or from onReceivedError. The dialog is shown on the UI thread unless the
		// activity is finishing.
		try {
			AlertDialog.Builder connectionAlertDialog = new AlertDialog.Builder(this);
			connectionAlertDialog.setTitle("Connection Error");
			connectionAlertDialog.setMessage(R.string.unable_to_connect);
			Log.d("Webview front", "No Internet");
			connectionAlertDialog.setCancelable(false);
			connectionAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						System.gc();
					} catch (Exception e) {

					}
					Intent it = new Intent(WebViewActivity.this, MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(it);
				}
			});
			noConnectionDialog = connectionAlertDialog.create();
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						noConnectionDialog.show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if building the dialog failed, so the spinner does not stay visible.
		hideProgressBar();
	}

}
