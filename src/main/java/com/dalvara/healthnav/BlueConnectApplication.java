/*
 * Holds app-wide state for the member app: a lazily built shared instance, login, first-launch,
 * launch-count and saved-version flags kept in one private SharedPreferences file, fixed
 * member-site URLs, and helpers that check connectivity and swap the current Activity for another.
 * getInstance builds its object through the Context constructor, which opens the preferences and
 * the editor. The object Android creates runs onCreate, which reads the version code and clears
 * WebView cookies. Setters and isConnectingToInternet rely on editor and cxt, which only the
 * Context constructor sets.
 */
package com.dalvara.healthnav;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalvara.healthnav.models.AnalyticsTracker;

import java.util.Calendar;

public class BlueConnectApplication extends Application {
	
	/**
	 * Assigned only by getInstance, so it is a different object from the Application that Android
	 * creates through the no-argument constructor.
	 */
	private static BlueConnectApplication mInstance=null;
	private Context cxt;
	private static final String FirstLaunchPreference="isFirstLaunch";
	private static final String LaunchNumberPreference="launchNumber";
	private static final String SavedVersionPreference="savedVersion";
	
	private String LoginPreference="isLogin";
	
	private String konyEnv="m";//Environment Variable for Kony URLS
	private String dalvaraEnv="";//Environment suffix for the member site host; Production: ""
	private String type="";
	private String BlueServicesUrlLogin="https://www.memberportal.example/members/public/login-mobile.htm";
	/**
	 * dalvaraEnv is read once while the fields initialise, so it must stay declared above these
	 * URLs. Changing it later does not rebuild them. The login and logout URLs never include it.
	 */
	private String BlueServicesUrl="https://www"+dalvaraEnv+".memberportal.example/content/blueconnect/non-student/android/redirects/member-redirect.htm";
	private String urgentCareUrl="https://www"+dalvaraEnv+".memberportal.example/content/blueconnect/non-student/android/redirects/urgent-care-redirect.htm";
	private String findADrugUrl="https://www"+dalvaraEnv+".memberportal.example/content/blueconnect/non-student/android/redirects/drug-search-redirect.htm";
	private String providerSearchUrl="https://www"+dalvaraEnv+".memberportal.example/content/blueconnect/non-student/android/redirects/provider-search-redirect.htm";
	private String ContactUsUrl="https://www"+dalvaraEnv+".memberportal.example/content/blueconnect/non-student/android/redirects/contact-redirect.htm";
	private String secureContactUsUrl="https://www"+dalvaraEnv+".memberportal.example/content/blueconnect/non-student/android/redirects/contact-secure-redirect.htm";
	private String logOut="https://www.memberportal.example/pkmslogout";
	
	/**
	 * Returns the logout URL; the logOut() method further down only clears the stored login flag
	 * and does not use this value.
	 */
	public String getLogOut() {
		return logOut;
	}

	public void setLogOut(String logOut) {
		this.logOut = logOut;
	}

	private static final String PREF_NAME="bcbsSharedPref";
	
	/**
	 * Static, so every instance shares it; each run of the Context constructor reassigns it.
	 */
	static SharedPreferences pref; 
    
    // Editor for Shared preferences 
    private SharedPreferences.Editor editor; 
    
    private AnalyticsTracker analyticsTracker;
    
    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// Shared pref mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE; 
	
	public BlueConnectApplication() {
	}
	/**
	 * attachBaseContext gives this hand-built object a base context, so getPackageManager and
	 * getPackageName work on it before pref, editor and the tracker are set up.
	 */
	public BlueConnectApplication(Context context) {
		cxt=context;
		attachBaseContext(context.getApplicationContext());
		pref = cxt.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
		analyticsTracker = new AnalyticsTracker(this);
	}
	
	public AnalyticsTracker getAnalyticsTracker() {
		return analyticsTracker;
	}
	/**
	 * Not synchronized; only the context passed on the first call is used, and later calls ignore
	 * their argument.
	 */
	public static BlueConnectApplication getInstance(Context context) {
		if(mInstance==null) {
			mInstance = new BlueConnectApplication(context);
		}
		return mInstance;
	}
	
	
	/**
	 * The version code read here is discarded; every process start removes all WebView cookies, so
	 * no web session survives a restart.
	 */
	public void onCreate() {
	    super.onCreate();
	    getCurrentBlueConnectVersion();
	    
	    CookieSyncManager.createInstance(this);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.removeAllCookie();
	    }
	
	/**
	 * commit writes to disk before returning; its boolean result is ignored here and in the other
	 * setters.
	 */
	public void updateLoginStatus() {
		editor.putBoolean(LoginPreference, true);		
		editor.commit();
	}
	public boolean isLogin() {
		return pref.getBoolean(LoginPreference, false);
	}
	public void logOut() {
		editor.putBoolean(LoginPreference, false);		
		editor.commit();
	}
	private String LOGINURL = "RETURNLOGINURL";
	public boolean getFromLoginURL() {
		return pref.getBoolean(LOGINURL, false);
	}
	public void setFromLoginURL(boolean result) {
		editor.putBoolean(LOGINURL, result);		
		editor.commit();
	}
	
	public boolean isFirstLaunch() {
		// Reads true until setFirstLaunch(false) has been stored.
		return pref.getBoolean(FirstLaunchPreference, true);
	}
	
	public void setFirstLaunch(boolean isFirstLaunch) {
		editor.putBoolean(FirstLaunchPreference, isFirstLaunch);		
		editor.commit();
	}
	
	public int getLaunchNumber() {
		// Defaults to 1 when nothing has been saved yet.
		return pref.getInt(LaunchNumberPreference,1);
	}
	
	public void setLaunchNumber(int startCount) {
		editor.putInt(LaunchNumberPreference, startCount);
		editor.commit();
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getCurrentBlueConnectVersion() {
		 int installedVersionCode=0;
			
			try {				
				installedVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		return installedVersionCode;
	}
	
	public int getSavedBlueConnectVersion() {
		// Defaults to 0, so before any save it differs from any nonzero installed version code.
		return pref.getInt(SavedVersionPreference,0);
	}
	
	public void setSavedBlueConnectVersion(int savedVersion) {
		editor.putInt(SavedVersionPreference, savedVersion);
		editor.commit();
	}
	
	public String getKonyEnv() {
		return konyEnv;
	}
		
	public String getDalvaraEnv() {
		return dalvaraEnv;
	}
	
	public String getBlueServicesUrl() {
		return BlueServicesUrl;
	}
	
	public String getUrgentCareUrl() {
		return urgentCareUrl;
	}
	
	public String getFindADrugUrl() {
		return findADrugUrl;
	}
	
	public String getProviderSearchUrl() {
		return providerSearchUrl;
	}
	
	public String getContactUsUrl() {
		return ContactUsUrl;
	}
	
	public String getSecureContactUsUrl() {
		return secureContactUsUrl;
	}
	
	
	public String getBlueServicesUrlLogin() {
		return BlueServicesUrlLogin;
	}
	
	/**
	 * Year taken from the device clock in its default time zone.
	 */
	public int getCopyrightYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; any exception, including a null cxt
	 * on an instance not built through the Context constructor, falls through to false.
	 */
	public boolean isConnectingToInternet(){
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
            		cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                            return true;
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Finishes the current Activity and then starts newcls; the extra is added only when field is
	 * not null, and ReturnIDCard is always set to false.
	 */
	public void redirect(Activity curContext, Class newcls, String field,String msg){
		  try { System.gc(); } catch (Exception e) {}
		  
		  Intent intt = new Intent(curContext,newcls);
		  Log.d("App Data",field + msg );
		  if (field!=null) { intt.putExtra(field, msg); } 
		  intt.putExtra("ReturnIDCard", false);
		  curContext.finish();
		  curContext.startActivity(intt); 
	}
	
	/**
	 * Builds an implicit Intent from the given action and the parsed url, then finishes the caller
	 * before starting it.
	 */
	public void redirect(Activity curContext, String action, String url){
		  try { System.gc(); } catch (Exception e) {}  
		  Intent intt = new Intent(action,Uri.parse(url));
		  curContext.finish();
		  curContext.startActivity(intt); 
	}
	
	/**
	 * Both extras are added only when field and field2 are both non-null; FLAG_ACTIVITY_CLEAR_TOP
	 * drops activities above an existing newcls in the task.
	 */
	public void redirect(Activity curContext, Class newcls, String field,String msg,String field2,boolean msg2){
		  try { System.gc(); } catch (Exception e) {}
		  
		  Intent intt = new Intent(curContext,newcls);
		  if ((field!=null)&&(field2!=null)) { 
			  intt.putExtra(field, msg); 
			  intt.putExtra(field2, msg2); 
			}
		  intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  curContext.finish();
		  curContext.startActivity(intt); 
	}

}
