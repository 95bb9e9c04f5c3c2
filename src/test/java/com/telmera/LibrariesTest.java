/*
 * Exercises the app's utility libraries, one behaviour per test, under Robolectric against the
 * application's real resources, system services and shared preferences. Each test calls a library
 * directly with fixed inputs and compares the result with a value worked out by hand. Where work
 * goes to another thread, the test polls and idles the main looper until the callback lands. Two
 * tests clear a singleton through VariantTest.reset: one to start from an empty cache, the other
 * to act like a new process. The one test that replaces the default uncaught-exception handler
 * restores it before returning.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.StringElement;
import com.telmera.manager.AlarmManager;
import com.telmera.security.Security;
import com.telmera.utils.FormatUtils;
import com.telmera.utils.SoftwareUtils;
import com.telmera.utils.StringUtils;
import com.telmera.utils.ThreadBlock;
import com.telmera.utils.ZipUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import static org.robolectric.Shadows.shadowOf;

/** The project's libraries, each by its purpose, through the real resources. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    /**
     * The Robolectric application, shared by every test here as the Context from which the
     * libraries read resources, system services and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatUtilsReadsCountryCodesAndUnits() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM country set to France, the library is expected to return the calling code
        // 33 rather than the ISO letters.
        shadowOf(tm).setSimCountryIso("fr");
        assertEquals("33", FormatUtils.getPhoneNumberCountryCode(context));

        // 3725 s = 3600 + 2 × 60 + 5, hence one hour, two minutes and five seconds.
        assertEquals("1 h 2 min 5 s", FormatUtils.timeFormat(context, 3725));
        assertEquals("500 m", FormatUtils.distanceFormat(context, 500));
        // 1999 m comes out as 1 km, so kilometres are cut down rather than rounded up to 2, while
        // 500 m stays in metres.
        assertEquals("1 km", FormatUtils.distanceFormat(context, 1999));
    }

    @Test
    public void stringUtilsRemovesAccentsThroughTheAccentsArray() {
        // Each accented letter, capital É included, maps to its bare letter, while spaces and
        // plain letters pass through unchanged.
        assertEquals("Elephant a Ceret", StringUtils.removeAccents(context, "Éléphant à Céret"));
    }

    @Test
    public void securityDigestsAndRoundTrips() {
        // The expected digest is the standard SHA-1 test vector for "abc", written as 40 lowercase
        // hex characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Security.digestSHA1("abc"));
        // Key and IV are 16 ASCII characters each, so 16 bytes apiece when encoded as ASCII or
        // UTF-8.
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        String encrypted = Security.encryptAES(key, "hello launcher", iv);
        // The ciphertext must differ from the plaintext, and decrypting with the same key and IV
        // must give the text back exactly.
        assertNotEquals("hello launcher", encrypted);
        assertEquals("hello launcher", Security.decryptAES(key, encrypted, iv));
        // The DES pair takes no IV and is checked only as a round trip.
        assertEquals("secret", Security.decryptDES("a des key", Security.encryptDES("a des key", "secret")));

        // é takes two bytes in UTF-8, so this round trip would fail if the text encoding lost or
        // split that character.
        assertEquals("h\u00e9llo launcher", Security.decryptAES(key, Security.encryptAES(key, "h\u00e9llo launcher", iv), iv));
        // A package that is not installed must yield null rather than throw.
        assertNull(Security.getCertificateSHA1Fingerprint(context, "com.example.not.installed"));
    }

    @Test
    public void configElementsTakeValueVersionAndGrayValue() throws Exception {
        // fromVersion feeds the version number, value the normal value, and grayValue the value
        // read when the second argument is true.
        JSONObject json = new JSONObject("{\"fromVersion\":3,\"value\":10,\"grayValue\":20}");
        IntElement plain = IntElement.fromJson(json, false);
        assertEquals(3, plain.getVersionNo());
        assertEquals(10, plain.getValue());
        // With the gray flag set, the same JSON yields 20 from grayValue instead of 10.
        assertEquals(20, IntElement.fromJson(json, true).getValue());
        // No gray value: the gray read falls back to the value.
        JSONObject text = new JSONObject("{\"fromVersion\":1,\"value\":\"bing\"}");
        assertEquals("bing", StringElement.fromJson(text, true).getValue());
        // BooleanElement has a one-argument fromJson with no gray flag.
        assertTrue(BooleanElement.fromJson(new JSONObject("{\"fromVersion\":1,\"value\":true}")).getValue());
    }

    @Test
    public void alarmRunsAtMostOncePerDelay() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        AlarmManager alarms = AlarmManager.getInstance(context);
        // The task counts its runs in the AtomicInteger, so each step can check exactly how many
        // have happened.
        alarms.newAlarm("test-alarm", 60_000, runs::incrementAndGet);
        alarms.tryRun("test-alarm");
        assertEquals("a new alarm waits a full delay", 0, runs.get());

        // A delay of -1 makes any elapsed time enough, so the next tryRun fires at once.
        alarms.setAlarmDelay("test-alarm", -1);
        alarms.tryRun("test-alarm");
        assertEquals(1, runs.get());
        // The 60 s delay is restored right after a run, so tryRunAll finds too little time elapsed
        // and the count stays at 1.
        alarms.setAlarmDelay("test-alarm", 60_000);
        alarms.tryRunAll();
        assertEquals(1, runs.get());

        // A new process registers the alarm again: the time of the last run is kept.
        context.getSharedPreferences("test-alarm", 0).edit().putLong("LAST_RUN", System.currentTimeMillis() - 120_000).commit();
        // Clearing mInstance makes getInstance build a new manager, as a fresh process would. The
        // preferences were written with commit just before, so the new manager reads a last run
        // 120 s back, past the 60 s delay.
        VariantTest.reset(AlarmManager.class, "mInstance");
        // newAlarm returns an object whose no-argument tryRun is expected to fire once, raising
        // the count to 2.
        AlarmManager.getInstance(context).newAlarm("test-alarm", 60_000, runs::incrementAndGet).tryRun();
        assertEquals(2, runs.get());
    }

    @Test
    public void threadBlockRunsOffTheMainThreadAndReportsOnIt() throws Exception {
        // The latch proves that run executed on the worker, and result[0] receives what
        // onTerminate reports.
        CountDownLatch ran = new CountDownLatch(1);
        Object[] result = new Object[1];
        ThreadBlock.newThread("test", context, new ThreadBlock.OnThread() {
            @Override
            public Object run() {
                ran.countDown();
                return "done";
            }

            @Override
            public void onTerminate(Object r, Exception e) {
                result[0] = r;
            }
        });
        // run happens on another thread, so up to five seconds are allowed for it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // onTerminate is expected on the main thread, which Robolectric only drains when idled, so
        // this loop idles it every 20 ms for about one second at most.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("done", result[0]);

        IllegalStateException failure = new IllegalStateException("no database");
        // With null as the first argument, the exception thrown from run is still expected to
        // reach onTerminate as e.
        ThreadBlock.addSingleTask(null, "failing", context, new ThreadBlock.OnThread() {
            @Override
            public Object run() {
                throw failure;
            }

            @Override
            public void onTerminate(Object r, Exception e) {
                result[0] = e;
            }
        });
        // result[0] already holds "done", so the loop waits for the exception object itself rather
        // than for null.
        for (int i = 0; i < 50 && result[0] != failure; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("a failed task is reported", failure, result[0]);
    }

    @Test
    public void aQuitHandlerThreadEndsAndASimpleTaskNeedsNoContext() throws Exception {
        // The pair holds the thread and its handler. Quitting the handler first hands
        // addSingleTask a handler that can no longer take messages.
        android.util.Pair<android.os.HandlerThread, com.telmera.utils.MyHandler> pair = ThreadBlock.createHandlerThread2("quitting");
        pair.second.quit();
        ThreadBlock.addSingleTask(pair.second, pair.first, "quitting", context, new ThreadBlock.OnThread() {
            @Override
            public Object run() {
                return null;
            }

            @Override
            public void onTerminate(Object r, Exception e) {
            }
        });
        // The quit thread must end within two seconds.
        pair.first.join(2000);
        assertFalse("the quit thread is replaced, not left running", pair.first.isAlive());

        java.util.List<Throwable> crashes = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is swapped for one that records crashes, because an exception thrown
        // on the new thread would otherwise not fail the test. The finally restores it for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            CountDownLatch ran = new CountDownLatch(1);
            // OnSimpleThread takes no context and returns no result. newThread returns the Thread,
            // which is joined for up to two seconds before the latch is read.
            ThreadBlock.newThread("simple", null, (ThreadBlock.OnSimpleThread) ran::countDown).join(2000);
            assertEquals(0, ran.getCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The recorded throwables form the failure message, so any crash shows its cause.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void reflectionMakesAnObjectWithOrWithoutArguments() {
        // With no arguments the builder comes out empty; with {"ab"} it is built holding "ab".
        assertEquals("", com.telmera.utils.ReflectionUtils.newInstanceWithClassName("java.lang.StringBuilder").toString());
        assertEquals("ab", com.telmera.utils.ReflectionUtils.newInstanceWithClassName("java.lang.StringBuilder", new Object[]{"ab"}).toString());
    }

    @Test
    public void aPackageBroadcastBringsAnAddedAppIntoTheCachedLists() throws Exception {
        // Clears the cached optimizer, so the count below is taken from a fresh instance.
        VariantTest.reset(com.telmera.utils.PackageManagerOptimizer.class, "instance");
        com.telmera.utils.PackageManagerOptimizer cache = com.telmera.utils.PackageManagerOptimizer.getInstance(context);
        int before = cache.getInstalledApplications(0).size();
        android.content.pm.PackageInfo added = new android.content.pm.PackageInfo();
        added.packageName = "com.example.added";
        added.applicationInfo = new android.content.pm.ApplicationInfo();
        added.applicationInfo.packageName = added.packageName;
        // The package is installed through the shadow package manager, then the broadcast is
        // delivered by hand to a receiver bound to this cache. The cached list must grow by
        // exactly one.
        shadowOf(context.getPackageManager()).installPackage(added);
        cache.new PackageManagerOptimizerReceiver().onReceive(context,
                new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.added")));
        assertEquals(before + 1, cache.getInstalledApplications(0).size());
    }

    @Test
    public void softwareUtilsParsesTheCustomBuildString() {
        // Two layouts of the build property are expected to parse: in the first the carrier id
        // follows the version number, in the second it comes before it.
        ShadowSystemProperties.override("ro.custom.build.version", "XYZ-V12.34.ABC.01-X");
        assertEquals("ABC", SoftwareUtils.getSoftwareCarrierId(context));
        assertEquals("V12", SoftwareUtils.getSoftwareMainVersion(context));
        ShadowSystemProperties.override("ro.custom.build.version", "XYZ-DEF-V12.34-01-5");
        assertEquals("DEF", SoftwareUtils.getSoftwareCarrierId(context));
    }

    @Test
    public void zipUtilsArchivesEachFileByName() throws Exception {
        File dir = context.getCacheDir();
        File a = new File(dir, "config.xml");
        try (FileWriter w = new FileWriter(a)) {
            w.write("<config/>");
        }
        File zip = new File(dir, "out.zip");
        ZipUtils.zip(new String[]{a.getAbsolutePath()}, zip.getAbsolutePath());
        try (ZipFile z = new ZipFile(zip)) {
            // The entry is named after the file's bare name, not its absolute path. Its
            // uncompressed size is the 9 characters of "<config/>".
            assertEquals(9, z.getEntry("config.xml").getSize());
        }
    }
}
