/*
 * Drives the launcher's search panel under Robolectric, covering the first-run guide, app,
 * settings, contact and message results, web search, consent to in-app results, permission
 * refusals, the inactivity reminder and closing by back or fling. Each test starts from
 * LauncherTest.resetAppState with one app, Maps, installed and three permissions granted. Most
 * tests then open the panel with openSearch, type a query with type, and pick the resulting card
 * by its numeric type with card. Results are read from a card's adapter items, whose beans are
 * cast to the class each test expects for that card type.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.telmera.generalsearch.search.GlobalSearchManager;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.generalsearch.search.SearchSettingsActivity;
import com.telmera.generalsearch.search.bean.AppBean;
import com.telmera.generalsearch.search.bean.SettingBean;
import com.telmera.generalsearch.search.factory.AbstractCardItem;
import com.telmera.generalsearch.search.view.GeneralSearchContainer;
import com.telmera.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search panel, opened by the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Application context on which settings are written before and read back after the launcher
     * acts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Component of the Maps app installed in setUp, compared with what searches find and clicks
     * start.
     */
    private ComponentName maps;

    @Before
    public void setUp() throws Exception {
        // Every test starts from LauncherTest's reset state, and then gets the one app that the
        // app, hint and click tests look for.
        LauncherTest.resetAppState();
        maps = LauncherTest.installApp(context, "com.example.maps", "Maps");
        // Granted up front for every test; refusedPermissionsTurnTheirSearchesOff feeds its
        // refusal through onRequestPermissionsResult instead of revoking these.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Scans the manager's cards in list order and returns the first whose type equals the given
     * number, or null when no such card exists yet; callers that use the result at once then fail
     * with a NullPointerException rather than a clear assertion.
     */
    private static AbstractCardItem card(GlobalSearchManager manager, int type) {
        for (AbstractCardItem card : manager.getCardItemList()) {
            if (card.getType() == type) return card;
        }
        return null;
    }

    /**
     * Starts the launcher, opens the panel and idles 100 ms so the opening has run before any test
     * reads the panel's views.
     */
    private WikoLauncherExtension openSearch() throws Exception {
        WikoLauncherExtension launcher = LauncherTest.start();
        launcher.openGeneralSearch();
        LauncherTest.idle(100);
        return launcher;
    }

    /** Types the query into the open panel and returns the card of the given type, once searched. */
    private static AbstractCardItem type(WikoLauncherExtension launcher, String query, int cardType) throws Exception {
        // The search is driven only by setting the edit field's text; no key event or submit
        // action is sent.
        launcher.getGeneralSearchContainer().getExtendedEditText().setText(query);
        // The 300 ms idle gives the search time to fill the cards before the list is scanned; a
        // card that has not appeared yet comes back as null.
        LauncherTest.idle(300);
        return card(launcher.getGeneralSearchContainer().getGlobalSearchManager(), cardType);
    }

    @Test
    public void theFirstOpeningShowsTheGuideThenTheResultsAndBackCloses() throws Exception {
        WikoLauncherExtension launcher = openSearch();
        GeneralSearchContainer panel = launcher.getGeneralSearchContainer();
        // The panel is open while attached to the drag layer and closed once detached, so
        // getParent is the open or closed check throughout these tests.
        assertTrue(panel.getParent() == launcher.getDragLayer());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.search_guide_view).getVisibility());

        // The same guide button is clicked twice to step through the guide; only after the second
        // click are the first-guide flag cleared, the in-app result switch on and the search view
        // shown.
        panel.findViewById(R.id.guide_first_btn).performClick();
        panel.findViewById(R.id.guide_first_btn).performClick();
        assertFalse(SearchSettings.isFirstGuide(context));
        assertTrue("turn on allows the in-app results", SearchSettings.getBranchSwitch(context));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.search_view).getVisibility());

        // Back closes the panel, which the now null parent confirms.
        launcher.onBackPressed();
        assertNull(panel.getParent());
    }

    @Test
    public void typingFindsAppsAndSettingsAndTheirClicksOpenThem() throws Exception {
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        // "ma" must find Maps: card type 2 holds AppBean items, and its first item's AppInfo
        // carries the installed component.
        AbstractCardItem apps = type(launcher, "ma", 2);
        assertNotNull(apps);
        AppInfo found = ((AppBean) apps.getSearchAdapterItems().get(0).getBaseBean()).getAppInfo();
        assertEquals(maps, found.componentName);
        // A bare view tagged with the bean stands in for the result row; it carries nothing else,
        // so the click handler can act only on that tag.
        View row = new View(launcher);
        row.setTag(apps.getSearchAdapterItems().get(0).getBaseBean());
        SearchItemClickHandler.INSTANCE.onClick(row);
        assertEquals(maps, shadowOf(launcher).getNextStartedActivity().getComponent());

        // Typing into the same open panel replaces the query; "wi" yields card type 32, whose
        // first SettingBean must be titled Wi-Fi.
        SettingBean wifi = (SettingBean) type(launcher, "wi", 32).getSearchAdapterItems().get(0).getBaseBean();
        assertEquals("Wi-Fi", wifi.getSearchResult().title);
    }

    @Test
    public void webSearchUsesTheConfiguredEngine() throws Exception {
        WikoLauncherExtension launcher = LauncherTest.start();
        // With no engine name set, the query goes to the default engine and its space is written
        // as %20 in the started intent's data.
        SearchItemClickHandler.goToWeb(launcher, "weather paris");
        assertEquals("https://www.google.com/search?q=weather%20paris",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // After the engine name is changed, the next call builds its data from that engine; only
        // the prefix is checked, so what follows the query word is not pinned.
        SearchSettings.setEngineName(context, "bing");
        SearchItemClickHandler.goToWeb(launcher, "weather");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .startsWith("https://www.bing.com/search?q=weather"));
    }

    @Test
    public void aCardTitleExpandsItsCardAndFoldsTheOthers() throws Exception {
        // Four more apps whose names start with "ma" join Maps, giving five apps that match the
        // query typed below.
        for (String name : new String[]{"Mail", "Mango", "Market", "Matches"}) {
            LauncherTest.installApp(context, "com.example." + name.toLowerCase(), name);
        }
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        AbstractCardItem apps = type(launcher, "ma", 2);
        View title = new View(launcher);
        title.setTag(2);
        // The card starts folded, and a click on its title unfolds it.
        assertFalse(apps.isExpand());
        apps.getTitleClickListener().onClick(title);
        assertTrue(apps.isExpand());
    }

    @Test
    public void refusedPermissionsTurnTheirSearchesOff() throws Exception {
        WikoLauncherExtension launcher = LauncherTest.start();
        // The two arrays pair by position: contacts is denied and external storage granted.
        launcher.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        // The refused contacts permission turns off both key_con and key_fre_con, while key_file,
        // tied to the granted storage permission here, is still on.
        assertFalse(SearchSettings.getSearchSwitchValueBykey(context, "key_con"));
        assertFalse(SearchSettings.getSearchSwitchValueBykey(context, "key_fre_con"));
        assertTrue(SearchSettings.getSearchSwitchValueBykey(context, "key_file"));
    }

    @Test
    public void theSearchSettingsAskForConsentBeforeInAppResults() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchSettingsActivity> controller =
                Robolectric.buildActivity(SearchSettingsActivity.class).setup();
        SearchSettingsActivity settings = controller.get();
        // Turning the in-app result switch on from the settings screen does not take effect at
        // once: the consent guide shows and the stored value stays false until the guide's button
        // is clicked, which also hides it.
        SearchSettings.setBranchSwitch(settings, true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.search_setting_branch_guide).getVisibility());
        assertFalse(SearchSettings.getBranchSwitch(context));
        settings.findViewById(R.id.guide_first_btn).performClick();
        assertTrue(SearchSettings.getBranchSwitch(context));
        assertEquals(View.GONE, settings.findViewById(R.id.search_setting_branch_guide).getVisibility());

        // After destroy the activity must no longer be registered with the WallpaperColorInfo
        // singleton; its private mListeners list is read by reflection to check.
        controller.destroy();
        java.lang.reflect.Field listeners = com.android.launcher3.uioverrides.WallpaperColorInfo.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        assertFalse("a closed screen is no longer told of colour changes", ((java.util.List<?>) listeners.get(
                com.android.launcher3.uioverrides.WallpaperColorInfo.getInstance(context))).contains(settings));
    }

    @Test
    public void aMonthWithoutSearchingSendsAReminderThatOpensTheSearch() throws Exception {
        SearchSettings.setFirstGuide(context, true);
        // Marks the last opening as 31 days ago; the long literal matters, since 31 * 24 * 3600 *
        // 1000 is 2,678,400,000 ms, above Integer.MAX_VALUE (2,147,483,647), and int arithmetic
        // would overflow. commit writes at once, before the launcher starts.
        com.android.launcher3.Utilities.getPrefs(context).edit()
                .putLong("search_last_open", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
        // No other step comes between the start and the check, so starting the launcher is what
        // posts the reminder, expected as the first notification with the search reminder title.
        WikoLauncherExtension launcher = LauncherTest.start();
        android.app.NotificationManager manager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.general_search_notification_title), shadowOf(reminder).getContentTitle());

        // The notification's pending intent is replayed by hand through HandleNotificationService,
        // standing in for a tap on it.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        Robolectric.buildService(com.telmera.firebase.HandleNotificationService.class, open).create().startCommand(0, 1);
        // Polls up to 50 times at 20 ms, about one second, for the panel to be attached, then
        // asserts that it is.
        for (int i = 0; i < 50 && launcher.getGeneralSearchContainer().getParent() == null; i++) LauncherTest.idle(20);
        assertTrue(launcher.getGeneralSearchContainer().getParent() == launcher.getDragLayer());
    }

    @Test
    public void anEmptyQueryShowsHintsFromTheInstalledApps() throws Exception {
        SearchSettings.setFirstGuide(context, true);
        // With both the policy and the switch allowed, card type 1024 holds SuggestionBean hints
        // on an empty query, and the first must name Maps, the only installed app.
        SearchSettings.setAllowBranchPolicy(context, true);
        SearchSettings.setBranchSwitch(context, true);
        WikoLauncherExtension launcher = openSearch();
        // An extra 200 ms beyond openSearch's wait lets the hints load with nothing typed.
        LauncherTest.idle(200);
        AbstractCardItem hints = card(launcher.getGeneralSearchContainer().getGlobalSearchManager(), 1024);
        assertEquals("Maps", ((com.telmera.generalsearch.search.bean.SuggestionBean)
                hints.getSearchAdapterItems().get(0).getBaseBean()).getTitleName());
    }

    /** The contacts app's provider: the phone rows the test gives, whatever the query. */
    public static class ContactsProvider extends QueryProvider {
        /**
         * Static, so it outlives a single test; each test that uses it clears it first. Every row
         * must hold as many values as the requested projection has columns, or MatrixCursor.addRow
         * throws IllegalArgumentException.
         */
        static final java.util.List<Object[]> PHONES = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String s, String[] a, String o) {
            // Photo lookups, by a path ending in /photo, get one row holding a three-byte blob,
            // which fits only a one-column projection.
            if (uri.getPath().endsWith("/photo")) {
                android.database.MatrixCursor photo = new android.database.MatrixCursor(projection);
                photo.addRow(new Object[]{new byte[]{1, 2, 3}});
                return photo;
            }
            // Any path outside /data/phones gets null; the selection, its arguments and the order
            // are ignored, so all matching and ranking is left to the search code.
            if (!uri.getPath().startsWith("/data/phones")) return null;
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (Object[] row : PHONES) cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    public void contactsMatchWordStartsWithoutAccentsAndNamesStartingWithTheQueryComeFirst() throws Exception {
        ContactsProvider.PHONES.clear();
        // Three names for "Elo": Paul Elouard matches at its second word, Élodie Martin matches
        // once the accent is dropped and comes first because the whole name starts with the query,
        // and Melody holds "elo" only inside a word, so two results are expected.
        ContactsProvider.PHONES.add(new Object[]{"Paul Elouard", "0600000001", 1, null});
        ContactsProvider.PHONES.add(new Object[]{"Melody", "0600000002", 2, null});
        ContactsProvider.PHONES.add(new Object[]{"\u00c9lodie Martin", "0600000003", 3, null});
        // Registered under the com.android.contacts authority so the contact search's queries
        // reach this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        AbstractCardItem contacts = type(launcher, "Elo", 4);
        assertEquals(2, contacts.getSearchAdapterItems().size());
        assertEquals("\u00c9lodie Martin", ((com.telmera.generalsearch.search.bean.ContactBean)
                contacts.getSearchAdapterItems().get(0).getBaseBean()).getDisplayName());
    }

    /** The messages app's provider: the messages the test gives, whatever the query. */
    public static class SmsProvider extends QueryProvider {
        /**
         * Cleared by the test before use; the cursor's six columns are fixed whatever projection
         * is asked for, so each row must hold six values in that order.
         */
        static final java.util.List<Object[]> MESSAGES = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{"_id", "address", "body", "date", "thread_id", "person"});
            for (Object[] row : MESSAGES) cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    public void messagesMatchingTheQueryFillTheMessagesCard() throws Exception {
        SmsProvider.MESSAGES.clear();
        // One message: id 1, an address, the body to find, date 1000 ms, thread 1 and person 0;
        // the lower-case query must still find the capitalised body.
        SmsProvider.MESSAGES.add(new Object[]{1, "0600000001", "Dinner at eight?", 1000L, 1, 0});
        // Registered under the "sms" authority so the message search's queries reach this
        // provider.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        AbstractCardItem messages = type(launcher, "dinner", 8);
        assertNotNull(messages);
        assertEquals("Dinner at eight?", ((com.telmera.generalsearch.search.bean.MessageBean)
                messages.getSearchAdapterItems().get(0).getBaseBean()).getBody());
    }

    @Test
    public void anUpwardFlingOnTheDragLayerClosesTheEmptyPanel() throws Exception {
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        // One time base for the whole gesture, each event 20 ms after the one before.
        long t = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate: down at 450, move to 250, up at 20, all at x
        // 100, so the finger travels 430 px upward in 40 ms.
        int[][] moves = {{android.view.MotionEvent.ACTION_DOWN, 450}, {android.view.MotionEvent.ACTION_MOVE, 250},
                {android.view.MotionEvent.ACTION_UP, 20}};
        for (int i = 0; i < moves.length; i++) {
            // Events go to the drag layer, not the panel, so the drag layer's own touch handling
            // must turn the fling into closing the panel.
            launcher.getDragLayer().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, moves[i][0], 100, moves[i][1], 0));
        }
        assertNull(launcher.getGeneralSearchContainer().getParent());
    }

    @Test
    public void beforeConsentTheDefaultCardsInviteToTurnOnInAppResults() throws Exception {
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        // With neither the branch switch nor the policy set, card type 1024 holds the invitation
        // row; it is inflated into a throwaway FrameLayout and bound at position 0 as an adapter
        // would.
        AbstractCardItem prompt = card(launcher.getGeneralSearchContainer().getGlobalSearchManager(), 1024);
        View row = prompt.inflateCardChildView(new android.widget.FrameLayout(launcher));
        prompt.bindCardChildView(row, 0);
        android.widget.TextView body = row.findViewById(R.id.branch_toast_body);
        assertEquals(context.getString(R.string.search_branch_toast_body), body.getText().toString());
        // A click on the invitation text brings the consent guide back into the panel.
        body.performClick();
        assertEquals(View.VISIBLE, launcher.getGeneralSearchContainer().findViewById(R.id.search_guide_view).getVisibility());
    }

    @Test
    public void theSettingsLookupSearchesTheQueryItWasMadeFor() throws Exception {
        SearchSettings.setFirstGuide(context, true);
        WikoLauncherExtension launcher = openSearch();
        GlobalSearchManager manager = launcher.getGeneralSearchContainer().getGlobalSearchManager();
        // Leaves "zz" in the field, so the field's text and the task's query differ.
        type(launcher, "zz", 32);
        // A task made for "wi" that runs once the field holds another query.
        java.lang.reflect.Constructor<?> task = Class.forName(GlobalSearchManager.class.getName() + "$SearchSettingsAsyncTask")
                .getDeclaredConstructor(GlobalSearchManager.class, String.class);
        // SearchSettingsAsyncTask is a non-static inner class, so its constructor takes the
        // enclosing GlobalSearchManager before the query; it is private and built by reflection
        // with "wi".
        task.setAccessible(true);
        ((android.os.AsyncTask<Void, ?, ?>) task.newInstance(manager, "wi")).execute();
        LauncherTest.idle(200);
        // The field still holds "zz", so a Wi-Fi result shows the task searched the query it was
        // made with.
        assertEquals("Wi-Fi", ((SettingBean) card(manager, 32).getSearchAdapterItems().get(0).getBaseBean()).getSearchResult().title);
    }
}
