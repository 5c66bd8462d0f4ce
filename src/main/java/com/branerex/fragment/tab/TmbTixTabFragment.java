/*
 * Ticket screen with two ViewPager tabs, past and future. The Tab enum gives the titles in order,
 * createPagerAdapter turns them into page titles, and TixPagerAdapter builds each page as a
 * TmbTixInnerFragment. Each page's TIX URL copies the tab screen's query and fragment and sets "m"
 * to "p" or "f". onAttach reads "m" from mMyTmbUrl to choose the starting tab: "p" selects past,
 * and any other value, or none, selects future.
 */
package com.branerex.fragment.tab;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branerex.foundation.R;
import com.branerex.fragment.TmbTixInnerFragment;
import com.branerex.model.TmbUrl;

import java.util.ArrayList;
import java.util.List;

public class TmbTixTabFragment extends TmbTabFragment {

  /**
   * The order of the constants matches the pager positions: PAST is 0 and FUTURE is 1.
   */
  public enum Tab {

    PAST(R.string.opt_tix_past), FUTURE(R.string.opt_tix_future);

    private int nameResId;

    private Tab(int nameResId) {
      this.nameResId = nameResId;
    }

    /**
     * Resolves the localized label from resources. Enum.name() still returns the constant name.
     */
    public String name(Context context) {
      return context.getResources().getString(nameResId);
    }

  }

  private static class TixPagerAdapter extends TabPagerAdapter {

    public TixPagerAdapter(FragmentManager fm, List<String> pageTitles, TmbUrl adapterTmbUrl) {
      super(fm, pageTitles, adapterTmbUrl);
    }

    @Override
    public TmbTixInnerFragment getItem(int position) {
      TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.TIX);

      // The query is copied before "m" is set below, so the tab's own mode overrides any "m"
      // copied from the screen URL.
      TmbUrl.copyTmbUrlQueryAndFragment(mAdapterTmbUrl, tmbUrl);

      // A position other than 0 or 1 leaves "m" as it was copied.
      switch (position) {
        case 0:
          tmbUrl.getQueryMap().put("m", "p");
          break;

        case 1:
          tmbUrl.getQueryMap().put("m", "f");
          break;
      }
      return TmbTixInnerFragment.fragmentWithTmbUrl(tmbUrl);
    }

  }

  public TmbTixTabFragment() {
    super();
  }

  @Override
  protected TmbUrl defaultTmbUrl() {
    return new TmbUrl(TmbUrl.Screen.TIX);
  }

  @Override
  public String getTitle() {
    return getString(R.string.menu_ticket);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // With no mMyTmbUrl, no starting index is set here.
    if (mMyTmbUrl != null) {
      String tabName = (String) mMyTmbUrl.getQueryMap().get("m");
      int tabIndex;
      if (tabName != null && tabName.equals("p")) {
        tabIndex = 0;
      } else {
        tabIndex = 1;
      }
      setCurrentIndex(tabIndex);
    }
  }

  @Override
  protected ViewPager onCreateViewPager(Context applicationContext, LayoutInflater inflater, ViewGroup container) {
    return (ViewPager) inflater.inflate(R.layout.v_viewpager, container, false);
  }

  @Override
  protected TabPagerAdapter createPagerAdapter(Context applicationContext, TmbUrl tmbUrl) {
    List<String> pageTitles = new ArrayList<String>();
    for (Tab tab : Tab.values()) {
      pageTitles.add(tab.name(applicationContext));
    }
    // The child fragment manager is used because the pages live inside this fragment.
    return new TixPagerAdapter(getChildFragmentManager(), pageTitles, tmbUrl);
  }

}
