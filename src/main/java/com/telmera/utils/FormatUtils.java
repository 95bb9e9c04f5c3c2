/*
 * Validates emails and phone numbers, rewrites phone numbers between local and international
 * spellings, and formats durations and distances with localized unit strings. The phone helpers
 * build on each other: cleanPhoneNumber strips punctuation and removeFirstCharacter drops one
 * prefix. The country-code helpers ask getPhoneNumberCountryCode for the device's dialling code,
 * which it looks up from the SIM or locale country in the country_codes resource.
 * getPhonesPossibilities chains all of them to list the spellings one number may be stored under.
 */
package com.telmera.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

	private static int PHONE_MAX_DIGITS = 15;

	public static boolean isEmailValid(String email) {
		if(email == null) return false;
		
		Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	public static boolean isValidPhoneNumber(String phone) {
		
		if(phone == null )	return false;

		// Length is judged on the cleaned form, so "(555) 123-4567" counts as 10 digits.
		phone = cleanPhoneNumber(phone);
		
		// the phone number cannot exceed 15 digits; a leading plus sign is no digit
		if(phone == null || phone.replace("+", "").length() > PHONE_MAX_DIGITS) return false;
		
        boolean result = PhoneNumberUtils.isGlobalPhoneNumber(phone);
        
        return result;
	}
	
	public static String cleanPhoneNumber(String phone){
        
        if (phone==null) return null;
        // Only hyphens, parentheses and spaces are removed, anywhere in the string, so "+1 (555)
        // 123-4567" becomes "+15551234567", while dots or slashes stay.
        return phone.replace("-", "").replace("(", "").replace(")", "").replace(" ", "").trim().toLowerCase();
	    		
	}
	
	/**
	 * Strips remove once from the start, compared case-insensitively: ("0033612", "00") gives
	 * "33612" and ("612", "0") gives "612". A null text or one shorter than remove comes back as
	 * is, and remove must not be null.
	 */
	public static String removeFirstCharacter(String text, String remove) {
		if(text != null && text.length() >= remove.length() && text.substring(0, remove.length()).equalsIgnoreCase(remove)) {
			return text.substring(remove.length());
		}
		return text;
	}
	
	public static String removePhoneCountryCode(String phone, Context context){
		
		if (phone!=null){
			        
		    String phoneCountryCode = FormatUtils.getPhoneNumberCountryCode(context);
			        
			// With code "33", both "+33612" and "33612" become "612", but "+44612" only loses its
			// '+'. A null code leaves the number as given.
			if (phoneCountryCode!=null && (phone.startsWith("+") || phone.startsWith(phoneCountryCode)) ) {
				phone = FormatUtils.removeFirstCharacter(FormatUtils.removeFirstCharacter(phone.trim(), "+"), phoneCountryCode);					
			}
		}
		
		return phone;		        
	}
	
	public static String addPhoneCountryCode(String phone, Context context){

		if (phone!=null){

			String phoneCountryCode = FormatUtils.getPhoneNumberCountryCode(context);
			
	        // Drops a leading "00", then one "0": with code "33", "0612" and "0033612" both become
	        // "+33612".
	        String strippedPhone = removeFirstCharacter(removeFirstCharacter(phone.trim(), "00"), "0");   
	        
	        // the input is returned unchanged unless a country code prefix is applied
	        if (strippedPhone!=null && phoneCountryCode!=null) {
	        	if (!strippedPhone.startsWith("+") && !strippedPhone.startsWith(phoneCountryCode))
	        		phone = "+" + phoneCountryCode.trim() + strippedPhone;
	        	else if (strippedPhone.startsWith(phoneCountryCode))
	        		phone = "+" + strippedPhone;
	        }
		}
		
        return phone;		
	}
	
	
	/**
	 * Collects the input and its distinct variants in insertion order, using contains to skip
	 * repeats; a null input gives an empty list. With code "33", "+33 612" yields "+33 612", "0033
	 * 612", "+33612", "33612", "612", "0612" and "00612". Here the added-code form equals an
	 * earlier entry, so its "00" twin is skipped as well.
	 */
	public static ArrayList<String> getPhonesPossibilities(String phone, Context context){
		
		ArrayList<String> phones = new ArrayList<>();
		
		if (phone!=null) {
			
			phones.add(phone);
			if (phone.startsWith("+"))
				phones.add(phone.replace("+", "00"));
			phone = FormatUtils.cleanPhoneNumber(phone);
			
			if (phone!=null && !phones.contains(phone))
				phones.add(phone);
			
			
			String phoneWithoutPlus = removeFirstCharacter(phone, "+");
			if (phoneWithoutPlus!=null && !phones.contains(phoneWithoutPlus))
					phones.add(phoneWithoutPlus);
			
			String phoneWithoutZero = removeFirstCharacter(phone, "0");
			if (phoneWithoutZero!=null && !phones.contains(phoneWithoutZero))
					phones.add(phoneWithoutZero);

			String phoneWithCountryCode = addPhoneCountryCode(phone, context);
			if (phoneWithCountryCode!=null && !phones.contains(phoneWithCountryCode)){
				phones.add(phoneWithCountryCode);
				
				String phoneWithZZ = phoneWithCountryCode.replace("+", "00");
				if (!phones.contains(phoneWithZZ)) phones.add(phoneWithZZ);
			}			
			
			String phoneWithoutCountryCode = removePhoneCountryCode(phone, context);
			if (phoneWithoutCountryCode!=null && !phones.contains(phoneWithoutCountryCode))
				phones.add(phoneWithoutCountryCode);
			
			if (phoneWithoutCountryCode!=null && !phoneWithoutCountryCode.startsWith("0")){
				String phoneWithZero = "0" + phoneWithoutCountryCode;
				if (!phones.contains(phoneWithZero)) phones.add(phoneWithZero);
			}
			
			if (phoneWithoutCountryCode!=null && !phoneWithoutCountryCode.startsWith("00")){
				String phoneWith00 = "00" + phoneWithoutCountryCode;
				if (!phones.contains(phoneWith00)) phones.add(phoneWith00);
			}			
		}
						
		return phones;
	}
	
	/**
	 * Takes the SIM country ISO in upper case, or the default locale's country when that is empty.
	 * It then returns the untrimmed first comma field of the first country_codes entry whose
	 * trimmed second field matches. No match, or any exception, returns null; one such exception
	 * comes from an entry without a comma that is met before the match.
	 */
	public static String getPhoneNumberCountryCode(Context context) {

		String countryCodeValue = null;

		try {

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryISO = tm.getSimCountryIso().trim().toUpperCase();			

			if (countryISO==null || countryISO.length() == 0)
				countryISO = Locale.getDefault().getCountry().trim().toUpperCase();
			
			String[] rl = context.getResources().getStringArray(R.array.country_codes);
			for (int i = 0; i < rl.length; i++) {
				String[] g = rl[i].split(",");
				if (g[1].trim().equals(countryISO)) {
					countryCodeValue = g[0];
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryCodeValue;
	}
	
	/**
	 * 3725 splits into 1 hour, 125 left, then 2 minutes and 5 seconds, giving 1, 2 and 5 each
	 * followed by its localized unit. Zero parts are left out, so 0 or a negative time returns an
	 * empty string.
	 */
	public static String timeFormat(Context context, int time) {
		
		int hours = time / 3600;
		time -= (3600 * hours);
		int minutes = time / 60;
		time -= (60 * minutes);
		int seconds = time;
		
		String s = "";
		if(hours > 0) s = hours + " " + context.getString(R.string.time_unit_hour);
		if(minutes > 0) { if(s.length() > 0) s+= " "; s+= minutes + " " + context.getString(R.string.time_unit_minute); }
		if(seconds > 0) { if(s.length() > 0) s+= " "; s+= seconds + " " + context.getString(R.string.time_unit_second); }
		
		return s;
	}
	
	public static String distanceFormat(Context context, int distance) {
		// Integer division truncates: 2500 shows as 2 kilometres, 999 as 999 metres.
		if(distance >= 1000) {
			return (distance / 1000) + " " + context.getString(R.string.distance_unit_kilometer);
		}
		return distance + " " + context.getString(R.string.distance_unit_meter);
	}	
	
}
