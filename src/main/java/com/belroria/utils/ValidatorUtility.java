/*
 * Supplies input checks for form fields: TextWatcher factories that enforce a rule while the user
 * types, and one-shot checks that return a message or a boolean. Each watcher keeps the last
 * accepted text in mPreviousText and, in afterTextChanged, either stores the new text or replaces
 * the whole field with the stored text and shows a toast. Because that replace edits the same
 * Editable, the watcher runs again on the restored text, which passes and ends the cycle. The
 * remaining helpers convert MAC strings and JSON values.
 */
package com.belroria.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.json.JSONObject;

import belroria.mywifi.R;

public class ValidatorUtility {
    private static final String TAG = ValidatorUtility.class.getSimpleName();

    public static TextWatcher getIPAddressValidator(final Context context) {

        final Resources r = context.getResources();

        final Pattern PARTIAl_IP_ADDRESS = Pattern.compile("^((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])\\.){0,3}((25[0-5]|2[0-4][0-9]|[0-1][0-9]{2}|[1-9][0-9]|[0-9])){0,1}$");

        return new TextWatcher() {

            // Starts empty, so a first edit that fails the pattern clears the field.
            private String mPreviousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable input) {
                if (PARTIAl_IP_ADDRESS.matcher(input).matches()) {
                    mPreviousText = input.toString();
                } else {
                    input.replace(0, input.length(), mPreviousText);
                    Toast.makeText(context, r.getString(R.string.invalid_ip), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public static TextWatcher getLengthValidator(final Context context, final int maxLenght) {

        final Resources r = context.getResources();

        return new TextWatcher() {
            private String mPreviousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked; any characters are allowed.
                if (s.toString().length() <= maxLenght) {
                    mPreviousText = s.toString();
                } else {
                    s.replace(0, s.length(), mPreviousText);
                    Toast.makeText(context, r.getString(R.string.only) + " " + maxLenght + " " + r.getString(R.string.characters_allowed), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public static TextWatcher getAlphannumericAndDashValidatorWithLimit(final Context context, final int maxLenght) {

        final Resources r = context.getResources();


        final Pattern pattern = Pattern.compile("^[0-9a-zA-Z-]+$");

        return new TextWatcher() {
            private String mPreviousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int l = s.toString().length();

                // An empty field is always accepted, since the pattern needs at least one
                // character.
                if (l == 0) {
                    mPreviousText = s.toString();
                } else if (pattern.matcher(s).matches() && l <= maxLenght) {
                    mPreviousText = s.toString();
                } else {
                    // Length is tested first, so the toast names the length limit whenever the
                    // text is too long, even if it also has bad characters. With maxLenght 4,
                    // ab-cd gets the length toast and ab_c the character toast.
                    if (l > maxLenght) {
                        s.replace(0, s.length(), mPreviousText);
                        Toast.makeText(context, r.getString(R.string.only) + " " + maxLenght + " " + r.getString(R.string.characters_allowed), Toast.LENGTH_SHORT).show();

                    } else {
                        s.replace(0, s.length(), mPreviousText);
                        Toast.makeText(context, r.getString(R.string.only_alphanumeric), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    public static TextWatcher getAlphannumericDashAndUnderscoreValidatorWithLimit(final Context context, final int maxLenght) {

        final Resources r = context.getResources();
        // Same flow as the dash-only validator above, with a wider character class; the
        // invalid-character toast reuses the only_alphanumeric message.
        final Pattern pattern = Pattern.compile("^[0-9a-zA-Z-_]+$");

        return new TextWatcher() {
            private String mPreviousText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                int l = s.toString().length();

                if (l == 0) {
                    mPreviousText = s.toString();
                } else if (pattern.matcher(s).matches() && l <= maxLenght) {
                    mPreviousText = s.toString();
                } else {
                    if (l > maxLenght) {
                        s.replace(0, s.length(), mPreviousText);
                        Toast.makeText(context, r.getString(R.string.only) + " " + maxLenght + " " + r.getString(R.string.characters_allowed), Toast.LENGTH_SHORT).show();

                    } else {
                        s.replace(0, s.length(), mPreviousText);
                        Toast.makeText(context, r.getString(R.string.only_alphanumeric), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Checks the three fields in order and returns the first problem found, or OK: each must hold
     * 1 to 29 characters, and the new and confirmation texts must be equal. Example: current abc
     * with an empty new field returns mandatory_new_pw and the confirmation is never read. The
     * current password is only checked for length here.
     */
    public static String validatePasswords(Resources r, EditText current_pw, EditText new_pw, EditText confirm_pw) {

        String is_valid;

        int curr_pw_lenght = current_pw.getEditableText().length();

        is_valid = "OK";

        if (curr_pw_lenght == 0) {
            is_valid = r.getString(R.string.mandatory_current_pw);
        } else if (curr_pw_lenght >= 30) {
            is_valid = r.getString(R.string.current_pw_limits);
        } else {
            int new_pw_lenght = new_pw.getEditableText().length();

            if (new_pw_lenght == 0) {
                is_valid = r.getString(R.string.mandatory_new_pw);
            } else if (new_pw_lenght >= 30) {
                is_valid = r.getString(R.string.new_pw_limits);
            } else {
                int conf_pw_lenght = confirm_pw.getEditableText().length();
                if (conf_pw_lenght == 0) {
                    is_valid = r.getString(R.string.mandatory_confirm_pw);
                } else if (conf_pw_lenght >= 30) {
                    is_valid = r.getString(R.string.confirm_pw_limits);
                } else if (!new_pw.getEditableText().toString().equals(confirm_pw.getEditableText().toString())) {
                    is_valid = r.getString(R.string.not_matching_pw);
                }
            }
        }
        return is_valid;
    }

    public static boolean isValidMacAddress(String macAddress) {
        // Six two-digit hex pairs separated by colon or dash; separators may be mixed, so
        // aa:bb-cc:dd:ee:ff matches.
        final Pattern MAC_ADDRESS =
                Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");

        return MAC_ADDRESS.matcher(macAddress).matches();
    }

    /**
     * Case-insensitive, so NULL, null and Null all become empty; a Java null passes through
     * unchanged.
     */
    public static String removeNULL(String value) {
        return "NULL".equalsIgnoreCase(value) ? "" : value;
    }

    /**
     * Returns null when the key is absent or reading it throws, since removeNULL leaves null as
     * is; a stored text of null in any case becomes empty.
     */
    public static String getStringAndRemoveNULL(JSONObject o, String key) {
        String gotValue = null;
        try {
            if (o.has(key))
                gotValue = o.getString(key);
        } catch (Exception e) {
            Log.w(TAG, "Can't get string value for " + key, e);
        }
        return removeNULL(gotValue);
    }

    /**
     * Inserts a colon after every two characters of a 12-character string, e.g. 001122AABBCC
     * becomes 00:11:22:AA:BB:CC; any other length or null gives empty. The characters are not
     * checked for hex.
     */
    public static String addDotsToMacAddress(String mac) {
        String newMac = "";
        if (mac != null) {
            if (mac.length() == 12) {
                newMac = mac.substring(0, 2) + ":" +
                        mac.substring(2, 4) + ":" +
                        mac.substring(4, 6) + ":" +
                        mac.substring(6, 8) + ":" +
                        mac.substring(8, 10) + ":" +
                        mac.substring(10, 12);
            }
        }
        return newMac;
    }

    /**
     * Returns the message for the first empty field in the order server name, workgroup, username,
     * password, or OK when all four hold text; only emptiness is checked.
     */
    public static String isValidSambaServerConfiguration(Resources r, EditText server_name, EditText workgroup, EditText username, EditText new_pw) {
        String error = "";

        int y = server_name.getText().toString().length();
        if (y == 0) {
            error = r.getString(R.string.mandatory_server_name);
        } else {
            y = workgroup.getText().toString().length();
            if (y == 0) {
                error = r.getString(R.string.mandatory_workgroup);
            } else {
                y = username.getText().toString().length();
                if (y == 0) {
                    error = r.getString(R.string.mandatory_username);
                } else {
                    y = new_pw.getText().toString().length();
                    if (y == 0) {
                        error = r.getString(R.string.mandatory_password);
                    } else {
                        error = "OK";
                    }
                }
            }
        }
        return error;
    }
}
