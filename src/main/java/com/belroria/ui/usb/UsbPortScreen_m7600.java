/*
 * Activity screen that loads the router's USB port settings (DLNA and Samba sharing) through an
 * Api built for the web base URL, shows them, and sends edits back. Every resume runs fetchData,
 * whose result replaces the shared settings entity; refresh then copies that entity into the
 * checkboxes, text fields and radio buttons. Most widget listeners write straight into the same
 * entity, so it holds the pending edits until Save. Save copies the two text fields into the last
 * Samba user, validates only when Samba is on, asks for confirmation, then posts the whole entity
 * and shows what the router returns; a failed save triggers a fresh fetch.
 */
package com.belroria.ui.usb;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.belroria.invocation.api.Api;
import com.belroria.invocation.api.ApiAsyncTask;
import com.belroria.invocation.api.ApiFactory;
import com.belroria.invocation.domain.SambaUserEntity;
import com.belroria.invocation.domain.UsbPortSettingsEntity;
import com.belroria.ui.common.BaseActivityCheckConnection;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.ConfirmDialogCallback;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belroria.mywifi.R;

public class UsbPortScreen_m7600 extends BaseActivityCheckConnection implements ScreenTitleAwareScreen {

    private InfoBlockView mDlnaInfoHr;
    /**
     * Holds the dialog of whichever task started last, fetch or save; the fetch task also keeps
     * its own copy so it hides the dialog it opened.
     */
    private ProgressDialog mProgressDialog;
    private InfoBlockView mSambaInfoHr;

    private TableRow mSambaUsername;
    private TableRow mSambaPassword;
    private TableRow mSambaAccessRightHr;
    private TableRow mSambaAccessRight;
    private EditText mSambaUsernameField;
    private EditText mSambaPasswordField;
    private RadioButton mSambaReadOnlyField;
    private RadioButton mSambaReadWriteField;
    private CheckBox mDlnaCheckbox;
    private CheckBox mSambaCheckbox;
    /**
     * Shared model behind every widget; a failed fetch sets it to null, and the getter then
     * replaces it on next access.
     */
    private UsbPortSettingsEntity usbPortSettingsEntity;

    /**
     * Never returns null: if the field was cleared, a new empty entity is created and kept, so
     * refresh and the listeners always have an object to read and write.
     */
    protected UsbPortSettingsEntity getUsbPortSettingsEntity() {
        if (usbPortSettingsEntity == null) {
            usbPortSettingsEntity = new UsbPortSettingsEntity();
        }
        return usbPortSettingsEntity;
    }

    /**
     * Accepts null; the fetch failure path uses this to drop stale settings.
     */
    protected void setUsbPortSettingsEntity(UsbPortSettingsEntity usbPortSettingsEntity) {
        this.usbPortSettingsEntity = usbPortSettingsEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_screen_m7600);

        TextView header = (TextView) findViewById(R.id.header);
        updateScreenHeader(header);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        View logoGoToHome = findViewById(R.id.logo_go_to_home);
        logoGoToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton myMenu = (ImageButton) findViewById(R.id.my_menu);
        myMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        mDlnaInfoHr = (InfoBlockView) findViewById(R.id.usb_dlna_info_hr);
        ImageView mDlnaInfoOpen = (ImageView) findViewById(R.id.usb_dlna_info_open);
        mDlnaInfoOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles using the remembered flag rather than reading the view's visibility.
                showHideDlnaInfoBlock(!isDlnaInfoBlockShown);
            }
        });

        mSambaInfoHr = (InfoBlockView) findViewById(R.id.usb_samba_info_hr);
        ImageView mSambaInfoOpen = (ImageView) findViewById(R.id.usb_samba_info_open);
        mSambaInfoOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideSambaInfoBlock(!isSambaInfoBlockShown);
            }
        });

        mSambaUsername = (TableRow) findViewById(R.id.usb_samba_username);
        mSambaPassword = (TableRow) findViewById(R.id.usb_samba_password);
        mSambaAccessRightHr = (TableRow) findViewById(R.id.usb_samba_access_right_hr);
        mSambaAccessRight = (TableRow) findViewById(R.id.usb_samba_access_right);

        mSambaUsernameField = (EditText) findViewById(R.id.usb_samba_username_field);
        mSambaPasswordField = (EditText) findViewById(R.id.usb_samba_password_field);
        mSambaReadOnlyField = (RadioButton) findViewById(R.id.usb_samba_read_only_field);
        // Writes the choice into the last Samba user, then refreshAccessRight sets both radios
        // from it; the other radio's change fires its own listener, which writes the same value,
        // so the loop ends after one round.
        mSambaReadOnlyField.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUsbPortSettingsEntity().getLastSambaUser().setReadOnly(isChecked);
                refreshAccessRight();
            }
        });
        mSambaReadWriteField = (RadioButton) findViewById(R.id.usb_samba_read_write_field);
        mSambaReadWriteField.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getUsbPortSettingsEntity().getLastSambaUser().setReadOnly(!isChecked);
                refreshAccessRight();
            }
        });

        mDlnaCheckbox = (CheckBox) findViewById(R.id.usb_dlna_checkbox);
        mDlnaCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes the entity; nothing reaches the router until Save.
                getUsbPortSettingsEntity().setDlnaMode(isChecked);
            }
        });
        mSambaCheckbox = (CheckBox) findViewById(R.id.usb_samba_checkbox);
        mSambaCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshSambaForm also rewrites the username and password fields from the entity,
                // so text typed but not yet saved is replaced by the entity's values when this box
                // changes.
                getUsbPortSettingsEntity().setSambaMode(isChecked);
                refreshSambaForm();
            }
        });

        Button mSaveButton = (Button) findViewById(R.id.usb_save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the form, validates, and asks for confirmation before anything is sent.
                updateData();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateScreenTitle(getString(R.string.USB_port_settings));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the settings and replaces
        // any unsaved edits held in the entity.
        fetchData();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // UI UPDATING
    //

    private void refresh() {
        // Setting a checkbox to a different value fires its listener, which writes the same value
        // back into the entity.
        mDlnaCheckbox.setChecked(getUsbPortSettingsEntity().isDlnaMode());
        refreshSambaForm();
    }

    private void refreshSambaForm() {
        boolean isSambaMode = getUsbPortSettingsEntity().isSambaMode();

        // A change here fires the Samba listener, which calls this method again; the second pass
        // sets the same values, so nothing changes further.
        mSambaCheckbox.setChecked(isSambaMode);

        SambaUserEntity sambaUserEntity = getUsbPortSettingsEntity().getLastSambaUser();
        mSambaUsernameField.setText(sambaUserEntity.getUsername());
        mSambaPasswordField.setText(sambaUserEntity.getPassword());
        refreshAccessRight();
        // The four Samba rows are shown only while Samba mode is on.
        showHideSambaForm(isSambaMode);
    }

    private void refreshAccessRight() {
        boolean isSambaReadOnly = getUsbPortSettingsEntity().getLastSambaUser().isReadOnly();
        mSambaReadOnlyField.setChecked(isSambaReadOnly);
        mSambaReadWriteField.setChecked(!isSambaReadOnly);
    }

    /**
     * Both info blocks start hidden; each flag tracks its block so the open icon toggles it.
     */
    private boolean isDlnaInfoBlockShown = false;

    private void showHideDlnaInfoBlock(boolean show) {
        mDlnaInfoHr.setVisibility(show ? View.VISIBLE : View.GONE);
        isDlnaInfoBlockShown = show;
    }

    private boolean isSambaInfoBlockShown = false;

    private void showHideSambaInfoBlock(boolean show) {
        mSambaInfoHr.setVisibility(show ? View.VISIBLE : View.GONE);
        isSambaInfoBlockShown = show;
    }

    private void showHideSambaForm(boolean show) {
        mSambaUsername.setVisibility(show ? View.VISIBLE : View.GONE);
        mSambaPassword.setVisibility(show ? View.VISIBLE : View.GONE);
        mSambaAccessRightHr.setVisibility(show ? View.VISIBLE : View.GONE);
        mSambaAccessRight.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // DATA FETCHING
    //

    private void fetchData() {
        // Loads the current settings; the single parameter passed to execute is the router's web
        // base URL.
        ApiAsyncTask<String, Integer, UsbPortSettingsEntity> asyncTask = new ApiAsyncTask<String, Integer, UsbPortSettingsEntity>() {

            private ProgressDialog mLoadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Stores the dialog in both the activity field and this task, so a save started
                // later cannot change which dialog this task hides.
                mProgressDialog = mLoadingDialog = Utils.showProgressDialog(
                        UsbPortScreen_m7600.this,
                        "",
                        getResources().getString(R.string.loading)
                );
            }

            @Override
            protected UsbPortSettingsEntity doApiCallInBackground(String... params) throws Exception {
                // Falls back to null when no URL parameter was passed.
                Api api = ApiFactory.getM7600NoApiServiceInstance(params != null && params.length > 0 ? params[0] : null);
                return api.getUsbPortSettings();
            }

            @Override
            public void onOk(UsbPortSettingsEntity usbPortSettingsEntity) {
                // The returned entity replaces the current one before the dialog is hidden and the
                // widgets are refreshed from it.
                setUsbPortSettingsEntity(usbPortSettingsEntity);
                Utils.hideDialog(mLoadingDialog);
                refresh();
            }

            @Override
            public void onFailAuth(String s) {
                // Auth failure first resets the screen like a plain failure, then shows a dialog
                // built with the failure text.
                onFail(s);
                showAlertDialogWithExit(getResources().getString(R.string.sorry), s);
            }

            @Override
            public void onFailRouterNotResponsive(String s) {
                onFail(s);
                // Shows the too_many message in the dialog instead of the text passed in.
                showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.too_many));
            }

            @Override
            public void onFail(String s) {
                // Clearing the entity makes refresh show a freshly created empty entity instead of
                // the last loaded settings.
                setUsbPortSettingsEntity(null);
                Utils.hideDialog(mLoadingDialog);
                refresh();
                Utils.showMessageLong(UsbPortScreen_m7600.this, s);
            }
        };
        asyncTask.execute(NetworkInfoFinder.getWebBaseUrl(UsbPortScreen_m7600.this));
    }

    private void updateData() {
        // The text fields are copied into the entity before validation, so even a rejected save
        // leaves the typed values in the entity.
        SambaUserEntity sambaUserEntity = getUsbPortSettingsEntity().getLastSambaUser();
        sambaUserEntity.setUsername(mSambaUsernameField.getText().toString());
        sambaUserEntity.setPassword(mSambaPasswordField.getText().toString());
        if (!isSambaFormValid()) {
            return;
        }

        // Cancel and close do nothing, so the edits stay in the entity and on screen.
        showConfirmAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.confirm_changes_msg), new ConfirmDialogCallback() {
            @Override
            public void onOk() {
                ApiAsyncTask<String, Integer, UsbPortSettingsEntity> asyncTask = new ApiAsyncTask<String, Integer, UsbPortSettingsEntity>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mProgressDialog = Utils.showProgressDialog(
                                UsbPortScreen_m7600.this,
                                "",
                                getResources().getString(R.string.progress_dialog_first_msg)
                        );
                    }

                    @Override
                    protected UsbPortSettingsEntity doApiCallInBackground(String... params) throws Exception {
                        Api api = ApiFactory.getM7600NoApiServiceInstance(params != null && params.length > 0 ? params[0] : null);
                        // Sends the whole current entity, including DLNA mode, Samba mode and the
                        // last Samba user's name, password and access right.
                        return api.updateUsbPortSettings(getUsbPortSettingsEntity());
                    }

                    @Override
                    protected void onPostExecute(UsbPortSettingsEntity usbPortSettingsEntity) {
                        // The save dialog is hidden here, before calling super, instead of in each
                        // result callback.
                        Utils.hideDialog(mProgressDialog);
                        super.onPostExecute(usbPortSettingsEntity);
                    }

                    @Override
                    public void onOk(UsbPortSettingsEntity usbPortSettingsEntity) {
                        // The router's reply becomes the new entity and is shown.
                        setUsbPortSettingsEntity(usbPortSettingsEntity);
                        refresh();
                    }

                    @Override
                    public void onFailAuth(String s) {
                        Utils.showMessageLong(UsbPortScreen_m7600.this, s);
                        showAlertDialogWithExit(getResources().getString(R.string.sorry), s);
                    }

                    @Override
                    public void onFailRouterNotResponsive(String s) {
                        Utils.showMessageLong(UsbPortScreen_m7600.this, s);
                        showAlertDialogWithExit(getResources().getString(R.string.sorry), getResources().getString(R.string.too_many));
                    }

                    @Override
                    public void onFail(String s) {
                        Utils.showMessageLong(UsbPortScreen_m7600.this, s);
                        // Reloads from the router so the screen drops the unsaved state and shows
                        // what the router actually holds.
                        fetchData();
                    }
                };
                asyncTask.execute(NetworkInfoFinder.getWebBaseUrl(UsbPortScreen_m7600.this));
            }

            @Override
            public void onCancel() {
                // do nothing
            }

            @Override
            public void onClosed() {
                // do nothing
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // VALIDATION
    //

    private boolean isSambaFormValid() {
        SambaUserEntity sambaUserEntity = getUsbPortSettingsEntity().getLastSambaUser();
        // With Samba off, the username and password are not checked at all and the save goes
        // ahead.
        if (getUsbPortSettingsEntity().isSambaMode()) {
            // validate samba username
            String username = sambaUserEntity.getUsername();
            // Accepts 3 to 15 ASCII letters or digits: "admin1" passes, "ab" fails as too short,
            // and "user_1" fails on the underscore.
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{3,15}$");
            Matcher matcher = pattern.matcher(username);
            if (!matcher.matches()) {
                Utils.showMessageShort(this, getResources().getString(R.string.usb_samba_username_not_valid));
                return false;
            }

            // validate samba password
            String password = sambaUserEntity.getPassword();
            // Same rule as the username: "pass12" passes, while "p@ss" fails on the "@".
            pattern = Pattern.compile("^[a-zA-Z0-9]{3,15}$");
            matcher = pattern.matcher(password);
            if (!matcher.matches()) {
                Utils.showMessageShort(this, getResources().getString(R.string.usb_samba_password_not_valid));
                return false;
            }
        }
        return true;
    }

    @Override
    public int getScreenTitleImageResId() {
        // Image resource shown with this screen's title.
        return R.drawable.button_usb;
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        // Color resource used as the default background for the title image.
        return R.color.scs;
    }
}
