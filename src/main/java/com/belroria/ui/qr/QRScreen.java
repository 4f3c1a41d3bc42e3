/*
 * Shows the router's four WiFi networks (2.4 GHz and 5 GHz, each with a main and a guest network)
 * and turns a chosen one into a WiFi-join QR code, with the SSID and password printed under it.
 * The screen runs in two modes, chosen by pageLoading. In loading mode, startQueries sends four
 * GetWLanRadioSettings requests, and their handlers cache each reply as JSON in SharedPreferences.
 * updateUI then reads those caches to label the rows and to show either a generate button or a
 * turn-on button for each network. In QR mode, a tapped generate button stores its network number
 * in index. startQueries then fetches the settings and security of that one network into SSID and
 * password, and updateUI encodes them and fills the main or guest panel. The clickable flag blocks
 * every button from the start of each query round until updateUI or a close icon releases it.
 */
package com.belroria.ui.qr;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.ui.wifi.WiFiScreen;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.QRCodeEncoder;
import com.belroria.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class QRScreen extends BaseActivitySafeStop implements ScreenTitleAwareScreen {
	
	private static String[] PAGES = new String[] {"2.4GHz WiFi", "2.4GHz Guest WiFi", "5GHz WiFi", "5GHz Guest WiFi"};

	private static String TAG = QRScreen.class.getSimpleName() + " -> ";

	/**
	 * Holds the activity so the anonymous listeners can call finish and startActivity on it; it is
	 * the same object as QRScreen.this.
	 */
	private QRScreen refToThis;

	private ImageView imageView_main;

	private String host;

	private ActionBar actionBar;

	/**
	 * True while the four network summaries are being fetched and shown. updateUI clears it after
	 * its first pass, so later query rounds take the single-network QR path. onResume sets it back
	 * to true.
	 */
	private boolean pageLoading;
	
	/**
	 * SSID and password are filled by generateQRHandler from the two single-network replies. They
	 * are reset to empty at the start of each QR round, so a missing reply leaves an empty value
	 * rather than the previous network's value.
	 */
	private String SSID;

	private String password;

	/**
	 * Network chosen by the last tapped generate button: 0 = 2.4 GHz main, 1 = 2.4 GHz guest, 2 =
	 * 5 GHz main, 3 = 5 GHz guest. It selects the request arguments (SSIDID is index + 1) and
	 * decides whether the main or the guest panel receives the code.
	 */
	private int index;

	private Button button_2dot4;

	private Button button_2dot4_guest;

	private Button button_5;

	private Button button_5_guest; 

	private Handler wlanSettings2dot4Handler;

	private Handler wlanSettings5Handler;

	/**
	 * Written by both 5 GHz handlers, so the one handled last decides the value. When true,
	 * updateUI shows the frequency headers and the 5 GHz rows; when false, it removes the 5 GHz
	 * rows.
	 */
	protected boolean dualband;

	private ImageView imageView_guest;

	private Handler wlanSettings2dot4GuestHandler;

	private Handler wlanSettings5GuestHandler;

	/**
	 * Gate checked by every touch listener. While it is false the listeners return false and
	 * consume no events.
	 */
	private boolean clickable;

	private TextView ssid_2dot4;

	private TextView ssid_2dot4_guest;

	private TextView ssid_5;

	private TextView ssid_5_guest;

	/**
	 * One toast reused for the loading and generating messages. Each path cancels the current
	 * toast before replacing it, so messages do not queue up.
	 */
	private Toast toast;

	private ImageView close_main;

	/**
	 * The three qr_code_main rows and qr_code_main_3_pw form the main QR panel. updateUI shows
	 * them together, and startQueries and close_main hide them together.
	 */
	private TableRow qr_code_main_1;

	private TableRow qr_code_main_2;

	private ImageView close_guest;

	/**
	 * Guest-panel counterpart of the main rows, shown for index 1 and 3.
	 */
	private TableRow qr_code_guest_1;

	private TableRow qr_code_guest_2;

	/**
	 * Frequency header rows, made visible only when dualband is true.
	 */
	private TableRow header_frequencies_main_network;

	private TableRow header_frequencies_guest_network;

	private TableRow qr_code_main_3;

	private TableRow qr_code_guest_3;

	private Button button_2dot4_turn_on;

	private Button button_2dot4_guest_turn_on;

	private View button_5_turn_on;

	private Button button_5_guest_turn_on;

	private ImageButton my_menu;

	private TextView qr_info;

	private Handler generateQRHandler;

	private TableRow qr_code_main_3_pw;

	private TableRow qr_code_guest_3_pw;

	private TextView qr_code_main_3_pw_text;

	private TextView qr_code_guest_3_pw_text;

	private TextView header;

	private View logo_go_to_home;
	
	
	/**
	 * Binds every view, installs the touch and click listeners and creates the five response
	 * handlers. No request is sent here; the first query round starts from onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qr_screen);
		
		refToThis = this;
		logo_go_to_home = findViewById(R.id.logo_go_to_home);
		logo_go_to_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refToThis.finish();
			}
		});
		
		pageLoading = true;
		// Created without being shown, so the first toast.cancel in a listener or in updateUI
		// always has an object to act on. onResume replaces it with a toast that is shown.
		toast = Toast.makeText(getApplicationContext(), R.string.qr_loading, Toast.LENGTH_LONG);

		// sp is captured by the four wlanSettings handlers below, which write the caches that
		// updateUI later reads.
		SharedPreferences sp = getPreferences();
		header = (TextView) findViewById(R.id.header);
		updateScreenHeader(header);
		
		getActionBar().hide();

		my_menu = (ImageButton) findViewById(R.id.my_menu);
		my_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		qr_info = (TextView) findViewById(R.id.qr_info);
		qr_info.setText(getResources().getString(R.string.qr_info_1) + "\n" +"\n" + getResources().getString(R.string.qr_info_2));

		// host is passed as the target of every HttpHandlerThread started in startQueries.
		host = NetworkInfoFinder.getDaemonAddress(getApplication());

		qr_code_main_3_pw_text = (TextView) findViewById(R.id.qr_code_main_3_pw_text);
		qr_code_guest_3_pw_text = (TextView) findViewById(R.id.qr_code_guest_3_pw_text);
		imageView_main = (ImageView) findViewById(R.id.qr_code_main);
		imageView_guest = (ImageView) findViewById(R.id.qr_code_guest);

		// Starts true, but startQueries sets it to false before any reply arrives.
		clickable = true;

		header_frequencies_main_network = (TableRow) findViewById(R.id.header_frequencies_main_network);
		header_frequencies_guest_network = (TableRow) findViewById(R.id.header_frequencies_guest_network);

		button_2dot4 = (Button) findViewById(R.id.button_2dot4); 
		// Android delivers the matching ACTION_UP to this listener only if ACTION_DOWN is
		// consumed, so DOWN returns true and the real work happens on UP. A tap therefore counts
		// only when the finger lifts.
		button_2dot4.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						toast = Toast.makeText(getApplicationContext(), R.string.generating_qr, Toast.LENGTH_LONG);
						toast.show();
						// index 0 makes startQueries ask for RadioID 2.4GHZ with SSIDID 1, and
						// makes updateUI draw into the main panel. The tapped button is dimmed to
						// alpha 0.4 and the other three are restored to 1.0.
						index = 0;
						button_2dot4.setPressed(true);
						button_2dot4.setAlpha(0.4f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);
						// Blocks further taps until updateUI finishes this round or a close icon
						// is pressed. prepare(2) matches the two requests startQueries sends in QR
						// mode; pageLoading is already false once the first load has finished.
						setClickable(false);
						prepare(2);
						initilize();
						// Google Analytics
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4", null).build());
						return true;
					}
				}
				return false;
			}
		});

		button_2dot4_guest = (Button) findViewById(R.id.button_2dot4_guest); 
		button_2dot4_guest.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						toast = Toast.makeText(getApplicationContext(), R.string.generating_qr, Toast.LENGTH_LONG);
						toast.show();
						// Same flow as the 2.4 GHz main button, with index 1: SSIDID 2 on 2.4GHZ,
						// drawn into the guest panel.
						index = 1;
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(true);
						button_2dot4_guest.setAlpha(0.4f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);
						setClickable(false);
						prepare(2);
						initilize();
						// Google Analytics
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4_guest", null).build());
						return true;
					}
				} 
				return false;
			}
		});

		button_5 = (Button) findViewById(R.id.button_5); 
		button_5.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						toast = Toast.makeText(getApplicationContext(), R.string.generating_qr, Toast.LENGTH_LONG);
						toast.show();
						// index 2: RadioID 5GHZ with SSIDID 3, drawn into the main panel.
						index = 2;						
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(true);
						button_5.setAlpha(0.4f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);
						setClickable(false);
						prepare(2);
						initilize();
						// Google Analytics
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5", null).build());
						return true;
					}
				}
				return false;
			}
		});

		button_5_guest = (Button) findViewById(R.id.button_5_guest); 
		button_5_guest.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						toast = Toast.makeText(getApplicationContext(), R.string.generating_qr, Toast.LENGTH_LONG);
						toast.show();
						// index 3: RadioID 5GHZ with SSIDID 4, drawn into the guest panel.
						index = 3;
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(true); 
						button_5_guest.setAlpha(0.4f);
						setClickable(false);
						prepare(2);
						initilize();
						// Google Analytics
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5_guest", null).build());
						return true;
					}
				}
				return false;
			}
		});

		button_2dot4_turn_on = (Button) findViewById(R.id.button_2dot4_turn_on); 
		// updateUI makes a turn-on button visible only for a network whose row is left disabled or
		// unreadable. The button clears the selection highlight and opens WiFiScreen with
		// PAGE_INDEX in the extras. Main-network turn-on buttons pass 0 and guest ones pass 1, on
		// both bands. These listeners do not change clickable.
		button_2dot4_turn_on.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4_turn_on", null).build());
						Intent intent = new Intent(refToThis, WiFiScreen.class);
						Bundle basket = new Bundle();
						basket.putInt("PAGE_INDEX", 0);
						intent.putExtras(basket);
						refToThis.startActivity(intent); 
						return true;
					}
				}
				return false;
			}
		});

		button_2dot4_guest_turn_on = (Button) findViewById(R.id.button_2dot4_guest_turn_on); 
		button_2dot4_guest_turn_on.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);	
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_2dot4_guest_turn_on", null).build());

						Intent intent = new Intent(refToThis, WiFiScreen.class);
						Bundle basket = new Bundle();
						basket.putInt("PAGE_INDEX", 1);
						intent.putExtras(basket);
						refToThis.startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});

		button_5_turn_on = (Button) findViewById(R.id.button_5_turn_on); 
		button_5_turn_on.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);	
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5_turn_on", null).build());

						Intent intent = new Intent(refToThis, WiFiScreen.class);
						Bundle basket = new Bundle();
						basket.putInt("PAGE_INDEX", 0);
						intent.putExtras(basket);
						refToThis.startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});

		button_5_guest_turn_on = (Button) findViewById(R.id.button_5_guest_turn_on); 
		button_5_guest_turn_on.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						toast.cancel();
						button_2dot4.setPressed(false);
						button_2dot4.setAlpha(1.0f);
						button_2dot4_guest.setPressed(false);
						button_2dot4_guest.setAlpha(1.0f);
						button_5.setPressed(false);
						button_5.setAlpha(1.0f);
						button_5_guest.setPressed(false);
						button_5_guest.setAlpha(1.0f);	
						mEasyTracker.send(MapBuilder.createEvent("button", "qr_generate", "button_5_guest_turn_on", null).build());

						Intent intent = new Intent(refToThis, WiFiScreen.class);
						Bundle basket = new Bundle();
						basket.putInt("PAGE_INDEX", 1);
						intent.putExtras(basket);
						refToThis.startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});

		// Both replies of a QR round arrive here, and the key tested with has() tells which
		// request a message answers. The settings reply supplies SSID and the security reply
		// supplies Key as password. A null result from extractJSON leaves the field at the empty
		// value set when the round began.
		generateQRHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("generateQRHandler", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);
				if (json != null) {
					try {
						if (json.has("GetWLanRadioSettingsResult"))
							SSID =  json.getString("SSID");
						else if (json.has("GetWLanRadioSecurityResult"))
							password = json.getString("Key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}; 

		// Caches the whole 2.4 GHz main reply under json_2dot4 for updateUI; commit writes it
		// synchronously. On a null result nothing is written, so any value cached in an earlier
		// round stays and is read again.
		wlanSettings2dot4Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("wlanSettings2dot4Handler", "GetWLanRadioSettingsResult", msg);
				if (json != null) {
					sp.edit().putString("json_2dot4", json.toString()).commit();
				}
			}
		}; 

		// Same caching for the 2.4 GHz guest reply, under json_2dot4_guest.
		wlanSettings2dot4GuestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("wlanSettings2dot4Handler", "GetWLanRadioSettingsResult", msg);
				if (json != null) {
					sp.edit().putString("json_2dot4_guest", json.toString()).commit();
				}
			}
		}; 

		// A reply marks the router as dual-band and a null result clears dualband. The 5 GHz guest
		// handler writes the same flag, so the later of the two replies wins.
		wlanSettings5Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("wlanSettings5Handler", "GetWLanRadioSettingsResult", msg);
				if (json != null) {
					dualband = true;
					sp.edit().putString("json_5", json.toString()).commit();
				}
				else
					dualband = false;
			}
		};

		// Caches the 5 GHz guest reply under json_5_guest and sets dualband the same way as the 5
		// GHz main handler.
		wlanSettings5GuestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("wlanSettings5GuestHandler", "GetWLanRadioSettingsResult", msg);
				if (json != null) {
					sp.edit().putString("json_5_guest", json.toString()).commit();
					dualband = true;
				}
				else
					dualband = false;
			}
		};

		close_main = (ImageView) findViewById(R.id.close_main); 
		qr_code_main_1 = (TableRow) findViewById(R.id.qr_code_main_1);
		qr_code_main_2 = (TableRow) findViewById(R.id.qr_code_main_2);
		qr_code_main_3 = (TableRow) findViewById(R.id.qr_code_main_3);
		qr_code_main_3_pw = (TableRow) findViewById(R.id.qr_code_main_3_pw);
		// Acts only while the main panel is open. It hides the panel rows, clears the button
		// highlight and reopens the buttons, which ends the lock set by a generate tap. The image
		// view itself is hidden again only by the next startQueries.
		close_main.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (qr_code_main_1.getVisibility() == View.VISIBLE) {
					qr_code_main_1.setVisibility(View.GONE);
					qr_code_main_2.setVisibility(View.GONE);					
					qr_code_main_3.setVisibility(View.GONE);
					qr_code_main_3_pw.setVisibility(View.GONE);

					button_2dot4.setPressed(false);
					button_2dot4.setAlpha(1.0f);
					button_2dot4_guest.setPressed(false);
					button_2dot4_guest.setAlpha(1.0f);
					button_5.setPressed(false);
					button_5.setAlpha(1.0f);
					button_5_guest.setPressed(false);
					button_5_guest.setAlpha(1.0f);

					setClickable(true);
				}
			}
		});

		close_guest = (ImageView) findViewById(R.id.close_guest); 
		qr_code_guest_1 = (TableRow) findViewById(R.id.qr_code_guest_1);
		qr_code_guest_2 = (TableRow) findViewById(R.id.qr_code_guest_2);
		qr_code_guest_3 = (TableRow) findViewById(R.id.qr_code_guest_3);
		qr_code_guest_3_pw = (TableRow) findViewById(R.id.qr_code_guest_3_pw);
		// Guest-panel counterpart of the close_main listener.
		close_guest.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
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

					setClickable(true);
				}
			}
		});

		ssid_2dot4 = (TextView) findViewById(R.id.ssid_2dot4);
		ssid_2dot4_guest = (TextView) findViewById(R.id.ssid_2dot4_guest);
		ssid_5 = (TextView) findViewById(R.id.ssid_5);
		ssid_5_guest = (TextView) findViewById(R.id.ssid_5_guest);
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sets the title text from share_wifi_password once onCreate has finished.
        updateScreenTitle(getString(R.string.share_wifi_password));
    }
    
    
	/**
	 * Each resume starts a full reload. pageLoading goes back to true, and prepare(4) matches the
	 * four settings requests that startQueries sends in that mode.
	 */
	@Override
	public void onResume(){
		super.onResume();

		pageLoading = true;
		toast = Toast.makeText(getApplicationContext(), R.string.qr_loading, Toast.LENGTH_LONG);
		toast.show();		
		
        // Rows are reset to INVISIBLE, not GONE, because updateUI treats a row that is still
        // INVISIBLE after parsing as disabled or unreadable. The turn-on buttons start GONE until
        // updateUI decides they are needed.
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
        
		prepare(4);
		initilize();
	}

	protected void setClickable(boolean flag) {
		clickable = flag;
	}

	/**
	 * Escapes the characters that are special in a WIFI: QR payload by putting a backslash before
	 * each one. The backslash is replaced first so that the backslashes added afterwards are not
	 * doubled: a;b\c becomes a\;b\\c.
	 */
	private static String escapeQR(String s) {
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
				.replace(":", "\\:").replace("\"", "\\\"");
	}

	/**
	 * Hides both QR panels and locks the buttons, then sends requests for the current mode. Every
	 * reply is delivered through a Handler, and updateUI later reads what those handlers stored.
	 */
	@Override
	protected void startQueries() {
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

		setClickable(false);

		if (pageLoading) {
			
			// The four settings requests are spaced 0, 400, 800 and 1600 ms apart through
			// postDelayed on the calling thread's looper. Each runs on its own HttpHandlerThread
			// and answers to its own handler.
			final HashMap<String, String> requestArgs_2dot4_GHZ = new HashMap<String, String>();
			final HashMap<String, String> requestArgs_5_GHZ = new HashMap<String, String>();
			final HashMap<String, String> requestArgs_2dot4_GHZ_guest = new HashMap<String, String>();
			final HashMap<String, String> requestArgs_5_GHZ_guest = new HashMap<String, String>();

			// SSIDID numbers the four networks 1 to 4 in the same order as index: 2.4 GHz main,
			// 2.4 GHz guest, 5 GHz main, 5 GHz guest.
			requestArgs_2dot4_GHZ.put("RadioID", "2.4GHZ");
			requestArgs_2dot4_GHZ.put("SSIDID", "1");

			requestArgs_5_GHZ.put("RadioID", "5GHZ");
			requestArgs_5_GHZ.put("SSIDID", "3");

			requestArgs_2dot4_GHZ_guest.put("RadioID", "2.4GHZ");
			requestArgs_2dot4_GHZ_guest.put("SSIDID", "2");

			requestArgs_5_GHZ_guest.put("RadioID", "5GHZ");
			requestArgs_5_GHZ_guest.put("SSIDID", "4");

			new HttpHandlerThread(host, "GetWLanRadioSettings", requestArgs_5_GHZ_guest, wlanSettings5GuestHandler).start();

			new Handler().postDelayed(new Runnable() { 
				@Override 
				public void run() {
					new HttpHandlerThread(host, "GetWLanRadioSettings", requestArgs_5_GHZ, wlanSettings5Handler).start();
				} 
			}, 400); 

			new Handler().postDelayed(new Runnable() { 
				@Override 
				public void run() {
					new HttpHandlerThread(host, "GetWLanRadioSettings", requestArgs_2dot4_GHZ, wlanSettings2dot4Handler).start();
				} 
			}, 800); 

			new Handler().postDelayed(new Runnable() { 
				@Override 
				public void run() {
					new HttpHandlerThread(host, "GetWLanRadioSettings", requestArgs_2dot4_GHZ_guest, wlanSettings2dot4GuestHandler).start();
				} 
			}, 1600); 
		}
		else 
			new Handler().postDelayed(new Runnable() { 
				@Override 
				public void run() {
					// Cleared first so that values from a previously shown network never end up in
					// this code if a reply is missing.
					SSID = "";
					password = "";
					try {
						HashMap<String, String> requestArgs = new HashMap<String, String>();

						// Maps index to the same RadioID and SSIDID pairs used in loading mode;
						// for example, index 1 gives 2.4GHZ with SSIDID 2.
						if (index == 0) {
							requestArgs.put("RadioID", "2.4GHZ");
							requestArgs.put("SSIDID", "1");
						}
						else if (index == 1) {
							requestArgs.put("RadioID", "2.4GHZ");
							requestArgs.put("SSIDID", "2");
						}
						else if (index == 2) {
							requestArgs.put("RadioID", "5GHZ");
							requestArgs.put("SSIDID", "3");
						}
						else if (index == 3) {
							requestArgs.put("RadioID", "5GHZ");
							requestArgs.put("SSIDID", "4");
						}

						new HttpHandlerThread(host, "GetWLanRadioSettings", requestArgs, generateQRHandler).start();
						// The sleep runs inside the posted Runnable, so it holds that looper's
						// thread for 200 ms and starts the security request after the settings
						// request. Both replies go to generateQRHandler.
						Thread.sleep(200);
						new HttpHandlerThread(host, "GetWLanRadioSecurity", requestArgs, generateQRHandler).start();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
			}, 500); 
	}

	/**
	 * In loading mode it builds the four network rows from the cached JSON; otherwise it encodes
	 * SSID and password into a QR bitmap for the panel that matches index. Both paths end by
	 * unlocking the buttons.
	 */
	@Override
	protected void updateUI() {
		if (pageLoading) {
			toast.cancel();			
			SharedPreferences sp = getPreferences();

			try {
	            // The caches are parsed in turn. A missing entry yields an empty string, which
	            // JSONObject rejects with JSONException, and a missing Enabled or SSID key throws
	            // the same way. The catch then skips every later network, leaving those rows
	            // INVISIBLE so the checks below show them as disabled.
	            JSONObject json_2dot4 = new JSONObject(sp.getString("json_2dot4", ""));

	            // Enabled is compared as the string "true"; any other value leaves the row hidden.
	            if (json_2dot4.getString("Enabled").equals("true")) {
	                ssid_2dot4.setText(json_2dot4.getString("SSID"));
	                ssid_2dot4.setVisibility(View.VISIBLE);
	                button_2dot4.setVisibility(View.VISIBLE);
	            }
	            else {
	                ssid_2dot4.setVisibility(View.INVISIBLE);
	                button_2dot4.setVisibility(View.INVISIBLE);
	            }

				JSONObject json_2dot4_guest = new JSONObject(sp.getString("json_2dot4_guest", ""));

				if (json_2dot4_guest.getString("Enabled").equals("true")) {
					ssid_2dot4_guest.setText(json_2dot4_guest.getString("SSID"));
					ssid_2dot4_guest.setVisibility(View.VISIBLE);
					button_2dot4_guest.setVisibility(View.VISIBLE);
				}
				else {
					ssid_2dot4_guest.setVisibility(View.INVISIBLE);
					button_2dot4_guest.setVisibility(View.INVISIBLE);
				}

				JSONObject json_5 = new JSONObject(sp.getString("json_5", ""));

				if (json_5.getString("Enabled").equals("true")) {
					ssid_5.setText(json_5.getString("SSID"));
					ssid_5.setVisibility(View.VISIBLE);
					button_5.setVisibility(View.VISIBLE);
				}
				else {
					ssid_5.setVisibility(View.INVISIBLE);
					button_5.setVisibility(View.INVISIBLE);
				}

				JSONObject json_5_guest = new JSONObject(sp.getString("json_5_guest", ""));

				if (json_5_guest.getString("Enabled").equals("true")) {
					ssid_5_guest.setText(json_5_guest.getString("SSID"));
					ssid_5_guest.setVisibility(View.VISIBLE);
					button_5_guest.setVisibility(View.VISIBLE);
				}
				else {
					ssid_5_guest.setVisibility(View.INVISIBLE);
					button_5_guest.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A row still INVISIBLE here was either disabled or unreadable, so it gets the
			// disabled text and the turn-on button in place of the generate button.
			if (ssid_2dot4.getVisibility() == View.INVISIBLE) {
				ssid_2dot4.setText(getResources().getString(R.string .main_2dot4_disabled));
				ssid_2dot4.setVisibility(View.VISIBLE);
				button_2dot4.setVisibility(View.GONE);
				button_2dot4_turn_on.setVisibility(View.VISIBLE);
			}


			if (ssid_2dot4_guest.getVisibility() == View.INVISIBLE) {
				ssid_2dot4_guest.setText(getResources().getString(R.string .guest_2dot4_disabled));
				ssid_2dot4_guest.setVisibility(View.VISIBLE);
				button_2dot4_guest.setVisibility(View.GONE);
				button_2dot4_guest_turn_on.setVisibility(View.VISIBLE);                    
			}

			// The 5 GHz rows get the same treatment only on a dual-band router. Otherwise they and
			// their generate buttons are removed, and their turn-on buttons stay GONE from
			// onResume.
			if (dualband){
				header_frequencies_main_network.setVisibility(View.VISIBLE);
				header_frequencies_guest_network.setVisibility(View.VISIBLE);

				if (ssid_5.getVisibility() == View.INVISIBLE) {
					ssid_5.setText(getResources().getString(R.string .main_5_disabled));
					ssid_5.setVisibility(View.VISIBLE);
					button_5.setVisibility(View.GONE);
					button_5_turn_on.setVisibility(View.VISIBLE);
				}

				if (ssid_5_guest.getVisibility() == View.INVISIBLE) {
					ssid_5_guest.setText(getResources().getString(R.string .guest_5_disabled));
					ssid_5_guest.setVisibility(View.VISIBLE);
					button_5_guest.setVisibility(View.GONE);
					button_5_guest_turn_on.setVisibility(View.VISIBLE);
				}
			}
			else {
				ssid_5.setVisibility(View.GONE);
				button_5.setVisibility(View.GONE);
				ssid_5_guest.setVisibility(View.GONE);
				button_5_guest.setVisibility(View.GONE);
			}

			setClickable(true);

			// From here on, startQueries and updateUI run the single-network QR path until
			// onResume sets loading mode again.
			pageLoading = false;
		}
		else {
			toast.cancel();			

			// The payload follows the WIFI: scheme: an empty password selects T:nopass and
			// anything else selects T:WPA. For example, SSID Home with password p:1 gives
			// WIFI:T:WPA;S:Home;P:p\:1;;, and SSID Home with password NULL gives
			// WIFI:T:nopass;S:Home;P:;;.
			if (StringUtils.isBlank(password) || "NULL".equalsIgnoreCase(password))		// a blank or "NULL" password is treated as no password
				password = "";
			
	    	// Data encoded in the QR code.
			final String qrData = "WIFI:T:" + (password.isEmpty() ? "nopass" : "WPA") + ";S:" + escapeQR(SSID) + ";P:" + escapeQR(password) + ";;";
			Log.v(TAG, "Data Encoded for SSID: " + SSID);

			// The payload, the TEXT_TYPE name, the QR_CODE format name and a dimension of 500 go
			// to QRCodeEncoder. If encodeAsBitmap throws WriterException, it is logged, both
			// panels stay hidden from startQueries, and the buttons are still unlocked below.
			int qrCodeDimention = 500;
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrData, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), qrCodeDimention);

			final String SSID_label = getResources().getString(R.string.SSID_label);
			final String wifi_password_label = getResources().getString(R.string.wifi_password_label);
			
			try {
				Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

				// Indexes 0 and 2 (the main network of either band) fill the main panel, and 1 and
				// 3 fill the guest panel. The text row repeats the SSID and password in plain text
				// under the code.
				if (index == 0 || index == 2) {
					imageView_main.setImageBitmap(bitmap);
					imageView_main.setVisibility(View.VISIBLE);
					qr_code_main_1.setVisibility(View.VISIBLE);
					qr_code_main_2.setVisibility(View.VISIBLE);

					qr_code_main_3.setVisibility(View.VISIBLE);

					qr_code_main_3_pw.setVisibility(View.VISIBLE);
					qr_code_main_3_pw_text.setText(SSID_label + " " + SSID + "\n" + wifi_password_label + " " + password);
				}
				else if (index == 1 || index == 3) {
					imageView_guest.setImageBitmap(bitmap);
					imageView_guest.setVisibility(View.VISIBLE);
					qr_code_guest_1.setVisibility(View.VISIBLE);
					qr_code_guest_2.setVisibility(View.VISIBLE);

					qr_code_guest_3.setVisibility(View.VISIBLE);

					qr_code_guest_3_pw.setVisibility(View.VISIBLE);
					qr_code_guest_3_pw_text.setText(SSID_label + " " + SSID + "\n" + wifi_password_label + " " + password);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
			setClickable(true);
		}
	}

	/**
	 * Overrides the base hook with no action.
	 */
	@Override
	protected void stopSaveDialog() {
	}

	/**
	 * Supplies the share icon and the qr colour resource through the ScreenTitleAwareScreen
	 * interface.
	 */
	@Override
	public int getScreenTitleImageResId() {
		return R.drawable.button_share;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.qr;
	}

}
