/*
 * Runs the launcher's general search panel. It watches the search field, sends each non-empty
 * query to the installed-app, settings, contact, message, file and Branch lookups, and turns each
 * source's results into a card keyed by an integer type. Results arrive asynchronously, from
 * AsyncTask callbacks, the app search algorithm callback and Branch listeners, and each one goes
 * through addAndUpdateCardItem, which stores the card in mCardItemMap and asks the adapter to
 * refresh. getCardItemList then builds the display order from one of three fixed key orders,
 * chosen by query length, with a divider before each card. An empty query removes every card
 * except keys 128, 256, 512, 1024 and 2048, and loadDefaultData fills 1024, 128 and 256.
 */
package com.telmera.generalsearch.search;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.allapps.search.DefaultAppSearchAlgorithm;
import com.android.launcher3.allapps.search.SearchAlgorithm;
import com.android.launcher3.util.ComponentKey;
import com.telmera.firebase.FirebaseEvent;
import com.telmera.generalsearch.BranchLocationFinder;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.adapter.SearchCardAdapter;
import com.telmera.generalsearch.search.bean.AppBean;
import com.telmera.generalsearch.search.bean.BranchBean;
import com.telmera.generalsearch.search.bean.ContactBean;
import com.telmera.generalsearch.search.bean.FileBean;
import com.telmera.generalsearch.search.bean.MessageBean;
import com.telmera.generalsearch.search.bean.SettingBean;
import com.telmera.generalsearch.search.bean.SuggestionBean;
import com.telmera.generalsearch.search.comparator.ComparatorContacts;
import com.telmera.generalsearch.search.factory.AbstractCardItem;
import com.telmera.generalsearch.search.factory.CardFactory;
import com.telmera.generalsearch.search.factory.DividerCardItem;
import com.telmera.generalsearch.search.view.GeneralSearchContainer;
import com.telmera.settingslibrary.overlay.FeatureFactory;
import com.telmera.settingslibrary.search.SearchFeatureProvider;
import com.telmera.settingslibrary.search.SearchResult;
import com.telmera.settingslibrary.search.SearchResultAggregator;
import com.telmera.settingslibrary.search.indexing.IndexingCallback;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchQueryResult;
import io.branch.search.BranchSearch;
import io.branch.search.BranchSearchError;
import io.branch.search.BranchSearchRequest;
import io.branch.search.BranchSearchResult;
import io.branch.search.IBranchQueryResults;
import io.branch.search.IBranchSearchEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The constructor registers this object on the search field as text watcher, editor-action,
 * back-key and focus listener, and as the indexing callback of the settings index update. All
 * displayed results live in mCardItemMap.
 */
public class GlobalSearchManager implements TextWatcher, TextView.OnEditorActionListener,
        ExtendedEditText.OnBackKeyListener, View.OnFocusChangeListener, IndexingCallback {
    private static final String TAG = "GlobalSearchManager";

    private GeneralSearchContainer mGeneralSearchContainer;
    private SearchFeatureProvider mSearchFeatureProvider;
    protected ExtendedEditText mInput;
    protected String mQuery;
    private Launcher mLauncher;
    protected SearchAlgorithm mSearchAlgorithm;
    private Context mContext;
    /**
     * Holds one card per card type. addAndUpdateCardItem reuses an existing entry and calls
     * initData on it again rather than creating a new card.
     */
    private Map<Integer, AbstractCardItem> mCardItemMap;
    private CardFactory mCardFactory;
    /**
     * Caps the favorite-app and frequent-contact cards at 4 entries each.
     */
    private static final int COMMON_LIMIT = 4;
    /**
     * Passed as the result limit to the message and contact searches.
     */
    public static final int SEARCH_LIMIT = 40;
    /**
     * Holds the latest query-hint strings from Branch. Each hint result or error clears it first.
     */
    private ArrayList<String> mDefaultSuggestions = new ArrayList<String>();
    /**
     * These task fields keep at most one task of each kind in flight. A new search cancels the
     * previous unfinished task with cancel(true). AsyncTask then skips onPostExecute for it, so an
     * older query's results cannot overwrite a newer card.
     */
    private SearchSettingsAsyncTask mSettingTask;
    private SearchContactAsyncTask mContactTask;
    private SearchFrequentContactAsyncTask mFrequentContactTask;
    private SearchSmsAsyncTask mSmsAsyncTask;
    private SearchFilesAsyncTask mFileAsyncTask;
    private SearchCardAdapter mSearchCardAdapter;

    /**
     * Key order for an empty query: default suggestions, then favorite apps, then frequent
     * contacts.
     */
    private int[] mDefaultSort = new int[] { 1024, 128, 256 };
    /**
     * Key order for queries of 1 to 6 characters. It places the Branch app-link card (64) before
     * settings (32) and files (16).
     */
    private int[] mFirstSort = new int[] { 2048, 2, 4, 64, 32, 16, 8 };
    /**
     * Key order for queries longer than 6 characters. It is the same as mFirstSort except that the
     * Branch app-link card (64) moves after settings (32) and files (16).
     */
    private int[] mSecondSort = new int[] { 2048, 2, 4, 32, 16, 64, 8 };

    /**
     * Each card title view carries its card type as its tag. A click toggles that card and
     * collapses the rest. A view without a tag is ignored.
     */
    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "onclick card title getTag="+v.getTag());
            if (v.getTag()!=null) {
                int cardType = (int)v.getTag();
                updateExpandStatus(cardType);
            }
        }
    };

    /**
     * Starts a web search for the current mQuery. onEditorAction reuses it when the keyboard's
     * search key is pressed.
     */
    private View.OnClickListener mWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "onclick web search");
            SearchItemClickHandler.goToWeb(mContext, mQuery);
        }
    };

    /**
     * Receives installed-app results from mSearchAlgorithm. Branch results passed to
     * onBranchResult are ignored here.
     */
    private AllAppsSearchBarController.Callbacks mAppSearchCb = new AllAppsSearchBarController.Callbacks() {
        @Override
        public void onBranchResult(String query, ArrayList<BranchBean> apps) {
        }

        @Override
        public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
            // Applies the matched keys as an ordered filter on the launcher's app list, then reads
            // the filtered AppInfo objects back in that order. Each one is wrapped as an AppBean
            // with card type 2.
            Launcher.getLauncher(mContext).getAppsView().getApps().setOrderedFilter(apps);
            List<AppInfo> filteredApps = Launcher.getLauncher(mContext).getAppsView().getApps().getFilteredApps();
            ArrayList<SearchAdapterItem> appItems = new ArrayList<SearchAdapterItem>();
            for (AppInfo appInfo: filteredApps) {
                appItems.add(new SearchAdapterItem(new AppBean(2, appInfo)));
            }
            addAndUpdateCardItem(2, appItems);
            mSearchCardAdapter.nofityData();
        }

        @Override
        public void clearSearchResult() {
            // Passing null removes the ordered filter from the launcher's app list.
            mLauncher.getAppsView().getApps().setOrderedFilter(null);
        }
    };

    /**
     * Needs the container's edit text to exist. Starts an asynchronous settings index update with
     * this object as callback, so onIndexingFinished can fire after construction. The app search
     * algorithm is built over the launcher's app list as it is at this moment.
     */
    public GlobalSearchManager(Context context, GeneralSearchContainer generalSearchContainer){
        mContext = context;
        mLauncher = Launcher.getLauncher(mContext);
        mCardFactory = new CardFactory();
        mCardItemMap= new HashMap<>();
        mGeneralSearchContainer = generalSearchContainer;
        mSearchFeatureProvider = FeatureFactory.get(context).searchFeatureProvider();
        mSearchFeatureProvider.updateIndexAsync(mContext, this);
        mSearchCardAdapter = new SearchCardAdapter(context, this);

        mInput = generalSearchContainer.getExtendedEditText();
        mInput.addTextChangedListener(this);
        mInput.setOnEditorActionListener(this);
        mInput.setOnBackKeyListener(this);
        mInput.setOnFocusChangeListener(this);

        List<AppInfo> apps = mLauncher.getAppsView().getApps().getApps();
        mSearchAlgorithm = new DefaultAppSearchAlgorithm(apps);
    }

    public View.OnClickListener getWebClickListener(){
        return mWebClickListener;
    }

    public SearchCardAdapter getSearchCardAdapter(){
        return mSearchCardAdapter;
    }

    /**
     * Accordion behaviour. Example: card 4 is expanded. Clicking 4 collapses it. Clicking 8
     * instead expands 8 and collapses 4. One refresh follows the whole pass.
     */
    private void updateExpandStatus(int cardType){
        for (Map.Entry<Integer, AbstractCardItem> e : mCardItemMap.entrySet()) {
            AbstractCardItem abstractCardItem = e.getValue();
            if(e.getKey() == cardType){
                abstractCardItem.setExpand(!abstractCardItem.isExpand());
            } else {
                abstractCardItem.setExpand(false);
            }
        }
        mSearchCardAdapter.nofityData();
    }

    /**
     * A new card is stored under cardItem.getType(), not under cardType, while lookups use
     * cardType. Reuse of a card therefore depends on the factory returning a card whose type
     * equals the requested key. Every call ends with an adapter refresh.
     */
    public void addAndUpdateCardItem(int cardType, ArrayList<SearchAdapterItem> list){
        AbstractCardItem cardItem = mCardItemMap.get(cardType);
        if(cardItem == null){
            cardItem = mCardFactory.createCardItem(mContext, cardType);
            cardItem.initData(list, mTitleClickListener);
            int key = cardItem.getType();
            mCardItemMap.put(key, cardItem);
        } else {
            cardItem.initData(list, mTitleClickListener);
        }
        mSearchCardAdapter.nofityData();
    }

    /**
     * Removing a key that is absent still triggers a refresh.
     */
    public void removeCardItem(int cardType){
        mCardItemMap.remove(cardType);
        mSearchCardAdapter.nofityData();
    }

    /**
     * The order array is chosen by query length. Example: "map" (3 chars) uses mFirstSort and
     * "restaurant" (10 chars) uses mSecondSort. A card is skipped if it is absent, has no items or
     * is switched off. Every included card is preceded by a divider, so k cards give 2k entries,
     * with a divider first.
     */
    public ArrayList<AbstractCardItem> getCardItemList(){
        ArrayList<AbstractCardItem> resultList = new ArrayList();
        if(TextUtils.isEmpty(mQuery)){
            for(int i=0; i<mDefaultSort.length; i++){
                AbstractCardItem card = mCardItemMap.get(mDefaultSort[i]);
                if(card!=null && card.getSearchAdapterItems().size()>0 && card.isSwitchOn()){
                    addAndInsertDivider(resultList, card);
                }
            }
        } else if(mQuery.length() <= 6){
            for(int i=0; i<mFirstSort.length; i++){
                AbstractCardItem card = mCardItemMap.get(mFirstSort[i]);
                if(card!=null && card.getSearchAdapterItems().size()>0 && card.isSwitchOn()){
                    addAndInsertDivider(resultList, card);
                }
            }
        } else {
            for(int i=0; i<mSecondSort.length; i++){
                AbstractCardItem card = mCardItemMap.get(mSecondSort[i]);
                if(card!=null && card.getSearchAdapterItems().size()>0 && card.isSwitchOn()){
                    addAndInsertDivider(resultList, card);
                }
            }
        }
        return resultList;
    }

    private void addAndInsertDivider(ArrayList<AbstractCardItem> resultList, AbstractCardItem card){
        DividerCardItem dividerCardItem = new DividerCardItem(mContext);
        resultList.add(dividerCardItem);
        resultList.add(card);
    }

    @Override
    public boolean onBackKey() {
        // The input is reset only when the field is empty after trimming. Returning false leaves
        // the back key unconsumed, so it still reaches other handlers.
        boolean deleteUtil = Utilities.trim(mInput.getEditableText().toString()).isEmpty();
        if (deleteUtil){
            resetEdit();
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // With the IME search action and empty text, returns false so the action is not consumed.
        // Otherwise it opens a web search for mQuery, which afterTextChanged has already set to
        // the same text.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String text = textView.getText().toString();
            if (text.isEmpty()) {
                return false;
            }
            mWebClickListener.onClick(textView);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the soft keyboard. Gaining focus does nothing.
        if (!hasFocus) {
            hideKeyboard();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //Firebase event
        if (count == 0 && after > 0) {
            FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_GENERAL_SEARCH_SEARCH, mContext, null);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // mQuery must be updated before onQueryTextChanged, because every search method and
        // getCardItemList read the field rather than a parameter.
        mQuery= editable.toString();
        onQueryTextChanged();
    }

    private void onQueryTextChanged() {
        // An empty query hides the delete button and drops query results. Any other text shows the
        // button and starts all searches again.
        if (TextUtils.isEmpty(mQuery)) {
            cancelSearch();
        } else {
            mGeneralSearchContainer.getGeneralSearchView().getDeleteEditView().setVisibility(View.VISIBLE);
            launchSearch();
        }
    }

    @Override
    public void onIndexingFinished() {
        // Refreshes results after the settings index finishes, but only once the first-run guide
        // has been passed and a query is active.
        if (!SearchSettings.isFirstGuide(mContext) && !TextUtils.isEmpty(mQuery)){
            updateResultWhenSettingsChanged();
        }
    }

    /**
     * When global search params changed, refresh the search adapter list.
     */
    public void updateResultWhenSettingsChanged() {
        // For an empty query, the default cards are reloaded before onQueryTextChanged calls
        // cancelSearch, which keeps those cards. For a non-empty query, every search is relaunched
        // so changed switches take effect.
        if (TextUtils.isEmpty(mQuery)) {
            loadDefaultData();
        }
        onQueryTextChanged();
    }

    /**
     * Launch the different kind of search if their switch is ON.
     */
    public void launchSearch() {
        // Each search method checks its own switch and removes its card when the switch is off.
        // Results then arrive independently and in no fixed order.
        loadAutoSuggestion(mQuery);
        searchInstallApp(mQuery);
        searchSettings(mQuery);
        searchContacts(mQuery);
        searchSms(mQuery);
        searchFiles(mQuery);
    }

    /**
     * Clears the launcher's app filter, stops the app search algorithm, then drops the
     * query-specific cards.
     */
    public void cancelSearch(){
        mGeneralSearchContainer.getGeneralSearchView().getDeleteEditView().setVisibility(View.GONE);
        mAppSearchCb.clearSearchResult();
        mSearchAlgorithm.cancel(true);
        clearSearchResult();
    }

    /**
     * Keeps keys 128, 256, 512, 1024 and 2048 and removes every other key. Example: after a query
     * filled cards 2, 4 and 8, all three are removed while the default cards stay.
     */
    private void clearSearchResult(){
        Iterator<Map.Entry<Integer, AbstractCardItem>> iterator = mCardItemMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, AbstractCardItem> entry = iterator.next();
            Integer key = entry.getKey();
            if(key == 256 || key == 128
                    || key == 2048 || key == 1024
                    || key == 512){
                continue;
            } else {
                iterator.remove();
            }
        }
        mSearchCardAdapter.nofityData();
    }

    public void hideKeyboard(){
        mInput.clearFocus();
        mInput.hideKeyboard();
    }

    public void resetEdit() {
        mInput.reset();
        // mQuery is cleared explicitly after resetting the input.
        mQuery = "";
    }

    /**
     * Load default suggestions, favorite apps and frequent contacts.
     */
    public void loadDefaultData(){
        // Fills the three cards listed in mDefaultSort.
        loadDefaultSuggestion();
        loadFavoriteApps();
        loadFrequentContacts();
    }

    /**
     * Load the default suggestions to display when showing GeneralSearchView.
     */
    private void loadDefaultSuggestion() {
        ArrayList<SearchAdapterItem> suggestionItems = new ArrayList<SearchAdapterItem>();
        // Three cases share the branch policy counter. If Branch is allowed and switched on, the
        // counter is set to 3 and hints are fetched. If it is supported but not allowed, a
        // placeholder suggestion with empty text and its last flag set is shown while the counter
        // is below 3, incrementing the counter each time: counts 0, 1 and 2 show it, then 3 stops
        // it. In every other case the card gets an empty list, which getCardItemList skips.
        if (SearchSettings.isSupportBranch() && SearchSettings.isAllowBranchPolicy(mContext)
                && SearchSettings.getBranchSwitch(mContext)) {
            SearchSettings.setBranchPolicyCount(mContext, 3);
            getDefaultSuggestions(suggestionItems);
        } else if (SearchSettings.isSupportBranch() && !SearchSettings.isAllowBranchPolicy(mContext)
                && SearchSettings.getBranchPolicyCount(mContext) < 3) {
            SearchSettings.setBranchPolicyCount(mContext, SearchSettings.getBranchPolicyCount(mContext)+1);
            suggestionItems.add(new SearchAdapterItem(new SuggestionBean(mContext, "", false, true)));
            addAndUpdateCardItem(1024, suggestionItems);
        } else {
            addAndUpdateCardItem(1024, suggestionItems);
        }
    }

    /**
     * Load the auto suggestions for the query.
     * @param query
     */
    private void loadAutoSuggestion(String query) {
        ArrayList<SearchAdapterItem> suggestionItems = new ArrayList<SearchAdapterItem>();
        // Without Branch the suggestion card 2048 is given an empty list, so getCardItemList hides
        // it.
        if (SearchSettings.isSupportBranch() && SearchSettings.isAllowBranchPolicy(mContext)
                && SearchSettings.getBranchSwitch(mContext)) {
            SearchSettings.setBranchPolicyCount(mContext, 3);
            getAutoSuggestions(suggestionItems);
        } else {
            addAndUpdateCardItem(2048, suggestionItems);
        }
    }

    private void getDefaultSuggestions(final ArrayList<SearchAdapterItem> suggestionItems) {
        // Publishes the empty list first. The listener then clears and refills the same list
        // object and publishes it again, whether or not any hints came back.
        addAndUpdateCardItem(1024, suggestionItems);
        IBranchQueryResults queryHintsListener = new IBranchQueryResults() {
            @Override
            public void onQueryResult(BranchQueryResult branchQueryResult) {
                Log.d(TAG, "QueryHint results: " + branchQueryResult.getQueryResults().toString());
                List<String> suggestions = branchQueryResult.getQueryResults();
                suggestionItems.clear();
                mDefaultSuggestions.clear();
                if (suggestions.size() > 0) {
                    mDefaultSuggestions.addAll(suggestions);
                    for (String suggestion: mDefaultSuggestions) {
                        suggestionItems.add(new SearchAdapterItem(new SuggestionBean(mContext, suggestion, false, false)));
                    }
                    addAndUpdateCardItem(1024, suggestionItems);
                } else {
                    addAndUpdateCardItem(1024, suggestionItems);
                }
            }

            @Override
            public void onError(BranchSearchError branchSearchError) {
                mDefaultSuggestions.clear();
                suggestionItems.clear();
                addAndUpdateCardItem(1024, suggestionItems);
                if (branchSearchError.getErrorCode() == BranchSearchError.ERR_CODE.REQUEST_CANCELED) {
                    Log.d(TAG, "Branch QueryHint request was canceled.");
                } else {
                    Log.d(TAG, "Error for Branch QueryHint. " + branchSearchError.getErrorCode() + " " + branchSearchError.getErrorMsg());
                }
            }
        };
        // Issues the Branch query-hint request. Results arrive through queryHintsListener.
        BranchSearch.getInstance().queryHint(queryHintsListener);
    }

    /**
     * Load the auto suggestions and the Branch app results for the current query.
     * @param suggestionItems
     */
    private void getAutoSuggestions(final ArrayList<SearchAdapterItem> suggestionItems) {
        // the first item is user query
        suggestionItems.add(new SearchAdapterItem(new SuggestionBean(mContext, mQuery, true, false)));
        // The card first shows only the typed query, so the suggestion card is visible before
        // Branch replies.
        addAndUpdateCardItem(2048, suggestionItems);
        final Location lastLocation = BranchLocationFinder.getLastKnownLocation();
        Log.d(TAG, "LastLocation : " + lastLocation);

        IBranchQueryResults queryHintsListener = new IBranchQueryResults() {
            @Override
            public void onQueryResult(BranchQueryResult branchQueryResult) {
                Log.d(TAG, "onAutoSuggest: " + branchQueryResult.getQueryResults().toString());
                List<String> suggestions = branchQueryResult.getQueryResults();
                // On success, Branch suggestions are appended after the query item, so the typed
                // query stays first.
                if (suggestions.size() > 0) {
                    for (String suggestion: suggestions){
                        suggestionItems.add(new SearchAdapterItem(new SuggestionBean(mContext, suggestion, false, false)));
                    }
                }
                addAndUpdateCardItem(2048, suggestionItems);
            }

            @Override
            public void onError(BranchSearchError branchSearchError) {
                // On error, the list is reset to just the query item, dropping anything added
                // earlier.
                suggestionItems.clear();
                //update query result
                suggestionItems.add(new SearchAdapterItem(new SuggestionBean(mContext, mQuery, true, false)));
                addAndUpdateCardItem(2048, suggestionItems);
                if (branchSearchError.getErrorCode() == BranchSearchError.ERR_CODE.REQUEST_CANCELED) {
                    Log.d(TAG, "Branch AutoSuggest request was canceled.");
                } else {
                    Log.d(TAG, "Error for Branch AutoSuggest. " + branchSearchError.getErrorCode() + " " + branchSearchError.getErrorMsg());
                }
            }
        };

        // One request object, built from the current mQuery and the last known location, serves
        // both the autoSuggest call and the app-result query below.
        final BranchSearchRequest request = BranchSearchRequest.Create(mQuery).setLocation(lastLocation);
        BranchSearch.getInstance().autoSuggest(request, queryHintsListener);

        // Limits the app-result query to 10 apps with 3 content items per app.
        request.setMaxContentPerAppResults(3);
        int maxAppResults = 10;
        request.setMaxAppResults(maxAppResults);
        IBranchSearchEvents searchEventsListener = new IBranchSearchEvents() {
            @Override
            public void onBranchSearchResult(BranchSearchResult branchSearchResult) {
                Log.d(TAG, "onAppResults: query=" + branchSearchResult.getCorrectedQuery() + "  result.size=" + branchSearchResult.getResults().size());
                List<BranchAppResult> appResultsList = branchSearchResult.getResults();
                if (appResultsList.size() > 0) {
                    ArrayList<SearchAdapterItem> branchList = new ArrayList<SearchAdapterItem>();
                    for (BranchAppResult appResult : appResultsList) {
                        String appPackageName = appResult.getPackageName();
                        // Results for the com.android.settings package are dropped; settings come
                        // through their own card (32).
                        if ("com.android.settings".equals(appPackageName)) continue;
                        int size = appResult.getDeepLinks().size();
                        Log.i(TAG, "packageName="+appPackageName+" deepLink.size="+size);
                        // Takes at most the first 3 deep links of each app. Example: 5 links give
                        // links 0 to 2, and 2 links give both.
                        if (size >= 3) {
                            size = 3;
                        }
                        List<BranchLinkResult> branchResult = appResult.getDeepLinks().subList(0, size);
                        for(BranchLinkResult linkResult: branchResult){
                            branchList.add(new SearchAdapterItem(new BranchBean(linkResult, appPackageName)));
                        }
                    }
                    // Non-empty results replace card 64. An empty result removes the card instead
                    // of showing it empty.
                    addAndUpdateCardItem(64, branchList);
                } else {
                    removeCardItem(64);
                }
            }

            @Override
            public void onBranchSearchError(BranchSearchError branchSearchError) {
                if (branchSearchError.getErrorCode() == BranchSearchError.ERR_CODE.REQUEST_CANCELED) {
                    Log.d(TAG, "Branch app request was canceled.");
                } else {
                    Log.d(TAG, "Error for app search " + branchSearchError.getErrorCode() + " " + branchSearchError.getErrorMsg());
                }
                // Any error, including a canceled request, removes the app-link card.
                removeCardItem(64);
            }
        };
        BranchSearch.getInstance().query(request, searchEventsListener);
    }

    /**
     * Load up to 4 predicted apps as favorite apps.
     */
    private void loadFavoriteApps() {
        // Example: 6 predicted apps give a card of the first 4, in predicted order. With the
        // switch off, card 128 is removed.
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_fav_app")) {
            final List<AppInfo> predictedApps = mLauncher.getAppsView().getApps().getPredictedApps();
            ArrayList<SearchAdapterItem> appItems = new ArrayList<SearchAdapterItem>();
            for (AppInfo appInfo : predictedApps) {
                if (appItems.size() >= COMMON_LIMIT) break;
                appItems.add(new SearchAdapterItem(new AppBean(128, appInfo)));
            }
            Log.i(TAG, "favorite appItems.size="+appItems.size());
            addAndUpdateCardItem(128, appItems);
        } else {
            removeCardItem(128);
        }
    }

    /**
     * Load up to 4 frequent contacts.
     */
    private void loadFrequentContacts() {
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_fre_con")) {
            // A frequent-contact task that is still running is canceled before a fresh one starts.
            if(mFrequentContactTask != null && mFrequentContactTask.getStatus() != SearchContactAsyncTask.Status.FINISHED){
                mFrequentContactTask.cancel(true);
                mFrequentContactTask = null;
            }
            mFrequentContactTask = new SearchFrequentContactAsyncTask();
            mFrequentContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            removeCardItem(256);
        }
    }

    /**
     * Search the installed applications; results are delivered to mAppSearchCb.
     * @param query such as those that come from the search input.
     */
    private void searchInstallApp(String query) {
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_install_app")) {
            // Cancels any running app search before starting a new one. Results return through
            // mAppSearchCb.
            mSearchAlgorithm.cancel(false);
            mSearchAlgorithm.doSearch(query, mAppSearchCb);
        } else {
            removeCardItem(2);
        }
    }

    /**
     * Searches all search results for the query.
     *
     * @param query The query to search for.
     */
    private void searchSettings(String query) {
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_setting")) {
            // The same cancel-then-restart pattern applies here as in the other task-based
            // searches.
            if(mSettingTask != null && mSettingTask.getStatus() != SearchSettingsAsyncTask.Status.FINISHED){
                mSettingTask.cancel(true);
                mSettingTask = null;
            }
            mSettingTask = new SearchSettingsAsyncTask(query);
            mSettingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            removeCardItem(32);
        }
    }

    /**
     * @param query The query to search for.
     * Query the contacts matching the query, sorted.
     */
    private void searchContacts(String query) {
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_con")) {
            if(mContactTask != null && mContactTask.getStatus() != SearchContactAsyncTask.Status.FINISHED){
                mContactTask.cancel(true);
                mContactTask = null;
            }
            mContactTask = new SearchContactAsyncTask(query);
            mContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            removeCardItem(4);
        }
    }

    /**
     * @param query Search the messages matching the query.
     */
    private void searchSms(String query) {
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_sms")) {
            if(mSmsAsyncTask != null && mSmsAsyncTask.getStatus() != SearchSmsAsyncTask.Status.FINISHED){
                mSmsAsyncTask.cancel(true);
                mSmsAsyncTask = null;
            }
            mSmsAsyncTask = new SearchSmsAsyncTask(query);
            mSmsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            removeCardItem(8);
        }
    }

    /**
     * @param query Query the files matching the query.
     */
    private void searchFiles(String query) {
        if (SearchSettings.getSearchSwitchValueBykey(mContext, "key_file")) {
            if(mFileAsyncTask != null && mFileAsyncTask.getStatus() != SearchFilesAsyncTask.Status.FINISHED){
                mFileAsyncTask.cancel(true);
                mFileAsyncTask = null;
            }
            mFileAsyncTask = new SearchFilesAsyncTask(query);
            mFileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        } else {
            removeCardItem(16);
        }
    }

    /**
     * Callbacks for the guide buttons.
     */
    public interface GuideBtnCallback {
        void turnOn();
        void notNow();
    }

    /**
     * doInBackground runs off the main thread and fetches matching entries from the settings
     * search index. onPostExecute runs on the main thread and updates card 32. keywords is fixed
     * when the task is built, so each result belongs to the query that started it.
     */
    private class SearchSettingsAsyncTask extends AsyncTask<Void, Void, ArrayList<SearchAdapterItem>>{
        private String keywords;

        SearchSettingsAsyncTask(String keywords){
            this.keywords = keywords;
        }

        @Override
        protected ArrayList<SearchAdapterItem> doInBackground(Void... voids) {
            ArrayList<SearchAdapterItem> list = new ArrayList<>();
            SearchResultAggregator searchResultAggregator = SearchResultAggregator.getInstance();
            List<SearchResult> searchResults = searchResultAggregator.fetchResults(mContext, keywords );

            for (SearchResult searchResult : searchResults) {
                SettingBean settingBean = new SettingBean(searchResult);
                list.add(new SearchAdapterItem(settingBean));
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchAdapterItem> list) {
            addAndUpdateCardItem(32, list);
        }
    }

    private class SearchSmsAsyncTask extends AsyncTask<Void, Void, ArrayList<MessageBean>>{
        private String keywords;

        SearchSmsAsyncTask(String keywords){
            this.keywords = keywords;
        }

        @Override
        protected ArrayList<MessageBean> doInBackground(Void... voids) {
            // Returns up to SEARCH_LIMIT messages matching the keywords.
            return GlobalSearchUtils.searchSmsWithKey(mContext, keywords, SEARCH_LIMIT);
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBean> list) {
            ArrayList<SearchAdapterItem> messageItems = new ArrayList<SearchAdapterItem>();
            // Each MessageBean is wrapped unchanged, and card 8 is replaced with the result.
            for(MessageBean messageBean: list){
                messageItems.add(new SearchAdapterItem(messageBean));
            }
            addAndUpdateCardItem(8, messageItems);
        }
    }

    private class SearchFrequentContactAsyncTask extends AsyncTask<Void, Void, ArrayList<ContactBean>>{

        SearchFrequentContactAsyncTask(){
        }

        @Override
        protected ArrayList<ContactBean> doInBackground(Void... voids) {
            // Asks for at most COMMON_LIMIT frequent contacts. onPostExecute caps the list at the
            // same limit again before filling card 256.
            return GlobalSearchUtils.searchFrequentContacts(mContext, COMMON_LIMIT);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactBean> list) {
            ArrayList<SearchAdapterItem> contactItems = new ArrayList<SearchAdapterItem>();
            for (ContactBean contactBean : list) {
                if (contactItems.size() >= COMMON_LIMIT) break;
                contactItems.add(new SearchAdapterItem(contactBean));
            }
            Log.i(TAG, "contactItems.size="+contactItems.size());
            addAndUpdateCardItem(256, contactItems);
        }
    }

    /**
     * Each task builds its own WordMatcher and a ComparatorContacts for its keywords. Both are
     * handed to the contact search, which returns up to SEARCH_LIMIT contacts for card 4.
     */
    private class SearchContactAsyncTask extends AsyncTask<Void, Void, ArrayList<ContactBean>>{
        private String keywords;
        private WordMatcher mWordMatcher;

        SearchContactAsyncTask(String keywords){
            this.keywords = keywords;
            mWordMatcher = new WordMatcher(new WordMatcher.NonLowerCaseSplitter());
        }

        @Override
        protected ArrayList<ContactBean> doInBackground(Void... voids) {
            return GlobalSearchUtils.searchContactsWithKey(mContext, keywords, mWordMatcher, new ComparatorContacts(mContext, keywords), SEARCH_LIMIT);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactBean> list) {
            ArrayList<SearchAdapterItem> contactItems = new ArrayList<SearchAdapterItem>();
            for (ContactBean contactBean : list) {
                contactItems.add(new SearchAdapterItem(contactBean));
            }
            addAndUpdateCardItem(4, contactItems);
        }
    }

    private class SearchFilesAsyncTask extends AsyncTask<Void, Void, ArrayList<FileBean>>{
        private String keywords;

        SearchFilesAsyncTask(String keywords){
            this.keywords = keywords;
        }

        @Override
        protected ArrayList<FileBean> doInBackground(Void... voids) {

            // File search takes no result limit, unlike the message and contact searches.
            return GlobalSearchUtils.searchFilesWithKey(mContext, keywords);
        }

        @Override
        protected void onPostExecute(ArrayList<FileBean> list) {
            // The log prints 0 when the result list is null.
            Log.i(TAG, "file onPostExecute:"+(list == null ? 0 : list.size()));
            ArrayList<SearchAdapterItem> fileItems = new ArrayList<SearchAdapterItem>();
            for(FileBean fileBean : list){
                fileItems.add(new SearchAdapterItem(fileBean));
            }
            addAndUpdateCardItem(16, fileItems);
        }
    }
}
