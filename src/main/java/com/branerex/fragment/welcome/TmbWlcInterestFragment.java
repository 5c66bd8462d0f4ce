/*
 * First-run screen where the user picks activity categories in a TmbInterestView. Pressing its
 * continue button reports the checked categories through InterestClick with the source "welcome",
 * then asks the host TmbWelcomeActivity to move past this fragment.
 */
package com.branerex.fragment.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.branerex.activity.TmbWelcomeActivity;
import com.branerex.app.R;
import com.branerex.manager.click.InterestClick;
import com.branerex.model.TmbUrl;
import com.branerex.view.interest.TmbInterestView;

/**
 * when first-run App,
 * ask use with activity categories
 */

public class TmbWlcInterestFragment extends TmbWelcomeFragment {

    @Override
    public TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.WELCOME_INTEREST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built while the back stack is being reset or when no welcome activity is
        // attached; returning null leaves the fragment without a UI.
        if (isResettingBackStack()) {
            return null;
        }
        if(mActivity == null){
            return null;
        }

        View root = inflater.inflate(R.layout.tmb_frag_interest, container, false);
        final TmbInterestView interestView = (TmbInterestView) root.findViewById(R.id.interestView);
        interestView.setOnContinueButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterestClick.continueButton(interestView.getCheckedCats(), "welcome");
                // The host is read again at click time, so a click that arrives after detach
                // reports the categories but does not advance.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((TmbWelcomeActivity) activity).callNextFragmentBy(TmbWlcInterestFragment.this);
                }
            }
        });
        return root;
    }

}
