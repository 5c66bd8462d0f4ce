/*
 * Fragment that shows a TmbInterestView. Its continue button reports the checked categories and
 * then leaves the screen through the activity's back action. Instances come from the static
 * factories, which store the given TmbUrl, possibly null, under the "tmb_url" argument key, while
 * defaultTmbUrl supplies the INTEREST screen URL.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.manager.click.InterestClick;
import com.branerex.model.TmbUrl;
import com.branerex.view.anim.EndPointFrag;
import com.branerex.view.interest.TmbInterestView;

public class TmbInterestFragment extends TmbFragment implements EndPointFrag {

    public static TmbInterestFragment fragmentWithNothing() {
        return fragmentWithTmbUrl(null);
    }

    public static TmbInterestFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        TmbInterestFragment fragment = new TmbInterestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_setting_cat);
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.INTEREST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is inflated while the back stack is being reset or when no activity is attached.
        if (isResettingBackStack() || null == mActivity) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.tmb_frag_interest, container, false);

        final TmbInterestView interestView = (TmbInterestView) rootView.findViewById(R.id.interestView);
        interestView.setOnContinueButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The categories are reported with the "setting" source before the screen closes;
                // mActivity is checked again because it can be null by the time the click runs.
                InterestClick.continueButton(interestView.getCheckedCats(), "setting");
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
