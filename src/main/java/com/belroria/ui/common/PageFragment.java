/*
 * Shows one dashboard page as a two-column grid whose tiles come from ImageAdapter for this page
 * number, and turns a tap into a screen launch. A tap dims the tile; 40 ms later a posted Runnable
 * restores it and starts the activity chosen by grid position and page number. Page 0 holds Wi-Fi,
 * guest Wi-Fi, cloud security, firmware, password and QR; page 1 holds reboot, status, USB,
 * wizard, network map and analyzer. The page number travels in the fragment arguments, and the
 * USEAPI preference is read once per view creation.
 */
package com.belroria.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belroria.ui.ChangePasswordScreen;
import com.belroria.ui.ConnectionStatusScreen;
import com.belroria.ui.FirmwareUpgradeScreen;
import com.belroria.ui.RebootScreen;
import com.belroria.ui.WizardScreen;
import com.belroria.ui.cloud_security.CloudSecurityScreenWithServices;
import com.belroria.ui.network_map.NetworkMapScreen;
import com.belroria.ui.qr.QRScreen;
import com.belroria.ui.qr.QRScreen_noapi;
import com.belroria.ui.usb.UsbPortScreen;
import com.belroria.ui.usb.UsbPortScreen_m7600;
import com.belroria.ui.wifi.WiFiScreen;
import com.belroria.ui.wifi.WiFiScreen_noapi;
import com.belroria.ui.wifi_analizer.WifiAnalyzerScreen;
import com.belroria.utils.ImageAdapter;
import com.belroria.utils.Utils;

import belroria.mywifi.R;

/**
 * ValidFragment is suppressed because the page number arrives through a constructor. The
 * constructor also keeps it in the arguments, so a fragment that the system re-creates through
 * the no-argument constructor gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public final class PageFragment extends Fragment {
    /**
     * Key under which mContent is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Argument key for the page number; onCreate reads it back into mPageNum.
     */
    private static final String KEY_PAGE_NUM = "PageFragment:PageNum";

    /**
     * Starts as "???" and changes only when a saved state carrying KEY_CONTENT is restored.
     */
    private String mContent = "???";
    /**
     * 0 for the first page, 1 for the second; the click cases act only for these two values.
     */
    private int    mPageNum;

    /**
     * Used directly, this constructor leaves no arguments, so mPageNum stays 0 and the fragment
     * shows page 0.
     */
    public PageFragment() {
    }

    public PageFragment(int pageNum) {
        mPageNum = pageNum;
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_NUM, pageNum);
        setArguments(args);
    }

    /**
     * Plain factory over the page constructor; the result already carries the page number in its
     * arguments.
     */
    public static PageFragment newInstance(int pageNum) {
        PageFragment fragment = new PageFragment(pageNum);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null only when no page constructor or setArguments was used; mPageNum then
        // keeps its default of 0.
        if (getArguments() != null) {
            mPageNum = getArguments().getInt(KEY_PAGE_NUM);
        }
        // mContent is restored only when the bundle has the key; otherwise it keeps "???".
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Read once here and captured as final by the click Runnable, so a later change to USEAPI
        // takes effect only when the view is created again. An unset key counts as false, which
        // picks the _noapi screens.
        final boolean useApi = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("USEAPI", false);

        GridView gridview = new GridView(getActivity());
        // The adapter is keyed by mPageNum, which onCreate has already restored, since onCreate
        // runs before onCreateView.
        gridview.setAdapter(new ImageAdapter(getActivity(), mPageNum));
        gridview.setGravity(Gravity.CENTER);
        // Fixed at two columns; the spacing values are pixels.
        gridview.setNumColumns(2);
        gridview.setVerticalSpacing(8);
        gridview.setHorizontalSpacing(8);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    v.setAlpha(0.5f);
                }
            });

        // Switches on the grid position, not a tile id, so the cases depend on ImageAdapter
        // placing each page's tiles in the order handled below.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    v.setAlpha(0.5f);

                    final View vref = v;
                    // Captured as final for the Runnable, which runs 40 ms later on the UI
                    // thread's looper, because the Handler is created in this UI callback.
                    final int positonref = position;
                    // 40ms
                    new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switch (positonref) {
                                case 0:
                                    vref.setAlpha(1);

                                    // Page number and position together pick the screen; page
                                    // numbers other than 0 or 1 only restore the alpha.
                                    if (mPageNum == 0) {
                                        Intent i;

                                        if (useApi) {
                                            i = new Intent(getActivity(), WiFiScreen.class);
                                        } else {
                                            i = new Intent(getActivity(), WiFiScreen_noapi.class);
                                        }

                                        Bundle basket = new Bundle();
                                        // Positions 0 and 1 on page 0 open the same Wi-Fi screen
                                        // and differ only in PAGE_INDEX, 0 here and 1 in the next
                                        // case.
                                        basket.putInt("PAGE_INDEX", 0);
                                        i.putExtras(basket);
                                        startActivity(i);
                                    } else if (mPageNum == 1) {
                                        Intent big = new Intent(getActivity(), RebootScreen.class);
                                        startActivity(big);
                                    }

                                    break;
                                case 1:
                                    vref.setAlpha(1);

                                    if (mPageNum == 0) {
                                        Intent i;

                                        if (useApi) {
                                            i = new Intent(getActivity(), WiFiScreen.class);
                                        } else {
                                            i = new Intent(getActivity(), WiFiScreen_noapi.class);
                                        }

                                        Bundle basket = new Bundle();
                                        basket.putInt("PAGE_INDEX", 1);
                                        i.putExtras(basket);
                                        startActivity(i);
                                    } else if (mPageNum == 1) {
                                        Intent big = new Intent(getActivity(),
                                                ConnectionStatusScreen.class);
                                        startActivity(big);
                                    }

                                    break;
                                case 2:
                                    vref.setAlpha(1);

                                    if (mPageNum == 0) {
                                        Intent i = new Intent(getActivity(),
                                                CloudSecurityScreenWithServices.class);
                                        startActivity(i);
                                    } else if (mPageNum == 1) {
                                        // An unset ModelName gives "", which is passed to the
                                        // Utils checks as is. Unsupported models get a short
                                        // message instead of a screen, and the m7600 model gets
                                        // its own USB screen.
                                        String modelName = PreferenceManager.
                                                getDefaultSharedPreferences(getActivity()).
                                                getString("ModelName", "");
                                        boolean is7600 = Utils.
                                                isWlm7600(modelName);

                                        if (Utils.isUsbSupported(modelName)) {
                                            if (is7600) {
                                                Intent usb7600 = new Intent(getActivity(),
                                                        UsbPortScreen_m7600.class);
                                                startActivity(usb7600);
                                            } else {
                                                Intent usb = new Intent(getActivity(),
                                                        UsbPortScreen.class);
                                                startActivity(usb);
                                            }
                                        } else {
                                            Utils.showMessageShort(getActivity(),
                                                    getString(R.string.no_usb));
                                        }
                                    }

                                    break;
                                case 3:
                                    vref.setAlpha(1);

                                    if (mPageNum == 0) {
                                        Intent big = new Intent(getActivity(),
                                                FirmwareUpgradeScreen.class);
                                        startActivity(big);
                                    } else if (mPageNum == 1) {
                                        // With the API on, this tile only restores the alpha and
                                        // opens nothing.
                                        if (useApi == false) {
                                            Intent wizard = new Intent(getActivity(),
                                                    WizardScreen.class);
                                            startActivity(wizard);
                                        }
                                    }

                                    break;
                                case 4:
                                    vref.setAlpha(1);

                                    if (mPageNum == 0) {
                                        Intent j = new Intent(getActivity(),
                                                ChangePasswordScreen.class);
                                        startActivity(j);
                                    } else if (mPageNum == 1) {
                                        Intent networkMap = new Intent(getActivity(),
                                                NetworkMapScreen.class);
                                        startActivity(networkMap);
                                    }

                                    break;
                                case 5:
                                    vref.setAlpha(1);

                                    if (mPageNum == 0) {
                                        Intent k;

                                        // Like the Wi-Fi tiles, QR has an API screen and a no-API
                                        // screen, chosen by the flag read in onCreateView.
                                        if (useApi) {
                                            k = new Intent(getActivity(), QRScreen.class);
                                        } else {
                                            k = new Intent(getActivity(), QRScreen_noapi.class);
                                        }

                                        startActivity(k);
                                    } else if (mPageNum == 1) {
                                        Intent analyzer = new Intent(getActivity(),
                                                WifiAnalyzerScreen.class);
                                        startActivity(analyzer);
                                    }

                                    break;
                                default:
                                    break;
                                }
                            }
                        }, 40);
                }
            });

        // Wrapper that fills the page and centres the grid, so the grid's margins can be set
        // through LinearLayout params.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams paramsGridView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Resources resources = getResources();
        // getDimension returns pixels as a float, which is truncated here. For example, a margin
        // resolving to 32.0 px gives 30 px left and right, with 10 px on top and none below.
        paramsGridView.setMargins((int)resources.getDimension(R.dimen.activity_horizontal_margin) -
            2, 10, (int)resources.getDimension(R.dimen.activity_horizontal_margin) - 2, 0);

        layout.addView((View)gridview, paramsGridView);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only mContent is saved; the page number already lives in the arguments, which the
        // fragment keeps across re-creation.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
