/*
 * Shows the router's connection state and system details, filled by one of two query paths chosen
 * by the USEAPI preference. onCreate builds the views and three main-thread Handlers, then calls
 * prepare with the number of queries that path runs, and initilize. startQueries launches either
 * two HTTP threads (WAN status and system information) or one model-specific async getter. The
 * handler callbacks write the connected, ipAddress and connectionType fields and store serial
 * number, up time, firmware and time values in preferences. updateUI reads those fields and
 * preference keys back, so it shows only what the handlers have stored by then, with "--" for
 * absent keys.
 */
package com.belroria.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.m7600.IPAddressAndStatusGetter_m7600;
import com.belroria.invocation.noapi.IPAddressAndStatusGetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.TranslatorUtility;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Activity showing the connection status and system information of the router.
 */
public class ConnectionStatusScreen extends BaseActivitySafeStop implements ScreenTitleAwareScreen {

    // ###############################################################################
    // ##### Rules and constants #####################################################
    // ###############################################################################
    private static final String LOG_PREFIX = ConnectionStatusScreen.class.getSimpleName() + " -> ";
    /**
     * Set once in onCreate from the stored ModelName and consulted only on the non-API path, to
     * choose between IPAddressAndStatusGetter_m7600 and IPAddressAndStatusGetter.
     */
    private boolean mIsWlm7600;

    // ###############################################################################
    // ##### Fields ##################################################################
    // ###############################################################################

    // some necessary fields
    private Handler getIpv4WanStatusHandler;
    private Handler getSystemInfoHandler;
    /**
     * Daemon address from NetworkInfoFinder, used as the target of both HTTP threads in API mode.
     */
    private String host;
    private Handler ipAddressAndStatusGetterHandler;


    // data models
    private boolean connected;
    /**
     * These fields are written by the handler callbacks and read by updateUI. Because connected
     * starts false, the disconnected text shows until a handler reports Connected. connectionType
     * is set only by the API handler and shown only in API mode.
     */
    private String connectionType;
    /**
     * Written only by the non-API handler and copied at once to the ProductSN preference, which is
     * what updateUI actually displays.
     */
    private String serialNumber;
    private String upTime;
    private String ipAddress;

    // #####################################################################################
    // ##### UI ############################################################################
    // #####################################################################################
    private TextView mConnectionStatusText;
    private ImageView mConnectionStatusImage;
    private TextView mModelName;
    private TextView mProductSn;
    private TextView mFwVersion;
    private TextView mFwDate;
    private TextView mTime;
    private TextView mUpTime;

    // ###############################################################
    // ##### Activity extensions and implemented callbacks ###########
    // ###############################################################

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_status_screen);

        host = NetworkInfoFinder.getDaemonAddress(this.getApplication());
        String lastEnteredModelName = getPreferences().getString("ModelName", "");
        mIsWlm7600 = Utils.isWlm7600(lastEnteredModelName);
        updateScreenHeader((TextView) findViewById(R.id.header));


        // Hide the base action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        // Initialize UI elements
        mConnectionStatusImage = (ImageView) findViewById(R.id.conn_status_img);
        mConnectionStatusText = (TextView) findViewById(R.id.conn_status_text);
        // Placeholder text that stays until updateUI replaces it.
        mConnectionStatusText.setText(getResources().getString(R.string.checking) + "\n");
        View logoGoToHome = findViewById(R.id.logo_go_to_home);
        logoGoToHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton menuButton = (ImageButton) findViewById(R.id.my_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        // Row references stay local because they are needed only to hide the time and
        // firmware-date rows in non-API mode below.
        TableRow timeRow = (TableRow) findViewById(R.id.time_row);
        TableRow fwDateRow = (TableRow) findViewById(R.id.fw_date_row);

        mModelName = (TextView) findViewById(R.id.model_name);
        mProductSn = (TextView) findViewById(R.id.product_sn);
        mFwVersion = (TextView) findViewById(R.id.fw_version);
        mFwDate = (TextView) findViewById(R.id.fw_date);
        mTime  = (TextView) findViewById(R.id.time);
        mUpTime = (TextView) findViewById(R.id.up_time);

        // Intialize background threads etc
        initializeIPAddressAndStatusGetterHandler();



        // Created without a looper argument, so it runs on the main thread. A null result leaves
        // every field unchanged, unlike the non-API handler, which forces connected to false. If
        // IPAddress or Type is missing, the exception keeps the values already assigned.
        getIpv4WanStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = extractJSON("getIpv4WanStatusHandler", "GetIpv4WanStatusResult", msg);
                if (json != null) {
                    try {
                        // Case is ignored, so "CONNECTED" counts as connected but "Connecting"
                        // does not.
                        connected = ValidatorUtility.removeNULL(json.getString("Status")).equalsIgnoreCase("Connected");
                        ipAddress = ValidatorUtility.removeNULL(json.getString("IPAddress"));
                        connectionType = ValidatorUtility.removeNULL(json.getString("Type"));
                    } catch (JSONException e) {
                        Log.e(e);
                    }
                }
            }
        };

        // System information is not kept in fields: saveSystemInfo writes it straight to
        // preferences, and updateUI reads it back from there.
        getSystemInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject json = extractJSON("getSystemInfoHandler", "GetSystemInformationResult", msg);
                if (json != null) {
                    saveSystemInfo(json);
                }
            }
        };
        SharedPreferences sp = getPreferences();
        // prepare the queries
        // decide what to call
        if (sp.getBoolean("USEAPI", false)) {
            // The count matches the two HTTP threads that startQueries launches in API mode. The
            // else branch passes 1 for the single async getter.
            prepare(2);
        } else {
            // The normal (non-API) one only needs IPAddressAndStatusGetterHandler
            prepare(1);

            // Hide datetime field and firmware date
            timeRow.setVisibility(View.GONE);
            fwDateRow.setVisibility(View.GONE);
        }
        initilize();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateScreenTitle(getString(R.string.status));
    }

    /**
     * Start the queries
     */
    @Override
    protected void startQueries() {
        // Start up the threads with a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The mode is read again when the delayed task fires rather than cached, while the
                // prepare count in onCreate used the value at creation time.
                if (getPreferences().getBoolean("USEAPI", false)) {
                    try { // start the 2 threads delayed to make the handling easy
                        new HttpHandlerThread(host, "GetIpv4WanStatus", null, getIpv4WanStatusHandler).start();
                        // Pauses the thread running this task for 200 ms, so the
                        // system-information request starts about 400 ms after startQueries (200
                        // ms post delay plus this pause).
                        Thread.sleep(200);
                        new HttpHandlerThread(host, "GetSystemInformation", null, getSystemInfoHandler).start();
                    } catch (InterruptedException e) {
                        Log.e(e);
                    }
                } else { // NON-API --> async task
                    // On the non-API path one getter fills connected, ipAddress, serial number and
                    // up time in a single result, which is why only one query is prepared.
                    if (mIsWlm7600) {
                        (new IPAddressAndStatusGetter_m7600(ipAddressAndStatusGetterHandler, ConnectionStatusScreen.this)).execute(true);
                    } else {
                        (new IPAddressAndStatusGetter(ipAddressAndStatusGetterHandler, ConnectionStatusScreen.this)).execute(true);
                    }
                }
            }
        }, 200);
    }

    /**
     * Take updateValues from the http call & IPAddressAndStatusGetter and insert these into UI
     */
    @Override
    protected void updateUI() {
        String txt;
        SharedPreferences sp = getPreferences();
        if (connected) {
            String[] translated_types = getResources().getStringArray(R.array.ipv4_type_spinner_array); // get translated strings
            mConnectionStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.status_green));
            // The connection type is added only in API mode, since only the API handler sets
            // connectionType. The raw type is mapped to local text through the
            // ipv4_type_spinner_array strings.
            if (sp.getBoolean("USEAPI", false)) //API
                txt = getResources().getString(R.string.connected) + "\n\n" + getResources().getString(R.string.ip_address) + "\n" + ipAddress + "\n\n" + getResources().getString(R.string.connection_type) + "\n" + TranslatorUtility.IPv4Type_toLocal(this.connectionType, translated_types);
            else //NON-API
                txt = getResources().getString(R.string.connected) + "\n\n" + getResources().getString(R.string.ip_address) + "\n" + ipAddress;
        } else {
            // The disconnected text carries no IP address, so an ipAddress left from an earlier
            // result is never shown alongside it.
            txt = getResources().getString(R.string.disconnected) + "\n\n" + getResources().getString(R.string.Status);
            mConnectionStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.status_red));
        }
        mConnectionStatusText.setText(txt);

        // Time and firmware date are still filled in non-API mode even though their rows are
        // hidden. UpTime shows whichever handler wrote it last.
        mModelName.setText(sp.getString("ModelName", "--"));
        mProductSn.setText(sp.getString("ProductSN", "--"));
        mFwVersion.setText(sp.getString("FirmwareVersion", "--"));
        mFwDate.setText(sp.getString("FirmwareDate", "--"));
        mTime.setText(sp.getString("Time", "--"));
        mUpTime.setText(sp.getString("UpTime", "--"));
    }

    @Override
    protected void stopSaveDialog() {
        // do nothing - no editing possible here
    }

    // ###############################################
    // ##### Helper methods & override ###############
    // ###############################################

    /**
     * Create the handler that stores the result of the IP address and status query
     */
    private void initializeIPAddressAndStatusGetterHandler() {
        // The null check keeps the existing handler if this method is called again.
        if (ipAddressAndStatusGetterHandler == null) {
            ipAddressAndStatusGetterHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    JSONObject json = extractJSON("IPAddressAndStatusGetterHandler", "IPAddressAndStatusGetterResult", msg);
                    if (json != null) {
                        try {
                            // If a later key such as SerialNumber is missing, the exception skips
                            // the preference commit, but connected and ipAddress keep the values
                            // already assigned.
                            connected = json.getString("ConnectionStatus").equalsIgnoreCase("Connected");
                            ipAddress = json.getString("IPAddress");
                            serialNumber = json.getString("SerialNumber");
                            upTime = json.getString("UpTime");
                            // The raw value is converted before storing, whereas saveSystemInfo
                            // stores its UpTime unconverted under the same key.
                            upTime = Utils.convertTimeFromSeconds(upTime);
                            SharedPreferences.Editor spEditor = getPreferences().edit();
                            spEditor.putString("ProductSN", serialNumber);
                            spEditor.putString("UpTime", upTime);
                            spEditor.commit();
                        } catch (JSONException e) {
                            Log.e(e);
                        }
                    } else
                        connected = false; // in case of empty response
                }
            };
        }
    }

    /**
     * All four values are read before commit. One missing key, for example FirmwareDate, throws
     * before commit, so none of the four is stored, not even FirmwareVersion, which was already
     * put.
     */
    private void saveSystemInfo(JSONObject jstring) {
        try {
            String currentFWstr = (jstring.getString("FirmwareVersionGui"));
            // Logs with LOG_PREFIX, for example "ConnectionStatusScreen -> FirmwareVersionGui =
            // ...".
            Log.d(LOG_PREFIX + "FirmwareVersionGui = " + currentFWstr);
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("FirmwareVersion", currentFWstr);
            editor.putString("Time", jstring.getString("Time"));
            editor.putString("UpTime", jstring.getString("UpTime"));
            editor.putString("FirmwareDate", jstring.getString("FirmwareDate"));
            editor.commit();
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    /**
     * These two ScreenTitleAwareScreen overrides supply the title icon and the default background
     * colour for this screen.
     */
    @Override
    public int getScreenTitleImageResId() {
        return R.drawable.button_status;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return R.color.guest_wifi;
    }
}
