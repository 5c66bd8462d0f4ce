/*
 * Login screen whose work is handed to a TmbMainLoginFragHelper built with a
 * MainWebViewFragmentFactory. The helper exists from onAttach to onDetach, gets the activity on
 * attach and the inflated tmb_frag_login view in onViewCreated. The fragment itself only inflates
 * the layout.
 */
package com.branerex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.factory.MainWebViewFragmentFactory;
import com.branerex.helper.frag.TmbLoginFragHelper;
import com.branerex.helper.frag.TmbMainLoginFragHelper;
import com.branerex.model.TmbUrl;
import com.branerex.view.anim.EndPointFrag;

public class TmbLoginFragment extends TmbFragment implements EndPointFrag {

    /**
     * Non-null only between onAttach and onDetach; onDetach clears it so the helper is not kept.
     */
    private TmbLoginFragHelper mLoginHelper;

    public static TmbLoginFragment fragmentWithNothing() {
        // Unlike the other screens, the no-argument factory stores a LOGIN URL rather than null.
        return fragmentWithTmbUrl(new TmbUrl(TmbUrl.Screen.LOGIN));
    }

    public static TmbLoginFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        TmbLoginFragment fragment = new TmbLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.LOGIN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new helper is created on every attach, so nothing from an earlier attachment is
        // reused.
        mLoginHelper = new TmbMainLoginFragHelper(new MainWebViewFragmentFactory());
        mLoginHelper.onAttach(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mLoginHelper != null) {
            mLoginHelper.onDetach();
            mLoginHelper = null;
        }
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isResettingBackStack() || null == mActivity) {
            return null;
        }
        return inflater.inflate(R.layout.tmb_frag_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check keeps this from failing if onDetach has already cleared the helper.
        if (mLoginHelper != null) {
            mLoginHelper.onViewCreated(view, savedInstanceState);
        }
    }

}
