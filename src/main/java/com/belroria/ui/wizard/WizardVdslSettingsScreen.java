/*
 * Collects VDSL settings (ISP connection type, IP version, encapsulation, VLAN id and priority,
 * two IPv6 options, and optional credentials) and submits them to the hosting Activity. The ISP
 * spinner controls the credentials table: the first entry shows it, and any other entry or no
 * selection hides it. The next button runs isDataValid, which checks the inputs, shows the
 * invalid-arguments dialog on the first problem and builds mIspConfig as a side effect. The
 * submission then includes the username and password only when the credentials table is shown.
 */
package com.belroria.ui.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.belroria.ui.WizardScreen;
import com.belroria.ui.model.IspConfig;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

public class WizardVdslSettingsScreen extends Fragment {
    private static final String LOG_PREFIX = WizardVdslSettingsScreen.class.getSimpleName() + " -> ";

    private OnConfigurationSubmittedListener mCallback;

    private TableLayout mAuthTable;

    private Spinner mIspSpinner;

    private Spinner mIpVersionSpinner;

    private Spinner mEncapsulationSpinner;

    private EditText mVlanIdField;

    private EditText mVlanPriorityField;

    private CheckBox mPrefixDelegtionCheck;

    private CheckBox mIanaOnlyCheck;

    private EditText mUsernameField;

    private EditText mPasswordField;

    /**
     * Set only by a successful isDataValid and read right after it by the next button, so it
     * always reflects the last valid input.
     */
    protected IspConfig mIspConfig;

    private AlertDialog mInvalidArgsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wizard_vdsl_settings_screen, container, false);

        PreferenceManager.getDefaultSharedPreferences(getActivity());


        mAuthTable = (TableLayout) v.findViewById(R.id.wizard_auth);

        mIspSpinner = (Spinner) v.findViewById(R.id.isp_connection_spinner);
        mIpVersionSpinner = (Spinner) v.findViewById(R.id.ip_version_spinner);
        mEncapsulationSpinner = (Spinner) v.findViewById(R.id.encapsulation_spinner);
        mVlanIdField = (EditText) v.findViewById(R.id.vlan_id_edit);
        mVlanPriorityField = (EditText) v.findViewById(R.id.vlan_priority_edit);
        mPrefixDelegtionCheck = (CheckBox) v.findViewById(R.id.prefix_delegation_check);
        mIanaOnlyCheck = (CheckBox) v.findViewById(R.id.iana_only_check);
        mUsernameField = (EditText) v.findViewById(R.id.wizard_username);
        mPasswordField = (EditText) v.findViewById(R.id.wizard_password);

        mInvalidArgsDialog = AlertDialogFactory
                .getInstanceOf_invalidArgsDialog(this.getActivity());

        mIspSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the entry that needs credentials, so only it shows the username
                // and password table.
                if (position == 0) {
                    mAuthTable.setVisibility(View.VISIBLE);
                } else {
                    mAuthTable.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mAuthTable.setVisibility(View.GONE);
            }
        });

        Button prevButton = (Button) v.findViewById(R.id.wizard_country_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final WizardScreen wizardScreen = (WizardScreen) getActivity();
                // The previous button returns to the ADSL/VDSL selection page without animation.
                wizardScreen.getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_ADSL_VDSL_SELECTION, false);
            }
        });

        Button nextButton = (Button) v.findViewById(R.id.wizard_country_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isShown is true only if the table and all its ancestors are visible, so this
                // follows the ISP spinner's choice.
                if (mAuthTable.isShown()) {
                    // isDataValid must run before the callback because it is what assigns
                    // mIspConfig.
                    if (isDataValid()) {
                        mCallback.onConfigurationSubmitted(" ", mIspConfig,
                                mUsernameField.getText().toString(),
                                mPasswordField.getText().toString());
                    }
                } else {
                    if (isDataValid()) {
                        mCallback.onConfigurationSubmitted(" ", mIspConfig);
                    }
                }
            }
        });

        // Starts hidden until the spinner reports a selection.
        mAuthTable.setVisibility(View.GONE);

        FontUtils.setRobotoFont(getActivity(), v);

        return v;
    }

    public boolean isDataValid() {
        boolean success;
        // Credentials are required only while the auth table is shown; a blank username or
        // password then stops validation.
        if ((mAuthTable.isShown())
                && (StringUtils.isBlank(mUsernameField.getText().toString()) ||
                StringUtils.isBlank(mPasswordField.getText().toString())
        )
                ) {
            mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
            Utils.showDialog(getActivity(), mInvalidArgsDialog);
            return false;
        }

        int vlanId;
        int priority = 0;

        try {
            // The VLAN id is required: an empty or non-numeric field throws, and the catch below
            // rejects it. " 100 " is trimmed and accepted.
            vlanId = Integer.valueOf(mVlanIdField.getText().toString().trim());
            // Accepted range is 0 to 4094 inclusive, so 4095 is rejected.
            if ((vlanId < 0) || (vlanId > 4094)) {
                mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
                Utils.showDialog(getActivity(), mInvalidArgsDialog);
                return false;
            }

            // Priority is optional and stays 0 when the field is empty; when given, it must be 0
            // to 7, so "7" passes and "8" fails.
            if ((mVlanPriorityField.getText() != null) && (mVlanPriorityField.getText().length()>0)) {
                priority = Integer.valueOf(mVlanPriorityField.getText().toString().trim());
                if ((priority < 0) || (priority > 7)) {
                    mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
                    Utils.showDialog(getActivity(), mInvalidArgsDialog);
                    return false;
                }
            }
        } catch (Exception e) {
            mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
            Utils.showDialog(getActivity(), mInvalidArgsDialog);
            return false;
        }

        // Every spinner must have a selected row before a config can be built.
        if ((mIspSpinner.getSelectedItemId() == Spinner.INVALID_ROW_ID)
                || (mIpVersionSpinner.getSelectedItemId() == Spinner.INVALID_ROW_ID)
                || (mEncapsulationSpinner.getSelectedItemId() == Spinner.INVALID_ROW_ID)
                ) {
            mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
            Utils.showDialog(getActivity(), mInvalidArgsDialog);
            return false;
        }

        // Spinner items are cast to String, and the numbers are turned back into text, so a
        // priority typed as "05" is stored as "5".
        mIspConfig =
                IspConfig.createVdsl(
                        (String) mIspSpinner.getSelectedItem(),
                        (String) mIpVersionSpinner.getSelectedItem(),
                        (String) mEncapsulationSpinner.getSelectedItem(),
                        String.valueOf(vlanId), String.valueOf(priority),
                        mPrefixDelegtionCheck.isChecked(), mIanaOnlyCheck.isChecked()
                );

        success = true;
        return success;
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host Activity without the listener fails at attach time with a message that names
            // the required interface.
            mCallback = (OnConfigurationSubmittedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConfigurationSubmittedListener");
        }
    }

}
