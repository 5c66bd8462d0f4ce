/*
 * Welcome screen offering login or skip. Either button ends the welcome flow by calling onWelcomed
 * on the host, with true for login and false for skip.
 */
package com.branerex.fragment.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.TmbUrl;

public class TmbWlcLoginFragment extends TmbWelcomeFragment {

    @Override
    public TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.WELCOME_LOGIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tmb_frag_wlc_login, container, false);
        final TextView loginButton = (TextView) root.findViewById(R.id.wlc_login_login);
        final TextView skipButton = (TextView) root.findViewById(R.id.wlc_login_skip);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled first, so a second tap on either cannot call
                // onWelcomed again while the host handles the first.
                loginButton.setEnabled(false);
                skipButton.setEnabled(false);
                // After detach mActivity is null and the click is dropped, but the buttons stay
                // disabled.
                if (mActivity != null) {
                    mActivity.onWelcomed(true);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setEnabled(false);
                skipButton.setEnabled(false);
                if (mActivity != null) {
                    mActivity.onWelcomed(false);
                }
            }
        });
        return root;
    }

}
