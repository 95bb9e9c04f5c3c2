/*
 * Caches the answers of the system PackageManager in maps keyed by package name plus flags, or by
 * component plus flags, so repeated lookups skip the system call. One shared instance is built
 * from the first Context given. Each getter reads mCacheDisabled and either calls PackageManager
 * directly or checks its map, filling the map on a miss. A registered BroadcastReceiver clears a
 * package's entries when that package is added, removed, changed or replaced. update() clears a
 * package, then re-fetches its data with the cache switched off and writes the results back.
 * initHashMap, clearKeys, updateList and the background count all lock on the instance.
 */
package com.telmera.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gère un cache des données de {@link android.content.pm.PackageManager}
 */
public class PackageManagerOptimizer {

    // <editor-fold desc="Private Constants">
    private static final String TAG = "PackageManagerOptimizer";
    // </editor-fold>

    // <editor-fold desc="Data members">
    private Context mContext;
    /**
     * Taken from the Context given to the first getInstance call; every uncached query goes
     * through it.
     */
    private PackageManager mPackageManager;
    /**
     * Created on the first registerReceiver call and kept afterwards, so unregisterReceiver and
     * later registrations use the same object.
     */
    private PackageManagerOptimizerReceiver mReceiver;
    /**
     * When true, every getter calls PackageManager and neither reads nor writes the maps; update()
     * sets it to true for its duration.
     */
    private boolean mCacheDisabled = false;
    /**
     * The single shared instance, which keeps the Context passed the first time for its whole
     * life.
     */
    private static PackageManagerOptimizer instance;

    /**
     * Keyed by PackageKey(packageName), whose flags stay 0, so each package has one entry; a null
     * intent can be stored as a value.
     */
    private HashMap<PackageManagerOptimizer.PackageKey, Intent> mLaunchIntent;
    private HashMap<PackageManagerOptimizer.PackageKey, ApplicationInfo> mApplicationInfo;
    /**
     * Keyed by the flags value passed to getInstalledApplications; each flags value gets its own
     * full list.
     */
    private HashMap<Integer, List<ApplicationInfo>> mInstalledApplications;
    private HashMap<PackageKey, PackageInfo> mPackageInfo;
    private HashMap<Integer, List<PackageInfo>> mInstalledPackages;
    /**
     * The only map keyed by component, so the key also holds the activity class name.
     */
    private HashMap<PackageKey, ActivityInfo> mActivityInfo;
    private HashMap<PackageKey, CharSequence> mApplicationLabel;
    /**
     * Holds false as well as true, so a package not found stays reported as absent until its
     * entries are cleared.
     */
    private HashMap<PackageKey, Boolean> mIsInstalled;

    // </editor-fold>

    // <editor-fold desc="Private classes">
    private class PackageKey {
        /**
         * A key's identity is the string built by toString; package "com.a" with flags 128 gives
         * "com.a|128", and a component gives "com.a/com.a.Main|0".
         */
        private String mPackageName;
        private int mFlags;
        private ComponentName mComponent;


        /**
         * Flags are left at 0, so this key equals PackageKey(packageName, 0); update() relies on
         * this to fill entries that the single-argument lookups read.
         */
        public PackageKey(String packageName) {
            mPackageName = packageName;
        }

        public PackageKey(String packageName, int flags) {
            mPackageName = packageName;
            mFlags = flags;
        }

        /**
         * The package name is copied from the component so that clearKeys, which matches only
         * mPackageName, also removes activity entries for that package.
         */
        public PackageKey(ComponentName component) {
            mComponent = component;
            mPackageName = component.getPackageName();
        }

        public PackageKey(ComponentName component, int flags) {
            mComponent = component;
            mPackageName = component.getPackageName();
            mFlags = flags;
        }

        /**
         * The component form replaces the bare package name, so a package key and a component key
         * of the same package never produce the same string.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            String value = mPackageName;
            if (mComponent != null) {
                value = mComponent.getPackageName() + "/" + mComponent.getClassName();
            }
            builder.append(value)
                    .append("|")
                    .append(mFlags);

            return builder.toString();
        }

        /**
         * Equal strings give equal hashes, which lets separately built keys with the same name and
         * flags find the same map entry.
         */
        public int hashCode() {
            return toString().hashCode();
        }

        /**
         * Compares only the strings, ignoring letter case, and reads o.toString() without a null
         * check.
         */
        public boolean equals(Object o) {
            return toString().equalsIgnoreCase(o.toString());
        }
    }
    // </editor-fold>

    // <editor-fold desc="Public Interface">

    /**
     * Constructeur
     */
    private PackageManagerOptimizer(Context parent) {
        // The same Context is used for registerReceiver and unregisterReceiver, so the receiver is
        // always registered and removed through it.
        mContext = parent;
        mPackageManager = mContext.getPackageManager();

        // Initialisation de la HashMap
        initialize();
    }

    /**
     * Récupère l'instance de la classe
     */
    public static PackageManagerOptimizer getInstance(Context parent) {
        // Only the first call builds the instance. Later calls return it and do not use their
        // Context argument.
        if (instance == null) {
            instance = new PackageManagerOptimizer(parent);
        }

        return instance;
    }

    /**
     * Désactive ou active le cache
     */
    public void setCacheDisabled(boolean disabled) {
        // Takes effect on the next getter call; entries already stored stay in the maps and are
        // read again once the flag is false.
        mCacheDisabled = disabled;
    }

    /**
     * Initialise le cache
     */
    private void initialize() {
        // On the first call every map is created; later calls, through clearAllCache, empty the
        // same map objects in place.
        mLaunchIntent = initHashMap(mLaunchIntent);
        mApplicationInfo = initHashMap(mApplicationInfo);
        mPackageInfo = initHashMap(mPackageInfo);
        mApplicationLabel = initHashMap(mApplicationLabel);
        mActivityInfo = initHashMap(mActivityInfo);
        mIsInstalled = initHashMap(mIsInstalled);
        mInstalledApplications = initHashMap(mInstalledApplications);
        mInstalledPackages = initHashMap(mInstalledPackages);
    }

    /**
     * Création de la map. Si la map est déjà créée, on la vide
     */
    private HashMap initHashMap(HashMap map) {
        // Locked on the instance, so a clear does not run while clearKeys, updateList or the
        // launchable count hold the lock.
        synchronized(this) {
            if (map == null) {
                map = new HashMap();
            } else {
                map.clear();
            }
        }

        return map;
    }

    /**
     * Vide le cache
     */
    public void clearAllCache() {
        // Drops every cached answer, including the installed lists, so each getter queries
        // PackageManager again on its next call.
        initialize();
    }

    /**
     * Vide le cache pour un package spécifié
     */
    public void clearCache(String packageName) {
        // A null name leaves every map unchanged.
        if (packageName != null) {
            mLaunchIntent = clearKeys(mLaunchIntent, packageName);
            mApplicationInfo = clearKeys(mApplicationInfo, packageName);
            mPackageInfo = clearKeys(mPackageInfo, packageName);
            mApplicationLabel = clearKeys(mApplicationLabel, packageName);
            mActivityInfo = clearKeys(mActivityInfo, packageName);
            mIsInstalled = clearKeys(mIsInstalled, packageName);
            // The lists are dropped whole, so an added package is in them when they are read again.
            mInstalledApplications = initHashMap(mInstalledApplications);
            mInstalledPackages = initHashMap(mInstalledPackages);
        }
    }

    /**
     * Supprime les clés représentant un package dans une map
     */
    private HashMap clearKeys(HashMap map, String packageName) {
        // Keys are collected first and removed after the loop, because removing from a HashMap
        // while iterating its keySet throws ConcurrentModificationException. Matching ignores
        // case, and PackageKey entries of any flags or component for the package are all removed.
        synchronized (this) {
            if (map != null) {
                if (packageName != null) {
                    ArrayList<PackageManagerOptimizer.PackageKey> listToRemove =
                            new ArrayList<PackageManagerOptimizer.PackageKey>();
                    // Maps each flags key to one matching list element; a later match for the same
                    // flags replaces the earlier one.
                    HashMap<Integer, Object> listObjectToRemove = new HashMap<Integer, Object>();

                    for (Object keyObject : map.keySet()) {
                        if (keyObject instanceof PackageKey) {
                            PackageKey key = (PackageKey) keyObject;
                            if (packageName.equalsIgnoreCase(key.mPackageName)) {
                                listToRemove.add(key);
                            }
                        } else if (keyObject instanceof Integer) {
                            // Integer keys hold lists, whose elements are compared by their
                            // packageName field.
                            for (Object object : (List) map.get(keyObject)) {
                                if (object instanceof ApplicationInfo) {
                                    ApplicationInfo property = (ApplicationInfo) object;
                                    if (packageName.equalsIgnoreCase(property.packageName)) {
                                        listObjectToRemove.put((Integer) keyObject, property);
                                    }
                                } else if (object instanceof PackageInfo) {
                                    PackageInfo property = (PackageInfo) object;
                                    if (packageName.equalsIgnoreCase(property.packageName)) {
                                        listObjectToRemove.put((Integer) keyObject, property);
                                    }
                                }
                            }
                        }
                    }

                    for (PackageManagerOptimizer.PackageKey key : listToRemove) {
                        map.remove(key);
                    }

                    for (Integer key : listObjectToRemove.keySet()) {
                        Object object = listObjectToRemove.get(key);
                        List list = ((List) map.get(key));
                        list.remove(object);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Retourne si un package est debuggable ou non
     */
    public boolean isDebuggable(String packageName) {
        // Asks with GET_META_DATA, so this answer is cached under its own key, "pkg|128", apart
        // from the flags 0 entry.
        boolean isDebuggable = false;
        if (packageName != null) {
            ApplicationInfo applicationInfo = getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // A package that is not found gives null here and is reported as not debuggable.
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                isDebuggable = true;
            }
        }

        return isDebuggable;
    }

    /**
     * Met à jour une liste où un élément va être replacé
     */
    private List updateList(List list, Object object) {
        // Runs under the instance lock. A null list or a null object returns the list unchanged.
        synchronized(this) {
            if (list != null) {
                if (object != null) {
                    ArrayList toRemove = new ArrayList();
                    if (object instanceof ApplicationInfo) {
                        ApplicationInfo application = (ApplicationInfo) object;
                        for (ApplicationInfo info : (List<ApplicationInfo>) list) {
                            if (info.packageName.equalsIgnoreCase(application.packageName)) {
                                toRemove.add(application);
                            }
                        }
                    } else if (object instanceof PackageInfo) {
                        PackageInfo pack = (PackageInfo) object;
                        for (PackageInfo info : (List<PackageInfo>) list) {
                            if (info.packageName.equalsIgnoreCase(pack.packageName)) {
                                toRemove.add(pack);
                            }
                        }
                    }

                    for (Object remove : toRemove) {
                        list.remove(remove);
                    }

                    // The object is added at the end of the list, which is the same list object
                    // stored in the map.
                    list.add(object);
                }
            }
        }

        return list;
    }

    /**
     * Met à jour les informations contenues dans le cache de PackageManagerOptimizer pour un
     * package.
     */
    public void update(String packageName) {
        // A null name does nothing. The current flag is saved first so that the finally block can
        // restore it even if a query throws.
        if (packageName != null) {
            boolean isCacheDisabled = mCacheDisabled;
            try {
                // Clearing comes before the queries so that entries for a removed package are not
                // left behind when the queries find nothing.
                clearCache(packageName);
                // With the cache off, the getters below always ask PackageManager and store
                // nothing themselves; this method writes the results.
                setCacheDisabled(true);

                // Met à jour les ApplicationInfo
                Integer flags = new Integer(0);
                // Flags 0 makes this key equal to the ones built by isPackageInstalled,
                // getLaunchIntentForPackage and getApplicationLabel. For "com.a" all of them read
                // "com.a|0".
                PackageKey key = new PackageKey(packageName, flags.intValue());
                ApplicationInfo application = getApplicationInfo(packageName, flags);
                if (application != null) {
                    mApplicationInfo.put(key, application);
                    // Only a found ApplicationInfo marks the package installed; if none is found,
                    // the cleared entry stays empty and the next isPackageInstalled call queries
                    // again.
                    mIsInstalled.put(key, true);

                    List<ApplicationInfo> applications = mInstalledApplications.get(flags);
                    if (applications != null) {
                        List<ApplicationInfo> newApplications = updateList(applications, application);
                        mInstalledApplications.put(flags, newApplications);
                    }

                    // Called with the cache off, so the label comes straight from PackageManager
                    // and is stored only by the next line.
                    CharSequence label = getApplicationLabel(application);
                    if (label != null) {
                        mApplicationLabel.put(key, label);
                    }
                }

                // Met à jour les PackageInfo
                PackageInfo packageInfo = getPackageInfo(packageName, flags);
                if (packageInfo != null) {
                    mPackageInfo.put(key, packageInfo);

                    List<PackageInfo> infos = mInstalledPackages.get(flags);
                    if(infos != null) {
                        List<PackageInfo> newInfos = updateList(infos, packageInfo);
                        mInstalledPackages.put(flags, newInfos);
                    }
                }

                // Met à jour les LaunchIntent
                Intent launchIntent = getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    mLaunchIntent.put(key, launchIntent);
                }
            } catch (Exception e) {
                // Any failure is printed and the remaining updates are skipped, but the finally
                // block still restores the cache flag.
                e.printStackTrace();
            } finally {
                setCacheDisabled(isCacheDisabled);
            }
        }
    }

    /**
     * Détermine si un package dont le nom est packageName est
     * installé dans le système.
     *
     * @param context Permet de récupérer l'objet PackageManager.
     * @param packageName Nom du package à tester.
     *
     * @return true si le package est installé sinon retourne false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Goes through the shared instance, so this static form shares the same cache as the
        // instance method.
        return PackageManagerOptimizer.getInstance(context).isPackageInstalled(packageName);
    }

    /**
     * Détermine si un package dont le nom est packageName est
     * installé dans le système.
     *
     * @param packageName Nom du package à tester.
     *
     * @return true si le package est installé sinon retourne false.
     */
    public boolean isPackageInstalled(String packageName) {

        // Uses getPackageInfo with flags 0, which also fills the PackageInfo cache under "pkg|0"
        // when the package is found.
        boolean isCacheDisabled = mCacheDisabled;

        if (isCacheDisabled) {
            return (getPackageInfo(packageName, 0) != null);
        }

        PackageKey key = new PackageKey(packageName);

        Boolean isInstalled = mIsInstalled.get(key);
        if (isInstalled == null) {
            // The result is stored whether it is true or false. A later install is only seen after
            // clearCache for that package, which the receiver calls, or after clearAllCache.
            isInstalled = new Boolean(getPackageInfo(packageName, 0) != null);
            mIsInstalled.put(key, isInstalled);
        }

        return isInstalled;
    }

    /**
     * Retourne l'intent de lancement d'un package.
     */
    public Intent getLaunchIntentForPackage(String packageName) {

        // A package with no launch intent stores null, and get cannot tell that apart from a
        // missing key, so such packages are queried on every call.
        boolean isCacheDisabled = mCacheDisabled;

        if (isCacheDisabled) {
            return mPackageManager.getLaunchIntentForPackage(packageName);
        }

        PackageKey key = new PackageKey(packageName);

        Intent intent = mLaunchIntent.get(key);
        if (intent == null) {
            intent = mPackageManager.getLaunchIntentForPackage(packageName);
            mLaunchIntent.put(key, intent);
        }

        return intent;
    }

    /**
     * @see {@link android.content.pm.PackageManager#getApplicationInfo(String, int) }
     *
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {

        // In the cache-off path, a package that is not found gives null; the cache is not read.
        try {
            // The flag is read once, so a change made during this call does not switch paths
            // halfway through.
            boolean isCacheDisabled = mCacheDisabled;

            if (isCacheDisabled) {
                return mPackageManager.getApplicationInfo(packageName, flags);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, "Not Found: " + packageName);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Different flags are separate entries; for example, flags 0 and GET_META_DATA for one
        // package are cached twice.
        PackageKey key = new PackageKey(packageName, flags);

        ApplicationInfo info = mApplicationInfo.get(key);
        if (info == null) {
            try {
                info = mPackageManager.getApplicationInfo(packageName, flags);

                // Stored only after a successful call; a package that is not found is logged,
                // nothing is stored, and the next call asks again.
                mApplicationInfo.put(key, info);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.w(TAG, "Not Found: " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Returns the list object kept in the cache, so every caller with the same flags receives the
     * same object.
     */
    public List<ApplicationInfo> getInstalledApplications(int flags) {

        boolean isCacheDisabled = mCacheDisabled;

        if (isCacheDisabled) {
            // The list from PackageManager is returned as is; in cached mode callers get the
            // shared cached list, which updateList changes in place.
            return mPackageManager.getInstalledApplications(flags);
        }

        // Integer keys compare by value, so two calls with the same flags share one entry.
        Integer key = new Integer(flags);

        List<ApplicationInfo> infos = mInstalledApplications.get(key);
        if (infos == null) {
            infos = mPackageManager.getInstalledApplications(flags);
            mInstalledApplications.put(key, infos);
        }

        return infos;
    }

    /**
     * @see {@link PackageManager#getPackageInfo(String, int)}
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {

        // Same two paths as getApplicationInfo: with the cache off, a missing package gives null
        // after a warning; with it on, a missing package is never stored.
        try {
            boolean isCacheDisabled = mCacheDisabled;

            if (isCacheDisabled) {
                return mPackageManager.getPackageInfo(packageName, flags);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, "Not Found: " + packageName);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageKey key = new PackageKey(packageName, flags);

        PackageInfo info = mPackageInfo.get(key);
        if (info == null) {
            try {
                info = mPackageManager.getPackageInfo(packageName, flags);

                mPackageInfo.put(key, info);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.w(TAG, "Not Found: " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Works like getInstalledApplications, but lists PackageInfo for each flags value.
     */
    public List<PackageInfo> getInstalledPackages(int flags) {

        boolean isCacheDisabled = mCacheDisabled;

        if (isCacheDisabled) {
            return mPackageManager.getInstalledPackages(flags);
        }

        Integer key = new Integer(flags);

        List<PackageInfo> infos = mInstalledPackages.get(key);
        if (infos == null) {
            infos = mPackageManager.getInstalledPackages(flags);
            mInstalledPackages.put(key, infos);
        }

        return infos;
    }

    /**
     * With the cache off, a failed lookup logs the package name only when the component is not
     * null, then returns null.
     */
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {

        try {
            boolean isCacheDisabled = mCacheDisabled;

            if (isCacheDisabled) {
                return mPackageManager.getActivityInfo(component, flags);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (component != null) {
                LogUtil.w(TAG, "Not Found: " + component.getPackageName());
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key holds the component's class name, so two activities of one package are cached
        // apart.
        PackageKey key = new PackageKey(component, flags);

        ActivityInfo info = mActivityInfo.get(key);
        if (info == null) {
            try {
                info = mPackageManager.getActivityInfo(component, flags);
                mActivityInfo.put(key, info);
            } catch (PackageManager.NameNotFoundException e) {
                if (component != null) {
                    LogUtil.w(TAG, "Not Found: " + component.getPackageName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Récupère le label pour un package
     *
     * @param packageName Package dont il faut récupérer le label
     * @return Le label localisé pour ce package
     */
    public CharSequence getApplicationLabel(String packageName) {
        // Looks up the ApplicationInfo with flags 0 and then uses the label cache; an unknown
        // package gives null.
        CharSequence label = null;

        ApplicationInfo info = getApplicationInfo(packageName, 0);
        if (info != null) {
            label = getApplicationLabel(info);
        }

        return label;
    }

    /**
     * Récupère le label pour un package
     *
     * @param info Données des ApplicationInfo
     * @return Le label localisé pour ce package
     */
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        // A null info returns null before the cache flag is read.
        if (info == null) return null;

        boolean isCacheDisabled = mCacheDisabled;

        if (isCacheDisabled) {
            return mPackageManager.getApplicationLabel(info);
        }

        // Keyed by package name only, so the label is cached once per package whatever flags were
        // used to get the info.
        PackageKey key = new PackageKey(info.packageName);
        CharSequence label = mApplicationLabel.get(key);
        if (label == null) {
            label = mPackageManager.getApplicationLabel(info);
            mApplicationLabel.put(key, label);
        }

        return label;
    }

    /**
     * Un callback pour getNumberLaunchableApplications
     */
    public interface ICallback {
        /**
         * Fonction appelée à la fin de getNumberLaunchableApplications
         *
         * @param number nombre d'applications lançables
         */
        void onTerminate(int number);
    }

    /**
     * Exécute une fonction de manière asynchrone.
     * Récupère le nombre d'applications installées possédant un intent de lancement.
     */
    public void getNumberLaunchableApplications(final Context context,
                                                final ICallback callback) {
        // Counts on a new low-priority thread and posts the result to the main thread, so
        // onTerminate runs there. With a null callback, or an interrupt set before start, nothing
        // is counted or posted.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !Thread.interrupted()) {


                    int total = 0;

                    try {
                        // The optimizer's lock, which clearKeys and updateList also take, so a
                        // package broadcast waits until the count is done.
                        synchronized (PackageManagerOptimizer.this) {
                            // Calcule du nombre total d'applications
                            List<ApplicationInfo> packages = getInstalledApplications(0);

                            // Locks the list object itself while iterating, in addition to the
                            // instance lock taken just above.
                            synchronized (packages) {
                                for (ApplicationInfo packageInfo : packages) {
                                    // Each lookup goes through the launch-intent cache, so a
                                    // second count reuses the intents stored by the first.
                                    Intent intent = getLaunchIntentForPackage(packageInfo.packageName);
                                    if (intent != null) {
                                        total++;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Copied into a final variable so the posted Runnable can read it. If counting
                    // threw, the partial total reached so far is reported.
                    final int value = total;
                    // Built on the main looper of the given Context, which is where the callback
                    // runs.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onTerminate(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        // Minimum priority lets the count yield to other threads.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    /**
     * Register mReceiver
     */
    public void registerReceiver() {

        try {
            if (mReceiver == null) {
                // Only the first call creates the receiver; later calls register the same object
                // again.
                mReceiver = new PackageManagerOptimizerReceiver();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a "package:" URI, and a filter without this data scheme
            // would not match them.
            filter.addDataScheme("package");

            mContext.registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister mReceiver
     */
    public void unregisterReceiver() {
        try {
            if (mReceiver != null) {
                // mReceiver stays set afterwards, so a later registerReceiver reuses it; an
                // unregister when it is not registered throws, and the error is printed.
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Receiver">
    public class PackageManagerOptimizerReceiver extends BroadcastReceiver {
        /**
         * Vide le cache du package ajouté, modifié ou supprimé
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // For data "package:com.a", the scheme-specific part is "com.a". A broadcast
                // without data throws here, and the error is printed.
                Uri uriData = intent.getData();
                String packageName = uriData.getEncodedSchemeSpecificPart();
                // Goes through getInstance, so it clears the shared cache; the Context passed in
                // is used only if no instance exists yet.
                PackageManagerOptimizer.getInstance(context).clearCache(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // </editor-fold>
}
