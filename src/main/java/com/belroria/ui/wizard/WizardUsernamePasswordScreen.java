/*
 * Collects a username and password for an ADSL link and submits them together with VPI, VCI and
 * encapsulation values to the hosting Activity's OnConfigurationSubmittedListener. The link values
 * come from saveFoundConfig, called by other code after a scan, or are rebuilt from two spinners
 * whenever their selection changes. The spinner section is made visible only for models that pass
 * the Wlm3600 or Wlm2600 checks. The previous button returns the pager to the auto/manual
 * selection page, and the next button submits only when both text fields are non-blank.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.belroria.ui.WizardScreen;
import com.belroria.ui.model.IspConfig;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.FontUtils;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

/**
 * Needs a hosting WizardScreen that implements OnConfigurationSubmittedListener; onAttach checks
 * the listener, and the previous button casts to WizardScreen.
 */
public class WizardUsernamePasswordScreen extends Fragment {
    private EditText mUsernameField;

    private EditText mPasswordField;

    /**
     * mVpi and mVci hold the values given to saveFoundConfig and may be null or blank, in which
     * case defaults are used on submit.
     */
    private String mVpi;

    private String mVci;

    /**
     * Last encapsulation string, written both by saveFoundConfig and by updateEncap, so whichever
     * ran last is what gets submitted.
     */
    private String mEncap;

    private OnConfigurationSubmittedListener mCallback;

    private Spinner mIspConnectionTypeField;

    private Spinner mEncapsulationField;

    private AlertDialog mInvalidArgsDialog;

    private View mIspConnectionTypeFieldContainer;

    private View mEncapsulationFieldContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wizard_username_password_screen, container,
                false);

        mInvalidArgsDialog = AlertDialogFactory
                .getInstanceOf_invalidArgsDialog(this.getActivity());

        mUsernameField = (EditText) v.findViewById(R.id.wizard_username2);
        mPasswordField = (EditText) v.findViewById(R.id.wizard_password2);

        Button prevButton = (Button) v.findViewById(R.id.wizard_usr_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final WizardScreen wizardScreen = (WizardScreen) getActivity();
                // The false argument switches the page without a smooth scroll animation.
                wizardScreen.getViewPager().setCurrentItem(WizardPageFragmentAdapter.SCREEN_AUTO_MANUAL_SELECTION, false);
            }
        });

        Button nextButton = (Button) v.findViewById(R.id.wizard_usr_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the shared invalid-arguments dialog with the missing-credentials message
                // and leaves the page unchanged.
                if (!isFormValid()) {
                    mInvalidArgsDialog.setMessage(getResources().getString(R.string.NoUsernameOrPassword));
                    mInvalidArgsDialog.show();
                } else {
                    // Fall back to VPI 8 / VCI 48 when no values were detected
                    mCallback.onConfigurationSubmitted(
                            " "
                            ,
                            IspConfig.createAdsl(
                                    " ",
                                    StringUtils.isBlank(mVpi) ? "8" : mVpi,
                                    StringUtils.isBlank(mVci) ? "48" : mVci, mEncap
                            )
                            ,
                            mUsernameField.getText().toString(),
                            mPasswordField.getText().toString()
                    );
                }
            }
        });

        mIspConnectionTypeFieldContainer = v
                .findViewById(R.id.wizard_isp_connection_type_field_container);
        mEncapsulationFieldContainer = v
                .findViewById(R.id.wizard_encapsulation_field_container);
        mIspConnectionTypeField = (Spinner) v
                .findViewById(R.id.wizard_isp_connection_type_field);
        mEncapsulationField = (Spinner) v
                .findViewById(R.id.wizard_encapsulation_field);
        mIspConnectionTypeField
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Both spinners call the same method, so a change to either one rebuilds
                        // the full encapsulation string.
                        updateEncap();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        //Do nothing
                    }
                });
        mEncapsulationField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                updateEncap();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing
            }
        });

        FontUtils.setRobotoFont(getActivity(), v);

        String modelName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ModelName", "");
        // Only these two models get the connection type and encapsulation pickers; for others the
        // layout's default state applies.
        if (Utils.isWlm3600(modelName) || Utils.isWlm2600(modelName)) {
            showEncapFields();
        }

        return v;
    }


    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast failure is rethrown with a message naming the required interface, so a host
            // Activity without it fails at attach time.
            mCallback = (OnConfigurationSubmittedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConfigurationSubmittedListener");
        }
    }

    /**
     * True only when both fields contain non-blank text; a value of spaces only counts as blank if
     * StringUtils.isBlank treats it so.
     */
    protected boolean isFormValid() {
        return !StringUtils.isBlank(mUsernameField.getText().toString()) &&
                !StringUtils.isBlank(mPasswordField.getText().toString());

    }

    /**
     * Stores the VPI, VCI and encapsulation to submit together with the
     * username and password.
     */
    public void saveFoundConfig(String vpi, String vci, String encap) {
        mVpi = vpi;
        mVci = vci;
        mEncap = encap;
    }

    protected void updateEncap() {
        // Both spinners are assumed to hold String items, since the cast would fail on any other
        // item type.
        String ispConnectionType = (String) mIspConnectionTypeField.getSelectedItem();
        String encapsulation = (String) mEncapsulationField.getSelectedItem();
        if (StringUtils.isBlank(ispConnectionType)) {
            ispConnectionType = "";
        }
        mEncap = ispConnectionType;
        // Joins the two selections with a space, for example "PPPoE" and "LLC" give "PPPoE LLC". A
        // blank encapsulation leaves just the type, and a blank type with "LLC" gives " LLC".
        mEncap = mEncap + (StringUtils.isBlank(encapsulation) ? "" : " " + encapsulation);
    }

    protected void showEncapFields() {
        // Makes both pickers visible and usable; hideEncapFields below does the reverse.
        mIspConnectionTypeFieldContainer.setVisibility(View.VISIBLE);
        mEncapsulationFieldContainer.setVisibility(View.VISIBLE);
        mIspConnectionTypeField.setEnabled(true);
        mEncapsulationField.setEnabled(true);
    }

    protected void hideEncapFields() {
        mIspConnectionTypeFieldContainer.setVisibility(View.GONE);
        mEncapsulationFieldContainer.setVisibility(View.GONE);
        mIspConnectionTypeField.setEnabled(false);
        mEncapsulationField.setEnabled(false);
    }
}
