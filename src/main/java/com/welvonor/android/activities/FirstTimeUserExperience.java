/*
 * Runs a three-page onboarding pager with a row of page indicators that is redrawn on each page
 * change. On creation it marks the first-time experience as seen in preferences, before the user
 * finishes. initData must run before setupUI and setupAdapter, because both read layouts. Reaching
 * the last page reveals the action button, which opens the attend screen in attend mode and the
 * dashboard otherwise. skipTutorial always goes to the dashboard.
 */
package com.welvonor.android.activities;

import com.welvonor.android.activities.WelvonorBaseActivity;

import adapters.OnboardingPagerAdapter;

import app.databinding.PagerLayoutBinding;

import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AppLogger;
import app.support.PreferencesStore;

import com.welvonor.android.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import kotlin.collections.ArraysKt;

public final class FirstTimeUserExperience extends WelvonorBaseActivity {

    private final String TAG = FirstTimeUserExperience.class.getSimpleName();
    /**
     * Three layout resource IDs. Its length sets both the adapter's page count and the number of
     * indicators.
     */
    private int[] layouts;
    private SharedPreferences preferences;
    private PagerLayoutBinding binding;

    /**
     * Only onPageSelected has a body: it redraws the indicators for the chosen page.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            addBottomDots(i);
            // Last page: show the action button
            if (i == 2) {
                binding.actionButton.setVisibility(View.VISIBLE);
                binding.fourthLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Each call rebuilds thirdLayout, with one TextView per layout, all colored
     * colorsInactive[currentPage], then recolors the selected one with colorsActive[currentPage].
     * currentPage must be a valid index into dots and both color arrays. For example, page 1 of 3
     * gives three dots in colorsInactive[1], with dots[1] in colorsActive[1].
     */
    private void addBottomDots(int currentPage) {
        AppLogger.INSTANCE.logDebug(TAG, "addBottomDots()");
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        TextView[] dots = new TextView[this.layouts.length];
        // Clearing first keeps repeated calls from appending a second row of indicators.
        this.binding.thirdLayout.removeAllViews();

        for (int i : ArraysKt.getIndices(dots)) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            dots[i].setTextSize(35.0f);
            dots[i].setTextColor(colorsInactive[currentPage]);
            this.binding.thirdLayout.addView(dots[i]);
        }

        if (!(dots.length == 0)) {
            dots[currentPage].setTextColor(colorsActive[currentPage]);
        }
    }

    private void setupAdapter() {
        AppLogger.INSTANCE.logDebug(TAG, "setAdapter()");
        // ViewPager does not call onPageSelected for the initial page, so setupUI draws page 0's
        // indicators itself.
        binding.viewPager.setAdapter(new OnboardingPagerAdapter(this, this.layouts));
        binding.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) actionBar.setDisplayHomeAsUpEnabled(true);
        if (null != actionBar) actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24);
        if (null != actionBar) actionBar.setDisplayShowHomeEnabled(true);
        if (null != actionBar) actionBar.setTitle("");
    }

    private void setupUI() {
        AppLogger.INSTANCE.logDebug(TAG, "setupUI()");
        addBottomDots(0);

        // Attend mode uses finishAffinity, which also closes the activities below in the task. The
        // other path finishes only this activity.
        binding.actionButton.setOnClickListener(view -> {
            if (AppInfo.INSTANCE.isAttendMode()) {
                AppLogger.INSTANCE.logDebug(TAG, "setupUI() :: attend only app");
                startActivity(new Intent(this, PresentationAttendActivity.class));
                finishAffinity();

            } else {
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            }
        });
    }

    private void initData() {
        AppLogger.INSTANCE.logDebug(TAG, "init()");
        preferences = PreferencesStore.INSTANCE.getPreferences();
        // Stored at creation, so leaving the pager early still counts as having seen it.
        PreferencesStore.INSTANCE.put(preferences, AppConfig.getFirstTimeUserExperienceKey(), true);
        layouts = new int[]{
            R.layout.first_field_layout,
            R.layout.second_field_layout,
            R.layout.tertiary_field_layout
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PagerLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppLogger.INSTANCE.logDebug(TAG, "onCreate()");
        initData();
        setupToolbar();
        setupUI();
        setupAdapter();
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute requires. Unlike
     * the action button, it ignores attend mode and always opens the dashboard.
     */
    public final void skipTutorial(View view) {
        AppLogger.INSTANCE.logDebug(TAG, "skipTutorial():: clicked skip tutorial");
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
