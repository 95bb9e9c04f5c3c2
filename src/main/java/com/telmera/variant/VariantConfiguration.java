/*
 * Builds a launcher variant's feature settings by scanning an XML parser for elements with a name
 * attribute and reading each one's text as a boolean, string, JSON message map or JSON shortcut
 * list. Each field starts with a built-in default. A field changes only when a parsed name matches
 * its key, ignoring case. Results are read through getters. toJSON and toString serialize them,
 * with a "system" block holding the source file's name and path when one was given.
 * getSimDetectionNotificationMessage picks the message for the device language and falls back to
 * English.
 */
package com.telmera.variant;

import android.content.res.XmlResourceParser;

import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from setHasConfigFiles, fields are only written during construction, so a parsed instance
 * is read-only from the outside.
 */
public class VariantConfiguration {

    public static final String STK_CHANGE_TITLE_BROADCAST = "action_update_stk_name";
    public static final String STK_PACKAGE_NAME = "com.android.stk";
    private static final String TAG = "VariantConfiguration";

    /**
     * Used with String.matches, which must match the whole text, so only "true", "1" or "TRUE"
     * give true; "True" or " true" give false.
     */
    private static final String PATTERN_TRUE = "true|1|TRUE";

    /**
     * Fallback key for getSimDetectionNotificationMessage when the device language has no entry;
     * keys in the message map are lowercased, so this lowercase form matches.
     */
    private static final String DEFAULT_LANGUAGE = "en";

    // Key to Get Metadata
    private static final String KEY_FILEPATH = "filepath";
    /**
     * KEY_NAME, KEY_FILEPATH and KEY_SYS are used only as output keys in toJSON, never when
     * matching parsed names.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_SYS = "system";
    /**
     * Every KEY_ constant below is compared with the XML name attribute through equalsIgnoreCase,
     * so "SIM_SWAP_ENABLE" and "sim_swap_enable" select the same field.
     */
    private static final String KEY_SIM_DETECTION_ENABLED = "sim_detection_enable";
    private static final String KEY_SIM_DETECTION_OPTIONAL = "sim_detection_is_optional";
    private static final String KEY_SIM_DETECTION_NOTIFICATIONS = "sim_detection_notification";
    private static final String KEY_SIM_DETECTION_REQUIRED_PACKAGE_UPDATE = "sim_detection_required_package_update";
    private static final String KEY_SIM_SWAP_ENABLED = "sim_swap_enable";
    private static final String KEY_SHORTCUTS_DELETED_SIM_REMOVED = "shortcuts_deleted_sim_removed";
    private static final String KEY_SHORTCUTS_ADDED_SIM_INSERTED = "shortcuts_added_sim_inserted";
    /**
     * Written only by toJSON; the parse loops never look this key up.
     */
    private static final String KEY_SLP_AVAILABLE = "slp_available";
    private static final String KEY_SLP_DEFAULT_STATE = "slp_default_state";
    public static final String KEY_GOOGLE_NOW_AVAILABLE = "google_now_available";
    private static final String KEY_GOOGLE_NOW_DEFAULT_STATE = "google_now_default_state";
    private static final String KEY_SUGGESTED_APPS_AVAILABLE = "suggested_apps_available";
    private static final String KEY_SUGGESTED_APPS_DEFAULT_STATE = "suggested_apps_default_state";
    private static final String KEY_NOTIF_AVAILABLE = "notif_available";
    private static final String KEY_NOTIF_DEFAULT_STATE = "notif_default_state";
    private static final String KEY_KIDS_MODE_AVAILABLE = "kids_mode_available";
    private static final String KEY_KIDS_MODE_DEFAULT_STATE = "kids_mode_default_state";
    private static final String KEY_WALLPAPER_DEFAULT_THEME = "wallpaper_default_theme";
    private static final String KEY_WALLPAPER_DEFAULT_THEME_LOCK = "wallpaper_default_theme_lock";
    private static final String KEY_WALLPAPER_ORIGINAL_THEME = "wallpaper_original_path";
    private static final String KEY_WALLPAPER_THUMBNAIL_PATH = "wallpaper_thumbnail_path";
    private static final String KEY_WALLPAPER_SUFFIX = "wallpaper_suffix";

    private String mName;
    private String mFilePath;
    /**
     * Boolean fields start non-null, and parseBooleanValue returns either the passed value or a
     * literal true/false, so they stay non-null and the unboxing in the getters and toJSON cannot
     * hit null.
     */
    private Boolean mSimDetectionEnabled = false;
    private Boolean mSimDetectionIsOptional = false;
    /**
     * Raw object from the last parsed notifications element, with the original key case, kept only
     * so toJSON can output it unchanged.
     */
    private JSONObject mSimDetectionJsonNotifications = null;
    /**
     * Language code in lowercase to message text; it starts empty rather than null, so the lookup
     * in getSimDetectionNotificationMessage works even with no config.
     */
    private HashMap<String, String> mSimDetectionNotifications = new HashMap<String, String>();
    /**
     * Stays null unless its key appears with non-empty text.
     */
    private String mSimDetectionRequirePackageUpdate = null;
    private Boolean mSimSwapEnabled = false;
    /**
     * Both parse loops overwrite this with true each time they see a named element, so a config
     * can never turn it off.
     */
    private Boolean mSmartLeftPageAvailable = true;
    private Boolean mSmartLeftPageDefaultState = true;

    // Feature availability and default states
    private Boolean mGoogleNowAvailable = true;
    private Boolean mGoogleNowDefaultState = false;
    private Boolean mSuggestedAppsAvailable = true;
    private Boolean mSuggestedAppsDefaultState = false;
    private Boolean mNotifAvailable = true;
    private Boolean mNotifDefaultState = true;
    private Boolean mKidsModeAvailable = true;
    private Boolean mKidsModeDefaultState = true;
    
    // Wallpaper
    private String mWallpaperDefaultTheme = "/system/etc/default_theme_icon/wallpaper/wallpaper.png";
    /**
     * These path defaults apply until a matching element is parsed; an element with empty text
     * sets the path to null, and toJSON then leaves the key out.
     */
    private String mWallpaperDefaultThemeLock = "/system/etc/default_theme_icon/wallpaper/lock_wallpaper.png";
    private String mWallpaperOriginalPath = "/system/etc/iamgeswallpapers";
    private String mWallpaperThumbnailPath = "/system/etc/thumbwallpapers";
    /**
     * No default suffix, so getWallpaperSuffix returns null unless the config supplies non-empty
     * text.
     */
    private String mWallpaperSuffix = null;
    
    // Shortcuts
    private ArrayList<String> mShortcutsDeletedSimRemoved = null;
    /**
     * Both shortcut lists stay null until their key is parsed; after that they are non-null even
     * when the JSON held no usable entries.
     */
    private ArrayList<String> mShortcutsAddedSimInserted = null;

    /**
     * True only for instances built from a parser together with a file path.
     */
    private boolean hasConfigFiles = false;

    public boolean isHasConfigFiles() {
        return hasConfigFiles;
    }

    public void setHasConfigFiles(boolean hasConfigFiles) {
        this.hasConfigFiles = hasConfigFiles;
    }

    /**
     * Fallback when no config is available: every field keeps its declared default, and name and
     * path stay null.
     */
    public VariantConfiguration() {
        setHasConfigFiles(false);
        LogUtil.w(TAG, "Build default configuration, missing configuration file, load default states!");
    }

    /**
     * Parses without a file path, so the name and path stay null and hasConfigFiles stays false
     * even when the parser yields settings.
     */
    public VariantConfiguration(XmlResourceParser parser) {
        setHasConfigFiles(false);
        initialize(parser);
    }

    /**
     * Marks the instance as coming from a config file before parsing, so hasConfigFiles is true
     * even if parsing then fails.
     */
    public VariantConfiguration(XmlPullResourceParser parser, String filepath) {
        setHasConfigFiles(true);
        initialize(parser, filepath);
    }

    public boolean getSimDetectionEnabled() {
        return mSimDetectionEnabled;
    }

    public boolean getSimDetectionIsOptional() {
        return mSimDetectionIsOptional;
    }

    /**
     * Looks up the lowercased device language, for example "fr". If that key is missing it uses
     * the "en" entry. With a map of {"en": "Insert SIM"} and a French locale, the result is
     * "Insert SIM".
     */
    public String getSimDetectionNotificationMessage() throws Exception {
        String message = null;
        String currentLanguage = Locale.getDefault().getLanguage().toLowerCase();
        LogUtil.i(TAG, "Language code: " + currentLanguage);
        // containsKey is checked rather than a null get, so a language present with a null value
        // would not fall back; values come from getString, so that does not happen here.
        if (mSimDetectionNotifications.containsKey(currentLanguage))
            message = mSimDetectionNotifications.get(currentLanguage);
        else
            message = mSimDetectionNotifications.get(DEFAULT_LANGUAGE);

        // Throws when neither the device language nor "en" has an entry, which includes the
        // unconfigured case where the map is empty.
        if (message == null)
            throw new Exception(
                    "Missing default SIM detection message language! "
                            + "Check the key sim_detection_notification into the /system/etc/launcher/config1.xml file!");
        return message;
    }

    /**
     * Null when the key was absent or its text was empty.
     */
    public String getSimDetectionRequirePackageUpdate() {
        return mSimDetectionRequirePackageUpdate;
    }

    public boolean getSimSwapEnabled() {
        return mSimSwapEnabled;
    }

    /**
     * Always true once any named element was parsed, and true by default as well.
     */
    public boolean getSmartLeftPageAvailable() {
        return mSmartLeftPageAvailable;
    }

    public boolean getGoogleNowDefaultState() {
        return mGoogleNowDefaultState;
    }

    public boolean getGoogleNowAvailable() {
        return mGoogleNowAvailable;
    }

    public boolean getSmartLeftPageDefaultState() {
        return mSmartLeftPageDefaultState;
    }

    public boolean getSuggestedAppsAvailable() {
        return mSuggestedAppsAvailable;
    }

    public boolean getSuggestedAppsDefaultState() {
        return mSuggestedAppsDefaultState;
    }

    public boolean getNotifAvailable() {
        return mNotifAvailable;
    }

    public boolean getNotifDefaultState() {
        return mNotifDefaultState;
    }

    public boolean getKidsModeAvailable() {
        return mKidsModeAvailable;
    }

    public boolean getKidsModeDefaultState() {
        return mKidsModeDefaultState;
    }
    
    /**
     * WALLPAPERS
     */

    public String getWallpaperDefaultTheme() {
        return mWallpaperDefaultTheme;
    }
    
    public String getWallpaperDefaultThemeLock() {
        return mWallpaperDefaultThemeLock;
    }

    public String getWallpaperOriginalPath() {
        return mWallpaperOriginalPath;
    }

    public String getWallpaperThumbnailPath() {
        return mWallpaperThumbnailPath;
    }

    public String getWallpaperSuffix() {
        return mWallpaperSuffix;
    }

    /*
     * SHORTCUTS
     */
    public ArrayList<String> getShortcutsDeletedSimRemoved() {
        // Returns the internal list itself, not a copy, and may be null; callers that modify it
        // change this configuration.
        return mShortcutsDeletedSimRemoved;
    }

    /**
     * Same rules as the list above: it can be null and it is shared.
     */
    public ArrayList<String> getShortcutsAddedSimInserted() {
        return mShortcutsAddedSimInserted;
    }

    /**
     * Last path segment of the file path, for example "conf.xml" for "/a/b/conf.xml"; null unless
     * built with a non-null path.
     */
    public String getName() {
        return mName;
    }

    /**
     * Walks every parser event until END_DOCUMENT and offers each name/text pair to every field's
     * parse helper.
     */
    private void initialize(XmlResourceParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                // Only events that report a name attribute start a pair; all other events are
                // skipped by the next() at the end of the loop.
                String name = parser.getAttributeValue(null, "name");
                if (name != null) {
                    // Advances to the element's content so getText yields its value; for
                    // name="sim_swap_enable" with text "1", mSimSwapEnabled becomes true.
                    parser.next();
                    String text = parser.getText();
                    // Each helper returns the field unchanged unless its own key matches the name,
                    // and all keys are distinct, so each pair updates at most one field. Every
                    // helper also ignores a null text.
                    mSimDetectionEnabled = parseBooleanValue(
                            KEY_SIM_DETECTION_ENABLED,
                            mSimDetectionEnabled, name, text);
                    mSimDetectionIsOptional = parseBooleanValue(
                            KEY_SIM_DETECTION_OPTIONAL,
                            mSimDetectionIsOptional, name, text);
                    mSimDetectionNotifications = parseJsonMessages(
                            KEY_SIM_DETECTION_NOTIFICATIONS,
                            mSimDetectionNotifications, name, text);
                    mSimDetectionRequirePackageUpdate = parseStringValue(
                            KEY_SIM_DETECTION_REQUIRED_PACKAGE_UPDATE,
                            mSimDetectionRequirePackageUpdate, name, text);
                    mSimSwapEnabled = parseBooleanValue(KEY_SIM_SWAP_ENABLED,
                            mSimSwapEnabled, name, text);
                    mShortcutsDeletedSimRemoved = parseJsonShortcuts(
                            KEY_SHORTCUTS_DELETED_SIM_REMOVED,
                            mShortcutsDeletedSimRemoved, name, text);
                    mShortcutsAddedSimInserted = parseJsonShortcuts(
                            KEY_SHORTCUTS_ADDED_SIM_INSERTED,
                            mShortcutsAddedSimInserted, name, text);
                    // Forced to true for every named element, regardless of which key it carries.
                    mSmartLeftPageAvailable = true;
                    mSmartLeftPageDefaultState = parseBooleanValue(
                            KEY_SLP_DEFAULT_STATE,
                            mSmartLeftPageDefaultState, name, text);

                    // feature availability and default states
                    mGoogleNowAvailable = parseBooleanValue(
                            KEY_GOOGLE_NOW_AVAILABLE, mGoogleNowAvailable,
                            name, text);
                    mGoogleNowDefaultState = parseBooleanValue(
                            KEY_GOOGLE_NOW_DEFAULT_STATE,
                            mGoogleNowDefaultState, name, text);
                    mSuggestedAppsAvailable = parseBooleanValue(
                            KEY_SUGGESTED_APPS_AVAILABLE,
                            mSuggestedAppsAvailable, name, text);
                    mSuggestedAppsDefaultState = parseBooleanValue(
                            KEY_SUGGESTED_APPS_DEFAULT_STATE,
                            mSuggestedAppsDefaultState, name, text);
                    mNotifAvailable = parseBooleanValue(KEY_NOTIF_AVAILABLE,
                            mNotifAvailable, name, text);
                    mNotifDefaultState = parseBooleanValue(
                            KEY_NOTIF_DEFAULT_STATE, mNotifDefaultState, name,
                            text);
                    mKidsModeAvailable = parseBooleanValue(
                            KEY_KIDS_MODE_AVAILABLE, mKidsModeAvailable, name,
                            text);
                    mKidsModeDefaultState = parseBooleanValue(
                            KEY_KIDS_MODE_DEFAULT_STATE,
                            mKidsModeDefaultState, name, text);

                    // wallpapers
                    mWallpaperDefaultTheme = parseStringValue(
                            KEY_WALLPAPER_DEFAULT_THEME,
                            mWallpaperDefaultTheme, name, text);
                    mWallpaperDefaultThemeLock = parseStringValue(
                            KEY_WALLPAPER_DEFAULT_THEME_LOCK,
                            mWallpaperDefaultThemeLock, name, text);
                    mWallpaperOriginalPath = parseStringValue(
                            KEY_WALLPAPER_ORIGINAL_THEME, 
                            mWallpaperOriginalPath, name, text);
                    mWallpaperThumbnailPath = parseStringValue(
                            KEY_WALLPAPER_THUMBNAIL_PATH, 
                            mWallpaperThumbnailPath, name, text);
                    mWallpaperSuffix = parseStringValue(
                            KEY_WALLPAPER_SUFFIX, 
                            mWallpaperSuffix, name, text);
                }

                // Steps past the text event just read. A key repeated later in the document
                // overrides scalar fields but is added to maps and lists.
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any exception ends the scan. Fields set before the failure keep their parsed values,
            // the rest keep defaults, and the exception is passed to TrackingUtils.
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Same scan as the other initialize, plus recording the source path and file name; the two
     * loops are duplicated, so a new key must be added to both.
     */
    private void initialize(XmlPullResourceParser parser, String filepath) {
        try {

            // A null path leaves mName and mFilePath null, so toJSON writes an empty "system"
            // object.
            if (filepath != null) {
                mFilePath = filepath;
                // File.getName only splits the string; the file is not opened, so a non-existent
                // path still yields a name.
                mName = new File(filepath).getName();
            }

            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                String name = parser.getAttributeValue(null, "name");
                if (name != null) {
                    parser.next();
                    String text = parser.getText();
                    mSimDetectionEnabled = parseBooleanValue(
                            KEY_SIM_DETECTION_ENABLED,
                            mSimDetectionEnabled, name, text);
                    mSimDetectionIsOptional = parseBooleanValue(
                            KEY_SIM_DETECTION_OPTIONAL,
                            mSimDetectionIsOptional, name, text);
                    mSimDetectionNotifications = parseJsonMessages(
                            KEY_SIM_DETECTION_NOTIFICATIONS,
                            mSimDetectionNotifications, name, text);
                    mSimDetectionRequirePackageUpdate = parseStringValue(
                            KEY_SIM_DETECTION_REQUIRED_PACKAGE_UPDATE,
                            mSimDetectionRequirePackageUpdate, name, text);
                    mSimSwapEnabled = parseBooleanValue(KEY_SIM_SWAP_ENABLED,
                            mSimSwapEnabled, name, text);
                    mShortcutsDeletedSimRemoved = parseJsonShortcuts(
                            KEY_SHORTCUTS_DELETED_SIM_REMOVED,
                            mShortcutsDeletedSimRemoved, name, text);
                    mShortcutsAddedSimInserted = parseJsonShortcuts(
                            KEY_SHORTCUTS_ADDED_SIM_INSERTED,
                            mShortcutsAddedSimInserted, name, text);
                    mSmartLeftPageAvailable = true;
                    mSmartLeftPageDefaultState = parseBooleanValue(
                            KEY_SLP_DEFAULT_STATE,
                            mSmartLeftPageDefaultState, name, text);

                    // feature availability and default states
                    mGoogleNowAvailable = parseBooleanValue(
                            KEY_GOOGLE_NOW_AVAILABLE, mGoogleNowAvailable,
                            name, text);
                    mGoogleNowDefaultState = parseBooleanValue(
                            KEY_GOOGLE_NOW_DEFAULT_STATE,
                            mGoogleNowDefaultState, name, text);
                    mSuggestedAppsAvailable = parseBooleanValue(
                            KEY_SUGGESTED_APPS_AVAILABLE,
                            mSuggestedAppsAvailable, name, text);
                    mSuggestedAppsDefaultState = parseBooleanValue(
                            KEY_SUGGESTED_APPS_DEFAULT_STATE,
                            mSuggestedAppsDefaultState, name, text);
                    mNotifAvailable = parseBooleanValue(KEY_NOTIF_AVAILABLE,
                            mNotifAvailable, name, text);
                    mNotifDefaultState = parseBooleanValue(
                            KEY_NOTIF_DEFAULT_STATE, mNotifDefaultState, name,
                            text);
                    mKidsModeAvailable = parseBooleanValue(
                            KEY_KIDS_MODE_AVAILABLE, mKidsModeAvailable, name,
                            text);
                    mKidsModeDefaultState = parseBooleanValue(
                            KEY_KIDS_MODE_DEFAULT_STATE,
                            mKidsModeDefaultState, name, text);

                    // wallpapers
                    mWallpaperDefaultTheme = parseStringValue(
                            KEY_WALLPAPER_DEFAULT_THEME,
                            mWallpaperDefaultTheme, name, text);
                    mWallpaperDefaultThemeLock = parseStringValue(
                            KEY_WALLPAPER_DEFAULT_THEME_LOCK,
                            mWallpaperDefaultThemeLock, name, text);
                    mWallpaperOriginalPath = parseStringValue(
                            KEY_WALLPAPER_ORIGINAL_THEME, 
                            mWallpaperOriginalPath, name, text);
                    mWallpaperThumbnailPath = parseStringValue(
                            KEY_WALLPAPER_THUMBNAIL_PATH, 
                            mWallpaperThumbnailPath, name, text);
                    mWallpaperSuffix = parseStringValue(
                            KEY_WALLPAPER_SUFFIX, 
                            mWallpaperSuffix, name, text);
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Parses the text as a JSON object of language code to message and merges it into keyValue
     * with lowercased keys. Returns keyValue unchanged when the name does not match or the text is
     * null.
     */
    private HashMap<String, String> parseJsonMessages(String configKey,
            HashMap<String, String> keyValue, String name, String attributeValue) {
        try {
            if (configKey.equalsIgnoreCase(name) && name != null
                    && attributeValue != null) {
                // Creates a map only if none was passed; the field starts as an empty map, so
                // normally entries are merged into the existing one.
                if (keyValue == null)
                    keyValue = new HashMap<String, String>();

                // Turns escaped quotes \" into plain quotes before parsing, so {\"en\":\"Hi\"}
                // becomes {"en":"Hi"}.
                String json = attributeValue.replace("\\\"", "\"").trim();
                try {
                    // Also replaces the raw object kept for toJSON, so after repeated elements
                    // toJSON shows only the last one while the map holds the merged entries.
                    mSimDetectionJsonNotifications = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not a JSON object is kept whole as the English message; plain
                    // text "Insert SIM" gives {"en": "Insert SIM"}.
                    mSimDetectionJsonNotifications = new JSONObject();
                    mSimDetectionJsonNotifications.put("en", json);
                }

                Iterator<String> iterator = mSimDetectionJsonNotifications
                        .keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = mSimDetectionJsonNotifications.getString(key);
                    // Lowercasing makes "EN" and "en" the same entry, and a later duplicate
                    // overwrites an earlier one; this matches the lowercased locale lookup.
                    keyValue.put(key.toLowerCase(), value);
                }

                LogUtil.i(TAG, configKey + " - " + keyValue.size()
                        + " found languages");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions are only printed, so a failure partway still returns the entries already
        // added.
        return keyValue;
    }

    /**
     * Parses the text as a JSON array and appends its non-empty string entries to keyValue.
     * Returns keyValue unchanged when the name does not match or the text is null.
     */
    private ArrayList<String> parseJsonShortcuts(String configKey,
            ArrayList<String> keyValue, String name, String attributeValue) {
        try {
            if (configKey.equalsIgnoreCase(name) && name != null
                    && attributeValue != null) {
                if (keyValue == null)
                    keyValue = new ArrayList<String>();

                JSONArray jsonArray = null;
                String json = attributeValue.replace("\\\"", "\"").trim();
                // Starts with an empty array so that empty or invalid JSON adds nothing but still
                // leaves a non-null list.
                jsonArray = new JSONArray();
                try {
                    // Empty text skips parsing; ["a",""] would give one entry, because empty
                    // strings are dropped below.
                    if (json != null && !json.isEmpty())
                        jsonArray = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each entry is read on its own, so one failing entry is printed and skipped
                // without losing the rest.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String value = jsonArray.getString(i);
                        // Entries are appended, not deduplicated, so the same shortcut given twice
                        // appears twice.
                        if (value != null && !value.isEmpty())
                            keyValue.add(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                LogUtil.i(TAG, configKey + " - " + keyValue.size()
                        + " found shortcuts");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * Returns defaultString unless keyName matches; on a match, non-empty text replaces the value
     * and empty text sets it to null, which clears a default path.
     */
    private String parseStringValue(String configKey, String defaultString,
            String keyName, String attributeValue) {
        String booleanValue = defaultString;
        if (configKey.equalsIgnoreCase(keyName) && keyName != null
                && attributeValue != null) {
            // The null check here repeats the outer condition; only the empty-string test decides
            // between the text and null.
            if (attributeValue != null && !attributeValue.isEmpty())
                booleanValue = attributeValue;
            else
                booleanValue = null;
        }
        return booleanValue;
    }

    /**
     * Returns defaultBool unless keyName matches with non-null text; on a match, any text other
     * than the PATTERN_TRUE forms gives false, so "yes" or "false" both disable.
     */
    private Boolean parseBooleanValue(String configKey, Boolean defaultBool,
            String keyName, String attributeValue) {
        Boolean booleanValue = defaultBool;
        if (configKey.equalsIgnoreCase(keyName) && keyName != null
                && attributeValue != null) {
            // The text is used as-is without trimming, so surrounding whitespace from the XML
            // makes the result false.
            if (attributeValue.matches(PATTERN_TRUE))
                booleanValue = true;
            else
                booleanValue = false;
        }
        return booleanValue;
    }

    /**
     * Builds a JSON snapshot: the "system" block, every boolean, and only the non-null strings,
     * lists and notification object.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        try {

            // Holds only the name and path, each added when non-null.
            JSONObject systemdata = new JSONObject();
            if (mName != null)
                systemdata.put(KEY_NAME, mName);
            if (mFilePath != null)
                systemdata.put(KEY_FILEPATH, mFilePath);
            object.put(KEY_SYS, systemdata);

            // booleanValue() is safe here because the Boolean fields never become null.
            object.put(KEY_SIM_DETECTION_ENABLED, mSimDetectionEnabled.booleanValue());
            object.put(KEY_SIM_DETECTION_OPTIONAL, mSimDetectionIsOptional.booleanValue());
            // Writes the raw parsed object with its original key case, not the lowercased lookup
            // map.
            if (mSimDetectionJsonNotifications != null)
                object.put(KEY_SIM_DETECTION_NOTIFICATIONS,
                        mSimDetectionJsonNotifications);
            if (mSimDetectionRequirePackageUpdate != null)
                object.put(KEY_SIM_DETECTION_REQUIRED_PACKAGE_UPDATE,
                        mSimDetectionRequirePackageUpdate);
            object.put(KEY_SIM_SWAP_ENABLED, mSimSwapEnabled.booleanValue());
            // new JSONArray builds the array from the list's current contents; a null list leaves
            // the key out, while an empty list gives [].
            if (mShortcutsDeletedSimRemoved != null)
                object.put(KEY_SHORTCUTS_DELETED_SIM_REMOVED, new JSONArray(
                        mShortcutsDeletedSimRemoved));
            if (mShortcutsAddedSimInserted != null)
                object.put(KEY_SHORTCUTS_ADDED_SIM_INSERTED, new JSONArray(
                        mShortcutsAddedSimInserted));
            object.put(KEY_SLP_AVAILABLE, mSmartLeftPageAvailable.booleanValue());
            object.put(KEY_SLP_DEFAULT_STATE, mSmartLeftPageDefaultState.booleanValue());

            object.put(KEY_GOOGLE_NOW_AVAILABLE, mGoogleNowAvailable.booleanValue());
            object.put(KEY_GOOGLE_NOW_DEFAULT_STATE, mGoogleNowDefaultState.booleanValue());
            object.put(KEY_SUGGESTED_APPS_AVAILABLE, mSuggestedAppsAvailable.booleanValue());
            object.put(KEY_SUGGESTED_APPS_DEFAULT_STATE,
                    mSuggestedAppsDefaultState.booleanValue());
            object.put(KEY_NOTIF_AVAILABLE, mNotifAvailable.booleanValue());
            object.put(KEY_NOTIF_DEFAULT_STATE, mNotifDefaultState.booleanValue());
            object.put(KEY_KIDS_MODE_AVAILABLE, mKidsModeAvailable.booleanValue());
            object.put(KEY_KIDS_MODE_DEFAULT_STATE, mKidsModeDefaultState.booleanValue());

            // Paths cleared to null by empty config text are omitted rather than written as null.
            if (mWallpaperDefaultTheme != null)
                object.put(KEY_WALLPAPER_DEFAULT_THEME,
                        mWallpaperDefaultTheme);
            if (mWallpaperDefaultThemeLock != null)
                object.put(KEY_WALLPAPER_DEFAULT_THEME_LOCK,
                        mWallpaperDefaultThemeLock);
            if (mWallpaperOriginalPath != null)
                object.put(KEY_WALLPAPER_ORIGINAL_THEME,
                        mWallpaperOriginalPath);
            if (mWallpaperThumbnailPath != null)
                object.put(KEY_WALLPAPER_THUMBNAIL_PATH,
                        mWallpaperThumbnailPath);
            if (mWallpaperSuffix != null)
                object.put(KEY_WALLPAPER_SUFFIX,
                        mWallpaperSuffix);
        } catch (JSONException e) {

            // A failed put leaves the keys added so far; the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public String toString() {
        String jsonSettings = null;
        try {
            // Indents the JSON by two spaces for readable logs.
            jsonSettings = toJSON().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to the default Object.toString when JSON formatting fails.
        if (jsonSettings == null)
            return super.toString();
        return jsonSettings;
    }

}
