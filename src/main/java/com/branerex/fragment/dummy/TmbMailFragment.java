/*
 * Creates a mail fragment whose arguments bundle holds a TmbUrl and subject and body strings under
 * the keys "tmb_url", "subject" and "body". It has no default URL of its own, so defaultTmbUrl
 * returns null.
 */
package com.branerex.fragment.dummy;

import android.os.Bundle;

import com.branerex.fragment.TmbFragment;
import com.branerex.model.TmbUrl;

public class TmbMailFragment extends TmbFragment {

  public TmbMailFragment() {
    super();
  }

  public static TmbMailFragment fragmentWithTmbUrlAndContent(TmbUrl tmbUrl, String subject, String body) {
    Bundle args = new Bundle();
    args.putSerializable("tmb_url", tmbUrl);
    args.putSerializable("subject", subject);
    args.putSerializable("body", body);
    TmbMailFragment fragment = new TmbMailFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected TmbUrl defaultTmbUrl() {
    return null;
  }

}
