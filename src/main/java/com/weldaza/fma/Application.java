/*
 * Sets up process-wide state for the app and holds it in static fields and a singleton.
 * attachBaseContext installs MultiDex and records the package name; onCreate then runs the logging
 * hook, stores the instance, captures the device locale, initialises the SDKs, reads the version,
 * creates the AppSession and applies the saved language. The rest of the class reads gym, contact
 * and tutorial state through that session and private preferences, and maps language codes to
 * locales.
 */
package com.weldaza.fma;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.a.a.c.i;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.NavigationHelper;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.util.codec.AppStringCodec;
import com.galrelor.android.util.codec.StringCodec;
import com.galrelor.data.session.SessionConfig;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.cache.ApiManager;

import java.util.List;
import java.util.Locale;

/**
 * Process-wide application object; attachBaseContext fills the static package name, onCreate the
 * version and locale fields and sets up the session, language, analytics and icon fonts before
 * any activity uses them.
 */
public class Application extends android.app.Application {

    // package name and versionCode / versionName
    public static String packageName;
    /**
     * Filled from PackageInfo in onCreate; if the lookup fails they keep their defaults, 0 and
     * null.
     */
    public static int versionCode;
    public static String versionName;
    /**
     * Read before loadLanguage runs, so it holds the device locale at start, not the language
     * picked in settings.
     */
    public static String locale;

    /**
     * Flag in the "FMAPref" store; a missing key counts as true, so the tutorial shows on first
     * run.
     */
    private static final String APPLICATION_SHOW_TUTORIAL_KEY = "com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY";

    /**
     * Assigned in onCreate, so getInstance returns null before the application is created.
     */
    private static Application instance;
    private AppSession session;

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before any other work so classes in secondary dex files can be loaded.
        MultiDex.install(this);
        // Set here, before the manifest's receivers build their actions from it.
        packageName = getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called first so an overriding subclass has its logging in place before the rest of
        // startup runs.
        setupLogging();

        instance = this;

        locale = getResources().getConfiguration().locale.toString();

        // Runs before getSession, so the SDK session classes are ready when AppSession is created.
        initSdks();

        // version
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {

        }

        // Forces creation of the AppSession singleton, which restores saved gym and client data.
        getSession();
        loadLanguage();

        Analytics.init();

        initServices();

        Iconify.with(new FontAwesomeModule());
    }

    private void initSdks() {

        // Tools
        com.galrelor.android.util.log.Logger.init(this);


        // Salesapi
        SessionManager.setApplication(this);
        // SessionManager gets the application first, so the token read on the next line can come
        // from it.
        SalesApi.init(this, new SessionConfig());
        SalesApi.setToken(SessionManager.getToken());
        SalesApi.setRequestExecutor(ApiManager.getInstance());
        StringCodec.setCodec(new AppStringCodec(this));
    }

    protected void setupLogging() {

        // default implementation; override in sub-classes
    }

    private void initServices() {
        b.a.a.a.c_2.a(this, new com.a.a.a_2.a_3().a(new i.a_2().a(false).a()).a());
    }

    /**
     * An unset preference yields "", which setLanguage turns into the system locale.
     */
    public void loadLanguage() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String languageKey = getString(R.string.preference_key_language);
        String selectedLanguage = prefs.getString(languageKey, "");

        d.a.a_2.b("Language selected: %s", selectedLanguage);
        setLanguage(selectedLanguage);
    }

    // Accessors
    public AppSession getSession() {
        if (session == null) {
            session = AppSession.getInstance(getApplicationContext());
        }

        return session;
    }

    /**
     * True only when exactly one gym is stored; an empty or null list gives false.
     */
    public boolean hasSingleGym() {
        List<Gym> list = session.getGyms();
        return list != null && list.size() == 1;
    }

    /**
     * Matches the session's gym id against each gym's id; returns null when no id is selected, the
     * list is null, or nothing matches.
     */
    public Gym getSelectedGym() {
        List<Gym> list = session.getGyms();
        if (list != null && getSession().getGymId() != null) {
            for (Gym g : list) {
                if (getSession().getGymId().equals(g.getId())) {
                    return g;
                }
            }
        }

        return null;
    }

    public Contact getContact2() {
        return getSession().getGymInfo() != null ? getSession().getGymInfo().getContact() : null;
    }

    /**
     * Only starts the tutorial; the flag is cleared by markTutorialShown.
     */
    public void shouldShowTutorial() {
        SharedPreferences sharedPreferences = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);

        boolean showTutorial = sharedPreferences.getBoolean(
                APPLICATION_SHOW_TUTORIAL_KEY, true);

        if (showTutorial) {
            NavigationHelper.startTutorial(this);
        }
    }

    public void markTutorialShown() {
        SharedPreferences sharedPreferences = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);

        boolean showTutorial = sharedPreferences.getBoolean(
                APPLICATION_SHOW_TUTORIAL_KEY, true);

        // Writes only while the flag is still true, so repeated calls do no further writes.
        if (showTutorial) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(APPLICATION_SHOW_TUTORIAL_KEY, false);
            editor.apply();
        }
    }

    private void setLocale(Locale locale) {
        d.a.a_2.b("Locale selected: %s", locale);
        // Changes both the JVM default locale and the app's resource configuration, so later
        // string lookups use the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void setLanguage(String code) {
        if (code == null || "".equals(code)) {
            setLocale(Resources.getSystem().getConfiguration().locale);
        } else {
            Locale locale;

            // Codes needing a country are mapped by hand; for example "pt_BR" or "PT_br" both give
            // pt-BR, since only that case ignores letter case.
            if (code.equals("zh_CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (code.equals("zh_TW")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (code.equals("fr_CA")) {
                locale = Locale.CANADA_FRENCH;
            } else if (code.equals("de_CH")) {
                locale = new Locale("de", "CH");
            } else if (code.equalsIgnoreCase("pt_br")) {
                locale = new Locale("pt", "BR");
            } else {
                // Any other code is passed as a bare language, for example "es" gives Spanish with
                // no country.
                locale = new Locale(code);
            }
            setLocale(locale);
        }
    }
}
