/*
 * Checks how a SIM-based variant configuration is chosen from XML files in a launcher folder on
 * external storage, read, exported as a zip and acted on when the SIM changes. setUp turns on the
 * SD-card source through a system property, grants storage reading and writes six files; only
 * config-208-my_op.xml sets google_now_default_state to true, and each file's
 * wallpaper_default_theme echoes its own name. simulateSim fakes the SIM through system properties
 * and clears the VariantManager singleton. The last two tests rewrite the 20801 files to drive
 * SIM-change handling in a started launcher.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.telmera.variant.VariantConfiguration;
import com.telmera.variant.VariantManager;
import com.telmera.variant.VariantWorkspaceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.zip.ZipFile;

/** SIM-based variant configuration read from the SD card folder, with a simulated SIM. */
@RunWith(RobolectricTestRunner.class)
public class VariantTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File folder;

    /**
     * Nulls the named private static field on the given class by reflection, so no instance built
     * for an earlier SIM, locale or test is kept there.
     */
    static void reset(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes a configuration file, overwriting any earlier one of that name; the wallpaper item
     * holds the file name so getWallpaperDefaultTheme shows which file was parsed.
     */
    private void write(String name, String googleNowDefault) throws Exception {
        try (FileWriter w = new FileWriter(new File(folder, name))) {
            w.write("<configuration>\n"
                    + "  <item name=\"google_now_default_state\">" + googleNowDefault + "</item>\n"
                    + "  <item name=\"wallpaper_default_theme\">" + name + "</item>\n"
                    + "</configuration>\n");
        }
    }

    private void simulateSim(String code, String name) throws Exception {
        // wiko_sim_simul turns simulation on, and the other two force the code, MCC then MNC as in
        // 20801, and the operator name.
        ShadowSystemProperties.override("wiko_sim_simul", "true");
        ShadowSystemProperties.override("wiko_sim_force", code);
        ShadowSystemProperties.override("wiko_sim_name_force", name);
        // The manager is cleared after all three overrides so the next getInstance is built with
        // them.
        reset(VariantManager.class, "mInstance");
    }

    @Before
    public void setUp() throws Exception {
        // Points the variant code at external storage, where the files below are written;
        // READ_EXTERNAL_STORAGE is granted next.
        ShadowSystemProperties.override("wiko_config_sdcard", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // mkdirs leaves a folder that already exists as it is, and the writes below overwrite
        // earlier files.
        folder = new File(Environment.getExternalStorageDirectory(), "launcher");
        folder.mkdirs();
        // Default, country fr, MCC 208, MCC plus MNC 20801, the operator-named 208 file and a
        // 20801 default workspace.
        write("config.xml", "false");
        write("config-fr.xml", "false");
        write("config-208.xml", "false");
        write("config-20801.xml", "false");
        write("config-208-my_op.xml", "true");
        write("default_workspace-20801.xml", "false");
    }

    @Test
    public void theSimulatedSimPicksItsConfigurationAndItsValuesAreRead() throws Exception {
        // SIM name "My Op" becomes my_op, lower-cased with its space as an underscore, joined to
        // MCC 208 from 20801; that file wins over config-20801.xml and is the one whose Google Now
        // value is true.
        simulateSim("20801", "My Op");
        VariantConfiguration configuration = VariantManager.getInstance(context).getConfiguration();
        assertEquals("config-208-my_op.xml", configuration.getName());
        assertTrue(configuration.getGoogleNowDefaultState());
        assertEquals("config-208-my_op.xml", configuration.getWallpaperDefaultTheme());
    }

    @Test
    public void fileNamesArePreferredSpnThenMccMncThenMccThenCountryThenDefault() throws Exception {
        // Named Other, no operator file exists, so 20801 falls to config-20801.xml; 20810 has no
        // file of its own and falls to the MCC file config-208.xml.
        simulateSim("20801", "Other");
        assertEquals("config-20801.xml", VariantManager.getInstance(context).getConfiguration().getName());
        simulateSim("20810", "Other");
        assertEquals("config-208.xml", VariantManager.getInstance(context).getConfiguration().getName());
        // With the MCC file deleted, 31000 matches no code file, so the French locale, set before
        // the first getInstance after the reset, picks config-fr.xml.
        new File(folder, "config-208.xml").delete();
        simulateSim("31000", "Other");
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        assertEquals("config-fr.xml", VariantManager.getInstance(context).getConfiguration().getName());
        // No US file exists; simulateSim is not called again, so the manager is cleared by hand,
        // and the fallback config.xml gives Google Now false.
        java.util.Locale.setDefault(java.util.Locale.US);
        reset(VariantManager.class, "mInstance");
        VariantConfiguration fallback = VariantManager.getInstance(context).getConfiguration();
        assertEquals("config.xml", fallback.getName());
        assertFalse(fallback.getGoogleNowDefaultState());
    }

    @Test
    public void configurationFilesAreExportedAsOneZip() throws Exception {
        simulateSim("20801", "My Op");
        // The generator's singleton, in a field named instance, is cleared so it is built for this
        // activity.
        reset(VariantWorkspaceGenerator.class, "instance");
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VariantWorkspaceGenerator.getInstance(activity).getVariantConfigurationFiles();
        File zip = new File(context.getCacheDir(), "variant-config-files.zip");
        try (ZipFile z = new ZipFile(zip)) {
            // All six files written in setUp, and no more, must be in the zip in the cache
            // directory, including the operator file.
            assertEquals(6, z.size());
            assertNotNull(z.getEntry("config-208-my_op.xml"));
        }
        // After writing the zip the generator starts a chooser from the activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /** The 20801 configuration with SIM detection on, optional or not, and one more item. */
    private void simDetection(String optional, String item) throws Exception {
        // Rewrites config-20801.xml in place with detection on, the optional flag and one raw
        // extra item line; SIM name Other still picks this file.
        try (FileWriter w = new FileWriter(new File(folder, "config-20801.xml"))) {
            w.write("<configuration>\n"
                    + "  <item name=\"sim_detection_enable\">true</item>\n"
                    + "  <item name=\"sim_detection_is_optional\">" + optional + "</item>\n"
                    + "  " + item + "\n"
                    + "</configuration>\n");
        }
    }

    /**
     * Counts every row of the launcher's favorites table through its content provider;
     * try-with-resources closes the cursor.
     */
    private static int favorites(Context context) {
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.launcher3.LauncherSettings.Favorites.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aNewSimPromptsInTheLauncherAndRebuildsTheWorkspaceOnOk() throws Exception {
        LauncherTest.resetAppState();
        // Optional detection with its prompt text as JSON keyed by language; the en entry is the
        // message the dialog must show.
        simDetection("true", "<item name=\"sim_detection_notification\">{\"en\":\"Set up the home screen for your SIM?\"}</item>");
        android.content.ComponentName maps = LauncherTest.installApp(context, "com.example.maps", "Maps");
        // Mail gets a MAIN plus APP_EMAIL filter so the workspace's email intent can resolve to
        // it.
        android.content.IntentFilter email = new android.content.IntentFilter(Intent.ACTION_MAIN);
        email.addCategory(Intent.CATEGORY_APP_EMAIL);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(LauncherTest.installApp(context, "com.example.mail", "Mail"), email);
        // Maps in container -101 at screen 2, x 2, which the assertions find in the hotseat at
        // cellX 2; an uninstalled game at 0, 1, 1; and at 0, 3, 1 an uninstalled notes app with
        // the email intent as a second choice.
        try (FileWriter w = new FileWriter(new File(folder, "default_workspace-20801.xml"))) {
            w.write("<favorites xmlns:launcher=\"http://schemas.android.com/apk/res-auto/\">\n"
                    + "<resolve launcher:container=\"-101\" launcher:screen=\"2\" launcher:x=\"2\" launcher:y=\"0\">\n"
                    + "<favorite launcher:className=\"com.example.maps.Main\" launcher:packageName=\"com.example.maps\" /></resolve>\n"
                    + "<resolve launcher:screen=\"0\" launcher:x=\"1\" launcher:y=\"1\">\n"
                    + "<favorite launcher:className=\"com.example.game.Main\" launcher:packageName=\"com.example.game\" /></resolve>\n"
                    + "<resolve launcher:screen=\"0\" launcher:x=\"3\" launcher:y=\"1\">\n"
                    + "<favorite launcher:className=\"com.example.notes.Main\" launcher:packageName=\"com.example.notes\" />\n"
                    + "<favorite launcher:uri=\"#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_EMAIL;end\" /></resolve>\n"
                    + "</favorites>\n");
        }
        simulateSim("20801", "Other");
        WikoLauncherExtension launcher = LauncherTest.start();
        // A bare shortcut at desktop 0, 0, 0 puts one row in the table before the SIM change.
        com.android.launcher3.ShortcutInfo item = new com.android.launcher3.ShortcutInfo();
        item.intent = new Intent(Intent.ACTION_MAIN);
        launcher.getModelWriter().addItemToDatabase(item, com.android.launcher3.LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, 0);
        assertEquals(1, favorites(context));

        // The receiver is called directly in place of the system broadcast.
        new com.telmera.variant.VariantSimChangedReceiver().onReceive(context, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set up the home screen for your SIM?",
                shadowOf(prompt).getMessage().toString());
        // Accepting rebuilds from the 20801 workspace: two rows remain, Maps and the resolve whose
        // email intent finds Mail, so the earlier shortcut is not kept and the game is skipped.
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherTest.idle(200);
        assertEquals("the uninstalled game is skipped", 2, favorites(context));
        com.android.launcher3.ItemInfo hotseat = (com.android.launcher3.ItemInfo)
                launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0).getTag();
        assertEquals(maps, hotseat.getTargetComponent());
        assertEquals(2, hotseat.cellX);
    }

    @Test
    public void aSimCustomizationAddsTheShortcutsItsConfigurationNames() throws Exception {
        LauncherTest.resetAppState();
        // Not optional, and the configuration names Maps by package and class.
        simDetection("false", "<item name=\"shortcuts_added_sim_inserted\">[\"com.example.maps/com.example.maps.Main\"]</item>");
        android.content.ComponentName maps = LauncherTest.installApp(context, "com.example.maps", "Maps");
        // addActivityIfNotPresent returns the activity's info, through which Maps' application
        // gets a platform icon resource.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps).applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        simulateSim("20801", "Other");
        LauncherTest.start();

        new com.telmera.variant.VariantSimChangedReceiver().onReceive(context, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        Intent shortcut = null;
        // Scans every broadcast sent and keeps the last INSTALL_SHORTCUT one, whose shortcut
        // intent must target Maps.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) shortcut = sent;
        }
        assertNotNull("the SIM's shortcut is asked for", shortcut);
        assertEquals(maps, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
    }
}
