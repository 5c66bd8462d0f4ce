/*
 * Fills the server settings from Java system properties, puts the app's fragment, web view, row
 * view, menu and action bar factories into their static holders, then sets up language, region,
 * content, the search database, notification targets, the Facebook SDK and the Google Play
 * services check. Steps depend on their order: FragmentFactory.Instance.get returns null until the
 * set call here runs, so no screen may be built before init.
 */
package com.branerex.common;

import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.factory.FragmentFactory;
import com.branerex.factory.ItemViewFactory;
import com.branerex.factory.MainWebViewFragmentFactory;
import com.branerex.factory.MenuFactory;
import com.branerex.factory.WebViewFragmentFactory;
import com.branerex.manager.MainFragmentFactory;
import com.branerex.manager.TmbActionBarManager;
import com.branerex.manager.TmbContentManager;
import com.branerex.manager.TmbMainActionBarManager;
import com.branerex.manager.TmbNavigationManager;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.TmbServer;
import com.branerex.model.util.Lang;
import com.branerex.model.util.Region;
import com.facebook.FacebookSdk;

/**
 * Start-up wiring of the app, run once from the application's onCreate.
 */
public class TmbMainAppConfig {

    /**
     * Names of the system properties read below; when a property is absent, the production domain
     * and https are used.
     */
    public static final String PROP_SERVER_DOMAIN = "tmb.server.domain";
    public static final String PROP_SERVER_SECURE = "tmb.server.secure";

    public static void init() {
        TmbApp app = TmbApp.get();

        // settings
        TmbAppConfig.TmbServerDomain = System.getProperty(PROP_SERVER_DOMAIN, TmbServer.TmbPrdServerDomain);
        // Boolean.parseBoolean turns only "true", ignoring case, into true, so any other value,
        // such as "yes" or "1", switches to http.
        TmbAppConfig.TmbServerSecure = Boolean.parseBoolean(System.getProperty(PROP_SERVER_SECURE, "true"));

        // factories and managers
        FragmentFactory.Instance.set(new MainFragmentFactory());
        WebViewFragmentFactory.Instance.set(new MainWebViewFragmentFactory());
        // These two holders already start with a default instance; setting them here replaces it
        // with a new default of the same class.
        ItemViewFactory.Instance.set(new ItemViewFactory());
        MenuFactory.Instance.set(new MenuFactory());
        TmbActionBarManager.Instance.set(new TmbMainActionBarManager());

        // language and region first: everything below may read them
        Lang.init(app);
        Region.init(app);
        TmbContentManager.init(app);

        // saved searches and search history
        MainSQLiteOpenManager.openDb();

        // notifications open the main activity
        TmbNavigationManager.setMainActivity(TmbActivity.class);
        // Icons for notifications built through TmbNavigationManager.
        TmbNavigationManager.setSmallIcon(R.drawable.ic_notification);
        TmbNavigationManager.setLargeIcon(R.drawable.ic_launcher);

        // Facebook login and share buttons need the SDK started; no automatic event logging.
        FacebookSdk.setApplicationId(app.getString(R.string.facebook_app_id));
        // The application id above must be set before sdkInitialize runs at the end of this block,
        // and auto-init is off so the SDK starts only through that call.
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        FacebookSdk.sdkInitialize(app);

        app.checkGooglePlayServices();
    }
}
