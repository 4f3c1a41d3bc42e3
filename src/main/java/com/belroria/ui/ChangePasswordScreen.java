/*
 * Screen where the user types the current password and the new one twice, and the router login
 * password is then changed. The save button validates the fields and opens a confirmation dialog.
 * Its positive button stores the old and new values in requestArgs and opens progress dialog 0.
 * Opening that dialog starts a ProgressThread whose ticks drive progressThreadHandler. The
 * startQueries override sends the change over the daemon API or straight to the router, choosing
 * by the USEAPI preference and the model. Replies land in saveHandler or saveHandler_noapi, and a
 * tick of 45 closes the progress dialog and shows the success dialog.
 */
package com.belroria.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.belroria.invocation.HttpHandlerThread;
import com.belroria.invocation.m7600.PWSetter_m7600;
import com.belroria.invocation.noapi.PWSetter;
import com.belroria.ui.common.BaseActivitySafeStop;
import com.belroria.ui.common.InfoBlockView;
import com.belroria.ui.common.ProgressThread;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.AlertDialogFactory;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;
import com.belroria.utils.ValidatorUtility;

import java.util.HashMap;

import belroria.mywifi.R;

public class ChangePasswordScreen extends BaseActivitySafeStop implements ScreenTitleAwareScreen {

    /**
     * Used both as the log tag and inside the analytics event labels.
     */
    private final String TAG = ChangePasswordScreen.class.getSimpleName()+" -> ";
    private ImageButton my_menu;
    private TextView header;
    private Tracker tracker;
    /**
     * Lets the anonymous listeners and handlers finish this activity.
     */
    private ChangePasswordScreen referenceToThis;
    /**
     * Filled with the keys OldPw and NewPw when the save is confirmed, then read by startQueries.
     */
    private HashMap<String,String> requestArgs;
    private AlertDialog saveDialog;
    private Handler saveHandler;
    private Handler saveHandler_noapi;
    private AlertDialog alertSaveOKWithExit;
    private ProgressDialog progressDialog;
    private ProgressThread progressThread;
    private Handler progressThreadHandler;
    private ActionBar actionBar;
    private ImageView info_1;
    private ImageView info_2;
    private View logo_go_to_home;
    private Button saveNowButton;
    private AlertDialog alertSavePwFailed;
    private EditText current_password;
    private EditText new_password;
    private EditText new_password_repeat;
    private CheckBox showPasswordCheckBox;
    private InfoBlockView current_pw_info_1;
    private InfoBlockView new_pw_info_1;
    /**
     * Set once in onCreate from the saved model name; when true, startQueries uses PWSetter_m7600.
     */
    private boolean mIsWlm7600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changepassword_screen);

        referenceToThis = this;
        mIsWlm7600 = Utils.isWlm7600(super.getPreferences().getString("ModelName", ""));

        header = (TextView)findViewById(R.id.header);
        updateScreenHeader(header);

        getActionBar().hide();

        my_menu = (ImageButton) findViewById(R.id.my_menu);
        my_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        logo_go_to_home = (View)findViewById(R.id.logo_go_to_home);
        logo_go_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referenceToThis.finish();
            }
        });

        current_password = (EditText) findViewById(R.id.current_password);
        new_password = (EditText) findViewById(R.id.new_password);
        new_password_repeat = (EditText) findViewById(R.id.new_password_repeat);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.showPasswordCheckBox);

        showPasswordCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if(isChecked) {
                    // All three fields switch together, so the checkbox shows or masks every
                    // password at once.
                    current_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    new_password_repeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {

                    current_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new_password_repeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }

            }

        });

        saveNowButton = (Button) findViewById(R.id.saveNowButton);
        saveNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.pause();
                Log.d(TAG, "saveNowButton clicked!");

                // Returns the literal "OK" when the fields pass; any other string is a message
                // shown to the user as a toast.
                String ok = ValidatorUtility.validatePasswords(
                        getResources(), current_password, new_password, new_password_repeat);

                if (ok.equals("OK")) {
                    // saveDialog is assigned later in onCreate, but this listener can only run
                    // after onCreate has returned, so the field is set by then.
                    saveDialog.show();
                } else {
                    Log.d(TAG, ok);
                    Toast.makeText(ChangePasswordScreen.this, ok, Toast.LENGTH_SHORT).show();
                }
            }
        });

        requestArgs = new HashMap<String,String>();
        saveDialog = new AlertDialog.Builder(this).create();
        saveDialog.setTitle(getResources().getString(R.string.alert));
        saveDialog.setMessage(getResources().getString(R.string.dialog_change_pw));

        saveDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_and_save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mEasyTracker.send(MapBuilder.createEvent("button", "save",
                                "DM:" + TAG
                                        + "confirmed change password",
                                null).build());
                        Log.i(TAG, "Save clicked");
                        requestArgs.put("OldPw", current_password.getEditableText().toString());
                        // The new password is read from the repeat field.
                        requestArgs.put("NewPw", new_password_repeat.getEditableText().toString());

                        prepare(1);
                        initilize();
                        // showDialog builds dialog 0 through onCreateDialog the first time, and
                        // calls onPrepareDialog on every showing, which starts a new progress
                        // thread.
                        showDialog(0);
                    }

                });

        saveDialog.setButton(Dialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancelling only records the event; no request is sent and requestArgs is
                    // left as it was.
                    public void onClick(DialogInterface dialog, int which) {
                        mEasyTracker.send(MapBuilder.createEvent("button", "save",
                                "DM:" + TAG
                                        + "cancelled change password",
                                null).build());
                        Log.i(TAG, "Cancel clicked");


                    }
                });
        // The confirmation can be closed only by one of its two buttons.
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setCancelable(false);

        alertSavePwFailed = AlertDialogFactory.getInstanceOf_alertSavePwFailed(this);

        saveHandler = new Handler() {
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                // Both reply handlers differ only in the label and the result key passed to
                // extractJSON.
                extractJSON("saveHandler", "ChangeLoginPwResult", msg);
            }
        };

        saveHandler_noapi = new Handler() {
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                extractJSON("saveHandler_noapi", "PWSetterResult", msg);
            }
        };

        alertSaveOKWithExit = AlertDialogFactory.getInstanceOf_alertSaveOKWithExitPWChanged(this);

        progressThreadHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The running total comes from the progress thread; 35 switches to the final
                // message and 45 ends the wait.
                int total = msg.getData().getInt("total");
                progressDialog.setProgress(total);
                if (total == 35)
                    progressDialog.setMessage(getResources().getString(R.string.progress_dialog_last_msg));

                if (total == 45) {
                    progressThread.setState(ProgressThread.DONE);
                    progressDialog.dismiss();
                    Log.d(TAG, "upgradeHandler: job completed!");

                    // If the success dialog cannot be shown, the screen is closed instead.
                    try {
                        alertSaveOKWithExit.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        referenceToThis.finish();
                    }
                }

            }
        };

        info_1 = (ImageView) findViewById(R.id.info_1);
        current_pw_info_1 = (InfoBlockView) findViewById(R.id.current_pw_info_1);

        info_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each info icon toggles its help block between shown and gone.
                if (current_pw_info_1.getVisibility() == View.GONE)
                    current_pw_info_1.setVisibility(View.VISIBLE);
                else
                    current_pw_info_1.setVisibility(View.GONE);

            }
        });

        info_2 = (ImageView) findViewById(R.id.info_2);
        new_pw_info_1 = (InfoBlockView) findViewById(R.id.new_pw_info_1);

        info_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_pw_info_1.getVisibility() == View.GONE)
                    new_pw_info_1.setVisibility(View.VISIBLE);
                else
                    new_pw_info_1.setVisibility(View.GONE);

            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateScreenTitle(getString(R.string.change_pw_screen_title));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 0 yields a null dialog.
        ProgressDialog dialog = null;
        switch (id) {
            case 0: {
                Log.e(TAG, "onCreateDialog(0)");
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener(null);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
                dialog = progressDialog;
                break;
            }


        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        switch (id) {
            case 0: {
                Log.e(TAG, "onPrepareDialog(0)");
                // Runs on every showDialog(0), so each save resets the message and starts a fresh
                // ProgressThread on the dialog kept in progressDialog.
                progressDialog.setMessage(getResources().getString(R.string.progress_dialog_first_msg));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.setOnKeyListener(null);
                progressThread = new ProgressThread(progressThreadHandler);
                progressThread.start();
                break;
            }
        }

    }






    @Override
    protected void stopSaveDialog() {
        progressDialog.dismiss();
        progressThread.setState(ProgressThread.DONE);
        current_password.requestFocus();
    }

    @Override
    protected void startQueries() {

        // Without a stored USEAPI flag the direct, non-API path is taken.
        if (super.getPreferences().getBoolean("USEAPI", false)) {
            new HttpHandlerThread(NetworkInfoFinder.getDaemonAddress(this.getApplication()), "ChangeLoginPw", requestArgs, saveHandler).start();
        } else {
            String oldPw = requestArgs.get("OldPw");
            String newPw = requestArgs.get("NewPw");
            String mModel = super.getPreferences().getString("ModelName", "");
            // A blank saved model is passed on as null rather than as an empty string.
            if (StringUtils.isBlank(mModel))
                mModel = null;

            if (mIsWlm7600) {
                // The 7600 path also sends the login password stored in preferences, ahead of the
                // typed old and new passwords; the log lines mask every value.
                String oldPwSaved = super.getPreferences().getString("password", "");
                Log.v(TAG,"oldPwSaved= ***");
                Log.v(TAG,"oldPw= ***");
                new PWSetter_m7600(saveHandler_noapi, this).execute(new String[]{oldPwSaved, oldPw, newPw});
            } else {
                // Array order is old password, new password, model.
                new PWSetter(saveHandler_noapi, this).execute(new String[]{oldPw, newPw, mModel});
            }
        }

    }

    @Override
    protected void updateUI() {
    }

    /**
     * Supplies the title image for the shared screen title.
     */
    @Override
    public int getScreenTitleImageResId() {
        return R.drawable.button_update_pw;
    }

    /**
     * Supplies the default background color behind the title image.
     */
    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return R.color.pw;
    }



}
