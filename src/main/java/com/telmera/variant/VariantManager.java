package com.telmera.variant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Xml;

import androidx.core.content.ContextCompat;

import com.android.launcher3.LauncherAppState;
import com.telmera.utils.AlertUtils;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;
import com.telmera.wikoutils.ConfigUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helper class to manage variation of workspace and launcher configuration.
 */
public class VariantManager {

    private static final String TAG = "VariantManager";

    public static Boolean isReady = false;

    public interface SimReadyCallBack {
        public void onWorkSpaceSimReady();
    }

    // Singleton instance
    private static VariantManager mInstance;

    private Context mContext;
    private Activity mMainActivity = null;
    private boolean mAlertShow = false;
    /**
     * Call back to notify when the workspace configuration is applied on SIM
     * update.
     */
    private SimReadyCallBack mCallback;

    private static final String PREF_WORKSPACE_SET_FROM_SIM = "WORKSPACE_SET_FROM_SIM";

    private static final String PREF_WORKSPACE_SET_FROM_SIM_VALUE = "PREF_WORKSPACE_SET_FROM_SIM_VALUE";

    /**
     * Package list of updated.
     */
    private static final String PREF_PACKAGE_UPDATE = "PACKAGE_UPDATE";

    /**
     * Current configuration.
     */
    private VariantConfiguration mVariantConfiguration;

    /**
     * XMl Parsed configuration layout.
     */
    private XmlPullResourceParser mXmlLayoutParser;

    private static final String FOLDER_LAUNCHER = "launcher";

    private static final String PATTERN_FILE_CONFIG = "config";

    private static final String PATTERN_FILE_WORKSPACE = "default_workspace";

    private static final String EXTENSION = ".xml";

    private static final String PATH_SYSTEM_LAUNCHER = "/system/etc/launcher/";

    public void setmXmlLayoutParser(XmlPullResourceParser mXmlLayoutParser) {
        this.mXmlLayoutParser = mXmlLayoutParser;
    }

    /**
     * List of configuration files.
     */
    private ArrayList<FileConfiguration> mConfigurationFiles = null;

    /**
     * Get the singleton instance.
     *
     * @param context the Context
     * @return The VariantManager instance
     */
    public static VariantManager getInstance(Context context) {
        // Not synchronized, so this is only single-instance when called from one thread. The first
        // Context passed is kept for the lifetime of the process.
        if (mInstance == null) {
            mInstance = new VariantManager(context);
        }
        return mInstance;
    }

    /**
     * Private constructor.
     */
    private VariantManager(Context context) {
        mContext = context;
        // Builds the configuration eagerly, which also reads files from disk on the calling
        // thread.
        initialize();
    }

    /** Reset & Initialization */
    private void initialize() {
        LogUtil.i(TAG, "Reset & Initialization");
        // Must run before getConfiguration, because debugger settings decide whether SD card files
        // are read.
        VariantDebugger.simSimulationEnabled(mContext);
        mConfigurationFiles = null;
        mVariantConfiguration = null;
        mXmlLayoutParser = null;
        getConfiguration();
    }

    /**
     * Set the launcher activity. This activity is needed to inflate dialog
     * views and notify state.
     *
     * @param launcherActivity     the current Launcher Activity
     * @param simReadyCallBackList the SimReadyCallBack
     */
    public void setLauncherActivity(Activity launcherActivity,
                                    SimReadyCallBack simReadyCallBackList) {
        mMainActivity = launcherActivity;
        mCallback = simReadyCallBackList;
        VariantSimChangedReceiver.setLauncherisReady(true);
    }

    public void setLauncherActivity(Activity launcherActivity) {
        setLauncherActivity(launcherActivity, null);
    }

    /**
     * Get the current configuration.
     */
    public VariantConfiguration getConfiguration() {
        return getConfiguration(false);
    }

    /**
     * Get the current configuration.
     */
    public VariantConfiguration getConfiguration(boolean forceReload) {
        // forceReload re-reads the file but keeps the cached file list. A new SIM only changes the
        // chosen file after initialize() clears mConfigurationFiles.
        if (mVariantConfiguration == null || forceReload) {
            LogUtil.d(TAG, "not an event flavor (mwv), look for config from device");

            // Get the configuration file.
            String configurationFilePath = getConfigurationFilePath();
            // Load XML.
            XmlPullResourceParser xml = getXML(configurationFilePath);

            // Check if a valid XML has been found.
            if (xml != null) {
                mVariantConfiguration = new VariantConfiguration(xml, configurationFilePath);
            } else {
                LogUtil.e(TAG, "No configuration file found! Missing " + configurationFilePath);
                // With no file, a default configuration is used so callers never receive null.
                mVariantConfiguration = new VariantConfiguration();
            }

            // Enable the predictive app provider.
            if (mVariantConfiguration.getSuggestedAppsDefaultState()) {
                ConfigUtils.enablePredictiveAppProvider(mContext);
            }
        }
        return mVariantConfiguration;
    }

    /**
     * Get the custom layout.
     */
    public XmlPullResourceParser getLayout() {
        // Get the configuration file.
        String workspaceFilePath = getWorkspaceFilePath(false);

        LogUtil.i(TAG, "getLayout(): " + workspaceFilePath);

        // Re-parsed on every call, so each caller gets a fresh parser positioned at the start.
        mXmlLayoutParser = getXML(workspaceFilePath);

        // Check if a valid XML has been found.
        if (mXmlLayoutParser != null) {
            LogUtil.i(TAG, "Xml Layout found!");
        } else {
            LogUtil.w(TAG, "Xml Layout does not exists!");
        }

        return mXmlLayoutParser;
    }

    /**
     * Called when a package change.
     *
     * @param packageName package name of the updated component
     */
    public void onPackageChanged(String packageName) {
        LogUtil.i(TAG, "On Package Changed: " + packageName);
        if (packageName != null) {

            // Do nothing if workspace is already customized.
            if (!workspaceAlreadyCustomizedFromSim()) {

                // Check if package update on configuration.
                String packageIsEquals = getConfiguration().getSimDetectionRequirePackageUpdate();
                // Package names are compared case-insensitively, both here and in
                // waitingPackageUpdate.
                if (packageIsEquals != null
                        && packageName.equalsIgnoreCase(packageIsEquals)) {

                    // Save the package.
                    setPackageAsUpdate(packageName);

                    // Customize the workspace as a SIM is inserted.
                    onSimChanged();

                } else if (packageIsEquals != null) {

                    LogUtil.i(TAG, "The updated package does not match with the targeted: "
                            + packageIsEquals);

                }
            } else {
                LogUtil.i(TAG, "Workspace already customized from SIM detection!");
            }
        }
    }

    /**
     * Check if the launcher is waiting for an a Package update.
     *
     * @return true if waiting for an update, false otherwise
     */
    private boolean waitingPackageUpdate() {

        String packageAppUpdate = getConfiguration().getSimDetectionRequirePackageUpdate();
        if (packageAppUpdate != null) {

            SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

            // Get the package already saved to match with the update one.
            String packageUpdated = sp.getString(PREF_PACKAGE_UPDATE, null);

            // equalsIgnoreCase returns false for a null saved value, so "never saved" counts as
            // still waiting.
            boolean updateDone = packageAppUpdate.equalsIgnoreCase(packageUpdated);

            if (updateDone) {
                LogUtil.i(TAG, "Targeted packaged is already updated.");
            } else {
                LogUtil.i(TAG, "Waiting an updated of the targeted packaged: " + packageAppUpdate);
            }

            // Returns the opposite of updateDone because if true we are not
            // waiting.
            return !updateDone;
        } else {
            LogUtil.i(TAG, "There is not waiting updated package defined");
            return false;
        }
    }

    /**
     * Called when a SIM state change.
     */
    public void onSimChanged() {

        VariantDebugger.printMode(mContext);

        // SIM ready (5).
        if (VariantSimManager.getSimState(mContext) == TelephonyManager.SIM_STATE_READY) {

            // Save the current SIM.
            SimSimulator.getInstance().getSimCode(true);

            // Reset the current configuration.
            initialize();

            // Rebuild workspace if needed
            workspaceCustomizationOnSimChanged();

            // Manage all adding of settings shortcuts.
            addShortcutsOnSimChanged();

        }

        // SIM absent (1), no more sim present on the device
        if (VariantSimManager.getSimState(mContext) == TelephonyManager.SIM_STATE_ABSENT) {

            // Remove the current SIM.
            SimSimulator.getInstance().removeSim();

            // Reset the current configuration.
            initialize();

            // Manage all removing of settings shortcuts
            removeShortcutsOnSimChanged();

        }
    }

    /**
     * Remove the settings shortcuts on SIM changed.
     */
    private void removeShortcutsOnSimChanged() {
        try {

            LogUtil.d(TAG, "VariantManager#removeShortcutsOnSimChanged()");

            if (getConfiguration().getSimDetectionEnabled()) {

                ArrayList<String> componentNameList = getConfiguration().getShortcutsDeletedSimRemoved();

                if (componentNameList != null && componentNameList.size() > 0) {
                    for (String componentName : componentNameList) {
                        VariantHelper.removeShortcutForComponent(mContext, componentName);
                        LogUtil.i(TAG, "Remove shortcut: " + componentName);
                    }
                } else {
                    LogUtil.i(TAG, "No Shortcuts to delete!");
                }

            } else {
                LogUtil.i(TAG, "SIM detection not enable on " + getConfiguration().getName() + " configuration file!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add the settings shortcuts on SIM changed.
     */
    private void addShortcutsOnSimChanged() {
        try {

            LogUtil.d(TAG, "VariantManager#addShortcutsOnSimChanged()");

            // Add all settings shortcuts.
            if (getConfiguration().getSimDetectionEnabled()) {

                String simOperator = VariantSimManager.getSimOperator(mContext, false);

                // Check if a SIM card is inserted and the workspace is
                // customized from a SIM.
                if (workspaceAlreadyCustomizedFromSim() && simOperator != null) {

                    // Check if in the configuration file are defined
                    // customization for the current SIM.
                    if (simMatchWithWorkspaceConfig()) {

                        // Get all shortcuts to add.
                        ArrayList<String> componentNameList = getConfiguration().getShortcutsAddedSimInserted();

                        if (componentNameList != null && componentNameList.size() > 0) {
                            for (String componentName : componentNameList) {
                                boolean shortcutAdded = VariantHelper.createShortcutForComponent(mContext, componentName);
                                if (shortcutAdded) {
                                    LogUtil.i(TAG, "Shortcut added: " + componentName);
                                }
                            }
                        } else {
                            LogUtil.i(TAG, "No Shortcuts to add!");
                        }

                    } else {
                        LogUtil.i(TAG, "There is no matching workspace configuration for the SIM "
                                + simOperator);
                    }
                } else {
                    if (simOperator == null) {
                        LogUtil.i(TAG, "No SIM inserted!");
                    } else {
                        LogUtil.i(TAG, "Workspace not configured from a SIM!");
                    }
                }

            } else {
                LogUtil.i(TAG, "SIM detection not enable on " + getConfiguration().getName() + " configuration file!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Workspace customization method
     */
    private void workspaceCustomizationOnSimChanged() {
        try {

            LogUtil.d(TAG, "VariantManager#workspaceCustomizationOnSimChanged()");

            if (getConfiguration().getSimDetectionEnabled()) {

                // Check if a package is expected as an update.
                if (!waitingPackageUpdate()) {

                    String simOperator = VariantSimManager.getSimOperator(mContext, false);

                    // Check if a SIM card is inserted and the workspace is not
                    // already customized from a SIM.
                    if (!workspaceAlreadyCustomizedFromSim() && simOperator != null) {

                        // Check if in the configuration file are defined
                        // customization for the
                        // current SIM.
                        if (simMatchWithWorkspaceConfig()) {

                            // If the personalization is optional
                            // display a notification view to let the user
                            // choose.
                            if (getConfiguration().getSimDetectionIsOptional()) {
                                LogUtil.i(TAG, "Personalization on inserted SIM is optional...");
                                showWorkspaceCustomizationNotification();
                            } else {
                                // Or apply the customization changed now.
                                LogUtil.i(TAG, "Personalization will be applied!");
                                if (mCallback != null) {
                                    // The callback may run twice on this path, here and again
                                    // inside setWorkspaceCustomizedFromSim.
                                    mCallback.onWorkSpaceSimReady();
                                }
                                forceRebuildWorkspace(mContext);
                            }

                        } else {
                            LogUtil.i(TAG,
                                    "There is no matching workspace configuration for the SIM "
                                            + simOperator);
                        }
                    } else {
                        if (simOperator == null) {
                            LogUtil.i(TAG, "No SIM inserted!");
                        } else {
                            LogUtil.i(TAG, "Workspace already configured from a SIM!");
                        }
                    }
                } else {
                    LogUtil.w(TAG,
                            "Stop Workspace configuration because waiting a package update!");
                }
            } else {
                LogUtil.i(TAG, "SIM detection not enable on " + getConfiguration().getName() + " configuration file!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display a view to notify the user to update the workspace according the
     * SIM changes.
     */
    private void showWorkspaceCustomizationNotification() {

        try {

            if (mMainActivity != null) {

                // Check if the alert view is already displayed.
                if (!mAlertShow) {

                    mAlertShow = true;

                    String launcherName = VariantUtils.getApplicationName(mContext);
                    String message = mVariantConfiguration.getSimDetectionNotificationMessage();

                    AlertUtils.showAlert(mMainActivity, launcherName, message, true,
                            new AlertUtils.IAlertCallback() {

                                @Override
                                public void response(boolean wantToUpdateWorkspace,
                                                     boolean updateNow) {

                                    // Force rebuild workspace now
                                    if (updateNow) {
                                        // Declining the update still marks the workspace
                                        // customized below, so the user is not asked again for the
                                        // same SIM.
                                        forceRebuildWorkspace(mContext);
                                    }

                                    // Mark the current workspace changed from
                                    // a SIM.
                                    // Set this workspace as configured from SIM,
                                    // so
                                    // the next rebuild will not be done at the
                                    // next update
                                    // of package
                                    setWorkspaceCustomizedFromSim();

                                    // Alert view no more shown
                                    mAlertShow = false;
                                }
                            });
                } else {
                    LogUtil.w(TAG, "AlertView already displayed!");
                }
            } else {
                LogUtil.e(TAG, "There no Launcher activity defined! The User Alert can't be displayed!");
            }
        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Force launcher to recreate workspace by deleting its database and
     * rebuilding it with the provided xml file.
     */
    private void forceRebuildWorkspace(Context context) {

        try {

            LogUtil.i(TAG, "Force rebuild workspace...");

            // Delete the database that serves as workspace storage
            LauncherAppState.getInstanceNoCreate();
            // Order matters: the database is deleted first, so the default favourites load from
            // the variant workspace file, and the model is reloaded only afterwards.
            LauncherAppState.getLocalProvider(context).deleteDatabase();
            LogUtil.i(TAG, "Workspace database deleted!");

            // Ask launcher to reload workspace. Since launcher database is
            // empty, it will build itself using the custom workspace file.
            LauncherAppState.getInstanceNoCreate();
            LauncherAppState.getLocalProvider(context).loadDefaultFavoritesIfNecessary();
            LogUtil.i(TAG, "Workspace loaded!");

            // Tell the model that it's time to rebuild
            LauncherAppState app = LauncherAppState.getInstanceNoCreate();
            if (app != null) {
                // With no live app instance the model is not told to reload, but the workspace is
                // still marked customized.
                app.getModel().forceReload();
            }
            LogUtil.i(TAG, "Workspace reloaded!");

            // Mark the workspace as customized from the SIM.
            setWorkspaceCustomizedFromSim();

        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Set a package as updated.
     */
    private void setPackageAsUpdate(String packageName) {
        if (packageName != null) {
            SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_PACKAGE_UPDATE, packageName);
            // commit() writes synchronously, so the flag is persisted before the SIM flow
            // continues.
            editor.commit();
            LogUtil.i(TAG, "Set Package as updated: " + packageName);
        }
    }

    /**
     * Check if the current workspace configured from the current SIM operator
     * is already customized
     *
     * @return true if already customized, false otherwise
     */
    private boolean workspaceAlreadyCustomizedFromSim() {
        // SIM swap enabled in configuration
        if (getConfiguration().getSimSwapEnabled()) {
            String simOperatorCode = VariantSimManager.getSimOperator(mContext, false);
            // Check if this SIM is different of the current and reset
            // workspaceConfigured flag
            if (isDifferentSimThanLastCustomization(simOperatorCode)) {
                return false;
            }
        }

        // Always rebuild workspace
        if (VariantDebugger.multiRebuildWorkspace(mContext)) {
            return false;
        }

        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_WORKSPACE_SET_FROM_SIM, false);
    }

    /**
     * Check if the current SIM is different from the last customization.
     *
     * @return true if this is not the same SIM than last customization
     */
    private boolean isDifferentSimThanLastCustomization(String currentSIM) {
        if (currentSIM != null) {
            SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            String previousSIM = sp.getString(PREF_WORKSPACE_SET_FROM_SIM_VALUE, null);
            return !currentSIM.equalsIgnoreCase(previousSIM);
        }
        return false;
    }

    /**
     * Set the current workspace as customized with the current SIM operator
     */
    private void setWorkspaceCustomizedFromSim() {

        if (!VariantDebugger.multiRebuildWorkspace(mContext)) {
            SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean(PREF_WORKSPACE_SET_FROM_SIM, true);

            String simOperatorCode = VariantSimManager.getSimOperator(mContext, false);
            if (simOperatorCode != null) {
                // A null operator leaves the previous SIM value, so a later swap check compares
                // against the older SIM.
                editor.putString(PREF_WORKSPACE_SET_FROM_SIM_VALUE, simOperatorCode);
            }

            editor.commit();

            if (mCallback != null) {
                mCallback.onWorkSpaceSimReady();
            }

            LogUtil.i(TAG, "Set Workspace as customized from SIM changed");
        }
    }

    /**
     * Get a XML parser from the given file path.
     *
     * @param filePath the file path to be parsed
     */
    private XmlPullResourceParser getXML(String filePath) {

        XmlPullResourceParser xmlParser = null;

        try {
            if (filePath != null) {
                File xmlFile = new File(filePath);
                LogUtil.i(TAG, "Load: " + filePath);

                if (xmlFile.exists()) {
                    LogUtil.i(TAG, "File exists " + filePath);

                    // Load the file to a string.
                    String xml = getStringFromFile(xmlFile);

                    if (xml != null) {
                        LogUtil.i(TAG, "XML String loaded");

                        // Parse the string.
                        XmlPullParser xpp = Xml.newPullParser();
                        // The whole file is read into a string first, so the parser holds no open
                        // file handle.
                        xpp.setInput(new StringReader(xml));

                        // Create a custom parser with the accessible
                        // getAttributeListValue() method.
                        xmlParser = new XmlPullResourceParser(mContext, xpp);
                        LogUtil.i(TAG, "XML Layout available");
                    } else {
                        LogUtil.e(TAG, "Unabled to load the XML String!");
                    }
                } else {
                    LogUtil.e(TAG, "File not exists " + filePath);
                }
            }
        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }

        return xmlParser;
    }

    /**
     * Get the configuration's files directory (ex: the system or sdCard folder)
     */
    private String getConfigurationDirectory() {
        LogUtil.d(TAG, "use sdcard  : " + VariantDebugger.useSdCardConfiguration(mContext));
        String path = PATH_SYSTEM_LAUNCHER;
        if (mContext != null) {
            // If the device is in debug mode, use the configuration file on the
            // SD card
            if (VariantDebugger.useSdCardConfiguration(mContext)) {

                // Without storage permission this silently falls back to the system folder.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    path = sdCard.getAbsolutePath() + "/" + FOLDER_LAUNCHER + "/";
                    LogUtil.d(TAG, sdCard.getAbsolutePath() + "/" + FOLDER_LAUNCHER + "/");
                } else {
                    LogUtil.w(TAG,
                            "Required Read External Storage permission du read the configuration files from SD Card!");
                }
            }
        }
        return path;
    }


    /**
     * Get all configuration files by category
     */
    private ArrayList<FileConfiguration> getAllConfigurationFilesByCategory(
            ConfigurationCategory fileCategory) {
        ArrayList<FileConfiguration> listFile = new ArrayList<FileConfiguration>();
        ArrayList<FileConfiguration> allListFile = getAllConfigurationFiles();

        for (FileConfiguration fileConfig : allListFile) {
            if (fileConfig.category == fileCategory) {
                listFile.add(fileConfig);
            }
        }

        return listFile;
    }

    /**
     * Get all the configuration files found on device.
     */
    public ArrayList<FileConfiguration> getAllConfigurationFiles() {
        try {
            if (mConfigurationFiles == null) {

                mConfigurationFiles = new ArrayList<FileConfiguration>();

                String directory = getConfigurationDirectory();
                File configurationDirectory = new File(directory);
                File[] fileList = configurationDirectory.listFiles();

                // listFiles returns null for a missing or unreadable directory, and this leaves an
                // empty list. The empty list is cached until initialize() resets it.
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        File file = fileList[i];
                        FileConfiguration fileConfig = new FileConfiguration(file);
                        if (fileConfig.fileType != ConfigurationFileType.Error) {
                            mConfigurationFiles.add(fileConfig);
                        }
                    }
                }
                if (mConfigurationFiles.size() == 0) {
                    LogUtil.e(TAG, "There is no configuration files founded!");
                }
            }
        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
        // Returns null only if an exception occurred before the list was created.
        return mConfigurationFiles;
    }

    /**
     * Check if the FileConfiguration combined has a priorities (when category
     * is the same).
     *
     * @param newConfig
     * @param previousConfig
     * @return true if newConfig has priority on previousConfig, or if one of
     * them is null
     */
    private boolean compareFilePriority(FileConfiguration newConfig, FileConfiguration previousConfig) {
        // Priority follows ConfigurationFileType declaration order: a later constant beats an
        // earlier one, and an equal one never replaces it. A null previous file means any
        // candidate wins. Reordering the enum changes which file is chosen.
        return newConfig == null || previousConfig == null
                || newConfig.fileType.ordinal() > previousConfig.fileType.ordinal();
    }

    /**
     * Get the configuration file to be used.
     *
     * @return The configuration file to be used
     */
    private String getConfigurationFilePath() {
        return getBestConfigurationFilePath(ConfigurationCategory.Launcher, false);
    }

    /**
     * Method to get the best path configuration file Layout and Parser taking
     * in parameters
     */
    private String getBestConfigurationFilePath(ConfigurationCategory fileCategory,
                                                boolean ignoreCountryCode) {
        ArrayList<FileConfiguration> configFiles = getAllConfigurationFilesByCategory(fileCategory);

        FileConfiguration bestFile = null;

        String currentSpnName = VariantSimManager.getSimOperatorName(mContext, true);
        String currentSimOperatorCode = VariantSimManager.getSimOperator(mContext, true);
        String currentMcc = VariantSimManager.getMobileCountryCode(mContext, true);
        String countryCode = VariantUtils.getLocaleCountryCode();

        for (FileConfiguration fileConfig : configFiles) {

            // SIM-based matches are tried only when operator code, MCC and SPN are all known. With
            // no SIM, only country and default files can be chosen.
            if (currentSimOperatorCode != null
                    && currentMcc != null
                    && currentSpnName != null
                    && fileConfig != null) {
                // Search MccSpn file
                if (compareFilePriority(fileConfig, bestFile)) {
                    if (currentMcc.equalsIgnoreCase(fileConfig.simCode)) {
                        // The SPN part of the file name was lowercased with underscores removed;
                        // the SIM name is compared with its spaces removed and without regard to
                        // case, so "My Op" matches "my_op".
                        if (VariantUtils.stringContainsSubstring(currentSpnName.replace(" ", ""), fileConfig.simName, false)) {
                            bestFile = fileConfig;
                        }
                    }
                }

                // Search MccMnc file
                if (compareFilePriority(fileConfig, bestFile)) {
                    if (currentSimOperatorCode.equalsIgnoreCase(fileConfig.simCode)) {
                        bestFile = fileConfig;
                    }
                }

                // Search Mcc file
                if (compareFilePriority(fileConfig, bestFile)) {
                    // Check that there is no associated SPN
                    if (fileConfig.simName == null) {
                        if (currentMcc.equalsIgnoreCase(fileConfig.simCode)) {
                            bestFile = fileConfig;
                        }
                    }
                }
            }

            // When ignoreCountryCode is true, neither country nor default files qualify. A null
            // result then means no SIM-specific file exists, which simMatchWithWorkspaceConfig
            // relies on.
            if (!ignoreCountryCode && fileConfig != null) {

                // Search CountryCode file
                if (compareFilePriority(fileConfig, bestFile)) {
                    if (countryCode.equalsIgnoreCase(fileConfig.countryCode)) {
                        bestFile = fileConfig;
                    }
                }

                // Search Default file
                if (compareFilePriority(fileConfig, bestFile)) {
                    if (fileConfig.isDefault) {
                        bestFile = fileConfig;
                    }
                }
            }
        }

        // Returns null when no file of the category matches, and getXML treats null as "no file".
        return bestFile != null ? bestFile.getAbsolutePath() : null;
    }

    /**
     * Method to check that exist a Layout that matches with SIM opérator
     * ( @return true if a layout config file matches with Sim operator code,
     * @return false if not )
     */
    private boolean simMatchWithWorkspaceConfig() {
        String path = getWorkspaceFilePath(true);
        return path != null;
    }

    /**
     * Method to get the path Workspace configuration file.
     *
     * @param ignoreCountryCode : true if don't need to check country code,
     *                          false otherwise
     */
    private String getWorkspaceFilePath(boolean ignoreCountryCode) {
        return getBestConfigurationFilePath(ConfigurationCategory.Workspace,
                ignoreCountryCode);
    }

    /**
     * Parse the InputStream read from file to a String.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // Line endings are normalized to "\n", which is sufficient for XML.
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Get the string text from file.
     */
    private String getStringFromFile(File xmlFile) throws Exception {
        FileInputStream fis = new FileInputStream(xmlFile);
        String xml = convertStreamToString(fis);

        // Make sure you close all streams.
        fis.close();
        return xml;
    }

    public class FileConfiguration {
        /**
         * Character standing for a space in the SIM operator name.
         */
        private static final String SPACE = "_";

        /**
         * Separator between the file name parts.
         */
        private static final String SEPARATOR = "-";

        /**
         * Pattern of the MCC+MNC SIM code.
         */
        private static final String PATTERN_MCC_MNC = "[0-9]{5,6}";

        /**
         * Pattern of the country code.
         */
        private static final String PATTERN_COUNTRY_CODE = "[a-z]{2}";

        /**
         * Pattern of the MCC SIM code.
         */
        private static final String PATTERN_MCC = "[0-9]{3}";

        private File mFile;

        public FileConfiguration(File file) {
            mFile = file;
            fileName = mFile.getName();
            parseFileName();
        }

        public ConfigurationFileType fileType = ConfigurationFileType.Error;

        public ConfigurationCategory category = ConfigurationCategory.Undefined;

        public String fileName = null;

        public boolean isDefault = false;

        public String simCode = null;

        public String simName = null;

        public String countryCode = null;

        /**
         * Get the file absolute path.
         *
         * @return Absolute path of the file, or null if file is not initialized
         */
        public String getAbsolutePath() {
            return mFile != null ? mFile.getAbsolutePath() : null;
        }

        /**
         * Parse the file's name to detect its type.
         */
        private void parseFileName() {
            // File name convention: "<category>[-<arg>[-<spn>]].xml". For example,
            // "default_workspace-20801.xml" becomes Workspace/MccMnc with simCode "20801".
            // "config-208-my_op.xml" becomes Launcher/MccSpn with simCode "208" and simName
            // "myop". "config.xml" becomes Default.
            if (fileName != null && !fileName.isEmpty()) {
                // Every ".xml" occurrence is removed, not only a trailing one.
                String noExtensionFileName = fileName.replace(EXTENSION, "");

                // Check the category.
                if (fileName.startsWith(PATTERN_FILE_CONFIG)) {
                    this.category = ConfigurationCategory.Launcher;
                } else if (fileName.startsWith(PATTERN_FILE_WORKSPACE)) {
                    this.category = ConfigurationCategory.Workspace;
                } else {
                    LogUtil.e(TAG, "File does not matching Launcher or Workspace configuration: "
                            + fileName);
                }

                String[] fileNameArray = noExtensionFileName.split(SEPARATOR);
                // More than two separators leaves fileType as Error, so the file is dropped.
                if (fileNameArray.length > 3) {
                    LogUtil.e(TAG, "Wrong file naming convention: " + fileName);
                } else if (fileNameArray.length == 3) {
                    String mccPattern = fileNameArray[1];
                    String spnPattern = fileNameArray[2];

                    if (mccPattern.matches(PATTERN_MCC)) {
                        this.fileType = ConfigurationFileType.MccSpn;
                        this.simCode = mccPattern;
                        this.simName = spnPattern.replace(SPACE, "").trim().toLowerCase();
                        LogUtil.i(TAG, "MCC+SPN File configuration: " + fileName);
                    } else {
                        LogUtil.e(TAG, "First argument does not matching with MCC (3 digits): "
                                + fileName);
                    }
                } else if (fileNameArray.length == 2) {
                    String simNumberArg = fileNameArray[1].toLowerCase();
                    // MCC+MNC is tested before MCC. A 3-digit argument cannot match the 5-6 digit
                    // pattern, so the order only matters for readability, but a 2-letter country
                    // test must come after the digit tests.
                    if (simNumberArg.matches(PATTERN_MCC_MNC)) {
                        this.fileType = ConfigurationFileType.MccMnc;
                        this.simCode = simNumberArg;
                        LogUtil.i(TAG, "MCC+MNC File configuration: " + fileName);
                    } else if (simNumberArg.matches(PATTERN_MCC)) {
                        this.fileType = ConfigurationFileType.Mcc;
                        this.simCode = simNumberArg;
                        LogUtil.i(TAG, "MCC File configuration: " + fileName);
                    } else if (simNumberArg.matches(PATTERN_COUNTRY_CODE)) {
                        this.fileType = ConfigurationFileType.CountryCode;
                        this.countryCode = simNumberArg;
                        LogUtil.i(TAG, "Country Code File configuration: " + fileName);
                    } else {
                        LogUtil.e(TAG,
                                "The argument does not matching MCC or Country code: " + fileName);
                    }
                } else {
                    this.fileType = ConfigurationFileType.Default;
                    this.isDefault = true;
                    LogUtil.i(TAG, "Default File configuration: " + fileName);
                }
            } else {
                LogUtil.e(TAG, "File Configuration is empty!");
            }
        }
    }

    /**
     * Enumeration class for the different categories of file.
     */
    public enum ConfigurationCategory {
        Undefined,
        Launcher,
        Workspace,
    }

    /**
     * Enumeration class for the priority of the profile config file.
     */
    public enum ConfigurationFileType {
        Error,
        Default,
        CountryCode,
        Mcc,
        MccMnc,
        MccSpn
    }
}
