/*
 * Shows QR codes that let a phone join the router's Wi-Fi networks. Each time the screen resumes,
 * it hides every band control and reads two model flags from preferences. It then fetches the
 * Wi-Fi settings in the background and stores the result in wifiSettingsEntity. From that result,
 * updateUI shows either an SSID with a generate button or a disabled note with a turn-on button
 * for each network. The networks are 2.4 GHz main and guest, plus 5 GHz main and guest on
 * dual-band models. A generate button builds a WIFI: payload, encodes it as a bitmap and shows it
 * in the main or guest panel with the SSID and password written below. A turn-on button opens
 * WiFiScreen_noapi instead.
 */
package com.belroria.ui.qr;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.belroria.Log;
import com.belroria.invocation.api.Api;
import com.belroria.invocation.api.ApiAsyncTask;
import com.belroria.invocation.api.ApiFactory;
import com.belroria.invocation.domain.WifiSettingsEntity;
import com.belroria.ui.common.BaseActivityCheckConnection;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.wifi.WiFiScreen_noapi;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.QRCodeEncoder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

/**
 * The screen title image and its background color come from the two ScreenTitleAwareScreen methods
 * at the end of the class.
 */
public class QRScreen_noapi extends BaseActivityCheckConnection implements ScreenTitleAwareScreen {

    /**
     * Gives the text "QRScreen_noapi -> ", which is put in front of every debug message this
     * screen writes.
     */
    private static final String LOG_PREFIX = QRScreen_noapi.class.getSimpleName() + " -> ";

    /**
     * Holds the settings from the latest successful fetch. It is null before the first result
     * arrives and again after any failure.
     */
    private WifiSettingsEntity wifiSettingsEntity;
    /**
     * Creates an empty entity on demand, so updateUI and the touch handlers never get null from
     * here. After onFail clears the field, the next call quietly yields a fresh empty entity.
     */
    protected WifiSettingsEntity getWifiSettingsEntity() {
        if (wifiSettingsEntity == null) {
            wifiSettingsEntity = new WifiSettingsEntity();
        }
        return wifiSettingsEntity;
    }
    /**
     * Accepts null. onFail uses that to drop settings from an earlier fetch.
     */
    protected void setWifiSettingsEntity(WifiSettingsEntity wifiSettingsEntity) {
        this.wifiSettingsEntity = wifiSettingsEntity;
    }

    /**
     * Set in each onResume from the stored "ModelName" preference. fetchData reads it in the
     * background to choose which API instance to build.
     */
    private boolean mIsWlm7600;
    /**
     * Set in each onResume from the stored "ModelDescription" preference. It is passed to
     * getWifiSettings, and updateUI uses it to decide whether the 5 GHz rows appear at all.
     */
    private boolean isDualBand;

    /**
     * The dialog of the fetch in progress. It is kept so the next onPreExecute can dismiss one
     * left open and the result callbacks can hide it.
     */
    private ProgressDialog progressDialog;

    /**
     * Rows of the main QR panel. Both main band buttons show them; refresh and the closeMain
     * handler hide them. They are looked up after the touch listeners that use them are created,
     * which works because those listeners only run once onCreate has returned.
     */
    private TableRow qr_code_main_1;
    private TableRow qr_code_main_2;
    private TableRow qr_code_main_3;
    private TableRow qr_code_main_3_pw;
    private TextView qr_code_main_3_pw_text;


    /**
     * Rows of the guest QR panel, with the same life cycle as the main rows but driven by the two
     * guest buttons and closeGuest.
     */
    private TableRow qr_code_guest_1;
    private TableRow qr_code_guest_2;
    private TableRow qr_code_guest_3;
    private TableRow qr_code_guest_3_pw;
    private TextView qr_code_guest_3_pw_text;

    /**
     * The main networks share one image view across both bands, and so do the guest networks.
     * Pressing the 5 GHz button therefore replaces a 2.4 GHz code shown in the same panel.
     */
    private ImageView imageView_main;
    private ImageView imageView_guest;


    /**
     * Band header, generate buttons, turn-on buttons and SSID labels for the main networks. For
     * each band, updateUI shows either the generate button or the turn-on button, never both.
     */
    private View header_frequencies_main_network;
    private Button button_2dot4;
    private Button button_5;
    private Button button_2dot4_turn_on;
    private Button button_5_turn_on;
    private TextView ssid_2dot4;
    private TextView ssid_5;

    /**
     * The same set of controls for the guest networks.
     */
    private View header_frequencies_guest_network;
    private Button button_2dot4_guest;
    private Button button_5_guest;
    private Button button_2dot4_guest_turn_on;
    private Button button_5_guest_turn_on;
    private TextView ssid_2dot4_guest;
    private TextView ssid_5_guest;





    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_screen);

        // header icon
        View logoGoToHome = findViewById(R.id.logo_go_to_home);
        // Tapping the header logo finishes this activity, which returns to the activity below it
        // in the back stack.
        logoGoToHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                QRScreen_noapi.this.finish();
            }
        });

        qr_code_main_3_pw_text = (TextView) findViewById(R.id.qr_code_main_3_pw_text);
        qr_code_guest_3_pw_text = (TextView) findViewById(R.id.qr_code_guest_3_pw_text);

        TextView header = (TextView) findViewById(R.id.header);
        updateScreenHeader(header);

        ActionBar actionBar = getActionBar();
        // getActionBar gives null under a theme without an action bar, so the hide call is
        // guarded.
        if (actionBar != null) {
            actionBar.hide();
        }


        TextView qrInfo = (TextView) findViewById(R.id.qr_info);
        // The two info strings are joined with a blank line between them.
        qrInfo.setText(getResources().getString(R.string.qr_info_1) + "\n\n" + getResources().getString(R.string.qr_info_2));


        ImageButton my_menu = (ImageButton) findViewById(R.id.my_menu);

        my_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showMenu(v);
            }
        });


        imageView_main = (ImageView) findViewById(R.id.qr_code_main);
        imageView_guest = (ImageView) findViewById(R.id.qr_code_guest);
        header_frequencies_main_network = (TableRow) findViewById(R.id.header_frequencies_main_network);
        header_frequencies_guest_network = (TableRow) findViewById(R.id.header_frequencies_guest_network);

        // 2.4 button
        button_2dot4 = (Button) findViewById(R.id.button_2dot4);
        // Each band button handles raw touches rather than clicks. Consuming ACTION_DOWN keeps the
        // gesture coming to this listener, so the work happens on ACTION_UP. Any other action,
        // such as a move or cancel, returns false.
        button_2dot4.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Marks this button as selected (pressed, alpha 0.4) and clears the other
                    // three (unpressed, alpha 1.0). At most one of the four generate buttons looks
                    // selected, even across the main and guest panels.
                    button_2dot4.setPressed(true);
                    button_2dot4.setAlpha(0.4f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);

                    // Read at press time from the current entity, so the code always matches the
                    // latest fetch. After a failed fetch, the values come from the empty entity
                    // the getter creates.
                    String ssid = getWifiSettingsEntity().getWifi24().getSsid();
                    String password = getWifiSettingsEntity().getWifi24().getPassword();

                    // Sends an analytics event with category "button", action "qr_generate" and
                    // the button's name as the label. The other buttons send the same event with
                    // their own label.
                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4", null).build());

                    // generateQrCode gives null when encoding fails. In that case the image view
                    // is cleared, but the panel rows below are still made visible.
                    imageView_main.setImageBitmap(generateQrCode(ssid, password));
                    imageView_main.setVisibility(View.VISIBLE);

                    qr_code_main_1.setVisibility(View.VISIBLE);
                    qr_code_main_2.setVisibility(View.VISIBLE);
                    qr_code_main_3.setVisibility(View.VISIBLE);
                    qr_code_main_3_pw.setVisibility(View.VISIBLE);

                    // Writes two lines: the SSID label and SSID, then the password label and
                    // password, each pair separated by one space.
                    qr_code_main_3_pw_text.setText(String.format("%s %s\n%s %s", getResources().getString(R.string.SSID_label), ssid, getResources().getString(R.string.wifi_password_label), password));

                    return true;
                }
                // Actions other than down and up are not consumed, so they pass on to the button's
                // default handling.
                return false;
            }
        });


        // 2.4 GUEST button
        button_2dot4_guest = (Button) findViewById(R.id.button_2dot4_guest);
        // Works like the 2.4 GHz main button but selects itself, reads the 2.4 GHz guest SSID and
        // password, and fills the guest panel.
        button_2dot4_guest.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(true);
                    button_2dot4_guest.setAlpha(0.4f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);


                    // The guest credentials come from the same 2.4 GHz settings object as the main
                    // ones, through its guest getters.
                    String ssid = getWifiSettingsEntity().getWifi24().getGuestSsid();
                    String password = getWifiSettingsEntity().getWifi24().getGuestPassword();

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4_guest", null).build());

                    imageView_guest.setImageBitmap(generateQrCode(ssid, password));

                    imageView_guest.setVisibility(View.VISIBLE);
                    qr_code_guest_1.setVisibility(View.VISIBLE);
                    qr_code_guest_2.setVisibility(View.VISIBLE);
                    qr_code_guest_3.setVisibility(View.VISIBLE);
                    qr_code_guest_3_pw.setVisibility(View.VISIBLE);

                    qr_code_guest_3_pw_text.setText(String.format("%s %s\n%s %s", getResources().getString(R.string.SSID_label), ssid, getResources().getString(R.string.wifi_password_label), password));

                    return true;
                }
                return false;
            }
        });


        // 5 button
        button_5 = (Button) findViewById(R.id.button_5);
        // Works like the 2.4 GHz main button but reads from getWifi5. It writes into the same
        // imageView_main, so the 5 GHz code replaces any 2.4 GHz code there.
        button_5.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(true);
                    button_5.setAlpha(0.4f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);


                    String ssid = getWifiSettingsEntity().getWifi5().getSsid();
                    String password = getWifiSettingsEntity().getWifi5().getPassword();

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5", null).build());

                    imageView_main.setImageBitmap(generateQrCode(ssid, password));

                    imageView_main.setVisibility(View.VISIBLE);
                    qr_code_main_1.setVisibility(View.VISIBLE);
                    qr_code_main_2.setVisibility(View.VISIBLE);
                    qr_code_main_3.setVisibility(View.VISIBLE);
                    qr_code_main_3_pw.setVisibility(View.VISIBLE);

                    qr_code_main_3_pw_text.setText(String.format("%s %s\n%s %s", getResources().getString(R.string.SSID_label), ssid, getResources().getString(R.string.wifi_password_label), password));

                    return true;
                }
                return false;
            }
        });


        // 5 GUEST button
        button_5_guest = (Button) findViewById(R.id.button_5_guest);
        // Works like the 2.4 GHz guest button but reads the 5 GHz guest SSID and password,
        // replacing any 2.4 GHz guest code.
        button_5_guest.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(true);
                    button_5_guest.setAlpha(0.4f);

                    String ssid = getWifiSettingsEntity().getWifi5().getGuestSsid();
                    String password = getWifiSettingsEntity().getWifi5().getGuestPassword();

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5_guest", null).build());

                    imageView_guest.setImageBitmap(generateQrCode(ssid, password));

                    imageView_guest.setVisibility(View.VISIBLE);
                    qr_code_guest_1.setVisibility(View.VISIBLE);
                    qr_code_guest_2.setVisibility(View.VISIBLE);
                    qr_code_guest_3.setVisibility(View.VISIBLE);
                    qr_code_guest_3_pw.setVisibility(View.VISIBLE);

                    qr_code_guest_3_pw_text.setText(String.format("%s %s\n%s %s", getResources().getString(R.string.SSID_label), ssid, getResources().getString(R.string.wifi_password_label), password));

                    return true;
                }
                return false;
            }
        });


        // 2.4 TURN ON
        button_2dot4_turn_on = (Button) findViewById(R.id.button_2dot4_turn_on);
        // Turn-on buttons build no QR code. On release they clear all four selections, send the
        // analytics event and open WiFiScreen_noapi.
        button_2dot4_turn_on.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4_turn_on", null).build());


                    Intent intent = new Intent(QRScreen_noapi.this, WiFiScreen_noapi.class);
                    Bundle b = new Bundle();
                    // Both main turn-on buttons pass PAGE_INDEX 0 and both guest ones pass 1.
                    // Which band was tapped is not sent along.
                    b.putInt("PAGE_INDEX", 0);
                    intent.putExtras(b);
                    startActivity(intent);


                    return true;
                }
                return false;
            }
        });


        // 2.4 GUEST TURN ON
        button_2dot4_guest_turn_on = (Button) findViewById(R.id.button_2dot4_guest_turn_on);
        // The same flow for the 2.4 GHz guest network, passing PAGE_INDEX 1.
        button_2dot4_guest_turn_on.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4_guest_turn_on", null).build());


                    Intent intent = new Intent(QRScreen_noapi.this, WiFiScreen_noapi.class);
                    Bundle b = new Bundle();
                    b.putInt("PAGE_INDEX", 1);
                    intent.putExtras(b);
                    startActivity(intent);



                    return true;
                }
                return false;
            }
        });


        // 5 TURN ON
        button_5_turn_on = (Button) findViewById(R.id.button_5_turn_on);
        // The same flow for the 5 GHz main network, passing PAGE_INDEX 0 just as the 2.4 GHz main
        // button does.
        button_5_turn_on.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5_turn_on", null).build());


                    Intent intent = new Intent(QRScreen_noapi.this, WiFiScreen_noapi.class);
                    Bundle b = new Bundle();
                    b.putInt("PAGE_INDEX", 0);
                    intent.putExtras(b);
                    startActivity(intent);


                    return true;
                }
                return false;
            }
        });


        // 5 GUEST TURN ON
        button_5_guest_turn_on = (Button) findViewById(R.id.button_5_guest_turn_on);
        // The same flow for the 5 GHz guest network, passing PAGE_INDEX 1 just as the 2.4 GHz
        // guest button does.
        button_5_guest_turn_on.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the down event so the up event is delivered
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);

                    mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5_guest_turn_on", null).build());


                    Intent intent = new Intent(QRScreen_noapi.this, WiFiScreen_noapi.class);
                    Bundle b = new Bundle();
                    b.putInt("PAGE_INDEX", 1);
                    intent.putExtras(b);
                    startActivity(intent);


                    return true;
                }
                return false;
            }
        });

        ImageView closeMain = (ImageView) findViewById(R.id.close_main);
        qr_code_main_1 = (TableRow) findViewById(R.id.qr_code_main_1);
        qr_code_main_2 = (TableRow) findViewById(R.id.qr_code_main_2);
        qr_code_main_3 = (TableRow) findViewById(R.id.qr_code_main_3);
        qr_code_main_3_pw = (TableRow) findViewById(R.id.qr_code_main_3_pw);
        closeMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Row 1 stands in for the whole main panel, so a tap while the panel is already
                // hidden does nothing.
                if (qr_code_main_1.getVisibility() == View.VISIBLE) {

                    qr_code_main_1.setVisibility(View.GONE);
                    qr_code_main_2.setVisibility(View.GONE);
                    qr_code_main_3.setVisibility(View.GONE);
                    qr_code_main_3_pw.setVisibility(View.GONE);


                    // Clears the selection on all four buttons, guest ones included, even when the
                    // guest panel stays open.
                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);
                }
            }
        });


        ImageView closeGuest = (ImageView) findViewById(R.id.close_guest);
        qr_code_guest_1 = (TableRow) findViewById(R.id.qr_code_guest_1);
        qr_code_guest_2 = (TableRow) findViewById(R.id.qr_code_guest_2);
        qr_code_guest_3 = (TableRow) findViewById(R.id.qr_code_guest_3);
        qr_code_guest_3_pw = (TableRow) findViewById(R.id.qr_code_guest_3_pw);
        closeGuest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the main close handler for the guest rows, and it also clears all four
                // selections.
                if (qr_code_guest_1.getVisibility() == View.VISIBLE) {
                    qr_code_guest_1.setVisibility(View.GONE);
                    qr_code_guest_2.setVisibility(View.GONE);
                    qr_code_guest_3.setVisibility(View.GONE);
                    qr_code_guest_3_pw.setVisibility(View.GONE);

                    button_2dot4.setPressed(false);
                    button_2dot4.setAlpha(1.0f);
                    button_2dot4_guest.setPressed(false);
                    button_2dot4_guest.setAlpha(1.0f);
                    button_5.setPressed(false);
                    button_5.setAlpha(1.0f);
                    button_5_guest.setPressed(false);
                    button_5_guest.setAlpha(1.0f);
                }
            }
        });


        // These labels are looked up last in onCreate. onResume uses them right away, and it only
        // runs after onCreate has finished.
        ssid_2dot4 = (TextView) findViewById(R.id.ssid_2dot4);
        ssid_2dot4_guest = (TextView) findViewById(R.id.ssid_2dot4_guest);
        ssid_5 = (TextView) findViewById(R.id.ssid_5);
        ssid_5_guest = (TextView) findViewById(R.id.ssid_5_guest);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the screen title text from the share_wifi_password string once creation has
        // finished.
        updateScreenTitle(getString(R.string.share_wifi_password));
    }


    /**
     * onResume() is called whenever this activity pops on to the screen
     */
    @Override
    public void onResume() {
        super.onResume();

        // reset buttons
        ssid_2dot4.setVisibility(View.INVISIBLE);
        ssid_2dot4_guest.setVisibility(View.INVISIBLE);
        ssid_5.setVisibility(View.INVISIBLE);
        ssid_5_guest.setVisibility(View.INVISIBLE);
        button_2dot4.setVisibility(View.INVISIBLE);
        button_2dot4_guest.setVisibility(View.INVISIBLE);
        button_5.setVisibility(View.INVISIBLE);
        button_5_guest.setVisibility(View.INVISIBLE);
        button_2dot4_turn_on.setVisibility(View.GONE);
        button_2dot4_guest_turn_on.setVisibility(View.GONE);
        button_5_turn_on.setVisibility(View.GONE);
        button_5_guest_turn_on.setVisibility(View.GONE);

        SharedPreferences sp = getPreferences();
        // A missing key gives an empty string, which Utils.isWlm7600 then judges.
        String _modelforCompare = sp.getString("ModelName", "");
        mIsWlm7600 = Utils.isWlm7600(_modelforCompare);
        Log.d(LOG_PREFIX + "IS WLM 7600: " + mIsWlm7600);

        String modelDescription = sp.getString("ModelDescription", "");
        isDualBand = Utils.isDualband(modelDescription);
        Log.d(LOG_PREFIX + "DUAL BAND: " + isDualBand);

        // Called only after both flags are set, because the background call and updateUI read
        // them.
        refresh();
    }


    private void refresh() {

        // hide QR codes
        imageView_main.setVisibility(View.GONE);
        qr_code_main_1.setVisibility(View.GONE);
        qr_code_main_2.setVisibility(View.GONE);
        qr_code_main_3.setVisibility(View.GONE);
        qr_code_main_3_pw.setVisibility(View.GONE);

        imageView_guest.setVisibility(View.GONE);
        qr_code_guest_1.setVisibility(View.GONE);
        qr_code_guest_2.setVisibility(View.GONE);
        qr_code_guest_3.setVisibility(View.GONE);
        qr_code_guest_3_pw.setVisibility(View.GONE);


        fetchData();
    }



    /**
     * Reads data from router
     */
    private void fetchData() {
        // The task takes the base URL as its single String parameter and delivers a
        // WifiSettingsEntity to onOk. Errors are routed to the onFail callbacks.
        ApiAsyncTask<String, Integer, WifiSettingsEntity> asyncTask = new ApiAsyncTask<String, Integer, WifiSettingsEntity>() {

            /** {@inheritDoc} */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dismisses a dialog left by an earlier fetch before a new one is shown, so quick
                // repeated resumes do not stack dialogs.
                if (progressDialog != null) {
                    Utils.hideDialog(progressDialog);
                }
                progressDialog = Utils.showProgressDialog(QRScreen_noapi.this, "", getResources().getString(R.string.qr_loading));
            }


            @Override
            protected WifiSettingsEntity doApiCallInBackground(String... params) throws Exception {
                // If no parameter arrives, the base URL stays null and is handed to ApiFactory as
                // it is.
                String baseUrl = null;
                if (params != null && params.length > 0) {
                    baseUrl = params[0];
                }
                // The mIsWlm7600 flag picks between the two no-API service instances. Both return
                // the same Api type, so the call below is the same either way.
                Api api = mIsWlm7600 ? ApiFactory.getM7600NoApiServiceInstance(baseUrl) : ApiFactory.getNoApiServiceInstance(baseUrl);
                return api.getWifiSettings(isDualBand);
            }

            /** {@inheritDoc} */
            @Override
            public void onOk(WifiSettingsEntity wifiSettingsEntity) {
                // A null or blank result counts as the router not responding. The message given
                // here is what onFail shows to the user.
                if (wifiSettingsEntity == null || wifiSettingsEntity.isBlank()) {
                    onFailRouterNotResponsive("Belroria router is not responsive");
                } else {
                    // The entity is stored before updateUI runs, because updateUI reads it through
                    // the getter.
                    setWifiSettingsEntity(wifiSettingsEntity);
                    Utils.hideDialog(progressDialog);
                    updateUI();
                }
            }


            /** {@inheritDoc} */
            @Override
            public void onFailAuth(String reason) {
                // Clears the data and refreshes the UI through onFail, then shows an alert that
                // offers an exit and carries the failure reason.
                onFail(reason);
                showAlertDialogWithExit(getResources().getString(R.string.sorry), reason);
            }


            /** {@inheritDoc} */
            @Override
            public void onFailRouterNotResponsive(String reason) {
                // The reason is shown by onFail's message, while the alert itself shows the fixed
                // too_many string.
                onFail(reason);
                showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.too_many));
            }


            /** {@inheritDoc} */
            @Override
            public void onFail(String msg) {
                // Clearing the field makes updateUI and any later button press read a fresh empty
                // entity instead of stale settings. updateUI still runs, so the screen shows the
                // state of that empty entity.
                setWifiSettingsEntity(null);
                Utils.hideDialog(progressDialog);
                updateUI();
                Utils.showMessageLong(QRScreen_noapi.this, msg);
            }
        };

        // The base URL is worked out before the task starts and arrives in doApiCallInBackground
        // as params[0].
        String baseUrl = NetworkInfoFinder.getWebBaseUrl(QRScreen_noapi.this);
        asyncTask.execute(baseUrl);
    }



    /**
     * Updates the UI in this activity with the information
     * stored in this activity's wifiSettingsEntity instance.
     */
    private void updateUI() {

        // Main networks
        if (getWifiSettingsEntity().getWifi24().isEnabled()) {
            // First pass: an enabled network shows its SSID and generate button. Otherwise both
            // stay INVISIBLE, and the second pass below turns that into a disabled note.
            ssid_2dot4.setText(getWifiSettingsEntity().getWifi24().getSsid());
            ssid_2dot4.setVisibility(View.VISIBLE);
            button_2dot4.setVisibility(View.VISIBLE);

        } else {
            ssid_2dot4.setVisibility(View.INVISIBLE);
            button_2dot4.setVisibility(View.INVISIBLE);
        }

        // Guest network
        if (getWifiSettingsEntity().getWifi24().isGuestEnabled()) {
            // The 2.4 GHz guest network follows the same rule, using the guest SSID and guest
            // enabled flag.
            ssid_2dot4_guest.setText(getWifiSettingsEntity().getWifi24().getGuestSsid());
            ssid_2dot4_guest.setVisibility(View.VISIBLE);
            button_2dot4_guest.setVisibility(View.VISIBLE);

        } else {
            ssid_2dot4_guest.setVisibility(View.INVISIBLE);
            button_2dot4_guest.setVisibility(View.INVISIBLE);
        }


        // The frequency headers and the 5 GHz rows are only handled on dual-band models. Otherwise
        // the 5 GHz controls keep the INVISIBLE state set in onResume until the else branch below
        // hides them.
        if (isDualBand) {

            // Show band description
            header_frequencies_main_network.setVisibility(View.VISIBLE);
            header_frequencies_guest_network.setVisibility(View.VISIBLE);


            if (getWifiSettingsEntity().getWifi5().isEnabled()) {
                ssid_5.setText(getWifiSettingsEntity().getWifi5().getSsid());
                ssid_5.setVisibility(View.VISIBLE);
                button_5.setVisibility(View.VISIBLE);

            } else {
                ssid_5.setVisibility(View.INVISIBLE);
                button_5.setVisibility(View.INVISIBLE);
            }

            // Guest network
            if (getWifiSettingsEntity().getWifi5().isGuestEnabled()) {
                ssid_5_guest.setText(getWifiSettingsEntity().getWifi5().getGuestSsid());
                ssid_5_guest.setVisibility(View.VISIBLE);
                button_5_guest.setVisibility(View.VISIBLE);

            } else {
                ssid_5_guest.setVisibility(View.INVISIBLE);
                button_5_guest.setVisibility(View.INVISIBLE);
            }
        }


        // Show Turn on buttons
        if (ssid_2dot4.getVisibility() == View.INVISIBLE) {
            // Second pass. A label still INVISIBLE means its network is off, so it gets the
            // disabled text, its generate button is removed and the turn-on button appears. For
            // example, with 2.4 GHz main on and guest off on a single-band model, the main row
            // shows the SSID and generate button. The guest row shows guest_2dot4_disabled with
            // its turn-on button, and every 5 GHz control ends up GONE.
            ssid_2dot4.setText(getResources().getString(R.string.main_2dot4_disabled));
            ssid_2dot4.setVisibility(View.VISIBLE);
            button_2dot4.setVisibility(View.GONE);
            button_2dot4_turn_on.setVisibility(View.VISIBLE);
        }

        if (ssid_2dot4_guest.getVisibility() == View.INVISIBLE) {
            ssid_2dot4_guest.setText(getResources().getString(R.string.guest_2dot4_disabled));
            ssid_2dot4_guest.setVisibility(View.VISIBLE);
            button_2dot4_guest.setVisibility(View.GONE);
            button_2dot4_guest_turn_on.setVisibility(View.VISIBLE);
        }

        if (isDualBand) {

            if (ssid_5.getVisibility() == View.INVISIBLE) {
                ssid_5.setText(getResources().getString(R.string.main_5_disabled));
                ssid_5.setVisibility(View.VISIBLE);
                button_5.setVisibility(View.GONE);
                button_5_turn_on.setVisibility(View.VISIBLE);
            }

            if (ssid_5_guest.getVisibility() == View.INVISIBLE) {
                ssid_5_guest.setText(getResources().getString(R.string.guest_5_disabled));
                ssid_5_guest.setVisibility(View.VISIBLE);
                button_5_guest.setVisibility(View.GONE);
                button_5_guest_turn_on.setVisibility(View.VISIBLE);
            }
        } else {
            // On single-band models, all four 5 GHz controls are removed from the layout. Their
            // turn-on buttons stay GONE from the reset in onResume.
            ssid_5.setVisibility(View.GONE);
            button_5.setVisibility(View.GONE);
            ssid_5_guest.setVisibility(View.GONE);
            button_5_guest.setVisibility(View.GONE);
        }
    }



    /**
     * Builds the payload from the escaped values and encodes it with the shared QRCodeEncoder
     * helper. For example, SSID "Cafe;Bar" with password "pa:ss" becomes
     * "WIFI:T:WPA;S:Cafe\;Bar;P:pa\:ss;;".
     */
    private Bitmap generateQrCode(String ssid, String password) {
        // Returns null when encoding fails. Callers pass the result straight to setImageBitmap, so
        // a failed encode leaves the view with no image and no error shown. Blank SSID or password
        // values are written as empty fields. For example, SSID "Home" and password "abc12345"
        // give "WIFI:T:WPA;S:Home;P:abc12345;;". The type is WPA, or nopass for a blank
        // password.
        Bitmap bm = null;

        // Prepare Data
        String data = "WIFI:T:" + (StringUtils.isBlank(password) ? "nopass" : "WPA") + ";S:" + (StringUtils.isBlank(ssid) ? "" : escapeQrField(ssid)) + ";P:" + (StringUtils.isBlank(password) ? "" : escapeQrField(password)) + ";;";
        // Only the SSID is written to the log; the password is not.
        Log.d(LOG_PREFIX + "Data Encoded for SSID: " + ssid);

        // defines the dimension of the QR Code image
        int qrCodeDimention = 500;
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), qrCodeDimention);

        try {
            // A WriterException is logged and swallowed, which leaves bm null for the caller.
            bm = qrCodeEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            Log.e(e);
        }

        return bm;
    }

    /**
     * Copies each character and puts a backslash before every backslash, semicolon, comma, colon
     * or double quote. For example, a\b gives a\\b and "x,y" gives \"x\,y\". An empty value gives
     * an empty result. generateQrCode only calls it with values that are not blank.
     */
    private static String escapeQrField(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public int getScreenTitleImageResId() {
        // The drawable shown as the title image for this screen.
        return R.drawable.button_share;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        // The background color shown behind that title image by default.
        return R.color.qr;
    }

}
