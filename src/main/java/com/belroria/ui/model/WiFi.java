/*
 * Binds one wireless network's widgets and switches them between a read-only view and an edit
 * view. There is a display text view and a matching edit widget for each of status, SSID,
 * authentication and password. setValues fills both sets from loaded values, and setEditMode swaps
 * which set is visible. When leaving edit mode, it refills the edit widgets from the displayed
 * text, so pending edits are dropped. Switch listeners dim and disable dependent rows, checkArgs
 * validates the edit widgets, and prepareArgs merges them with settings and security JSON into a
 * string map. The text "- - - -" marks an absent value and maps back to an empty edit box.
 */
package com.belroria.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.belroria.Log;
import com.belroria.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import belroria.mywifi.R;

public class WiFi {
    private TextView mTitleField;
    private Context mContext;

    /**
     * Each display view below has a paired edit widget: the display holds the saved state, and the
     * edit widget holds pending input.
     */
    private TextView mStatusField;
    private TextView mSsidField;
    private TextView mAuthStatusField, mPasswordField;

    private Switch mAuthStatusEditField;
    private EditText mPasswordEditField;

    private Switch mStatusEditField;
    private EditText mSsidEditField;

    /**
     * Every field widget must sit directly inside a TableRow, because the listeners and the alpha
     * methods cast getParent() to TableRow. Listeners are registered here, before any values are
     * set, so the setChecked calls in setValues and setEditMode also run them.
     */
    public WiFi(TextView title, TextView status, Switch statusEdit, TextView ssid,
                EditText ssidEdit, TextView authStatus, Switch authStatusEdit,
                TextView password, EditText passwordEdit, Context context) {
        mTitleField = title;
        mContext = context;

        mStatusField = status;
        mStatusEditField = statusEdit;


        mSsidField = ssid;
        mSsidEditField = ssidEdit;

        mAuthStatusField = authStatus;
        mAuthStatusEditField = authStatusEdit;

        mPasswordField = password;
        mPasswordEditField = passwordEdit;

        // The password row is usable only while authentication is on. Otherwise it is dimmed to
        // half opacity and disabled.
        mAuthStatusEditField.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 1);
                    mPasswordEditField.setEnabled(true);
                } else {
                    ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 0.5);
                    mPasswordEditField.setEnabled(false);
                }
            }
        });
        // Turning status on re-enables SSID and authentication, but re-enables the password row
        // only if authentication is also checked, so the password rule from the listener above
        // still holds. Turning status off dims and disables all three rows.
        mStatusEditField.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((TableRow) mSsidEditField.getParent()).setAlpha((float) 1);
                    mSsidEditField.setEnabled(true);
                    ((TableRow) mAuthStatusEditField.getParent()).setAlpha((float) 1);
                    mAuthStatusEditField.setEnabled(true);
                    if (mAuthStatusEditField.isChecked()) {
                        ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 1);
                        mPasswordEditField.setEnabled(true);
                    } else {
                        ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 0.5);
                        mPasswordEditField.setEnabled(false);
                    }
                } else {
                    ((TableRow) mSsidEditField.getParent()).setAlpha((float) 0.5);
                    mSsidEditField.setEnabled(false);
                    ((TableRow) mAuthStatusEditField.getParent()).setAlpha((float) 0.5);
                    mAuthStatusEditField.setEnabled(false);
                    ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 0.5);
                    mPasswordEditField.setEnabled(false);
                }
            }
        });

        // These placeholders stay until setValues runs. setEditMode compares against the same text
        // to recognise an empty value.
        mStatusField.setText("- - - -");
        mSsidField.setText("- - - -");
        mAuthStatusField.setText("- - - -");
        mPasswordField.setText("- - - -");

    }

    public void setValues(boolean status, String ssid, boolean authStatus, String password, boolean isCurrent) {
        Resources r = mContext.getResources();

        // The suffix is appended to whatever title text is already there, so each call with
        // isCurrent true adds it again.
        if (isCurrent) mTitleField.setText(mTitleField.getText() + "  " + r.getString(R.string.current_connection));
        // setChecked triggers the status listener only when the state actually changes. Status is
        // set before authentication, so that listener reads the old authentication state, and the
        // authentication listener then corrects the password row.
        if (status) {
            mStatusField.setText(r.getString(R.string.On));
            mStatusEditField.setChecked(true);
        } else {
            mStatusField.setText(r.getString(R.string.Off));
            mStatusEditField.setChecked(false);
        }

        // A blank value or the literal "NULL" in any case counts as absent. Example: "null" shows
        // "- - - -" and leaves the edit box empty.
        if (!StringUtils.isBlank(ssid) && !"NULL".equalsIgnoreCase(ssid)) {
            mSsidField.setText(ssid);
            mSsidEditField.setText(ssid);
        } else {
            mSsidField.setText("- - - -");
            mSsidEditField.setText("");
        }

        if (authStatus) {
            mAuthStatusField.setText(r.getString(R.string.On));
            mAuthStatusEditField.setChecked(true);
        } else {
            mAuthStatusField.setText(r.getString(R.string.Off));
            mAuthStatusEditField.setChecked(false);
        }

        // The password uses the same absent-value rule as the SSID and is shown in plain text in
        // the display field.
        if (!StringUtils.isBlank(password) && !"NULL".equalsIgnoreCase(password)) {
            mPasswordField.setText(password);
            mPasswordEditField.setText(password);
        } else {
            mPasswordField.setText("- - - -");
            mPasswordEditField.setText("");
        }
    }

    /**
     * editMode is unboxed, so a null argument throws NullPointerException.
     */
    public void setEditMode(Boolean editMode) {
        if (editMode) {

            mStatusField.setVisibility(View.GONE);
            mStatusEditField.setVisibility(View.VISIBLE);
            mSsidField.setVisibility(View.GONE);
            mSsidEditField.setVisibility(View.VISIBLE);
            mAuthStatusField.setVisibility(View.GONE);
            mAuthStatusEditField.setVisibility(View.VISIBLE);
            mPasswordField.setVisibility(View.GONE);
            mPasswordEditField.setVisibility(View.VISIBLE);

            // Listeners fire only on a state change, so entering edit mode reapplies the same
            // enable and dim rules explicitly.
            if (mStatusEditField.isChecked()) {
                ((TableRow) mSsidEditField.getParent()).setAlpha((float) 1);
                mSsidEditField.setEnabled(true);
                ((TableRow) mAuthStatusEditField.getParent()).setAlpha((float) 1);
                mAuthStatusEditField.setEnabled(true);
                if (mAuthStatusEditField.isChecked()) {
                    ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 1);
                    mPasswordEditField.setEnabled(true);
                } else {
                    ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 0.5);
                    mPasswordEditField.setEnabled(false);
                }
            } else {
                ((TableRow) mSsidEditField.getParent()).setAlpha((float) 0.5);
                mSsidEditField.setEnabled(false);
                ((TableRow) mAuthStatusEditField.getParent()).setAlpha((float) 0.5);
                mAuthStatusEditField.setEnabled(false);
                ((TableRow) mPasswordEditField.getParent()).setAlpha((float) 0.5);
                mPasswordEditField.setEnabled(false);
            }
        } else {

            // Leaving edit mode resets each edit widget from its display field, which discards
            // unsaved input. Switches are checked when the display text matches the On resource,
            // ignoring case.
            Resources r = mContext.getResources();

            mStatusField.setVisibility(View.VISIBLE);
            mStatusEditField.setChecked(mStatusField.getText().toString().equalsIgnoreCase(r.getString(R.string.On)));
            mStatusEditField.setVisibility(View.GONE);

            mSsidField.setVisibility(View.VISIBLE);
            mSsidEditField.setVisibility(View.GONE);
            // The box is cleared first, then refilled with the displayed value. The placeholder
            // becomes an empty box, so the SSID check later sees it as blank.
            mSsidEditField.getEditableText().clear();
            mSsidEditField.setText("- - - -".contentEquals(mSsidField.getText()) ? "" : mSsidField.getText().toString());

            mAuthStatusField.setVisibility(View.VISIBLE);
            mAuthStatusEditField.setChecked(mAuthStatusField.getText().toString().equalsIgnoreCase(r.getString(R.string.On)));
            mAuthStatusEditField.setVisibility(View.GONE);

            mPasswordField.setVisibility(View.VISIBLE);
            mPasswordEditField.setVisibility(View.GONE);
            mPasswordEditField.getEditableText().clear();
            mPasswordEditField.setText("- - - -".contentEquals(mPasswordField.getText()) ? "" : mPasswordField.getText().toString());

            // Restores full opacity on the rows holding the display fields, for example after
            // setLoadingAlpha.
            this.setLoadedAlpha();
        }
    }

    /**
     * Column 0 leaves edit mode for every field, like setEditMode(false). Column 1 opens status
     * and SSID for editing, and column 2 opens authentication and password. Any other value does
     * nothing. Cases 1 and 2 do not reapply the enable and dim rules.
     */
    public void setEditMode(int column) {

        switch (column) {
            case 0:
                Resources r = mContext.getResources();

                mStatusField.setVisibility(View.VISIBLE);
                mStatusEditField.setChecked(mStatusField.getText().toString().equalsIgnoreCase(r.getString(R.string.On)));
                mStatusEditField.setVisibility(View.GONE);

                mSsidField.setVisibility(View.VISIBLE);
                mSsidEditField.setVisibility(View.GONE);
                mSsidEditField.getEditableText().clear();
                mSsidEditField.setText("- - - -".contentEquals(mSsidField.getText()) ? "" : mSsidField.getText().toString());

                mAuthStatusField.setVisibility(View.VISIBLE);
                mAuthStatusEditField.setChecked(mAuthStatusField.getText().toString().equalsIgnoreCase(r.getString(R.string.On)));
                mAuthStatusEditField.setVisibility(View.GONE);

                mPasswordField.setVisibility(View.VISIBLE);
                mPasswordEditField.setVisibility(View.GONE);
                mPasswordEditField.getEditableText().clear();
                mPasswordEditField.setText("- - - -".contentEquals(mPasswordField.getText()) ? "" : mPasswordField.getText().toString());
                this.setLoadedAlpha();
                break;
            case 1:
                mStatusField.setVisibility(View.GONE);
                mStatusEditField.setVisibility(View.VISIBLE);

                mSsidField.setVisibility(View.GONE);
                mSsidEditField.setVisibility(View.VISIBLE);
                break;
            case 2:
                mAuthStatusField.setVisibility(View.GONE);
                mAuthStatusEditField.setVisibility(View.VISIBLE);

                mPasswordField.setVisibility(View.GONE);
                mPasswordEditField.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Entry picks the radio band and SSID index: 0 gives 2.4GHZ/1, 1 gives 2.4GHZ/2, 2 gives
     * 5GHZ/3, and 3 gives 5GHZ/4. Any other entry adds neither key. If Mode, SSIDBroadcast or
     * Channel is missing from settings, or Type or Encryption from security, a JSONException
     * propagates to the caller.
     */
    public HashMap<String, String> prepareArgs(int entry, JSONObject jstringSettings, JSONObject jstringSecurity, Handler handler) throws JSONException {
        HashMap<String, String> args = new HashMap<String, String>();

        if(entry == 0){
            args.put("RadioID", "2.4GHZ");
            args.put("SSIDID", "1");
        } else if(entry == 1){
            args.put("RadioID", "2.4GHZ");
            args.put("SSIDID", "2");
        } else if(entry == 2){
            args.put("RadioID", "5GHZ");
            args.put("SSIDID", "3");
        } else if(entry == 3){
            args.put("RadioID", "5GHZ");
            args.put("SSIDID", "4");
        }

        // Boolean values are sent as the strings "true" or "false".
        args.put("RadioEnabled", ""+mStatusEditField.isChecked());
        args.put("Mode", jstringSettings.getString("Mode"));

        // When the edit box is blank, the displayed SSID text is sent instead.
        String ssid = mSsidEditField.getEditableText().toString();
        if (StringUtils.isBlank(ssid)) ssid = mSsidField.getText().toString();
        args.put("SSID", ssid);
        args.put("SSIDBroadcast", "" + jstringSettings.getBoolean("SSIDBroadcast"));
        try {
            // Widths map as follows: 20 gives "0", 40 gives "1", and 80 or 0 give "2". Any other
            // number adds no ChannelWidth key. A missing or non-numeric width falls back to "2" in
            // the catch. Example: 40 sends "1".
            int width = jstringSettings.getInt("ChannelWidth");
            if (width == 0) args.put("ChannelWidth", "2");
            else if (width == 20) args.put("ChannelWidth", "0");
            else if (width == 40) args.put("ChannelWidth", "1");
            else if (width == 80) args.put("ChannelWidth", "2");
        } catch (JSONException je) {
            args.put("ChannelWidth", "2");
        }
        args.put("Channel", "" + jstringSettings.getInt("Channel"));

        //Security
        args.put("AuthenticationEnabled", "" + mAuthStatusEditField.isChecked());
        // The key is sent exactly as typed, even when authentication is switched off, with no
        // fallback to the display field.
        String password = mPasswordEditField.getEditableText().toString();
        args.put("Key", password);
        String type = jstringSecurity.getString("Type");
        // A blank or "NULL" security type defaults to WPA2-PSK, and a blank or "NULL" encryption
        // defaults to AES.
        if (StringUtils.isBlank(type) || "NULL".equalsIgnoreCase(type)) type = "WPA2-PSK";
        args.put("Type", type);
        String encryption = jstringSecurity.getString("Encryption");
        if (StringUtils.isBlank(encryption) || "NULL".equalsIgnoreCase(encryption))
            encryption = "AES";
        args.put("Encryption", encryption);
        // Blank RADIUS values are sent as the text "NULL". If any lookup throws, the error is only
        // logged, and keys added before it stay in the map. Example: a missing RadiusPort keeps
        // Enable802.1x and RadiusIP but leaves out RadiusPort and RadiusPassword.
        try {
            String enable = jstringSecurity.getString("Enable802.1x");
            if (StringUtils.isBlank(enable)) enable = "NULL";
            args.put("Enable802.1x", enable);
            String ip = jstringSecurity.getString("RadiusIP");
            if (StringUtils.isBlank(ip)) ip = "NULL";
            args.put("RadiusIP", ip);
            String port = jstringSecurity.getString("RadiusPort");
            if (StringUtils.isBlank(port)) port = "NULL";
            args.put("RadiusPort", port);
            String pw = jstringSecurity.getString("RadiusPassword");
            if (StringUtils.isBlank(pw)) pw = "NULL";
            args.put("RadiusPassword", pw);
        } catch (Exception ex) {
            Log.e(ex);
        }

        return args;
    }

    /**
     * Dims the display rows to half opacity while values load; setLoadedAlpha undoes it.
     */
    public void setLoadingAlpha() {
        ((TableRow) mStatusField.getParent()).setAlpha((float) 0.5);
        ((TableRow) mSsidField.getParent()).setAlpha((float) 0.5);
        ((TableRow) mAuthStatusField.getParent()).setAlpha((float) 0.5);
        ((TableRow) mPasswordField.getParent()).setAlpha((float) 0.5);
    }

    public void setLoadedAlpha() {
        ((TableRow) mStatusField.getParent()).setAlpha((float) 1);
        ((TableRow) mSsidField.getParent()).setAlpha((float) 1);
        ((TableRow) mAuthStatusField.getParent()).setAlpha((float) 1);
        ((TableRow) mPasswordField.getParent()).setAlpha((float) 1);
    }

    /**
     * Returns "OK" or a user-facing message. The SSID is checked first. The password is checked
     * only when the authentication switch is on, and its length is measured after trimming, so "
     * abcdefg  " (7 characters) fails. The status switch is not considered.
     */
    public String checkArgs() {
        String result = "";

        String ssid = mSsidEditField.getEditableText().toString();
        if(StringUtils.isBlank(ssid)) result = "The network name cannot be empty.";
        else {
            if (mAuthStatusEditField.isChecked()) {
                String password = mPasswordEditField.getEditableText().toString();
                if(StringUtils.isBlank(password)) result = "The password cannot be empty.";
                else if(password.trim().length() < 8) result = "The password should be at least 8 characters long.";
                else result = "OK";
            } else {
                result = "OK";
            }
        }

        return result;
    }

    /**
     * Reads the saved state by matching the display text against the On resource.
     * isNewStatusEnabled below reads the pending switch instead.
     */
    public boolean isStatusEnabled() {
        return mStatusField.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.On));
    }

    public boolean isNewStatusEnabled() {
        return mStatusEditField.isChecked();
    }

    public boolean isNewAuthStatusEnabled() {
        return mAuthStatusEditField.isChecked();
    }

    /**
     * Returns the edit box text untrimmed, which can be empty when the display showed the
     * placeholder.
     */
    public String getNewPassword() {
        return mPasswordEditField.getEditableText().toString();
    }

    public String getNewSsid() {
        return mSsidEditField.getEditableText().toString();
    }
}
