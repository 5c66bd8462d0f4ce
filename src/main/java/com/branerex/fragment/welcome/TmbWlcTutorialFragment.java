/*
 * Tutorial screen: a ViewPager of three images with a circle page indicator, plus a group with
 * login and skip buttons that is made visible once the last page is selected. Login and skip both
 * finish the welcome flow through onWelcomed on the host, with true and false. Both buttons share
 * one OnTouchEffectListener built from the activity resources.
 */
package com.branerex.fragment.welcome;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;
import com.branerex.view.TmbCirclePageIndicator;
import com.branerex.view.listener.OnTouchEffectListener;
import com.branerex.view.listview.adapter.TmbTutorialAdapter;

import java.util.ArrayList;
import java.util.List;

public class TmbWlcTutorialFragment extends TmbWelcomeFragment {

    @Override
    public TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.WELCOME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tmb_frag_wlc_tutorial, container, false);
        setupView(root);
        return root;
    }

    private void setupView(View root) {
        // With no attached activity the inflated layout is returned unwired: the pager has no
        // adapter and no button has a listener.
        if(mActivity == null){
            return;
        }

        TmbTutorialAdapter adapter = new TmbTutorialAdapter(mActivity);
        // The order of this list is the order of the pages, and its size decides which position
        // counts as the last page.
        List<Integer> resIds = new ArrayList<>();
        resIds.add(R.drawable.branerex_tutorial_1);
        resIds.add(R.drawable.branerex_tutorial_2);
        resIds.add(R.drawable.branerex_tutorial_3);
        adapter.setDataSet(resIds);

        final View buttonGroup = root.findViewById(R.id.tutorial_buttonGroup);
        final View loginButton = root.findViewById(R.id.tutorial_login);
        final View skipButton = root.findViewById(R.id.tutorial_skip);

        final ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        final TmbCirclePageIndicator indicator = (TmbCirclePageIndicator) root.findViewById(R.id.tutorial_indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images the last position is 2. Once shown, the button group stays
                // visible if the user pages back, since no branch hides it.
                if (position == resIds.size() - 1 /* last page */) {
                    buttonGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final Resources resource = mActivity.getResources();
        final OnTouchEffectListener touchEffectListener = new OnTouchEffectListener(resource);
        loginButton.setOnTouchListener(touchEffectListener);
        skipButton.setOnTouchListener(touchEffectListener);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after detach finds mActivity null and is ignored.
                if (mActivity != null) {
                    mActivity.onWelcomed(true);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip reports false, where login reports true; the host handles the difference.
                if (mActivity != null) {
                    mActivity.onWelcomed(false);
                }
            }
        });

    }

}
