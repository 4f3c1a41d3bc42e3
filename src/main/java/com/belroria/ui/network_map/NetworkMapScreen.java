/*
 * Shows a map of the router and its LAN clients, with a lease-time view and a real-time view that
 * pings each client. startQueries fetches the LAN settings and the DHCP client list through one of
 * three request paths chosen from saved preferences, and two handlers write the replies into
 * shared preferences. updateUI then rebuilds the device icons and router details from those
 * preference keys and hands them to the Panel. The real-time tab opens a progress dialog whose
 * preparation starts a ping chain: each PingThread reply marks one device, advances the shared
 * devicePinged index and schedules the next ping, until the dialog is dismissed and unreachable
 * devices are hidden.
 */
package com.belroria.ui.network_map;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.m7600.DHCPListGetter_m7600;
import com.belroria.invocation.m7600.LanSettingGetter_m7600;
import com.belroria.invocation.noapi.DHCPListGetter;
import com.belroria.invocation.noapi.LanSettingGetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.PingThread;
import com.belroria.utils.StringUtils;
import com.belroria.utils.TranslatorUtility;
import com.belroria.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import belroria.mywifi.R;

public class NetworkMapScreen extends BaseActivitySafeStop implements DeviceDetailsView.OnDeviceDetailsViewListener, RouterDetailsView.OnRouterDetailsViewListener, ScreenTitleAwareScreen {

    private static final String           LOG_PREFIX                  = NetworkMapScreen.class.getSimpleName() + " -> ";

    private Toast                         toast;
    /**
     * Address of the device that HttpHandlerThread queries in API mode, read from
     * NetworkInfoFinder in onCreate.
     */
    private String                        host;
    /**
     * Model name read from preferences in onCreate and shown as the router title by
     * loadRouterInfo.
     */
    private String                        modelName;
    private TextView                      header;
    private Panel                         panel;
    private ImageButton                   my_menu;
    private View                          logo_go_to_home;

    private TextView                      tab_lease_time, tab_lease_time_bottom, tab_real_time, tab_real_time_bottom;

    /**
     * Devices drawn on the panel, in the order updateUI added them; use getDeviceList, which
     * creates the list on first access.
     */
    private ArrayList<DrawDevice>         deviceList;

    /**
     * Becomes true after the first real-time tab click, so the ping dialog is shown at most once
     * per screen instance.
     */
    private boolean                       realTimeDone;

    /**
     * Created in onCreateDialog and shared with the ping chain, which updates its progress and
     * dismisses it.
     */
    private ProgressDialog                progressDialog;
    /**
     * Receives each ping result on the main thread and drives the next step of the ping chain.
     */
    private Handler                       progressThreadHandler;
    /**
     * Index of the device whose ping result is awaited; reset to 0 each time onPrepareDialog runs.
     */
    private int                           devicePinged;

    /**
     * Receive the LAN settings and client list replies and store them in preferences for updateUI.
     */
    private Handler                       getLanSettingsHandler;
    private Handler                       getClientStatusHandler;

    private static final int              PINGING_DIALOG              = 0;

    /**
     * Lazy creation means that handlers and dialog callbacks running before updateUI see an empty
     * list, not null.
     */
    protected ArrayList<DrawDevice> getDeviceList () {
        if (deviceList == null) {
            deviceList = new ArrayList<DrawDevice> ();
        }
        return deviceList;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_map_screen);

        toast = Toast.makeText(getApplicationContext(), R.string.scanning_network, Toast.LENGTH_LONG);
        toast.show();

        host = NetworkInfoFinder.getDaemonAddress(getApplication());
        modelName = getPreferences().getString("ModelName", "");

        header = (TextView) findViewById(R.id.header);
        updateScreenHeader(header);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        logo_go_to_home = findViewById(R.id.logo_go_to_home);
        logo_go_to_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                finish();
            }
        });

        my_menu = (ImageButton) findViewById(R.id.my_menu);
        my_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                showMenu(v);
            }
        });

        tab_lease_time_bottom = (TextView) findViewById(R.id.tab_lease_time_bottom);
        tab_lease_time = (TextView) findViewById(R.id.tab_lease_time);
        tab_real_time_bottom = (TextView) findViewById(R.id.tab_real_time_bottom);
        tab_real_time = (TextView) findViewById(R.id.tab_real_time);

        // Lease-time tab: highlights itself, resets the other tab's style and shows every device
        // again, including those hidden as unreachable.
        tab_lease_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                tab_real_time_bottom.setBackgroundColor(getResources().getColor(R.color.white));
                tab_real_time.setTypeface(null, Typeface.NORMAL);
                FontUtils.setRobotoFont(NetworkMapScreen.this, tab_real_time);
                tab_lease_time_bottom.setBackgroundColor(getResources().getColor(R.color.azure));
                tab_lease_time.setTypeface(null, Typeface.BOLD);
                FontUtils.setRobotoFont(NetworkMapScreen.this, tab_lease_time);

                for (DrawDevice d : getDeviceList()) {
                    d.hide(false);
                }
            }
        });

        realTimeDone = false;
        tab_real_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                // the first click pings all devices, later clicks only hide the inactive ones
                if (realTimeDone) {
                    hideUnactiveClients();
                } else {
                    showDialog(PINGING_DIALOG);
                }
                // Set on the first click too, so later clicks re-apply the stored ping results
                // instead of pinging again.
                realTimeDone = true;
                tab_lease_time_bottom.setBackgroundColor(getResources().getColor(R.color.white));
                tab_lease_time.setTypeface(null, Typeface.NORMAL);
                FontUtils.setRobotoFont(NetworkMapScreen.this, tab_lease_time);
                tab_real_time_bottom.setBackgroundColor(getResources().getColor(R.color.azure));
                tab_real_time.setTypeface(null, Typeface.BOLD);
                FontUtils.setRobotoFont(NetworkMapScreen.this, tab_real_time);
            }
        });

        getLanSettingsHandler = new Handler () {

            @Override
            public void handleMessage (Message msg) {
                // A null result is ignored, so nothing is written to preferences for that reply.
                JSONObject json = extractJSON("getLanSettingsHandler", "GetLanSettingsResult", msg);
                if (json != null) {
                    saveLanSettings(json);
                }
            }
        };

        getClientStatusHandler = new Handler () {

            @Override
            public void handleMessage (Message msg) {
                JSONObject json = extractJSON("getClientStatusHandler", "GetClientStatusResult", msg);
                if (json != null) {
                    saveClientStatus(json);
                }
            }
        };

        devicePinged = 0;
        progressThreadHandler = new Handler () {

            @Override
            public void handleMessage (Message msg) {
                // With no devices there is nothing to mark, and no further ping is started.
                if (!getDeviceList().isEmpty()) {
                    boolean isPingable = msg.getData().getBoolean("isPingable");
                    // The reply belongs to the device at devicePinged, since only one ping is in
                    // flight at a time.
                    getDeviceList().get(devicePinged).setPingable(isPingable);

                    if (Log.isDebug()) {
                        Log.d(NetworkMapScreen.LOG_PREFIX + "devicePinged/deviceList.size()  = " + (devicePinged + 1) + "/" + (getDeviceList().size() - 1));
                    }

                    // Progress is one-based: after the result for index 0 the bar shows 1.
                    progressDialog.setProgress(devicePinged + 1);
                    // The chain stops after index size-2. With 4 devices, indexes 0, 1 and 2 are
                    // pinged, and the last progress value is 3, equal to the max set in
                    // onCreateDialog.
                    if (devicePinged < getDeviceList().size() - 2) {
                        devicePinged++;
                        // ping the next device only after a short delay, once the previous ping is done
                        new Handler ().postDelayed(new Runnable () {

                            @Override
                            public void run () {
                                // devicePinged was already advanced above, so this reads the next
                                // device when the delayed runnable runs.
                                DrawDevice d = getDeviceList().get(devicePinged);
                                new PingThread (progressThreadHandler, d.getIp()).start();
                            }
                        }, 200);
                    } else {
                        // alla fine si cancella il progresso e si nascondono i pallini inattivi
                        new Handler ().postDelayed(new Runnable () {

                            @Override
                            public void run () {
                                progressDialog.dismiss();
                                hideUnactiveClients();
                                Log.d(NetworkMapScreen.LOG_PREFIX + "progressThreadHandler: job completed!");
                            }
                        }, 400);
                    }
                }
            }
        };

        panel = (Panel) findViewById(R.id.net_map_panel);
        panel.init(this);

        // The handlers and the panel are set up before these calls because startQueries and
        // updateUI use them.
        prepare(2);
        initilize();
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateScreenTitle(getString(R.string.network_map));
    }

    @Override
    protected void startQueries () {

        // In each of the three paths, the LAN settings request starts first and the client list
        // request starts about 200 ms later.
        SharedPreferences sp = getPreferences();

        // API mode sends named actions to host; otherwise the model name selects the m7600 getters
        // or the default getters.
        if (sp.getBoolean("USEAPI", false)) {
            // first thread
            new HttpHandlerThread (host, "GetLanSettings", null, getLanSettingsHandler).start();

            // wait 200 millisecond
            try {
                // The sleep blocks the calling thread; an interrupt is swallowed and the second
                // request starts at once.
                Thread.sleep(200);
            } catch (InterruptedException ie) {}
            // second thread
            new HttpHandlerThread (host, "GetClientStatus", null, getClientStatusHandler).start();
        } else if (Utils.isWlm7600(sp.getString("ModelName", ""))) {
            new LanSettingGetter_m7600(getLanSettingsHandler, this).execute(true);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {}
            new DHCPListGetter_m7600(getClientStatusHandler, this).execute(true);
        } else {
            new LanSettingGetter(getLanSettingsHandler, this).execute(true);

            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {}

            new DHCPListGetter(getClientStatusHandler, this).execute(true);
        }
    }

    @Override
    protected void updateUI () {
        SharedPreferences sp = getPreferences();

        // Clients are read by index 0 to clientNum-1 from the keys saved by saveClientStatus; with
        // no saved count the loop does nothing.
        int currentClientNum = sp.getInt("clientNum", 0);
        for (int i = 0; i < currentClientNum; i++) {

            String hostname = sp.getString("ClientHostname" + i, "--");
            String ip = sp.getString("ClientIPAddress" + i, "--");
            String mac = sp.getString("ClientMacAddress" + i, "--");
            String lease = sp.getString("ClientExpirationTime" + i, "--");

            // Entries whose lease text contains Expired are skipped, and a blank lease counts as
            // active. Device numbers keep the saved index plus one, so if index 1 of three is
            // skipped, the numbers are 1 and 3.
            if (StringUtils.isBlank(lease) || !lease.contains("Expired")) {
                // Both the normal icon and the faded icon are chosen from the hostname.
                int drawable = Utils.determineDevice(hostname);
                int drawable2 = Utils.determineDeviceFaded(hostname);
                DrawDevice d = new DrawDevice (i + 1, this, BitmapFactory.decodeResource(getResources(), drawable), BitmapFactory.decodeResource(getResources(), drawable2), hostname, ip, mac,
                        lease);
                // Devices are appended; nothing in this class empties the list before a repeat
                // call.
                getDeviceList().add(d);
            }
        }
        panel.loadDevices(getDeviceList());

        String mac = sp.getString("LanMacAddress", "--");
        String ip = sp.getString("LanIPAddress", "--");
        String mask = sp.getString("LanSubnetMask", "--");
        String domainName = sp.getString("DomainName", "--");
        String dhcpStatus;
        boolean dhcp = sp.getBoolean("DHCPServerEnabled", false);
        // DHCPServerEnabled defaults to false, so a missing value shows as Off.
        if (dhcp) {
            dhcpStatus = getResources().getString(R.string.On);
        } else {
            dhcpStatus = getResources().getString(R.string.Off);
        }
        String startIp = sp.getString("DHCPStartIP", "--");
        String endIp = sp.getString("DHCPEndIP", "--");
        String leaseTime;

        // Only API mode translates the lease time through the spinner labels; the other modes show
        // the stored text as it is.
        if (sp.getBoolean("USEAPI", false)) {
            leaseTime = TranslatorUtility.leaseTime_toLocal(sp.getString("DHCPLeaseTime", ""), getResources().getStringArray(R.array.lease_time_spinner));
        } else {
            leaseTime = sp.getString("DHCPLeaseTime", "--");
        }
        panel.loadRouterInfo(modelName, mac, ip, mask, domainName, dhcpStatus, startIp, endIp, leaseTime);
    }

    @Override
    protected void stopSaveDialog () {
    }

    /**
     * Hides each device whose pingable flag is false and shows the others, using the flags from
     * the last ping run.
     */
    protected void hideUnactiveClients () {
        for (DrawDevice d : getDeviceList()) {
            d.hide(!d.isPingable());
        }

    }

    /**
     * Copies the LAN fields into preferences for updateUI, and only LanMacAddress is optional. If
     * another key is missing, getString throws before commit, so nothing from this reply is saved
     * and the exception is logged.
     */
    protected void saveLanSettings (JSONObject json) {
        if (json != null) {
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                if (json.has("LanMacAddress")) editor.putString("LanMacAddress", json.getString("LanMacAddress"));
                editor.putString("LanIPAddress", json.getString("IPAddress"));
                editor.putString("LanSubnetMask", json.getString("SubnetMask"));
                editor.putString("DomainName", json.getString("DomainName"));
                editor.putBoolean("DHCPServerEnabled", json.getBoolean("DHCPServerEnabled"));
                editor.putString("DHCPStartIP", json.getString("DHCPStartIP"));
                editor.putString("DHCPEndIP", json.getString("DHCPEndIP"));
                editor.putString("DHCPLeaseTime", json.getString("DHCPLeaseTime"));
                editor.commit();

                // Set leaseTime
                String jsleasetime = json.getString("DHCPLeaseTime");
                String leaseTime = TranslatorUtility.leaseTime_toLocal(jsleasetime, getResources().getStringArray(R.array.lease_time_spinner));

                if (StringUtils.isBlank(leaseTime)) {
                    leaseTime = jsleasetime;
                }
                tab_lease_time.setText(leaseTime.toUpperCase());
            } catch (Exception e) {
                com.belroria.Log.e(e);
            }
        }
    }

    /**
     * Stores the client count and four keys per client, indexed from 0. A missing field in any
     * client throws before commit, so the whole list is dropped. Keys at or above the new count
     * stay in preferences, but updateUI never reads them because it stops at clientNum.
     */
    protected void saveClientStatus (JSONObject json) {
        if (json != null) {
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                JSONArray clientStatuses = json.getJSONArray("ClientStatuses");
                editor.putInt("clientNum", clientStatuses.length());
                for (int i = 0; i < clientStatuses.length(); i++) {
                    JSONObject client = clientStatuses.getJSONObject(i);
                    editor.putString("ClientHostname" + i, client.getString("Hostname"));
                    editor.putString("ClientIPAddress" + i, client.getString("IPAddress"));
                    editor.putString("ClientMacAddress" + i, client.getString("MacAddress"));
                    editor.putString("ClientExpirationTime" + i, client.getString("ExpirationTime"));
                }
                editor.commit();
            } catch (Exception e) {
                com.belroria.Log.e(e);
            }
        }
    }

    /**
     * The details-view callbacks take no action on this screen.
     */
    @Override
    public void onRouterDetailsViewListenerShowing () {
    }

    @Override
    public void onRouterDetailsViewListenerDismissed () {
    }

    @Override
    public void onRouterDetailsViewListenerClicked () {
    }

    @Override
    public void onDeviceDetailsViewListenerShowing () {
    }

    @Override
    public void onDeviceDetailsViewListenerDismissed () {
    }

    @Override
    public void onDeviceDetailsViewListenerClicked () {
    }

    /**
     * Android calls this once per dialog id; later showDialog calls reuse the dialog and only run
     * onPrepareDialog. The max of size-1 matches the last progress value that the ping chain sets.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        ProgressDialog dialog = null;

        switch (id) {
            case PINGING_DIALOG:
                progressDialog = new ProgressDialog (this);
                // The dialog cannot be cancelled by the back key or by touch, so only the ping
                // chain or the empty-list path dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener(null);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getString(R.string.pinging));
                progressDialog.setMax(getDeviceList().size() - 1);
                dialog = progressDialog;
                break;
        }

        // Any id other than PINGING_DIALOG gets null.
        return dialog;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        switch (id) {
            case PINGING_DIALOG:
                devicePinged = 0;
                progressDialog.setProgress(devicePinged + 1);
                String addressToPing = "";
                if (!getDeviceList().isEmpty()) {
                    try {
                        // If reading the address fails, the exception is logged, and the
                        // still-empty address takes the not-pingable path below.
                        addressToPing = getDeviceList().get(devicePinged).getIp();
                    } catch (Exception ex) {
                        com.belroria.Log.e(ex);
                    }
                    // With no address, no PingThread is started and the device is reported as not pingable.
                    if (!StringUtils.isBlank(addressToPing)) {
                        new PingThread (progressThreadHandler, addressToPing).start();
                    } else {
                        Message m = progressThreadHandler.obtainMessage();
                        m.getData().putBoolean("isPingable", false);
                        progressThreadHandler.sendMessage(m);
                    }
                } else {
                    // With no devices, no ping reply would ever arrive, so the dialog is dismissed
                    // here; posting defers the dismissal to a later pass of the message loop.
                    new Handler ().post(new Runnable () {

                        @Override
                        public void run () {
                            progressDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Image and background colour shown with the screen title.
     */
    @Override
    public int getScreenTitleImageResId () {
        return R.drawable.button_network_map;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault () {
        return R.color.pw;
    }

}
