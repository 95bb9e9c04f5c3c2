/*
 * Recognizes and parses contact identifiers and display strings for several messaging services,
 * without keeping any state. The format checks test a WhatsApp identifier by its suffix, a
 * Facebook identifier as all digits, a Skype identifier by length and characters, and a Skype
 * group as comma-joined Skype identifiers. Other methods cut a WhatsApp group id or group name out
 * of a raw string. The MIME type and package name constants are not read by these methods.
 */
package com.telmera.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialUtils {

	public static final String MIMETYPE_PHONE = "vnd.android.cursor.item/phone_v2";
	public static final String MIMETYPE_EMAIL = "vnd.android.cursor.item/email_v2";
	public static final String MIMETYPE_FACEBOOK = "vnd.android.cursor.item/vnd.facebook.profile";
	public static final String MIMETYPE_WHATSAPP_VOIP = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
	public static final String MIMETYPE_WHATSAPP_PROFILE = "vnd.android.cursor.item/vnd.com.whatsapp.profile";
	public static final String MIMETYPE_VIBER_OUT_CALL="vnd.android.cursor.item/vnd.com.viber.voip.viber_out_call_viber";
	public static final String MIMETYPE_VIBER_CALL="vnd.android.cursor.item/vnd.com.viber.voip.viber_number_call";
	public static final String MIMETYPE_VIBER_GOOGLE_VOICE="vnd.android.cursor.item/vnd.com.viber.voip.google_voice_message";
	public static final String MIMETYPE_VIBER_MESSAGE = "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message";

	
	public static final String MIMETYPE_SKYPE_CALL = "vnd.android.cursor.item/com.skype.android.skypecall.action";
	public static final String MIMETYPE_SKYPE_VIDEO = "vnd.android.cursor.item/com.skype.android.videocall.action";
	public static final String MIMETYPE_SKYPE_CHAT = "vnd.android.cursor.item/com.skype.android.chat.action";
	
	public static final String PACKAGE_PHONE = "com.android.dialer";
	public static final String PACKAGE_PHONE_2 = "com.android.phone";
	public static final String PACKAGE_CONTACTS = "com.android.contacts";

	public static final String PACKAGE_WHATSAPP = "com.whatsapp";
	public static final String PACKAGE_SKYPE = "com.skype.raider";
	public static final String PACKAGE_ZENLY = "app.zenly.locator";
	public static final String PACKAGE_FB_MESSENGER = "com.facebook.orca";

	public static final String PACKAGE_MAIL = "com.android.email";
	public static final String PACKAGE_GMAIL = "com.google.android.gm";

	public static final String PACKAGE_NEWS_REPUBLIC = "com.mobilesrepublic.appy";
	public static final String PACKAGE_WEATHER = "com.bravimex.weather3";

	public static final String PACKAGE_SMS = "com.android.mms";
	public static final String PACKAGE_GOOGLE_MESSENGER = "com.google.android.apps.messaging";

	public static final String PACKAGE_WECHAT = "com.tencent.mm";
	public static final String PACKAGE_VIBER = "com.viber.voip";
	
	/**
	 * Both separators go to String.split as regexes; neither holds a metacharacter, so they split
	 * on the literal text.
	 */
	public static final String SKYPE_GROUP_SEPARATOR = ",";
	public static final String WHATSAPP_GROUP_SEPARATOR = " @ ";

	public static final String WHATSAPP_SUFFIX_USER = "@s.whatsapp.net";
	public static final String WHATSAPP_SUFFIX_GROUP = "@g.us";

	public static boolean isWhatsAppIdentifier(final String pIdentifier) {
		return (pIdentifier != null
				&& (pIdentifier.endsWith(WHATSAPP_SUFFIX_GROUP) || pIdentifier
						.endsWith(WHATSAPP_SUFFIX_USER)));
	}

	
	/**
	 * True only when the string contains a comma and every piece passes isSkypeIdentifier. Because
	 * split drops trailing empty pieces, "a.b,c-d" and "a.b," are both true, while ",a" is false
	 * because its empty first piece fails.
	 */
	public static boolean isSkypeGroupIdentifier(final String pIdentifier) {
		boolean result = false;

		if (pIdentifier != null) {
			if (pIdentifier.contains(SKYPE_GROUP_SEPARATOR)) {
				String splitted[] = pIdentifier.split(SKYPE_GROUP_SEPARATOR);

				for (int i = 0; i < splitted.length; i++) {
					if (!isSkypeIdentifier(splitted[i])) {
						result = false;
						break;
					} else {
						result = true;
					}
				}
			}
		}

		return result;
	}
	
	
	/**
	 * matches() needs the whole string to be one or more ASCII digits: "12345" is true, while ""
	 * and "12a" are false.
	 */
	public static boolean isFacebookIdentifier(final String pIdentifier) {
		boolean result = false;
		if (pIdentifier != null) {
			Pattern p = Pattern.compile("([0-9]{1,})", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(pIdentifier);

			result = m.matches();
		}

		return result;
	}
	
	/**
	 * Accepts 1 to 32 letters, digits, hyphens or dots, in either case.
	 */
	public static boolean isSkypeIdentifier(final String pIdentifier) {
		boolean result = false;
		if (pIdentifier != null) {
			if (pIdentifier.length() <= 32) {
				Pattern p = Pattern.compile("([a-z0-9\\-\\.]{1,})",
						Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(pIdentifier);

				result = m.matches();
			}
		}
		return result;
	}
	

	
	
	public static String getWhatsAppGroupId(final String pIdentifier) {
		String result = pIdentifier;

		if (pIdentifier != null) {
			String[] arrayAt = pIdentifier.split("@");

			if (arrayAt.length > 0) {
				String os = arrayAt[0];
				String[] arrayDash = os.split("-");
				if (arrayDash.length > 1) {
					result = arrayDash[1];
				} else {
					result = os;
				}
			}
		}

		return result;
	}

	
	public static boolean isWhatsAppGroup(final String pName) {
		return (pName != null && pName.contains(WHATSAPP_GROUP_SEPARATOR));
	}

	/**
	 * Keeps the text before the first " (...): " or " : " separator, so "Team (X): hello" gives
	 * "Team", and a string without a separator comes back whole. Null input, or a string that is
	 * only a separator, yields null.
	 */
	public static String getWhatsAppGroupName(final String pGroupName) {
		String groupName = null;
		if (pGroupName != null) {
			String[] groupNameSplit = pGroupName.split("(\\s\\(.*\\)\\:\\s|\\s\\:\\s)");
			if (groupNameSplit.length > 0)
				groupName = groupNameSplit[0];
		}

		return groupName;
	}

	/**
	 * Returns the second " @ "-separated piece trimmed, so "Sender @ Group @ x" gives "Group". The
	 * result is null when the separator is missing or ends the string.
	 */
	public static String extractWhatsAppGroupName(final String pGroupName) {
		String groupName = null;

		if (isWhatsAppGroup(pGroupName)) {
			String[] groupNameSplit = pGroupName.split(WHATSAPP_GROUP_SEPARATOR);

			if (groupNameSplit.length >= 2)
				groupName = groupNameSplit[1].trim();
		}

		return groupName;
	}
}
