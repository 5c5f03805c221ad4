/*
 * Runs a two-page onboarding tour in a swipeable pager, with one dot indicator per page. onCreate
 * builds each page fragment together with its dot so list positions match. A page-change listener
 * then keeps currentPage, the dots and the button labels in step. The static goToNextPage and
 * skipTour take the activity as an argument and can end in finishTour. Opened from settings,
 * finishTour just closes the screen; otherwise it records that the tour was shown and moves on to
 * the main screen or to the initial sync screen.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.TabPagerAdapter2;
import app.helpers.AnalyticsTracker;
import app.helpers.CommonHelper;
import app.helpers.PreferenceHelper;
import app.ui.AppPromoFragment;
import app.ui.listeners.MiscClickListener;
import app.websocket.WebSocketManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.service.InitialSyncService;

import java.util.ArrayList;

public class TourActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private TextView nextButton, skipButton;

    private SharedPreferences preferences;
    private String appPackage;

    /**
     * True only when the launching intent carries fromSettings=true. It decides whether finishing
     * the tour merely closes this screen.
     */
    private boolean fromSettings = false;

    /**
     * fragments and indicators are filled in the same order, so index i in either list matches
     * pager position i.
     */
    private ArrayList<AppPromoFragment> fragments = new ArrayList<>();
    private ArrayList<View> indicators = new ArrayList<>();

    private AppPromoFragment firstPage, secondPage;

    private LinearLayout indicatorLayout;
    /**
     * Kept in step with the pager by onPageSelected. goToNextPage reads it to decide whether
     * another page exists.
     */
    private int currentPage = 0;

    @Override
    public void onBackPressed() {
        // Back acts exactly as a tap on the next button, so leaving the tour goes through that
        // button's listener.
        nextButton.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        viewPager = findViewById(R.id.pager);
        nextButton = findViewById(R.id.nextButton);
        skipButton = findViewById(R.id.skipButton);
        indicatorLayout = findViewById(R.id.layout);

        // Fixed package key that selects the active dot drawable in updateIndicators and is handed
        // to each page fragment.
        appPackage = "com.dalsanix.aw";

        firstPage = new AppPromoFragment(appPackage);
        // createIndicator appends to indicatorLayout, so pages can only be built after the layout
        // lookup above.
        firstPage.setArguments(createPageArguments(0, R.drawable.ic_tour_1, "Connect anytime", ""));
        indicators.add(createIndicator());
        fragments.add(firstPage);

        secondPage = new AppPromoFragment(appPackage);
        secondPage.setArguments(createPageArguments(0, R.drawable.ic_tour_2, "Share your updates", ""));
        indicators.add(createIndicator());
        fragments.add(secondPage);

        viewPager.setScrollable(true);
        TabPagerAdapter2 adapter = new TabPagerAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);


        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        preferences = preferenceHelper.getPreferences();

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int version = pInfo.versionCode;
            // If the launching intent has no extras, getExtras returns null, the resulting
            // exception is caught and fromSettings stays false.
            fromSettings = getIntent().getExtras().getBoolean("fromSettings", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Marks the first dot before the listener is attached; the listener therefore never
        // reports page 0, and nothing else would mark it.
        updateIndicators(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(position);
                // On the last page the next button is hidden and the skip button gets the
                // finishing label. For example, with two pages, selecting position 1 hides next.
                if (currentPage == fragments.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                    skipButton.setText("Start using the app");
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    skipButton.setText("Next");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        nextButton.setOnClickListener(new ActivityClickHandler(this, 10));
        skipButton.setOnClickListener(new MiscClickListener(this, 12));
    }

    /**
     * Logs the tap, then advances one page with smooth scrolling or finishes from the last page.
     * With two pages, currentPage 0 moves to item 1 and currentPage 1 calls finishTour.
     */
    public static void goToNextPage(TourActivity activity) {
        AnalyticsTracker.getInstance(activity).logEvent("App Tour Page", "Next", "");
        if (activity.currentPage != activity.fragments.size() - 1)
            activity.viewPager.setCurrentItem(activity.currentPage + 1, true);
        else {
            activity.finishTour();
        }
    }

    public static void skipTour(TourActivity activity) {
        activity.finishTour();
        // Logged after finishTour has already closed this screen or started the next one.
        AnalyticsTracker.getInstance(activity).logEvent("App Tour Page", "Skip", "");
    }

    /**
     * Packs a page's settings into the fragment's argument bundle. Both pages pass 0 for
     * content_image and an empty description.
     */
    private static Bundle createPageArguments(int contentImage, int iconId, String title, String description) {
        Bundle args = new Bundle();
        args.putInt("content_image", contentImage);
        args.putInt("image", iconId);
        args.putString("title", title);
        args.putString("description", description);
        return args;
    }

    /**
     * Builds a square dot of 8sdp with an 8sdp right margin and zero weight. It appends the dot to
     * indicatorLayout and returns it so the caller can also keep it in indicators.
     */
    private View createIndicator() {
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen._8sdp),
                (int) getResources().getDimension(R.dimen._8sdp), 0));
        ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin =
                (int) getResources().getDimension(R.dimen._8sdp);
        view.setBackgroundResource(R.drawable.shape_circle_unselect);
        indicatorLayout.addView(view);
        Log.d("TourActivity", "mLayout child size " + indicatorLayout.getChildCount());

        return view;
    }

    /**
     * Gives the dot at position the selected drawable for appPackage and every other dot the
     * unselected circle. For example, position 1 of two dots leaves dot 0 unselected and sets dot
     * 1 to indicator_onbording_pager. A package with no matching case leaves the selected dot's
     * background as it was.
     */
    public void updateIndicators(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            if (i == position) {
                switch (appPackage) {
                    case "com.hellosells.mobile":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager);
                        break;
                    case "com.wellreceived":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager);
                        break;
                    case "com.answerforce.mobile":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager_af);
                        break;
                    case "com.signmore.mobile":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager_sm);
                        break;
                    case "com.dalsanix.aw":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager);
                        break;
                    case "com.lex.mobile":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager_lex);
                        break;
                    case "com.serviceforge.mobile":
                        indicators.get(i).setBackgroundResource(R.drawable.indicator_onbording_pager_sf);
                        break;
                }

            } else {
                indicators.get(i).setBackgroundResource(R.drawable.shape_circle_unselect);
            }
        }
    }

    /**
     * From settings this only closes the screen. Otherwise tour_shown is written with commit,
     * which finishes writing before the next screen starts. The next step depends on
     * sync_completed. If it is set, the websocket connects and the navigation screen opens. If
     * not, the sync screen opens and is told to start InitialSyncService only when that service
     * isn't already running. In both cases finishAffinity removes this activity and those under it
     * from the task.
     */
    private void finishTour() {
        if (fromSettings) {
            finish();
        } else {
            PreferenceHelper preferenceHelper = new PreferenceHelper(this);
            preferenceHelper.getPreferences().edit().putBoolean("tour_shown", true).commit();

            if (preferences.getBoolean("sync_completed", false)) {
                WebSocketManager.getInstance(this).connect(true);

                startActivity(new Intent(this, NavigationActivity.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                finishAffinity();
            } else {
                CommonHelper commonHelper = new CommonHelper();
                boolean shouldStartService = !commonHelper.isServiceRunning(this, InitialSyncService.class.getCanonicalName());
                startActivity(new Intent(this, SyncActivity.class).putExtra("should_start_service", shouldStartService));
                finishAffinity();
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        }
    }
}
