/*
 * Shows whether cloud security is enabled on the device at the daemon address and lets the user
 * switch it on or off. When the stored model name is not supported, the status controls are hidden
 * and only a not-supported table with a find-out-more button is shown. Otherwise, startQueries
 * reads the status while pageLoading is true and writes the switch value once it is false. The
 * USEAPI preference chooses between HttpHandlerThread requests and the SCSGetter/SCSSetter tasks.
 * Results arrive on Handlers that update the shared status field, and a ProgressThread drives the
 * progress dialog until it puts the screen back into view mode.
 */
package com.belroria.ui.cloud_security;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.noapi.SCSGetter;
import com.belroria.invocation.noapi.SCSSetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class CloudSecurityScreen extends BaseActivitySafeStop implements ScreenTitleAwareScreen
{
	/**
	 * Log prefix; the arrow separates the class name from the message.
	 */
	private final String TAG = CloudSecurityScreen.class.getSimpleName() + " -> ";

	private TextView header;
	private Toast toast;
	/**
	 * Lets the anonymous listeners finish this activity.
	 */
	private CloudSecurityScreen refToThis;
	private String host;
	private TableLayout scs_table_1;
	private TableLayout scs_table_2;
	private InfoBlockView scs_info_1;
	private InfoBlockView scs_info_4;
	private ImageView scs_info;
	private ImageView scs_info2;
	private TextView scs_status;
	private RelativeLayout scs_buttons_row;
	private Button cancelButton;
	private Button saveButton;
	private Button editButton;
	private Switch scs_switch;
	/**
	 * Enabled state read from the device. It stays false until a get handler parses a reply, and
	 * updateUI turns it into the On/Off text.
	 */
	protected boolean status;
	private Button scs_settings;
	private Handler getSCSStatusHandler;

	/** Opens the cloud security page; the same for supported and unsupported models. */
	private final View.OnClickListener mFindOutMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utils.pause();
			mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security",
					"find_out_more",
					"",     // Event label.
					null) // Event value.
					.build());
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example/en/cloud-security/347"));
			startActivity(i);
		}
	};
	private View logo_go_to_home;
	private ImageButton my_menu;
	private Handler progressThreadHandler;
	private ProgressThread progressThread;
	/**
	 * Created only on the supported path; the settings button shows it when the status text is not
	 * On.
	 */
	private AlertDialog stopDialog;
	private String modelName;
	private TableLayout scs_not_supported_table;
	private Button scs_find_out_more;
	private Handler setSCSHandler;
	private Handler setSCSStatusHandler_noAPI;
	private Handler getSCSStatusHandler_noAPI;
	/**
	 * Built once in onCreateDialog(0) and reused for every later save; progressThreadHandler
	 * updates and dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * True until updateUI has shown the first load. Both startQueries and updateUI branch on it to
	 * tell the initial read from a later save.
	 */
	private Boolean pageLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scs_screen);
		// Every HttpHandlerThread request on this screen goes to this address.
		host = NetworkInfoFinder.getDaemonAddress(this.getApplication());
		refToThis = this;
		status = false;
		pageLoading = true;

		// Set custom title.
		header = (TextView) findViewById(R.id.header);
		updateScreenHeader(header);
		getActionBar().hide();

		// go to home link
		logo_go_to_home = findViewById(R.id.logo_go_to_home);
		logo_go_to_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				refToThis.finish();

			}
		});

		// menu button
		my_menu = (ImageButton) findViewById(R.id.my_menu);
		my_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		// The stored model name, or empty if none was saved, decides which of the two layouts is
		// built.
		modelName = getPreferences().getString("ModelName", "");
		if (!Utils.isScsSupported(modelName))
		{
			scs_table_1 = (TableLayout) findViewById(R.id.scs_table_1);
			scs_buttons_row = (RelativeLayout) findViewById(R.id.scs_buttons_row);
			scs_table_2 = (TableLayout) findViewById(R.id.scs_table_2);
			scs_settings = (Button) findViewById(R.id.scs_settings);
			scs_not_supported_table = (TableLayout) findViewById(R.id.scs_not_supported_table);
			scs_find_out_more = (Button) findViewById(R.id.scs_find_out_more);

			// Hides the edit and settings areas and shows the not-supported table; no handlers or
			// dialogs are created on this path.
			scs_table_1.setVisibility(View.GONE);
			scs_buttons_row.setVisibility(View.GONE);
			scs_table_2.setVisibility(View.GONE);
			scs_settings.setVisibility(View.GONE);
			scs_not_supported_table.setVisibility(View.VISIBLE);
			scs_find_out_more.setVisibility(View.VISIBLE);
			scs_find_out_more.setOnClickListener(mFindOutMoreListener);
		}
		else
		{
			//First toast
			toast = Toast.makeText(getApplicationContext(), R.string.loading,Toast.LENGTH_LONG);
			// Kept in a field so updateUI can cancel it as soon as data arrives.
			toast.show();

			scs_table_1 = (TableLayout) findViewById(R.id.scs_table_1);
			scs_status = (TextView) findViewById(R.id.scs_status);
			scs_switch = (Switch) findViewById(R.id.scs_switch);

			scs_buttons_row = (RelativeLayout) findViewById(R.id.scs_buttons_row);
			editButton = (Button) findViewById(R.id.editButton);
			saveButton = (Button) findViewById(R.id.saveButton);
			cancelButton = (Button) findViewById(R.id.cancelButton);

			scs_table_2 = (TableLayout) findViewById(R.id.scs_table_2);
			scs_settings = (Button) findViewById(R.id.scs_settings);

			scs_not_supported_table = (TableLayout) findViewById(R.id.scs_not_supported_table);
			scs_find_out_more = (Button) findViewById(R.id.scs_find_out_more);
			scs_find_out_more.setOnClickListener(mFindOutMoreListener);

			editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					scs_status.setVisibility(View.GONE);
					scs_switch.setVisibility(View.VISIBLE);

					// The switch starts from the displayed text, compared case-insensitively with
					// the On string, so editing begins from the current state.
					scs_switch.setChecked(scs_status.getText().toString().equalsIgnoreCase(getResources().getString(R.string.On)));
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only restores view mode; the status text is left as it was, so the
					// unsaved switch value is dropped.
					editButton.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					scs_status.setVisibility(View.VISIBLE);
					scs_switch.setVisibility(View.GONE);
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The analytics action is enable or disable, depending on the switch at the
					// moment Save is pressed.
					mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security",
							scs_switch.isChecked()?"enable":"disable",
							"",     // Event label.
							null) // Event value.
							.build());
					Log.i(TAG,"Dialog Save clicked");
					// With pageLoading false after the first load, startQueries takes its write
					// branch and sends the switch value.
					initilize();
				}
			});

			scs_settings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Utils.pause();
					
					// While the status is not On, the settings page is replaced by stopDialog;
					// only the On state records the event and opens the external page.
					if (!scs_status.getText().toString().equalsIgnoreCase(getResources().getString(R.string.On)))
						stopDialog.show();
					else
					{
						mEasyTracker.send(MapBuilder.createEvent("belroria_cloud_security",
								"configure_scs",
								"",     // Event label.
								null) // Event value.
								.build());
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.cloudsecurity.example"));
						startActivity(i);
					}
				}
			});

			/*End UI*/

			stopDialog = AlertDialogFactory.getInstanceOf_stopDialog(CloudSecurityScreen.this);

			// Only a non-null object updates status. If Enabled is missing or not a boolean, the
			// exception is printed and status keeps its previous value.
			getSCSStatusHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{				 
					JSONObject jObject = extractJSON("getSCSStatusHandler", "GetSCSStatusResult", msg);

					if(jObject != null)
						try {
							status = jObject.getBoolean("Enabled");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			};

			progressThreadHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// The ProgressThread puts a running count under the key total in each message,
					// and the dialog shows that count.
					int total = msg.getData().getInt("total");
					progressDialog.setProgress(total);

					// When the count reaches 13, only the message text changes; the dialog stays
					// open.
					if(total == 13)
						progressDialog.setMessage("Completed!");

					// At 18 the screen returns to view mode. The status text is taken from the
					// switch, not from the set reply: if the user turned the switch on, On is
					// shown whatever setSCSHandler received. The thread is then marked DONE and
					// the dialog is dismissed.
					if (total == 18)
					{
						editButton.setVisibility(View.VISIBLE);
						saveButton.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);
						scs_status.setVisibility(View.VISIBLE);
						scs_switch.setVisibility(View.GONE);
						if (scs_switch.isChecked())
							scs_status.setText(getResources().getString(R.string.On));
						else
							scs_status.setText(getResources().getString(R.string.Off));

						progressThread.setState(ProgressThread.DONE);
						Log.d(TAG,"progressThreadHandler: job completed!");
						progressDialog.dismiss();
					}
				}
			};

			setSCSHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// The set reply is only passed through extractJSON; nothing here reads its
					// content.
					extractJSON("setSCSHandler", "SetSCSStatusResult", msg);
				}
			};

			setSCSStatusHandler_noAPI = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					extractData("setSCSStatusHandler_noAPI", "SetSCSStatusResult", msg);					
				}				
			};

			getSCSStatusHandler_noAPI = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// A null bundle leaves status unchanged.
					Bundle b = extractData("getSCSStatusHandler_noAPI", "GetSCSStatusResult", msg);
					if(b != null)
						status = b.getBoolean("SCSStatus");
				}				
			};

			scs_info_1 = (InfoBlockView)findViewById(R.id.scs_info_1);
			scs_info = (ImageView) findViewById(R.id.scs_info);
			scs_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap toggles the info block between GONE and VISIBLE.
					if (scs_info_1.getVisibility() == View.GONE)
						scs_info_1.setVisibility(View.VISIBLE);
					else
						scs_info_1.setVisibility(View.GONE);
				}
			});
			scs_info_4 = (InfoBlockView)findViewById(R.id.scs_info_4);
			scs_info2 = (ImageView) findViewById(R.id.scs_info2);
			scs_info2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (scs_info_4.getVisibility() == View.GONE)
						scs_info_4.setVisibility(View.VISIBLE);
					else
						scs_info_4.setVisibility(View.GONE);
				}
			});
			// The first load is started only after every handler and view above exists, because
			// the query callbacks use them.
			prepare(1);
			initilize();

		}
	} // onCreate

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		updateScreenTitle(getString(R.string.scs_screen_title));
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any id other than 0 returns null.
		ProgressDialog dialog = null;
		switch (id)
		{
		case 0:
			Log.e(TAG,"onCreateDialog()");
			progressDialog = new ProgressDialog(this);
			// Back and outside taps cannot close the dialog, so only the count of 18 in
			// progressThreadHandler dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(null);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
			dialog = progressDialog;
			break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case 0:
			Log.e(TAG,"onPrepareDialog()");
			// Android calls onPrepareDialog on each showDialog(0), so every save resets the
			// message and starts a fresh ProgressThread.
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
			progressThread = new ProgressThread(progressThreadHandler);
			progressThread.start();
			break;

		}

	}

	@Override
	protected void startQueries()
	{
		SharedPreferences sp = getPreferences();
		
		if (pageLoading)
		{
			// The tables are dimmed and the buttons blocked until updateUI calls setLoadedAlpha.
			setLoadingAlpha();

			if (sp.getBoolean("USEAPI", false))
			{
				// This Handler posts back to the thread running startQueries, so GetSCSStatus is
				// sent from a new HttpHandlerThread 200 ms later.
				final Handler h = new Handler();
				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{					
						new HttpHandlerThread(host, "GetSCSStatus", null, getSCSStatusHandler).start();
					}

				}, 200);
			}
			else
				new SCSGetter(getSCSStatusHandler_noAPI, CloudSecurityScreen.this).start();
			
		}
		else
		{
			if (sp.getBoolean("USEAPI", false))
			{
				HashMap<String,String> requestArgs = new HashMap<String, String>();
				// The switch state is sent as the string "true" or "false".
				requestArgs.put("Enabled", ""+scs_switch.isChecked());
				new HttpHandlerThread(host, "SetSCSStatus", requestArgs, setSCSHandler).start();
				// The progress dialog is shown right after the request thread starts; it does not
				// wait for the reply.
				showDialog(0);
			}
			else
			{
				// On the non-API path, the switch value is passed as the only element of the
				// task's Boolean array.
				new SCSSetter(setSCSStatusHandler_noAPI,CloudSecurityScreen.this).execute(new Boolean[] {scs_switch.isChecked()});
				showDialog(0);
			}
		}
	}

	@Override
	protected void updateUI()
	{
		// On the first load this restores full opacity, writes On or Off from status and clears
		// pageLoading; any later call only cancels the toast.
		if (pageLoading)
		{
			setLoadedAlpha();
			if (status)
				scs_status.setText(getResources().getString(R.string.On));
			else
				scs_status.setText(getResources().getString(R.string.Off));
			
			toast.cancel();
			pageLoading = false;
		}
		else
			toast.cancel();
	}

	@Override
	protected void stopSaveDialog()
	{
	}

	public void setLoadingAlpha()
	{
		// Half opacity marks the controls as loading, and turning off clickability stops edit and
		// settings from acting on a status that is not yet known.
		scs_table_1.setAlpha(0.5f);
		scs_table_2.setAlpha(0.5f);
		editButton.setClickable(false);
		editButton.setAlpha(0.5f);
		scs_settings.setClickable(false);
		scs_settings.setAlpha(0.5f);
	}

	public void setLoadedAlpha()
	{
		scs_table_1.setAlpha(1f);
		scs_table_2.setAlpha(1f);
		editButton.setClickable(true);
		editButton.setAlpha(1f);
		scs_settings.setClickable(true);
		scs_settings.setAlpha(1f);
	}

	@Override
	public int getScreenTitleImageResId() {
		// Image and colour used by the shared screen title.
		return R.drawable.button_cloud;
	}

	@Override
	public int getScreenTitleImageBackgroundColorResIdDefault() {
		return R.color.scs;
	}
}
