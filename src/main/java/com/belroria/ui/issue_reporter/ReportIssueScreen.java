/*
 * Activity that hosts the issue-reporting pages in a ViewPager, with a CirclePageIndicator bound
 * to the same pager. onCreate hides the action bar and the menu button and makes the logo finish
 * the activity. It also builds the page adapter from the support fragment manager. Sending mail
 * goes through sendEmail, which moves the pager to the page at index 2 and passes the Mail to that
 * page's fragment. The screen title text is set later, in onPostCreate, while the title image and
 * colour come from the two ScreenTitleAwareScreen getters.
 */
package com.belroria.ui.issue_reporter;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belroria.ui.common.BaseFragmentActivity;
import com.belroria.ui.common.CirclePageIndicator;
import com.belroria.ui.common.ScreenTitleAwareScreen;
import com.belroria.utils.Mail;

import belroria.mywifi.R;

/**
 * Keeps the pager, its adapter and the indicator as fields so that sendEmail and getViewPager can
 * reach them after onCreate has run.
 */
public class ReportIssueScreen extends BaseFragmentActivity implements EmailerInterface, ScreenTitleAwareScreen {
    private View logo_go_to_home;
    private View my_menu;
    private ReportIssueScreen refToThis;
    private ViewPager mPager;
    private IssueReporterPageAdapter mAdapter;
    private TextView header;
    private CirclePageIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_issue_reporter_screen);

        this.refToThis = this;

        header = (TextView) findViewById(R.id.header);

        updateTitle(header);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }

        ImageButton menu = (ImageButton) findViewById(R.id.my_menu);
        menu.setVisibility(View.GONE);

        logo_go_to_home = (View) findViewById(R.id.logo_go_to_home);
        logo_go_to_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refToThis.finish();
            }
        });

        my_menu = (View) findViewById(R.id.my_menu);
        my_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMenu(v);
            }
        });

        // The support fragment manager is used because the pages are support-library Fragments, as
        // IssueReporterPage_4_NotSent shows.
        mAdapter = new IssueReporterPageAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager_issue_reporter);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_issue_reporter);


        mIndicator.setViewPager(mPager);
        // The page-change listener is set on the indicator, not on the pager, and all three of its
        // callbacks are empty, so page changes trigger no extra work here.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has completed, so the title is applied only once the layout and
        // base-activity setup are in place.
        updateScreenTitle(getString(R.string.report_issue));
    }

    /**
     * Exposes the pager so that code holding this activity can read or change the current page.
     */
    public ViewPager getViewPager() {
        return this.mPager;
    }


    /**
     * Index 2 serves both as the fragment looked up and as the page scrolled to, so the two must
     * stay in step if pages are reordered. The cast throws ClassCastException if the adapter
     * returns a different fragment type at that index.
     */
    public void sendEmail(final Mail m) {
        IssueReporterPage_2_Sending fragment = (IssueReporterPage_2_Sending) ((IssueReporterPageAdapter) mPager
                .getAdapter())
                .getInstantiatedFragment(2);
        mPager.setCurrentItem(2, true);
        fragment.sendEmail(m);
    }


    /**
     * Supplies the drawable shown next to the screen title; the method below supplies its default
     * background colour.
     */
    @Override
    public int getScreenTitleImageResId() {
        return (R.drawable.mail);
    }

    @Override
    public int getScreenTitleImageBackgroundColorResIdDefault() {
        return (R.color.azure);
    }
}
