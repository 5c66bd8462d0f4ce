package com.branerex.fragment.dummy;

import android.os.Bundle;

import com.branerex.fragment.TmbFragment;
import com.branerex.model.TmbUrl;

public class TmbTelFragment extends TmbFragment {

  public TmbTelFragment() {
    super();
  }

  /**
   * Only the URL is stored under "tmb_url"; no number argument is put in the bundle.
   */
  public static TmbTelFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
    Bundle args = new Bundle();
    args.putSerializable("tmb_url", tmbUrl);
    TmbTelFragment fragment = new TmbTelFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected TmbUrl defaultTmbUrl() {
    // Returns null so that no default URL is supplied when no URL argument is set.
    return null;
  }

}
