/*
 * Reads connectivity, Wi-Fi and telephony state from system services: whether a network or Wi-Fi
 * link is up, operator and SIM identifiers, the device ID, the network type and GID1. The
 * default-value overloads wrap the plain getters. getIMEI and getGID1 return null when
 * READ_PHONE_STATE is not granted.
 */
package com.telmera.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	
	/**
	 * Check Internet is Active or not
	 */
	
	public static boolean isNetworkAvailable(Context context)
	{
		// Needs an active network that also reports connected; any exception, such as one from a
		// null context, yields false.
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected())
				return true;
		}
		catch (Exception e) { }
		return false;
	}
	
	/**
	 * True only when Wi-Fi is switched on and the supplicant state is COMPLETED, meaning
	 * association and authentication with an access point have finished; a null context gives
	 * false.
	 */
	public static boolean isWifiEnabled(Context context) {
		boolean isWifiEnabled = false;
		if(context != null) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			isWifiEnabled = wifiManager.isWifiEnabled();
			if(isWifiEnabled) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				SupplicantState supplicantState = wifiInfo.getSupplicantState();
				isWifiEnabled = supplicantState == SupplicantState.COMPLETED;
			}
		}
		return isWifiEnabled;
	}

	public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
	}
	
	/**
	 * The value is TelephonyManager's numeric MCC+MNC string for the registered network.
	 */
	public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
	}
	
	/**
	 * Only null is replaced by the default and an empty string is returned as is, unlike the SIM
	 * overloads below, which treat empty as missing too.
	 */
	public static String getNetworkOperator(Context context, String defaultValue) {
		String networkOperator = NetworkUtils.getNetworkOperator(context);
		if(networkOperator == null) {
			networkOperator = defaultValue;
		}
		return networkOperator;
	}
	
	public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
	}	
	
	public static String getSimOperatorName(Context context, String defaultValue) {
		String simOperatorName = NetworkUtils.getSimOperatorName(context);
		if(simOperatorName == null || simOperatorName.length() == 0) {
			simOperatorName = defaultValue;
		}
		return simOperatorName;
	}
	
	public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperator();
	}
	
	public static String getSimOperator(Context context, String defaultValue) {
		String simOperator = NetworkUtils.getSimOperator(context);
		if(simOperator == null || simOperator.length() == 0) {
			return defaultValue;
		}
		return simOperator;
	}
	
	
	/**
	 * Get Device IMEI / MEID 
	 * 
	 * Returns null when the READ_PHONE_STATE permission has not been granted.
	 * 
	 * @return Current device IMEI
	 */
	public static String getIMEI(final Context $context){
		
		// Returns null for a null context, a denied permission, a missing TelephonyManager or a
		// null device ID; otherwise it returns the ID trimmed.
		if ($context != null){				
			// Check if App still has permission.
			if ($context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
	
	        final TelephonyManager telephonyManager = (TelephonyManager) $context.getSystemService(Context.TELEPHONY_SERVICE);

	        if (telephonyManager != null) {
	        	final String imei = telephonyManager.getDeviceId();//IMEI
	            		
	            if(imei != null) return imei.trim();

	        }
		}       
        
		return null;
    }
	
	/**
	 * Returns one of TelephonyManager's NETWORK_TYPE constants.
	 */
	public static int getNetworkType(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkType();
	}
	
	/**
	 * Unlike isNetworkAvailable, this only needs an active network to exist, not to be connected,
	 * and exceptions from the service are not caught.
	 */
	public static boolean isInternetConnected(Context context) {
		if(context != null) { 
			ConnectivityManager connectivityManager
		       = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null; 
		}
		return false;
	}
	
	/**
	 * The permission is checked before the TelephonyManager call, and the context must be non-null
	 * here.
	 */
	public static final String getGID1(Context context) {

		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}

	    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    return telephonyManager.getGroupIdLevel1();
	}
	
	/**
	 * A null or empty GID1, including the null returned without permission, gives defaultValue.
	 */
	public static String getGID1(Context context, String defaultValue) {
		String gid1 = NetworkUtils.getGID1(context);
		if(gid1 == null || gid1.length() == 0) {
			gid1 = defaultValue;
		}
		return gid1;
	}
}
