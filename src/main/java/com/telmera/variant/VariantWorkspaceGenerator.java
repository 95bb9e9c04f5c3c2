/*
 * Builds a launcher default-workspace XML document from launcher items, and separately exports the
 * variant configuration files for sharing. All text goes into one shared StringBuilder, so
 * createHeader must run first: it creates the builder and resets the hotseat and screen markers.
 * After that, generateItem is called once per item in order, and closeAndWriteFile appends the
 * closing tag and hands the text to write. write saves the text under a launcher folder on
 * external storage, using a name that getFileName derives from the SIM or the user's country. For
 * each root shortcut, every sample intent string is parsed and checked with the package manager,
 * and each intent that the shortcut's package can answer is listed inside its resolve block.
 */
package com.telmera.variant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.launcher3.FolderInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.telmera.utils.LogUtil;
import com.telmera.utils.PathUtils;
import com.telmera.utils.Utils;
import com.telmera.utils.ZipUtils;
import com.telmera.wikotracking.TrackingUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A single instance serves the whole process, so the builder and the section markers below are
 * shared by every document it builds.
 */
public class VariantWorkspaceGenerator {

    /**
     * Created lazily by the first getInstance call.
     */
    private static VariantWorkspaceGenerator instance;
    private static final String TAG = "VariantWorkspaceGenerator";

    private Context mContext;
    /**
     * Set once the hotseat section comment has been written, so that comment appears at most once
     * per document; createHeader clears it.
     */
    private boolean mHotseat = false;
    /**
     * Screen id used for the last screen section comment, or -1 when the current document has no
     * screen comment yet.
     */
    private long mLastScreenId = -1;
    /**
     * Intent strings tried against each root shortcut's package; initIntents fills the list once
     * and generateResolves reads it.
     */
    private ArrayList<String> mStringIntents;
    /**
     * Every generate and close method appends here, so nothing may run before createHeader has
     * created the builder.
     */
    private StringBuilder mStringBuilder;

    /**
     * Kept as a field so the error path in write can still reach the stream and close it.
     */
    private Writer writer;

    private VariantWorkspaceGenerator(Context context) {
        this.mContext = context;
        initIntents();
    }

    public static VariantWorkspaceGenerator getInstance(Context context) {
        if (instance == null) {
            // Later calls return this first instance and ignore their context argument.
            instance = new VariantWorkspaceGenerator(context);
        }
        return instance;
    }

    private void initIntents() {
        try {
            // The null check makes repeated calls leave the list unchanged.
            if (mStringIntents == null) {
                // Each entry is either an Intent.toUri style string starting with #Intent or a
                // plain URI, and Intent.parseUri reads both later. The order of this list is the
                // order of the uri favorite lines in each resolve block.
                mStringIntents = new ArrayList<>();
                // Intent that launches the contacts app.
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_CONTACTS;end");
                // dialer
                mStringIntents.add("#Intent;action=android.intent.action.DIAL;end");
                // Intent.parseUri turns a plain URI like this into a view intent with the number
                // as data, so it matches packages that handle tel links.
                mStringIntents.add("tel:123");
                mStringIntents.add("#Intent;action=android.intent.action.CALL_BUTTON;end");
                // Messaging app.
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MESSAGING;end");
                //  Send SMS
                mStringIntents.add("sms:");
                mStringIntents.add("smsto:");
                // send MMS
                mStringIntents.add("mms:");
                mStringIntents.add("mmsto:");
                // Intent that launches the email app.
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_EMAIL;end");
                // send email
                mStringIntents.add("mailto:");
                // Intent that launches the browser.
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_BROWSER;end");
                // open a web page
                mStringIntents.add("https://www.vendor.example/");
                // capture a new picture with the camera
                mStringIntents.add("#Intent;action=android.media.action.STILL_IMAGE_CAMERA;end");
                mStringIntents.add("#Intent;action=android.intent.action.CAMERA_BUTTON;end");
                // launch the gallery
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_GALLERY;end");
                // images
                mStringIntents.add("#Intent;type=image/*;end");
                // open the play store app
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MARKET;end");
                // open the play store on an app page
                mStringIntents.add("market://details?id=com.android.launcher");
                // open the default music player
                mStringIntents.add("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MUSIC;end");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects the absolute path of every configuration file, zips them into the app cache and
     * opens a share chooser for the archive. When the list is null or empty, it shows a toast
     * instead.
     */
    public void getVariantConfigurationFiles() {
        try {
            ArrayList<VariantManager.FileConfiguration> confFiles = VariantManager.getInstance(mContext).getAllConfigurationFiles();
            if (confFiles != null && confFiles.size() > 0) {
                ArrayList<String> listPathConfFiles = new ArrayList<String>();
                for (VariantManager.FileConfiguration confFile : confFiles) {
                    listPathConfFiles.add(confFile.getAbsolutePath());
                }
                // The archive has a fixed name in the app cache, so each export replaces the
                // previous one.
                String zipFileName = PathUtils.getAppCachePath(mContext).getAbsolutePath();
                zipFileName = PathUtils.combine(zipFileName, "variant-config-files.zip");
                File variantFilesZip = new File(zipFileName);
                // Any older archive is removed before zipping.
                if (variantFilesZip.exists()) {
                    variantFilesZip.delete();
                }
                String[] pathFiles = new String[listPathConfFiles.size()];
                listPathConfFiles.toArray(pathFiles);
                ZipUtils.zip(pathFiles, zipFileName);
                // shareIt picks application/zip here because the file name ends in zip.
                shareIt(variantFilesZip, "Send variant config. files?");
            }
            else {
                Toast.makeText(mContext, "There is no variant configuration files!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            // Failures while collecting, zipping or sharing only go to the tracking logger; the
            // user sees nothing.
            TrackingUtils.getInstance().logException(ex);
        }
    }


    /// prepare the XML header
    /// this also resets the state used to emit the section comments
    private void createHeader() {
        mHotseat = false;
        mLastScreenId = -1;

        // The pattern gives weekday, day, month name, year and 24-hour time, formatted in the
        // default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        String currentDateandTime = dateFormatter.format(Calendar.getInstance().getTime());

        // A fresh builder drops any text left over from an earlier unfinished document.
        mStringBuilder = new StringBuilder();
        mStringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        mStringBuilder.append("<!-- Copyright (C) 2009 The Android Open Source Project\n");
        mStringBuilder.append("\n     Licensed under the Apache License, Version 2.0 (the \"License\");");
        mStringBuilder.append("\n     you may not use this file except in compliance with the License.");
        mStringBuilder.append("\n     You may obtain a copy of the License at\n");
        mStringBuilder.append("\n          http://www.apache.org/licenses/LICENSE-2.0\n");
        mStringBuilder.append("\n     Unless required by applicable law or agreed to in writing, software");
        mStringBuilder.append("\n     distributed under the License is distributed on an \"AS IS\" BASIS,");
        mStringBuilder.append("\n     WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.");
        mStringBuilder.append("\n     See the License for the specific language governing permissions and");
        mStringBuilder.append("\n     limitations under the License.");
        mStringBuilder.append("\n-->\n");
        mStringBuilder.append("<!-- Wiko Workspace -->\n");
        // These header comments record the device model and the generation time.
        mStringBuilder.append("<!-- Generated on: " + Build.MODEL + " at " + currentDateandTime + " -->\n");
        mStringBuilder.append("<!-- Wiko Launcher: 3.0.10.17 -->\n");

        // The SIM line is added only when the SIM is ready, which is the same condition
        // getFileName uses to put the operator into the file name.
        int simState = VariantSimManager.getSimState(mContext);      
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String operator_MCCMNC = VariantSimManager.getSimOperator(mContext, false);
            String operatorName = VariantSimManager.getSimOperatorName(mContext, false);
            mStringBuilder.append("<!-- SIM card: " + operator_MCCMNC + " - " + operatorName + " -->\n");
        }

        // The favorites element stays open here; closeAndWriteFile appends its closing tag.
        mStringBuilder.append("<favorites xmlns:launcher=\"http://schemas.android.com/apk/res-auto/\">\n\n");
    }

    /// /!\ To be called in the loop
    /// It creates the comments before each bunch of items
    private void writeHotseatComment(final ItemInfo item) {
        try {
            // Only the first hotseat item of a document triggers the comment, because later
            // hotseat items find mHotseat already set.
            if (!mHotseat && item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                mStringBuilder.append("\t<!-- Hotseat (We use the screen as the position of the item in the hotseat) -->\n\n");
                mHotseat = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// /!\ To be called in the loop
    /// It creates the comments before each bunch of items
    private void writeScreenId(final ItemInfo item) {
        try {
            // Desktop items and items with no container id start a new screen section whenever
            // their screen id differs from the previous one; hotseat items neither print nor
            // change the marker. For example, screens 0, 0, 1, 0 print Screen #1, Screen #2 and
            // then Screen #1 again.
            if ((item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP ||
                    item.container == ItemInfo.NO_ID) && mLastScreenId != item.screenId) {
                // Screen ids count from 0 but the comment counts from 1, so screen id 2 prints
                // Screen #3.
                mStringBuilder.append("\t<!-- Screen #" + (item.screenId + 1) + " -->\n\n");
                mLastScreenId = item.screenId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// close the XML file and write it to external storage.
    private File closeAndWriteFile() {
        String output;
        mStringBuilder.append("</favorites>\n");
        output = mStringBuilder.toString();
        // Returns whatever write returns, which is null when the launcher folder cannot be used.
        return write(getFileName(), output);
    }

    /**
     * Null items are ignored. For any other item, the section comments are written first, so a new
     * screen header comes before the first item on that screen.
     */
    private void generateItem(final ItemInfo item) {
        if (item != null) {
            try {
                LogUtil.d(TAG, "ItemInfo: " + item.title);

                // create a comment when hotseat preferences are emitted
                writeHotseatComment(item);
                writeScreenId(item);
                // The checks are separate, so an item that is none of these three types produces
                // only its section comments.
                if (item instanceof ShortcutInfo) {
                    generateShortcut((ShortcutInfo) item);
                }
                if (item instanceof FolderInfo) {
                    generateFolder((FolderInfo) item);
                }
                if (item instanceof LauncherAppWidgetInfo) {
                    generateWidget((LauncherAppWidgetInfo) item);
                }
            } catch (Exception ex) {
                // A failure in one item is only logged. Any text already appended for that item
                // stays in the builder.
                TrackingUtils.getInstance().logException(ex);
            }
        }
    }

    /// generate a complete item for an app bundle
    /// it may be summed up in <resolve> <intent> <intent>... </resolve>
    private void generateShortcut(final ShortcutInfo appInfo) {
        generateShortcut(appInfo, false);
    }

    /// generate a complete item for an app bundle
    /// it may be summed up in <resolve> <intent> <intent>... </resolve>
    /// @bitem true if it the nested favorite (without the parent coordinates)
    private void generateShortcut(final ShortcutInfo appInfo, boolean bitem) {

        String packageComponentString = null;
        ComponentName cn = appInfo.getTargetComponent();
        String packageName = null;

        // Without a target component nothing is written, not even the nested favorite line inside
        // a folder.
        if (cn != null) {
            packageComponentString = cn.getClassName();
            packageName = cn.getPackageName();
        } else {
            return;
        }

        // When bitem is false, only shortcuts in the desktop, the hotseat or no container produce
        // output; shortcuts in any other container write nothing.
        if (bitem) {
            // its a favorite inside a folder or inside the tag <resolve>
            LogUtil.i(TAG, "generateShortcut " + appInfo.toString());
            mStringBuilder.append("\t\t<favorite launcher:className=\"" + packageComponentString + "\" launcher:packageName=\"" + packageName + "\" />\n");
        } else {
            // its a root item included in a resolve tag,
            // add the 'container' attribute only for the hotseat
            if (appInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP || appInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT || appInfo.container == ItemInfo.NO_ID) {
                mStringBuilder.append("\t<!-- " + getTitle(appInfo) + " -->\n");
                // add the 'resolve' tag at root level
                mStringBuilder.append("\t<resolve \n");
                // Only hotseat shortcuts get a container attribute; desktop ones carry just
                // screen, x and y.
                if (appInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    mStringBuilder.append("\t\tlauncher:container=\"" + appInfo.container + "\" \n");
                }
                // The recursive call below, with bitem true, writes the app's own favorite line
                // first. generateResolves then adds one uri favorite per intent the package
                // handles, and the block is closed after that.
                mStringBuilder.append("\t\tlauncher:screen=\"" + appInfo.screenId + "\" \n"
                        + "\t\tlauncher:x=\"" + appInfo.cellX + "\" \n"
                        + "\t\tlauncher:y=\"" + appInfo.cellY + "\" >\n");
                // put the only item tag
                generateShortcut(appInfo, true);
                // put the resolve tags
                generateResolves(packageName);
                mStringBuilder.append("\t</resolve>\n\n");
            }
        }
    }

    /// generate an intent for an item (included in  resolve tag)
    private void generateIntent(final String connectedIntent) {
        // Writes the raw string from the intent list, not the parsed Intent, so the file keeps the
        // same form as mStringIntents.
        mStringBuilder.append("\t\t<favorite launcher:uri=\"" + connectedIntent + "\" />\n");
    }

    /**
     * Does nothing when the package is null.
     */
    private void generateResolves(final String packageName) {
        if (packageName != null) {
            // Each string is parsed and queried again for every shortcut. A package that handles,
            // for example, both DIAL and tel: gets two lines, in list order.
            for (String intentString : mStringIntents) {
                Intent intentItem = intentFromStringUri(intentString);
                if (packageHandleIntent(packageName, intentItem)) {
                    generateIntent(intentString);
                }
            }
        }
    }

    /**
     * A folder is written with its own screen and cell but no container attribute. Each child
     * shortcut becomes a nested favorite line, and children without a target component are left
     * out.
     */
    private void generateFolder(final FolderInfo folder) {
        LogUtil.i(TAG, "generateFolder " + folder.toString());

        ArrayList<ShortcutInfo> childrenIntent = folder.contents;
        // folder
        mStringBuilder.append("\t<!-- " + getTitle(folder) + " --> \n");
        // The title is escaped for the attribute, since a user may put quotes or an ampersand in it.
        mStringBuilder.append("\t<folder launcher:screen=\"" + folder.screenId + "\" launcher:x=\"" + folder.cellX + "\" launcher:y=\"" + folder.cellY + "\" launcher:title=\"" + TextUtils.htmlEncode(String.valueOf(folder.title)) + "\" >\n");

        // A null contents list gives an empty folder element.
        if (childrenIntent != null) {
            for (ShortcutInfo appInfo : childrenIntent) {
                // intent
                generateShortcut(appInfo, true);
            }
        }
        mStringBuilder.append("\t</folder>\n\n");

    }

    private void generateWidget(final LauncherAppWidgetInfo widgetItem) {
        LogUtil.i(TAG, "generateWidget " + widgetItem.toString());

        ComponentName cp = widgetItem.providerName;

        // Widgets without a provider are skipped entirely, including their title comment.
        if (cp != null) {
            mStringBuilder.append("\t<!-- " + getTitle(widgetItem) + " --> \n");
            // The span values record how many cells the widget covers, next to its origin cell.
            mStringBuilder.append("\t<appwidget\n\t\tlauncher:screen=\"" + widgetItem.screenId + "\" \n"
                    + "\t\tlauncher:x=\"" + widgetItem.cellX + "\" \n"
                    + "\t\tlauncher:y=\"" + widgetItem.cellY + "\" \n"
                    + "\t\tlauncher:spanX=\"" + widgetItem.spanX + "\" \n"
                    + "\t\tlauncher:spanY=\"" + widgetItem.spanY + "\" \n"
                    + "\t\tlauncher:className=\"" + cp.getClassName() + "\" \n"
                    + "\t\tlauncher:packageName=\"" + cp.getPackageName() + "\" />\n\n");
        }
    }

    /// returns the string that will be added before the item as a comment
    private String getTitle(final ItemInfo info) {
        // Null, and any type other than shortcut, folder or widget, give an empty string.
        String tooltip = "";

        if (info != null) {
            if (info instanceof ShortcutInfo) {
                ShortcutInfo scutInfo = (ShortcutInfo) info;
                String preTitle = null;

                if (scutInfo.title != null) {
                    if (!scutInfo.title.toString().isEmpty()) {
                        preTitle = scutInfo.title.toString();
                    }
                }

                // A null or empty title falls back to the target package name, and then to an
                // empty string.
                if (preTitle == null) {
                    ComponentName cp = scutInfo.getTargetComponent();
                    if (cp != null) {
                        preTitle = cp.getPackageName();
                    } else {
                        preTitle = "";
                    }
                }

                // For example, a hotseat shortcut with no title and target package com.example.app
                // gives com.example.app (Hotseat shortcut).
                if ((info != null) && (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                    tooltip = preTitle + " (Hotseat shortcut)";
                } else {
                    tooltip = preTitle + " (Shortcut)";
                }

            } else if (info instanceof FolderInfo) {
                String folderName = "";
                // we are on a folder
                FolderInfo folderInfo = (FolderInfo) info;
                if (folderInfo.title != null) {
                    if (!folderInfo.title.toString().isEmpty()) {
                        folderName = folderInfo.title.toString();
                    }
                }

                // A folder with an empty title gives a leading space before (Folder), and the
                // final trim removes that space.
                if ((info != null) && (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                    tooltip = folderName + " (Hotseat folder)";
                } else {
                    tooltip = folderName + " (Folder)";
                }

            } else if (info instanceof LauncherAppWidgetInfo) {
                // we are on a widget
                LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) info;

                String preTitle = null;
                if (launcherAppWidgetInfo.title != null) {
                    if (!launcherAppWidgetInfo.title.toString().isEmpty()) {
                        preTitle = launcherAppWidgetInfo.title.toString();
                    }
                }

                if (preTitle == null) {
                    if (launcherAppWidgetInfo.providerName != null) {
                        preTitle = launcherAppWidgetInfo.providerName.getPackageName();
                    } else {
                        preTitle = "";
                    }
                }
                // Widgets get no hotseat form of the suffix.
                tooltip = preTitle + " (Widget)";
            }
        }
        // Trimming removes the leading space left when the name part is empty.
        return tooltip.trim();
    }

    /**
     * Writes content to the named file inside the launcher folder, replacing any file of that
     * name, and shows a toast with the outcome.
     */
    private File write(String fileName, String content) {
        File variantFile = null;
        // The folder sits directly under the external storage root, and mkdir creates only that
        // one level.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "launcher");
        if (!root.isDirectory()) {
            root.mkdir();
        }
        try {
            // Checked again because mkdir may have failed. The IOException thrown otherwise lands
            // in the same catch as open and write failures.
            if (root.isDirectory()) {
                variantFile = new File(root, fileName);
                writer = new BufferedWriter(new FileWriter(variantFile));
            } else {
                throw new IOException(
                        "Unable to create directory launcher. " +
                                "Maybe the SD card is mounted?");
            }

            writer.write(content);
            Toast.makeText(mContext.getApplicationContext(), "Report successfully saved to: " + variantFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            writer.close();
        } catch (IOException e) {
            LogUtil.w(TAG, e.getMessage(), e);
            try {
                // Closes the stream opened above if the failure came after it; an error while
                // closing is only logged.
                if (writer != null) writer.close();
            } catch (IOException closeError) {
                LogUtil.w(TAG, closeError.getMessage(), closeError);
            }
            Toast.makeText(mContext, e.getMessage() + " Unable to write to external storage.", Toast.LENGTH_LONG).show();
        }
        // Null when the launcher folder could not be used.
        return variantFile;
    }

    private String getFileName() {
        // With a ready SIM, the name carries the MCCMNC and the operator name with spaces removed
        // and lowercased: 12345 and Example Net give default_workspace-12345-examplenet.xml.
        // Otherwise the user country is used, so fr gives default_workspace-fr.xml.
        String fileName = "default_workspace";
        final int simState = VariantSimManager.getSimState(mContext);
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String operator_MCCMNC = VariantSimManager.getSimOperator(mContext, false);
            // Each part is skipped on its own when null, so a missing operator name still leaves
            // default_workspace-12345.xml.
            if (operator_MCCMNC != null) {
                fileName = fileName + "-" + operator_MCCMNC;
            }
            String operatorName = VariantSimManager.getSimOperatorName(mContext, false);
            if (operatorName != null) {
                fileName = fileName + "-" + operatorName.replace(" ", "").trim().toLowerCase();
            }
        }
        else {
            String country = Utils.getUserCountry(mContext);
            fileName = fileName + "-" + country;
        }
        fileName = fileName + ".xml";
        return fileName;
    }

    /**
     * Does nothing for a null file.
     */
    private void shareIt(File file, String mesg) {
        if (file != null) {
            try {
                Uri fileUri = Uri.fromFile(file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The MIME type follows the file name: a name ending in zip is sent as
                // application/zip, and anything else, such as the workspace XML, as text/xml.
                if (file.getName().endsWith("zip")) {
                    shareIntent.setType("application/zip");
                }
                else {
                    shareIntent.setType("text/xml");
                }
                // The chooser title is the message passed in. Errors while starting the activity
                // are only printed.
                mContext.startActivity(Intent.createChooser(shareIntent, mesg));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /// does the package handle this intent (is a resolve entry needed) ?
    private boolean packageHandleIntent(String packageName, Intent intent) {
        // A null package or intent gives false without querying.
        if (packageName != null && intent != null) {
            PackageManager pm = mContext.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the results to activities whose filters include the
            // default category, which are the ones an implicit start would reach.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : apps) {
                // Package names are compared ignoring case, and the first match ends the search.
                if (ri.activityInfo != null && packageName.equalsIgnoreCase(ri.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Intent intentFromStringUri(String str) {
        // When the string is empty or fails to parse, the caller still gets this empty Intent,
        // never null.
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(str)) {
            try {
                // Strings in #Intent form are rebuilt from their action, category and type fields,
                // while plain URIs such as mailto: become view intents with that data.
                intent = Intent.parseUri(str, 0);
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
        return intent;
    }
}
