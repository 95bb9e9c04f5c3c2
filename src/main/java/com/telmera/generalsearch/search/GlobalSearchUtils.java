/*
 * Runs the queries behind a launcher's global search and opens what the user picks. SMS messages,
 * phone contacts and MediaStore files are read through the ContentResolver and turned into
 * MessageBean, ContactBean and FileBean lists, and each message is then given its sender's name
 * and photo. The SMS and contact queries filter with a REGEXP pattern from valueToSQLiteRegex.
 * That method escapes the input with cleanInput and widens letters listed in the accents string
 * array into character classes, so accented spellings match too. Every query closes its cursor in
 * finally and swallows exceptions, returning whatever it had collected.
 */
package com.telmera.generalsearch.search;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.launcher3.Launcher;
import com.telmera.generalsearch.MediaFileUtil;
import com.telmera.generalsearch.search.bean.ContactBean;
import com.telmera.generalsearch.search.bean.FileBean;
import com.telmera.generalsearch.search.bean.MessageBean;
import com.telmera.launcher.R;
import com.telmera.settingslibrary.search.AppSearchResult;
import com.telmera.settingslibrary.search.SearchResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GlobalSearchUtils {

    private static final String TAG = "GlobalSearchUtils";

    /**
     * Returns at most number messages whose lowercased body matches the accent-tolerant pattern,
     * in the provider's default sort order. Each row costs one more query, a phone lookup for the
     * sender.
     */
    public static ArrayList<MessageBean> searchSmsWithKey(Context c, String input, int number) {
        ArrayList<MessageBean> smsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The resolver query has no limit argument, so LIMIT rides on the end of the sort
            // clause; unlike the contact search it is appended even when number is zero or
            // negative.
            String sortOrder = Telephony.Sms.DEFAULT_SORT_ORDER + " LIMIT " + number;
            String selection = "LOWER(body) REGEXP ?";
            cursor = c.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection,
                    new String[]{GlobalSearchUtils.valueToSQLiteRegex(c, input)}, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "getSmsByKeyWords count:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    MessageBean messageBean = new MessageBean(cursor);
                    GlobalSearchUtils.searchContactBySmsPhone(c, messageBean);
                    smsList.add(messageBean);
                }
            } else {
                Log.d(TAG, "getSmsByKeyWords is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return smsList;
    }

    /**
     * Looks the message address up with PhoneLookup and uses only the first matching row. With no
     * match, the address itself becomes the name and the default message icon is set. If the query
     * throws, the bean keeps whatever it had.
     */
    public static void searchContactBySmsPhone(Context context, MessageBean data) {
        Uri phoneLookup = Uri
                .withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, data.getAddress());
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(phoneLookup,
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // 获取联系人信息
                String contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                // The _id of the PhoneLookup row is stored as the contact id and is the key for
                // the photo lookup below.
                long id = cursor.getLong(cursor.getColumnIndex(Phone._ID));
                Log.d(TAG, "searchContactBySmsPhone contactName=" + contactName + " contactId=" + id);
                Drawable headIcon = getContactIconById(context, id, true);
                data.setDispalyName(contactName);
                data.setContactId(id);
                data.setSmsIcon(headIcon);
            } else {
                // 没找到时，contactName 返回手机号码
                data.setDispalyName(data.getAddress());
                data.setSmsIcon(context.getDrawable(R.drawable.message_default_icon));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 通过联系人id获取该联系人头像drawable对象
     *
     * @param contactId         联系人id
     * @param isRoundedCornered 没有头像时，true 用短信默认图标，false 用联系人默认图标。
     */
    public static Drawable getContactIconById(Context context, long contactId, boolean isRoundedCornered) {
        // When the contact has no photo the stream is null, decodeStream returns null, and the
        // default drawable chosen by isRoundedCornered is returned. Only closing the stream can
        // raise the IOException, so a bitmap decoded before it is still used.
        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
        Bitmap photo = null;
        try (InputStream photoStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri)) {
            photo = BitmapFactory.decodeStream(photoStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable photoDrawable = isRoundedCornered ? context.getDrawable(R.drawable.message_default_icon)
                : context.getDrawable(R.drawable.contact_default_icon);
        if (photo != null) {
            photoDrawable = new BitmapDrawable(photo);
        }
        return photoDrawable;
    }

    /**
     * Finds up to GlobalSearchManager.SEARCH_LIMIT files whose name contains input, ignoring case.
     * SQL keeps rows whose TITLE or full DATA path is LIKE %input%. The Java name check then drops
     * rows that matched only through a folder name. Example: input rep and path
     * /sdcard/reports/a.pdf pass through DATA, but the row is dropped because a.pdf lacks rep.
     */
    public static ArrayList<FileBean> searchFilesWithKey(Context context, String input) {
        ArrayList<FileBean> files = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE};

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        stringBuilder.append(MediaStore.Files.FileColumns.TITLE + " like ");
        // appendEscapedSQLString quotes the pattern and doubles single quotes. A % or _ typed by
        // the user still acts as a LIKE wildcard, and the Java check below tests the literal text.
        android.database.DatabaseUtils.appendEscapedSQLString(stringBuilder, "%" + input + "%");
        stringBuilder.append(" OR ");
        stringBuilder.append(MediaStore.Files.FileColumns.DATA + " like ");
        android.database.DatabaseUtils.appendEscapedSQLString(stringBuilder, "%" + input + "%");
        stringBuilder.append(")");
        String selection = stringBuilder.toString();
        Log.i("searchdev", "doInBackground, selection:" + selection);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            ArrayList<Integer> searchedId = new ArrayList<>();
            int countIndex = cursor.getCount();
            if (cursor != null && countIndex > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    final String fileMineType = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    // getFileInfo gives null for paths that are not regular files and for the
                    // unknown type, and such rows are skipped.
                    FileBean fileInfo = getFileInfo(new File(filePath), fileMineType);
                    if (fileInfo != null) {
                        // Both sides are lowercased, and rows are deduplicated by _id, so the cap
                        // below counts only distinct accepted files; the break leaves the
                        // remaining rows unread.
                        if (fileInfo.getFileName().toLowerCase().contains(input.toLowerCase())) {
                            if (!searchedId.contains(id)) {
                                searchedId.add(id);
                                files.add(fileInfo);
                                if (files.size() >= GlobalSearchManager.SEARCH_LIMIT) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    private static FileBean getFileInfo(File file, String fileMineType) {
        FileBean fileBean = null;
        if (file != null && file.isFile()) {
            fileBean = new FileBean();
            fileBean.setFileName(file.getName());
            fileBean.setFilePath(file.getPath());
            final String mineType = !TextUtils.isEmpty(fileMineType) ? fileMineType : "*/*";
            fileBean.setMineType(mineType);
            final int fileType = MediaFileUtil.getFileType(mineType);
            if (fileType == MediaFileUtil.FILE_TYPE_UNKNOWN) {
                return null;
            }
            fileBean.setFileType(fileType);
        }
        return fileBean;
    }


    /**
     * 获取通讯录姓名、号码
     */
    public static ArrayList<ContactBean> searchContactsWithKey(Context context, String input,
                                                               WordMatcher matcher,
                                                               Comparator<ContactBean> comparator, int number) {
        // The SQL pre-filter keeps phone rows whose lowercased name matches the pattern, sorted by
        // name, and matcher then decides each row. Rows sharing a contact id are dropped, because
        // a contact with several numbers has several phone rows. LIMIT counts phone rows, not
        // contacts. Example: with number 3 and rows A, A, B, where contact A has two numbers, only
        // A and B come back.
        ArrayList<ContactBean> contactBeans = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<Integer> searchedId = new ArrayList<>();
            String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID,
                    Phone.PHOTO_THUMBNAIL_URI};
            String valueToSQLiteRegex = GlobalSearchUtils.valueToSQLiteRegex(context, input);
            String[] selectionArgs = {valueToSQLiteRegex};
            String sortOrder = Phone.DISPLAY_NAME + " ASC";
            if (number > 0) {
                sortOrder = sortOrder + " LIMIT " + number;
            }
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection,
                    "LOWER(" + Phone.DISPLAY_NAME + ") REGEXP ?",
                    selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                Log.i(TAG, "contact cursor count=" + cursor.getCount());
                int searched = 0;
                while (cursor.moveToNext()) {
                    ContactBean contactBean = new ContactBean(context, cursor, 4);
                    String displayName = contactBean.getDisplayName();
                    // The regex only narrows the rows; a contact is admitted only if matcher also
                    // accepts its name.
                    if (matcher.matches(displayName, input)) {
                        if (!searchedId.contains(contactBean.getId())) {
                            searchedId.add(contactBean.getId());
                            contactBeans.add(contactBean);
                            searched++;
                            // A number of zero or less means no cap; otherwise the loop stops once
                            // number contacts are accepted.
                            if (number <= 0 || searched < number) {
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            // Sorting runs inside the try, so after a failure the partial list comes back in
            // cursor name order, not comparator order.
            Collections.sort(contactBeans, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactBeans;
    }

    /**
     * 取收藏的联系人，按 _id 排序
     */
    public static ArrayList<ContactBean> searchFrequentContacts(Context context, int number) {
        // Takes phone rows whose STARRED column is 1, ordered by Phone._ID, the data row id, and
        // keeps one bean per contact id. As in the keyword search, LIMIT counts phone rows before
        // duplicates are dropped, and a number of zero or less leaves the query unlimited.
        ArrayList<ContactBean> contactBeans = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<Integer> searchedId = new ArrayList<>();
            String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID,
                    Phone.PHOTO_THUMBNAIL_URI};
            String selection = Phone.STARRED + " = ?";
            String[] selectionArgs = {"1"};
            String sortOrder = Phone._ID;
            if (number > 0) {
                sortOrder = sortOrder + " LIMIT " + number;
            }
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, selection,
                    selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                Log.i(TAG, "frequent contact cursor count=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    ContactBean contactBean = new ContactBean(context, cursor, 256);
                    if (!searchedId.contains(contactBean.getId())) {
                        searchedId.add(contactBean.getId());
                        contactBeans.add(contactBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactBeans;
    }

    /**
     * Each character is checked against the entries in array order. The first entry that contains
     * it supplies its first character as the replacement, and characters found in no entry are
     * kept. For an entry such as eéè, both é and è become e.
     */
    public static String removeAccents(Context context, String data) {
        String[] accents = context.getResources().getStringArray(R.array.accents);

        StringBuilder stringBuilder = new StringBuilder();
        for (char c : data.toCharArray()) {
            String accent = null;
            for (String key : accents) {
                if (key.contains(Character.toString(c))) {
                    accent = key;
                    break;
                }
            }
            if (accent != null && accent.length() >= 1) {
                stringBuilder.append(accent.substring(0, 1));
            } else {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Escaped reserved SQLite REGEX caractères from input
     */
    public static String cleanInput(String data) {
        // Prefixes a backslash to each regex metacharacter, so typed text is matched literally
        // inside the pattern from valueToSQLiteRegex. For example, a.b becomes a\.b and (1)
        // becomes \(1\).
        if (data == null) {
            return null;
        }
        String regex = null;
        try {
            // Backslashes are doubled first; run later, this step would also double the
            // backslashes added by the following replacements.
            regex = data.replaceAll("\\\\", "\\\\\\\\");
            regex = regex.replaceAll("#", "\\\\#").replaceAll("\\*", "\\\\*");
            regex = regex.replaceAll("\\.", "\\\\.").replaceAll("\\+", "\\\\+");
            regex = regex.replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)");
            regex = regex.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]");
            regex = regex.replaceAll("\\?", "\\\\?").replaceAll("\\^", "\\\\^");
            // In a replacement string $ refers to a group, so the extra escaping is needed to emit
            // a backslash followed by a literal $.
            regex = regex.replaceAll("\\$", "\\\\\\$").replaceAll("\\|", "\\\\|");
            regex = regex.replaceAll("\\{", "\\\\{").replaceAll("\\}", "\\\\}");
            return regex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regex;
    }

    /**
     * Generales Regex to match accents in SQLite with "REGEXP"
     */
    public static String valueToSQLiteRegex(Context context, String data) {
        // Wraps the escaped input as .*( ... ).*. Each character listed in an accents entry closes
        // the current group and emits the whole entry as a one-character class; then empty groups
        // are removed and everything is lowercased. Example: for input ab, with a in entry aáà and
        // b in none, the builder holds .*()[aáà]{1}(b).*, which becomes .*[aáà]{1}(b).*.
        String[] accents = context.getResources().getStringArray(R.array.accents);
        StringBuilder regex = new StringBuilder().append(".*(");
        for (char c : cleanInput(data).toCharArray()) {
            String accent = null;
            for (String key : accents) {
                if (key.contains(Character.toString(c))) {
                    accent = key;
                    break;
                }
            }
            // The lookup uses the characters as typed, before the final lowercasing, so an
            // uppercase letter is widened only if some entry contains that uppercase form.
            if (accent != null) {
                regex.append(")[").append(accent).append("]{1}(");
            } else {
                regex.append(c);
            }
        }
        regex.append(").*");
        // Dropping () removes the groups left empty when a class opens the pattern or two classes
        // sit next to each other; callers compare LOWER of the column against this lowercase
        // result.
        String sqliteRegex = regex.toString().replace("()", "").toLowerCase();
        return sqliteRegex;
    }

    /**
     * Opens the contact's view screen with a scale-up animation from the full bounds of scaleView.
     * NEW_TASK is required when context is not an Activity. Only ActivityNotFoundException is
     * caught, so other failures reach the caller.
     */
    public static void launcherContactDetail(Context context, String contactId, View scaleView) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactId);
            i.setData(contactUri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i, ActivityOptions.
                    makeScaleUpAnimation(scaleView, 0, 0, scaleView.getMeasuredWidth(), scaleView.getMeasuredHeight()).toBundle());
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "contact not enabled");
        }
    }

    /**
     * Opens a conversation through an smsto URI. thread_id and select_id travel as extras for the
     * messaging app to read, and they play no part in resolving the activity.
     */
    public static void launcherSmsDetail(Context context, String address, long smsId,
                                         long threadId, View scaleView) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.fromParts("smsto", address, null));
            intent.putExtra("thread_id", threadId);
            intent.putExtra("select_id", smsId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent, ActivityOptions.
                    makeScaleUpAnimation(scaleView, 0, 0,
                            scaleView.getMeasuredWidth(),
                            scaleView.getMeasuredHeight()).toBundle());
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "message not enabled");
        }
    }

    /**
     * App results start directly. Other results start through the Launcher's
     * startActivityForResult, with request code 0, only after queryIntentActivities finds a
     * matching activity. Any exception is logged with the result's title instead of thrown.
     */
    public static void launcherSettingDetail(final Context context, SearchResult result) {
        final Intent intent = result.payload.getIntent();
        try {
            if (result instanceof AppSearchResult) {
                context.startActivity(intent);
            } else {
                List<ResolveInfo> apps = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (apps != null && !apps.isEmpty()) {
                    final Launcher launcher = Launcher.getLauncher(context);
                    launcher.startActivityForResult(intent, 0);
                } else {
                    Log.e(TAG, "Cannot launch search result, title: " + result.title + ", " + intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Cannot launch search result, title: " + result.title + ", " + intent);
        }
    }


    /**
     * Wraps the path in a FileProvider content URI with authority packageName.provider and grants
     * the viewer read access. getUriForFile throws for paths outside the provider's configured
     * roots; the catch absorbs this, and nothing opens.
     */
    public static void openSearchFile(Context c, FileBean file) {
        if (file == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            File localFile = new File(file.getFilePath());
            Uri contentUri = FileProvider.getUriForFile(c,
                    c.getPackageName() + ".provider", localFile);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, file.getMineType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (file.getMineType().equals("application/epub+zip")) {
                intent.putExtra("filepath", file.getFilePath());
                intent.putExtra("by_open_as", false);
            }
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The display's scale factor, for example 1.0 at mdpi and 3.0 at xxhdpi, by which dp values
     * are multiplied to get pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
