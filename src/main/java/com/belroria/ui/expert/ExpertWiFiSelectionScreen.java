package com.belroria.ui.expert;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import com.belroria.ui.common.ProgressDialogFragmentBlocking;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.SafeStopFragment;
import java.util.List;
import java.util.Map;

/**
 * Expert screen for the 2.4 GHz and 5 GHz Wi-Fi settings, including the guest networks.
 */
public class ExpertWiFiSelectionScreen extends SafeStopFragment {

	/**
	 * Evaluates to the simple class name followed by " -> ", for example
	 * "ExpertWiFiSelectionScreen -> ". The annotation stops the compiler warning when no log call
	 * uses it.
	 */
	@SuppressWarnings("unused")
	private static final String LOG_PREFIX = ExpertWiFiSelectionScreen.class.getSimpleName() + " -> ";
	/**
	 * Four labels in a fixed order: the 2.4 GHz main and guest networks, then the 5 GHz main and
	 * guest networks. Any code that picks a label by position depends on this order.
	 */
	private static final String WIFI[] = {"2.4GHz Wi-Fi", "2.4GHz Guest Wi-Fi", "5GHz Wi-Fi", "5GHz Guest Wi-Fi"};

	private View mFragmentView;

	private TableRow mWifiTableRow1, mWifiTableRow2, mWifiTableRow3, mWifiTableRow3bis, mWifiTableRow4, mWifiTableRow5, mWifiTableRow6,
		mWifiTableRow7, mWifiTableRow8, mWifiTableRow9, mWifiTableRow10, mWifiTableRow11, mWifiTableRow12, mWifiTableRow13, mWifiTableRow13bis,
		mWifiTableRow14, mWifiTableRow15, mWifiTableRow16, mWifiTableRow17, mWifiTableRow18, mWifiTableRow19, mWifiTableRow20, mWifiTableRow21,
		mWifiTableRow22, mWifiTableRow23, mWifiTableRow23bis, mWifiTableRow24, mWifiTableRow25, mWifiTableRow26, mWifiTableRow27, mWifiTableRow28,
		mWifiTableRow29, mWifiTableRow30, mWifiTableRow31, mWifiTableRow32, mWifiTableRow33, mWifiTableRow33bis, mWifiTableRow34, mWifiTableRow35,
		mWifiTableRow36, mWifiTableRow37, mWifiTableRow38, mWifiTableRow39, mWifiTableRow40;

	private Switch wifi_2_4_status_switch, wifi_2_4_broadcast_ssid_switch, wifi_5_status_switch, wifi_5_broadcast_ssid_switch;

	private TextView mWifi_2_4_status, mWifi_2_4_ssid, mWifi_2_4_authenticationStatus, mWifi_2_4_broadcastSsid, mWifi_2_4_password,
		mWifi_2_4_macAddress, mWifi_2_4_radiusIp, mWifi_2_4_radiusPort, mWifi_2_4_radiusPassword, mWifi_2_4_guestStatus, mWifi_2_4_guestSsid,
		mWifi_2_4_guestAuthenticationStatus, mWifi_2_4_guestBroadcastSsid, mWifi_2_4_guestPassword, mWifi_2_4_guestMacAddress,
		mWifi_5_status, mWifi_5_ssid, mWifi_5_authenticationStatus, mWifi_5_broadcastSsid, mWifi_5_password, mWifi_5_macAddress, mWifi_5_radiusIp,
		mWifi_5_radiusPort, mWifi_5_radiusPassword, mWifi_5_guestStatus, mWifi_5_guestSsid, mWifi_5_guestAuthenticationStatus, mWifi_5_guestBroadcastSsid,
		mWifi_5_guestPassword, mWifi_5_guestMacAddress;

	private Spinner mWifi_2_4_channelSpinner, wifi_2_4_guest_channel_spinner, mWifi_2_4_channelWidthSpinner, wifi_2_4_guest_channel_width_spinner,
		mWifi_2_4_modeSpinner, wifi_2_4_guest_mode_spinner, mWifi_2_4_authenticationTypeSpinner, wifi_2_4_guest_authentication_type_spinner, mWifi_2_4_encryptionTypeSpinner,
		wifi_2_4_guest_encryption_type_spinner, wifi_5_mode_spinner, wifi_5_guest_mode_spinner, wifi_5_authentication_type_spinner,
		wifi_5_guest_authentication_type_spinner, wifi_5_encryption_type_spinner, wifi_5_guest_encryption_type_spinner, wifi_5_channel_spinner,
		wifi_5_guest_channel_spinner, wifi_5_channel_width_spinner, wifi_5_guest_channel_width_spinner;

	private Switch wifi_2_4_authentication_status_switch, wifi_2_4_guest_status_switch, wifi_2_4_guest_authentication_status_switch,
		wifi_2_4_guest_broadcast_ssid_switch, wifi_5_authentication_status_switch, wifi_5_guest_status_switch, wifi_5_guest_authentication_status_switch,
		wifi_5_guest_broadcast_ssid_switch;

	private Button mCancelButton, mEditButton, mSaveButton;

	private EditText mWifi_2_4_ssidNew, mWifi_2_4_passwordNew, mWifi_2_4_guesSsidNew, mWifi_2_4_guestPasswordNew, mWifi_5_ssidNew, mWifi_5_passwordNew,
		mWifi_5_guestSsidNew, mWifi_5_guestPasswordNew, mWifi_2_4_radiusIpNew, mWifi_2_4_radiusPortNew, mWifi_2_4_radiusPasswordNew,
		mWifi_5_radiusIpNew, mWifi_5_radiusPortNew, mWifi_5_radiusPasswordNew;

	private AlertDialog mEditDialog;
	/**
	 * Each band has its own modes adapter and channels adapter, so choices for 2.4 GHz and 5 GHz
	 * are kept apart.
	 */
	private ArrayAdapter<String> mModesAdapter_2_4, mChannelsAdapter_2_4, mModesAdapter_5, mChannelsAdapter_5;
	/**
	 * Each band also has its own map from a string key to a list of strings.
	 */
	private Map<String, List<String>> mSecurityTypesMap_2_4, mSecurityTypesMap_5;
	private AlertDialog mAlertSaveOKwithExitDialog;
	private ScrollView mScrollView;

	private String mHost;

	private ProgressDialogFragmentBlocking mSaveDialog;
	private ProgressThread mProgressThread;
	private Handler mIsDualBandHandler, mProgressThreadHandler, mSaveHandler, mGetWlanHandler0,
	mGetWlanHandler1, mGetWlanHandler2, mGetWlanHandler3, mGetWlanHandler4;
	private int mReceivedBoth1, mReceivedBoth2, mReceivedBoth3, mReceivedBoth4;

	private SharedPreferences mPreferences;
	private ImageView mNavigationExpandBelowImg1, mNavigationExpandBelowImg2, mNavigationExpandBelowImg3, mNavigationExpandBelowImg4;

	private TableRow mWifiTableRow1Loading, mWifiTableRow2Loading, mWifiTableRow3Loading, mWifiTableRow4Loading, mRow1, mRow2, mRow3, mRow4;

	private boolean mIsDualBand;
}
