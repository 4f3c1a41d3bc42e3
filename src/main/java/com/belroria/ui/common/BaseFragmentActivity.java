/*
 * Sets the screen theme from the shared preferences, styles the window and the optional title bar,
 * and reports activity start and stop to EasyTracker. The options menu and the popup from showMenu
 * inflate the same menu resource, and both go through onOptionsItemSelected. Help splits the
 * stored "ModelName" into a model and a version. HelpFinderThread then looks up the model off the
 * UI thread and passes an ID back to a Handler, which builds a localized help URL. Call
 * getPreferences only after onCreate has assigned mPreferences, or it throws.
 */
package com.belroria.ui.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.belroria.Log;
import com.belroria.ui.issue_reporter.ReportIssueScreen;
import com.belroria.ui.settings.EditSettingsScreen;
import com.belroria.utils.FontUtils;
import com.belroria.utils.HelpFinderThread;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.util.Locale;

import belroria.mywifi.R;

/**
 * Base activity of application which contains menu.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
        PopupMenu.OnMenuItemClickListener {

    /**
     * Prefix for the debug log lines written by the help handler in onOptionsItemSelected.
     */
    private static final String LOG_PREFIX = BaseFragmentActivity.class
            .getSimpleName() + " -> ";

    // ///////////////////////////FIELDS///////////////////////////////////////

    private TextView mScreenTitleField;
    /**
     * Assigned in onCreate and read only through getPreferences, which throws while it is still
     * null.
     */
    private SharedPreferences mPreferences;

    /**
     * Protected so that subclasses can send their own events; it is set in onCreate before
     * onStart, onStop or any menu event uses it.
     */
    protected EasyTracker mEasyTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are assigned before the theme lookup, because Utils.getThemeResId reads them
        // through getPreferences, which would throw on a null field.
        mEasyTracker = EasyTracker.getInstance(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final int themeId = Utils.getThemeResId(getPreferences());
        // setTheme must come before super.onCreate and before any subclass inflates its layout; a
        // theme set later would not apply to views that already exist.
        setTheme(themeId);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after the subclass onCreate has set its content view, so the decor
        // view already holds the whole layout that receives the font.
        FontUtils.setRobotoFont(this, getWindow().getDecorView());

        // Only screens that implement ScreenTitleAwareScreen get a title image and a title field;
        // on other screens mScreenTitleField stays null, and updateScreenTitle does nothing.
        if (this instanceof ScreenTitleAwareScreen) {
            ScreenTitleAwareScreen ours = (ScreenTitleAwareScreen) this;

            ImageView screenTitleImage = (ImageView) findViewById(R.id.screen_title_image);
            // A layout without this view is skipped quietly, and the same applies to the title
            // field below.
            if (screenTitleImage != null) {
                Resources r = getResources();
                screenTitleImage.setImageDrawable(r.getDrawable(ours
                        .getScreenTitleImageResId()));
                final java.lang.String modelName = getPreferences().getString(
                        "ModelName", "");
                // An empty or missing model name is passed to isGreyhound as ""; the background
                // colour is applied only when that check returns false.
                if (!Utils.isGreyhound(modelName)) {
                    screenTitleImage.setBackgroundColor(r
                            .getColor(ours
                                    .getScreenTitleImageBackgroundColorResIdDefault()));
                }
            }

            mScreenTitleField = (TextView) findViewById(R.id.screen_title_field);
            if (mScreenTitleField != null) {
                Typeface roboto = Typeface.createFromAsset(getAssets(),
                        "fonts/RobotoCondensed-Bold.ttf");
                mScreenTitleField.setTypeface(roboto);
            }

        }
    }

    public void onStart() {
        super.onStart();

        // Google Analytics
        mEasyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        // Google Analytics
        mEasyTracker.activityStop(this);

        // An exception from super.onStop() is logged, not rethrown.
        try {
            super.onStop();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Delegates to Utils, which writes the header text into the given field from the preferences
     * and resources.
     */
    protected void updateTitle(final TextView headerField) {
        Utils.updateScreenHeaderAndGetModelDescription(headerField,
                getPreferences(), getResources());
    }

    /**
     * No-op when the screen is not title-aware or its layout has no title field.
     */
    protected void updateScreenTitle(final String titleText) {
        if (mScreenTitleField != null) {
            mScreenTitleField.setText(titleText);
        }
    }

    /**
     * Get it always by this method. Before this method will be called,
     * <b>SharedPreferences must be initialized</b> - typically in onCreate()
     * method on the screens. Otherwise {@link IllegalStateException} will be
     * thrown.
     * 
     * @return preferences
     */
    public SharedPreferences getPreferences() {
        if (mPreferences == null) {
            throw new IllegalStateException(
                    "SharedPreferences have not been initialized. Initialize it first in the onCreate() method.");
        }
        return mPreferences;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu contextMenu) {
        MenuInflater inflater = getMenuInflater();
        // The same menu resource is inflated by showMenu, so the item IDs handled in
        // onOptionsItemSelected serve both the options menu and the popup.
        inflater.inflate(R.menu.menu, contextMenu);
        return super.onCreateOptionsMenu(contextMenu);
    }

    /*
     * Action menu (Settings, Help and Report issue).
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();
        switch (id) {
        case R.id.settings:
            // Google Analytics
            mEasyTracker.send(MapBuilder.createEvent("menu", "settings", "",
                    null).build());
            Intent intent = new Intent(this, EditSettingsScreen.class);
            startActivity(intent);
            return true;
        case R.id.help:
            // Google Analytics
            mEasyTracker.send(MapBuilder.createEvent("menu", "help", "", null)
                    .build());

            // A missing value defaults to "", which StringUtils.isBlank treats as blank, so that
            // case opens the generic help page.
            final String modelName = getPreferences().getString(
                    "ModelName", "");

            // A blank model, or one without a "v", opens the generic help page. The break then
            // falls through to super.onOptionsItemSelected, so this case returns the superclass
            // result instead of true.
            if (StringUtils.isBlank(modelName) || !modelName.contains("v")) {
                Intent intent2 = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor.example/en/are-you-looking-for-a-solutionno-problem/71"));
                startActivity(intent2);
                break;
            } else {
                final String model;
                // The model is the text before the first "/" if there is one, otherwise the text
                // before the first "v"; the version always starts at the first "v". For "X100v23":
                // model "X100", version "v23".
                if (modelName.contains("/")) {
                    model = modelName.substring(0, modelName.indexOf("/"));
                } else {
                    model = modelName.substring(0, modelName.indexOf("v"));
                }
                final String version = modelName.substring(modelName
                        .indexOf("v"));

                // A no-argument Handler binds to the looper of the calling thread, here the UI
                // thread, so handleMessage can call startActivity.
                final Handler helpHandler = new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        // getDisplayLanguage names the language in the default locale's own
                        // language, so the checks match native names such as "italiano" or
                        // "Deutsch"; every unmatched name becomes "en".
                        String language = java.util.Locale.getDefault()
                                .getDisplayLanguage();
                        Log.d(LOG_PREFIX + "detected language: " + language);
                        if (language.equals("italiano")) {
                            // it
                            language = "it";
                        } else if (language.equals("Deutsch")) {
                            // de
                            language = "de";
                        } else if (language.contains("espa")) {
                            // es
                            language = "es";
                        } else if (language.contains("fran")) {
                            // fr
                            language = "fr";
                        } else if (language.contains("Nederlands")) {
                            // nl
                            language = "nl";
                        } else if (language.contains("portugu")) {
                            // pt
                            language = "pt";
                        } else {
                            // en
                            language = "en";
                        }

                        // The ID comes from the message's data bundle; a "Product not found"
                        // result always opens a fixed English page, whatever the device language.
                        final String id = msg.getData().getString("ID");
                        final String url;
                        if (id.contains("Product not found")) {
                            // english
                            url = "http://www.vendor.example/en/help-with-your-vendor-product-no-problem/95?t=0";
                        } else {

                            // other language
                            url = "http://www.vendor.example/"
                                    + language
                                    + "/do-you-need-help-with-your-vendor-product-no-problem/97?product="
                                    + id + "&version=V" + version.substring(1, 2)
                                    + "-" + version.substring(2);
                        }

                        Intent intent2 = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent2);
                    }
                };
                // The lookup for the model runs on its own thread, and its result reaches
                // helpHandler as a Message.
                new HelpFinderThread(helpHandler, model).start();
            }

            // Returns at once; the browser opens later, when helpHandler receives the lookup
            // result.
            return true;
        case R.id.report_an_issue:
            // Google Analytics
            mEasyTracker.send(MapBuilder.createEvent("menu", "report_an_issue",
                    "", null).build());
            Intent intentReportIssue = new Intent(this, ReportIssueScreen.class);
            startActivity(intentReportIssue);
            return true;
        default:
            break;
        }
        // Reached by unknown items and by the generic-help break, so the superclass decides the
        // return value in those cases.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Routes popup selections into the same switch as the options menu.
        return onOptionsItemSelected(item);
    }

    /**
     * The popup is anchored to v, and this activity is its click listener.
     */
    protected void showMenu(final View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu);
        popup.show();
    }
}
