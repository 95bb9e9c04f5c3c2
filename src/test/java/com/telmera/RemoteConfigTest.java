/*
 * Tests the network configuration client, the IP-to-country lookup, analytics sampling, event
 * naming, topic subscription and exception tracking, with the configuration and lookup URLs
 * pointed at a local loopback server through system properties. Each test programs server answers,
 * starts an asynchronous library call, and polls with await until its callback has run.
 * Configuration fetches go through fetch, which calls exit after every answer, so one test can
 * fetch several times and observe network, cache and invalid results in turn. Analytics singletons
 * are shared, so tests that change their settings put them back.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.networkconfig.BaseConfigs.ValueType;
import com.bravimex.networkconfig.IP2Location;
import com.bravimex.networkconfig.NWConfigs;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telmera.cmc.ConfigsBean;
import com.telmera.firebase.FirebaseEvent;
import com.telmera.firebase.NewFireBaseManager;
import com.telmera.firebase.TrackingFirebase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

import stubs.LoopbackServer;

/** Network configuration, country lookup, analytics sampling and topics, against the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Values document with the gray ratio left as a format slot; report_probability carries both a
     * normal and a gray value, so the chosen number shows which branch was taken, while
     * web_search_engine has only a normal value.
     */
    private static final String VALUES = "{\"gray_ratio\":%d,\"data\":["
            + "{\"param\":\"report_probability\",\"fromVersion\":1,\"value\":5000,\"grayValue\":7000},"
            + "{\"param\":\"web_search_engine\",\"fromVersion\":1,\"value\":\"bing\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        BaseConfigs.exit();
        server = new LoopbackServer();
        System.setProperty("nwconfigs.base_url", server.url());
        // The lookup is two steps: GET /ip2local.json returns the URL of the country endpoint,
        // which is then POSTed to and answers fr, which callers receive upper-cased as FR.
        System.setProperty("ip2location.url", server.url() + "/ip2local.json");
        server.answer("GET", "/ip2local.json", 200, "{\"ip2localUrl\":\"" + server.url() + "/country?from=app\"}")
                .answer("POST", "/country", 200, "{\"code\":0,\"data\":{\"country_id\":\"fr\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nwconfigs.base_url");
        System.clearProperty("ip2location.url");
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each pass so
     * callbacks posted there get to run; the final assertion checks once more after the loop.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The index entry's r field is FR, matching the country the lookup server reports, so the
     * client follows u to the values document.
     */
    private void serveIndex(String valuesPath) {
        server.answer("GET", "/config/com.telmera.launcher/config.json", 200,
                "{\"data\":[{\"r\":\"FR\",\"b\":\"default\",\"m\":\"default\",\"u\":\"" + server.url() + valuesPath
                        + "\",\"v\":\"1\"}]}");
    }

    /**
     * The callback writes into an array because a lambda cannot assign locals; slot 1 holding the
     * value type is the completion signal, since slot 0 can legitimately stay null, as in the
     * invalid case.
     */
    private Object[] fetch() throws InterruptedException {
        Object[] result = new Object[2];
        NWConfigs.getNWConfigs(context, ConfigsBean.class, (object, valueType) -> {
            result[0] = object;
            result[1] = valueType;
        });
        await(() -> result[1] != null);
        // Exits after every fetch so the next fetch in the same test starts a new request instead
        // of joining this one.
        BaseConfigs.exit();
        return result;
    }

    @Test
    public void configIsFetchedForTheCountryThenServedFromTheCache() throws Exception {
        serveIndex("/values.json");
        server.answer("GET", "/values.json", 200, String.format(VALUES, 100));

        Object[] result = fetch();
        assertEquals(ValueType.fromNetwork, result[1]);
        ConfigsBean bean = (ConfigsBean) result[0];
        assertEquals(5000, bean.getReport_probability().getValue());
        assertEquals("bing", bean.getWeb_search_engine().getValue());

        // With the server stopped, the second fetch can only answer from what the first one
        // stored.
        server.stop();
        result = fetch();
        assertEquals(ValueType.fromCache, result[1]);
        assertEquals(5000, ((ConfigsBean) result[0]).getReport_probability().getValue());
    }

    @Test
    public void grayReleaseIsPostedWithTheUuidAndPicksByTheDeviceId() throws Exception {
        serveIndex("/grayRelease/values.json");
        server.answer("POST", "/grayRelease/values.json", 200, String.format(VALUES, 50));
        // Two devices on either side of a 50 percent gray ratio: per the assertion messages this
        // one counts as device 34 and gets grayValue 7000, the other as device 99 and gets the
        // normal 5000.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "00000022");

        ConfigsBean bean = (ConfigsBean) fetch()[0];
        assertEquals("device 34 is within a gray ratio of 50", 7000, bean.getReport_probability().getValue());
        // The last recorded request is the values fetch, which for a grayRelease path is a POST
        // whose form body starts with uuid=.
        LoopbackServer.Request post = server.requests().get(server.requests().size() - 1);
        assertEquals("POST", post.method);
        assertTrue(post.body.startsWith("uuid="));

        // Clears the cached result so the second device makes a new request instead of receiving
        // the first device's values.
        NWConfigs.resetCacheData(context);
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "00000063");
        bean = (ConfigsBean) fetch()[0];
        assertEquals("device 99 is outside it", 5000, bean.getReport_probability().getValue());
    }

    @Test
    public void noMatchingConfigIsInvalidAndAServerDownKeepsTheOldCache() throws Exception {
        // The only entry is for US while the device resolves to FR, so no values URL is chosen and
        // the callback gets invalid with a null object.
        server.answer("GET", "/config/com.telmera.launcher/config.json", 200,
                "{\"data\":[{\"r\":\"US\",\"b\":\"default\",\"m\":\"default\",\"u\":\"x\",\"v\":\"1\"}]}");
        Object[] result = fetch();
        assertEquals(ValueType.invalid, result[1]);
        assertNull(result[0]);

        serveIndex("/values.json");
        server.answer("GET", "/values.json", 200, String.format(VALUES, 100));
        assertEquals(ValueType.fromNetwork, fetch()[1]);
        // A negative update duration makes the cached copy out of date, so with the server down
        // the client reports fromCacheTimeout but still hands back the old values.
        NWConfigs.setUpateDuring(context, -1);
        server.stop();
        result = fetch();
        assertEquals(ValueType.fromCacheTimeout, result[1]);
        assertEquals("bing", ((ConfigsBean) result[0]).getWeb_search_engine().getValue());
    }

    @Test
    public void anExitWhileTheCountryLookupRunsDropsItsAnswer() throws Exception {
        ValueType[] config = new ValueType[1];
        NWConfigs.getNWConfigs(context, ConfigsBean.class, (object, valueType) -> config[0] = valueType);
        // Exit straight after starting the fetch; waiting for a second, independent country lookup
        // gives the first lookup time to finish, and the config callback must still not have run.
        NWConfigs.exit();
        String[] country = new String[1];
        IP2Location.getCountryId(context, (countryId, type) -> country[0] = countryId);
        await(() -> country[0] != null);
        assertNull(config[0]);
    }

    @Test
    public void countryComesFromTheIpToCountryServer() throws Exception {
        String[] country = new String[1];
        IP2Location.getCountryId(context, (countryId, type) -> country[0] = countryId + "/" + type);
        await(() -> country[0] != null);
        assertEquals("FR/fromNetwork", country[0]);
        // Request 0 is the GET for the endpoint URL; request 1 is the country POST.
        assertEquals("POST", server.requests().get(1).method);
        assertEquals("/country", server.requests().get(1).path);
    }

    /**
     * The constructor is not public, so reflection builds an instance apart from the shared
     * singleton that reads the sampling preferences written just before.
     */
    private NewFireBaseManager freshManager() throws Exception {
        Constructor<NewFireBaseManager> c = NewFireBaseManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void dailySamplingLetsEventsThroughOrNot() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // commit writes synchronously, so the boundary is in place before the new manager reads
        // it; 10000 lets the event through and 0 blocks it.
        context.getSharedPreferences("new_firebase_config", 0).edit().putInt("probability_boundary", 10000).commit();
        NewFireBaseManager passing = freshManager();
        passing.setFirebaseHasEnabled(true, context);
        passing.sendEvent("sampled_in", new Bundle(), context);
        assertEquals("sampled_in", analytics.getLoggedEvents().get(analytics.getLoggedEvents().size() - 1).first);

        // frequency_time is reset together with the zero boundary; the check is only that the
        // logged event count does not grow.
        context.getSharedPreferences("new_firebase_config", 0).edit().putInt("probability_boundary", 0)
                .putLong("frequency_time", 0).commit();
        int before = analytics.getLoggedEvents().size();
        NewFireBaseManager failing = freshManager();
        failing.setFirebaseHasEnabled(true, context);
        failing.sendEvent("sampled_out", new Bundle(), context);
        assertEquals(before, analytics.getLoggedEvents().size());
    }

    @Test
    public void customEventsAreNamedByTheirCode() {
        // ALWAYS lets the event through regardless of sampling; the singleton is shared, so the
        // last line puts it back to AUTO.
        NewFireBaseManager.getInstance().setDevConfig(NewFireBaseManager.DEV_CONFIG_ALWAYS);
        NewFireBaseManager.getInstance().setFirebaseHasEnabled(true, context);
        Bundle bundle = new Bundle();
        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_PUSH_SHOW, context, bundle);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        android.util.Pair<String, Bundle> last = analytics.getLoggedEvents().get(analytics.getLoggedEvents().size() - 1);
        // The event code is not the event name: it is logged under one shared name, with push_show
        // carried in the data_type parameter.
        assertEquals("wiko_launcher_push", last.first);
        assertEquals("push_show", last.second.getString("data_type"));
        NewFireBaseManager.getInstance().setDevConfig(NewFireBaseManager.DEV_CONFIG_AUTO);
    }

    @Test
    public void topicsAreJoinedWithTheDeviceValues() {
        // The expected carrier id ABC is the segment of this overridden version string right after
        // V12.34; no country was looked up here, and US comes back as the country.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.custom.build.version", "XYZ-V12.34.ABC.01-X");
        String country = TrackingFirebase.subscribeTopic(context);
        assertEquals("US", country);
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(java.util.Arrays.asList(
                "Country-US", "PackageName-com.telmera.launcher", "SoftwareCarrierId-ABC")));
    }

    @Test
    public void trackedExceptionsCarryTheQueuedKeys() {
        // The key is set before the exception is logged, and both must reach Crashlytics: the same
        // exception object and the queued build_version value.
        com.telmera.wikotracking.TrackingUtils.getInstance().setCustomKeyValue("build_version", "V12.34");
        Exception failure = new IllegalStateException("push parse");
        com.telmera.wikotracking.TrackingUtils.getInstance().logException(failure);
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        assertEquals(failure, crashlytics.getRecordedExceptions().get(crashlytics.getRecordedExceptions().size() - 1));
        assertEquals("V12.34", crashlytics.getCustomKeys().get("build_version"));
    }
}
