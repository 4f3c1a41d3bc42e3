/*
 * Holds the app's fixed values and one runtime settings object. The fixed values are router
 * web-page paths per model family, portal and help URLs, model-code lists that enable or disable
 * features, SP_ key names, user messages, delays and timeouts. The runtime settings come from the
 * app manifest's meta-data. init, called from MyWiFiApplication.onCreate, builds the single
 * instance. Every static getter then reaches it through getInstance, so none of them may run
 * before init has succeeded.
 */
package com.belroria;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

/**
 * Contains application constants
 */
public class Config {
    /**
     * This builds content for test servers
     */
    public static final String PORTAL_TEST_URL = "http://portal.vendor.example/autoFWtest/";

    /****************** URLs ******************/
    public static final String PORTAL_URL = "http://portal.vendor.example/";

    public static final String BELRORIA_HOME = "http://www.vendor.example/";
    public static final String BELRORIA_HELP = "http://www.vendor.example/en/help-with-your-product-no-problem/95?t=0";
    public static final String BELRORIA_ABOUT = "http://www.vendor.example/en/makes-it-easy/29";
    public static final String BELRORIA_DUALBAND = "http://www.vendor.example/en/search/229?searchInput=dualband";
    public static final String BELRORIA_SUPPORT = "http://www.vendor.example/en/are-you-looking-for-a-solutionno-problem/71";
    /**
     * PART1 ends with a slash and PART2 begins with one, so a caller joining them around a path
     * segment should not add further slashes.
     */
    public static final String BELRORIA_HELP_PART1 = "http://www.vendor.example/";
    public static final String BELRORIA_HELP_PART2 = "/do-you-need-help-with-your-product-no-problem/97?";
    public static final String CLOSED_BY_PEER = "closed by peer";

    // Models
    public static final String WLM_2600v1001 = "WLM-2600v1001";
    public static final String WLM_2601v1001 = "WLM-2601v1001";
    public static final String WLM_2600v1002 = "WLM-2600v1002";
    public static final String WLM_3600v1002 = "WLM-3600v1002";
    public static final String WLM_4601v1001 = "WLM-4601v1001";
    public static final String WLM_7600v1001 = "WLM-7600v1001";

    public static final String WLR_3100v2002 = "WLR-3100v2002";
    public static final String WLR_3100v2003 = "WLR-3100v2003";
    public static final String WLR_3100v3001 = "WLR-3100v3001";
    public static final String WLR_4100v1001 = "WLR-4100v1001";
    public static final String WLR_6100v1001 = "WLR-6100v1001";
    public static final String WLR_8100v1001 = "WLR-8100v1001";
    public static final String WLR_8100v1002 = "WLR-8100v1002";
    public static final String WLM_4700v1001 = "WLM-4700v1001";
    /**
     * Unlike the other model constants, this one carries no vNNNN suffix.
     */
    public static final String WLM_7600 = "WLM-7600";

    /****************** PATHS ******************/
    public static final String IPv4_STATIC_SUBNET_MASK = "255.255.0.0";
    public static final String IPv4_STATIC_GATEWAY = "172.1.1.254";
    public static final String IPV4_STATIC_IP = "172.1.1.1";
    /**
     * These webproc paths begin with a slash and carry no host or port, so the router address and
     * web port must be put in front of them. The var:menu and var:page query values pick the page
     * to fetch.
     */
    public static final String PATH_HOME = "/cgi-bin/webproc?getpage=html/index.html&var:language=en_us&var:menu=home&var:page=Hom_status"; //Home
    public static final String PATH_HOME_LAN = "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Home_lan";
    public static final String PATH_HOME_DEVICE = "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Home_device";
    public static final String PATH_HOME_IPV4_STAT = "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Home_ipv4stat";
    public static final String PATH_DHCP_LIST = "/cgi-bin/webproc?getpage=html/index.html&var:menu=home&var:page=Hom_dhcplist"; // List of Connected Clients
    public static final String PATH_WAN_STATUS_READER = "/cgi-bin/webproc?getpage=html/index.html&var:menu=basic&var:page=Bas_wansum";
    public static final String PATH_BASIC_DHCP = "/cgi-bin/webproc?getpage=html/index.html&var:menu=basic&var:page=Bas_dhcp"; // Basic DHCP page
    public static final String PATH_CHANGE_PASSWORD = "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_password";
    public static final String PATH_WIFI_2DOT4 = "/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_basic";
    public static final String PATH_WIFI_5 = "/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_basic";
    public static final String PATH_WIFI_SECURITY_2DOT4 = "/cgi-bin/webproc?getpage=html/index.html&var:menu=24gwlan&var:page=24G_security";
    public static final String PATH_WIFI_SECURITY_5 = "/cgi-bin/webproc?getpage=html/index.html&var:menu=5gwlan&var:page=5G_security";
    /**
     * Setter paths differ from the plain security pages by adding errorpage and var:arrayid. The
     * main networks use arrayid 0 (2.4 GHz) and 4 (5 GHz), and the guest setters below use 1 and
     * 5, so each band's guest id is its main id plus one.
     */
    public static final String PATH_WIFI_SECURITY_SETTER_2DOT4 = "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=24gwlan&var:page=24G_security&var:errorpage=24G_security&var:arrayid=0";
    public static final String PATH_WIFI_SECURITY_SETTER_5 = "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=5gwlan&var:page=5G_security&var:errorpage=5G_security&var:arrayid=4";
    public static final String PATH_WIFI_SECURITY_GUEST_SETTER_2DOT4 = "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=24gwlan&var:page=24G_security&var:errorpage=24G_security&var:arrayid=1";
    public static final String PATH_WIFI_SECURITY_GUEST_SETTER_5 = "/cgi-bin/webproc?getpage=html/index.html&errorpage=html/index.html&var:language=en_us&var:menu=5gwlan&var:page=5G_security&var:errorpage=5G_security&var:arrayid=5";
    public static final String PATH_REBOOT = "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_reboot";
    public static final String PATH_SCS = "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_belroria";
    public static final String PATH_SCS_ABOUT = "/cloud-security/347";
    /**
     * Here getpage names a script file rather than index.html.
     */
    public static final String PATH_WIZARD_COUNTRY_ISP = "/cgi-bin/webproc?getpage=html/page/Country_ISP.js";
    public static final String PATH_WIZARD_SCANNER = "/cgi-bin/webproc?getpage=html/index.html&var:menu=wizard&var:page=Wiz_wizard";
    /**
     * Unlike the getter paths above, this one has no query string.
     */
    public static final String PATH_WIZARD_SETTER = "/cgi-bin/webproc";

    public static final String PATH_AUTO_FW_UPGRADE = "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_firmware";
    public static final String PATH_USB_GETTER = "/cgi-bin/webproc?getpage=html/index.html&var:menu=advanced&var:page=Adv_samba";

    /****************** 3600v1002 Website Paths ******************/
    public static final String PATH_M3600_WIZARD_COUNTRY_ISP = "/html/js/Country_ISP.js";

    /****************** 7600 Website Paths ******************/
    public static final String PATH_M7600_HOME = "/info.html";
    /**
     * This model family uses plain page and .cgi/.cmd/.wl paths instead of the webproc query pages
     * above.
     */
    public static final String PATH_M7600_DHCP_LIST = "/clientlist.html";
    public static final String PATH_M7600_WAN_IP = "/statistics.cmd";
    public static final String PATH_M7600_BASIC_DHCP = "/lancfg2.html";
    /**
     * Each .cgi setter is paired with a REFERER page (password.html, resetrouter.html) that names
     * the page the request is sent from.
     */
    public static final String PATH_M7600_CHANGE_PASSWORD = "/password.cgi";
    public static final String PATH_M7600_CHANGE_PASSWORD_REFERER = "/password.html";
    public static final String PATH_M7600_REBOOT = "/rebootinfo.cgi";
    public static final String PATH_M7600_REBOOT_REFERER = "/resetrouter.html";
    public static final String PATH_M7600_SCS = "/cloudsecurity.html";
    public static final String PATH_M7600_SCS_SETTER = "/cloudsecurity.cgi";
    public static final String PATH_M7600_WIFI_2DOT4 = "/wlswitchinterface0.wl";

    public static final String PATH_M7600_WIFI_5 = "/wlswitchinterface1.wl";
    public static final String PATH_M7600_WIFI_SSID_SETTER = "/wlcfg.wl";
    public static final String PATH_M7600_WIFI_PASSWORD_SETTER = "/wlsecurity.wl";
    /**
     * wlSsidIdx selects the network: 1 and 2 are the 2.4 GHz main and guest networks, 5 and 6 the
     * 5 GHz main and guest networks.
     */
    public static final String PATH_M7600_WIFI_SECURITY_2DOT4 = "/wlsecrefresh.wl?wlSsidIdx=1";
    public static final String PATH_M7600_WIFI_SECURITY_5 = "/wlsecrefresh.wl?wlSsidIdx=5";
    public static final String PATH_M7600_WIFI_SECURITY_2DOT4_GUEST = "/wlsecrefresh.wl?wlSsidIdx=2";
    public static final String PATH_M7600_WIFI_SECURITY_5_GUEST = "/wlsecrefresh.wl?wlSsidIdx=6";
    public static final String PATH_M7600_AUTO_FW_UPGRADE_GETTER = "/firmware.html";
    public static final String PATH_M7600_AUTO_FW_UPGRADE_SETTER = "/autoupgrade.cgi";
    public static final String PATH_M7600_WIZARD_COUNTRY_ISP = "/isplist.js";
    /**
     * The three scanner steps are numbered in the order their names give.
     */
    public static final String PATH_M7600_WIZARD_SCANNER_STEP_1 = "/wizard.html";
    /**
     * This path ends with "sessionKey=", so a key value has to be appended before it is requested.
     */
    public static final String PATH_M7600_WIZARD_SCANNER_STEP_2 = "/wizard.cmd?&action=scan&sessionKey=";
    public static final String PATH_M7600_WIZARD_SCANNER_STEP_3 = "/wzselectisp.html";
    public static final String PATH_M7600_WIZARD_SETTER = "/wizard.cmd";

    public static final String SCS_ONLINE_LOGIN = "https://configure.cloudsecurity.example/Login.aspx";
    public static final String URL_SCS = "http://www.cloudsecurity.example";
    public static final String URL_SCS_RENEW = "http://activate.cloudsecurity.example/renew.aspx";
    public static final String URL_SCS_ABOUT = "http://www.vendor.example/";
    public static final String URL_SCS_SUBSCRIBE = "https://shop.cloudsecurity.example/";

    // Strings that can be found on the following pages
    public static final String OK = "OK";
    /**
     * Fixed result tokens, to be compared as exact strings.
     */
    public static final String ERROR = "ERROR";
    /**
     * There are two login outcomes, one with the API and one without, matching the API and NOAPI
     * limits further down.
     */
    public static final String LOGIN_OK_API = "LOGIN_OK_API";
    public static final String LOGIN_OK_NO_API = "LOGIN_OK_NO_API";

    public static final int LOADING_DELAY_LONG = 1500;
    public static final int DELAY = 200;
    public static final int DELAY_INTERNET_CHECKING = 10000;
    /**
     * A relative page path without a leading slash, unlike the PATH_ constants.
     */
    public static final String TOOMANY = "html/toomany.htm";
    /**
     * The "\n" splits each message into a heading line and a hint line.
     */
    public static final String ERROR_WRONG_CREDENTIALS = "Login Failed:\nCheck username and password.";
    public static final String ERROR_WRONG_NET = "Conncetion refused:\nCheck network and credentials.";
    public static final String ERROR_UNKNOWN = "Unknown Error.";
    public static final String MANDATORY_SSID = "The network name cannot be empty.";
    public static final String MANDATORY_PW = "The password cannot be empty.";
    public static final String TIMEDOUT = "timed out";
    public static final String REFUSED = "refused";
    public static final String CONNECTION_ESTABLISHED = "Connection esablished";

    // UPGRADE PATHS
    public static final String PORTAL_UPGRADE_URL = "/upgrade/";
    /**
     * The value is "/upgrade/fixlist.txt", and PORTAL_ISTHEREUPGRADE_URL below is
     * "/upgrade/isThereUpgrade.txt". Both are built by concatenation, so they follow
     * PORTAL_UPGRADE_URL if it changes.
     */
    public static final String PORTAL_FIXLIST_URL = PORTAL_UPGRADE_URL + "fixlist.txt";
    public static final String PORTAL_ISTHEREUPGRADE_URL = PORTAL_UPGRADE_URL + "isThereUpgrade.txt";

    public static final String OLD_PW_WRONG = "ERROR_OLD_PW";
    public static final String NULL_RESPONSE = "No response from the server";

    public static final String SCS_ONLINE_STATUS = "http://splash.cloudsecurity.example/Default.aspx?redirected=true";
    public static final String SCS_CONFIGURE = "http://configure.cloudsecurity.example";


	/*****************************SP MANAGE FROM HERE*****************************/

    // Sp related
    public static final String SP_CURRENT_THEME = "currentTheme";
    /**
     * These are the two values stored under the SP_CURRENT_THEME key.
     */
    public static final String SP_VALUE_THEME_DEFAULT = "themeDefault";
    public static final String SP_VALUE_THEME_GREYHOUND = "themeGreyhound";

    // Auto FW Upgrade Sp related
    public static final String SP_AUTOFWUPGRADE = "autoFWupgradeSP";
    public static final String SP_AUTOFWUPGRADE_STATUS = "AutoFWUpgrade";

    // Login Data on main Sp
    public static final String SP_USE_API = "USEAPI";
    /**
     * These are key names only; the stored credentials themselves live under these keys.
     */
    public static final String SP_USERNAME = "username";
    public static final String SP_PASSWORD = "password";
    public static final String SP_IS_AUTO_LOGIN = "isAutoLogin";
    public static final String FIRST_RUN = "firstRun";

    /*************************** Start Page Info Data SP ***************************/
    public static final String SP_MODEL_NAME = "ModelName";
    /**
     * Keys for the device facts shown on the start page, one key per fact.
     */
    public static final String SP_FW_VERSION = "FirmwareVersion";
    public static final String SP_HARDWARE_VERSION = "HardwareVersion";
    public static final String SP_TIME = "Time";
    public static final String SP_UP_TIME = "UpTime";
    public static final String SP_WAN_MAC_ADDRESS = "WanMacAddress";
    public static final String SP_WLAN_MAC_ADDRESS = "WlanMacAddress";
    public static final String SP_LAN_MAC_ADDRESS = "LanMacAddress";
    public static final String SP_FIRMWARE_DATE = "FirmwareDate";
    public static final String SP_MODEL_DESCRIPTION = "ModelDescription";
    public static final String SP_PRODUCT_SN = "ProductSN";
    public static final String SP_VENDOR_NAME = "VendorName";
    /*************************** End Page Info Data SP ***************************/

    /*************************** Service & Notifications ***************************/
    // Use Notifications Sp related
    public static final String SP_IS_NOTIFICATION_ENABLED = "isNotificationEnabled";

    /*****************************TO HERE*****************************/

    public static final int INSTALLATION_DELAY = 2000;
    /**
     * The API and NOAPI pairs here and below give separate limits and delays for the two login
     * outcomes in LOGIN_OK_API and LOGIN_OK_NO_API.
     */
    public static final int INSTALLATION_DELAY_NO_API = 1850;
    public static final int LOADING_DELAY = 1000;
    public static final int HANDLERLIMIT_API = 26;
    public static final int HANDLERLIMIT_NOAPI = 35;

    // Notifications Service
    public static final int SERVICE_FREQUENCY = 24 * 60 * 60 * 1000;
    /**
     * 24*60*60*1000 = 86,400,000 ms, or one day. It is computed in int, whose maximum is
     * 2,147,483,647, so raising the day count above 24 would overflow.
     */
    public static final int SERVICE_FREQUENCY_SHORT = 2 * 60 * 1000;
    /**
     * 2*60*1000 = 120,000 ms, or two minutes, and SERVICE_FIRST_RUN below is 5,000 ms.
     */
    public static final int SERVICE_FIRST_RUN = 1000 * 5;
    /**
     * Key names under which values are attached to crash reports.
     */
    public static final String CRASHLYTICS_MODEL_NAME = "MODEL_NAME";
    public static final String CRASHLYTICS_FW_VERSION = "FW_VERSION";
    public static final String CRASHLYTICS_MODEL_DESCRIPTION = "MODEL_DESCRIPTION";

    /**
     * Both timeouts are 30 seconds.
     */
    public static final int TIMEOUT_CONNECTION = 30000;// milliseconds
    public static final int TIMEOUT_SOCKET = 30000;// milliseconds

    public static final int HANDLERLIMIT_LOGIN = 20;
    public static final int MAXATTEMPTSLIMIT_LOGIN = 1;
    public static final int MAXATTEMPTSLIMIT_NOAPI = 5;
    public static final int MAXATTEMPTSLIMIT_API = 2;
    /**
     * The entries are written as literals rather than the WLM_ constants or GREYHOUND, so they
     * must be edited by hand if those constants change.
     */
    public static final String NO_SCS[] = new String[]{
            "WLM-2601v1001",
            "WLM-2600v1001",
            "GREYHOUND"
    };
    /**
     * Model codes listed here are the models without USB support. They must match the WLR_/WLM_
     * constant values exactly, version suffix included.
     */
    public static final String NO_USB[] = new String[]{
            "WLR-3100v2003",
            "WLR-3100v2002",
            "WLR-3100v3001",
            "WLM-2600v1001",
            "WLM-2600v1002",
            "WLR-4100v1001",
            "WLM-2601v1001"
    };
    public static final String TWO_INDIPENDENT_USB[] = new String[]{
            "WLR-6100v1001",
            "WLR-8100v1001",
            "WLR-8100v1002"
    };
    public static final String MODEL_DESCRIPTION_WLM_7600 = "Wi-Fi Modem Router X7 AC1600";
    public static final String MODEL_DESCRIPTION_WLM_4601 = "Wi-Fi Modem Router X4 N300";
    public static final String MODEL_DESCRIPTION_WLM_2601 = "Wi-Fi Modem Router X2 N300";
    public static final String MODEL_DESCRIPTION_WLM_4700 = "VDSL2/ADSL Modem Router Wi-Fi AC750";
    /**
     * Unlike the other lists, this one holds model description strings, not model codes, and ends
     * with MODEL_DESCRIPTION_WLM_4700.
     */
    public static final String DUALBAND[] = new String[]{
            "Belroria Wireless Modem Router X5",
            "Belroria Wireless Modem Router X6",
            "Belroria Wireless Modem Router X7",
            "Wi-Fi Modem Router X5",
            "Wi-Fi Modem Router X6",
            "Wi-Fi Modem Router X7",
            MODEL_DESCRIPTION_WLM_4700,
    };

    /**
     * Holds only WLM_4700v1001, as does HAS_VDSL_SUPPORT below.
     */
    public static final String MODEM_ROUTERS[] = new String[]{
            WLM_4700v1001,
    };

    /**
     * Index 0 is the 2.4 GHz radio and index 1 the 5 GHz radio, the same order as the 2DOT4 and 5
     * path pairs.
     */
    public static final String RADIOID[] = new String[]{"2.4GHZ", "5GHZ"};

    /**
     * These numeric settings are kept as strings, ready to be placed into request text as is.
     */
    public static final String LIFETIME_1440 = "1440";
    public static final String MTU_1492 = "1492";
    public static final String MTU_1400 = "1400";
    public static final String RADIUS_PORT = "1812";
    public static final String IDLE_TIME_10 = "10";
    /**
     * Stays null until init receives a non-null context. Calling init again replaces it.
     */
    private static Config sInstance;

    public static final String PW_LIMITS = "The password should be at least 8 characters long.";
    /**
     * Each value is the first three octets of a MAC address, to be compared against the start of a
     * full address.
     */
    public static final String MAC_BELRORIA_OLD = "00:0c:f6";
    public static final String MAC_BELRORIA_NEW = "64:d1:a3";
    public static final String[] HAS_VDSL_SUPPORT = new String[]{
            WLM_4700v1001,
    };
    public static final String GREYHOUND = "GREYHOUND";
    public static final int[] APP_RATE_COUNTERS = new int[]{5, 30, 40};


    public static final String PLUS = "\n++++++++++++++++++++++++++++++++++++++++++++++++++\n++++++++++++++++++++++++++++++++++++++++++++++++++";
    /**
     * These boolean and literal constants are compile-time constants, which Java copies into the
     * classes that use them. Changing a value therefore needs those classes recompiled too.
     */
    public static final boolean HIDE_NEW_FEATURES = false;
    public static final boolean ALLOW_NOT_BELRORIA_MAC_ADDRESSES = true;
	/*****************************************************************************/

    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Used by the constructor as the fallback router MAC when the ROUTER_MAC meta-data entry is
     * absent.
     */
    public static final String CLONE_MAC = "00:00:00:00:00:00";
    public static final String CONNECTION_ID = "0";

    /**
     * These instance fields are filled only by the constructor from manifest meta-data. The
     * constructor has no setters, so the values stay fixed for the life of the instance.
     */
    private boolean mEmulator;
    private String mRouterIp;
    private String mRouterSsid;
    private String mRouterMacAddress;
    private int mWebPort;
    private int mApiPort;
    private String mSmtpServer;
    private int mSmtpPort;
    private String mSmtpAuthUsername;
    private String mSmtpAuthPassword;

    /**
     * Initialise Application Config, must be called at the start of the application, in the Application class
     *
     * @param context The Application context
     */
    public static void init(Context context) {
        // With a null context nothing is built, sInstance keeps its earlier value, and a
        // first-time caller gets IllegalStateException from the next getter.
        if (context != null) {
            sInstance = new Config(context);
            // The toString text is built even when debug logging is off, because the argument is
            // evaluated before Log.d checks the level.
            Log.d("Application Config has been initialized: " + getInstance().toString());
        } else {
            Log.e("Application Config has NOT been initialized, unable to continue application runtime");
        }
    }

    /**
     * Constructor
     *
     * @param context The Application context
     */
    private Config(Context context) {
        // The null check only guards direct use of the constructor. init already filters out null,
        // and a null context would leave every field at its Java default (false, null, 0).
        if (context != null) {
            try {
                // Without the GET_META_DATA flag the returned ApplicationInfo carries no meta-data
                // bundle.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares no meta-data. The next line then
                // throws NullPointerException, which the catch below turns into
                // IllegalStateException.
                Bundle metaData = appInfo.metaData;
                this.mEmulator = metaData.getBoolean("EMULATOR", false);
                this.mRouterIp = metaData.getString("ROUTER_IP", "192.168.0.1");
                this.mRouterSsid = metaData.getString("ROUTER_SSID", "");
                this.mRouterMacAddress = metaData.getString("ROUTER_MAC", Config.CLONE_MAC);
                // Bundle.getInt also returns the default when the key holds a value that is not an
                // int.
                this.mWebPort = metaData.getInt("WEB_CONSOLE_MANAGEMENT_PORT", 80);
                this.mApiPort = metaData.getInt("API_MANAGEMENT_PORT", 9091);
                this.mSmtpServer = metaData.getString("SMTP_SERVER", "smtp.gmail.com");
                this.mSmtpPort = metaData.getInt("SMTP_PORT", 465);
                this.mSmtpAuthUsername = metaData.getString("SMTP_AUTH_USERNAME", "");
                this.mSmtpAuthPassword = metaData.getString("SMTP_AUTH_PASSWORD", "");
            } catch (Exception e) {
                Log.e("Failed to load meta-data: " + e.getMessage());
                // The exception is rethrown, so init fails before sInstance is assigned, and the
                // app's onCreate stops at this point instead of running with half-loaded settings.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Get the Application Config instance
     *
     * @return Config
     */
    static Config getInstance() {
        // Every public getter below goes through this check, so each throws IllegalStateException
        // until init has succeeded.
        if (sInstance == null) {
            throw new IllegalStateException("Application Config is not initialised");
        }
        return sInstance;
    }

    /**
     * True only when the manifest sets EMULATOR; MyWiFiApplication skips crash reporting in that
     * case.
     */
    public static boolean isEmulator() {
        return Config.getInstance().mEmulator;
    }

    public static String getRouterIp() {
        return Config.getInstance().mRouterIp;
    }

    public static String getRouterSSID() {
        return Config.getInstance().mRouterSsid;
    }

    public static String getRouterMacAddress() {
        return Config.getInstance().mRouterMacAddress;
    }

    public static int getWebPort() {
        return Config.getInstance().mWebPort;
    }

    public static int getApiPort() {
        return Config.getInstance().mApiPort;
    }

    public static String getSmtpAuthUsername() {
        return Config.getInstance().mSmtpAuthUsername;
    }

    public static String getSmtpAuthPassword() {
        return Config.getInstance().mSmtpAuthPassword;
    }

    public static String getSmtpServer() {
        return Config.getInstance().mSmtpServer;
    }

    public static int getSmtpPort() {
        return Config.getInstance().mSmtpPort;
    }

    /**
     * Used by init's debug log line.
     */
    @Override
    public String toString() {
        // The password is masked because this string is written to the log
        return "MyWiFiApplication.Config {" +
                "emulator: " + mEmulator +
                ", routerIp: '" + mRouterIp + '\'' +
                ", webPort: " + mWebPort +
                ", apiPort: " + mApiPort +
                ", smtpServer: '" + mSmtpServer + '\'' +
                ", smtpPort: " + mSmtpPort +
                ", smtpAuthUsername: '" + mSmtpAuthUsername + '\'' +
                ", smtpAuthUsername: '" + mSmtpAuthUsername + '\'' +
                ", smtpAuthPassword: '" + "***" + '\'' +
                '}';
    }
}
