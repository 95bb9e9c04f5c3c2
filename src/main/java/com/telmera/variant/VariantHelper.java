package com.telmera.variant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Parcelable;
import android.os.UserHandle;
import android.util.Xml;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.util.ItemInfoMatcher;
import com.telmera.utils.LogUtil;
import com.telmera.utils.PropertyUtils;
import com.telmera.wikotracking.TrackingUtils;
import com.telmera.wikoutils.UserUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class VariantHelper  {

    private static final String TAG = "VariantHelper";
    private static final String ACTION_INSTALL_SHORTCUT  = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Remove a shortcut from the launcher
     *
     * @param context       the context from which to get the package manager
     * @param componentName the name of the package to find in the launcher, in the format "com.package.name/com.package.name.MainActivity"
     */
    public static void removeShortcutForComponent(Context context, String componentName) {
        // A null context or component name is a silent no-op; every failure below is reported
        // through tracking, not thrown.
        if (context != null && componentName != null) {
            try {
                ComponentName component = stringToComponentName(componentName);
                UserHandle user = UserUtils.getUserHandle(context);
                // Return value is discarded; this only throws if no LauncherAppState instance
                // exists yet, which the catch turns into a tracked exception.
                LauncherAppState.getInstanceNoCreate().getModel();
                HashSet<ComponentName> cnSet = new HashSet<>();
                cnSet.add(component);
                ItemInfoMatcher itemInfoMatcher = ItemInfoMatcher.ofComponents(cnSet, user);
                ((Launcher) context).getModelWriter().deleteItemsFromDatabase(itemInfoMatcher);
            } catch (Exception e) {
                TrackingUtils.getInstance().logException(e);
            }
        }
    }

    /**
     * Create a shortcut in the launcher
     *
     * @param context       the context from which to get the package manager
     * @param componentName the name of the package to find in the launcher, in the format "com.package.name/com.package.name.MainActivity"
     */
    public static boolean createShortcutForComponent(Context context, String componentName) {
        boolean result = false;
        if (context != null && componentName != null) {
            ComponentName component = stringToComponentName(componentName);
            if (component != null) {
                result = createShortcutForComponent(context, component);
            }
        }
        return result;
    }

    /**
     * Create a shortcut in the launcher
     *
     * @param context   the context from which to get the package manager
     * @param component the component to create a shortcut for
     */
    public static boolean createShortcutForComponent(Context context, ComponentName component) {
        // Returns true only when the broadcast was attempted with a label, class name, package
        // context and non-zero icon; any missing piece gives false.
        if (component == null) return false;

        String appName = null;
        String packageName = null;
        String className = null;
        Context packageContext = null;

        PackageManager pmanager = context.getPackageManager();
        packageName = component.getPackageName();

        Intent intent = new Intent();
        intent.setComponent(component);

        ResolveInfo resolveInfo = pmanager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            CharSequence appNameSeq = resolveInfo.loadLabel(pmanager);
            if (appNameSeq != null)
                appName = appNameSeq.toString();
            className = resolveInfo.activityInfo.name;

            ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
            int icon = appInfo.icon;

            packageContext = createPackageContext(context, packageName);

            // An icon of 0 means the application declares no icon resource, so no shortcut is sent
            // rather than one without an image.
            if (appName != null && packageContext != null && icon != 0 && className != null) {
                installShortcut(
                        packageContext, packageName, className, appName,
                        Intent.ShortcutIconResource.fromContext(
                                packageContext, icon));
                return true;
            }
        }

        return false;
    }

    /**
     * Convert a string to a ComponentName
     *
     * @param componentName the component name to convert, in the format "com.package.name/com.package.name.MainActivity"
     */
    private static ComponentName stringToComponentName(String componentName) {
        if (componentName == null) return null;

        int componentPartsCount = 2;
        String componentSeparator = "/";

        // Exactly one "/" is required: "a/b" gives ComponentName(a, b), while "a" or "a/b/c" log a
        // warning and return null.
        String[] components = componentName.trim().split(componentSeparator);
        if (components != null && components.length == componentPartsCount) {
            String packageName = components[0];
            String className = components[1];
            return new ComponentName(packageName, className);
        } else {
            LogUtil.w(TAG, "The component name is wrong: " + componentName);
            return null;
        }
    }

    private static Intent getLaunchIntent(PackageManager mPackageManager, String packageName) {
        Intent mainIntent = null;
        // Leanback launch intent is tried first; NoSuchMethodError on devices without it falls
        // back to the regular launch intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mainIntent = mPackageManager.getLeanbackLaunchIntentForPackage(packageName);
            } catch (NoSuchMethodError e) {
                // ignore, use old legacy launch intent
            }
        }
        if (mainIntent == null) {
            mainIntent = mPackageManager.getLaunchIntentForPackage(packageName);
        }

        if (mainIntent == null) {
            Intent launchActivityIntent = new Intent();
            launchActivityIntent.setPackage(packageName);
            List<ResolveInfo> resolved = mPackageManager.queryIntentActivities(launchActivityIntent, 0);
            // With no launch intent, the activities are sorted by display label and the first one
            // is used, so the choice depends on labels, not manifest order.
            Collections.sort(resolved, new ResolveInfo.DisplayNameComparator(mPackageManager));


            if (resolved.size() > 0) {
                ResolveInfo resolveInfo = resolved.get(0);

                ActivityInfo app = resolveInfo.activityInfo;

                ComponentName componentName =
                        new ComponentName(app.applicationInfo.packageName,
                                app.name);
                mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mainIntent.setComponent(componentName);
            }
        }
        return mainIntent;
    }

    private static ComponentName getComponentNameFromPackage(PackageManager mPackageManager, String packageName) {
        ComponentName launchIntentComponent;
        Intent launchIntent = getLaunchIntent(mPackageManager, packageName);
        if (launchIntent != null) {
            launchIntentComponent = launchIntent.getComponent();
        } else if (packageName != null) {
            try {
                ApplicationInfo mAppInfo = mPackageManager.getApplicationInfo(packageName, 0);
                if (mAppInfo != null && mAppInfo.className != null) {
                    launchIntentComponent = new ComponentName(packageName, mAppInfo.className);
                } else { launchIntentComponent = null; }
            } catch (PackageManager.NameNotFoundException e) { launchIntentComponent = null; }
        } else { launchIntentComponent = null; }
        return launchIntentComponent;
    }

    private static void installShortcut(
            Context context, String packageName, String className,
            String appName, Parcelable iconResource) {

        try {

            Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
            ComponentName componentName = new ComponentName(packageName, className);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(componentName));
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // Asks the receiving launcher not to add a second copy when the same shortcut already
            // exists.
            intent.putExtra("duplicate", false);
            context.sendBroadcast(intent);

            LogUtil.i(TAG, "Sent broadcast: " + intent.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Context createPackageContext(Context context, String packageName) {
        Context packageContext = null;

        try {
            // Code is loaded so the icon resource can be resolved from the target package; a
            // missing package is logged and yields null.
            packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY|Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e1) {
            LogUtil.d(TAG, "createPackageContext(): " + e1.getStackTrace());
        }

        return packageContext;
    }

    /**
     * Apply the MWC specific code override
     * @param context The current context.
     * @param idp The invariant device info.
     */
    public static void applyMwcWorkspaceOverrides(Context context, InvariantDeviceProfile idp) {
        int wikoWorkspaceResourceId = getWorkspaceByWikoEnvironment(context);
        LogUtil.d(TAG, "applyMwcWorkspaceOverrides");

        // 0 means no environment-specific workspace exists, so the profile's current default
        // layout is left as is.
        if (wikoWorkspaceResourceId != 0) {
            idp.defaultLayoutId = wikoWorkspaceResourceId;
        }
    }

    /**
     * Get the Workspace configuration based on the Wiko Environment property
     * @param context Context used
     * @return int resource Id containing an xml file or 0
     */
    public static int getWorkspaceByWikoEnvironment(Context context) {
        int workspaceXmlId = 0;
        String workspaceXmlName = null;

        try {
            String wikoEnvironmentName = PropertyUtils.getProp(context, "wiko.build.environment");
            // Throws NullPointerException when the property is absent; the catch below logs it and
            // the method returns 0.
            wikoEnvironmentName = wikoEnvironmentName.replace("-", "_");
            LogUtil.d(TAG, "Environment Name (cleaned): "+wikoEnvironmentName);

            // Retrieve a resource based on the given wiko environment, with '-' replaced by '_'.
            // So Workspace will be based on resource in the format: workspace_device_C0L1_G1_R1
            String workspaceXmlResourceName = "workspace_device_" + wikoEnvironmentName;
            LogUtil.i(TAG, "Grid resource name: "+workspaceXmlResourceName);

            // Get the resource name that is the name of a xml file
            int id = context.getResources().getIdentifier(workspaceXmlResourceName, "string", context.getPackageName());
            // Two-step lookup: the string resource holds the name of the XML layout, which is then
            // resolved as an xml resource; either id being 0 yields 0.
            if (id != 0) {
                workspaceXmlName = context.getString(id);
                if (workspaceXmlName != null) {
                    LogUtil.i(TAG, "workspace xml name: " + workspaceXmlName);
                    // Get the resource id of the xml file associated to the device
                    workspaceXmlId = context.getResources().getIdentifier(workspaceXmlName, "xml", context.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if associated resource was found or not
        if (workspaceXmlId != 0) {
            LogUtil.i(TAG, "workspace xml resource found: " + workspaceXmlName);
            return workspaceXmlId;
        } else {
            LogUtil.i(TAG, "workspace xml resource NOT found: " + workspaceXmlName);
            return 0;
        }
    }

    /**
     * Overrides the default workspace configuration
     * @param context Context
     * @param idp InvariantDeviceProfile
     * @param wikoResourceID id of the xml resource holding the wiko device profiles
     */
    private static void setWikoPredefinedDeviceProfiles(Context context, InvariantDeviceProfile idp, int wikoResourceID) {
        // Try to look up the device first using the wiko configuration.
        try (XmlResourceParser parser = context.getResources().getXml(wikoResourceID)) {
            final int depth = parser.getDepth();
            int type;
            // Walks until the end tag at the starting depth or end of document; nested tags at
            // deeper levels do not stop the loop.
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "profile".equals(parser.getName())) {
                    TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                            R.styleable.InvariantDeviceProfile);

                    // Every "profile" tag overwrites the layout id, so the last one in the file
                    // wins; a missing attribute sets it to 0.
                    idp.defaultLayoutId = a.getResourceId(0, 0);
                    a.recycle();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Parse failures are rethrown unchecked, so a malformed resource crashes the caller
            // instead of being ignored.
            throw new RuntimeException(e);
        }
    }
}
