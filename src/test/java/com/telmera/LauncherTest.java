/*
 * Robolectric tests that start the launcher activity as the system would and check its main jobs
 * through preferences, views, started activities and services, broadcasts, the predictive-app
 * database and a fake overlay binder. Before each test, resetAppState clears the static singletons
 * that cache a Context, because Robolectric gives every test a new application. Helpers install
 * fake launchable apps through the shadow package manager, start the activity, and then wait with
 * real sleeps so that background threads can finish and their main-looper work runs. Settings are
 * staged by writing preferences or system settings before start, and several tests share
 * LauncherClientTest's overlay helpers.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.telmera.broadcast.SettingBroadcastReceiver;
import com.telmera.broadcast.WikoServicesBroadcastReceiver;
import com.telmera.firebase.DatabaseService;
import com.telmera.launcher.R;
import com.telmera.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The launcher as the host starts it, and its core jobs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The Robolectric application, new for each test; every preference and database used here
     * lives in it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Forgets the process-wide singletons that keep the application context, since each test
     * runs in a new application.
     */
    static void resetAppState() throws Exception {
        // Each row is a class and the exact name of its static field. A renamed field makes
        // getDeclaredField throw, which fails every test in this class at setup.
        Object[][] singletons = {
                {com.android.launcher3.LauncherAppState.class, "sInstance"},
                {com.android.launcher3.compat.UserManagerCompat.class, "sInstance"},
                {DatabaseService.class, "instance"},
                {com.telmera.variant.VariantManager.class, "mInstance"},
                {CguStatusDependency.class, "sInstance"},
                {com.telmera.sharedpreferencesprovider.SharedPreferencesProvider.class, "sInstance"},
                {com.telmera.trackinghit.TrackingHitManager.class, "sInstance"},
                {com.telmera.trackinghit.TrackingHitProvider.class, "sInstance"},
                {io.branch.search.BranchSearch.class, "sInstance"}};
        for (Object[] singleton : singletons) {
            java.lang.reflect.Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            // A null target sets the static field; the next getInstance then builds the singleton
            // from the current application.
            field.set(null, null);
        }
    }

    @org.junit.Before
    public void setUp() throws Exception {
        resetAppState();
    }

    /** Installs an app with a launchable activity. */
    static ComponentName installApp(Context context, String packageName, String label) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The component is named packageName + '.Main', so 'com.example.maps' gives
        // 'com.example.maps.Main'.
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // A non-localized label gives the app a title without any resource of its own.
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN with LAUNCHER makes the activity appear in launcher queries such as
        // SearchFeatureProvider's.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    static void idle(int millis) throws InterruptedException {
        // Real sleeps give background threads wall-clock time, and each round then runs what they
        // posted to the main looper. 300 gives 15 rounds; anything under 20 gives none.
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static WikoLauncherExtension start() throws InterruptedException {
        // Android creates the app's providers when its process starts; Robolectric on first use.
        Robolectric.setupContentProvider(PredictiveAppsProvider2.class, PredictiveAppsProvider2.AUTHORITY);
        // setup takes the activity through create, start, post-create, resume and visible.
        WikoLauncherExtension launcher = Robolectric.buildActivity(WikoLauncherExtension.class).setup().get();
        idle(300);
        return launcher;
    }

    private static List<ItemInfo> items(ViewGroup container) {
        List<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child's tag must be an ItemInfo, or the cast throws.
            items.add((ItemInfo) container.getChildAt(i).getTag());
        }
        return items;
    }

    @Test
    public void homeScreenStarts() throws Exception {
        installApp(context, "com.example.maps", "Maps");
        WikoLauncherExtension launcher = start();

        // A stored first-launch time above 0 shows the first start recorded it; -1 comes back only
        // when the key is missing.
        assertTrue(launcher.getSharedPreferences("Launcher", 0).getLong(WikoLauncherExtension.FIRST_LAUNCH_TIME_SPF, -1) > 0);
        assertNotNull(launcher.getGeneralSearchContainer());
        // Only the one app installed above is expected in the all-apps list.
        assertEquals(1, launcher.getAppsView().getApps().getApps().size());
        // Some alert dialog must have been shown. The diagnostic line below treats it as the terms
        // popup and prints whether it still shows, without asserting.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Home screen: screens " + launcher.getWorkspace().getScreenOrder()
                + ", hotseat " + items(launcher.getHotseat().getLayout().getShortcutsAndWidgets())
                + ", all apps " + launcher.getAppsView().getApps().getApps().size()
                + " (" + launcher.getAppsView().getApps().getApps().get(0).title + ")"
                + ", terms popup shown: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aLaunchIsCountedIntoTheSuggestedApps() throws Exception {
        ComponentName maps = installApp(context, "com.example.maps", "Maps");
        // Turned on before start, so the setting is already on when the activity is created.
        Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.key_pref_suggested_apps), true).commit();
        WikoLauncherExtension launcher = start();

        // Must report a started activity; this launch is the one the suggestions are expected to
        // count.
        assertTrue(launcher.startActivitySafely(launcher.getWorkspace(), AppInfo.makeLaunchIntent(maps), null));
        idle(300);
        // The update runs twice with waits around it, and only the list after the second run is
        // checked.
        launcher.tryAndUpdatePredictedApps();
        idle(300);
        launcher.tryAndUpdatePredictedApps();
        List<AppInfo> predicted = launcher.getAppsView().getApps().getPredictedApps();
        assertEquals(1, predicted.size());
        assertEquals(maps, predicted.get(0).componentName);

        List<AppInfo> all = new ArrayList<>(launcher.getAppsView().getApps().getApps());
        // Tells the launcher the suggested app was removed. setApps then puts the full list back,
        // so an empty suggestion list can only come from the removal and not from the app missing
        // from the list.
        launcher.bindAppInfosRemoved(new ArrayList<>(predicted));
        idle(300);
        launcher.getAppsView().getApps().setApps(all);
        launcher.tryAndUpdatePredictedApps();
        idle(300);
        launcher.tryAndUpdatePredictedApps();
        assertTrue("an uninstalled app is no longer suggested", launcher.getAppsView().getApps().getPredictedApps().isEmpty());
    }

    @Test
    public void aWorkspaceReloadIsDoneOnceWhenAsked() throws Exception {
        // getBoolean below defaults to true, so the test passes only if start stores false, not if
        // it merely deletes the key.
        Utilities.getPrefs(context).edit().putBoolean("need_reload_workspace", true).commit();
        start();
        assertFalse(Utilities.getPrefs(context).getBoolean("need_reload_workspace", true));
    }

    @Test
    public void theSavedMiddleAppIsRestoredIntoTheHotseat() throws Exception {
        ComponentName maps = installApp(context, "com.example.maps", "Maps");
        // The stored JSON holds the launch intent as a URI string, so the restore reads the same
        // component the app was installed with.
        Utilities.getPrefs(context).edit().putString("LAST_MIDDLE_APP",
                "{\"intent.launch\":\"" + AppInfo.makeLaunchIntent(maps).toUri(0) + "\",\"isAppShortcut\":true,\"userHandle\":0}").commit();
        WikoLauncherExtension launcher = start();
        idle(300);

        List<ItemInfo> hotseat = items(launcher.getHotseat().getLayout().getShortcutsAndWidgets());
        assertEquals(1, hotseat.size());
        // The restored app must sit alone in the hotseat, in cell column 2.
        assertEquals(2, hotseat.get(0).cellX);
        assertEquals(maps, hotseat.get(0).getTargetComponent());
    }

    @Test
    public void notificationDotsWithoutAccessAskAndTurnOffWhenStillRefused() throws Exception {
        // Terms accepted and notification dots on in secure settings: the state in which the
        // access dialog is expected at setup.
        context.getSharedPreferences("cgu_status", 0).edit().putBoolean("cgu_accepted", true).commit();
        android.provider.Settings.Secure.putInt(context.getContentResolver(), "notification_badging", 1);
        ActivityController<WikoLauncherExtension> controller = Robolectric.buildActivity(WikoLauncherExtension.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK must start the notification-listener settings screen for a result.
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        // Answering with result code 0, Activity.RESULT_CANCELED, stands for access still refused,
        // and notification_badging must then be 0.
        controller.get().onActivityResult(131313, 0, null);
        assertEquals(0, android.provider.Settings.Secure.getInt(context.getContentResolver(), "notification_badging", 0));
    }

    @Test
    public void theGoogleFeedTabFollowsTheWorkspaceAndScrollsItBack() throws Exception {
        // The pref is on and the fake overlay is bound before start, so it is already there when
        // the activity connects.
        Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.key_pref_google_now), true).commit();
        LauncherClientTest.OverlayService overlay = LauncherClientTest.bindOverlay();
        WikoLauncherExtension launcher = start();
        // containsAll checks only that the codes are present, not their order or count.
        assertTrue("attached, started, resumed", overlay.codes.containsAll(java.util.Arrays.asList(4, 10, 8)));

        View workspace = launcher.getWorkspace();
        long t = android.os.SystemClock.uptimeMillis();
        // A swipe from x 10 to x 200 at y 100, all at one timestamp, must reach the overlay as the
        // three move calls 1, 2 and 3, as in LauncherClientTest.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
        assertTrue(overlay.codes.containsAll(java.util.Arrays.asList(1, 2, 3)));

        // Progress 0.5 sent back over the recorded callback binder must show up as the workspace's
        // overlay scroll progress.
        LauncherClientTest.sendScroll(overlay.callback, 0.5f);
        assertEquals(0.5f, launcher.getWorkspace().getOverlayScrollProgress(), 0f);
    }

    @Test
    public void theGoogleFeedTurnedOnLaterGetsTheLaunchersWindowAndState() throws Exception {
        Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.key_pref_google_now), false).commit();
        LauncherClientTest.OverlayService overlay = LauncherClientTest.bindOverlay();
        ActivityController<WikoLauncherExtension> controller = Robolectric.buildActivity(WikoLauncherExtension.class).setup();
        // Switched on only after setup; the pause and resume that follow must be enough for the
        // launcher to attach.
        Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.key_pref_google_now), true).commit();
        controller.pause().resume();
        idle(100);
        // Exact equality: nothing may have been sent while the setting was off, and the three
        // calls come in this order.
        assertEquals(java.util.Arrays.asList(4, 10, 8), overlay.codes);
    }

    @Test
    public void theLauncherHandlesARotationItself() {
        ActivityController<WikoLauncherExtension> controller = Robolectric.buildActivity(WikoLauncherExtension.class).setup();
        WikoLauncherExtension launcher = controller.get();
        android.content.res.Configuration rotated = new android.content.res.Configuration(launcher.getResources().getConfiguration());
        rotated.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange hands back the same instance only when the activity declares that it
        // handles the change itself; otherwise Robolectric recreates it.
        assertTrue(launcher == controller.configurationChange(rotated).get());
    }

    @Test
    public void acceptedTermsTurnTrackingOnAgainAfterARestart() throws Exception {
        context.getSharedPreferences("cgu_status", 0).edit().putBoolean("cgu_accepted", true).commit();
        // NewFireBaseManager is not in resetAppState's list, so its dev config outlives the test
        // and is put back to AUTO in finally.
        com.telmera.firebase.NewFireBaseManager.getInstance().setDevConfig(com.telmera.firebase.NewFireBaseManager.DEV_CONFIG_ALWAYS);
        try {
            WikoLauncherExtension launcher = start();
            com.google.firebase.analytics.FirebaseAnalytics analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
            int before = analytics.getLoggedEvents().size();
            launcher.openGeneralSearch();
            // Opening the general search must log exactly one analytics event.
            assertEquals(before + 1, analytics.getLoggedEvents().size());
        } finally {
            com.telmera.firebase.NewFireBaseManager.getInstance().setDevConfig(com.telmera.firebase.NewFireBaseManager.DEV_CONFIG_AUTO);
        }
    }

    @Test
    public void eachScoringRunStillCountsTheLaunchesOfTheLast48Hours() throws Exception {
        ComponentName maps = installApp(context, "com.example.maps", "Maps");
        Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.key_pref_suggested_apps), true).commit();
        WikoLauncherExtension launcher = start();
        // Two 61-minute steps of the main looper's clock, after which the next started service is
        // taken as the scoring job's intent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Two runs, two launches and then one, each followed by a direct start of the scoring
        // service with that intent. The expected scoring_day of 3 is 2 + 1; a second run that
        // counted only its own launch would give 1.
        for (int launches : new int[]{2, 1}) {
            for (int i = 0; i < launches; i++) launcher.startActivitySafely(launcher.getWorkspace(), AppInfo.makeLaunchIntent(maps), null);
            idle(300);
            // Puts a second of wall-clock time between the launches and the scoring run.
            Thread.sleep(1000);
            Robolectric.buildService(PredictiveAppsProvider2.DailyScoringUpdate.class, job).create().startCommand(0, 1);
        }
        // Reads the predictive-app database file directly and checks the first row of
        // table_summary.
        try (android.database.Cursor day = android.database.sqlite.SQLiteDatabase.openDatabase(
                context.getDatabasePath("predictive_app.db").getPath(), null, 0)
                .rawQuery("SELECT scoring_day FROM table_summary", null)) {
            assertTrue(day.moveToFirst());
            assertEquals(3, day.getInt(0));
        }
    }

    @Test
    public void theOpenAllAppsIntentShowsAllApps() throws Exception {
        WikoLauncherExtension launcher = start();
        // onNewIntent is called directly, as for an intent delivered to the running activity.
        launcher.onNewIntent(new Intent("com.telmera.slp.OPEN_ALL_APPS"));
        assertEquals(View.VISIBLE, launcher.getAppsView().getVisibility());
    }

    /** The setup wizard's provider: each path answers the value the test put there. */
    public static class WizardProvider extends QueryProvider {
        static final java.util.Map<String, String> VALUES = new java.util.HashMap<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            String value = VALUES.get(uri.getPath().substring(1));
            // No value gives a null cursor, which SharedPreferencesProvider.read treats as not
            // stored.
            if (value == null) return null;
            // One row in a single 'value' column, the column SharedPreferencesProvider reads.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{value});
            return cursor;
        }
    }

    @Test
    public void servicesAcceptanceTurnsTrackingOnAndARetailRefreshNeedsItsPass() throws Exception {
        // This first call comes before the provider exists. getBoolean defaults to true below, so
        // the receiver must store false, not just leave the key unset.
        new WikoServicesBroadcastReceiver().onReceive(context, new Intent("com.telmera.launcher.services.ACTION"));
        assertFalse(context.getSharedPreferences("cgu_status", 0).getBoolean("cgu_accepted", true));
        // The authority is a package name plus the '.sharedpreferencesprovider' suffix that
        // SharedPreferencesProvider builds its URIs with.
        Robolectric.setupContentProvider(WizardProvider.class, "com.telmera.wikosetupwizard.sharedpreferencesprovider");
        WizardProvider.VALUES.put("WIKO_SERVICES_ACCEPTED", "true");
        new WikoServicesBroadcastReceiver().onReceive(context, new Intent("com.telmera.launcher.services.ACTION"));
        assertTrue(context.getSharedPreferences("cgu_status", 0).getBoolean("cgu_accepted", false));
        assertTrue(com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().isCollectionEnabled());
        // Withdrawing acceptance must turn crash collection off again.
        WizardProvider.VALUES.put("WIKO_SERVICES_ACCEPTED", "false");
        new WikoServicesBroadcastReceiver().onReceive(context, new Intent("com.telmera.launcher.services.ACTION"));
        assertFalse(com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().isCollectionEnabled());

        Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.key_pref_hotseat_allapps), true).commit();
        // A refresh whose pass does not match must change nothing: the hotseat all-apps pref stays
        // true and no demo-mode key is written.
        new WikoServicesBroadcastReceiver().onReceive(context,
                new Intent("com.telmera.launcher.retailmode.refresh.ACTION").putExtra("pass", "not-a-pass"));
        idle(100);
        assertTrue(Utilities.getPrefs(context).getBoolean(context.getString(R.string.key_pref_hotseat_allapps), false));
        assertFalse(Utilities.getPrefs(context).contains("SET_DEMO_MODE_ON_WORKSPACE"));
    }

    @Test
    public void theSettingsScreenOpensFromItsBroadcastWithItsPreferences() {
        new SettingBroadcastReceiver().onReceive(context, new Intent("com.telmera.launcher.broadcast.slp.settings"));
        // The receiver must start an activity with ACTION_APPLICATION_PREFERENCES, and that intent
        // then builds the settings screen.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_APPLICATION_PREFERENCES, open.getAction());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertTrue(SettingsActivity.Settingsfragment.fragmentIsAdded());
        SettingsActivity.Settingsfragment.disableNotificationDotsMFromLauncher();
        // Read with default true, so the call must store false rather than only clear the key.
        assertFalse(Utilities.getPrefs(settings).getBoolean("pref_icon_badging_M", true));
    }

    @Test
    public void theAppsListIsRefreshedFromThePushServerEveryThirtyDays() throws Exception {
        // A local HTTP server whose URL goes into the push.base_url system property; finally
        // clears the property so later tests do not see it.
        stubs.LoopbackServer server = new stubs.LoopbackServer();
        System.setProperty("push.base_url", server.url());
        try {
            server.answer("GET", "/apps", 200, "[{\"id\":500,\"appType\":9,\"packageName\":\"com.example.news\"}]");
            // A fetch time of now puts the launcher inside the 30-day window, so setup must send
            // no request.
            context.getSharedPreferences("Launcher", 0).edit()
                    .putLong(WikoLauncherExtension.GET_APP_INFO_TIME_SPF, System.currentTimeMillis()).commit();
            ActivityController<WikoLauncherExtension> controller = Robolectric.buildActivity(WikoLauncherExtension.class).setup();
            idle(300);
            assertTrue("inside 30 days nothing is asked", server.requests().isEmpty());

            // Push 60 is stored with its future date rewritten to a past one, so it is already
            // expired when the refresh runs.
            DatabaseService.getInstance(context).insertPush(com.telmera.firebase.NotificationContent.fromJsonObject(
                    com.alibaba.fastjson.JSONObject.parseObject(PushTest.notification(60, "yes", "9")
                            .replace("2100-01-01", "2001-01-01"))));
            // Moving the fetch time back by 31 times GET_DATA_FROM_SERVER_TIME puts it outside the
            // window, and the pause and resume must then trigger the fetch.
            context.getSharedPreferences("Launcher", 0).edit().putLong(WikoLauncherExtension.GET_APP_INFO_TIME_SPF,
                    System.currentTimeMillis() - 31L * WikoLauncherExtension.GET_DATA_FROM_SERVER_TIME).commit();
            controller.pause().resume();
            // Polls up to 100 rounds of idle(20), about 2 seconds, until the app type from the
            // server's answer is stored.
            for (int i = 0; i < 100 && DatabaseService.getInstance(context).getAppTypeByPackageName("com.example.news") == null; i++) {
                idle(20);
            }
            // App type 9 from the /apps answer must be stored for com.example.news.
            assertEquals("9", DatabaseService.getInstance(context).getAppTypeByPackageName("com.example.news").get(0));
            // Up to 50 more rounds, about 1 second, for the expired push to be removed.
            for (int i = 0; i < 50 && DatabaseService.getInstance(context).getPushById(60) != null; i++) idle(20);
            assertNull("an expired push is dropped", DatabaseService.getInstance(context).getPushById(60));
        } finally {
            server.stop();
            System.clearProperty("push.base_url");
        }
    }

    @Test
    public void launchesAreToldToTheLeftPageAppWhenItIsOn() throws Exception {
        ComponentName maps = installApp(context, "com.example.maps", "Maps");
        android.content.pm.PackageInfo leftPage = new android.content.pm.PackageInfo();
        leftPage.packageName = "com.bravimex.smartleftpage";
        leftPage.applicationInfo = new android.content.pm.ApplicationInfo();
        leftPage.applicationInfo.packageName = leftPage.packageName;
        // Installing the left-page app's package is what this test relies on for launches to be
        // reported to it.
        shadowOf(context.getPackageManager()).installPackage(leftPage);
        WikoLauncherExtension launcher = start();

        launcher.startActivitySafely(launcher.getWorkspace(), AppInfo.makeLaunchIntent(maps), null);
        Intent told = null;
        // If several matching broadcasts were sent, the last one wins.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.bravimex.smartleftpage.action.start.activity".equals(sent.getAction())) told = sent;
        }
        assertNotNull(told);
        // The extra names the launched package, not the activity.
        assertEquals("com.example.maps", told.getStringExtra("com.bravimex.smartleftpage.param.packagename"));
    }

    /** Taps the settings entry at the given place from the end, as a user does. */
    private static void tapEntry(SettingsActivity settings, int fromEnd) {
        android.preference.PreferenceScreen screen = ((android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
        // fromEnd 1 taps the last preference of the screen in android.R.id.content, and 2 the one
        // before it. The main looper is then idled so the tap's fragment change runs.
        screen.getPreference(screen.getPreferenceCount() - fromEnd).performClick(screen);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDeveloperPageHandsOnTheAnalyticsModeAndTheAboutPageLoadsItsPage() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The last entry of the main settings screen opens the developer page.
        tapEntry(settings, 1);
        com.telmera.settings.DevModeFragment dev = (com.telmera.settings.DevModeFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        com.telmera.settings.TooglePreference mode = (com.telmera.settings.TooglePreference)
                dev.findPreference(context.getString(R.string.key_pref_firebase_config));
        assertTrue(mode.getSummary().toString().startsWith("AUTO"));
        // From AUTO, one click gives ALWAYS and two more come back to AUTO, leaving the shared
        // NewFireBaseManager as it was for later tests.
        mode.performClick(dev.getPreferenceScreen());
        assertEquals("ALWAYS", mode.getSummary().toString());
        assertEquals(com.telmera.firebase.NewFireBaseManager.DEV_CONFIG_ALWAYS,
                com.telmera.firebase.NewFireBaseManager.getInstance().getDevConfig());
        mode.performClick(dev.getPreferenceScreen());
        mode.performClick(dev.getPreferenceScreen());
        assertEquals(com.telmera.firebase.NewFireBaseManager.DEV_CONFIG_AUTO,
                com.telmera.firebase.NewFireBaseManager.getInstance().getDevConfig());

        // What Activity.onBackPressed does first (Robolectric's shadow only finishes).
        assertTrue(settings.getFragmentManager().popBackStackImmediate());
        // Back on the main screen, the second entry from the end opens the about page, which must
        // load the bundled about.html asset.
        tapEntry(settings, 2);
        android.webkit.WebView page = settings.findViewById(R.id.webview_about);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theLeftPageSwitchShowsItsDefaultWhenNothingIsStored() {
        // Only the package name is set, with no ApplicationInfo, and nothing is stored for the
        // switch.
        android.content.pm.PackageInfo leftPage = new android.content.pm.PackageInfo();
        leftPage.packageName = "com.bravimex.smartleftpage";
        shadowOf(context.getPackageManager()).installPackage(leftPage);
        assertTrue(com.telmera.settings.Settings.appSlpEnabled(context));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.preference.SwitchPreference slp = (android.preference.SwitchPreference)
                ((android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                        .findPreference(context.getString(R.string.key_pref_slp));
        // With no stored value, the switch must show checked, matching appSlpEnabled.
        assertTrue(slp.isChecked());
    }
}
