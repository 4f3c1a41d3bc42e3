/*
 * Shows and edits the settings of up to four wireless networks on a device: the main and guest
 * SSID on the 2.4 GHz radio, and the main and guest SSID on the 5 GHz radio. They appear as four
 * collapsible sections of table rows. startQueries asks the device for its radio capabilities
 * (GetWLanRadios). Its handler builds the mode, channel and security-type data that the sections
 * need, and a probe of 5 GHz SSID 3 decides whether the 5 GHz headers are shown. Tapping a header
 * sends a settings request and a security request for that SSID to one handler, which counts both
 * replies, stores every value in the default SharedPreferences and then reveals the rows. Edit
 * swaps the labels of the single open section for switches, fields and clickable spinners. Cancel
 * reads the stored values back, and Save sends one SetWLanRadios request and then runs a timed
 * progress dialog that ends in an exit prompt.
 */
package com.belroria.ui.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.belroria.Log;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.ui.HomeScreen;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import belroria.mywifi.R;

/**
 * Expert screen for the 2.4 GHz and 5 GHz Wi-Fi settings, including the guest networks.
 */
public class ExpertWiFiSelectionScreen extends SafeStopFragment {

	/**
	 * Class simple name plus an arrow. It is used in log lines and is also built into the
	 * analytics event labels ("EM:" + prefix + action) sent by the edit, save and cancel handlers,
	 * so changing it changes those labels.
	 */
	@SuppressWarnings("unused")
	private static final String LOG_PREFIX = ExpertWiFiSelectionScreen.class.getSimpleName() + " -> ";
	/**
	 * Section titles in display order. Index 0 to 3 go to the row1 to row4 header titles in
	 * onCreateView. The same order holds for SSIDID 1 to 4 in the requests and for the handlers
	 * mGetWlanHandler1 to 4.
	 */
	private static final String WIFI[] = {"2.4GHz Wi-Fi", "2.4GHz Guest Wi-Fi", "5GHz Wi-Fi", "5GHz Guest Wi-Fi"};

	/**
	 * Root of the inflated layout. Every findViewById below goes through it, and the font pass at
	 * the end of onCreateView walks it.
	 */
	private View mFragmentView;

	/**
	 * Eleven detail rows per section: 1 to 10 plus 3bis for the 2.4 GHz main SSID, 11 to 20 plus
	 * 13bis for its guest, 21 to 30 plus 23bis for 5 GHz, and 31 to 40 plus 33bis for the 5 GHz
	 * guest. The first row of each block (1, 11, 21, 31) works as the open flag: isShown() on it
	 * decides which section Edit, Cancel, Save, the header taps and the restore helpers act on.
	 */
	private TableRow mWifiTableRow1, mWifiTableRow2, mWifiTableRow3, mWifiTableRow3bis, mWifiTableRow4, mWifiTableRow5, mWifiTableRow6,
		mWifiTableRow7, mWifiTableRow8, mWifiTableRow9, mWifiTableRow10, mWifiTableRow11, mWifiTableRow12, mWifiTableRow13, mWifiTableRow13bis,
		mWifiTableRow14, mWifiTableRow15, mWifiTableRow16, mWifiTableRow17, mWifiTableRow18, mWifiTableRow19, mWifiTableRow20, mWifiTableRow21,
		mWifiTableRow22, mWifiTableRow23, mWifiTableRow23bis, mWifiTableRow24, mWifiTableRow25, mWifiTableRow26, mWifiTableRow27, mWifiTableRow28,
		mWifiTableRow29, mWifiTableRow30, mWifiTableRow31, mWifiTableRow32, mWifiTableRow33, mWifiTableRow33bis, mWifiTableRow34, mWifiTableRow35,
		mWifiTableRow36, mWifiTableRow37, mWifiTableRow38, mWifiTableRow39, mWifiTableRow40;

	/**
	 * Switches that replace the status and broadcast labels of the two main SSIDs while their
	 * section is in edit mode. Their checked state is sent as RadioEnabled and SSIDBroadcast when
	 * saving.
	 */
	private Switch wifi_2_4_status_switch, wifi_2_4_broadcast_ssid_switch, wifi_5_status_switch, wifi_5_broadcast_ssid_switch;

	/**
	 * Read-only labels filled from the settings and security replies. The SSID and password labels
	 * also supply the hint of the matching edit field when Edit is pressed, and Save falls back to
	 * that hint when the field is left blank.
	 */
	private TextView mWifi_2_4_status, mWifi_2_4_ssid, mWifi_2_4_authenticationStatus, mWifi_2_4_broadcastSsid, mWifi_2_4_password,
		mWifi_2_4_macAddress, mWifi_2_4_radiusIp, mWifi_2_4_radiusPort, mWifi_2_4_radiusPassword, mWifi_2_4_guestStatus, mWifi_2_4_guestSsid,
		mWifi_2_4_guestAuthenticationStatus, mWifi_2_4_guestBroadcastSsid, mWifi_2_4_guestPassword, mWifi_2_4_guestMacAddress,
		mWifi_5_status, mWifi_5_ssid, mWifi_5_authenticationStatus, mWifi_5_broadcastSsid, mWifi_5_password, mWifi_5_macAddress, mWifi_5_radiusIp,
		mWifi_5_radiusPort, mWifi_5_radiusPassword, mWifi_5_guestStatus, mWifi_5_guestSsid, mWifi_5_guestAuthenticationStatus, mWifi_5_guestBroadcastSsid,
		mWifi_5_guestPassword, mWifi_5_guestMacAddress;

	/**
	 * Mode, channel width, channel, authentication type and encryption for each SSID. The main and
	 * guest spinners of one band share the mode and channel adapters built from the GetWLanRadios
	 * reply. Width, authentication and encryption adapters are rebuilt per spinner. The spinners
	 * stay visible in view mode and only become clickable through Edit.
	 */
	private Spinner mWifi_2_4_channelSpinner, wifi_2_4_guest_channel_spinner, mWifi_2_4_channelWidthSpinner, wifi_2_4_guest_channel_width_spinner,
		mWifi_2_4_modeSpinner, wifi_2_4_guest_mode_spinner, mWifi_2_4_authenticationTypeSpinner, wifi_2_4_guest_authentication_type_spinner, mWifi_2_4_encryptionTypeSpinner,
		wifi_2_4_guest_encryption_type_spinner, wifi_5_mode_spinner, wifi_5_guest_mode_spinner, wifi_5_authentication_type_spinner,
		wifi_5_guest_authentication_type_spinner, wifi_5_encryption_type_spinner, wifi_5_guest_encryption_type_spinner, wifi_5_channel_spinner,
		wifi_5_guest_channel_spinner, wifi_5_channel_width_spinner, wifi_5_guest_channel_width_spinner;

	/**
	 * Authentication on/off switches for all four SSIDs, plus the status and broadcast switches of
	 * both guest SSIDs. Like the others, they are only made visible by Edit and hidden again by
	 * Cancel.
	 */
	private Switch wifi_2_4_authentication_status_switch, wifi_2_4_guest_status_switch, wifi_2_4_guest_authentication_status_switch,
		wifi_2_4_guest_broadcast_ssid_switch, wifi_5_authentication_status_switch, wifi_5_guest_status_switch, wifi_5_guest_authentication_status_switch,
		wifi_5_guest_broadcast_ssid_switch;

	/**
	 * View mode shows only Edit, and edit mode shows Cancel and Save. Every handler that changes
	 * one of them sets all three together, so the pairing holds.
	 */
	private Button mCancelButton, mEditButton, mSaveButton;

	/**
	 * Input fields for new values. A blank field means "keep the current value": Save then sends
	 * the field's hint. Both RADIUS IP fields get an IP address validator as a text listener in
	 * onCreateView.
	 */
	private EditText mWifi_2_4_ssidNew, mWifi_2_4_passwordNew, mWifi_2_4_guesSsidNew, mWifi_2_4_guestPasswordNew, mWifi_5_ssidNew, mWifi_5_passwordNew,
		mWifi_5_guestSsidNew, mWifi_5_guestPasswordNew, mWifi_2_4_radiusIpNew, mWifi_2_4_radiusPortNew, mWifi_2_4_radiusPasswordNew,
		mWifi_5_radiusIpNew, mWifi_5_radiusPortNew, mWifi_5_radiusPasswordNew;

	/**
	 * Instructions dialog shown instead of entering edit mode when more than one section is open.
	 */
	private AlertDialog mEditDialog;
	/**
	 * Mode and channel adapters per band, created by mGetWlanHandler0. The settings handlers use
	 * getPosition on them to select reported values, so they must exist before a section's
	 * settings reply arrives.
	 */
	private ArrayAdapter<String> mModesAdapter_2_4, mChannelsAdapter_2_4, mModesAdapter_5, mChannelsAdapter_5;
	/**
	 * Maps each security type to the list of encryptions it allows, one map per band, taken from
	 * SupportedSecurity in the GetWLanRadios reply. Its key set fills the authentication-type
	 * spinners, and the chosen type is looked up here to fill the encryption spinner.
	 */
	private Map<String, List<String>> mSecurityTypesMap_2_4, mSecurityTypesMap_5;
	/**
	 * Built once in onCreateView and shown when the save progress reaches 295.
	 */
	private AlertDialog mAlertSaveOKwithExitDialog;
	/**
	 * Scrolled so that the header of a section being opened, loaded or failing to load ends up at
	 * the top.
	 */
	private ScrollView mScrollView;

	/**
	 * Device daemon address from NetworkInfoFinder. Every HttpHandlerThread on this screen is sent
	 * to it.
	 */
	private String mHost;

	/**
	 * Replaced by each startSaveDialog call. It stays null until the first save, which is why
	 * stopSaveDialog checks it.
	 */
	private ProgressDialogFragmentBlocking mSaveDialog;
	/**
	 * Feeds "total" ticks to mProgressThreadHandler. It is stopped by setting its state to
	 * ProgressThread.DONE, either at total 295 or in stopSaveDialog.
	 */
	private ProgressThread mProgressThread;
	/**
	 * Reply handlers, all created in onCreateView: 0 for GetWLanRadios, 1 to 4 for the two
	 * per-SSID queries of sections 1 to 4, mSaveHandler for SetWLanRadios, mIsDualBandHandler for
	 * the 5 GHz probe, and mProgressThreadHandler for progress ticks.
	 */
	private Handler mIsDualBandHandler, mProgressThreadHandler, mSaveHandler, mGetWlanHandler0,
	mGetWlanHandler1, mGetWlanHandler2, mGetWlanHandler3, mGetWlanHandler4;
	/**
	 * Reply counters, one per section. Each header tap sends two requests to the same handler. The
	 * handler adds one per matching reply and finishes the section only when its counter reaches
	 * 2, then sets it back to 0. A null reply also sets it back to 0.
	 */
	private int mReceivedBoth1, mReceivedBoth2, mReceivedBoth3, mReceivedBoth4;

	/**
	 * Holds the USEAPI flag that gates the section queries and the save. It also holds the last
	 * loaded device values (switch flags and spinner positions) that the reply handlers write and
	 * that the spinner listeners and restore helpers read back.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Header arrows. The load handlers set them to the collapse image when a section finishes
	 * loading. A header tap that closes a section puts the expand image back, and so does a failed
	 * reply in sections 3 and 4.
	 */
	private ImageView mNavigationExpandBelowImg1, mNavigationExpandBelowImg2, mNavigationExpandBelowImg3, mNavigationExpandBelowImg4;

	/**
	 * A loading row per section, shown while its two replies are pending, and the four clickable
	 * header rows that open and close the sections.
	 */
	private TableRow mWifiTableRow1Loading, mWifiTableRow2Loading, mWifiTableRow3Loading, mWifiTableRow4Loading, mRow1, mRow2, mRow3, mRow4;

	/**
	 * Written by mIsDualBandHandler. updateUI shows the 5 GHz headers only when it is true.
	 */
	private boolean mIsDualBand;


	/**
	 * Looks up every view, wires all listeners and reply handlers, then calls prepare and
	 * initialize and applies the font. All handlers are assigned before prepare and initialize
	 * run, so any request started from there or from startQueries already has a handler to reply
	 * to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// load preferences
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// inflate
		mFragmentView = inflater.inflate(R.layout.fragment_expert_wifi_selection_screen, container, false);
		// Read once per view creation. A change of address while this view exists is not picked
		// up.
		mHost = NetworkInfoFinder.getDaemonAddress(getActivity());
		// Stays false unless a later 5 GHz probe reply passes extractJSON.
		mIsDualBand = false;

		// get row references
		mScrollView = (ScrollView) mFragmentView.findViewById(R.id.scroll);

		// Section 1 (2.4 GHz main SSID): header row, title from WIFI[0], expand arrow, loading
		// row, eleven detail rows and their widgets. Sections 2 to 4 below repeat this pattern
		// with their own ids.
		mRow1 = (TableRow) mFragmentView.findViewById(R.id.row1);
		TextView row1_title = (TextView) mFragmentView.findViewById(R.id.row1_title);
		row1_title.setText(WIFI[0]);
		mNavigationExpandBelowImg1 = (ImageView) mFragmentView.findViewById(R.id.navigation_expand_below_1);
		mNavigationExpandBelowImg1.setImageResource(R.drawable.navigation_expand_below);

		mWifiTableRow1Loading = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow1_loading);

		mWifiTableRow1 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow1);
		mWifiTableRow2 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow2);
		mWifiTableRow3bis = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow3bis);
		mWifiTableRow3 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow3);
		mWifiTableRow4 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow4);
		mWifiTableRow5 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow5);
		mWifiTableRow6 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow6);
		mWifiTableRow7 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow7);
		mWifiTableRow8 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow8);
		mWifiTableRow9 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow9);
		mWifiTableRow10 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow10);

		// Each editable value has a pair of views: a label shown in view mode and a switch, field
		// or spinner used in edit mode. Edit and Cancel flip the visibility of each pair.
		mWifi_2_4_status = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_status);
		wifi_2_4_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_2_4_status_switch);
		mWifi_2_4_broadcastSsid = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_broadcast_ssid);
		wifi_2_4_broadcast_ssid_switch = (Switch) mFragmentView.findViewById(R.id.wifi_2_4_broadcast_ssid_switch);
		mWifi_2_4_ssid = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_SSID);
		mWifi_2_4_ssidNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_SSID_new);
		mWifi_2_4_modeSpinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_mode_spinner);
		mWifi_2_4_macAddress = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_mac_address);
		mWifi_2_4_channelWidthSpinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_channel_width_spinner);
		mWifi_2_4_channelSpinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_channel_spinner);
		mWifi_2_4_authenticationStatus = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_authentication_status);
		wifi_2_4_authentication_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_2_4_authentication_status_switch);
		mWifi_2_4_authenticationTypeSpinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_authentication_type_spinner);
		mWifi_2_4_encryptionTypeSpinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_encryption_type_spinner);
		mWifi_2_4_password = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_password);
		mWifi_2_4_passwordNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_password_new);
		mWifi_2_4_radiusIp = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_radius_ip);
		mWifi_2_4_radiusPort = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_radius_port);
		mWifi_2_4_radiusPassword = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_radius_password);
		mWifi_2_4_radiusIpNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_radius_ip_new);
		// Added as a TextWatcher, so the validator runs on each change of the RADIUS IP text. Port
		// and password get no validator.
		mWifi_2_4_radiusIpNew.addTextChangedListener(ValidatorUtility.getIPAddressValidator(getActivity()));
		mWifi_2_4_radiusPortNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_radius_port_new);
		mWifi_2_4_radiusPasswordNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_radius_password_new);

		// Section 2 (2.4 GHz guest SSID). It has the same widgets as section 1 except the RADIUS
		// fields, which is why its save branch sends "NULL" for every RADIUS key.
		mRow2 = (TableRow) mFragmentView.findViewById(R.id.row2);
		TextView row2_title = (TextView) mFragmentView.findViewById(R.id.row2_title);
		row2_title.setText(WIFI[1]);
		mNavigationExpandBelowImg2 = (ImageView) mFragmentView.findViewById(R.id.navigation_expand_below_2);
		mNavigationExpandBelowImg2.setImageResource(R.drawable.navigation_expand_below);

		mWifiTableRow2Loading = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow2_loading);

		mWifiTableRow11 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow11);
		mWifiTableRow12 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow12);
		mWifiTableRow13bis = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow13bis);
		mWifiTableRow13 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow13);
		mWifiTableRow14 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow14);
		mWifiTableRow15 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow15);
		mWifiTableRow16 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow16);
		mWifiTableRow17 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow17);
		mWifiTableRow18 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow18);
		mWifiTableRow19 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow19);
		mWifiTableRow20 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow20);

		mWifi_2_4_guestStatus = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_guest_status);
		wifi_2_4_guest_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_2_4_guest_status_switch);
		mWifi_2_4_guestBroadcastSsid = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_guest_broadcast_ssid);
		wifi_2_4_guest_broadcast_ssid_switch = (Switch) mFragmentView.findViewById(R.id.wifi_2_4_guest_broadcast_ssid_switch);
		mWifi_2_4_guestSsid = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_guest_SSID);
		mWifi_2_4_guesSsidNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_guest_SSID_new);
		wifi_2_4_guest_mode_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_guest_mode_spinner);
		mWifi_2_4_guestMacAddress = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_guest_mac_address);
		wifi_2_4_guest_channel_width_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_guest_channel_width_spinner);
		wifi_2_4_guest_channel_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_guest_channel_spinner);
		mWifi_2_4_guestAuthenticationStatus = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_guest_authentication_status);
		wifi_2_4_guest_authentication_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_2_4_guest_authentication_status_switch);
		wifi_2_4_guest_authentication_type_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_guest_authentication_type_spinner);
		wifi_2_4_guest_encryption_type_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_2_4_guest_encryption_type_spinner);
		mWifi_2_4_guestPassword = (TextView) mFragmentView.findViewById(R.id.wifi_2_4_guest_password);
		mWifi_2_4_guestPasswordNew = (EditText) mFragmentView.findViewById(R.id.wifi_2_4_guest_password_new);

		// Section 3 (5 GHz main SSID). Like section 1, it has RADIUS labels and fields.
		mRow3 = (TableRow) mFragmentView.findViewById(R.id.row3);
		TextView row3_title = (TextView) mFragmentView.findViewById(R.id.row3_title);
		row3_title.setText(WIFI[2]);
		mNavigationExpandBelowImg3 = (ImageView) mFragmentView.findViewById(R.id.navigation_expand_below_3);
		mNavigationExpandBelowImg3.setImageResource(R.drawable.navigation_expand_below);

		mWifiTableRow3Loading = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow3_loading);

		mWifiTableRow21 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow21);
		mWifiTableRow22 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow22);
		mWifiTableRow23bis = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow23bis);
		mWifiTableRow23 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow23);
		mWifiTableRow24 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow24);
		mWifiTableRow25 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow25);
		mWifiTableRow26 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow26);
		mWifiTableRow27 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow27);
		mWifiTableRow28 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow28);
		mWifiTableRow29 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow29);
		mWifiTableRow30 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow30);

		mWifi_5_status = (TextView) mFragmentView.findViewById(R.id.wifi_5_status);
		wifi_5_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_5_status_switch);
		mWifi_5_broadcastSsid = (TextView) mFragmentView.findViewById(R.id.wifi_5_broadcast_ssid);
		wifi_5_broadcast_ssid_switch = (Switch) mFragmentView.findViewById(R.id.wifi_5_broadcast_ssid_switch);
		mWifi_5_ssid = (TextView) mFragmentView.findViewById(R.id.wifi_5_SSID);
		mWifi_5_ssidNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_SSID_new);
		wifi_5_mode_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_mode_spinner);
		mWifi_5_macAddress = (TextView) mFragmentView.findViewById(R.id.wifi_5_mac_address);
		wifi_5_channel_width_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_channel_width_spinner);
		wifi_5_channel_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_channel_spinner);
		mWifi_5_authenticationStatus = (TextView) mFragmentView.findViewById(R.id.wifi_5_authentication_status);
		wifi_5_authentication_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_5_authentication_status_switch);
		wifi_5_authentication_type_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_authentication_type_spinner);
		wifi_5_encryption_type_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_encryption_type_spinner);
		mWifi_5_password = (TextView) mFragmentView.findViewById(R.id.wifi_5_password);
		mWifi_5_passwordNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_password_new);
		mWifi_5_radiusIp = (TextView) mFragmentView.findViewById(R.id.wifi_5_radius_ip);
		mWifi_5_radiusPort = (TextView) mFragmentView.findViewById(R.id.wifi_5_radius_port);
		mWifi_5_radiusPassword = (TextView) mFragmentView.findViewById(R.id.wifi_5_radius_password);
		mWifi_5_radiusIpNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_radius_ip_new);
		// Same IP validator as the 2.4 GHz RADIUS IP field.
		mWifi_5_radiusIpNew.addTextChangedListener(ValidatorUtility.getIPAddressValidator(getActivity()));
		mWifi_5_radiusPortNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_radius_port_new);
		mWifi_5_radiusPasswordNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_radius_password_new);

		// Section 4 (5 GHz guest SSID), with no RADIUS fields.
		mRow4 = (TableRow) mFragmentView.findViewById(R.id.row4);
		TextView row4_title = (TextView) mFragmentView.findViewById(R.id.row4_title);
		row4_title.setText(WIFI[3]);
		mNavigationExpandBelowImg4 = (ImageView) mFragmentView.findViewById(R.id.navigation_expand_below_4);
		mNavigationExpandBelowImg4.setImageResource(R.drawable.navigation_expand_below);

		mWifiTableRow4Loading = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow4_loading);

		mWifiTableRow31 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow31);
		mWifiTableRow32 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow32);
		mWifiTableRow33bis = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow33bis);
		mWifiTableRow33 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow33);
		mWifiTableRow34 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow34);
		mWifiTableRow35 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow35);
		mWifiTableRow36 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow36);
		mWifiTableRow37 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow37);
		mWifiTableRow38 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow38);
		mWifiTableRow39 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow39);
		mWifiTableRow40 = (TableRow) mFragmentView.findViewById(R.id.WiFiTableRow40);

		mWifi_5_guestStatus = (TextView) mFragmentView.findViewById(R.id.wifi_5_guest_status);
		wifi_5_guest_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_5_guest_status_switch);
		mWifi_5_guestBroadcastSsid = (TextView) mFragmentView.findViewById(R.id.wifi_5_guest_broadcast_ssid);
		wifi_5_guest_broadcast_ssid_switch = (Switch) mFragmentView.findViewById(R.id.wifi_5_guest_broadcast_ssid_switch);
		mWifi_5_guestSsid = (TextView) mFragmentView.findViewById(R.id.wifi_5_guest_SSID);
		mWifi_5_guestSsidNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_guest_SSID_new);
		wifi_5_guest_mode_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_guest_mode_spinner);
		mWifi_5_guestMacAddress = (TextView) mFragmentView.findViewById(R.id.wifi_5_guest_mac_address);
		wifi_5_guest_channel_width_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_guest_channel_width_spinner);
		wifi_5_guest_channel_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_guest_channel_spinner);
		mWifi_5_guestAuthenticationStatus = (TextView) mFragmentView.findViewById(R.id.wifi_5_guest_authentication_status);
		wifi_5_guest_authentication_status_switch = (Switch) mFragmentView.findViewById(R.id.wifi_5_guest_authentication_status_switch);
		wifi_5_guest_authentication_type_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_guest_authentication_type_spinner);
		wifi_5_guest_encryption_type_spinner = (Spinner) mFragmentView.findViewById(R.id.wifi_5_guest_encryption_type_spinner);
		mWifi_5_guestPassword = (TextView) mFragmentView.findViewById(R.id.wifi_5_guest_password);
		mWifi_5_guestPasswordNew = (EditText) mFragmentView.findViewById(R.id.wifi_5_guest_password_new);

		// set mode button
		Button modeButton = (Button) mFragmentView.findViewById(R.id.modeButton);
		// mResources and mEasyTracker are not declared in this class, so they come from the base
		// class. The click starts HomeScreen and then finishes the hosting activity.
		modeButton.setText(mResources.getString(R.string.button_dummy_mode));
		modeButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						// set up tracker
						mEasyTracker.send(
								MapBuilder.createEvent("button",     // Event category (required)
								"basic_mode_clicked",  // Event action (required)
								"",   // Event label
								null).build());

						Intent i = new Intent(getActivity(), HomeScreen.class);
						startActivity(i);
						getActivity().finish();
					}
				}
		);

		// set edit alert dialog
		mEditDialog = AlertDialogFactory.getInstanceOf_editInstructions(getActivity());

		// Each switch click re-runs the matching set_* method at once. That method updates the
		// label text and colour and shows or hides the dependent rows. Nothing is sent to the
		// device until Save.
		wifi_2_4_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_2_4_status(wifi_2_4_status_switch.isChecked());
					}
				}
		);

		wifi_2_4_authentication_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_2_4_authentication_status(wifi_2_4_authentication_status_switch.isChecked());
					}
				}
		);

		wifi_2_4_guest_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_2_4_guest_status(wifi_2_4_guest_status_switch.isChecked());
					}
				}
		);

		wifi_2_4_guest_authentication_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_2_4_guest_authentication_status(wifi_2_4_guest_authentication_status_switch.isChecked());
					}
				}
		);

		wifi_5_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_5_status(wifi_5_status_switch.isChecked());
					}
				}
		);

		wifi_5_authentication_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_5_authentication_status(wifi_5_authentication_status_switch.isChecked());
					}
				}
		);

		wifi_5_guest_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_5_guest_status(wifi_5_guest_status_switch.isChecked());
					}
				}
		);

		wifi_5_guest_authentication_status_switch.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						set_wifi_5_guest_authentication_status(wifi_5_guest_authentication_status_switch.isChecked());
					}
				}
		);

		// Rebuilds the width choices each time a mode is selected. The list always holds "20" and
		// "20/40", and adds "20/40/80" when the mode text contains "ac". For example, a mode
		// "11ac" gives three entries and "11n" gives two. The selection then comes from the stored
		// preference index, not from the previous adapter.
		mWifi_2_4_modeSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedMode = (String) mWifi_2_4_modeSpinner.getSelectedItem();

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (selectedMode.contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mWifi_2_4_channelWidthSpinner.setAdapter(adapter);
						// Index last stored by mGetWlanHandler1. When the key is missing, the
						// default 0 picks "20".
						mWifi_2_4_channelWidthSpinner.setSelection(mPreferences.getInt("wifi_2_4_channel_width_spinner", 0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Same width rebuild for the 2.4 GHz guest mode spinner, restored from its own preference
		// key.
		wifi_2_4_guest_mode_spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedMode = (String) wifi_2_4_guest_mode_spinner.getSelectedItem();

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (selectedMode.contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_2_4_guest_channel_width_spinner.setAdapter(adapter);
						wifi_2_4_guest_channel_width_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_channel_width_spinner", 0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Same width rebuild for the 5 GHz main mode spinner.
		wifi_5_mode_spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedMode = (String) wifi_5_mode_spinner.getSelectedItem();

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (selectedMode.contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_channel_width_spinner.setAdapter(adapter);
						wifi_5_channel_width_spinner.setSelection(mPreferences.getInt("wifi_5_channel_width_spinner", 0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Same width rebuild for the 5 GHz guest mode spinner.
		wifi_5_guest_mode_spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedMode = (String) wifi_5_guest_mode_spinner.getSelectedItem();

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (selectedMode.contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_guest_channel_width_spinner.setAdapter(adapter);
						wifi_5_guest_channel_width_spinner.setSelection(mPreferences.getInt("wifi_5_guest_channel_width_spinner", 0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Selecting an authentication type replaces the encryption choices with that type's list
		// from mSecurityTypesMap_2_4, then reapplies the stored encryption index.
		mWifi_2_4_authenticationTypeSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedAuthenticationType = (String) mWifi_2_4_authenticationTypeSpinner.getSelectedItem();
						List<String> encryptionList = mSecurityTypesMap_2_4.get(selectedAuthenticationType);

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mWifi_2_4_encryptionTypeSpinner.setAdapter(adapter);
						mWifi_2_4_encryptionTypeSpinner.setSelection(mPreferences.getInt("wifi_2_4_encryption_type_spinner", 0));

						// A type whose name contains "RADIUS" only shows a not-implemented toast
						// and returns before row 10 is touched. Any other type makes row 10
						// visible.
						if (selectedAuthenticationType.contains("RADIUS")) {
							Utils.showMessageLong(getActivity(), mResources.getString(R.string.radius_not_implemented));
							return;
						}

						mWifiTableRow10.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Same encryption refresh for the 2.4 GHz guest spinner.
		wifi_2_4_guest_authentication_type_spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedAuthenticationType = (String) wifi_2_4_guest_authentication_type_spinner.getSelectedItem();
						// The placeholder "--" is ignored before any map lookup, so the encryption
						// spinner keeps its current adapter.
						if ("--".equals(selectedAuthenticationType)) {
							return;
						}
						List<String> encryptionList = mSecurityTypesMap_2_4.get(selectedAuthenticationType);

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_2_4_guest_encryption_type_spinner.setAdapter(adapter);
						wifi_2_4_guest_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_encryption_type_spinner", 0));

						if (selectedAuthenticationType.contains("RADIUS")) {
							Utils.showMessageLong(getActivity(), mResources.getString(R.string.radius_not_implemented));
							return;
						}

						mWifiTableRow20.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Same encryption refresh for the 5 GHz main spinner, looked up in mSecurityTypesMap_5. A
		// non-RADIUS type shows row 30.
		wifi_5_authentication_type_spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedAuthenticationType = (String) wifi_5_authentication_type_spinner.getSelectedItem();
						List<String> encryptionList = mSecurityTypesMap_5.get(selectedAuthenticationType);

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_encryption_type_spinner.setAdapter(adapter);
						wifi_5_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_5_encryption_type_spinner", 0));

						if (selectedAuthenticationType.contains("RADIUS")) {
							Utils.showMessageLong(getActivity(), mResources.getString(R.string.radius_not_implemented));
							return;
						}

						mWifiTableRow30.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		// Same as the 2.4 GHz guest listener, for the 5 GHz guest spinner: "--" is skipped and a
		// non-RADIUS type shows row 40.
		wifi_5_guest_authentication_type_spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> av, View v, int position, long id) {

						String selectedAuthenticationType = (String) wifi_5_guest_authentication_type_spinner.getSelectedItem();
						if ("--".equals(selectedAuthenticationType)) {
							return;
						}
						List<String> encryptionList = mSecurityTypesMap_5.get(selectedAuthenticationType);

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_guest_encryption_type_spinner.setAdapter(adapter);
						wifi_5_guest_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_5_guest_encryption_type_spinner", 0));

						if (selectedAuthenticationType.contains("RADIUS")) {
							Utils.showMessageLong(getActivity(), mResources.getString(R.string.radius_not_implemented));
							return;
						}

						mWifiTableRow40.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);


		// get button references
		mCancelButton = (Button) mFragmentView.findViewById(R.id.cancelButton);
		mSaveButton = (Button) mFragmentView.findViewById(R.id.saveButton);
		mEditButton = (Button) mFragmentView.findViewById(R.id.editButton);

		// Edit works on at most one open section. It counts the sections whose first row is shown.
		// With more than one, it shows the instructions dialog and changes nothing else. With
		// exactly one, the buttons switch to edit mode and that section's labels are swapped for
		// editable widgets. With none, only the buttons switch, because no branch below matches.
		mEditButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						int count = 0;
						if (mWifiTableRow1.isShown()) {
							count++;
						}
						if (mWifiTableRow11.isShown()) {
							count++;
						}
						if (mWifiTableRow21.isShown()) {
							count++;
						}
						if (mWifiTableRow31.isShown()) {
							count++;
						}

						if (count > 1) {
							Utils.showDialog(getActivity(), mEditDialog);
						} else {

							mCancelButton.setVisibility(View.VISIBLE);
							mEditButton.setVisibility(View.GONE);
							mSaveButton.setVisibility(View.VISIBLE);

							// The branches test the same rows as the count, so exactly one runs
							// when the count is 1. Each logs an analytics event, swaps labels for
							// switches and fields, and unlocks the spinners.
							if (mWifiTableRow1.isShown()) {

								mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
										"edit",                  // Event action (required)
										"EM:" + LOG_PREFIX + "Edit 2.4GHz WiFi", // Event label
										null).build());

								mWifi_2_4_status.setVisibility(View.GONE);
								wifi_2_4_status_switch.setVisibility(View.VISIBLE);

								mWifi_2_4_broadcastSsid.setVisibility(View.GONE);
								wifi_2_4_broadcast_ssid_switch.setVisibility(View.VISIBLE);

								mWifi_2_4_ssid.setVisibility(View.GONE);
								mWifi_2_4_ssidNew.setVisibility(View.VISIBLE);
								// The current SSID becomes the hint, so Save can send it unchanged
								// when the field is left blank.
								mWifi_2_4_ssidNew.setHint(mWifi_2_4_ssid.getText());

								mWifi_2_4_modeSpinner.setClickable(true);
								mWifi_2_4_channelWidthSpinner.setClickable(true);
								mWifi_2_4_channelSpinner.setClickable(true);

								mWifi_2_4_authenticationStatus.setVisibility(View.GONE);
								wifi_2_4_authentication_status_switch.setVisibility(View.VISIBLE);

								mWifi_2_4_authenticationTypeSpinner.setClickable(true);
								mWifi_2_4_encryptionTypeSpinner.setClickable(true);

								mWifi_2_4_password.setVisibility(View.GONE);
								mWifi_2_4_passwordNew.setVisibility(View.VISIBLE);
								// The current key becomes the hint and so serves as the
								// blank-input fallback on save.
								mWifi_2_4_passwordNew.setHint(mWifi_2_4_password.getText());

							} else if (mWifiTableRow11.isShown()) {

								// Guest branch: the same swap for section 2's widgets. Section 2
								// has no RADIUS fields to unlock.
								mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
										"edit",                  // Event action (required)
										"EM:" + LOG_PREFIX + "Edit 2.4GHz WiFi GUEST", // Event label
										null).build());

								mWifi_2_4_guestStatus.setVisibility(View.GONE);
								wifi_2_4_guest_status_switch.setVisibility(View.VISIBLE);

								mWifi_2_4_guestBroadcastSsid.setVisibility(View.GONE);
								wifi_2_4_guest_broadcast_ssid_switch.setVisibility(View.VISIBLE);

								mWifi_2_4_guestSsid.setVisibility(View.GONE);
								mWifi_2_4_guesSsidNew.setVisibility(View.VISIBLE);
								mWifi_2_4_guesSsidNew.setHint(mWifi_2_4_guestSsid.getText());

								wifi_2_4_guest_mode_spinner.setClickable(true);
								wifi_2_4_guest_channel_width_spinner.setClickable(true);
								wifi_2_4_guest_channel_spinner.setClickable(true);

								mWifi_2_4_guestAuthenticationStatus.setVisibility(View.GONE);
								wifi_2_4_guest_authentication_status_switch.setVisibility(View.VISIBLE);

								wifi_2_4_guest_authentication_type_spinner.setClickable(true);
								wifi_2_4_guest_encryption_type_spinner.setClickable(true);

								mWifi_2_4_guestPassword.setVisibility(View.GONE);
								mWifi_2_4_guestPasswordNew.setVisibility(View.VISIBLE);
								mWifi_2_4_guestPasswordNew.setHint(mWifi_2_4_guestPassword.getText());

							} else if (mWifiTableRow21.isShown()) {

								// 5 GHz main branch, mirroring the 2.4 GHz one with section 3's
								// widgets.
								mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
										"edit",                  // Event action (required)
										"EM:" + LOG_PREFIX + "Edit 5GHz WiFi", // Event label
										null).build());

								mWifi_5_status.setVisibility(View.GONE);
								wifi_5_status_switch.setVisibility(View.VISIBLE);

								mWifi_5_broadcastSsid.setVisibility(View.GONE);
								wifi_5_broadcast_ssid_switch.setVisibility(View.VISIBLE);

								mWifi_5_ssid.setVisibility(View.GONE);
								mWifi_5_ssidNew.setVisibility(View.VISIBLE);
								mWifi_5_ssidNew.setHint(mWifi_5_ssid.getText());

								wifi_5_mode_spinner.setClickable(true);
								wifi_5_channel_width_spinner.setClickable(true);
								wifi_5_channel_spinner.setClickable(true);

								mWifi_5_authenticationStatus.setVisibility(View.GONE);
								wifi_5_authentication_status_switch.setVisibility(View.VISIBLE);

								wifi_5_authentication_type_spinner.setClickable(true);
								wifi_5_encryption_type_spinner.setClickable(true);

								mWifi_5_password.setVisibility(View.GONE);
								mWifi_5_passwordNew.setVisibility(View.VISIBLE);
								mWifi_5_passwordNew.setHint(mWifi_5_password.getText());

							} else if (mWifiTableRow31.isShown()) {

								// 5 GHz guest branch, mirroring the 2.4 GHz guest one with section
								// 4's widgets.
								mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
										"edit",                  // Event action (required)
										"EM:" + LOG_PREFIX + "Edit 5GHz WiFi GUEST", // Event label
										null).build());

								mWifi_5_guestStatus.setVisibility(View.GONE);
								wifi_5_guest_status_switch.setVisibility(View.VISIBLE);

								mWifi_5_guestBroadcastSsid.setVisibility(View.GONE);
								wifi_5_guest_broadcast_ssid_switch.setVisibility(View.VISIBLE);

								mWifi_5_guestSsid.setVisibility(View.GONE);
								mWifi_5_guestSsidNew.setVisibility(View.VISIBLE);
								mWifi_5_guestSsidNew.setHint(mWifi_5_guestSsid.getText());

								wifi_5_guest_mode_spinner.setClickable(true);
								wifi_5_guest_channel_width_spinner.setClickable(true);
								wifi_5_guest_channel_spinner.setClickable(true);

								mWifi_5_guestAuthenticationStatus.setVisibility(View.GONE);
								wifi_5_guest_authentication_status_switch.setVisibility(View.VISIBLE);

								wifi_5_guest_authentication_type_spinner.setClickable(true);
								wifi_5_guest_encryption_type_spinner.setClickable(true);

								mWifi_5_guestPassword.setVisibility(View.GONE);
								mWifi_5_guestPasswordNew.setVisibility(View.VISIBLE);
								mWifi_5_guestPasswordNew.setHint(mWifi_5_guestPassword.getText());
							}
						}
					}
				}
		);

		// Handles the SetWLanRadios reply. A null result from extractJSON leaves the buttons in
		// edit mode so the user can try again. Otherwise only the buttons return to view mode,
		// while the section's switches and fields keep the visibility set by Edit.
		mSaveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject json = extractJSON("saveHandler", "SetWLanRadiosResult", msg);

				if (json == null) {
					return;
				}

				mCancelButton.setVisibility(View.GONE);
				mEditButton.setVisibility(View.VISIBLE);
				mSaveButton.setVisibility(View.GONE);
			}
		};

		// Asks for confirmation before saving. The message depends on the status switch of the
		// section in edit mode: the normal save text when that switch is on, and the turning-off
		// warning otherwise. Status switches are only visible in edit mode, so at most one branch
		// sees its switch. For example, editing 5 GHz with its switch off falls through to the
		// warning.
		mSaveButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						// set alert dialog
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle(mResources.getString(R.string.alert));
						if (wifi_2_4_status_switch.isShown() && wifi_2_4_status_switch.isChecked()) {
							alertDialog.setMessage(mResources.getString(R.string.dialog_save));
						} else if (wifi_2_4_guest_status_switch.isShown() && wifi_2_4_guest_status_switch.isChecked()) {
							alertDialog.setMessage(mResources.getString(R.string.dialog_save));
						} else if (wifi_5_status_switch.isShown() && wifi_5_status_switch.isChecked()) {
							alertDialog.setMessage(mResources.getString(R.string.dialog_save));
						} else if (wifi_5_guest_status_switch.isShown() && wifi_5_guest_status_switch.isChecked()) {
							alertDialog.setMessage(mResources.getString(R.string.dialog_save));
						} else {
							alertDialog.setMessage(mResources.getString(R.string.alert_msg_turning_wifi_off));
						}

						alertDialog.setButton(
								AlertDialog.BUTTON_POSITIVE,
								mResources.getString(R.string.save),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Nothing below runs unless the USEAPI preference is true.
										// In that case confirming sends no request and starts no
										// progress dialog.
										if (mPreferences.getBoolean("USEAPI", false)) {

											//do save logic and turn off edit mode
											if (wifi_2_4_status_switch.isShown()) {

												mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
														"save",                  // Event action (required)
														"EM:" + LOG_PREFIX + "Save 2.4GHz WiFi", // Event label
														null).build());

												HashMap<String, String> requestArgs = new HashMap<String, String>();
												// RadioID and SSIDID name the network: 2.4GHZ with 1
												// or 2, and 5GHZ with 3 or 4, matching the four
												// sections.
												requestArgs.put("RadioID", "2.4GHZ");
												requestArgs.put("SSIDID", "1");
												// Boolean values are sent as the text "true" or
												// "false", produced by string concatenation.
												requestArgs.put("RadioEnabled", wifi_2_4_status_switch.isChecked() + "");
												requestArgs.put("Mode", (String) mWifi_2_4_modeSpinner.getSelectedItem());
												String ssid = mWifi_2_4_ssidNew.getText().toString();
												// A blank or whitespace-only field means no change,
												// so the hint copied from the SSID label when Edit
												// was pressed is sent instead.
												if (StringUtils.isBlank(ssid)) {
													ssid = mWifi_2_4_ssidNew.getHint().toString();
												}
												requestArgs.put("SSID", ssid);
												requestArgs.put("SSIDBroadcast", wifi_2_4_broadcast_ssid_switch.isChecked() + "");
												// ChannelWidth is the spinner position, not the
												// label: 0 for 20, 1 for 20/40, 2 for 20/40/80. The
												// load handlers use the same scale when they map a
												// reported "20", "40" or "80". On 2.4 GHz the
												// Channel is also a position, where 0 is "Auto" and
												// each later position is the next entry of the
												// channel adapter.
												requestArgs.put("ChannelWidth", mWifi_2_4_channelWidthSpinner.getSelectedItemPosition() + "");
												requestArgs.put("Channel", mWifi_2_4_channelSpinner.getSelectedItemPosition() + "");
												requestArgs.put("AuthenticationEnabled", wifi_2_4_authentication_status_switch.isChecked() + "");
												requestArgs.put("Type", (String) mWifi_2_4_authenticationTypeSpinner.getSelectedItem());
												requestArgs.put("Encryption", (String) mWifi_2_4_encryptionTypeSpinner.getSelectedItem());
												String pw = mWifi_2_4_passwordNew.getText().toString();
												if (StringUtils.isBlank(pw)) {
													pw = mWifi_2_4_passwordNew.getHint().toString();
												}
												requestArgs.put("Key", pw);
												// For a RADIUS type, the three RADIUS fields are
												// sent, each with the same blank-to-hint fallback,
												// and Enable802.1x is sent as "false". For every
												// other type, the literal text "NULL" is sent for
												// these four keys.
												if (mWifi_2_4_authenticationTypeSpinner.getSelectedItem().toString().contains("RADIUS")) {
													requestArgs.put("Enable802.1x", "false");
													String radius_tmp = mWifi_2_4_radiusIpNew.getText().toString();
													if (StringUtils.isBlank(radius_tmp)) {
														radius_tmp = mWifi_2_4_radiusIpNew.getHint().toString();
													}
													requestArgs.put("RadiusIP", radius_tmp);
													radius_tmp = mWifi_2_4_radiusPortNew.getText().toString();
													if (StringUtils.isBlank(radius_tmp)) {
														radius_tmp = mWifi_2_4_radiusPortNew.getHint().toString();
													}
													requestArgs.put("RadiusPort", radius_tmp);
													radius_tmp = mWifi_2_4_radiusPasswordNew.getText().toString();
													if (StringUtils.isBlank(radius_tmp)) {
														radius_tmp = mWifi_2_4_radiusPasswordNew.getHint().toString();
													}
													requestArgs.put("RadiusPassword", radius_tmp);
												} else {
													requestArgs.put("Enable802.1x", "NULL");
													requestArgs.put("RadiusIP", "NULL");
													requestArgs.put("RadiusPort", "NULL");
													requestArgs.put("RadiusPassword", "NULL");
												}

												// The request runs on its own thread, and its reply
												// is handled in mSaveHandler.
												HttpHandlerThread thread = new HttpHandlerThread(mHost, "SetWLanRadios", requestArgs, mSaveHandler);
												thread.start();

											} else if (wifi_2_4_guest_status_switch.isShown()) {

												// Guest SSIDs have no RADIUS fields, so this branch
												// always sends "NULL" for the four RADIUS keys.
												mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
														"save",                  // Event action (required)
														"EM:" + LOG_PREFIX + "Save 2.4GHz WiFi GUEST", // Event label
														null).build());

												HashMap<String, String> requestArgs = new HashMap<String, String>();
												requestArgs.put("RadioID", "2.4GHZ");
												requestArgs.put("SSIDID", "2");
												requestArgs.put("RadioEnabled", wifi_2_4_guest_status_switch.isChecked() + "");
												requestArgs.put("Mode", (String) wifi_2_4_guest_mode_spinner.getSelectedItem());
												String ssid = mWifi_2_4_guesSsidNew.getText().toString();
												if (StringUtils.isBlank(ssid)) {
													ssid = mWifi_2_4_guesSsidNew.getHint().toString();
												}
												requestArgs.put("SSID", ssid);
												requestArgs.put("SSIDBroadcast", wifi_2_4_guest_broadcast_ssid_switch.isChecked() + "");
												requestArgs.put("ChannelWidth", wifi_2_4_guest_channel_width_spinner.getSelectedItemPosition() + "");
												requestArgs.put("Channel", wifi_2_4_guest_channel_spinner.getSelectedItemPosition() + "");
												requestArgs.put("AuthenticationEnabled", wifi_2_4_guest_authentication_status_switch.isChecked() + "");
												requestArgs.put("Type", (String) wifi_2_4_guest_authentication_type_spinner.getSelectedItem());
												requestArgs.put("Encryption", (String) wifi_2_4_guest_encryption_type_spinner.getSelectedItem());
												String pw = mWifi_2_4_guestPasswordNew.getText().toString();
												if (StringUtils.isBlank(pw)) {
													pw = mWifi_2_4_guestPasswordNew.getHint().toString();
												}
												requestArgs.put("Key", pw);
												requestArgs.put("Enable802.1x", "NULL");
												requestArgs.put("RadiusIP", "NULL");
												requestArgs.put("RadiusPort", "NULL");
												requestArgs.put("RadiusPassword", "NULL");

												HttpHandlerThread thread = new HttpHandlerThread(mHost, "SetWLanRadios", requestArgs, mSaveHandler);
												thread.start();

											} else if (wifi_5_status_switch.isShown()) {

												// 5 GHz main branch. It sends the same keys as the
												// 2.4 GHz main branch, with RadioID 5GHZ and SSIDID
												// 3.
												mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
														"save",                  // Event action (required)
														"EM:" + LOG_PREFIX + "Save 5GHz WiFi", // Event label
														null).build());

												HashMap<String, String> requestArgs = new HashMap<String, String>();
												requestArgs.put("RadioID", "5GHZ");
												requestArgs.put("SSIDID", "3");
												requestArgs.put("RadioEnabled", wifi_5_status_switch.isChecked() + "");
												requestArgs.put("Mode", (String) wifi_5_mode_spinner.getSelectedItem());
												String ssid = mWifi_5_ssidNew.getText().toString();
												if (StringUtils.isBlank(ssid)) {
													ssid = mWifi_5_ssidNew.getHint().toString();
												}
												requestArgs.put("SSID", ssid);
												requestArgs.put("SSIDBroadcast", wifi_5_broadcast_ssid_switch.isChecked() + "");
												requestArgs.put("ChannelWidth", wifi_5_channel_width_spinner.getSelectedItemPosition() + "");
												// On 5 GHz the channel is sent as the spinner label,
												// for example "36" or "Auto", whereas 2.4 GHz sends
												// the position. The 5 GHz load handler also looks
												// channels up by label.
												requestArgs.put("Channel", wifi_5_channel_spinner.getSelectedItem().toString());
												requestArgs.put("AuthenticationEnabled", wifi_5_authentication_status_switch.isChecked() + "");
												requestArgs.put("Type", (String) wifi_5_authentication_type_spinner.getSelectedItem());
												requestArgs.put("Encryption", (String) wifi_5_encryption_type_spinner.getSelectedItem());
												String pw = mWifi_5_passwordNew.getText().toString();
												if (StringUtils.isBlank(pw)) {
													pw = mWifi_5_passwordNew.getHint().toString();
												}
												requestArgs.put("Key", pw);
												if (wifi_5_authentication_type_spinner.getSelectedItem().toString().contains("RADIUS")) {
													requestArgs.put("Enable802.1x", "false");
													String radius_tmp = mWifi_5_radiusIpNew.getText().toString();
													if (StringUtils.isBlank(radius_tmp)) {
														radius_tmp = mWifi_5_radiusIpNew.getHint().toString();
													}
													requestArgs.put("RadiusIP", radius_tmp);
													radius_tmp = mWifi_5_radiusPortNew.getText().toString();
													if (StringUtils.isBlank(radius_tmp)) {
														radius_tmp = mWifi_5_radiusPortNew.getHint().toString();
													}
													requestArgs.put("RadiusPort", radius_tmp);
													radius_tmp = mWifi_5_radiusPasswordNew.getText().toString();
													if (StringUtils.isBlank(radius_tmp)) {
														radius_tmp = mWifi_5_radiusPasswordNew.getHint().toString();
													}
													requestArgs.put("RadiusPassword", radius_tmp);
												} else {
													requestArgs.put("Enable802.1x", "NULL");
													requestArgs.put("RadiusIP", "NULL");
													requestArgs.put("RadiusPort", "NULL");
													requestArgs.put("RadiusPassword", "NULL");
												}

												HttpHandlerThread thread = new HttpHandlerThread(mHost, "SetWLanRadios", requestArgs, mSaveHandler);
												thread.start();

											} else if (wifi_5_guest_status_switch.isShown()) {

												// 5 GHz guest branch. It sends the label channel
												// like 5 GHz main and fixed "NULL" RADIUS keys like
												// the 2.4 GHz guest.
												mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
														"save",                  // Event action (required)
														"EM:" + LOG_PREFIX + "Save 5GHz WiFi GUEST", // Event label
														null).build());

												HashMap<String, String> requestArgs = new HashMap<String, String>();
												requestArgs.put("RadioID", "5GHZ");
												requestArgs.put("SSIDID", "4");
												requestArgs.put("RadioEnabled", wifi_5_guest_status_switch.isChecked() + "");
												requestArgs.put("Mode", (String) wifi_5_guest_mode_spinner.getSelectedItem());
												String ssid = mWifi_5_guestSsidNew.getText().toString();
												if (StringUtils.isBlank(ssid)) {
													ssid = mWifi_5_guestSsidNew.getHint().toString();
												}
												requestArgs.put("SSID", ssid);
												requestArgs.put("SSIDBroadcast", wifi_5_guest_broadcast_ssid_switch.isChecked() + "");
												requestArgs.put("ChannelWidth", wifi_5_guest_channel_width_spinner.getSelectedItemPosition() + "");
												requestArgs.put("Channel", wifi_5_guest_channel_spinner.getSelectedItem().toString());
												requestArgs.put("AuthenticationEnabled", wifi_5_guest_authentication_status_switch.isChecked() + "");
												requestArgs.put("Type", (String) wifi_5_guest_authentication_type_spinner.getSelectedItem());
												requestArgs.put("Encryption", (String) wifi_5_guest_encryption_type_spinner.getSelectedItem());
												String pw = mWifi_5_guestPasswordNew.getText().toString();
												if (StringUtils.isBlank(pw)) {
													pw = mWifi_5_guestPasswordNew.getHint().toString();
												}
												requestArgs.put("Key", pw);
												requestArgs.put("Enable802.1x", "NULL");
												requestArgs.put("RadiusIP", "NULL");
												requestArgs.put("RadiusPort", "NULL");
												requestArgs.put("RadiusPassword", "NULL");

												HttpHandlerThread thread = new HttpHandlerThread(mHost, "SetWLanRadios", requestArgs, mSaveHandler);
												thread.start();
											}

											//START SAVE PROGRESS DIALOG
											startSaveDialog();
										}
									}
								}
						);

						// The negative button only logs an analytics event. The section stays in
						// edit mode.
						alertDialog.setButton(
								AlertDialog.BUTTON_NEGATIVE,
								mResources.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
												"cancel",                  // Event action (required)
												"EM:" + LOG_PREFIX + "cancel save dialog", // Event label
												null).build());
									}
								}
						);
						// The dialog itself sends nothing. Only its positive button starts the
						// request.
						Utils.showDialog(getActivity(), alertDialog);
					}
				}

		);

		// Cancel leaves edit mode for every open section, not only the edited one. Each open
		// section gets its labels back, its switches and fields hidden, typed text cleared and
		// spinners locked. Then the stored device values are put back.
		mCancelButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						mCancelButton.setVisibility(View.GONE);
						mEditButton.setVisibility(View.VISIBLE);
						mSaveButton.setVisibility(View.GONE);

						if (mWifiTableRow1.isShown()) {

							mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
									"cancel",                  // Event action (required)
									"EM:" + LOG_PREFIX + "cancel editing 2.4GHz WiFi", // Event label
									null).build());

							mWifi_2_4_status.setVisibility(View.VISIBLE);
							wifi_2_4_status_switch.setVisibility(View.GONE);

							mWifi_2_4_broadcastSsid.setVisibility(View.VISIBLE);
							wifi_2_4_broadcast_ssid_switch.setVisibility(View.GONE);

							mWifi_2_4_ssid.setVisibility(View.VISIBLE);
							mWifi_2_4_ssidNew.setVisibility(View.GONE);
							// Clearing typed text means a later Edit starts from an empty field,
							// and Save falls back to the hint.
							mWifi_2_4_ssidNew.getEditableText().clear();

							mWifi_2_4_modeSpinner.setClickable(false);
							mWifi_2_4_channelWidthSpinner.setClickable(false);
							mWifi_2_4_channelSpinner.setClickable(false);

							mWifi_2_4_authenticationStatus.setVisibility(View.VISIBLE);
							wifi_2_4_authentication_status_switch.setVisibility(View.GONE);

							mWifi_2_4_authenticationTypeSpinner.setClickable(false);
							mWifi_2_4_encryptionTypeSpinner.setClickable(false);

							mWifi_2_4_password.setVisibility(View.VISIBLE);
							mWifi_2_4_passwordNew.setVisibility(View.GONE);
							mWifi_2_4_passwordNew.getEditableText().clear();
						}

						if (mWifiTableRow11.isShown()) {

							mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
									"cancel",                  // Event action (required)
									"EM:" + LOG_PREFIX + "cancel editing 2.4GHz WiFi GUEST", // Event label
									null).build());

							mWifi_2_4_guestStatus.setVisibility(View.VISIBLE);
							wifi_2_4_guest_status_switch.setVisibility(View.GONE);

							mWifi_2_4_guestBroadcastSsid.setVisibility(View.VISIBLE);
							wifi_2_4_guest_broadcast_ssid_switch.setVisibility(View.GONE);

							mWifi_2_4_guestSsid.setVisibility(View.VISIBLE);
							mWifi_2_4_guesSsidNew.setVisibility(View.GONE);
							mWifi_2_4_guesSsidNew.getEditableText().clear();

							wifi_2_4_guest_mode_spinner.setClickable(false);
							wifi_2_4_guest_channel_width_spinner.setClickable(false);
							wifi_2_4_guest_channel_spinner.setClickable(false);

							mWifi_2_4_guestAuthenticationStatus.setVisibility(View.VISIBLE);
							wifi_2_4_guest_authentication_status_switch.setVisibility(View.GONE);

							wifi_2_4_guest_authentication_type_spinner.setClickable(false);
							wifi_2_4_guest_encryption_type_spinner.setClickable(false);

							mWifi_2_4_guestPassword.setVisibility(View.VISIBLE);
							mWifi_2_4_guestPasswordNew.setVisibility(View.GONE);
							mWifi_2_4_guestPasswordNew.getEditableText().clear();
						}

						if (mWifiTableRow21.isShown()) {

							mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
									"cancel",                  // Event action (required)
									"EM:" + LOG_PREFIX + "cancel editing 5GHz WiFi", // Event label
									null).build());

							mWifi_5_status.setVisibility(View.VISIBLE);
							wifi_5_status_switch.setVisibility(View.GONE);

							mWifi_5_broadcastSsid.setVisibility(View.VISIBLE);
							wifi_5_broadcast_ssid_switch.setVisibility(View.GONE);

							mWifi_5_ssid.setVisibility(View.VISIBLE);
							mWifi_5_ssidNew.setVisibility(View.GONE);
							mWifi_5_ssidNew.getEditableText().clear();

							wifi_5_mode_spinner.setClickable(false);
							wifi_5_channel_width_spinner.setClickable(false);
							wifi_5_channel_spinner.setClickable(false);

							mWifi_5_authenticationStatus.setVisibility(View.VISIBLE);
							wifi_5_authentication_status_switch.setVisibility(View.GONE);

							wifi_5_authentication_type_spinner.setClickable(false);
							wifi_5_encryption_type_spinner.setClickable(false);

							mWifi_5_password.setVisibility(View.VISIBLE);
							mWifi_5_passwordNew.setVisibility(View.GONE);
							mWifi_5_passwordNew.getEditableText().clear();
						}

						if (mWifiTableRow31.isShown()) {

							mEasyTracker.send(MapBuilder.createEvent("button",                     // Event category (required)
									"cancel",                  // Event action (required)
									"EM:" + LOG_PREFIX + "cancel editing 5GHz WiFi GUEST", // Event label
									null).build());

							mWifi_5_guestStatus.setVisibility(View.VISIBLE);
							wifi_5_guest_status_switch.setVisibility(View.GONE);

							mWifi_5_guestBroadcastSsid.setVisibility(View.VISIBLE);
							wifi_5_guest_broadcast_ssid_switch.setVisibility(View.GONE);

							mWifi_5_guestSsid.setVisibility(View.VISIBLE);
							mWifi_5_guestSsidNew.setVisibility(View.GONE);
							mWifi_5_guestSsidNew.getEditableText().clear();

							wifi_5_guest_mode_spinner.setClickable(false);
							wifi_5_guest_channel_width_spinner.setClickable(false);
							wifi_5_guest_channel_spinner.setClickable(false);

							mWifi_5_guestAuthenticationStatus.setVisibility(View.VISIBLE);
							wifi_5_guest_authentication_status_switch.setVisibility(View.GONE);

							wifi_5_guest_authentication_type_spinner.setClickable(false);
							wifi_5_guest_encryption_type_spinner.setClickable(false);

							mWifi_5_guestPassword.setVisibility(View.VISIBLE);
							mWifi_5_guestPasswordNew.setVisibility(View.GONE);
							mWifi_5_guestPasswordNew.getEditableText().clear();
						}

						// This must run after the visibility changes above. Both helpers choose
						// sections by isShown() on the first row, which is still visible.
						// restoreSwitchesState re-runs the set_* methods, so rows changed by
						// switch clicks go back to the stored state.
						restoreSpinnersState();
						restoreSwitchesState();
					}
				}
		);

		// Handles GetWLanRadios, which describes both radios. RadioInfo entry 0 is read as 2.4 GHz
		// and entry 1 as 5 GHz. For each band it builds the shared mode adapter, a channel adapter
		// with "Auto" in front, and the security map. JSON errors are caught and logged.
		mGetWlanHandler0 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject json = extractJSON("getWlanHandler0", "GetWLanRadiosResult", msg);

				Log.d(LOG_PREFIX + "inside GetWLanRadiosResult");

				// A null result or a reply without the result key stops here. The adapters and
				// security maps that the per-section handlers rely on are then left unset.
				if (json == null || !json.has("GetWLanRadiosResult")) {
					return;
				}

				try {
					// Only an "OK" result, in any letter case, is parsed.
					if ("OK".equalsIgnoreCase(json.getString("GetWLanRadiosResult"))) {

						JSONObject radioInfos = json.getJSONObject("RadioInfos");
						JSONArray radioInfo = radioInfos.getJSONArray("RadioInfo");

						// 2.4 GHZ

						JSONObject item = (JSONObject) radioInfo.get(0);
						// radio ID and frequency are read but not used
						item.getString("RadioID");
						item.getString("Frequency");
						JSONArray modes = item.getJSONArray("SupportedModes");
						List<String> supportedModesArray = new ArrayList<String>();
						for (int i = 0; i < modes.length(); i++) {
							supportedModesArray.add((String) modes.get(i));
						}
						mModesAdapter_2_4 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, supportedModesArray);
						mModesAdapter_2_4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mWifi_2_4_modeSpinner.setAdapter(mModesAdapter_2_4);
						// One adapter feeds both the main and guest spinners of the band, so both
						// list the same modes in the same order.
						wifi_2_4_guest_mode_spinner.setAdapter(mModesAdapter_2_4);

						JSONArray channels = item.getJSONArray("Channels");
						List<String> channelsArray = new ArrayList<String>();
						// "Auto" goes in at position 0, so the reported channels start at position
						// 1. For example, Channels [1, 6, 11] gives Auto, 1, 6, 11.
						channelsArray.add("Auto");
						for (int i = 0; i < channels.length(); i++) {
							channelsArray.add(channels.get(i) + "");
						}
						mChannelsAdapter_2_4 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelsArray);
						mChannelsAdapter_2_4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mWifi_2_4_channelSpinner.setAdapter(mChannelsAdapter_2_4);
						wifi_2_4_guest_channel_spinner.setAdapter(mChannelsAdapter_2_4);

						// Each SecurityInfo entry maps one SecurityType to its Encryptions. A
						// repeated type replaces the earlier list, because HashMap.put overwrites.
						// HashMap key order is unspecified, and the authentication spinners list
						// keys in that order, so stored spinner positions only mean something
						// against this same map.
						mSecurityTypesMap_2_4 = new HashMap<String, List<String>>();
						JSONObject desc_2_4 = item.getJSONObject("SupportedSecurity");
						JSONArray securityInfo = desc_2_4.getJSONArray("SecurityInfo");
						for (int i = 0; i < securityInfo.length(); i++) {
							JSONObject securityInfoItem = (JSONObject) securityInfo.get(i);
							String securityType = securityInfoItem.getString("SecurityType");
							JSONArray encryptions = securityInfoItem.getJSONArray("Encryptions");
							List<String> encryptionList = new ArrayList<String>();
							for (int j = 0; j < encryptions.length(); j++) {
								encryptionList.add((String) encryptions.get(j));
							}
							mSecurityTypesMap_2_4.put(securityType, encryptionList);
						}

						if (Log.isDebug()) {
							Log.d(LOG_PREFIX + "securityTypesMap_2_4: " + mSecurityTypesMap_2_4.toString());
						}

						// 5 GHZ

						item = (JSONObject) radioInfo.get(1);
						// radio ID and frequency are read but not used
						item.getString("RadioID");
						// Reached only when RadioInfo has a second entry. With a single entry, the
						// get(1) above throws, the catch logs it, and the 2.4 GHz adapters stay in
						// place while the 5 GHz ones remain unset.
						item.getString("Frequency");
						modes = item.getJSONArray("SupportedModes");
						supportedModesArray = new ArrayList<String>();
						for (int i = 0; i < modes.length(); i++) {
							supportedModesArray.add((String) modes.get(i));
						}
						mModesAdapter_5 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, supportedModesArray);
						mModesAdapter_5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_mode_spinner.setAdapter(mModesAdapter_5);
						wifi_5_guest_mode_spinner.setAdapter(mModesAdapter_5);

						channels = item.getJSONArray("Channels");
						channelsArray = new ArrayList<String>();
						channelsArray.add("Auto");
						for (int i = 0; i < channels.length(); i++) {
							channelsArray.add(channels.get(i) + "");
						}
						mChannelsAdapter_5 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelsArray);
						mChannelsAdapter_5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_channel_spinner.setAdapter(mChannelsAdapter_5);
						wifi_5_guest_channel_spinner.setAdapter(mChannelsAdapter_5);

						mSecurityTypesMap_5 = new HashMap<String, List<String>>();
						JSONObject desc_5 = item.getJSONObject("SupportedSecurity");
						securityInfo = desc_5.getJSONArray("SecurityInfo");
						for (int i = 0; i < securityInfo.length(); i++) {
							JSONObject securityInfoitem = (JSONObject) securityInfo.get(i);
							String securityType = securityInfoitem.getString("SecurityType");
							JSONArray encryptions = securityInfoitem.getJSONArray("Encryptions");
							List<String> encryptionList = new ArrayList<String>();
							for (int j = 0; j < encryptions.length(); j++) {
								encryptionList.add((String) encryptions.get(j));
							}
							mSecurityTypesMap_5.put(securityType, encryptionList);
						}

						if (Log.isDebug()) {
							Log.d(LOG_PREFIX + "securityTypesMap_5: " + mSecurityTypesMap_5.toString());
						}
					}
				} catch (Exception e) {
					Log.e(e);
				}
				// Runs after success or a caught error, so spinners of sections that are already
				// open go back to their stored positions once the new adapters are attached.
				restoreSpinnersState();
			}
		};

		// SSID 1
		mReceivedBoth1 = 0;
		// Handles both replies for section 1. extractJSON gets both result keys, and the branch
		// follows the key the reply carries. Each reply adds one to mReceivedBoth1 before parsing,
		// so a reply whose parsing throws still counts toward the two needed.
		mGetWlanHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject json = extractJSON("getWlanHandler1", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);

				Log.d(LOG_PREFIX + "inside GetWLanRadioSettingsResult");

				// A failed reply hides the loading row and scrolls back to the header. It resets
				// mReceivedBoth1 so the next expand waits for two new replies.
				if (json == null) {
					mReceivedBoth1 = 0;
					mWifiTableRow1Loading.setVisibility(View.GONE);
					mScrollView.post(new Runnable() {
						@Override
						public void run() {
							mScrollView.smoothScrollTo(0, mRow1.getTop());
						}
					});
					return;
				}

				if (json.has("GetWLanRadioSettingsResult")) {

					// The increment comes before the try, so the section still finishes if this
					// reply cannot be parsed.
					mReceivedBoth1++;

					try {

						// Each value is shown on its label, mirrored into its switch and stored in
						// preferences for Cancel. On is green and Off is red.
						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_2_4_status", status).commit();
						if (status) {
							mWifi_2_4_status.setText(mResources.getString(R.string.On));
							wifi_2_4_status_switch.setChecked(true);
							mWifi_2_4_status.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_2_4_status.setText(mResources.getString(R.string.Off));
							wifi_2_4_status_switch.setChecked(false);
							mWifi_2_4_status.setTextColor(mResources.getColor(R.color.red));
						}

						Boolean broadcast = json.getBoolean("SSIDBroadcast");
						mPreferences.edit().putBoolean("set_wifi_2_4_broadcast_ssid_status", broadcast).commit();
						if (broadcast) {
							mWifi_2_4_broadcastSsid.setText(mResources.getString(R.string.On));
							wifi_2_4_broadcast_ssid_switch.setChecked(true);
							mWifi_2_4_broadcastSsid.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_2_4_broadcastSsid.setText(mResources.getString(R.string.Off));
							wifi_2_4_broadcast_ssid_switch.setChecked(false);
							mWifi_2_4_broadcastSsid.setTextColor(mResources.getColor(R.color.red));
						}

						// The reported mode is looked up by text in the 2.4 GHz mode adapter.
						// ArrayAdapter.getPosition gives -1 for text it does not hold, and that
						// value is selected and stored unchanged.
						int modeIndex = mModesAdapter_2_4.getPosition(json.getString("Mode"));
						mWifi_2_4_modeSpinner.setSelection(modeIndex);
						mPreferences.edit().putInt("wifi_2_4_mode_spinner", modeIndex).commit();

						mWifi_2_4_macAddress.setText(json.getString("MacAddress"));

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						// Width choices are rebuilt from the reported mode with the same "ac" rule
						// as the mode spinner listener.
						if (json.getString("Mode").contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mWifi_2_4_channelWidthSpinner.setAdapter(adapter);

						String channelWidth = json.getString("ChannelWidth");
						// Reported widths map to positions: "20" to 0, "40" to 1, "80" to 2. Any
						// other text is only logged, and the stored width preference keeps its
						// earlier value.
						if ("20".equals(channelWidth)) {
							mWifi_2_4_channelWidthSpinner.setSelection(0);
							mPreferences.edit().putInt("wifi_2_4_channel_width_spinner", 0).commit();
						} else if ("40".equals(channelWidth)) {
							mWifi_2_4_channelWidthSpinner.setSelection(1);
							mPreferences.edit().putInt("wifi_2_4_channel_width_spinner", 1).commit();
						} else if ("80".equals(channelWidth)) {
							mWifi_2_4_channelWidthSpinner.setSelection(2);
							mPreferences.edit().putInt("wifi_2_4_channel_width_spinner", 2).commit();
						} else {
							Log.w(LOG_PREFIX + "GetWLanRadioSettingsResult: channel width not recognized: " + channelWidth);
						}

						// The channel number is used directly as the spinner position. With "Auto"
						// at position 0, channel 6 lands on label "6" only when the adapter's
						// channels run 1, 2, 3 and so on, and a reported 0 selects "Auto".
						int channelIndex = json.getInt("Channel");
						mWifi_2_4_channelSpinner.setSelection(channelIndex);
						mPreferences.edit().putInt("wifi_2_4_channel_spinner", channelIndex).commit();
						json.getString("Channel");

						mWifi_2_4_ssid.setText(json.getString("SSID"));

					} catch (Exception e) {
						Log.e(e);
					}

				} else if (json.has("GetWLanRadioSecurityResult")) {

					mReceivedBoth1++;

					try {

						// With security on, the authentication spinner gets every key of
						// mSecurityTypesMap_2_4 and the reported Type is selected by text. The
						// encryption spinner is filled from that type's list with the reported
						// Encryption selected. Both positions are stored for Cancel.
						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_2_4_authentication_status", status).commit();
						if (status) {

							mWifi_2_4_authenticationStatus.setText(mResources.getString(R.string.On));
							wifi_2_4_authentication_status_switch.setChecked(true);
							mWifi_2_4_authenticationStatus.setTextColor(mResources.getColor(R.color.green));

							String securityType = json.getString("Type");
							List<String> authenticationTypes = new ArrayList<String>();
							// Needs mSecurityTypesMap_2_4 from the GetWLanRadios reply. If it is
							// still null, this throws, the catch logs it, and the reply has still
							// been counted.
							Iterator<String> it = mSecurityTypesMap_2_4.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							mWifi_2_4_authenticationTypeSpinner.setAdapter(adapterAuthenticationTypes);
							int authenticationIndex = adapterAuthenticationTypes.getPosition(securityType);
							mWifi_2_4_authenticationTypeSpinner.setSelection(authenticationIndex);
							mPreferences.edit().putInt("wifi_2_4_authentication_type_spinner", authenticationIndex).commit();

							List<String> encryptionList = mSecurityTypesMap_2_4.get(securityType);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							mWifi_2_4_encryptionTypeSpinner.setAdapter(adapter);
							int encryptionIndex = adapter.getPosition(json.getString("Encryption"));
							mWifi_2_4_encryptionTypeSpinner.setSelection(encryptionIndex);
							mPreferences.edit().putInt("wifi_2_4_encryption_type_spinner", encryptionIndex).commit();
							if (Log.isDebug()) {
								Log.d(LOG_PREFIX + "SAVED, encryptionIndex " + encryptionIndex + ": " + json.getString("Encryption"));
							}

							mWifi_2_4_password.setText(json.getString("Key"));

							String radiusIp = json.getString("RadiusIP");
							String radiusPort = json.getString("RadiusPort");
							String radiusPassword = json.getString("RadiusPassword");

							// A blank or "NULL" RADIUS value shows as empty text, except the port,
							// which shows 1812. For example, RadiusPort "NULL" displays 1812 and
							// RadiusIP "NULL" displays nothing.
							mWifi_2_4_radiusIp.setText(StringUtils.isBlank(radiusIp) || "NULL".equalsIgnoreCase(radiusIp) ? "" : radiusIp);
							mWifi_2_4_radiusPort.setText(StringUtils.isBlank(radiusPort) || "NULL".equalsIgnoreCase(radiusPort) ? "1812" : radiusPort);
							mWifi_2_4_radiusPassword.setText(StringUtils.isBlank(radiusPassword) || "NULL".equalsIgnoreCase(radiusPassword) ? "" : radiusPassword);

						} else {

							// With security off, the label turns red and the dependent controls
							// are made non-clickable. The type spinner is still filled and set to
							// position 0, the encryption spinner gets the first entry of that
							// type's list, and both zeros are stored.
							mWifi_2_4_authenticationStatus.setText(mResources.getString(R.string.Off));
							mWifi_2_4_authenticationStatus.setTextColor(mResources.getColor(R.color.red));
							wifi_2_4_authentication_status_switch.setChecked(false);

							mWifi_2_4_authenticationTypeSpinner.setClickable(false);
							mWifi_2_4_encryptionTypeSpinner.setClickable(false);
							mWifi_2_4_password.setClickable(false);
							mWifi_2_4_radiusIp.setClickable(false);
							mWifi_2_4_radiusPort.setClickable(false);
							mWifi_2_4_radiusPassword.setClickable(false);

							List<String> authenticationTypes = new ArrayList<String>();
							Iterator<String> it = mSecurityTypesMap_2_4.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							mWifi_2_4_authenticationTypeSpinner.setAdapter(adapterAuthenticationTypes);
							mWifi_2_4_authenticationTypeSpinner.setSelection(0);
							mPreferences.edit().putInt("wifi_2_4_authentication_type_spinner", 0).commit();

							// Which type sits at position 0 depends on HashMap iteration order,
							// not on the reply.
							List<String> encryptionList = mSecurityTypesMap_2_4.get((String) mWifi_2_4_authenticationTypeSpinner.getItemAtPosition(0));
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							mWifi_2_4_encryptionTypeSpinner.setAdapter(adapter);
							mWifi_2_4_encryptionTypeSpinner.setSelection(0);
							mPreferences.edit().putInt("wifi_2_4_encryption_type_spinner", 0).commit();
						}

					} catch (Exception e) {
						Log.e(e);
					}
				}

				// Finishing waits for the second reply, and either reply may arrive first.
				if (mReceivedBoth1 != 2) {
					return;
				}

				// Reset so that the next opening of this section counts from zero.
				mReceivedBoth1 = 0;

				mWifiTableRow1Loading.setVisibility(View.GONE);

				// Replaying the switch states through set_* shows rows 1 and 2 and shows or hides
				// the rest, and that is what opens the section. The header tap only showed the
				// loading row.
				set_wifi_2_4_status(wifi_2_4_status_switch.isChecked());
				set_wifi_2_4_authentication_status(wifi_2_4_authentication_status_switch.isChecked());

				mNavigationExpandBelowImg1.setImageResource(R.drawable.navigation_collapse_above);

				// make existing fields visible
				mWifi_2_4_ssid.setVisibility(View.VISIBLE);
				mWifi_2_4_password.setVisibility(View.VISIBLE);
				mWifi_2_4_radiusIp.setVisibility(View.VISIBLE);
				mWifi_2_4_radiusPort.setVisibility(View.VISIBLE);
				mWifi_2_4_radiusPassword.setVisibility(View.VISIBLE);

				// make spinners visible, but not clickable yet
				mWifi_2_4_authenticationTypeSpinner.setVisibility(View.VISIBLE);
				// The type spinner is shown but locked until Edit makes it clickable.
				mWifi_2_4_authenticationTypeSpinner.setClickable(false);

				// If Cancel is showing because another section is in edit mode, the buttons are
				// left as they are. Otherwise view-mode buttons are set.
				if (!mCancelButton.isShown()) {
					mCancelButton.setVisibility(View.GONE);
					mEditButton.setVisibility(View.VISIBLE);
					mSaveButton.setVisibility(View.GONE);
				}

				// Posted to the view's queue, so the scroll runs after this handler returns and
				// the newly shown rows can be laid out before mRow1.getTop() is read.
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mRow1.getTop());
					}
				});
			}
		};

		// SSID 2
		mReceivedBoth2 = 0;
		// Same two-reply flow as mGetWlanHandler1, for the 2.4 GHz guest SSID. It uses guest
		// preference keys and has no RADIUS values.
		mGetWlanHandler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject json = extractJSON("getWlanHandler2", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);

				Log.d(LOG_PREFIX + "inside GetWLanRadioSettingsResult (Guest)");

				// A failed reply resets the counter, hides the loading row and scrolls back to
				// this section's header.
				if (json == null) {
					mReceivedBoth2 = 0;
					mWifiTableRow2Loading.setVisibility(View.GONE);
					mScrollView.post(new Runnable() {
						@Override
						public void run() {
							mScrollView.smoothScrollTo(0, mRow2.getTop());
						}
					});
					return;
				}

				if (json.has("GetWLanRadioSettingsResult")) {

					mReceivedBoth2++;

					try {

						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_2_4_guest_status", status).commit();
						if (status) {
							mWifi_2_4_guestStatus.setText(mResources.getString(R.string.On));
							wifi_2_4_guest_status_switch.setChecked(true);
							mWifi_2_4_guestStatus.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_2_4_guestStatus.setText(mResources.getString(R.string.Off));
							wifi_2_4_guest_status_switch.setChecked(false);
							mWifi_2_4_guestStatus.setTextColor(mResources.getColor(R.color.red));
						}

						Boolean broadcast = json.getBoolean("SSIDBroadcast");
						mPreferences.edit().putBoolean("set_wifi_2_4_guest_broadcast_ssid_status", broadcast).commit();
						if (broadcast) {
							mWifi_2_4_guestBroadcastSsid.setText(mResources.getString(R.string.On));
							wifi_2_4_guest_broadcast_ssid_switch.setChecked(true);
							mWifi_2_4_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_2_4_guestBroadcastSsid.setText(mResources.getString(R.string.Off));
							wifi_2_4_guest_broadcast_ssid_switch.setChecked(false);
							mWifi_2_4_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.red));
						}

						// The guest SSID uses the same 2.4 GHz mode adapter as the main SSID, so
						// the stored positions share one list.
						int modeIndex = mModesAdapter_2_4.getPosition(json.getString("Mode"));
						wifi_2_4_guest_mode_spinner.setSelection(modeIndex);
						mPreferences.edit().putInt("wifi_2_4_guest_mode_spinner", modeIndex).commit();

						mWifi_2_4_guestMacAddress.setText(json.getString("MacAddress"));

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (json.getString("Mode").contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_2_4_guest_channel_width_spinner.setAdapter(adapter);

						String channelWidth = json.getString("ChannelWidth");
						if ("20".equals(channelWidth)) {
							wifi_2_4_guest_channel_width_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_2_4_guest_channel_width_spinner", 0).commit();
						} else if ("40".equals(channelWidth)) {
							wifi_2_4_guest_channel_width_spinner.setSelection(1);
							mPreferences.edit().putInt("wifi_2_4_guest_channel_width_spinner", 1).commit();
						} else if ("80".equals(channelWidth)) {
							wifi_2_4_guest_channel_width_spinner.setSelection(2);
							mPreferences.edit().putInt("wifi_2_4_guest_channel_width_spinner", 2).commit();
						} else {
							Log.w(LOG_PREFIX + "GetWLanRadioSettingsResult (Guest): channel width not recognized: " + channelWidth);
						}

						// Same rule as section 1: the channel number itself becomes the spinner
						// position.
						int channelIndex = json.getInt("Channel");
						wifi_2_4_guest_channel_spinner.setSelection(channelIndex);
						mPreferences.edit().putInt("wifi_2_4_guest_channel_spinner", channelIndex).commit();

						mWifi_2_4_guestSsid.setText(json.getString("SSID"));

					} catch (Exception e) {
						Log.e(e);
					}

				} else if (json.has("GetWLanRadioSecurityResult")) {

					mReceivedBoth2++;

					try {

						// Same on/off handling as section 1's security branch. There are no RADIUS
						// labels to fill here.
						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_2_4_guest_authentication_status", status).commit();
						if (status) {

							mWifi_2_4_guestAuthenticationStatus.setText(mResources.getString(R.string.On));
							wifi_2_4_guest_authentication_status_switch.setChecked(true);
							mWifi_2_4_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.green));

							String securityType = json.getString("Type");
							List<String> authenticationTypes = new ArrayList<String>();
							Iterator<String> it = mSecurityTypesMap_2_4.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_2_4_guest_authentication_type_spinner.setAdapter(adapterAuthenticationTypes);
							int authenticationIndex = adapterAuthenticationTypes.getPosition(securityType);
							wifi_2_4_guest_authentication_type_spinner.setSelection(authenticationIndex);
							mPreferences.edit().putInt("wifi_2_4_guest_authentication_type_spinner", authenticationIndex).commit();

							List<String> encryptionList = mSecurityTypesMap_2_4.get(securityType);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_2_4_guest_encryption_type_spinner.setAdapter(adapter);
							int encryptionIndex = adapter.getPosition(json.getString("Encryption"));
							wifi_2_4_guest_encryption_type_spinner.setSelection(encryptionIndex);
							mPreferences.edit().putInt("wifi_2_4_guest_encryption_type_spinner", encryptionIndex).commit();

							mWifi_2_4_guestPassword.setText(json.getString("Key"));

						} else {

							mWifi_2_4_guestAuthenticationStatus.setText(mResources.getString(R.string.Off));
							mWifi_2_4_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.red));
							wifi_2_4_guest_authentication_status_switch.setChecked(false);

							wifi_2_4_guest_authentication_type_spinner.setClickable(false);
							wifi_2_4_guest_encryption_type_spinner.setClickable(false);
							mWifi_2_4_guestPassword.setClickable(false);

							List<String> authenticationTypes = new ArrayList<String>();
							Iterator<String> it = mSecurityTypesMap_2_4.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_2_4_guest_authentication_type_spinner.setAdapter(adapterAuthenticationTypes);
							wifi_2_4_guest_authentication_type_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_2_4_guest_authentication_type_spinner", 0).commit();

							// As in section 1, the type at position 0 comes from the map's
							// iteration order.
							List<String> encryptionList = mSecurityTypesMap_2_4.get((String) wifi_2_4_guest_authentication_type_spinner.getItemAtPosition(0));
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_2_4_guest_encryption_type_spinner.setAdapter(adapter);
							wifi_2_4_guest_encryption_type_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_2_4_guest_encryption_type_spinner", 0).commit();
						}

					} catch (Exception e) {
						Log.e(e);
					}
				}

				// Finishes after the second reply, the same way as section 1.
				if (mReceivedBoth2 != 2) {
					return;
				}

				mReceivedBoth2 = 0;

				mWifiTableRow2Loading.setVisibility(View.GONE);

				// Opens the section by replaying its switch states. Rows 11 and 12 are always
				// shown by set_wifi_2_4_guest_status.
				set_wifi_2_4_guest_status(wifi_2_4_guest_status_switch.isChecked());
				set_wifi_2_4_guest_authentication_status(wifi_2_4_guest_authentication_status_switch.isChecked());

				mNavigationExpandBelowImg2.setImageResource(R.drawable.navigation_collapse_above);

				// make existing fields visible
				mWifi_2_4_guestSsid.setVisibility(View.VISIBLE);
				mWifi_2_4_guestPassword.setVisibility(View.VISIBLE);

				// make spinners visible, but not clickable yet
				wifi_2_4_guest_authentication_type_spinner.setVisibility(View.VISIBLE);
				wifi_2_4_guest_authentication_type_spinner.setClickable(false);

				if (!mCancelButton.isShown()) {
					mCancelButton.setVisibility(View.GONE);
					mEditButton.setVisibility(View.VISIBLE);
					mSaveButton.setVisibility(View.GONE);
				}

				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mRow2.getTop());
					}
				});
			}
		};

		// SSID 3
		mReceivedBoth3 = 0;
		// Same two-reply flow for the 5 GHz main SSID. It uses mModesAdapter_5, mChannelsAdapter_5
		// and mSecurityTypesMap_5 and includes RADIUS values.
		mGetWlanHandler3 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject json = extractJSON("getWlanHandler3", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);

				Log.d(LOG_PREFIX + "inside GetWLanRadioSettingsResult (5 Ghz)");

				if (json == null) {
					mReceivedBoth3 = 0;
					mWifiTableRow3Loading.setVisibility(View.GONE);
					// A failed reply also puts the header icon back to the expand image.
					mNavigationExpandBelowImg3.setImageResource(R.drawable.navigation_expand_below);
					mScrollView.post(new Runnable() {
						@Override
						public void run() {
							mScrollView.smoothScrollTo(0, mRow3.getTop());
						}
					});
					return;
				}

				if (json.has("GetWLanRadioSettingsResult")) {

					mReceivedBoth3++;

					try {

						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_5_status", status).commit();
						if (status) {
							mWifi_5_status.setText(mResources.getString(R.string.On));
							wifi_5_status_switch.setChecked(true);
							mWifi_5_status.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_5_status.setText(mResources.getString(R.string.Off));
							wifi_5_status_switch.setChecked(false);
							mWifi_5_status.setTextColor(mResources.getColor(R.color.red));
						}

						Boolean broadcast = json.getBoolean("SSIDBroadcast");
						mPreferences.edit().putBoolean("set_wifi_5_broadcast_ssid_status", broadcast).commit();
						if (broadcast) {
							mWifi_5_broadcastSsid.setText(mResources.getString(R.string.On));
							wifi_5_broadcast_ssid_switch.setChecked(true);
							mWifi_5_broadcastSsid.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_5_broadcastSsid.setText(mResources.getString(R.string.Off));
							wifi_5_broadcast_ssid_switch.setChecked(false);
							mWifi_5_broadcastSsid.setTextColor(mResources.getColor(R.color.red));
						}

						// The reported mode is looked up by text in the shared 5 GHz mode adapter,
						// and -1 is stored when it is not found.
						int modeIndex = mModesAdapter_5.getPosition(json.getString("Mode"));
						wifi_5_mode_spinner.setSelection(modeIndex);
						mPreferences.edit().putInt("wifi_5_mode_spinner", modeIndex).commit();

						mWifi_5_macAddress.setText(json.getString("MacAddress"));

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (json.getString("Mode").contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_channel_width_spinner.setAdapter(adapter);

						String channelWidth = json.getString("ChannelWidth");
						if ("20".equals(channelWidth)) {
							wifi_5_channel_width_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_5_channel_width_spinner", 0).commit();
						} else if ("40".equals(channelWidth)) {
							wifi_5_channel_width_spinner.setSelection(1);
							mPreferences.edit().putInt("wifi_5_channel_width_spinner", 1).commit();
						} else if ("80".equals(channelWidth)) {
							wifi_5_channel_width_spinner.setSelection(2);
							mPreferences.edit().putInt("wifi_5_channel_width_spinner", 2).commit();
						} else {
							Log.w(LOG_PREFIX + "GetWLanRadioSettingsResult (5 Ghz): channel width not recognized: " + channelWidth);
						}

						// Unlike 2.4 GHz, the 5 GHz channel is found by label: channel 36 selects
						// the position of "36" in mChannelsAdapter_5. The raw channel number is
						// stored rather than the position, and restoreSpinnersState repeats the
						// same label lookup.
						int channelIndex = json.getInt("Channel");
						wifi_5_channel_spinner.setSelection(mChannelsAdapter_5.getPosition(channelIndex + ""));
						mPreferences.edit().putInt("wifi_5_channel_spinner", channelIndex).commit();
						json.getString("Channel");

						mWifi_5_ssid.setText(json.getString("SSID"));

					} catch (Exception e) {
						Log.e(e);
					}

				} else if (json.has("GetWLanRadioSecurityResult")) {

					mReceivedBoth3++;

					try {

						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_5_authentication_status", status).commit();
						if (status) {

							mWifi_5_authenticationStatus.setText(mResources.getString(R.string.On));
							wifi_5_authentication_status_switch.setChecked(true);
							mWifi_5_authenticationStatus.setTextColor(mResources.getColor(R.color.green));

							String securityType = json.getString("Type");
							List<String> authenticationTypes = new ArrayList<String>();
							// Needs mSecurityTypesMap_5 from GetWLanRadios. If the reply had no
							// second radio entry, this map stays null and the catch below logs the
							// failure.
							Iterator<String> it = mSecurityTypesMap_5.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_authentication_type_spinner.setAdapter(adapterAuthenticationTypes);
							int authenticationIndex = adapterAuthenticationTypes.getPosition(securityType);
							wifi_5_authentication_type_spinner.setSelection(authenticationIndex);
							mPreferences.edit().putInt("wifi_5_authentication_type_spinner", authenticationIndex).commit();

							List<String> encryptionList = mSecurityTypesMap_5.get(securityType);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_encryption_type_spinner.setAdapter(adapter);
							int encryptionIndex = adapter.getPosition(json.getString("Encryption"));
							wifi_5_encryption_type_spinner.setSelection(encryptionIndex);
							mPreferences.edit().putInt("wifi_5_encryption_type_spinner", encryptionIndex).commit();
							if (Log.isDebug()) {
								Log.d(LOG_PREFIX + "SAVED, encryptionIndex " + encryptionIndex + ": " + json.getString("Encryption"));
							}
							mWifi_5_password.setText(json.getString("Key"));

							String radiusIp = json.getString("RadiusIP");
							String radiusPort = json.getString("RadiusPort");
							String radiusPassword = json.getString("RadiusPassword");

							// Same RADIUS display rule as 2.4 GHz: blank or "NULL" shows empty
							// text, and the port falls back to 1812.
							mWifi_5_radiusIp.setText(StringUtils.isBlank(radiusIp) || "NULL".equalsIgnoreCase(radiusIp) ? "" : radiusIp);
							mWifi_5_radiusPort.setText(StringUtils.isBlank(radiusPort) || "NULL".equalsIgnoreCase(radiusPort) ? "1812" : radiusPort);
							mWifi_5_radiusPassword.setText(StringUtils.isBlank(radiusPassword) || "NULL".equalsIgnoreCase(radiusPassword) ? "" : radiusPassword);

						} else {
							mWifi_5_authenticationStatus.setText(mResources.getString(R.string.Off));
							mWifi_5_authenticationStatus.setTextColor(mResources.getColor(R.color.red));
							wifi_5_authentication_status_switch.setChecked(false);

							wifi_5_authentication_type_spinner.setClickable(false);
							wifi_5_encryption_type_spinner.setClickable(false);
							mWifi_5_password.setClickable(false);
							mWifi_5_radiusIp.setClickable(false);
							mWifi_5_radiusPort.setClickable(false);
							mWifi_5_radiusPassword.setClickable(false);

							List<String> authenticationTypes = new ArrayList<String>();
							Iterator<String> it = mSecurityTypesMap_5.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_authentication_type_spinner.setAdapter(adapterAuthenticationTypes);
							wifi_5_authentication_type_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_5_authentication_type_spinner", 0).commit();

							List<String> encryptionList = mSecurityTypesMap_5.get((String) wifi_5_authentication_type_spinner.getItemAtPosition(0));
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_encryption_type_spinner.setAdapter(adapter);
							wifi_5_encryption_type_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_5_encryption_type_spinner", 0).commit();
						}

					} catch (Exception e) {
						Log.e(e);
					}
				}

				// Finishes after the second reply and then resets the counter.
				if (mReceivedBoth3 != 2) {
					return;
				}

				mReceivedBoth3 = 0;

				mWifiTableRow3Loading.setVisibility(View.GONE);

				set_wifi_5_status(wifi_5_status_switch.isChecked());
				set_wifi_5_authentication_status(wifi_5_authentication_status_switch.isChecked());

				mNavigationExpandBelowImg3.setImageResource(R.drawable.navigation_collapse_above);

				// make existing fields visible
				mWifi_5_ssid.setVisibility(View.VISIBLE);
				mWifi_5_password.setVisibility(View.VISIBLE);
				mWifi_5_radiusIp.setVisibility(View.VISIBLE);
				mWifi_5_radiusPort.setVisibility(View.VISIBLE);
				mWifi_5_radiusPassword.setVisibility(View.VISIBLE);

				// make spinners visible, but not clickable yet
				wifi_5_authentication_type_spinner.setVisibility(View.VISIBLE);
				wifi_5_authentication_type_spinner.setClickable(false);

				if (!mCancelButton.isShown()) {
					mCancelButton.setVisibility(View.GONE);
					mEditButton.setVisibility(View.VISIBLE);
					mSaveButton.setVisibility(View.GONE);
				}

				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mRow3.getTop());
					}
				});
			}
		};

		// SSID 4
		mReceivedBoth4 = 0;
		// Same two-reply flow for the 5 GHz guest SSID, with 5 GHz adapters and no RADIUS values.
		mGetWlanHandler4 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				JSONObject json = extractJSON("getWlanHandler4", "GetWLanRadioSettingsResult", "GetWLanRadioSecurityResult", msg);

				Log.d(LOG_PREFIX + "inside GetWLanRadioSettingsResult (5 Ghz Guest)");

				if (json == null) {
					mReceivedBoth4 = 0;
					mWifiTableRow4Loading.setVisibility(View.GONE);
					// A failed reply also puts the header icon back to the expand image.
					mNavigationExpandBelowImg4.setImageResource(R.drawable.navigation_expand_below);
					mScrollView.post(new Runnable() {
						@Override
						public void run() {
							mScrollView.smoothScrollTo(0, mRow4.getTop());
						}
					});
					return;
				}

				if (json.has("GetWLanRadioSettingsResult")) {

					mReceivedBoth4++;

					try {

						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_5_guest_status", status).commit();
						if (status) {
							mWifi_5_guestStatus.setText(mResources.getString(R.string.On));
							wifi_5_guest_status_switch.setChecked(true);
							mWifi_5_guestStatus.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_5_guestStatus.setText(mResources.getString(R.string.Off));
							wifi_5_guest_status_switch.setChecked(false);
							mWifi_5_guestStatus.setTextColor(mResources.getColor(R.color.red));
						}

						Boolean broadcast = json.getBoolean("SSIDBroadcast");
						mPreferences.edit().putBoolean("set_wifi_5_guest_broadcast_ssid_status", broadcast).commit();
						if (broadcast) {
							mWifi_5_guestBroadcastSsid.setText(mResources.getString(R.string.On));
							wifi_5_guest_broadcast_ssid_switch.setChecked(true);
							mWifi_5_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.green));
						} else {
							mWifi_5_guestBroadcastSsid.setText(mResources.getString(R.string.Off));
							wifi_5_guest_broadcast_ssid_switch.setChecked(false);
							mWifi_5_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.red));
						}

						int modeIndex = mModesAdapter_5.getPosition(json.getString("Mode"));
						wifi_5_guest_mode_spinner.setSelection(modeIndex);
						mPreferences.edit().putInt("wifi_5_guest_mode_spinner", modeIndex).commit();

						mWifi_5_guestMacAddress.setText(json.getString("MacAddress"));

						List<String> channelWidthList = new ArrayList<String>();
						channelWidthList.add("20");
						channelWidthList.add("20/40");
						if (json.getString("Mode").contains("ac")) {
							channelWidthList.add("20/40/80");
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, channelWidthList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						wifi_5_guest_channel_width_spinner.setAdapter(adapter);

						String channelWidth = json.getString("ChannelWidth");
						if ("20".equals(channelWidth)) {
							wifi_5_guest_channel_width_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_5_guest_channel_width_spinner", 0).commit();
						} else if ("40".equals(channelWidth)) {
							wifi_5_guest_channel_width_spinner.setSelection(1);
							mPreferences.edit().putInt("wifi_5_guest_channel_width_spinner", 1).commit();
						} else if ("80".equals(channelWidth)) {
							wifi_5_guest_channel_width_spinner.setSelection(2);
							mPreferences.edit().putInt("wifi_5_guest_channel_width_spinner", 2).commit();
						} else {
							Log.w(LOG_PREFIX + "GetWLanRadioSettingsResult (5 Ghz Guest): channel width not recognized: " + channelWidth);
						}

						// The channel is found by label, and the raw number is stored, as for the
						// 5 GHz main SSID.
						int channelIndex = json.getInt("Channel");
						wifi_5_guest_channel_spinner.setSelection(mChannelsAdapter_5.getPosition(channelIndex + ""));
						mPreferences.edit().putInt("wifi_5_guest_channel_spinner", channelIndex).commit();

						mWifi_5_guestSsid.setText(json.getString("SSID"));

					} catch (Exception e) {
						Log.e(e);
					}

				} else if (json.has("GetWLanRadioSecurityResult")) {

					mReceivedBoth4++;

					try {

						Boolean status = json.getBoolean("Enabled");
						mPreferences.edit().putBoolean("wifi_5_guest_authentication_status", status).commit();
						if (status) {

							mWifi_5_guestAuthenticationStatus.setText(mResources.getString(R.string.On));
							wifi_5_guest_authentication_status_switch.setChecked(true);
							mWifi_5_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.green));

							// Same security-on handling as the other sections, using the 5 GHz
							// map.
							String securityType = json.getString("Type");
							List<String> authenticationTypes = new ArrayList<String>();
							Iterator<String> it = mSecurityTypesMap_5.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_guest_authentication_type_spinner.setAdapter(adapterAuthenticationTypes);
							int authenticationIndex = adapterAuthenticationTypes.getPosition(securityType);
							wifi_5_guest_authentication_type_spinner.setSelection(authenticationIndex);
							mPreferences.edit().putInt("wifi_5_guest_authentication_type_spinner", authenticationIndex).commit();

							List<String> encryptionList = mSecurityTypesMap_5.get(securityType);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_guest_encryption_type_spinner.setAdapter(adapter);
							int encryptionIndex = adapter.getPosition(json.getString("Encryption"));
							wifi_5_guest_encryption_type_spinner.setSelection(encryptionIndex);
							mPreferences.edit().putInt("wifi_5_guest_encryption_type_spinner", encryptionIndex).commit();
							mWifi_5_guestPassword.setText(json.getString("Key"));

						} else {

							mWifi_5_guestAuthenticationStatus.setText(mResources.getString(R.string.Off));
							mWifi_5_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.red));
							wifi_5_guest_authentication_status_switch.setChecked(false);

							wifi_5_guest_authentication_type_spinner.setClickable(false);
							wifi_5_guest_encryption_type_spinner.setClickable(false);
							mWifi_5_guestPassword.setClickable(false);

							List<String> authenticationTypes = new ArrayList<String>();
							Iterator<String> it = mSecurityTypesMap_5.keySet().iterator();
							while (it.hasNext()) {
								authenticationTypes.add(it.next());
							}
							ArrayAdapter<String> adapterAuthenticationTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, authenticationTypes);
							adapterAuthenticationTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_guest_authentication_type_spinner.setAdapter(adapterAuthenticationTypes);
							wifi_5_guest_authentication_type_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_5_guest_authentication_type_spinner", 0).commit();

							List<String> encryptionList = mSecurityTypesMap_5.get((String) wifi_5_guest_authentication_type_spinner.getItemAtPosition(0));
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, encryptionList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							wifi_5_guest_encryption_type_spinner.setAdapter(adapter);
							wifi_5_guest_encryption_type_spinner.setSelection(0);
							mPreferences.edit().putInt("wifi_5_guest_encryption_type_spinner", 0).commit();
						}

					} catch (Exception e) {
						Log.e(e);
					}
				}

				// Finishes after the second reply. This section scrolls to its header both before
				// and after revealing the rows.
				if (mReceivedBoth4 != 2) {
					return;
				}

				mReceivedBoth4 = 0;

				mWifiTableRow4Loading.setVisibility(View.GONE);
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mRow4.getTop());
					}
				});

				set_wifi_5_guest_status(wifi_5_guest_status_switch.isChecked());
				set_wifi_5_guest_authentication_status(wifi_5_guest_authentication_status_switch.isChecked());

				mNavigationExpandBelowImg4.setImageResource(R.drawable.navigation_collapse_above);

				// make existing fields visible
				mWifi_5_guestSsid.setVisibility(View.VISIBLE);
				mWifi_5_guestPassword.setVisibility(View.VISIBLE);

				// make spinners visible, but not clickable yet
				wifi_5_guest_authentication_type_spinner.setVisibility(View.VISIBLE);
				wifi_5_guest_authentication_type_spinner.setClickable(false);

				if (!mCancelButton.isShown()) {
					mCancelButton.setVisibility(View.GONE);
					mEditButton.setVisibility(View.VISIBLE);
					mSaveButton.setVisibility(View.GONE);
				}

				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.smoothScrollTo(0, mRow4.getTop());
					}
				});
			}
		};

		// A header tap toggles section 1. When the section is open (first row shown), the tap
		// closes it: any edit of this section is cancelled first so the stored values come back,
		// Edit is hidden if no other section is open, and the loading and detail rows are hidden.
		// When it is closed, the tap shows the loading row, scrolls, shows a loading toast and
		// schedules the two queries.
		mRow1.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						if (mWifiTableRow1.isShown()) {

							// cancel a running edit of this network before collapsing
							if (mCancelButton.isShown() && wifi_2_4_status_switch.isShown()) {
								mCancelButton.performClick();
							}

							// Edit stays visible while another section is open, so that section
							// can still be edited.
							if (!mWifiTableRow11.isShown() && !mWifiTableRow21.isShown() && !mWifiTableRow31.isShown()) {
								mEditButton.setVisibility(View.GONE);
							}

							mWifiTableRow1Loading.setVisibility(View.GONE);

							mWifiTableRow1.setVisibility(View.GONE);
							mWifiTableRow2.setVisibility(View.GONE);
							mWifiTableRow3bis.setVisibility(View.GONE);
							mWifiTableRow3.setVisibility(View.GONE);
							mWifiTableRow4.setVisibility(View.GONE);
							mWifiTableRow5.setVisibility(View.GONE);
							mWifiTableRow6.setVisibility(View.GONE);
							mWifiTableRow7.setVisibility(View.GONE);
							mWifiTableRow8.setVisibility(View.GONE);
							mWifiTableRow9.setVisibility(View.GONE);
							mWifiTableRow10.setVisibility(View.GONE);

							mNavigationExpandBelowImg1.setImageResource(R.drawable.navigation_expand_below);

						} else {

							// The detail rows are not shown here. They appear when
							// mGetWlanHandler1 has both replies and calls set_wifi_2_4_status.
							mWifiTableRow1Loading.setVisibility(View.VISIBLE);

							mScrollView.post(new Runnable() {
								@Override
								public void run() {
									mScrollView.smoothScrollTo(0, mRow1.getTop());
								}
							});

							Utils.showMessageLong(getActivity(), mResources.getString(R.string.loading));

							// do API calls
							new Handler().postDelayed(new Runnable() {
								public void run() {

									// The settings request goes out after 1500 ms and the security
									// request after 2000 ms, both to mGetWlanHandler1. USEAPI is
									// read when each delay ends, not at tap time.
									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "2.4GHZ");
										requestArgs.put("SSIDID", "1");
										HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs, mGetWlanHandler1);
										thread.start();
									}
								}
							}, 1500);

							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "2.4GHZ");
										requestArgs.put("SSIDID", "1");
										HttpHandlerThread thread2 = new HttpHandlerThread(mHost, "GetWLanRadioSecurity", requestArgs, mGetWlanHandler1);
										thread2.start();
									}
								}
							}, 2000);
						}
					}
				}
		);

		// Same toggle for section 2, using rows 11 to 20, mGetWlanHandler2 and SSIDID 2.
		mRow2.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						if (mWifiTableRow11.isShown()) {

							// An edit of the guest SSID is recognised by its status switch being
							// shown and is cancelled before closing.
							if (mCancelButton.isShown() && wifi_2_4_guest_status_switch.isShown()) {
								mCancelButton.performClick();
							}

							if (!mWifiTableRow1.isShown() && !mWifiTableRow21.isShown() && !mWifiTableRow31.isShown()) {
								mEditButton.setVisibility(View.GONE);
							}

							mWifiTableRow2Loading.setVisibility(View.GONE);

							mWifiTableRow11.setVisibility(View.GONE);
							mWifiTableRow12.setVisibility(View.GONE);
							mWifiTableRow13bis.setVisibility(View.GONE);
							mWifiTableRow13.setVisibility(View.GONE);
							mWifiTableRow14.setVisibility(View.GONE);
							mWifiTableRow15.setVisibility(View.GONE);
							mWifiTableRow16.setVisibility(View.GONE);
							mWifiTableRow17.setVisibility(View.GONE);
							mWifiTableRow18.setVisibility(View.GONE);
							mWifiTableRow19.setVisibility(View.GONE);
							mWifiTableRow20.setVisibility(View.GONE);

							mNavigationExpandBelowImg2.setImageResource(R.drawable.navigation_expand_below);

						} else {

							mWifiTableRow2Loading.setVisibility(View.VISIBLE);

							mScrollView.post(new Runnable() {
								@Override
								public void run() {
									mScrollView.smoothScrollTo(0, mRow2.getTop());
								}
							});

							Utils.showMessageLong(getActivity(), mResources.getString(R.string.loading));

							// do API calls
							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "2.4GHZ");
										requestArgs.put("SSIDID", "2");
										HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs, mGetWlanHandler2);
										thread.start();
									}
								}
							}, 1500);

							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "2.4GHZ");
										requestArgs.put("SSIDID", "2");
										HttpHandlerThread thread2 = new HttpHandlerThread(mHost, "GetWLanRadioSecurity", requestArgs, mGetWlanHandler2);
										thread2.start();
									}
								}
							}, 2000);
						}
					}
				}
		);

		// Same toggle for section 3, using rows 21 to 30, mGetWlanHandler3 and 5GHZ with SSIDID 3.
		mRow3.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						if (mWifiTableRow21.isShown()) {

							if (mCancelButton.isShown() && wifi_5_status_switch.isShown()) {
								mCancelButton.performClick();
							}

							if (!mWifiTableRow1.isShown() && !mWifiTableRow11.isShown() && !mWifiTableRow31.isShown()) {
								mEditButton.setVisibility(View.GONE);
							}

							mWifiTableRow3Loading.setVisibility(View.GONE);

							mWifiTableRow21.setVisibility(View.GONE);
							mWifiTableRow22.setVisibility(View.GONE);
							mWifiTableRow23bis.setVisibility(View.GONE);
							mWifiTableRow23.setVisibility(View.GONE);
							mWifiTableRow24.setVisibility(View.GONE);
							mWifiTableRow25.setVisibility(View.GONE);
							mWifiTableRow26.setVisibility(View.GONE);
							mWifiTableRow27.setVisibility(View.GONE);
							mWifiTableRow28.setVisibility(View.GONE);
							mWifiTableRow29.setVisibility(View.GONE);
							mWifiTableRow30.setVisibility(View.GONE);

							mNavigationExpandBelowImg3.setImageResource(R.drawable.navigation_expand_below);

						} else {

							mWifiTableRow3Loading.setVisibility(View.VISIBLE);

							mScrollView.post(new Runnable() {
								@Override
								public void run() {
									mScrollView.smoothScrollTo(0, mRow3.getTop());
								}
							});

							Utils.showMessageLong(getActivity(), mResources.getString(R.string.loading));

							// do API calls
							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "5GHZ");
										requestArgs.put("SSIDID", "3");
										HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs, mGetWlanHandler3);
										thread.start();
									}
								}
							}, 1500);

							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "5GHZ");
										requestArgs.put("SSIDID", "3");
										HttpHandlerThread thread2 = new HttpHandlerThread(mHost, "GetWLanRadioSecurity", requestArgs, mGetWlanHandler3);
										thread2.start();
									}
								}
							}, 2000);
						}
					}
				}
		);

		// Same toggle for section 4, using rows 31 to 40, mGetWlanHandler4 and 5GHZ with SSIDID 4.
		mRow4.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						if (mWifiTableRow31.isShown()) {

							if (mCancelButton.isShown() && wifi_5_guest_status_switch.isShown()) {
								mCancelButton.performClick();
							}

							if (!mWifiTableRow1.isShown() && !mWifiTableRow11.isShown() && !mWifiTableRow21.isShown()) {
								mEditButton.setVisibility(View.GONE);
							}

							mWifiTableRow4Loading.setVisibility(View.GONE);

							mWifiTableRow31.setVisibility(View.GONE);
							mWifiTableRow32.setVisibility(View.GONE);
							mWifiTableRow33bis.setVisibility(View.GONE);
							mWifiTableRow33.setVisibility(View.GONE);
							mWifiTableRow34.setVisibility(View.GONE);
							mWifiTableRow35.setVisibility(View.GONE);
							mWifiTableRow36.setVisibility(View.GONE);
							mWifiTableRow37.setVisibility(View.GONE);
							mWifiTableRow38.setVisibility(View.GONE);
							mWifiTableRow39.setVisibility(View.GONE);
							mWifiTableRow40.setVisibility(View.GONE);

							mNavigationExpandBelowImg4.setImageResource(R.drawable.navigation_expand_below);

						} else {

							mWifiTableRow4Loading.setVisibility(View.VISIBLE);

							mScrollView.post(new Runnable() {
								@Override
								public void run() {
									mScrollView.smoothScrollTo(0, mRow4.getTop());
								}
							});

							Utils.showMessageLong(getActivity(), mResources.getString(R.string.loading));

							// do API calls
							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "5GHZ");
										requestArgs.put("SSIDID", "4");
										HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs, mGetWlanHandler4);
										thread.start();
									}
								}
							}, 1500);

							new Handler().postDelayed(new Runnable() {
								public void run() {

									if (mPreferences.getBoolean("USEAPI", false)) {
										HashMap<String, String> requestArgs = new HashMap<String, String>();
										requestArgs.put("RadioID", "5GHZ");
										requestArgs.put("SSIDID", "4");
										HttpHandlerThread thread2 = new HttpHandlerThread(mHost, "GetWLanRadioSecurity", requestArgs, mGetWlanHandler4);
										thread2.start();
									}
								}
							}, 2000);
						}
					}
				}
		);

		// Built once and reused for every save that reaches the end of the progress run.
		mAlertSaveOKwithExitDialog = AlertDialogFactory.getInstanceOf_alertSaveOKWithExit(getActivity());

		// Receives ProgressThread ticks carrying a running "total". The dialog bar shows the
		// total, and the message changes only when the total exactly equals 80, 150, 220 or 290.
		// An exact 295 stops the thread and shows the save-OK exit dialog.
		mProgressThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int total = msg.getData().getInt("total") ;
				mSaveDialog.setProgress(total);
				if(total == 80) {
					mSaveDialog.setMessage(mResources.getString(R.string.progress_dialog_please_wait));
				}
				if(total == 150) {
					mSaveDialog.setMessage(mResources.getString(R.string.dialog_rebooting));
				}
				if(total == 220) {
					mSaveDialog.setMessage(mResources.getString(R.string.progress_dialog_please_wait));
				}
				if(total == 290) {
					mSaveDialog.setMessage(mResources.getString(R.string.progress_dialog_last_msg));
				}
				// stop the progress thread and show the final dialog
				if(total == 295) {
					mProgressThread.setState(ProgressThread.DONE) ;
					Utils.showDialog(getActivity(), mAlertSaveOKwithExitDialog);
				}
			}
		};

		// The 5 GHz SSID 3 probe counts as success whenever extractJSON returns non-null for
		// either result key. A later reply overwrites the flag.
		mIsDualBandHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = extractJSON("isDualBandHandler",
						"GetWLanRadioSettingsResult",
						"GetWLanRadioSecurityResult", msg);
				mIsDualBand = json != null;
			}
		};

		// prepare and initialize come from the base class. They run after every handler above has
		// been assigned.
		prepare(LOG_PREFIX, 2);

		initialize();

		// set font
		FontUtils.setRobotoFont(getActivity(), mFragmentView);

		// The font is applied last, after all views exist, so every text view in the tree is
		// included.
		return mFragmentView;
	}

	/**
	 * Shows a new blocking progress dialog of type TYPE_OTHERS, then starts a new ProgressThread
	 * bound to mProgressThreadHandler. The dialog field is set before the thread starts, so
	 * mSaveDialog exists when the first tick arrives. Each save replaces both fields.
	 */
	private void startSaveDialog() {
		
		mSaveDialog = new ProgressDialogFragmentBlocking();
		
		Bundle b = new Bundle();
		b.putInt(ProgressDialogFragmentBlocking.BUNDLE_TYPE, ProgressDialogFragmentBlocking.TYPE_OTHERS);
		
		mSaveDialog.setArguments(b);
		mSaveDialog.show(getFragmentManager(), "fragment_edit_name");
		
		mProgressThread = new ProgressThread(mProgressThreadHandler);
		mProgressThread.start();	
	}
	
	/**
	 * Both null checks cover the case where no save has started yet, so neither field has been
	 * assigned.
	 */
	@Override
	protected void stopSaveDialog() {
		
		// Close the progress dialog once the work is done
		if (mSaveDialog != null) {
			mSaveDialog.dismiss();
		}

		// Stop the progress thread
		if (mProgressThread != null) {
			mProgressThread.setState(ProgressThread.DONE);
		}
	}

	/**
	 * Shows guest authentication as On/green or Off/red, keeps the switch in step, and shows or
	 * hides rows 18 to 20. It is called by the switch listener, by set_wifi_2_4_guest_status, by
	 * the load handler and by restoreSwitchesState.
	 */
	protected void set_wifi_2_4_guest_authentication_status(boolean status) {

		if (status) {
			mWifi_2_4_guestAuthenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_2_4_guest_authentication_status_switch.setChecked(true);
			mWifi_2_4_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow18.setVisibility(View.VISIBLE);
			mWifiTableRow19.setVisibility(View.VISIBLE);
			mWifiTableRow20.setVisibility(View.VISIBLE);
		}else {
			mWifi_2_4_guestAuthenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_2_4_guest_authentication_status_switch.setChecked(false);
			mWifi_2_4_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow18.setVisibility(View.GONE);
			mWifiTableRow19.setVisibility(View.GONE);
			mWifiTableRow20.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the 2.4 GHz guest version, for rows 38 to 40 of section 4.
	 */
	protected void set_wifi_5_guest_authentication_status(boolean status) {

		if (status) {
			mWifi_5_guestAuthenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_5_guest_authentication_status_switch.setChecked(true);
			mWifi_5_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow38.setVisibility(View.VISIBLE);
			mWifiTableRow39.setVisibility(View.VISIBLE);
			mWifiTableRow40.setVisibility(View.VISIBLE);

		}else {
			mWifi_5_guestAuthenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_5_guest_authentication_status_switch.setChecked(false);
			mWifi_5_guestAuthenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow38.setVisibility(View.GONE);
			mWifiTableRow39.setVisibility(View.GONE);
			mWifiTableRow40.setVisibility(View.GONE);

		}
	}

	/**
	 * Status on shows rows 13bis to 20, then lets the authentication switch hide 18 to 20 again
	 * when it is off. For example, status on with authentication off leaves 13bis to 17 visible
	 * and 18 to 20 gone. Rows 11 and 12 are shown in both cases, and that marks the section as
	 * open for the isShown checks.
	 */
	protected void set_wifi_2_4_guest_status(boolean status) {

		if (status) {
			mWifi_2_4_guestStatus.setText(
					mResources.getString(R.string.On));
			wifi_2_4_guest_status_switch.setChecked(true);
			mWifi_2_4_guestStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow13bis.setVisibility(View.VISIBLE);
			mWifiTableRow13.setVisibility(View.VISIBLE);
			mWifiTableRow14.setVisibility(View.VISIBLE);
			mWifiTableRow15.setVisibility(View.VISIBLE);
			mWifiTableRow16.setVisibility(View.VISIBLE);
			mWifiTableRow17.setVisibility(View.VISIBLE);
			mWifiTableRow18.setVisibility(View.VISIBLE);
			mWifiTableRow19.setVisibility(View.VISIBLE);
			mWifiTableRow20.setVisibility(View.VISIBLE);
			set_wifi_2_4_guest_authentication_status(
							wifi_2_4_guest_authentication_status_switch.isChecked());
		}else {
			mWifi_2_4_guestStatus.setText(
					mResources.getString(R.string.Off));
			wifi_2_4_guest_status_switch.setChecked(false);
			mWifi_2_4_guestStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow13bis.setVisibility(View.GONE);
			mWifiTableRow13.setVisibility(View.GONE);
			mWifiTableRow14.setVisibility(View.GONE);
			mWifiTableRow15.setVisibility(View.GONE);
			mWifiTableRow16.setVisibility(View.GONE);
			mWifiTableRow17.setVisibility(View.GONE);
			mWifiTableRow18.setVisibility(View.GONE);
			mWifiTableRow19.setVisibility(View.GONE);
			mWifiTableRow20.setVisibility(View.GONE);
		}
		mWifiTableRow11.setVisibility(View.VISIBLE);
		mWifiTableRow12.setVisibility(View.VISIBLE);
	}

	/**
	 * Same pattern for section 4: rows 33bis to 40 follow the status, rows 38 to 40 then follow
	 * authentication, and rows 31 and 32 are always shown.
	 */
	protected void set_wifi_5_guest_status(boolean status) {

		if (status) {
			mWifi_5_guestStatus.setText(
					mResources.getString(R.string.On));
			wifi_5_guest_status_switch.setChecked(true);
			mWifi_5_guestStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow33bis.setVisibility(View.VISIBLE);
			mWifiTableRow33.setVisibility(View.VISIBLE);
			mWifiTableRow34.setVisibility(View.VISIBLE);
			mWifiTableRow35.setVisibility(View.VISIBLE);
			mWifiTableRow36.setVisibility(View.VISIBLE);
			mWifiTableRow37.setVisibility(View.VISIBLE);
			mWifiTableRow38.setVisibility(View.VISIBLE);
			mWifiTableRow39.setVisibility(View.VISIBLE);
			mWifiTableRow40.setVisibility(View.VISIBLE);
			set_wifi_5_guest_authentication_status(
					wifi_5_guest_authentication_status_switch.isChecked());
		}else {
			mWifi_5_guestStatus.setText(
					mResources.getString(R.string.Off));
			wifi_5_guest_status_switch.setChecked(false);
			mWifi_5_guestStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow33bis.setVisibility(View.GONE);
			mWifiTableRow33.setVisibility(View.GONE);
			mWifiTableRow34.setVisibility(View.GONE);
			mWifiTableRow35.setVisibility(View.GONE);
			mWifiTableRow36.setVisibility(View.GONE);
			mWifiTableRow37.setVisibility(View.GONE);
			mWifiTableRow38.setVisibility(View.GONE);
			mWifiTableRow39.setVisibility(View.GONE);
			mWifiTableRow40.setVisibility(View.GONE);
		}
		mWifiTableRow31.setVisibility(View.VISIBLE);
		mWifiTableRow32.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows 8 to 10 follow the authentication flag. This method only touches those three rows and
	 * the label and switch.
	 */
	protected void set_wifi_2_4_authentication_status(boolean status) {

		if (status) {
			mWifi_2_4_authenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_2_4_authentication_status_switch.setChecked(true);
			mWifi_2_4_authenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow8.setVisibility(View.VISIBLE);
			mWifiTableRow9.setVisibility(View.VISIBLE);
			mWifiTableRow10.setVisibility(View.VISIBLE);
		}else {
			mWifi_2_4_authenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_2_4_authentication_status_switch.setChecked(false);
			mWifi_2_4_authenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow8.setVisibility(View.GONE);
			mWifiTableRow9.setVisibility(View.GONE);
			mWifiTableRow10.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows 28 to 30 follow the 5 GHz authentication flag.
	 */
	protected void set_wifi_5_authentication_status(boolean status) {

		if (status) {
			mWifi_5_authenticationStatus.setText(
					mResources.getString(R.string.On));
			wifi_5_authentication_status_switch.setChecked(true);
			mWifi_5_authenticationStatus.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow28.setVisibility(View.VISIBLE);
			mWifiTableRow29.setVisibility(View.VISIBLE);
			mWifiTableRow30.setVisibility(View.VISIBLE);
		}else {
			mWifi_5_authenticationStatus.setText(
					mResources.getString(R.string.Off));
			wifi_5_authentication_status_switch.setChecked(false);
			mWifi_5_authenticationStatus.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow28.setVisibility(View.GONE);
			mWifiTableRow29.setVisibility(View.GONE);
			mWifiTableRow30.setVisibility(View.GONE);
		}
	}

	/**
	 * Status on shows rows 3bis to 10, then hands rows 8 to 10 to the authentication switch, and
	 * off hides all of them. Rows 1 and 2 are shown in both cases, so any call also opens section
	 * 1.
	 */
	protected void set_wifi_2_4_status(boolean status) {
		
		if (status) {
			mWifi_2_4_status.setText(mResources.getString(R.string.On));
			wifi_2_4_status_switch.setChecked(true);
			mWifi_2_4_status.setTextColor(mResources.getColor(R.color.green));
			mWifiTableRow3bis.setVisibility(View.VISIBLE);
			mWifiTableRow3.setVisibility(View.VISIBLE);
			mWifiTableRow4.setVisibility(View.VISIBLE);
			mWifiTableRow5.setVisibility(View.VISIBLE);
			mWifiTableRow6.setVisibility(View.VISIBLE);
			mWifiTableRow7.setVisibility(View.VISIBLE);
			mWifiTableRow8.setVisibility(View.VISIBLE);
			mWifiTableRow9.setVisibility(View.VISIBLE);
			mWifiTableRow10.setVisibility(View.VISIBLE);
			set_wifi_2_4_authentication_status(
						wifi_2_4_authentication_status_switch.isChecked());
		}else {
			mWifi_2_4_status.setText(mResources.getString(R.string.Off));
			wifi_2_4_status_switch.setChecked(false);
			mWifi_2_4_status.setTextColor(mResources.getColor(R.color.red));
			mWifiTableRow3bis.setVisibility(View.GONE);
			mWifiTableRow3.setVisibility(View.GONE);
			mWifiTableRow4.setVisibility(View.GONE);
			mWifiTableRow5.setVisibility(View.GONE);
			mWifiTableRow6.setVisibility(View.GONE);
			mWifiTableRow7.setVisibility(View.GONE);
			mWifiTableRow8.setVisibility(View.GONE);
			mWifiTableRow9.setVisibility(View.GONE);
			mWifiTableRow10.setVisibility(View.GONE);
		}
		mWifiTableRow1.setVisibility(View.VISIBLE);
		mWifiTableRow2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same pattern for section 3: rows 23bis to 30 follow the status, 28 to 30 then follow
	 * authentication, and rows 21 and 22 are always shown.
	 */
	protected void set_wifi_5_status(boolean status)
	{
		if (status)
		{
			mWifi_5_status.setText(mResources.getString(R.string.On));
			wifi_5_status_switch.setChecked(true);
			mWifi_5_status.setTextColor(mResources.getColor(R.color.green));
			
			mWifiTableRow23bis.setVisibility(View.VISIBLE);
			mWifiTableRow23.setVisibility(View.VISIBLE);
			mWifiTableRow24.setVisibility(View.VISIBLE);
			mWifiTableRow25.setVisibility(View.VISIBLE);
			mWifiTableRow26.setVisibility(View.VISIBLE);
			mWifiTableRow27.setVisibility(View.VISIBLE);
			mWifiTableRow28.setVisibility(View.VISIBLE);
			mWifiTableRow29.setVisibility(View.VISIBLE);
			mWifiTableRow30.setVisibility(View.VISIBLE);
			
			set_wifi_5_authentication_status(wifi_5_authentication_status_switch.isChecked());
		}
		else
		{
			mWifi_5_status.setText(mResources.getString(R.string.Off));
			wifi_5_status_switch.setChecked(false);
			mWifi_5_status.setTextColor(mResources.getColor(R.color.red));
			
			mWifiTableRow23bis.setVisibility(View.GONE);
			mWifiTableRow23.setVisibility(View.GONE);
			mWifiTableRow24.setVisibility(View.GONE);
			mWifiTableRow25.setVisibility(View.GONE);
			mWifiTableRow26.setVisibility(View.GONE);
			mWifiTableRow27.setVisibility(View.GONE);
			mWifiTableRow28.setVisibility(View.GONE);
			mWifiTableRow29.setVisibility(View.GONE);
			mWifiTableRow30.setVisibility(View.GONE);
		}
		mWifiTableRow21.setVisibility(View.VISIBLE);
		mWifiTableRow22.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * Only the label text, colour and switch change, because no rows depend on broadcast.
	 */
	protected void set_wifi_2_4_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_2_4_broadcastSsid.setText(mResources.getString(R.string.On));
			wifi_2_4_broadcast_ssid_switch.setChecked(true);
			mWifi_2_4_broadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_2_4_broadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_2_4_broadcast_ssid_switch.setChecked(false);
			mWifi_2_4_broadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	/**
	 * 5 GHz counterpart of the broadcast display, touching no rows.
	 */
	protected void set_wifi_5_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_5_broadcastSsid.setText(mResources.getString(R.string.On));
			wifi_5_broadcast_ssid_switch.setChecked(true);
			mWifi_5_broadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_5_broadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_5_broadcast_ssid_switch.setChecked(false);
			mWifi_5_broadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	/**
	 * 2.4 GHz guest broadcast display, touching no rows.
	 */
	protected void set_wifi_2_4_guest_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_2_4_guestBroadcastSsid.setText(mResources.getString(R.string.On));
			wifi_2_4_guest_broadcast_ssid_switch.setChecked(true);
			mWifi_2_4_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_2_4_guestBroadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_2_4_guest_broadcast_ssid_switch.setChecked(false);
			mWifi_2_4_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	/**
	 * 5 GHz guest broadcast display, touching no rows.
	 */
	protected void set_wifi_5_guest_broadcast_ssid_status(boolean status)
	{
		if (status)
		{
			mWifi_5_guestBroadcastSsid.setText(mResources.getString(R.string.On));
			wifi_5_guest_broadcast_ssid_switch.setChecked(true);
			mWifi_5_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.green));
		}
		else
		{
			mWifi_5_guestBroadcastSsid.setText(mResources.getString(R.string.Off));
			wifi_5_guest_broadcast_ssid_switch.setChecked(false);
			mWifi_5_guestBroadcastSsid.setTextColor(mResources.getColor(R.color.red));
		}
	}
	
	/**
	 * For each open section, puts every spinner back to the position stored by the load handlers.
	 * The 5 GHz channels go back by label through mChannelsAdapter_5, so a stored 36 selects the
	 * position of "36". One try block covers all sections, so an exception, such as from a null 5
	 * GHz adapter, skips the sections after it.
	 */
	private void restoreSpinnersState()
	{
		try
		{
			if(mWifiTableRow1.isShown())
			{
					mWifi_2_4_modeSpinner.setSelection(mPreferences.getInt("wifi_2_4_mode_spinner", 0));
					// A missing 2.4 GHz width key gives position 1 (20/40) here, while the other
					// sections default to 0.
					mWifi_2_4_channelWidthSpinner.setSelection(mPreferences.getInt("wifi_2_4_channel_width_spinner", 1));
					mWifi_2_4_channelSpinner.setSelection(mPreferences.getInt("wifi_2_4_channel_spinner", 0));
					mWifi_2_4_authenticationTypeSpinner.setSelection(mPreferences.getInt("wifi_2_4_authentication_type_spinner", 0));
		
					if(Log.isDebug())
						Log.d(LOG_PREFIX + "RETRIEVED, encryptionIndex (wifi_2_4_encryption_type_spinner): " + mPreferences.getInt("wifi_2_4_encryption_type_spinner", 333));
					mWifi_2_4_encryptionTypeSpinner.setSelection(mPreferences.getInt("wifi_2_4_encryption_type_spinner", 0));
			}
			
			// The guest positions are applied to the adapters shared with the main spinner, or
			// rebuilt by the listeners.
			if(mWifiTableRow11.isShown())
			{
				//Guest spinners
				wifi_2_4_guest_mode_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_mode_spinner", 0));
				wifi_2_4_guest_channel_width_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_channel_width_spinner", 0));
				wifi_2_4_guest_channel_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_channel_spinner", 0));
				wifi_2_4_guest_authentication_type_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_authentication_type_spinner", 0));
				wifi_2_4_guest_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_2_4_guest_encryption_type_spinner", 0));
			}
			if(mWifiTableRow21.isShown())
			{
				//5GHz spinners
				wifi_5_mode_spinner.setSelection(mPreferences.getInt("wifi_5_mode_spinner", 0));
				wifi_5_channel_width_spinner.setSelection(mPreferences.getInt("wifi_5_channel_width_spinner", 0));
				// The stored value here is a channel number, not a position. A missing key looks
				// up "0", which is not among the labels, so getPosition returns -1.
				wifi_5_channel_spinner.setSelection(mChannelsAdapter_5.getPosition(""+mPreferences.getInt("wifi_5_channel_spinner", 0)));
				wifi_5_authentication_type_spinner.setSelection(mPreferences.getInt("wifi_5_authentication_type_spinner", 0));
				
				if(Log.isDebug())
					Log.d(LOG_PREFIX + "RETRIEVED, encryptionIndex (wifi_5_encryption_type_spinner): " + mPreferences.getInt("wifi_5_encryption_type_spinner", 333));
				wifi_5_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_5_encryption_type_spinner", 0));
			}
			if(mWifiTableRow31.isShown())
			{
				//Guest spinners
				wifi_5_guest_mode_spinner.setSelection(mPreferences.getInt("wifi_5_guest_mode_spinner", 0));
				wifi_5_guest_channel_width_spinner.setSelection(mPreferences.getInt("wifi_5_guest_channel_width_spinner", 0));
				wifi_5_guest_channel_spinner.setSelection(mChannelsAdapter_5.getPosition(""+mPreferences.getInt("wifi_5_guest_channel_spinner", 0)));
				wifi_5_guest_authentication_type_spinner.setSelection(mPreferences.getInt("wifi_5_guest_authentication_type_spinner", 0));
				wifi_5_guest_encryption_type_spinner.setSelection(mPreferences.getInt("wifi_5_guest_encryption_type_spinner", 0));
			}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}

	/**
	 * For each open section, replays the stored status, broadcast and authentication flags through
	 * the set_* methods. Missing keys default to status and broadcast on and authentication off.
	 * The status call comes first, because it may show rows that the authentication call then
	 * hides.
	 */
	private void restoreSwitchesState()
	{
		try
		{
			if(mWifiTableRow1.isShown())
			{
				set_wifi_2_4_status(mPreferences.getBoolean("wifi_2_4_status", true));
				set_wifi_2_4_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_2_4_broadcast_ssid_status", true));
				set_wifi_2_4_authentication_status(mPreferences.getBoolean("wifi_2_4_authentication_status", false));
			}
			
			if(mWifiTableRow11.isShown())
			{
				set_wifi_2_4_guest_status(mPreferences.getBoolean("wifi_2_4_guest_status", true));
				set_wifi_2_4_guest_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_2_4_guest_broadcast_ssid_status", true));
				set_wifi_2_4_guest_authentication_status(mPreferences.getBoolean("wifi_2_4_guest_authentication_status", false));
			}
			
			if(mWifiTableRow21.isShown())
			{
				set_wifi_5_status(mPreferences.getBoolean("wifi_5_status", true));
				set_wifi_5_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_5_broadcast_ssid_status", true));
				set_wifi_5_authentication_status(mPreferences.getBoolean("wifi_5_authentication_status", false));
			}

			if(mWifiTableRow31.isShown())
			{
				set_wifi_5_guest_status(mPreferences.getBoolean("wifi_5_guest_status", true));
				set_wifi_5_guest_broadcast_ssid_status(mPreferences.getBoolean("set_wifi_5_guest_broadcast_ssid_status", true));
				set_wifi_5_guest_authentication_status(mPreferences.getBoolean("wifi_5_guest_authentication_status", false));
			}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}
	
	/**
	 * Asks for GetWLanRadios with no arguments, answered in mGetWlanHandler0. After 800 ms it
	 * probes the 5 GHz SSID 3 settings through mIsDualBandHandler. Neither request checks the
	 * USEAPI flag.
	 */
	@Override
	protected void startQueries()
	{
		// GetWLanRadios -- sends the single get requests to the device
		HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadios", null, mGetWlanHandler0);
		thread.start(); 		
		
		// Declared final so the delayed Runnable can capture it.
		final HashMap<String, String> requestArgs_5_GHZ = new HashMap<String, String>();
		requestArgs_5_GHZ.put("RadioID", "5GHZ");
		requestArgs_5_GHZ.put("SSIDID", "3");
		
		// Send the request after 800ms
		Handler firstQueryHandler = new Handler();
		firstQueryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HttpHandlerThread thread = new HttpHandlerThread(mHost, "GetWLanRadioSettings", requestArgs_5_GHZ, mIsDualBandHandler);
				thread.start(); 
			}
		}, 800);
	}
	
	/**
	 * Only ever shows the 5 GHz headers. A false flag leaves them at the visibility they already
	 * have.
	 */
	@Override
	protected void updateUI()
	{
		if (mIsDualBand)
		{
			mRow3.setVisibility(View.VISIBLE);
			mRow4.setVisibility(View.VISIBLE);
		}
	}
}
