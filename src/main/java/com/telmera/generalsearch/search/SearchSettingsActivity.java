/*
 * Shows the search settings screen: a preference fragment of search-scope switches stored in the
 * launcher's shared preferences, with a branch guide panel that asks the user to accept a policy
 * before branch search turns on. The activity picks a light or dark theme from the wallpaper
 * colours and recreates itself when that choice changes. While resumed, the fragment listens for
 * preference changes. Turning on a scope that needs a runtime permission requests that permission,
 * and a denial writes the matching switches back off. Turning on branch search before the policy
 * is accepted switches it off again and calls showBranchGuide, which removes the fragment; the
 * guide buttons record the user's choice, and hideBranchGuide adds the fragment back.
 */
package com.telmera.generalsearch.search;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.uioverrides.WallpaperColorInfo;
import com.android.launcher3.util.SystemUiController;
import com.telmera.firebase.FirebaseEvent;
import com.telmera.generalsearch.SearchPermissionUtil;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;

public class SearchSettingsActivity extends BaseActivity implements View.OnClickListener,
        WallpaperColorInfo.OnChangeListener{

    public static final String TAG = "SearchSettingsActivity";
    /**
     * Preference keys matched against the key passed to onSharedPreferenceChanged and read in
     * onResume.
     */
    public static final String FAVORITE_APP_KEY = "key_fav_app";
    public static final String FREQUENT_CONTACT_KEY = "key_fre_con";
    public static final String INSTALL_APP_KEY = "key_install_app";
    public static final String CONTACT_KEY = "key_con";
    public static final String SMS_KEY = "key_sms";
    public static final String FILE_KEY = "key_file";
    public static final String SETTING_KEY = "key_setting";
    public static final String BRANCH_KEY = "key_branch";
    private ImageView mImageView;
    /**
     * Set as a side effect of getThemeRes. It drives the system bar state and the choice of the
     * light or dark guide image.
     */
    private boolean mIsDark;
    private View mGuideBody;
    private View mGuideLearnMoreView;
    private View mGuideView;
    private Button mFirstButton, mSecondButton;
    /**
     * The style applied in onCreate. It stays 0 until then and is compared against a freshly
     * computed style whenever the wallpaper colours change.
     */
    private int mThemeRes = 0;
    /**
     * Holds the single static instance from getFragment, so a recreated activity reuses the same
     * fragment object.
     */
    SearchSettingsfragment myFragment;

    /**
     * Returns the dark or light style and records mIsDark on the way, so every call updates
     * mIsDark even when the result is only compared.
     */
    protected int getThemeRes(WallpaperColorInfo wallpaperColorInfo) {
        mIsDark = wallpaperColorInfo.isDark();
        return wallpaperColorInfo.isDark() ? R.style.SearchSettingsTheme_Dark : R.style.SearchSettingsTheme;
    }

    @Override
    public void onExtractedColorsChanged(WallpaperColorInfo wallpaperColorInfo) {
        // Recreates only when the computed style differs from the applied one. For example, a
        // wallpaper change from light to dark swaps the style and rebuilds the screen, while a
        // change that keeps the same darkness does nothing.
        if (mThemeRes != getThemeRes(wallpaperColorInfo)) {
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WallpaperColorInfo instance = WallpaperColorInfo.getInstance(this);
        // The listener is removed again in onDestroy.
        instance.addOnChangeListener(this);
        mThemeRes = getThemeRes(instance);
        // The theme must be set before setContentView so the layout is inflated with it.
        setTheme(mThemeRes);
        // The second argument is true for the light theme and false for the dark one.
        new SystemUiController(getWindow()).updateUiState(0, !mIsDark);
        setContentView(R.layout.activity_search_settings);
        mGuideView = findViewById(R.id.search_setting_branch_guide);
        mGuideLearnMoreView = findViewById(R.id.learn_more_layout);
        mImageView = (ImageView) findViewById(R.id.guide_image_branch);
        // The guide image follows the theme chosen above.
        mImageView.setImageResource(mIsDark? R.drawable.guide_branch_2_dark: R.drawable.guide_branch_2);
        mGuideBody = findViewById(R.id.guide_body);
        getActionBar().setTitle(R.string.search_more_setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.learn_more_body)).setMovementMethod(LinkMovementMethod
                .getInstance());
        ((TextView) mGuideView.findViewById(R.id.guide_branch2_body)).setMovementMethod
                (LinkMovementMethod.getInstance());
        ((TextView) mGuideView.findViewById(R.id.guide_branch2_body2)).setOnClickListener(this);
        mFirstButton = (Button) findViewById(R.id.guide_first_btn);
        mSecondButton = (Button) findViewById(R.id.guide_second_btn);
        mFirstButton.setText(getString(R.string.search_guide_branch_turn_on));
        // The second button is forced visible, so the guide always offers both accepting and
        // declining.
        mSecondButton.setVisibility(View.VISIBLE);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        // The same fragment instance is used every time, and addFragment puts it into
        // android.R.id.content on top of the guide layout.
        myFragment = SearchSettingsfragment.getFragment();
        addFragment();
    }

    @Override
    protected void onDestroy() {
        // The colour info is process-wide, so it must not keep this activity.
        WallpaperColorInfo.getInstance(this).removeOnChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the Up button is handled here; any other item goes to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Up behaves like back: with the learn-more panel hidden it leaves the screen, otherwise
        // it returns from learn-more to the guide page.
        if (mGuideLearnMoreView.getVisibility() == View.GONE) {
            finish();
        } else {
            getActionBar().setTitle(R.string.search_more_setting);
            mImageView.setVisibility(View.VISIBLE);
            mGuideBody.setVisibility(View.VISIBLE);
            mGuideLearnMoreView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the Up handling, so back first closes the learn-more panel before finishing the
        // activity.
        if (mGuideLearnMoreView.getVisibility() == View.GONE) {
            finish();
        } else {
            getActionBar().setTitle(R.string.search_more_setting);
            mImageView.setVisibility(View.VISIBLE);
            mGuideBody.setVisibility(View.VISIBLE);
            mGuideLearnMoreView.setVisibility(View.GONE);
        }
    }

    private void addFragment() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            // The isAdded check keeps the shared instance from being committed twice, for example
            // when hideBranchGuide runs while the list is already showing.
            if (!myFragment.isAdded()) {
                fragmentManager.beginTransaction().replace(android.R.id.content, myFragment,
                        TAG).commitNow();
                // Flushes any other queued transactions so the fragment state is settled before
                // returning.
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            // Any exception, such as committing after the state has been saved, is logged and
            // swallowed.
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void removeFragment() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            // Removing the fragment pauses it, and its onPause unregisters its preference
            // listener.
            fragmentManager.beginTransaction().remove(myFragment).commitNow();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_first_btn:
                // Accepting turns the switch on, records the policy as accepted and stores a
                // policy count of 3. The fragment is removed while the guide is shown, so its
                // listener is not registered during these writes.
                SearchSettings.setBranchSwitch(getBaseContext(), true);
                SearchSettings.setAllowBranchPolicy(getBaseContext(), true);
                SearchSettings.setBranchPolicyCount(getBaseContext(), 3);
                hideBranchGuide();
                return;
            case R.id.guide_second_btn:
                // Declining writes both the switch and the policy flag off, then returns to the
                // list.
                SearchSettings.setBranchSwitch(getBaseContext(), false);
                SearchSettings.setAllowBranchPolicy(getBaseContext(), false);
                hideBranchGuide();
                return;
            // The learn-more link swaps the guide body for the learn-more panel. INVISIBLE keeps
            // the hidden views' space in the layout, and Up or back later restores them.
            case R.id.guide_branch2_body2:
                getActionBar().setTitle(R.string.search_guide_learn_more_title);
                mImageView.setVisibility(View.INVISIBLE);
                mGuideBody.setVisibility(View.INVISIBLE);
                mGuideLearnMoreView.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only delegates. Results of the fragment's own requestPermissions calls are handled in the
     * fragment's override.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resets the guide to its first page and removes the fragment, so only the activity's own
     * layout with the guide remains.
     */
    public void showBranchGuide() {
        mGuideView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.VISIBLE);
        mGuideBody.setVisibility(View.VISIBLE);
        mGuideLearnMoreView.setVisibility(View.GONE);
        removeFragment();
    }

    /**
     * Resets the title and the guide's inner views for its next showing, hides the guide and
     * re-adds the fragment.
     */
    public void hideBranchGuide(){
        getActionBar().setTitle(R.string.search_more_setting);
        mGuideView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mGuideBody.setVisibility(View.VISIBLE);
        mGuideLearnMoreView.setVisibility(View.GONE);
        addFragment();
    }

    /**
     * Shows the search-scope switches. It reacts to their changes only between onResume and
     * onPause, because those methods register and unregister its shared preference listener.
     */
    public static class SearchSettingsfragment extends PreferenceFragment implements  SharedPreferences.OnSharedPreferenceChangeListener {
        private SwitchPreference branchPreference;
        private SwitchPreference contactPreference;
        private SwitchPreference favoriteAppPreference;
        private SwitchPreference filePreference;
        private Context mContext;
        private PreferenceCategory preferenceCategoryPage;
        private PreferenceCategory preferenceCategoryScope;
        private SwitchPreference settingPreference;
        private SwitchPreference smsPreference;
        private SwitchPreference frequentContactPreference;
        /**
         * Request code used for every permission request of this fragment and checked in
         * onRequestPermissionsResult.
         */
        private static final int REQUEST_PERMISSION = 21;
        /**
         * Created lazily by getFragment and otherwise never reassigned, so it outlives any single
         * activity.
         */
        private static SearchSettingsfragment instance = null;
        private static final String TAG = "SearchSettingsfragment";
        private SwitchPreference installAppPreference;

        @Override
        public void onPause() {
            super.onPause();
            clearListener();
        }


        /**
         * Returns the same object on every call after the first.
         */
        private static final SearchSettingsfragment getFragment() {
            if (instance == null) {
                instance = new SearchSettingsfragment();
            }
            return instance;
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            mContext = getActivity();
            // The preference file name must be set before the switches are inflated, so they read
            // and write that file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.search_preferences);
            preferenceCategoryPage = (PreferenceCategory)findPreference(getString(R.string.search_settings_key_pref_category_page));
            favoriteAppPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_fav_app));
            frequentContactPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_fre_con));
            preferenceCategoryScope = (PreferenceCategory)findPreference(getString(R.string.search_settings_key_pref_category_scope));
            installAppPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_install_app));
            contactPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_con));
            smsPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_sms));
            filePreference = (SwitchPreference)findPreference(getString(R.string.key_pref_file));
            settingPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_setting));
            branchPreference = (SwitchPreference)findPreference(getString(R.string.key_pref_branch));
            // The SMS switch is taken off the scope category and not shown, though smsPreference
            // is still set in onResume.
            preferenceCategoryScope.removePreference(smsPreference);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Only the branch, contact, frequent-contact, SMS and file switches are re-read here.
            // Each takes its stored value or the resource default, so values written while the
            // fragment was paused, by the guide or by a permission denial, appear on return.
            initListener();
            boolean allowSearchBranch = getPreferenceScreen().getSharedPreferences().getBoolean(BRANCH_KEY, mContext.getResources().getBoolean(R.bool.allow_search_branch));
            branchPreference.setChecked(allowSearchBranch);
            boolean allowSearchContact = getPreferenceScreen().getSharedPreferences().getBoolean(CONTACT_KEY, mContext.getResources().getBoolean(R.bool.allow_search_contact));
            contactPreference.setChecked(allowSearchContact);
            boolean allowFrequentContact = getPreferenceScreen().getSharedPreferences().getBoolean(FREQUENT_CONTACT_KEY, mContext.getResources().getBoolean(R.bool.allow_frequent_contact));
            frequentContactPreference.setChecked(allowFrequentContact);
            boolean allowSearchSms = getPreferenceScreen().getSharedPreferences().getBoolean(SMS_KEY, mContext.getResources().getBoolean(R.bool.allow_search_sms));
            smsPreference.setChecked(allowSearchSms);
            boolean allowSearchFile = getPreferenceScreen().getSharedPreferences().getBoolean(FILE_KEY, mContext.getResources().getBoolean(R.bool.allow_search_file));
            filePreference.setChecked(allowSearchFile);
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.d(TAG,"onStart()");
        }

        @Override
        public void onStop() {
            super.onStop();
            LogUtil.d(TAG,"onStop()");
        }

        @Override
        public void onDestroy() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            // The instance is static; the finished activity is not kept with it.
            mContext = null;
            super.onDestroy();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Each denied permission is handled on its own; granted results leave the switches as
            // they are.
            if (requestCode == REQUEST_PERMISSION) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // This returns false once the user has chosen not to be asked again. The
                        // dialog then points to the system settings, since the app can no longer
                        // show the request itself.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                            // The message is formatted with the raw permission name.
                            String string = getString(R.string.custom_permission_dialog_content, permissions[i]);
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.custom_permission_dialog_title)
                                    .setMessage(string)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Opens this app's details page in system settings,
                                            // using the package name of the application context.
                                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            intent.setData(Uri.fromParts("package", mContext.getApplicationContext().getPackageName(), null));
                                            startActivity(intent);
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                        }
                        // This runs whether or not the dialog was shown. A READ_CONTACTS denial
                        // turns off both the contact and frequent-contact keys, because both cases
                        // request that permission. For example, if contact search is switched on
                        // and READ_CONTACTS is denied, both keys are written false.
                        if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(mContext, CONTACT_KEY, false);
                            SearchSettings.setSwitchValue(mContext, FREQUENT_CONTACT_KEY, false);
                        } else if (Manifest.permission.READ_SMS.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(mContext, SMS_KEY, false);
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            SearchSettings.setSwitchValue(mContext, FILE_KEY, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            switch (key) {
                case FAVORITE_APP_KEY:
                    prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_favorite_app));
                    break;
                case FREQUENT_CONTACT_KEY: {
                    // Asks for READ_CONTACTS only when the switch is now on and the permission is
                    // missing. Switching off, or switching on with the permission already granted,
                    // requests nothing.
                    boolean isOpen = prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_frequent_contact));
                    if (isOpen && !SearchPermissionUtil.checkPermission(this.mContext, Manifest.permission.READ_CONTACTS)) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION);
                    }
                    break;
                }
                case INSTALL_APP_KEY:
                    prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_search_install_app));
                    break;
                case CONTACT_KEY: {
                    boolean isOpen = prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_search_contact));
                    if (isOpen && !SearchPermissionUtil.checkPermission(this.mContext, Manifest.permission.READ_CONTACTS)) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION);
                    }
                    break;
                }
                case SMS_KEY: {
                    boolean isOpen = prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_search_sms));
                    // Same pattern as contacts, for READ_SMS.
                    if (isOpen && !SearchPermissionUtil.checkPermission(this.mContext, Manifest.permission.READ_SMS)) {
                        requestPermissions(new String[]{Manifest.permission.READ_SMS}, REQUEST_PERMISSION);
                    }
                    break;
                }
                case FILE_KEY: {
                    boolean isOpen = prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_search_file));
                    // Same pattern as contacts, for READ_EXTERNAL_STORAGE. A denial later writes
                    // FILE_KEY back off.
                    if (isOpen && !SearchPermissionUtil.checkPermission(this.mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    }
                    break;
                }
                case SETTING_KEY:
                    prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_search_setting));
                    break;
                case BRANCH_KEY: {
                    boolean isOpen = prefs.getBoolean(key, this.mContext.getResources().getBoolean(R.bool.allow_search_branch));
                    // Policy checks here use getContext(), while the defaults above are read
                    // through mContext.
                    Log.i(TAG, "flag=" + isOpen + " isAllowBranchPolicy=" + SearchSettings.isAllowBranchPolicy(getContext()));
                    // Turning branch search on needs the policy accepted first, so show the guide instead
                    if (isOpen && !SearchSettings.isAllowBranchPolicy(getContext())) {
                        // The switch is written back off before the guide appears. Accepting in
                        // the guide turns it on again through the activity's onClick.
                        SearchSettings.setBranchSwitch(getContext(), false);
                        ((SearchSettingsActivity) getActivity()).showBranchGuide();
                    } else {
                        // The event is logged only when the change stands, that is when switching
                        // off or when switching on with the policy already accepted, with the new
                        // value under "branch_switch".
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("branch_switch", isOpen);
                        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_BRANCH_SWITCH, this.mContext, bundle);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        private void initListener() {
            // Paired with clearListener: registered in onResume and removed in onPause.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        private void clearListener() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

}
