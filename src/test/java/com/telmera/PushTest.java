/*
 * Drives the push pipeline under Robolectric. A data-only RemoteMessage reaches
 * MyFirebaseMessagingService, which requests a job; the test starts MyJobService with it, and the
 * job fetches the notification from a LoopbackServer whose URL arrives through the push.base_url
 * property. Results are read back from the shadow NotificationManager, started activities and
 * services, broadcasts and the DatabaseService singleton. Other tests enter later steps directly,
 * through the receiver or notification services, with rows inserted by hand. Because work runs on
 * background threads and the main looper, helpers poll with short, bounded sleeps while idling the
 * looper.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.telmera.firebase.App;
import com.telmera.firebase.DatabaseService;
import com.telmera.firebase.MyFirebaseMessagingService;
import com.telmera.firebase.MyJobService;
import com.telmera.trackinghit.TrackingHitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.LoopbackServer;

/** Push messages: from the message to the push server, the notification and the local database. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server per test, started in setUp and stopped in tearDown; tests register answers on
     * it and read back the requests it received.
     */
    private LoopbackServer server;

    /**
     * Builds the server's JSON for one notification with a single message. The window from 2000 to
     * 2100 and a wait of 0 put the current time inside it, while triggered and appType decide
     * whether the push is held for an app launch. Tests derive variants with String.replace on
     * exact pieces of this text, and replace does nothing when a piece is missing, so editing the
     * template can quietly change what those tests check.
     */
    static String notification(int id, String triggered, String appType) {
        return "{\"id_notif\":" + id + ",\"title\":\"Weekend deals\",\"channel_id\":\"RECOMMENDATION\","
                + "\"notification_type\":\"1\",\"sub_type\":\"3\",\"lockscreen_display\":\"true\","
                + "\"triggered_condition\":\"" + triggered + "\",\"app_type\":\"" + appType + "\","
                + "\"start_date\":\"2000-01-01 00:00:00\",\"end_date\":\"2100-01-01 00:00:00\",\"wait_time\":\"0\","
                + "\"messages\":[{\"id\":1,\"pic\":\"null\",\"msg\":\"Up to 50% off\","
                + "\"openConfigure\":\"https://shop.example/deals\"}]}";
    }

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // The property must be set before any service reads it, so the push client talks to this
        // server. The app state is reset and the database singleton created up front for each
        // test.
        System.setProperty("push.base_url", server.url());
        LauncherTest.resetAppState();
        DatabaseService.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps this server's address from reaching other test classes.
        System.clearProperty("push.base_url");
    }

    /**
     * Builds a data-only message for the given channel and id, as notification type 1 with
     * lockscreen display on; "push-server" is only the builder's destination argument.
     */
    private static RemoteMessage message(String channel, int id) {
        Map<String, String> data = new HashMap<>();
        data.put("channel_id", channel);
        data.put("id_notif", String.valueOf(id));
        data.put("notification_type", "1");
        data.put("lockscreen_display", "true");
        return new RemoteMessage.Builder("push-server").setData(data).build();
    }

    /** Runs the job service for the next start the job dispatcher asked for. */
    private MyJobService runScheduledJob() {
        // getNextStartedService removes the intent it returns, so each call consumes one job
        // request; startCommand uses flags 0 and start id 1.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("a job was scheduled", job);
        return Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
    }

    /** Waits until the service has finished all its jobs and stopped itself. */
    private static void awaitFinished(android.app.Service service) throws InterruptedException {
        // Polls for up to 150 × 20 ms = 3 s, idling the main looper each time, until stopSelf has
        // been called.
        for (int i = 0; i < 150 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the job finished", shadowOf(service).isStoppedBySelf());
    }

    private void offline() {
        // A null active network makes connectivity checks report that the device is offline.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void awaitNotification() throws InterruptedException {
        // Waits up to 300 × 20 ms = 6 s for any notification to be posted.
        for (int i = 0; i < 300 && shadowOf(notifications()).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aPushIsFetchedShownAndStored() throws Exception {
        // GET /notification answers with notification 42, which is neither triggered nor bound to
        // an app type.
        server.answer("GET", "/notification", 200, notification(42, "no", ""));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 42));
        runScheduledJob();
        awaitNotification();
        // The row may be written after the notification is posted, so the database is polled
        // separately for up to 2 s.
        for (int i = 0; i < 100 && DatabaseService.getInstance(context).getNotificationById(42) == null; i++) Thread.sleep(20);

        // The notification is posted under id_notif itself, and the fetch carries that id as a
        // query parameter.
        assertNotNull(shadowOf(notifications()).getNotification(42));
        assertEquals("/notification?id=42", server.requests().get(0).path);
        assertEquals("Weekend deals", DatabaseService.getInstance(context).getNotificationById(42).getNotifTitle());
    }

    @Test
    public void anUnknownChannelSchedulesNothing() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("PROMO", 43));
        // PROMO is not a channel that leads to a job, so no service start is queued at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aServerFailureShowsNothing() throws Exception {
        // No answer is registered for the fetch of 44. The test waits for the one request, then
        // 200 ms more, and expects neither a notification nor a row.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 44));
        runScheduledJob();
        for (int i = 0; i < 50 && server.requests().isEmpty(); i++) Thread.sleep(20);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.requests().size());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(DatabaseService.getInstance(context).getNotificationById(44));
    }

    @Test
    public void aStoredPushIsShownWhenAnAppOfItsTypeIsLaunched() throws Exception {
        // triggered_condition "yes" with app_type "7" makes the job store the push in the push
        // table without showing it.
        server.answer("GET", "/notification", 200, notification(45, "yes", "7"));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 45));
        runScheduledJob();
        for (int i = 0; i < 100 && DatabaseService.getInstance(context).getPushById(45) == null; i++) Thread.sleep(20);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // The launched package is entered as an app of type 7, the push's app_type, before
        // appLaunched is called.
        App game = new App();
        game.setId(100);
        game.setAppType(7);
        game.setPackageName("com.example.game");
        DatabaseService.getInstance(context).insertApps(Collections.singletonList(game));
        TrackingHitManager.getInstance(context).appLaunched(context, "com.example.game");
        Intent trigger = null;
        // The trigger broadcast may come from a background thread, so sent broadcasts are scanned
        // every 20 ms for up to 2 s. The test then hands it to NotificationReceiver itself, which
        // queues a second job that shows the push.
        for (int i = 0; i < 100 && trigger == null; i++) {
            Thread.sleep(20);
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (MyJobService.TRIGGERED_NOTIFICATION_ACTION.equals(sent.getAction())) trigger = sent;
            }
        }
        assertNotNull(trigger);
        new MyFirebaseMessagingService.NotificationReceiver().onReceive(context, trigger);
        runScheduledJob();
        awaitNotification();
        assertNotNull(shadowOf(notifications()).getNotification(45));
    }

    /**
     * Parses the JSON with fastjson into a NotificationContent, so tests can insert rows directly
     * without going through the server.
     */
    private static com.telmera.firebase.NotificationContent stored(String json) {
        return com.telmera.firebase.NotificationContent.fromJsonObject(com.alibaba.fastjson.JSONObject.parseObject(json));
    }

    private void handle(Intent intent) throws InterruptedException {
        // Starts the service with the intent and gives its work 300 ms before idling the main
        // looper; results must be ready within that time.
        Robolectric.buildService(com.telmera.firebase.HandleNotificationService.class, intent).create().startCommand(0, 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationActionsOpenTheLinkThePlayStoreAndForgetACancelledPush() throws Exception {
        // OPEN_URI_ACTION is expected to start an activity whose data is the given URL.
        Intent open = new Intent(context, com.telmera.firebase.HandleNotificationService.class)
                .setAction("OPEN_URI_ACTION").putExtra("openUrl_param", "https://shop.example/deals")
                .putExtra("notification_id_param", 42);
        handle(open);
        assertEquals("https://shop.example/deals",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        DatabaseService.getInstance(context).insertNotification(stored(notification(46, "no", "").replace(
                "\"openConfigure\"", "\"appPackage\":\"com.example.game\",\"appName\":\"Game\",\"openConfigure\"")));
        handle(new Intent(context, com.telmera.firebase.HandleNotificationService.class)
                .setAction("DOWNLOAD_APK_ACTION").putExtra("notification_id_param", 46));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", store.getDataString());

        handle(new Intent(context, com.telmera.firebase.HandleNotificationService.class)
                .setAction("NOTIFICATION_CANCEL_ACTION").putExtra("notification_id_param", 46));
        assertNull(DatabaseService.getInstance(context).getNotificationById(46));
    }

    @Test
    public void nextOnABannerRedrawsItWithTheNextMessage() throws Exception {
        // Type 2 with First and Second prepended and the template's message rewritten to Third, so
        // the list is First, Second, Third.
        String banner = notification(47, "no", "").replace("\"notification_type\":\"1\"", "\"notification_type\":\"2\"")
                .replace("\"messages\":[", "\"messages\":[{\"id\":2,\"pic\":\"\",\"msg\":\"First\"},{\"id\":3,\"pic\":\"\",\"msg\":\"Second\"},")
                .replace("\"pic\":\"null\",\"msg\":\"Up to 50% off\"", "\"pic\":\"\",\"msg\":\"Third\"");
        DatabaseService.getInstance(context).insertNotification(stored(banner));
        // NEXT_ACTION from index 0 should redraw notification 47 at index 1, which the expanded
        // view shows as Second.
        Intent next = new Intent(context, MyFirebaseMessagingService.NotificationReceiver.class).setAction("NEXT_ACTION")
                .putExtra("current_index_param", 0).putExtra("notification_id_param", 47);
        new MyFirebaseMessagingService.NotificationReceiver().onReceive(context, next);
        runScheduledJob();
        awaitNotification();
        // apply inflates the RemoteViews into real views so the text can be read.
        android.view.View big = shadowOf(notifications()).getNotification(47).bigContentView.apply(context, null);
        assertEquals("Second", ((android.widget.TextView) big.findViewById(com.telmera.launcher.R.id.expand_desc_content_tv)).getText().toString());
    }

    /**
     * Sends an action for one message index of a notification to NotificationReceiver, runs the
     * job it queues and returns that job's service.
     */
    private MyJobService action(String action, int index, int id) {
        new MyFirebaseMessagingService.NotificationReceiver().onReceive(context,
                new Intent(context, MyFirebaseMessagingService.NotificationReceiver.class).setAction(action)
                        .putExtra("current_index_param", index).putExtra("notification_id_param", id));
        return runScheduledJob();
    }

    @Test
    public void aSurveyAnswerIsSentWithTheSelectedItems() throws Exception {
        // Type 8, sub_type 5, with Sport prepended, gives two items: Sport at index 0 and the
        // template's message at index 1. The server answers both the fetch and the survey POST.
        String survey = notification(48, "no", "").replace("\"notification_type\":\"1\"", "\"notification_type\":\"8\"")
                .replace("\"sub_type\":\"3\"", "\"sub_type\":\"5\"")
                .replace("\"messages\":[", "\"messages\":[{\"id\":11,\"pic\":\"\",\"msg\":\"Sport\"},");
        server.answer("GET", "/notification", 200, survey).answer("POST", "/survey", 200, "ok");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("SURVEY", 48));
        runScheduledJob();
        awaitNotification();
        for (int i = 0; i < 100 && DatabaseService.getInstance(context).getNotificationById(48) == null; i++) Thread.sleep(20);

        // The selection of index 1 gets 300 ms to finish before the submit, which must POST with
        // body "1".
        action("SELECTED_ACTION", 1, 48);
        Thread.sleep(300);
        action("SURVEY_ACTION", 0, 48);
        for (int i = 0; i < 100 && server.requests().size() < 2; i++) Thread.sleep(20);
        assertEquals("POST", server.requests().get(1).method);
        assertEquals("1", server.requests().get(1).body);

        // Offline, the submit job must still stop itself, and the latest toast must be the network
        // tip.
        offline();
        awaitFinished(action("SURVEY_ACTION", 0, 48));
        assertEquals(context.getString(com.telmera.launcher.R.string.notification_survery_network_tips),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushForAnotherSegmentIsNotFetched() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("channel_id", "INFO");
        data.put("id_notif", "49");
        data.put("lockscreen_display", "true");
        // The segmentation package is not installed, so the job is expected to run without
        // fetching anything; this data carries no notification_type.
        data.put("segmentation_package_name", "com.example.not.installed");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push-server").setData(data).build());
        runScheduledJob();
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void notificationHelpersOpenTheirLinkAndTellOfAnInstalledApp() throws Exception {
        // The helper posts under id 1. Its content intent is run through
        // ExecuteNotificationService by hand, which must open the URL and cancel notification 1.
        com.telmera.notification.NotificationUtils.sendBasicNotificationWithRedirection(context, "Update",
                "A new version is ready", "https://shop.example/update");
        android.app.Notification update = shadowOf(notifications()).getNotification(1);
        assertEquals("Update", shadowOf(update).getContentTitle());
        Intent redirection = shadowOf(update.contentIntent).getSavedIntent();
        Robolectric.buildService(com.telmera.firebase.ExecuteNotificationService.class, redirection).create().startCommand(0, 1);
        Thread.sleep(300);
        assertEquals("https://shop.example/update",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull("the tapped notification is closed", shadowOf(notifications()).getNotification(1));

        LauncherTest.installApp(context, "com.example.game", "Game");
        com.telmera.notification.NotificationUtils.setAppHasInstalledNotification(context, "com.example.game", "45");
        // Notification 1 was cancelled above, so the single notification left is the one
        // announcing the installed app.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    /** Taps the view of the shown notification's expanded layout and returns what it sent. */
    private Intent tap(int id, int viewId) {
        // Clicking a view of the inflated layout fires its PendingIntent. A queued service start
        // is returned if there is one, otherwise the latest broadcast.
        android.view.View big = shadowOf(notifications()).getNotification(id).bigContentView.apply(context, null);
        big.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (sent != null) return sent;
        java.util.List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    /**
     * Uses the caller's type and sub_type 2, with Maps and Notes prepended, each with a package
     * and a download link. The list is Maps, Notes, then the template's message.
     */
    private String apps(int id, int type) {
        return notification(id, "no", "").replace("\"notification_type\":\"1\"", "\"notification_type\":\"" + type + "\"")
                .replace("\"sub_type\":\"3\"", "\"sub_type\":\"2\"").replace("\"messages\":[", "\"messages\":["
                        + "{\"id\":21,\"pic\":\"\",\"msg\":\"Maps\",\"appPackage\":\"com.example.maps\",\"downloadConfigure\":\"https://dl.example/maps\"},"
                        + "{\"id\":22,\"pic\":\"\",\"msg\":\"Notes\",\"appPackage\":\"com.example.notes\",\"downloadConfigure\":\"https://dl.example/notes\"},");
    }

    /**
     * Runs the whole path for one push: answer, message, job. It then waits for a notification and
     * for the row.
     */
    private void show(String json, String channel, int id) throws Exception {
        server.answer("GET", "/notification", 200, json);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message(channel, id));
        runScheduledJob();
        awaitNotification();
        for (int i = 0; i < 100 && DatabaseService.getInstance(context).getNotificationById(id) == null; i++) Thread.sleep(20);
    }

    @Test
    public void eachSurveyCellSelectsItsOwnItemAndTheSubmitControlShowsItsWord() throws Exception {
        show(notification(51, "no", "").replace("\"notification_type\":\"1\"", "\"notification_type\":\"8\"")
                .replace("\"messages\":[", "\"messages\":[{\"id\":11,\"pic\":\"\",\"msg\":\"Sport\"},{\"id\":12,\"pic\":\"\",\"msg\":\"Music\"},"),
                "SURVEY", 51);
        // Three cells cover the two prepended items plus the template's message; each tap must
        // carry its own index 0, 1 or 2.
        int[] cells = {com.telmera.launcher.R.id.first_content_rl, com.telmera.launcher.R.id.second_content_rl,
                com.telmera.launcher.R.id.third_content_rl};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(i, tap(51, cells[i]).getIntExtra("current_index_param", -1));
        }
        android.view.View big = shadowOf(notifications()).getNotification(51).bigContentView.apply(context, null);
        assertEquals(context.getString(com.telmera.launcher.R.string.notification_button_submit),
                ((android.widget.TextView) big.findViewById(com.telmera.launcher.R.id.survery_tv)).getText().toString());
    }

    @Test
    public void aGridDownloadCellDownloadsItsOwnAppAndOnlyTitleLayoutsHaveDismiss() throws Exception {
        // Maps is installed before the grid is shown, and the grid's content view must lack the
        // dismiss button. The first cell is then expected to download Notes, the package after
        // Maps.
        LauncherTest.installApp(context, "com.example.maps", "Maps");
        show(apps(52, 4), "RECOMMENDATION", 52);
        android.app.Notification shown = shadowOf(notifications()).getNotification(52);
        assertNull(shown.contentView.apply(context, null).findViewById(com.telmera.launcher.R.id.dissmiss_btn));
        Intent download = tap(52, com.telmera.launcher.R.id.first_content_rl);
        handle(download);
        assertEquals("market://details?id=com.example.notes",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withTheInstallerInstalledADownloadGoesToIt() throws Exception {
        // With the installer package present, a download at index 1 must go out as a broadcast
        // addressed to that package instead of starting a store activity.
        android.content.pm.PackageInfo installer = new android.content.pm.PackageInfo();
        installer.packageName = "com.telmera.packageinstaller";
        installer.setLongVersionCode(1001001);
        shadowOf(context.getPackageManager()).installPackage(installer);
        DatabaseService.getInstance(context).insertNotification(stored(apps(53, 3)));
        handle(new Intent(context, com.telmera.firebase.HandleNotificationService.class)
                .setAction("DOWNLOAD_APK_ACTION").putExtra("notification_id_param", 53).putExtra("current_index_param", 1));
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.telmera.packageinstaller", sent.get(sent.size() - 1).getPackage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDismissIsStoredAsTheNotificationsStatus() throws Exception {
        DatabaseService.getInstance(context).insertNotification(stored(notification(54, "no", "")));
        // The dismiss action through ExecuteNotificationService is expected to record status code
        // 12 on the stored row.
        Robolectric.buildService(com.telmera.firebase.ExecuteNotificationService.class,
                new Intent(context, com.telmera.firebase.ExecuteNotificationService.class)
                        .setAction("NOTIFICATION_ACTION_DISMISS").putExtra("NOTIFICATION_ID", 54)).create().startCommand(0, 1);
        Thread.sleep(300);
        assertEquals(12, DatabaseService.getInstance(context).getNotificationById(54).getStatusCode());
    }

    @Test
    public void aPushAlreadyShownIsNotFetchedAgainAndItsJobFinishes() throws Exception {
        // Row 55 already exists, so the job must finish by itself without any request to the
        // server.
        DatabaseService.getInstance(context).insertNotification(stored(notification(55, "no", "")));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 55));
        awaitFinished(runScheduledJob());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aPushWhoseImagesCannotLoadOfflineFinishesItsJob() throws Exception {
        // An answer is registered, but the device is offline; the job must still stop itself, and
        // nothing may be shown.
        server.answer("GET", "/notification", 200, notification(57, "no", ""));
        offline();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 57));
        awaitFinished(runScheduledJob());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aSuppressedNotificationDoesNotSilenceTheNextOneOfTheService() throws Exception {
        LauncherTest.installApp(context, "com.example.maps", "Maps");
        // Type 4 whose only message names an installed app; the first job must show nothing.
        server.answer("GET", "/notification", 200, notification(58, "no", "")
                .replace("\"notification_type\":\"1\"", "\"notification_type\":\"4\"")
                .replace("\"openConfigure\"", "\"appPackage\":\"com.example.maps\",\"openConfigure\""));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 58));
        // The first job request runs on a controller kept for reuse, so the second push reaches
        // the same service instance.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.android.controller.ServiceController<MyJobService> service =
                Robolectric.buildService(MyJobService.class, first).create().startCommand(0, 1);
        awaitFinished(service.get());
        assertTrue("every app of the grid is installed", shadowOf(notifications()).getAllNotifications().isEmpty());

        server.answer("GET", "/notification", 200, notification(59, "no", ""));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("RECOMMENDATION", 59));
        // The same service receives the second request with start id 2 and must still post
        // notification 59.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        awaitNotification();
        assertNotNull(shadowOf(notifications()).getNotification(59));
    }

    @Test
    public void appsAreStoredAllOrNoneAndTheFirstLoadLeavesTheDatabaseOpen() throws Exception {
        App game = new App();
        game.setId(101);
        game.setAppType(7);
        game.setPackageName("com.example.game");
        // insertApps returns false when a list repeats an id.
        assertFalse("the same id twice is refused", DatabaseService.getInstance(context).insertApps(java.util.Arrays.asList(game, game)));

        // Deleting the file makes the helper create the database anew, and the apps table fills
        // after the first open. The count is polled for up to 2 s, then read again 200 ms later on
        // the same handle, which works only while that database is still open and unchanged.
        context.deleteDatabase("notification.db");
        android.database.sqlite.SQLiteDatabase db = new com.telmera.firebase.NotificationOpenHelper(context).getWritableDatabase();
        long apps = 0;
        for (int i = 0; i < 100 && apps == 0; i++) {
            Thread.sleep(20);
            apps = android.database.DatabaseUtils.queryNumEntries(db, "apps");
        }
        assertTrue(apps > 0);
        Thread.sleep(200);
        assertEquals(apps, android.database.DatabaseUtils.queryNumEntries(db, "apps"));
    }
}
