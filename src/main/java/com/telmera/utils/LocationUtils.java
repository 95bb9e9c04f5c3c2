/*
 * Converts between address text and coordinates with the platform Geocoder in the default locale,
 * asking for and using only the first match, and measures the distance between two locations.
 */
package com.telmera.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

	  private final static String TAG = "LocationUtils";

	  /**
	   * Any failure, such as a null result list, is logged through LogUtil and null is returned.
	   * Because the return sits in finally, no exception leaves this method.
	   */
	  public static Location locationByAddressLine(String addressLine, Context context) {
	    
		  List<Address> foundGeocode = null;
	    Location locationAddress = null;
	    try {
	      foundGeocode = new Geocoder(context, Locale.getDefault()).getFromLocationName(addressLine, 1);
	      if (foundGeocode.size() > 0) {
	        locationAddress = new Location("locationAddress");
	        locationAddress.setLatitude(foundGeocode.get(0).getLatitude());
	        locationAddress.setLongitude(foundGeocode.get(0).getLongitude());
	      }
	    } catch (Exception e) {
	      LogUtil.e(TAG, e.getMessage());
	    } finally {
	      return locationAddress;
	    }
	  }
	  
	  /**
	   * Returns the first address, or null when there is none. Exceptions are printed and
	   * rethrown; this compiles against throws IOException because Java's precise rethrow limits
	   * an effectively final catch parameter to what the try can throw.
	   */
	  public static Address addressFromLocation(Location location, Context context) throws IOException
	  {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if(addresses.size() > 0) {
					return addresses.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return null;
	  }

	  /**
	   * The result is in metres, as Location.distanceTo gives it; a null location1 throws.
	   */
	  public static float distanceBetweenTwoLocations(Location location1, Location location2) {
	    return location1.distanceTo(location2);
	  }
	}
