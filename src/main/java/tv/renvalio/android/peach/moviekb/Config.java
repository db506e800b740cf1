/*
 * Holds build-time constants only: one switch, the keys used to look up remotely configured
 * values, and a fixed settings label. The private constructor means the class is never
 * instantiated.
 */
package tv.renvalio.android.peach.moviekb;

/**
 * Build switches, and the keys of the Umeng online parameters the app reads.
 */
public final class Config {
    /**
     * This is a compile-time constant, so any check on it is fixed when the app is built and can't
     * be changed at run time.
     */
    public static final boolean ADD_SHORTCUT_VERIFICATION_AT_FIRST_START = false;

    /**
     * These are lookup keys, not the values themselves. The values are fetched at run time under
     * these names.
     */
    public static final String UMENG_KEY_INSTALLED_APPS_CHECKING_LIST = "installed_apps_checking_list";
    public static final String UMENG_KEY_APP_INSTALL_CONFIG = "app_install_config";
    public static final String UMENG_KEY_ABOUT_US_URL = "about_us_url";
    public static final String UMENG_KEY_WEIBO_SHARING_APP = "weibo_sharing_app";
    public static final String UMENG_KEY_WEIBO_SHARING_SERIES = "weibo_sharing_series";
    public static final String UMENG_KEY_SEARCH_REDIRECT_APP_URL = "search_redirect_app_url";
    public static final String UMENG_KEY_SEARCH_REDIRECT_APP_NAME = "search_redirect_app_name";

    public static final String SETTINGS_ABOUT_US_TEXT = "关于我们";

    private Config() {
    }
}
