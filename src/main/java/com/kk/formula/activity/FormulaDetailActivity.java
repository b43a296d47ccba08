/*
 * Hosts the formula detail screen for one chapter: a content fragment and a side-menu fragment
 * inside a DrawerLayout, both given the same ChapterParams built from the intent extras. The
 * activity sits between the two fragments: callbacks from one are forwarded to the other, which it
 * finds by the tag it was added under. A chapter id that is not positive ends the screen before
 * any fragment is added. Resume events are chosen from the summary and subject ids, as in
 * ChapterCatalogActivity.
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
import com.kk.formula.data.model.chapter.ChapterParams;
import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.util.DebugGuard;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class FormulaDetailActivity extends BaseFragmentActivity
        implements FormulaDetailContentFragment.SelectionListener, SideMenuFragment.SideListener {
    private static final String TAG = "FormulaDetailActivity";

    /**
     * All five are read from the extras sent by ChapterCatalogActivity.openFormulaDetail; when an
     * extra is absent, the ints default to 0 and the strings to null.
     */
    private String gradeName;
    private String chapterName;
    private int summaryId;
    private int subjectId;
    private int chapterId;

    private ViewGroup bannerContainer;
    private BannerView bannerView;

    private DrawerLayout drawerLayout;

    /**
     * Fragments are added under these tags, and the selection callbacks look them up by the same
     * tags, so the two uses must stay in step.
     */
    private final String CONTENT_TAG = "detail_content";
    private final String SIDE_TAG = "detail_side";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_formula_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gradeName = getIntent().getStringExtra("param_grade_name");
        summaryId = getIntent().getIntExtra("param_summary_id", 0);
        subjectId = getIntent().getIntExtra("param_subject_id", 0);
        chapterName = getIntent().getStringExtra("param_chapter_name");
        chapterId = getIntent().getIntExtra("param_chapter_id", 0);
        // Only a positive chapter id builds the drawer and the fragments; otherwise nothing is
        // added and the activity finishes.
        if(chapterId > 0) {
            drawerLayout = (DrawerLayout) findViewById(R.id.lotMainDrawer);
            // Each time the drawer finishes opening, the sidebar event is logged.
            drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    ErrorLogger.trackEvent(FormulaDetailActivity.this, "formula_detail_sidebar_click");
                }

            });

            // A single params object is handed to both fragments, so they start from the same
            // grade, subject and chapter.
            ChapterParams params = new ChapterParams();
            params.setGradeName(gradeName);
            params.setSubjectId(subjectId);
            params.setChapterName(chapterName);
            params.setChapterId(chapterId);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // After a recreation the FragmentManager may already hold a fragment under this tag.
            // That instance is reused, and the drawer and params are set again because the new
            // activity has a new DrawerLayout.
            FormulaDetailContentFragment contentFragment = (FormulaDetailContentFragment) fragmentManager.findFragmentByTag(CONTENT_TAG);
            if(contentFragment == null) {
                contentFragment = new FormulaDetailContentFragment();
            }
            contentFragment.setDrawerLayout(drawerLayout);
            contentFragment.setFormulaData(params);
            fragmentTransaction.replace(R.id.content_layout, contentFragment, CONTENT_TAG);

            SideMenuFragment sideMenuFragment = (SideMenuFragment) fragmentManager.findFragmentByTag(SIDE_TAG);
            if(sideMenuFragment == null){
                sideMenuFragment = new SideMenuFragment();
            }
            sideMenuFragment.setFormulaData(params);
            sideMenuFragment.setDrawerLayout(drawerLayout);
            fragmentTransaction.replace(R.id.side_layout, sideMenuFragment, SIDE_TAG);
            // commitAllowingStateLoss lets the commit go through even after the activity state was
            // saved, at the cost that this change may be missing when that state is restored.
            fragmentTransaction.commitAllowingStateLoss();

            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
            bannerContainer.setVisibility(View.GONE);
        }else{
            DebugGuard.failIfDebuggable();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, summaryId 2 with subjectId 3 logs formula_detail_junior_chemistry_resume;
        // any pair outside the six below logs only the base resume events.
        if (summaryId == 2) {
            if (subjectId == 1) {
                ErrorLogger.trackEvent(this, "formula_detail_junior_math_resume");
            } else if (subjectId == 2) {
                ErrorLogger.trackEvent(this, "formula_detail_junior_physical_resume");
            } else if (subjectId == 3) {
                ErrorLogger.trackEvent(this, "formula_detail_junior_chemistry_resume");
            }
        }
        else if (summaryId == 3) {
            if (subjectId == 1) {
                ErrorLogger.trackEvent(this, "formula_detail_senior_math_resume");
            } else if (subjectId == 2) {
                ErrorLogger.trackEvent(this, "formula_detail_senior_physical_resume");
            } else if (subjectId == 3) {
                ErrorLogger.trackEvent(this, "formula_detail_senior_chemistry_resume");
            }
        }
    }

    @Override
    public void onChapterSelected(int chapterId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SideMenuFragment sideMenuFragment = (SideMenuFragment) fragmentManager.findFragmentByTag(SIDE_TAG);
        if(sideMenuFragment != null){
            sideMenuFragment.selectItem(chapterId);
        }
    }

    @Override
    public void onFormulaSelected(int formulaId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SideMenuFragment sideMenuFragment = (SideMenuFragment) fragmentManager.findFragmentByTag(SIDE_TAG);
        if(sideMenuFragment != null){
            sideMenuFragment.showSummary(formulaId);
        }
    }

    @Override
    public void onContentItemSelected(int formulaId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FormulaDetailContentFragment contentFragment = (FormulaDetailContentFragment) fragmentManager.findFragmentByTag(CONTENT_TAG);
        if(contentFragment != null){
            contentFragment.scrollToFormula(formulaId);
        }
    }


    private void setupBannerAd(){
        bannerView = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        ErrorLogger.trackEventValue(this, "ads_main", "ads_main_result", "BannerView");

        bannerView.setRefresh(30);
        bannerView.setShowClose(true);
        bannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "error");
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_error", "errorCode:" + error);
            }

            @Override
            public void onADReceiv() {
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "loadOk");
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "showOk");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "closed");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "Clicked");
            }

            @Override
            public void onADLeftApplication() {
                super.onADLeftApplication();
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "LeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                super.onADOpenOverlay();
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "OpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                super.onADCloseOverlay();
                ErrorLogger.trackEventValue(FormulaDetailActivity.this, "ads_main", "ads_main_result", "CloseOverlay");
            }
        });
        /*
         * 将广告条加入到容器中
         */
        bannerContainer.addView(bannerView);

        /* 加载广告 */
        bannerView.loadAD();
    }
}
