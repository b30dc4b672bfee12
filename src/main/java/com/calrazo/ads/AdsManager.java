/*
 * Builds the ad-view request URL. The constructor reads an app token from manifest meta-data and
 * loads or creates a stored device UUID, and the setters record screen metrics. getURL then joins
 * a fixed base address with a query of these values plus device, locale and network details.
 * Metrics that were never set are sent as 0.
 */
package com.calrazo.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

public class AdsManager {

	private final static String URL_BASE = "http://ads.adnetwork.example/";
	private final static String URL_AD_VIEW = "adview/";
	
    private static final String PREF_TAG = "ADAD_PREF";
    private static final String PREF_UUID = "PREF_UUID";
    
    private Context mContext;
    private String mToken = "";
    private String mUUID = "";
    private float mDensity = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    
    public AdsManager(Context context) {
    	mContext = context;
    	// Both loaders read through mContext, so it must be assigned first.
    	readAppToken();
    	prepareUUID();
    }
    
    public void setDensity(float density) {
    	mDensity = density;
    }
    
    public void setWidthHeight(int w, int h) {
    	mWidth = w;
    	mHeight = h;
    }
    
    /**
     * Takes the "ADAD_TOKEN" string from the application's manifest meta-data. When the app has no
     * meta-data or the package lookup fails, mToken keeps its initial empty string.
     */
    private void readAppToken() {
        try {
			ApplicationInfo appinfo = mContext
					.getPackageManager().getApplicationInfo(
							mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appinfo.metaData;
	        if (bundle != null)
	        	mToken = bundle.getString("ADAD_TOKEN");
		} catch (PackageManager.NameNotFoundException e) {
		}
    }

    
    private void prepareUUID() {
    	SharedPreferences pref = mContext.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
    	mUUID = pref.getString(PREF_UUID, "");
    	// An empty stored value means no UUID exists yet. The new one is written with a
    	// synchronous commit so later instances reuse the same id.
    	if(mUUID.length() <= 0) {
        	mUUID = UUID.randomUUID().toString();
        	SharedPreferences.Editor editor = pref.edit();
        	editor.putString(PREF_UUID, mUUID);
        	editor.commit();
    	}
    }
    
    private String prepareData() {
    	TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
    	
		ApplicationInfo appinfo = null;
		try {
			appinfo = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

    	String url = "";
    	url += "deviceid=" + mUUID;
    	url += "&token=" + mToken;
    	url += "&androidid=" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    	url += "&package=" + appinfo.packageName;
    	// Only brand, model and network operator pass through URLEncoder; the other values are
    	// appended as they are.
    	url += "&brand=" + URLEncoder.encode(Build.BRAND);
    	url += "&model=" + URLEncoder.encode(Build.MODEL);
    	url += "&width=" + mWidth;
    	url += "&height=" + mHeight;
    	url += "&density=" + mDensity;
    	// This is the class name of the context, which is the activity's own class when an
    	// Activity is passed in.
    	url += "&activity=" + mContext.getClass().getSimpleName();
    	url += "&car=" + URLEncoder.encode(tm.getNetworkOperator());
    	url += "&data=";
		// data is 1 only when mobile data reports DATA_CONNECTED, and 0 for every other state.
		if ( tm.getDataState() == TelephonyManager.DATA_CONNECTED )
			url += "1";
		else
			url += "0";
        url += "&lang=" + Locale.getDefault().getLanguage();
    	
    	return url;
    }

    /**
     * Result has the form base + "adview/?deviceid=...&token=...&...&lang=..." with no trailing separator.
     */
    public String getURL() {
    	String url = URL_BASE + URL_AD_VIEW + "?";
    	url += prepareData();
    	
    	return url;
    }
}
