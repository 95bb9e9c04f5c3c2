/*
 * Splits a device's custom build version string into model name, main version, minor version,
 * carrier code and SIM state. Each public getter fetches the string through SystemPropertiesHelper
 * and hands it to a matching extract method. That method picks the old or new regex set by calling
 * isNewSoftwareNaming, then calls getSoftwareInfo. getSoftwareInfo returns the first capture
 * upper-cased, or a default: Build.MODEL for the model, "OPE" for the carrier and null otherwise.
 */
package com.telmera.utils;

import android.content.Context;
import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoftwareUtils {

	/**
	 * Old dot-separated layout, e.g. "X1-V12.34.ABC.56-7", gives model "X1", main "V12", minor
	 * "34", carrier "ABC" and SIM state "56".
	 */
	private static final String REGEX_MODEL_NAME = "([a-zA-Z0-9\\-\\s\\_]*)(?:\\-V[0-9]{2}\\.)";
	private static final String REGEX_VERSION_MAIN = "(?:\\-)(V[0-9]{2})(?:\\.[0-9]{2})";
	private static final String REGEX_VERSION_MIN = "(?:V[0-9]{2}\\.)([0-9]{2,4})(?:\\.)";
	private static final String REGEX_CARRIER_CODE = "(?:[0-9]{2}\\.)([A-Z0-9]{3})(?:\\.[0-9]{2})";
	private static final String REGEX_SIM_STATE = "(?:[A-Z0-9]{3}\\.)([0-9]{2})(?:\\-)";

	/**
	 * New dash-separated layout, e.g. "X1-ABC-V12.34-56-7", gives model "X1-ABC", main "V12",
	 * minor "34", carrier "ABC" and SIM state "56". The model and main-version patterns are the
	 * same strings as the old ones.
	 */
	private static final String REGEX_V2_MODEL_NAME = "([a-zA-Z0-9\\-\\s\\_]*)(?:\\-V[0-9]{2}\\.)";
	private static final String REGEX_V2_VERSION_MAIN = "(?:\\-)(V[0-9]{2})(?:\\.[0-9]{2})";
	private static final String REGEX_V2_VERSION_MIN = "(?:V[0-9]{2}\\.)([0-9]{2,4})(?:\\-)";
	private static final String REGEX_V2_CARRIER_CODE = "(?:[a-zA-Z0-9\\-\\s\\_]{1,}\\-)([A-Z0-9]{3})(?:\\-V[0-9]{2})";
	private static final String REGEX_V2_SIM_STATE = "(?:[0-9]{2}\\-)([0-9]{2})(?:\\-[0-9]{1,})";

	private static final String DEFAULT_CARRIER_IDENTIFIER = "OPE";

	public static String getCustomBuildVersion(Context pContext){
		return SystemPropertiesHelper.getCustomBuildVersion(pContext);
	}
	
	public static String getSoftwareModelName(Context pContext) {
		String cb=getCustomBuildVersion(pContext);
		String result = extractSoftwareModelName(cb);
		return result;
	}
	
	protected static String extractSoftwareModelName(String pCb){
		String result;
		
		if (isNewSoftwareNaming(pCb)) {
			result = getSoftwareInfo(pCb, REGEX_V2_MODEL_NAME, SoftwareInfoFormat.UpperCase, Build.MODEL);
		} else {
			result =  getSoftwareInfo(pCb, REGEX_MODEL_NAME, SoftwareInfoFormat.UpperCase, Build.MODEL);
		}
		
		return result;
	}
	
	public static String getSoftwareMainVersion(Context pContext) {
		String cb=getCustomBuildVersion(pContext);
		String result = extractSoftwareMainVersion(cb);
		return result;
	}
	
	protected static String extractSoftwareMainVersion(String pCb){
		String result;
		
		if (isNewSoftwareNaming(pCb)) {
			result = getSoftwareInfo(pCb, REGEX_V2_VERSION_MAIN, SoftwareInfoFormat.UpperCase, null);
		} else {
			result = getSoftwareInfo(pCb, REGEX_VERSION_MAIN, SoftwareInfoFormat.UpperCase, null);
		}
		
		return result;
	}
	
	public static String getSoftwareMiniVersion(Context pContext) {
		String cb=getCustomBuildVersion(pContext);
		String result = extractSoftwareMiniVersion(cb);
		return result;
	}
	
	protected static String extractSoftwareMiniVersion(String pCb){
		String result;
		
		if (isNewSoftwareNaming(pCb)) {
			result = getSoftwareInfo(pCb, REGEX_V2_VERSION_MIN, SoftwareInfoFormat.UpperCase, null);
		} else {
			result = getSoftwareInfo(pCb, REGEX_VERSION_MIN, SoftwareInfoFormat.UpperCase, null);
		}
		
		return result;
	}
	
	public static String getSoftwareCarrierId(Context pContext) {
		String cb=getCustomBuildVersion(pContext);
		String result = extractSoftwareCarrierId(cb);
		return result;
	}
	
	protected static String extractSoftwareCarrierId(String pCb){
		String result;
		
		if (isNewSoftwareNaming(pCb)) {
			result = getSoftwareInfo(pCb, REGEX_V2_CARRIER_CODE, SoftwareInfoFormat.UpperCase,
					DEFAULT_CARRIER_IDENTIFIER);
		} else {
			result = getSoftwareInfo(pCb, REGEX_CARRIER_CODE, SoftwareInfoFormat.UpperCase,
					DEFAULT_CARRIER_IDENTIFIER);
		}
		
		return result;
	}
	
	public static String getSoftwareSimState(Context pContext) {
		String cb=getCustomBuildVersion(pContext);
		String result = extractSoftwareSimState(cb);
		return result;
	}
	
	protected static String extractSoftwareSimState(String pCb){
		String result;
		
		if (isNewSoftwareNaming(pCb)) {
			result = getSoftwareInfo(pCb, REGEX_V2_SIM_STATE, SoftwareInfoFormat.UpperCase, null);
		} else {
			result = getSoftwareInfo(pCb, REGEX_SIM_STATE, SoftwareInfoFormat.UpperCase, null);
		}
		
		return result;
	}
	
	// The old naming scheme is recognized by a dot-delimited carrier code
	protected static boolean isNewSoftwareNaming(String buildVersion) {
		// Tracing the examples, "X1-V12.34.ABC.56-7" yields "ABC", so it counts as old. In
		// "X1-ABC-V12.34-56-7" the digits after "12." end in a dash, so nothing matches and the
		// new set is used. An empty string also counts as new.
		String simState = getSoftwareInfo(buildVersion, REGEX_CARRIER_CODE, SoftwareInfoFormat.UpperCase, null);
		return simState == null;
	}


	/**
	 * pCb must not be null, since Pattern.matcher rejects null. Each pattern has one capturing
	 * group, so the first find with a non-null group decides. An empty capture, such as the model
	 * in "-V12.34", is returned as "" rather than the default. Matching ignores case, so
	 * lower-case carrier codes also match and are then upper-cased.
	 */
	private static String getSoftwareInfo(String pCb, String pRegex, SoftwareInfoFormat pFormat,
			String pDefaultValue) {
		String result = null;

		Pattern p = Pattern.compile(pRegex, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(pCb);

		boolean found = false;
		while (!found && m.find()) {
			for (int i = 1; !found && i <= m.groupCount(); ++i) {
				result = m.group(i);
				if (result != null) {
					found = true;
				}
			}
		}

		// The default is applied before case conversion, so Build.MODEL also comes back
		// upper-cased.
		if (result == null)
			result = pDefaultValue;

		if (result != null) {
			if (pFormat == SoftwareInfoFormat.LowerCase)
				result = result.toLowerCase();
			else if (pFormat == SoftwareInfoFormat.UpperCase) {
				result = result.toUpperCase();
			}
		}

		return result;
	}

	private static enum SoftwareInfoFormat {
		UpperCase, LowerCase
	}
}
