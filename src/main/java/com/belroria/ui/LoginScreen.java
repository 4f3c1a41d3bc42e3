/*
 * Drives a login screen that signs in to a host address supplied by NetworkInfoFinder, using the
 * fixed user name "admin" and the typed password. Pressing connect checks connectivity, then
 * startQuery starts a ProgressThread that feeds mTimeoutHandler and, 400 ms later, a ConnectThread
 * whose reply reaches mConnectionResultHandler. The two handlers share mResponseReceived: the
 * result handler sets it, and the timeout handler reads it to choose between counting toward a
 * retry or give-up and just stopping the progress thread. A successful reply saves the login mode
 * and the remember-login choice to preferences and opens HomeScreen; failures restore the connect
 * button and show a toast or dialog. onResume shows the EULA or checks the current network only
 * while mEula is still null, and each dialog logs an analytics event before offering Wi-Fi
 * settings or quitting.
 */
package com.belroria.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Config;
import com.belroria.Log;
import com.belroria.ui.common.BaseActivity;
import com.belroria.ui.common.ConnectThread;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.settings.Eula;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.AppHandlingUtility;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.ConfirmDialogType;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import org.json.JSONObject;

import belroria.mywifi.R;

public class LoginScreen extends BaseActivity {
	
	private static final String LOG_PREFIX = LoginScreen.class.getSimpleName() + " -> ";

	private ProgressBar mProgressBar;	
	private EditText mPasswordField;
	private CheckBox mRememberPasswordField;
	/**
	 * Credentials and host are captured when connect is pressed and reused by every retry that
	 * startQuery makes.
	 */
	private String mUsernameStr;
	private String mPasswordStr;
	private String mHostStr;
	private ProgressThread mProgressThread;
	private ConnectThread mConnectThread;
	private Eula mEula;

	/**
	 * Number of mTimeoutHandler messages received in the current round without a response; reset
	 * to 0 whenever a round restarts, gives up or concludes.
	 */
	private int mHandlerCounter;
	/**
	 * Number of rounds already restarted after mHandlerCounter reached its limit.
	 */
	private int mMaxAttemptsCounter;

	private Handler mTimeoutHandler;
	private Handler mConnectionResultHandler;

	/**
	 * Written by mConnectionResultHandler and by the connect click, read by mTimeoutHandler; both
	 * handlers and the click run on the main thread.
	 */
	private boolean mResponseReceived = false;

    private TableRow login_info_1;
    private TableRow login_info_2;
    private TableRow login_info_3;
    private View login_info_4;

	private Button mConnectButton;
	/**
	 * Counts "refused" replies; it is reset only when the maybe-not-Belroria dialog is shown, not
	 * when a login succeeds.
	 */
	private int mNoApiCounter;
	private int mNoApiCounterLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_screen);

        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mNoApiCounter = 0;
        mNoApiCounterLimit = 2; // *2 FAILS, 3'rd will give a "maybe not Belroria"

		ImageButton myMenuButton = (ImageButton) findViewById(R.id.my_menu);
		myMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);

				// persist the current "remember login" choice
				SharedPreferences.Editor spEditor = getPreferences().edit();
				spEditor.putBoolean("isAutoLogin", mRememberPasswordField.isChecked());
				spEditor.commit();
			}
		});
		
		mPasswordField = (EditText) findViewById(R.id.password);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mRememberPasswordField = (CheckBox) findViewById(R.id.rememberLoginCheckBox);
		
		// USER FEEDBACK
		CheckBox showPasswordCheckBox = (CheckBox) findViewById(R.id.showPasswordCheckBox);

        login_info_1 = (TableRow) findViewById(R.id.login_info_1);
        login_info_2 = (TableRow) findViewById(R.id.login_info_2);
        login_info_3 = (TableRow) findViewById(R.id.login_info_3);
        login_info_4 = (TableRow) findViewById(R.id.login_info_4);

        ImageView loginInfoOpenIcon = (ImageView) findViewById(R.id.login_info);
        loginInfoOpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close automatically software keyboard when button is pressed
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                if(getCurrentFocus() != null){
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().
                            getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The first row's visibility stands for all four rows, so the rows always toggle
                // together.
                if(login_info_1.getVisibility() == View.GONE){
                    login_info_1.setVisibility(View.VISIBLE);
                    login_info_2.setVisibility(View.VISIBLE);
                    login_info_3.setVisibility(View.VISIBLE);
                    login_info_4.setVisibility(View.VISIBLE);
                } else {
                    login_info_1.setVisibility(View.GONE);
                    login_info_2.setVisibility(View.GONE);
                    login_info_3.setVisibility(View.GONE);
                    login_info_4.setVisibility(View.GONE);
                }
            }
        });

        ImageView loginInfoCloseIcon = (ImageView) findViewById(R.id.login_close);
        loginInfoCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only hides; it never opens the rows.
                if(login_info_1.getVisibility() == View.VISIBLE){
                    login_info_1.setVisibility(View.GONE);
                    login_info_2.setVisibility(View.GONE);
                    login_info_3.setVisibility(View.GONE);
                    login_info_4.setVisibility(View.GONE);
                }
            }
        });

		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				} else {
					mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

                // Changing the input type can replace the field's typeface, so the font is applied
                // again after every switch.
                FontUtils.setRobotoFont(LoginScreen.this, mPasswordField);
			}
		});

		mResponseReceived = false;
		mMaxAttemptsCounter = 0;
		mHandlerCounter = 0;

		// Counts messages while no reply has arrived. With HANDLERLIMIT_LOGIN as H and
		// MAXATTEMPTSLIMIT_LOGIN as N, every H messages without a reply either restart the query
		// or, once N restarts have happened, give up; a limit of 2 gives rounds 1, 2 and 3, and
		// the third hit shows the no-answer dialog.
		mTimeoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (!mResponseReceived) {

					mHandlerCounter++;

					if (Log.isDebug())
						Log.d(LOG_PREFIX + "LOGIN mTimeoutHandler" + mHandlerCounter
								+ ", attempts " + mMaxAttemptsCounter);

					// Equality is enough because both branches below reset mHandlerCounter to 0,
					// so it climbs from 0 to the limit again in each round.
					if (mHandlerCounter == Config.HANDLERLIMIT_LOGIN) {

						if (mMaxAttemptsCounter == Config.MAXATTEMPTSLIMIT_LOGIN) {

							if (Log.isDebug())
								Log.d(LOG_PREFIX + "MAX ATTEMPTS LIMIT reached!!!!!");

							// Give-up path: the progress thread is stopped, both counters are
							// cleared for the next press and the connect button replaces the
							// progress bar.
							stopQuery();
							mMaxAttemptsCounter = 0;
							mHandlerCounter = 0;
							mProgressBar.setVisibility(View.GONE);
							mConnectButton.setVisibility(View.VISIBLE);
							createNoAnswerDialog();
						}

						
						else {
							mMaxAttemptsCounter++;
							
							if (Log.isDebug())
								Log.d(LOG_PREFIX + "handler counter == handler limit\nRestart Queries!!!");
							
							mHandlerCounter = 0;
							startQuery();
						}
					}
				} else {

					if (Log.isDebug())
						Log.d(LOG_PREFIX + "+++++++++++++++++++++ LOGIN mTimeoutHandler "
								+ mHandlerCounter + ", attempts " + mMaxAttemptsCounter
								+ ", QUERY CONCLUDED +++++++++++++++++++++");

					// A reply has arrived, so the counters are cleared and the progress thread is
					// told to stop instead of retrying.
					mMaxAttemptsCounter = 0;
					mHandlerCounter = 0;
					stopQuery();
				}
			}
		};

		mConnectionResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Bundle extras = msg.getData();
				String result = extras.getString("RESPONSEBODY");

				if(Log.isDebug())
					Log.d(LOG_PREFIX + "mConnectionResultHandler received: " + result);

				// The ConnectThread instance is released before any branch runs; several branches
				// below also call releaseIntanceAndConnection.
				ConnectThread.releaseInstance();
				// Set before parsing, so the next timeout message takes the concluded path even if
				// a branch below throws.
				mResponseReceived = true;

				try {

					if (result != null) {

						SharedPreferences.Editor spEditor = getPreferences().edit();

						// Plain-text markers are tested first, in this order; a body with none of
						// them is parsed as JSON further down.
						if (result.contains("LOGIN_OK_NO_API")) {

							Toast.makeText(LoginScreen.this, R.string.login_ok, Toast.LENGTH_SHORT).show();

							stopQuery();
							
							// Retrieving model information from the message data
							String modelName = extras.getString("ModelName", "");
							String modelDescription =  extras.getString("ModelDescription", "");
							String fwVersion = extras.getString("FirmwareVersion", "");


							// Marks this login as made without the API; the JSON success path
							// stores true instead.
							spEditor.putBoolean("USEAPI", false);
							spEditor.putString("ModelName", modelName);
							spEditor.putString("ModelDescription", modelDescription);
							spEditor.putString("FirmwareVersion", fwVersion);
							spEditor.putString("password", mPasswordStr);

							if (mRememberPasswordField.isChecked()) {

								spEditor.putBoolean("isAutoLogin", true);
								spEditor.putString("username", mUsernameStr);
								spEditor.putString("password", mPasswordStr);

							} else {

								spEditor.putBoolean("isAutoLogin", false);
							}

							spEditor.commit();

							Intent intent = new Intent(LoginScreen.this, HomeScreen.class);
							startActivity(intent);

						} else if (result.contains("html/toomany.htm")) {

							// The progress bar and connect button are left as they are; the dialog
							// from AlertDialogFactory is shown instead.
							stopQuery();


							AlertDialog alertDialogFailedWithExit = AlertDialogFactory.
									getInstanceOf_alertDialogFailedWithExit(LoginScreen.this);

							alertDialogFailedWithExit.setMessage(getResources().getString(R.string.too_many));

							Utils.showDialog(LoginScreen.this,alertDialogFailedWithExit);

							ConnectThread.releaseIntanceAndConnection();


						} else if (result.contains("refused")) {

							stopQuery();
							
							mProgressBar.setVisibility(View.GONE);
							mConnectButton.setVisibility(View.VISIBLE);
							
							// With a limit of 2, the first and second "refused" replies show a
							// toast and raise the counter to 1 and 2; the third finds 2, shows the
							// maybe-not-Belroria dialog and resets to 0.
							if(mNoApiCounter == mNoApiCounterLimit){
								createMaybeNotBelroriaDialog();
								mNoApiCounter = 0;
							}
							else {
								mNoApiCounter++;
								Toast.makeText(LoginScreen.this,
										getResources().getString(R.string.check_credentials),
										Toast.LENGTH_SHORT).show();
								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
												"refused",  // Event action (required)
												"", // Event label
												null)            // Event value
												.build());
							}

							ConnectThread.releaseIntanceAndConnection();


						} else {

							// A body that is not JSON or lacks "LoginResult" throws here and is
							// handled by the catch block below.
							JSONObject jobj = new JSONObject(result);
							String loginResult = jobj.getString("LoginResult");

							if (loginResult.equals("OK")) {

								Toast.makeText(LoginScreen.this, R.string.login_ok, Toast.LENGTH_SHORT).show();

								stopQuery();
								
								spEditor.putBoolean("USEAPI", true);
								
								
								// When unchecked only the flag is cleared; any stored username and
								// password entries are not removed.
								if (mRememberPasswordField.isChecked()) {

									spEditor.putBoolean("isAutoLogin", true);
									spEditor.putString("username", mUsernameStr);
									spEditor.putString("password", mPasswordStr);

								} else {

									spEditor.putBoolean("isAutoLogin", false);
								}

								spEditor.commit();
								
								// The typed password is cleared before leaving; a remembered
								// password is restored from preferences in onCreate.
								mPasswordField.getEditableText().clear();

								Intent intent = new Intent(LoginScreen.this, HomeScreen.class);
								startActivity(intent);

							} else if (loginResult.equals("ERROR")) {

								stopQuery();

								Toast.makeText(LoginScreen.this,
										getResources().getString(R.string.check_credentials),
										Toast.LENGTH_SHORT).show();

								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
												"wrong_credentials",  // Event action (required)
												"", // Event label
												null)            // Event value
										.build());

								mProgressBar.setVisibility(View.GONE);
								mConnectButton.setVisibility(View.VISIBLE);

							} else {

								// Any LoginResult other than "OK" or "ERROR" is treated as a
								// communication failure and asks WifiManager to reassociate.
								stopQuery();
								
								if(Log.isDebug()) Log.d(LOG_PREFIX  + "RECONNECTED TO WiFi");
								WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								wifiManager.reassociate();
								
								mProgressBar.setVisibility(View.GONE);
								mConnectButton.setVisibility(View.VISIBLE);

								Toast toast = Toast.makeText(LoginScreen.this,
										getResources().getString(R.string.communication_error),
										Toast.LENGTH_LONG);
								toast.show();
								
								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
												"communication_error",  // Event action (required)
												"", // Event label
												null)            // Event value
										.build());
							}
						}
					}

					else {

						// A null body means no reply text; the screen is reset so the user can
						// press connect again.
						stopQuery();
						
						if(Log.isDebug()) Log.d(LOG_PREFIX + "No response from the server");
						
						Toast toast = Toast.makeText(LoginScreen.this, "No response from the server", Toast.LENGTH_LONG);
						toast.show();
						
						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"null_response",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());
						
						mProgressBar.setVisibility(View.GONE);
						mConnectButton.setVisibility(View.VISIBLE);

						ConnectThread.releaseIntanceAndConnection();

					}

				} catch (Exception e) {

					// Any exception from the branches above ends here; this path calls reconnect,
					// while the unknown-LoginResult path calls reassociate.
					Log.e(e);
					stopQuery();
					
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					wifiManager.reconnect();

					Toast toast = Toast.makeText(LoginScreen.this,
							getResources().getString(R.string.communication_error), Toast.LENGTH_LONG);
					toast.show();
					
					mEasyTracker.send(MapBuilder.createEvent("login", // Event category (required)
									"communication_error", // Event action (required)
									"", // Event label
									null) // Event value
									.build());

					mProgressBar.setVisibility(View.GONE);
					mConnectButton.setVisibility(View.VISIBLE);
					ConnectThread.releaseIntanceAndConnection();

				}
			}
		};

		mConnectButton = (Button) findViewById(R.id.connect);
		mConnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Close automatically software keyboard when button is pressed
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE);
				if(getCurrentFocus() != null){
					inputManager.hideSoftInputFromWindow(getCurrentFocus().
							getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// The button is hidden until a result or failure restores it, which blocks a
				// second press while a query is running.
				mConnectButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				// Cleared so that mTimeoutHandler counts toward a retry again for this new
				// attempt.
				mResponseReceived = false;

				if (Log.isDebug())
					Log.d(LOG_PREFIX + "ATTEMPTING FIRST CONNECTION");

				// check if there is connection, to decide if to start query or not
				if(NetworkInfoFinder.isConnected(LoginScreen.this)){

					mHostStr  = NetworkInfoFinder.getDaemonAddress(getApplication());
					// The user name is fixed; only the password comes from the screen.
					mUsernameStr = "admin";

					// empty password field falls back to the hint value
					mPasswordStr = mPasswordField.getText().toString();
					// Surrounding whitespace is trimmed, so "  abc " becomes "abc"; an all-blank
					// field uses the trimmed hint, or an empty string when the field has no hint.
					if(!StringUtils.isBlank(mPasswordStr)){
						mPasswordStr = mPasswordStr.trim();
					}
					else{
						mPasswordStr = mPasswordField.getHint() != null ? mPasswordField.getHint().toString().trim() : "";
					}

					startQuery();
				}
				// there is NO CONNECTION, create AlertDialog
				else {
					mConnectButton.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					createNotConnectedDialog();
				}
			}
		});
		
		// Restores the password field only when remember-login was saved as true.
		SharedPreferences sp = getPreferences();
		boolean rememberlogin = sp.getBoolean("isAutoLogin", false);

		if (rememberlogin) {

			mPasswordField.setText(sp.getString("password", ""));
			mRememberPasswordField.setChecked(true);
		}
    }

	/**
	 * Restarts the query pair: a new ProgressThread that reports to mTimeoutHandler, and a delayed
	 * ConnectThread that reports to mConnectionResultHandler. Called from the connect click and
	 * from each retry in mTimeoutHandler.
	 */
	private void startQuery(){

		// Stop previous thread
		if (mProgressThread != null && mProgressThread.isAlive()) {
			// The old progress thread is signalled to finish, and the calling thread then sleeps
			// 200 ms to give it time to do so; an interruption during the sleep is ignored.
			mProgressThread.setState(ProgressThread.DONE);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		// A Java Thread cannot be started twice, so every round creates a new ProgressThread.
		mProgressThread = new ProgressThread(mTimeoutHandler, 400);
		mProgressThread.start();

		// Handler() binds to the calling thread's Looper; both callers run on the main thread, so
		// the runnable runs there 400 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The host is read again so that a retry uses the address current at that moment.
				mHostStr  = NetworkInfoFinder.getDaemonAddress(getApplication());
				mConnectThread = ConnectThread.getInstance(getApplication(), mHostStr, mUsernameStr, mPasswordStr, mConnectionResultHandler);
				// No connection is started when getInstance returns null; the timeout handler then
				// keeps counting toward a retry or give-up.
				if(mConnectThread != null) mConnectThread.start();
			}

		}, 400);
	}

	/**
	 * Only signals the progress thread; any running ConnectThread is left untouched.
	 */
	private void stopQuery(){

		// state 0 stops the progress thread
		if (mProgressThread != null && mProgressThread.isAlive()) {
			mProgressThread.setState(ProgressThread.DONE);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the progress thread so it no longer delivers messages to this destroyed screen.
		stopQuery();
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Cleared so a timeout message that arrives before a new attempt starts is not taken as a
		// reply to an old query.
		mResponseReceived = false;
		
		boolean autoLogin = getPreferences().getBoolean("isAutoLogin", false);
		// Keeps the checkbox in step with the saved choice, which the menu button also writes.
		mRememberPasswordField.setChecked(autoLogin);

		Bundle bundle = NetworkInfoFinder.getCurrentNetworkInfo(this);
		String ssid = bundle.getString("ssid", "");
		boolean isBelroria = bundle.getBoolean("isBelroria", false);
		
		if(Log.isDebug())
			Log.d(LOG_PREFIX + "CHECK EULA");
		
		// mEula is set on the first resume and never cleared, so the EULA and network checks below
		// run only once per activity instance.
		if (mEula == null) {
			mEula = new Eula(this);
			if (mEula.isFirstInstall() || mEula.isNewVersion()) {
				mEula.show();
			} else {
				if (ssid == null) {
					//create dialog
					createNoWiFiDialog();
					
				} else {
					// On a network that is not Belroria, the dialog offers Wi-Fi settings or
					// quitting; otherwise a short message names the network unless auto-login is
					// on.
					if(!isBelroria){
						createNotBelroriaDialog();
					
					}else{
						if(!autoLogin)
							Utils.showMessageShort(this,"Connected to " + ssid);
					}
				}
			}
		}
	}
	
	/**
	 * Shown from onResume when the current network is not Belroria: OK opens Wi-Fi settings,
	 * cancel closes the app, and closing the dialog does nothing.
	 */
	private void createNotBelroriaDialog()
	{

		mEasyTracker.send(MapBuilder.createEvent("login", // Event category (required)
						"not_belroria", // Event action (required)
						"", // Event label
						null) // Event value
						.build());

		Utils.showConfirmDialog(LoginScreen.this,
				getResources().getString(R.string.check_your_connection),
				getResources().getString(R.string.not_belroria),
				ConfirmDialogType.CHANGE_NET_QUIT,
				new ConfirmDialogCallback(){

					@Override
					public void onOk() {

						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"change_wifi",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

						Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(i);
					}

					@Override
					public void onCancel() {

						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"quit",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

						AppHandlingUtility.closeApp(LoginScreen.this);
					}

					@Override
					public void onClosed() {
					}
				});
	}
	
	/**
	 * Same buttons and actions as createNotBelroriaDialog, with a different message and analytics
	 * event.
	 */
	private void createNoWiFiDialog(){

		mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
						"no_available_wifi",  // Event action (required)
						"", // Event label
						null)            // Event value
						.build());
		
		Utils.showConfirmDialog(LoginScreen.this,
				getResources().getString(R.string.check_your_connection),
				getResources().getString(R.string.app_unsupported),
				ConfirmDialogType.CHANGE_NET_QUIT,
				new ConfirmDialogCallback(){

					@Override
					public void onOk() {

						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"change_wifi",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

						Intent i = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						startActivity(i);
					}

					@Override
					public void onCancel() {

						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"quit",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

						AppHandlingUtility.closeApp(LoginScreen.this);
					}

					@Override
					public void onClosed() {

					}

				});
	}
	
	/**
	 * Shown when connect is pressed with no connection; setCancelable(false) means only the two
	 * buttons can dismiss it.
	 */
	private void createNotConnectedDialog(){
		
		mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
				"wifi_off",  // Event action (required)
				"", // Event label
				null)            // Event value
				.build());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.no_wifi_detected))
				.setTitle(
						getResources().getString(
								R.string.check_your_connection))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(
								R.string.turn_on_wifi),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {

								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"turn_on_wifi",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

								Intent i = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								startActivity(i);
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.quit),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								
								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"quit",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());
								
								AppHandlingUtility.closeApp(LoginScreen.this);
							}
						});
		AlertDialog alert = builder.create();
		Utils.showDialog(LoginScreen.this, alert);
	}
	
	/**
	 * Shown by mTimeoutHandler after the last allowed round ends without a reply.
	 */
	private void createNoAnswerDialog(){

		mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
						"no_answer",  // Event action (required)
						"", // Event label
						null)            // Event value
						.build());

		Utils.showConfirmDialog(LoginScreen.this,
				getResources().getString(R.string.check_your_connection),
				getResources().getString(R.string.communication_error),
				ConfirmDialogType.CHANGE_NET_QUIT,
				new ConfirmDialogCallback(){

					@Override
					public void onOk() {

						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"change_wifi",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

						Intent i = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						startActivity(i);
					}

					@Override
					public void onCancel() {

						mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"quit",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

						AppHandlingUtility.closeApp(LoginScreen.this);
					}

					@Override
					public void onClosed() {
					}
				});
	}

	/**
	 * Shown on every third "refused" reply. The connect button is already visible again, so "try
	 * again" only clears the password field and does not start a new query.
	 */
	private void createMaybeNotBelroriaDialog(){

		mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
				"maybe_not_belroria",  // Event action (required)
				"", // Event label
				null)            // Event value
				.build());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.maybe_not_belroria))
				.setTitle(
						getResources().getString(
								R.string.failed_to_connect))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(
								R.string.change_net),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {

								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"change_wifi",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

								Intent i = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								startActivity(i);
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.quit),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {

								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"quit",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

								AppHandlingUtility.closeApp(LoginScreen.this);
							}
						})
				.setNeutralButton(
						getResources().getString(
								R.string.try_again),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {

								mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
										"try_again",  // Event action (required)
										"", // Event label
										null)            // Event value
										.build());

								// Clearing the field means the next press uses the hint value
								// unless the user types a new password.
								mPasswordField.getEditableText().clear();
							}
						});
		AlertDialog alert = builder.create();
		Utils.showDialog(LoginScreen.this, alert);
	}

	@Override
	public void onBackPressed() {

		mEasyTracker.send(MapBuilder.createEvent("login",   // Event category (required)
						"quit",  // Event action (required)
						"", // Event label
						null)            // Event value
						.build());

		// Back logs a quit event and closes the app instead of only finishing this screen.
		AppHandlingUtility.closeApp(LoginScreen.this);
	}
}
