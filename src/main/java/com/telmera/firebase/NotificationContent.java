/*
 * Holds one push notification campaign and moves it between a fastjson JSONObject, a row of the
 * "notification" or "push" SQLite table, and an Android Bundle of extras. fromJsonObject reads
 * every field as text and feeds the long package-private constructor, which turns the gender word
 * into an int code. The Cursor constructor and toContentValues carry the stored subset of fields
 * in and out of the database. setStatus records a numeric status code with its label, which
 * toContentValues writes back with the row. The nested enums turn the integer codes for
 * notification type, sub type and channel into constants; type and sub type are stored and bundled
 * as their int code and parsed back from text.
 */
package com.telmera.firebase;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmera.launcher.R;
import com.telmera.trackinghit.OfferTracker;
import com.telmera.utils.LogUtil;
import com.telmera.wikoutils.JsonUtils;

import java.util.List;

/**
 * BaseColumns supplies the standard _ID and _COUNT names, but both tables here use id_notif as
 * their key column instead of _ID.
 */
public class NotificationContent implements BaseColumns, Cloneable {

    private static final String TAG = "NotificationContent";

    /**
     * Both table names get the same column list from the two CREATE statements below.
     */
    public static final String TABLE_NAME = "notification";
    public static final String TABLE_NAME_PUSH = "push";

    static final String SHARED_PREFS = "shared_prefs";
    static final String PACKAGE_NAME_SEGMENTATION = "segmentation_package_name";
    static final String  DISPLAY_URL = "display_url";
    static final String LOCKSCREEN_DISPLAY = "lockscreen_display";
    /**
     * KEY_NOTIFICATION_ID holds the same string, so either constant names the same column and the
     * same bundle key.
     */
    public static final String NOTIFICATION_ID = "id_notif";
    static final String KEY_NOTIFICATION_ID = "id_notif";
    static final String COLUMN_STATUS_CODE = "status_code";
    static final String NOTIFICATION_APPNAME_PARAM = "notification_appname_param";
    static final String LINK_URL = "link_url";
    static final String TRIGGERED_CONDITION = "triggered_condition";
    static final String NOTIFICATION_TYPE = "notification_type";
    static final String APP_TYPE = "app_type";
    public static final String NOTIFICATION_TRAIGGED_APPTYPE_PARAM = "notification_trigred_apptype_param";
    static final String START_DATE = "start_date";
    static final String END_DATE ="end_date" ;
    static final String FREQUENCY ="frequency" ;
    static final String WAIT_TIME ="wait_time" ;
    static final String EFFECTIVE_DAYS ="effective_days" ;
    static final String SUB_TYPE ="sub_type" ;
    static final String MESSAGE ="messages" ;
    static final String TRANSLATION = "translated_messages";

    static final String CURRENT_INDEX_PARAM ="current_index_param" ;
    static final String TEXT_DISPLAY = "text_display";
    private String mTextDisplay;

    /**
     * The leading space lets a type be appended straight after a column name: "title" + TYPE_TEXT
     * gives "title TEXT".
     */
    public static final String TYPE_TEXT = " TEXT";
    public static final String TYPE_INTEGER = " INTEGER";
    static final String COLUMN_STATUS = "status";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public String offerTransactionId;

    static final String BG_URL = "bg_url";
    static final String ICON_URL = "icon_url";
    public static final String NOTIF_TITLE = "title";
    static final String OPEN_URL_PARAM = "openUrl_param";
    static final String POSTBACK_URL_LAUNCH = "postback_url";
    static final String TIME = "time";
    static final String CONTENT = "content";
    public static final String ACTION = "action";
    static final String NOTIFICATION_ACTION_PARAM = "notification_action_param";
    static final String NOTIFICATION_DOWNLOAD_PARAM = "notification_download_param";
    static final String NOTIFICATION_DEEPLINK_PARAM = "notification_deeplink_param";
    static final String NOTIFICATION_ID_PARAM = "notification_id_param";
    static final String CHANNEL_ID = "channel_id";
    static final String PACKAGE_NAME = "promoted_package_name";
    public static final String PACKAGE_NAME_PARAM = "packageName_param";
    static final String GENDER = "segmentation_gender";
    static final String AGE_MIN = "segmentation_age_min";
    static final String AGE_MAX = "segmentation_age_max";
    static final String SOFT_VERSION = "segmentation_soft_version";
    static final String REDIRECT_URL = "redirect_url";

    /**
     * Gives "id_notif INTEGER PRIMARY KEY", so a second row with the same id breaks the primary
     * key. notification_type and sub_type are TEXT columns although toContentValues writes ints;
     * SQLite stores those ints as text, and the Cursor constructor reads them as strings and
     * parses them.
     */
    public static final String SQL_CREATE_TABLE_NOTIFICATION =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    NOTIFICATION_ID + TYPE_INTEGER + " PRIMARY KEY," +
                    NOTIF_TITLE + TYPE_TEXT + "," +
                    REDIRECT_URL + TYPE_TEXT + "," +
                    DISPLAY_URL + TYPE_TEXT + "," +
                    POSTBACK_URL_LAUNCH + TYPE_TEXT + "," +
                    CHANNEL_ID + TYPE_TEXT + "," +
                    LOCKSCREEN_DISPLAY + TYPE_TEXT + "," +
                    GENDER + TYPE_TEXT + "," +
                    AGE_MIN + TYPE_TEXT + "," +
                    AGE_MAX + TYPE_TEXT + "," +
                    TRIGGERED_CONDITION + TYPE_INTEGER + "," +
                    NOTIFICATION_TYPE + TYPE_TEXT + "," +
                    START_DATE + TYPE_TEXT + "," +
                    END_DATE + TYPE_TEXT + "," +
                    FREQUENCY + TYPE_INTEGER + "," +
                    WAIT_TIME + TYPE_INTEGER + "," +
                    SUB_TYPE + TYPE_TEXT + "," +
                    EFFECTIVE_DAYS + TYPE_TEXT + "," +
                    APP_TYPE + TYPE_TEXT + "," +
                    MESSAGE + TYPE_TEXT + "," +
                    COLUMN_STATUS_CODE + TYPE_INTEGER + "," +
                    COLUMN_STATUS + TYPE_TEXT + "," +
                    COLUMN_PACKAGE_NAME + TYPE_TEXT +  ")";

    /**
     * Same columns as the notification table, only the name differs, so one ContentValues from
     * toContentValues fits either table.
     */
    public static final String SQL_CREATE_TABLE_PUSH =
            "CREATE TABLE " + TABLE_NAME_PUSH + " (" +
                    NOTIFICATION_ID + TYPE_INTEGER + " PRIMARY KEY," +
                    NOTIF_TITLE + TYPE_TEXT + "," +
                    REDIRECT_URL + TYPE_TEXT + "," +
                    DISPLAY_URL + TYPE_TEXT + "," +
                    POSTBACK_URL_LAUNCH + TYPE_TEXT + "," +
                    CHANNEL_ID + TYPE_TEXT + "," +
                    LOCKSCREEN_DISPLAY + TYPE_TEXT + "," +
                    GENDER + TYPE_TEXT + "," +
                    AGE_MIN + TYPE_TEXT + "," +
                    AGE_MAX + TYPE_TEXT + "," +
                    TRIGGERED_CONDITION + TYPE_INTEGER + "," +
                    NOTIFICATION_TYPE + TYPE_TEXT + "," +
                    START_DATE + TYPE_TEXT + "," +
                    END_DATE + TYPE_TEXT + "," +
                    FREQUENCY + TYPE_INTEGER + "," +
                    WAIT_TIME + TYPE_INTEGER + "," +
                    SUB_TYPE + TYPE_TEXT + "," +
                    EFFECTIVE_DAYS + TYPE_TEXT + "," +
                    APP_TYPE + TYPE_TEXT + "," +
                    MESSAGE + TYPE_TEXT + "," +
                    COLUMN_STATUS_CODE + TYPE_INTEGER + "," +
                    COLUMN_STATUS + TYPE_TEXT + "," +
                    COLUMN_PACKAGE_NAME + TYPE_TEXT +  ")";


    /**
     * Codes the long constructor derives from the segmentation gender word; they are stored in the
     * gender column and bundled as an int.
     */
    public static final int WIZARD_GENDER_UNDEFINED = -1;
    public static final int WIZARD_GENDER_MALE = 0;
    public static final int WIZARD_GENDER_FEMALE = 1;

    public static final String SEP_COMMA = ",";

    private OfferTracker mTracker;

    private String mNotifTitle;
    private Integer mGender;
    private Integer mAgeMin;
    private Integer mAgeMax;

    private String mRedirectUrl;
    private String mDisplayUrl;
    private String mChannelId;
    private String mPackageName;
    private String mPackageNameSegmentation;
    private String mSoftVersion;

    private String mBgUrl;
    private String mIconUrl;

    /**
     * Boxed, so it can be null; getBundleExtras then writes the text "null" as the id.
     */
    private Integer mNotificationId;

    private String mPostbackUrlLaunch;
    private String mStrategy;

    private String mOperatingActy;
    private String mAppType;

    /**
     * Stays 0 until setStatus runs or a stored row is read back.
     */
    private int mStatusCode;
    /**
     * Maps a code to the label kept beside it: 10 displayed, 11 clicked, 12 dismissed, 13
     * installed, 15 launched. Any other code, such as 14, is stored with a null label. Code and
     * label are always replaced together here.
     */
    public final void setStatus(int statusCode) {
        String status = null;
        switch(statusCode) {
            case 10:
                status = "displayed";
                break;
            case 11:
                status = "clicked";
                break;
            case 12:
                status = "dismissed";
                break;
            case 13:
                status = "installed";
                break;
            case 15:
                status = "launched";
                break;

        }
        mStatusCode = statusCode;
        mStatus = status;
    }

    /**
     * Label for mStatusCode, or null for an unmapped code; the Cursor constructor reads it back as
     * stored, without passing through setStatus.
     */
    private String mStatus;

    private String mSharedPrefs;

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    private String mLinkUrl;

    /**
     * Kept as text although its column is declared INTEGER.
     */
    private String mTriggeredCondition;

    /**
     * Null when the input had no type or a number that no constant uses.
     */
    private NOTIFICATION_TYPE_ENUM mNotificationType;

    private String mStartDate;

    private String mEndDate;

    /**
     * Frequency and wait time are held as strings even though their columns are INTEGER.
     */
    private String mFrequency;

    private String mWaitTime;

    private String mEffectiveDays;

    private NOTIFICATION_SUB_TYPE_ENUM mSubType;

    /**
     * Parsed by fastjson from a JSON array; toContentValues and getBundleExtras turn it back into
     * JSON text.
     */
    private List<Message> mMessage;

    private String mLockScreenDisplay;

    /**
     * Object.clone copies fields shallowly, so a clone shares the same mMessage list; a change
     * made to that list through one object shows in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The cursor must sit on a row of either table and carry every column read here:
     * getColumnIndex gives -1 for a missing column, and reading index -1 throws. Fields with no
     * column, such as the background and icon URLs, stay null.
     */
    public NotificationContent(Cursor cursor)
    {
        mNotificationId = cursor.getInt(cursor.getColumnIndex(NOTIFICATION_ID));
        mNotifTitle = cursor.getString(cursor.getColumnIndex(NOTIF_TITLE));
        mRedirectUrl = cursor.getString(cursor.getColumnIndex(REDIRECT_URL));
        mDisplayUrl = cursor.getString(cursor.getColumnIndex(DISPLAY_URL));
        mPostbackUrlLaunch = cursor.getString(cursor.getColumnIndex(POSTBACK_URL_LAUNCH));
        mChannelId = cursor.getString(cursor.getColumnIndex(CHANNEL_ID));
        mGender =  cursor.getInt(cursor.getColumnIndex(GENDER));
        mAgeMax = cursor.getInt(cursor.getColumnIndex(AGE_MAX));
        mAgeMin = cursor.getInt(cursor.getColumnIndex(AGE_MIN));

        mTriggeredCondition = cursor.getString(cursor.getColumnIndex(TRIGGERED_CONDITION));
        // The type column holds the int code as text. An empty or null value leaves the field
        // null; non-numeric text makes fromString throw NumberFormatException.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE))))
            mNotificationType = NOTIFICATION_TYPE_ENUM.fromString(cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE)));
        mStartDate = cursor.getString(cursor.getColumnIndex(START_DATE));
        mEndDate = cursor.getString(cursor.getColumnIndex(END_DATE));
        mFrequency = cursor.getString(cursor.getColumnIndex(FREQUENCY));
        mWaitTime = cursor.getString(cursor.getColumnIndex(WAIT_TIME));
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(SUB_TYPE))))
            mSubType = NOTIFICATION_SUB_TYPE_ENUM.fromString(cursor.getString(cursor.getColumnIndex(SUB_TYPE)));
        mEffectiveDays = cursor.getString(cursor.getColumnIndex(EFFECTIVE_DAYS));
        mAppType = cursor.getString(cursor.getColumnIndex(APP_TYPE));
        // The column holds the JSON array that toContentValues wrote; fastjson rebuilds the
        // Message objects from it.
        mMessage = JSON.parseArray(cursor.getString(cursor.getColumnIndex(MESSAGE)),Message.class);

        mLockScreenDisplay = cursor.getString(cursor.getColumnIndex(LOCKSCREEN_DISPLAY));
        // Code and label come straight from their columns, so a row keeps whatever pair setStatus
        // produced before it was stored.
        mStatusCode = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS_CODE));
        mStatus = cursor.getString(cursor.getColumnIndex(COLUMN_STATUS));
        mPackageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
    }

    /**
     * Only the two package fields are set; every other field stays null and the status code stays
     * 0.
     */
    NotificationContent(String packageName) {
        mPackageName = packageName;
        mPackageNameSegmentation = packageName;
    }

    /**
     * fromJsonObject calls this with every field already read from the JSON. Status is left unset:
     * code 0, label null.
     */
    NotificationContent(Integer notification_id, String pushHeader ,  String text_display, String bgUrl, String iconUrl, String redirectUrl, String displayUrl, String postBackUrl, String lockscreen_display ,
                        String campaignName,  String packageName,  String package_name_segmentation, String segmentationGender, int segmentationAgeMin, int segmentationAgeMax, String softwareVersion,
                        String prefs, String linkurl, String triggeredCondition, NOTIFICATION_TYPE_ENUM notificationType, String apptype, String startDate,String endDate, String frequency,
                        String wait_time, String effectiveDays,  NOTIFICATION_SUB_TYPE_ENUM subType, List<Message> message) {
        super();
        mNotificationId = notification_id;
        mNotifTitle = pushHeader;
        mBgUrl = bgUrl;
        mIconUrl = iconUrl;
        mRedirectUrl = redirectUrl;
        mDisplayUrl = displayUrl;
        mPostbackUrlLaunch = postBackUrl;
        mChannelId = campaignName;
        mLockScreenDisplay = lockscreen_display;
        mTextDisplay = text_display;
        mPackageName = packageName;
        mPackageNameSegmentation = package_name_segmentation;
        // String.matches must match the whole string, so only exactly "all" gives -1 and only
        // exactly "men" gives 0. Every other value, "women" or an empty string alike, gives 1; a
        // null word throws NullPointerException.
        mGender = segmentationGender.matches("all") ? WIZARD_GENDER_UNDEFINED :
            segmentationGender.matches("men") ? WIZARD_GENDER_MALE : WIZARD_GENDER_FEMALE;
        mAgeMin = segmentationAgeMin;
        mAgeMax = segmentationAgeMax;
        mSoftVersion = softwareVersion;
        mSharedPrefs = prefs;
        mLinkUrl = linkurl;

        mTriggeredCondition = triggeredCondition;
        mNotificationType = notificationType;
        mAppType = apptype;
        mStartDate = startDate;
        mEndDate = endDate;
        mFrequency = frequency;
        mWaitTime = wait_time;
        mEffectiveDays = effectiveDays;

        mSubType = subType;
        mMessage = message;

    }


    /**
     * Builds the ContentValues twice, once for the check and once for the log line, then returns
     * only the title, which can be null.
     */
    @Override
    public String toString() {
        if (toContentValues() != null) {
            LogUtil.d(TAG, toContentValues().toString());
        }
        return mNotifTitle;
    }

    public final Integer getNotificationId() {
        return mNotificationId;
    }

    public final String getNotifTitle() {
        return mNotifTitle;
    }

    public final String getTextDisplay() {

        return mTextDisplay;
    }

    public final String getBgUrl() {
        return mBgUrl;
    }

    public final String getIconUrl() {
        return mIconUrl;
    }

    public void setNotificationId(Integer notificationId) {
        mNotificationId = notificationId;
    }

    public final String getRedirectUrl() {
        return mRedirectUrl;
    }

    public void setRedirectUrl(String url) {
        mRedirectUrl = url;
    }

    public final String getDisplayUrl() {
        return mDisplayUrl;
    }

    public final String getPostbackUrlLaunch() {
        return mPostbackUrlLaunch;
    }

    public final String getChannelId() {
        return mChannelId;
    }

    public String getLockScreenDisplay() {
        return mLockScreenDisplay;
    }
    public void setLockScreenDisplay(String url) {
        mLockScreenDisplay = url;
    }

    public final Integer getGender() {
        return mGender;
    }
    public final String getPackageName() {
        return mPackageName;
    }

    public Integer getmAgeMax() {
        return mAgeMax;
    }

    public Integer getmAgeMin() {
        return mAgeMin;
    }

    public String getmSoftVersion() {
        return mSoftVersion;
    }

    public String getPackageNameSegmentation() {
        return mPackageNameSegmentation;
    }

    public final int getStatusCode() {
        return mStatusCode;
    }

    public String getSharedPrefs() {
        return mSharedPrefs;
    }

    public void setSharedPrefs(String prefsName) {
        mSharedPrefs = prefsName;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public String getTriggeredCondition() {
        return mTriggeredCondition;
    }

    public void setTriggeredCondition(String triggeredCondition) {
        mTriggeredCondition = triggeredCondition;
    }

    public String getStrategy() {
        return mStrategy;
    }

    public void setStrategy(String value) {
        mStrategy = value;
    }

    public NOTIFICATION_TYPE_ENUM getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(NOTIFICATION_TYPE_ENUM notificationType) {
        mNotificationType = notificationType;
    }

    public String getOperatingActy() {
        return mOperatingActy;
    }

    public void setOperatingActy(String acty) {
        mOperatingActy = acty;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String mFrequency) {
        this.mFrequency = mFrequency;
    }

    public String getWaitTime() {
        return mWaitTime;
    }

    public void setWaitTime(String mWaitTime) {
        this.mWaitTime = mWaitTime;
    }

    public String getEffectiveDays() {
        return mEffectiveDays;
    }

    public void setEffectiveDays(String mEffectiveDays) {
        this.mEffectiveDays = mEffectiveDays;
    }

    public  NOTIFICATION_SUB_TYPE_ENUM getSubType() {
        return mSubType;
    }

    public void setSubType(NOTIFICATION_SUB_TYPE_ENUM mSubType) {
        this.mSubType = mSubType;
    }



    public List<Message> getmMessage() {
        return mMessage;
    }

    public void setMessage( List<Message> mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * Packs the fields into extras for the notification path. Most null fields are left out, so
     * readers see a missing key. The id, both age bounds, the raw and the cleaned package name,
     * the time and the status code are always written.
     */
    public final Bundle getBundleExtras() {

        Bundle bundle = new Bundle();

        // String.valueOf on a null Integer gives "null", so this key is present even when no id
        // was set.
        bundle.putString(NOTIFICATION_ID, String.valueOf(mNotificationId));

        if (mGender!=null)
            bundle.putInt(GENDER, mGender);
        // The 150 and 0 defaults apply only to null. fromJsonObject passes -1 for an absent age,
        // and that -1 goes into the bundle unchanged.
        bundle.putInt(AGE_MAX, mAgeMax==null ? 150 : mAgeMax);
        bundle.putInt(AGE_MIN, mAgeMin==null ? 0 : mAgeMin);

        if (mSoftVersion!=null)
            bundle.putString(SOFT_VERSION, mSoftVersion);
        // The raw package name, possibly null; a cleaned copy goes under the package_name key
        // further down.
        bundle.putString(PACKAGE_NAME, mPackageName);
        if (mPackageNameSegmentation!=null)
            bundle.putString(PACKAGE_NAME_SEGMENTATION, mPackageNameSegmentation);
        if (mBgUrl!=null)
            bundle.putString(BG_URL, mBgUrl);
        if (mRedirectUrl!=null)
            bundle.putString(REDIRECT_URL, mRedirectUrl);
        if (mDisplayUrl!=null)
            bundle.putString(DISPLAY_URL, mDisplayUrl);
        if (mPostbackUrlLaunch!=null)
            bundle.putString(POSTBACK_URL_LAUNCH, mPostbackUrlLaunch);
        if (mChannelId!=null)
            bundle.putString(CHANNEL_ID, mChannelId);
        if (mIconUrl!=null)
            bundle.putString(ICON_URL, mIconUrl);
        if (mNotifTitle!=null)
            bundle.putString(NOTIF_TITLE, mNotifTitle);
        if(mTextDisplay!=null) {
            bundle.putString(TEXT_DISPLAY, mTextDisplay);
        }
        if (mLockScreenDisplay!=null)
            bundle.putString(LOCKSCREEN_DISPLAY, mLockScreenDisplay);
        // Milliseconds at the moment the bundle is built, not when the notification arrived.
        bundle.putLong(TIME, System.currentTimeMillis());

        bundle.putInt(COLUMN_STATUS_CODE, mStatusCode);
        if (mStatus!=null)
            bundle.putString(COLUMN_STATUS, mStatus);
        bundle.putString(COLUMN_PACKAGE_NAME, sanitize(mPackageName));

        if (mSharedPrefs!=null)
            bundle.putString(SHARED_PREFS, mSharedPrefs);
        if (mLinkUrl!=null)
            bundle.putString(LINK_URL, mLinkUrl);

        if(mTriggeredCondition != null)
            bundle.putString(TRIGGERED_CONDITION , mTriggeredCondition);
        // Type and sub type travel as int codes; readers map them back with each enum's static
        // getValue(int).
        if(mNotificationType != null)
            bundle.putInt(NOTIFICATION_TYPE , mNotificationType.getValue());
        if(mSubType != null)
            bundle.putInt(SUB_TYPE , mSubType.getValue());
        // The list travels as JSON text serialised by fastjson, in the same form as the database
        // column.
        if(mMessage != null)
            bundle.putString(MESSAGE , JSON.toJSONString(mMessage));

        if(mAppType != null)
            bundle.putString(APP_TYPE , mAppType);
        if(mStartDate != null)
            bundle.putString(START_DATE , mStartDate);
        if(mEndDate != null)
            bundle.putString(END_DATE , mEndDate);
        if(mFrequency != null)
            bundle.putString(FREQUENCY, mFrequency);
        if(mWaitTime != null)
            bundle.putString(WAIT_TIME, mWaitTime);
        if(mEffectiveDays != null)
            bundle.putString(EFFECTIVE_DAYS, mEffectiveDays);


        return bundle;
    }

    /**
     * A null or empty name falls back to a fixed package string. Any other name goes to
     * ExecuteNotificationService.buildComponentFromString, and only the package part of the
     * returned ComponentName is kept.
     */
    private String sanitize( String packageName) {
        if (packageName==null || packageName.isEmpty())
            return "com.telmera.launcher";
        ComponentName cn = ExecuteNotificationService.buildComponentFromString(packageName);
        return cn.getPackageName();
    }

    /**
     * Builds the row to store in either table. Background URL, icon URL, text display,
     * segmentation package, software version, shared prefs and link URL have no column and are not
     * written. Status and status code are written, so a row stored again after setStatus keeps
     * them.
     */
    public final ContentValues toContentValues() {

        // ContentValues.put with a null value stores SQL NULL, so a null field clears its column
        // on update.
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_ID, mNotificationId);
        values.put(NOTIF_TITLE, mNotifTitle);



        values.put(REDIRECT_URL, mRedirectUrl);
        values.put(DISPLAY_URL, mDisplayUrl);
        values.put(POSTBACK_URL_LAUNCH, mPostbackUrlLaunch);
        values.put(CHANNEL_ID, mChannelId);
        values.put(LOCKSCREEN_DISPLAY, mLockScreenDisplay);
        values.put(GENDER, mGender);
        values.put(AGE_MIN, mAgeMin);
        values.put(AGE_MAX, mAgeMax);
        values.put(TRIGGERED_CONDITION , mTriggeredCondition);
        values.put(START_DATE, mStartDate);
        values.put(END_DATE, mEndDate);
        values.put(FREQUENCY, mFrequency);
        values.put(WAIT_TIME, mWaitTime);
        // A missing type or sub type leaves its key out: an insert leaves that column NULL, while
        // an update keeps the old value.
        if (mNotificationType!=null)
            values.put(NOTIFICATION_TYPE,  mNotificationType.getValue());
        if (mSubType!=null) {
            values.put(SUB_TYPE, mSubType.getValue());
        }
        values.put(EFFECTIVE_DAYS, mEffectiveDays);
        values.put(APP_TYPE , mAppType);
        // Written every time, even when mMessage is null, unlike the null check used in
        // getBundleExtras.
        values.put(MESSAGE , JSON.toJSONString(mMessage));
        values.put(COLUMN_PACKAGE_NAME, mPackageName);
        values.put(COLUMN_STATUS_CODE, mStatusCode);
        values.put(COLUMN_STATUS, mStatus);

        return values;

    }

    public final void setDisplayUrl(String displayUrl) {
        mDisplayUrl = displayUrl;
    }

    public final void setPostbackUrlLaunch(String postbackUrlLaunch) {
        mPostbackUrlLaunch = postbackUrlLaunch;
    }

    /**
     * Reads each field as a string through JsonUtils and hands them to the long constructor in its
     * parameter order. Ages, messages and the two enum codes are converted first, because the
     * constructor takes them as ints, a list and enums.
     */
    public static NotificationContent fromJsonObject(JSONObject jb){



        // An age stays -1 when its key yields an empty string. Otherwise Integer.valueOf parses
        // it, so "18" gives 18 and "abc" throws NumberFormatException.
        int mAgeMin = -1;
        String age_min= JsonUtils.getStringOrEmpty(  jb,  AGE_MIN);
        if (!age_min.isEmpty()) {
            mAgeMin = Integer.valueOf(age_min);
        }


        int mAgeMax = -1;
        String age_max =  JsonUtils.getStringOrEmpty(jb,  AGE_MAX);
        if (!age_max.isEmpty()) {
            mAgeMax = Integer.valueOf(age_max);
        }

        List<Message> messageList = null;
         // Messages are read only when JsonUtils finds an array. The array is re-serialised and
         // parsed into Message objects; otherwise the list stays null.
         if (JsonUtils.getJSONArray(jb, MESSAGE) != null) {
             String message = jb.getJSONArray(MESSAGE).toJSONString();
             messageList = JSON.parseArray(message, Message.class);
         }

        NOTIFICATION_SUB_TYPE_ENUM subTypeEnum = null;
        // Parsed only for non-empty text: "3" gives OPEN_H5, while an unused number such as "9"
        // gives null.
        if (!TextUtils.isEmpty(JsonUtils.getStringOrEmpty(jb , SUB_TYPE)))
            subTypeEnum = NOTIFICATION_SUB_TYPE_ENUM.fromString(  JsonUtils.getStringOrEmpty(jb , SUB_TYPE));


        NOTIFICATION_TYPE_ENUM notificationTypeEnum = null;
        // Same rule for the type: "6" gives NOTIF_TITLE_IMAGE, and an empty value leaves it null.
        if (!TextUtils.isEmpty(JsonUtils.getStringOrEmpty(jb , NOTIFICATION_TYPE)))
            notificationTypeEnum = NOTIFICATION_TYPE_ENUM.fromString(  JsonUtils.getStringOrEmpty(jb , NOTIFICATION_TYPE));

        // Argument order matters: the channel_id value lands in the campaignName parameter and
        // becomes the channel id, and promoted_package_name becomes the package name.
        NotificationContent content = new NotificationContent(
                            JsonUtils.getintegerOrZero(  jb,  NOTIFICATION_ID),
                            JsonUtils.getStringOrEmpty(  jb,  NOTIF_TITLE),
                            JsonUtils.getStringOrEmpty( jb,  TEXT_DISPLAY),
                            JsonUtils.getStringOrEmpty(  jb,  BG_URL),
                            JsonUtils.getStringOrEmpty(  jb,  ICON_URL),
                            JsonUtils.getStringOrEmpty(  jb,  REDIRECT_URL),
                            JsonUtils.getStringOrEmpty(  jb,  DISPLAY_URL),
                            JsonUtils.getStringOrEmpty(  jb,  POSTBACK_URL_LAUNCH),
                            JsonUtils.getStringOrEmpty(  jb,  LOCKSCREEN_DISPLAY),
                            JsonUtils.getStringOrEmpty(  jb,  CHANNEL_ID),
                            JsonUtils.getStringOrEmpty(  jb,  PACKAGE_NAME),
                            JsonUtils.getStringOrEmpty(  jb,  PACKAGE_NAME_SEGMENTATION),
                            JsonUtils.getStringOrEmpty(  jb,  GENDER),
                            mAgeMin,
                            mAgeMax,
                            JsonUtils.getStringOrEmpty( jb,  SOFT_VERSION),
                            JsonUtils.getStringOrEmpty( jb,  SHARED_PREFS),
                            JsonUtils.getStringOrEmpty(  jb,  LINK_URL),
                            JsonUtils.getStringOrEmpty(  jb,  TRIGGERED_CONDITION),
                            notificationTypeEnum,
                            JsonUtils.getStringOrEmpty(  jb,  APP_TYPE),
                            JsonUtils.getStringOrEmpty(  jb,  START_DATE),
                            JsonUtils.getStringOrEmpty(  jb,  END_DATE),
                            JsonUtils.getStringOrEmpty(  jb,  FREQUENCY),
                            JsonUtils.getStringOrEmpty(  jb,  WAIT_TIME),
                            JsonUtils.getStringOrEmpty(  jb,  EFFECTIVE_DAYS),
                            subTypeEnum,
                            messageList
                            );
        return content;
    }


    /**
     * Pairs each notification channel with an int code and a channel id string taken from the
     * constants at the end of the class.
     */
    public enum CHANNEL_ENUM {

        RECO_APP(0, RECOMMENDATION),
        INFO(1, INFORMATION),
        SURVEY(2, SURVEYSTRING),
        SILENT(3, SILENTSTRING),
        ENGAGE(4, ENGAGESTRING);

        private final int value;
        private final String channelId;

        CHANNEL_ENUM(int newValue, String newChannelId) {
            value = newValue;
            channelId = newChannelId;
        }

        /**
         * Linear search by code; a code no constant uses, such as 7, gives null.
         */
        static CHANNEL_ENUM getByValue(int value) {
            CHANNEL_ENUM[] types = values();
            for (CHANNEL_ENUM type : types) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * The argument is used as a regular expression matched against each whole id, so "INFO"
         * finds INFO, but "S.*" finds SURVEY, the first id it fully matches. A null argument
         * throws.
         */
        public static CHANNEL_ENUM getByChannelId(String channelId) {
            CHANNEL_ENUM[] types = values();
            for (CHANNEL_ENUM type : types) {
                if (type.channelId.matches(channelId)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Reads the localised channel name from string resources. code must not be null, because a
         * switch on a null enum throws NullPointerException.
         */
        public static String getChannelName(Context context, CHANNEL_ENUM code) {
            String description = null;
            switch(code) {
                case RECO_APP:
                    description = context.getString(R.string.reco_channel_name);
                    break;
                case INFO:
                    description = context.getString(R.string.info_channel_name);
                    break;
                case SILENT:
                    description = context.getString(R.string.silent_channel_name);
                    break;
                case SURVEY:
                    description = context.getString(R.string.survey_channel_name);
                    break;
                case ENGAGE:
                    description = context.getString(R.string.engage_channel_name);
                    break;
            }
            return description;
        }

        public int getValue() {
            return value;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    /**
     * Codes do not follow declaration order: NOTIF_DROPDOWN_SURVERY is 8 yet is declared before
     * the title types 5 to 7. Lookups must therefore go by code, never by ordinal.
     */
    enum NOTIFICATION_TYPE_ENUM {
        NOTIF_DROPDOWN_NORMAL(1),
        NOTIF_DROPDOWN_BANNER(2),
        NOTIF_DROPDOWN_GRID(3),
        NOTIF_DROPDOWN_GRID_DOWNLOAD(4),
        NOTIF_DROPDOWN_SURVERY(8),
        NOTIF_TITLE_NORMAL(5),
        NOTIF_TITLE_IMAGE(6),
        NOTIF_TITLE_MIXED(7);


        private final int value;
        /**
         * Set once, equal to value, in the constructor; getValue returns it and no shown code
         * changes it afterwards.
         */
        private int currentValue;

        NOTIFICATION_TYPE_ENUM(int newValue) {
            value = newValue;

            currentValue = value;
        }

        /**
         * The static lookup by code overloads the instance getValue() by its parameter. It returns
         * null for an unused code.
         */
        static NOTIFICATION_TYPE_ENUM getValue(int value) {
            NOTIFICATION_TYPE_ENUM[] types = values();
            for (NOTIFICATION_TYPE_ENUM type : types) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Integer.valueOf throws NumberFormatException for null or non-numeric text; "2" gives
         * NOTIF_DROPDOWN_BANNER.
         */
        public static NOTIFICATION_TYPE_ENUM fromString(String text) {
                return getValue(Integer.valueOf(text));
        }

        public int getValue() {
            return currentValue;
        }

    }

    /**
     * Codes 1 to 5 in declaration order; stored and bundled as the int from getValue().
     */
    enum NOTIFICATION_SUB_TYPE_ENUM {
        OPEN_APP(1),
        DOWNLOAD(2),
        OPEN_H5(3),
        OPEN_H5_AND_DOWNLOAD(4),
        SURVEY(5);

        private final int value;

        private int currentValue;
        NOTIFICATION_SUB_TYPE_ENUM(int newValue) {
            value = newValue;

            currentValue = value;
        }

        /**
         * Linear search by code, returning null when no constant matches.
         */
        static NOTIFICATION_SUB_TYPE_ENUM getValue(int value) {
            NOTIFICATION_SUB_TYPE_ENUM[] types = values();
            for (NOTIFICATION_SUB_TYPE_ENUM type : types) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * "4" gives OPEN_H5_AND_DOWNLOAD, "0" gives null, and non-numeric text throws
         * NumberFormatException.
         */
        public static NOTIFICATION_SUB_TYPE_ENUM fromString(String text) {
            return getValue(Integer.valueOf(text));
        }

        public int getValue() {
            return currentValue;
        }

    }

    /**
     * Channel ids used by CHANNEL_ENUM; note that INFO's id is "INFO", not the full word. As
     * compile-time constants they can be used by the enum constants declared above them.
     */
    private static final String RECOMMENDATION = "RECOMMENDATION";
    private static final String INFORMATION = "INFO";
    private static final String SURVEYSTRING = "SURVEY";
    private static final String SILENTSTRING = "SILENT";
    private static final String ENGAGESTRING = "ENGAGE";

}
