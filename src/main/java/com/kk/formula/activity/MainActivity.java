/*
 * Hosts the drawer layout with the formula content screen and the side menu, and swaps the content
 * area between the formula screen and settings when a menu item is picked. onCreate reuses
 * fragments found by tag, hands each the drawer, and replaces both containers in one transaction;
 * onMenuSelected does the same for the chosen content fragment. The screen is kept on, drawer
 * openings and resumes are logged, and initBanner builds a banner ad view and logs each of its
 * events.
 */
package com.kk.formula.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kk.formula.R;
import com.kk.formula.stats.ErrorLogger;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

/**
 * 主容器界面，用来承载侧边栏、内容界面、设置界面
 */
public class MainActivity extends BaseFragmentActivity implements
        SideMenuFragment.MenuListener {

    private static final String TAG = "MainActivity";
    private DrawerLayout drawerLayout;
    /**
     * Tags used to find fragments the FragmentManager restored, so a recreated activity reuses
     * them instead of adding duplicates.
     */
    private final String CONTENT_TAG = "formula_content";
    private final String SIDE_TAG = "side";
    private final String SETTING_TAG = "setting";
    private BannerView bannerView;
    private ViewGroup bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        drawerLayout = (DrawerLayout) findViewById(R.id.lotMainDrawer);
        // Logs an event each time the drawer finishes opening.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ErrorLogger.log(MainActivity.this, "main_sidebar_click");
            }
        });

        //创建内容界面
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FormulaContentFragment contentFragment = (FormulaContentFragment)
                fragmentManager.findFragmentByTag(CONTENT_TAG);
        if (null == contentFragment) {
            contentFragment = new FormulaContentFragment();
        }
        // Set on reused fragments as well, so a restored fragment also gets this instance's
        // drawer.
        contentFragment.setDrawerLayout(drawerLayout);
        fragmentTransaction.replace(R.id.content_layout, contentFragment, CONTENT_TAG);
        SideMenuFragment sideFragment = (SideMenuFragment) fragmentManager
                .findFragmentByTag(SIDE_TAG);
        if (null == sideFragment) {
            sideFragment = new SideMenuFragment();
        }
        sideFragment.setDrawerLayout(drawerLayout);
        fragmentTransaction.replace(R.id.side_layout, sideFragment, SIDE_TAG);
        // Commits even after state has been saved, accepting that the change may be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();

        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        // The banner area starts hidden.
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.log(this, "main_resume");
    }

    @Override
    public void onMenuSelected(int menuId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Menu id 1 shows the formula content and 2 shows settings; any other id commits an empty
        // transaction and leaves the content as it is.
        if (menuId == 1) {
            //创建内容界面
            FormulaContentFragment contentFragment = (FormulaContentFragment)
                    fragmentManager.findFragmentByTag(CONTENT_TAG);
            if (null == contentFragment) {
                contentFragment = new FormulaContentFragment();
            }
            contentFragment.setDrawerLayout(drawerLayout);
            fragmentTransaction.replace(R.id.content_layout, contentFragment, CONTENT_TAG);
        } else if (menuId == 2) {
            //创建设置界面
            SettingFragment settingFragment = (SettingFragment) fragmentManager
                    .findFragmentByTag(SETTING_TAG);
            if (null == settingFragment) {
                settingFragment = new SettingFragment();
            }
            settingFragment.setDrawerLayout(drawerLayout);
            fragmentTransaction.replace(R.id.content_layout, settingFragment, SETTING_TAG);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initBanner() {
        this.bannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        // Logs the banner type as soon as the view is created, before any ad is requested.
        ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result",
                "BannerView");

        bannerView.setRefresh(30);
        bannerView.setShowClose(true);
        // Each callback logs one event under ads_main_result with its own label; onNoAD also logs
        // the error under ads_main_error.
        bannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "error");
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_error", "errorCode:" + error);
            }

            @Override
            public void onADReceiv() {
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "loadOk");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "showOk");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "closed");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "Clicked");
            }

            @Override
            public void onADLeftApplication() {
                super.onADLeftApplication();
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "LeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                super.onADOpenOverlay();
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "OpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                super.onADCloseOverlay();
                ErrorLogger.log(MainActivity.this, "ads_main", "ads_main_result", "CloseOverlay");
            }
        });
        // Adds the view to bannerContainer, which onCreate hid, then requests an ad.
        bannerContainer.addView(bannerView);
        bannerView.loadAD();
    }
}
