/*
 * Shows the user's tickets as swipeable pages in a ViewPager, loaded page by page through a
 * PagingHelper that onAttach wires to this fragment's result view, URL provider, item generator
 * and visibility callback. Each loaded result page becomes TIX items, or one RETRY item when its
 * JSON type is not OK, and a trailing LOADING item is added while more pages remain; selecting
 * that LOADING page requests the next one. Holding the button down reveals a WebView with the
 * current ticket's QR HTML. The button's enabled state and the WebView content are recomputed
 * whenever the selected page, the scroll state or the data set changes. Page selections are
 * tracked as page views carrying the mode and position.
 */
package com.branerex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branerex.foundation.R;
import com.branerex.fragment.tab.TmbTabFragment;
import com.branerex.helper.PagingHelper;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbTix;
import com.branerex.model.result.TmbResultPage;
import com.branerex.model.result.TmbTixResultPage;
import com.branerex.view.listview.adapter.ItemViewPagerAdapter;
import com.branerex.view.listview.itemtype.TixItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbTixRetryView;
import com.branerex.view.listview.listitem.TmbTixView;
import com.branerex.view.pager.NumberPageIndicator;
import com.branerex.view.request.RequestView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Tickets Fragment
 */
public class TmbTixInnerFragment extends TmbFragment {

	private RequestView mRequestView;
	private ViewPager mPager;
	private ItemViewPagerAdapter mAdapter;
	private PagingHelper<TmbTixResultPage> mPagingHelper;
	/**
	 * Created lazily on the first generate call and shared by every item this fragment builds, so
	 * all items see the same two listeners.
	 */
	private Collection<Object> mListeners;
	private NumberPageIndicator mIndicator;
	private WebView mQrCodeWebView;
	/**
	 * Last state reported by onPageScrollStateChanged; the button and the QR code are only active
	 * while it is SCROLL_STATE_IDLE.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private View mButton;
	
	/**
	 * Built once on the first tracked selection; after that, only its "pos" value is rewritten.
	 */
	private TmbUrl tmbUrlWithModeAndPos;
	
	public static TmbTixInnerFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
		Bundle args = new Bundle();
		// The URL travels as a serializable argument under the key "tmb_url", so it stays with the
		// fragment's arguments.
		args.putSerializable("tmb_url", tmbUrl);
		TmbTixInnerFragment fragment = new TmbTixInnerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.branerex.fragment.TmbFragment#shouldAutoTrackPageViewOnStart()
	 */
	@Override
	protected boolean shouldAutoTrackPageViewOnStart() {
		// The page view is auto-tracked only when the parent is a TmbTabFragment whose current
		// fragment is this instance.
		return isParentFragmentCurrentFragmentEqualsThis();
	}
	
	protected String emptyText() {
		// Stays empty when the fragment is detached and no string resource can be read.
		String emptyText = "";
		if (mActivity != null) {
			emptyText = mActivity.getString(R.string.msg_tix_empty);
		}
		return emptyText;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.branerex.fragment.TmbFragment#defaultTmbUrl()
	 */
	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.TIX);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The helper lives from attach to detach and is set to load local data before remote and
		// to cache every page; it is fully configured before onAttach is forwarded to it.
		mPagingHelper = new PagingHelper<TmbTixResultPage>(mPagingHelperResultView, mPagingHelperUrlProvider, new TmbTixResultPage.Factory(), mItemViewGenerator);
		mPagingHelper.setLoadLocalBeforeLoadRemote(true);
		mPagingHelper.setCacheAllPage(true);
		mPagingHelper.setOptionalCallback(mOptionalCallback);
		mPagingHelper.onAttach(activity);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
		if (mPagingHelper != null) {
			mPagingHelper.onDetach();
			mPagingHelper = null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// While the back stack is being reset, a null view is returned and no view fields are
		// assigned, so later null checks skip all UI work.
		if (isResettingBackStack()) {
			return view;
		}
		
		if (mActivity != null) {
			if (mPagingHelper != null) {
				// The helper is told a view is being created before any view fields are bound.
				mPagingHelper.onCreateView();
			}
			
			view = inflater.inflate(R.layout.tmb_tix_inner, container, false);
			mPager = (ViewPager) view.findViewById(R.id.pager);
			mIndicator = (NumberPageIndicator) view.findViewById(R.id.indicator);
			mQrCodeWebView = (WebView) view.findViewById(R.id.qrcode);
			mButton = view.findViewById(R.id.button);
			
			mRequestView = (RequestView) view.findViewById(R.id.request);
			if (mRequestView != null) {
				View resultView = mRequestView.findViewById(R.id.result);
				mRequestView.setResultView(resultView);
				mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {
					@Override
					public void onRetry() {
						if (mPagingHelper != null) {
							// The helper decides which page is next; this listener only asks for
							// it.
							mPagingHelper.loadNextPage();
						}
					}
				});
			}
			
			if (mPager != null) {
				mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						mLogger.trace("onPageScrolled(position: %s, %s)", position, positionOffset);
					}
					@Override
					public void onPageSelected(int position) {
						mLogger.trace("onPageSelected(position: %s)", position);
						if (mPagingHelper != null && mAdapter != null) {
							// Example: with three tickets plus a LOADING item the count is 4, so
							// selecting position 3 (the LOADING item) triggers loadNextPage, and
							// showList later replaces the data set.
							if (position == mAdapter.getCount() - 1
								&& mAdapter.getData(position).mViewType == TixItem.LOADING) {
								mPagingHelper.loadNextPage();
							}
							updateButtonState();
							updateQrCodeWebView();
							trackPagerPageSelected(position);
						}
					}
					@Override
					public void onPageScrollStateChanged(int state) {
						switch (state) {
						case ViewPager.SCROLL_STATE_IDLE: {mLogger.trace("onPageScrollStateChanged: SCROLL_STATE_IDLE");break;}
						case ViewPager.SCROLL_STATE_DRAGGING: {mLogger.trace("onPageScrollStateChanged: SCROLL_STATE_DRAGGING");break;}
						case ViewPager.SCROLL_STATE_SETTLING: {mLogger.trace("onPageScrollStateChanged: SCROLL_STATE_SETTLING");break;}
						}
						// Stored before the two update calls because both read mScrollState.
						mScrollState = state;
						updateButtonState();
						updateQrCodeWebView();
					}
				});
				mAdapter = new ItemViewPagerAdapter(mActivity);
				mPager.setAdapter(mAdapter);
			}
			
			if (mQrCodeWebView != null) {
				WebSettings settings = mQrCodeWebView.getSettings();
				settings.setLoadWithOverviewMode(true);
				settings.setUseWideViewPort(true);
				// Starts blank; ticket HTML is loaded only by updateQrCodeWebView.
				mQrCodeWebView.loadUrl("about:blank");
				
				// Only reveals the view when the current item is a ticket with a non-null object;
				// the QR content itself is already loaded by updateQrCodeWebView.
				final Runnable showWebView = new Runnable() {
					@Override
					public void run() {
						if (mAdapter != null) {
							int position = mPager.getCurrentItem();
							if (isTicketInViewPager(position)) {
								ItemView.Data data = mAdapter.getData(mPager.getCurrentItem());
								if (data.mObject != null && mQrCodeWebView != null) {
									mQrCodeWebView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				};
				
				final Runnable hideWebView = new Runnable() {
					@Override
					public void run() {
						if (mQrCodeWebView != null) {
							mQrCodeWebView.setVisibility(View.GONE);
						}
					}
				};
				
				if (mButton != null) {
					mButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (mActivity != null) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									mActivity.runOnUiThread(showWebView);
									TmbGATracker.trackEvent(mActivity, "click", "checkin", "tix");
									break;
								}
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP: {
									mActivity.runOnUiThread(hideWebView);
									break;
								}
								}
							}
							// Returning false leaves the touch to the button's normal handling, so
							// only visibility and tracking are added here.
							return false;
						}
					});
				}
			}
			
			if (mPager != null) {
				// Keeps two pages on each side of the current one alive.
				mPager.setOffscreenPageLimit(2);
				int pageMargin = (int) mActivity.getResources().getDimension(R.dimen.tix_gap_width);
				mPager.setPageMargin(pageMargin);
				if (mIndicator != null) {
					mIndicator.setViewPager(mPager);
				}
			}
		}
		
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mRequestView = null;
		if (mPager != null) {
			// Views and references are dropped so that paging callbacks arriving after this point
			// find null fields and skip UI updates.
			mPager.removeAllViewsInLayout();
			mPager = null;
		}
		mAdapter = null;
		if (mPagingHelper != null) {
			mPagingHelper.onDestroyView();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		// The helper starts before super.onStart and, in onStop, stops after super.onStop.
		if (mPagingHelper != null) {
			mPagingHelper.onStart();
		}
		
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if (mPagingHelper != null) {
			mPagingHelper.onStop();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.branerex.fragment.TmbFragment#trackPageView(android.content.Context)
	 */
	@Override
	public void trackPageView(Context context) {
		if (mActivity == null || tmbUrl == null) {
			return;
		}
		
		// not to track parameter "page"
		TmbUrl tempUrl = defaultTmbUrl();
		TmbUrl.copyTmbUrlQueryAndFragment(tmbUrl, tempUrl);
		tempUrl.getQueryMap().remove("page");
		
		TmbGATracker.trackPageView(mActivity, tempUrl.getRelUrlStringWithUrlFragment());
	}
	
	private void trackPagerPageSelected(int pos) {
		if (mActivity == null || tmbUrl == null) {
			return;
		}
		
		if (tmbUrlWithModeAndPos == null) {
			tmbUrlWithModeAndPos = defaultTmbUrl();
			// The mode "m" is copied from tmbUrl only on this first build; later changes to
			// tmbUrl's mode are not picked up.
			tmbUrlWithModeAndPos.getQueryMap().put("m", tmbUrl.getQueryMap().get("m"));
		}
		// Example: selecting the third page sets pos=2 before the page view is sent.
		tmbUrlWithModeAndPos.getQueryMap().put("pos", Integer.toString(pos));
		TmbGATracker.trackPageView(mActivity, tmbUrlWithModeAndPos.getRelUrlStringWithUrlFragment());
	}
	
	/**
	 * Call this to load page 1 if no data showing
	 */
	public void loadPageOneIfNotExist() {
		if (mPagingHelper != null) {
			mPagingHelper.loadPageOneIfNotExist();
		}
	}
		
	private boolean isParentFragmentCurrentFragmentEqualsThis() {
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof TmbTabFragment) {
			TmbTabFragment tabFragment = (TmbTabFragment) parentFragment;
			if (tabFragment.getCurrentFragment() == (Fragment) this) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isTicketInViewPager(int position) {
		// Only the upper bound is checked; any position at or past the count returns false.
		if (mAdapter != null && mAdapter.getCount() > position) {
			ItemView.Data data = mAdapter.getData(position);
			if (data.mViewType == TixItem.TIX) {
				return true;
			}
		}
		return false;
	}
	
	private void updateButtonState() {
		mLogger.debug("updateButtonState()");
		
		if (mPager != null && mAdapter != null && mButton != null) {
			// Net effect: the button is enabled only when the current item is a ticket and the
			// pager is idle; it is disabled while dragging or settling and on LOADING or RETRY
			// pages.
			if (isTicketInViewPager(mPager.getCurrentItem())) {
				switch (mScrollState) {
				case ViewPager.SCROLL_STATE_IDLE: {
					int position = mPager.getCurrentItem();
					if (isTicketInViewPager(position)) {
						mButton.setEnabled(true);
					} else {
						mButton.setEnabled(false);
					}
					break;
				}
				case ViewPager.SCROLL_STATE_DRAGGING:
				case ViewPager.SCROLL_STATE_SETTLING: {
					mButton.setEnabled(false);
					break;
				}
				}
			} else {
				mButton.setEnabled(false);
			}
		}
	}
	
	private void updateQrCodeWebView() {
		if (mPager != null && mAdapter != null && mQrCodeWebView != null) {
			int position = mPager.getCurrentItem();
			// Outside an idle ticket page the view is blanked, so a previous ticket's code is not
			// left showing during a swipe.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE && isTicketInViewPager(position)) {
				ItemView.Data data = mAdapter.getData(position);
				if (data.mObject != null) {
					// The ticket's mHtmlQr markup is loaded as HTML with an empty base URL.
					mQrCodeWebView.loadDataWithBaseURL("", ((TmbTix) data.mObject).mHtmlQr, "text/html", "utf-8", null);
				}
			} else {
				mQrCodeWebView.loadUrl("about:blank");
			}
		}
	}
	
	private TmbTixView.Listener mTixListener = new TmbTixView.Listener() {
		
		/* (non-Javadoc)
		 * @see com.branerex.view.listview.listitem.TmbTixView.Listener#getBaseUrl()
		 */
		@Override
		public String getBaseUrl() {
			// Returns an empty string instead of null when no URL is set.
			return (tmbUrl != null) ? tmbUrl.getAbsUrlString() : "";
		}
	};
	
	private TmbTixRetryView.Listener mRetryListener = new TmbTixRetryView.Listener() {
		
		@Override
		public void onRetry() {
			if (mPagingHelper != null) {
				mPagingHelper.loadNextPage();
			}
		}
	};
	
	private PagingHelper.ResultView mPagingHelperResultView = new PagingHelper.ResultView() {
		@Override
		public void showLoading() {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (mRequestView != null) {
							mRequestView.showLoading();
						}
					}
				});
			}
		}
		
		@Override
		public void onReloadPageOne() {
		}
		
		@Override
		public void showList(List<ItemView.Data> itemViews, LinkedHashMap<ItemView.Data, PagingHelper.Change> lastChanges) {
			// Works on a copy, so appending the LOADING item leaves the helper's list unchanged.
			final List<ItemView.Data> myItemViews = new ArrayList<ItemView.Data>();
			myItemViews.addAll(itemViews);
			// LOADING is appended only when more pages exist, the list is non-empty and its last
			// item is not RETRY; e.g. [TIX, TIX] becomes [TIX, TIX, LOADING], while [TIX, RETRY]
			// stays as is.
			if (mPagingHelper != null && mPagingHelper.hasNextPage()) {
				if (myItemViews.size() > 0) {
					ItemView.Data itemView = myItemViews.get(myItemViews.size() - 1);
					if (itemView.mViewType != TixItem.RETRY) {
						myItemViews.add(new ItemView.Data(TixItem.LOADING, null, mListeners));
					}
				}
			}
			if (mActivity != null) {
				// UI changes go through runOnUiThread, and each view is null-checked because the
				// view may be destroyed by the time this runs.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (mRequestView != null) {
							mRequestView.showResult();
						}
						if (mAdapter != null) {
							mAdapter.setDataSet(myItemViews);
						}
						if (mPagingHelper != null && mIndicator != null) {
							// The indicator total comes from the helper's total count, not from
							// the adapter size, so the extra LOADING page is not counted.
							mIndicator.setTotalPage(mPagingHelper.getCountTotal());
						}
						updateButtonState();
						updateQrCodeWebView();
					}
				});
			}
		}
		
		@Override
		public void showEmpty() {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (mRequestView != null) {
							mRequestView.showMessage(emptyText());
						}
					}
				});
			}
		}
		
		@Override
		public void showRetry(final String message) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (mRequestView != null) {
							mRequestView.showRetry(message);
						}
					}
				});
			}
		}
	};
	
	private PagingHelper.UrlProvider mPagingHelperUrlProvider = new PagingHelper.UrlProvider() {
		@Override
		public void onLoadPage(int page) {
			onPagingHelperLoadPage(page);
		}
		
		@Override
		public String getUrlPath() {
			// Returns null without a URL; otherwise it appends every entry of tmbUrl's query map
			// as the query string of the tickets API path.
			return (tmbUrl != null) ? "/v1/api/tix.php?" + TmbUrl.queryStringFromKeyAndValue(tmbUrl.getQueryMap()) : null;
		}
	};
	
	private ItemView.Generator<TmbTixResultPage> mItemViewGenerator = new ItemView.Generator<TmbTixResultPage>() {
		@Override
		public List<ItemView.Data> generate(TmbTixResultPage resultPage) {
			List<ItemView.Data> itemViews = new ArrayList<ItemView.Data>();
			if (mActivity != null) {
				
				// Built on the first generate call and reused for every later page.
				if (mListeners == null) {
					mListeners = new ArrayList<Object>();
					mListeners.add(mTixListener);
					mListeners.add(mRetryListener);
				}
				
				// An OK page yields one TIX item per ticket; any other JSON type yields a single
				// RETRY item with localized text. When detached, an empty list is returned.
				if (resultPage.mJsonType == TmbResultPage.JsonType.OK) {
					for (TmbTix tix : resultPage.mObjects) {
						itemViews.add(new ItemView.Data(TixItem.TIX, tix, mListeners));
					}
				} else {
					itemViews.add(new ItemView.Data(TixItem.RETRY, mActivity.getString(R.string.tix_item_retry), mListeners));
				}
			}
			return itemViews;
		}
	};
	
	private PagingHelper.OptionalCallback mOptionalCallback = new PagingHelper.OptionalCallback() {
		@Override
		public boolean isShowing() {
			// The helper treats the fragment as showing only while it is the parent tab's current
			// fragment.
			return isParentFragmentCurrentFragmentEqualsThis();
		}
	};
}
