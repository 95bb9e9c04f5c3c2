/*
 * Static text helpers: accent stripping driven by a string-array resource, numeric checks,
 * capitalisation, substring tests, reading a stream into a string, and bolding a matched substring
 * for display.
 */
package com.telmera.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class StringUtils {
	private final static String TAG = "StringUtils";	
	
	/**
	 * Remove accentued characters
	 */	
	public static String removeAccents(Context context, String word) {
		String raw = word;
		// Each entry of the accents array is a group of characters; a character found in a group
		// is replaced by that group's first character, and the first matching group in array order
		// wins.
		String[] accents = context.getResources().getStringArray(
				R.array.accents);
      
		StringBuilder sb = new StringBuilder();
        for ( char c : raw.toCharArray() ) {
            String normalizedString = null; 
            for (String s : accents) {
				if (s.contains(Character.toString(c))) {
					normalizedString = s;
					break;
				}					        	
            }
            if (normalizedString != null && normalizedString.length() >= 1) {
            	normalizedString = normalizedString.substring(0, 1);
                sb.append(normalizedString);
            } else {
            	sb.append(c);
            }
        }
		
        return sb.toString();
	}

	/**
	 * Regex for checking a String is a number
	 */
	public static boolean isNumeric(String str) {
		// The whole string must match, so "-12" and "7" pass while "", "+3" and "1.5" fail.
		return Pattern.matches("\\-?\\d+", str);
	}
	
	/**
	 * Capitalise first letter of a String and lowercase all other letters if any.
	 */
	public static String capitaliseFirstLetter(String string) {
	    if (string != null) {
	    	if (string.length() > 1) {
	    		// For example "hELLO" becomes "Hello"; a one-character or empty string is only
	    		// uppercased.
	    		return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
			} else {
				return string.toUpperCase();
			}
	    }
		return null;
	}
	
    /** 
     * Upper the first character of string
     */ 
    public static String upperFirstChar(String str) {
        // Unlike capitaliseFirstLetter, the rest is left as is, so "hELLO" becomes "HELLO".
        if (str.length() < 2)
            return str.toUpperCase();
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
    
    public static String stringWithInputStream(InputStream is) throws IOException {
    	ByteArrayOutputStream result = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = is.read(buffer)) != -1) {
    	    result.write(buffer, 0, length);
    	}

    	// Bytes are decoded with the platform default charset; the stream is read to its end but
    	// not closed, so the caller still owns it.
    	return result.toString();
    }
    
	public static boolean stringContainsSubstring(String inputString, String subString, boolean caseSensitive) {
		if (inputString == null || subString == null) {
			return false;
		}
		if (caseSensitive) {
			return inputString.contains(subString);
		} else {
			return inputString.toLowerCase().contains(subString.toLowerCase());
		}
	}

    
    
    public static final SpannableString getSpannableBold(String str, String subStr) {
    	// The search ignores case and bolds only the first match, e.g. "Hello World" with "world"
    	// bolds indices 6 to 11.
    	int start = str.toLowerCase().indexOf(subStr.toLowerCase());
    	SpannableString sResult = new SpannableString(str);
    	int flags = 0;
    	if (start >= 0) {
    		sResult.setSpan(new StyleSpan(Typeface.BOLD), start,
    				start + subStr.length(), flags);
    	}
    	return sResult;
    }
    
}
