/*
 * Builds the contact screen. The factory methods store an optional TmbUrl in the arguments, and
 * onCreateView inflates the contact layout unless the back stack is being reset. setupView then
 * wires three rows: the website row opens an external browser, the email row calls
 * TmbMainApp.openEmailBranerex, and the Facebook row hands its URL to TmbScreenManager only while
 * an activity is attached. defaultTmbUrl supplies the CONTACT screen URL.
 */
package com.branerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.common.TmbMainApp;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

public class TmbContactFragment extends TmbFragment {
	private static final TmbLogger logger = TmbLogger.getInstance(TmbLangSettingFragment.class.getSimpleName());

	// Constant
	private static final String TMB_WEB = "http://company.example/";
	private static final String TMB_MAIL = "info@company.example";
	private static final String TMB_GOOGLE = "https://google.com/+examplecompany";
	private static final String TMB_FACEBOOK = "https://www.facebook.com/examplecompany";

	// Static Method
	public static TmbContactFragment fragmentWithNothing() {
		logger.debug("fragmentWithNothing()");
		// Stores a null TmbUrl under "tmb_url"; defaultTmbUrl is this class's override that
		// describes the CONTACT screen.
		return TmbContactFragment.fragmentWithTmbUrl(null);
	}

	public static TmbContactFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		logger.debug("fragmentWithTmbUrl(tmbUrl: %s)", tmbUrl);
		// Create a new Fragment to be placed in the activity layout
		TmbContactFragment fragment = null;
		Bundle args = new Bundle();
		// "tmb_url" is the same argument key used by the other fragment factories in this package.
		args.putSerializable("tmb_url", tmbUrl);
		fragment = new TmbContactFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.CONTACT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No view is built while the back stack is being reset, so setupView and its listeners are
		// skipped.
		if (isResettingBackStack()) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.tmb_frag_contact, container, false);
		setupView(inflater, rootView);
		return rootView;
	}

	protected void setupView(LayoutInflater inflater, View rootView) {
		rootView.findViewById(R.id.contact_website).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TmbMainApp.openExternalBrowser(TMB_WEB);
			}
		});
		rootView.findViewById(R.id.contact_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TmbMainApp.openEmailBranerex();
			}
		});
		rootView.findViewById(R.id.contact_facebook_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that arrives after the fragment has lost its activity is ignored rather
				// than routed.
				if (mActivity != null) {
					TmbScreenManager.handleUrlString(TMB_FACEBOOK, false);
				}
			}
		});
	}

	@Override
	public String getTitle() {
		// getString resolves through the fragment's context, so this needs the fragment to be
		// attached.
		return getString(R.string.menu_contact);
	}

}
