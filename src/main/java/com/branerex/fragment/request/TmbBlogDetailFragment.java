/*
 * Shows one blog post as a list of rows built from a loaded TmbBlogDetailResult. The factory from
 * onCreateOnePageResultFactory produces that result type. itemViewsFromResult turns it into
 * ordered rows, and showList requests banners for ad rows before handing them to the base list.
 * Row clicks and user, comment and share actions go to BlogDetailClick. getBlog reads the current
 * blog through mOnePageHelper, so click handling and the share menu item stay inactive until a
 * result has loaded.
 */
package com.branerex.fragment.request;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.manager.click.BlogDetailClick;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.result.TmbBlogDetailResult;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.view.TmbListItemWebView;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.BlogDetailItem;
import com.branerex.view.listview.listitem.ItemView.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One blog post: title, post time and author, the HTML body, ads, the related events with a "more"
 * button, then the previous and next posts.
 */
public class TmbBlogDetailFragment extends TmbOnePageFragment<TmbBlogDetailResult> {
	/**
	 * Query key whose value is the blog's oid in the screen URL.
	 */
	public static final String KEY_BID = "bid";

	/***********************************************************************************************
	 * Factory
	 **********************************************************************************************/

	/**
	 * Builds the blog URL from the blog id; the title is left empty, as the toolbar shows the logo
	 * on this screen.
	 */
	public static TmbBlogDetailFragment fragmentWithBlog(TmbBlog blog) {
		LinkedHashMap<String, String> queryMap = new LinkedHashMap<String, String>();
		queryMap.put(KEY_BID, blog.oid);
		TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.BLOG, queryMap);
		TmbUrl.replaceQueryRef(tmbUrl, blog);
		return fragmentWithTmbUrlAndTitle(tmbUrl, "");
	}

	/**
	 * Stores the URL and title as fragment arguments under the base class keys.
	 */
	public static TmbBlogDetailFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_TMB_URL, tmbUrl);
		args.putString(KEY_TITLE, title);

		TmbBlogDetailFragment fragment = new TmbBlogDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		// A BLOG screen URL with no bid query.
		return new TmbUrl(TmbUrl.Screen.BLOG);
	}

	/**
	 * Null until a result has loaded.
	 */
	private TmbBlog getBlog() {
		// The helper can be absent before the page is set up, so both it and its result are
		// checked.
		if (mOnePageHelper == null) {
			return null;
		}
		TmbBlogDetailResult result = mOnePageHelper.getResult();
		if (result == null) {
			return null;
		}
		return result.mBlog;
	}

	/***********************************************************************************************
	 * Ads
	 **********************************************************************************************/

	@Override
	public void requestPopup() {
		super.requestPopup();
		// The superclass runs first, then the request goes to the ad controller only when one
		// exists.
		if (mAdController != null) {
			mAdController.requestPopup();
		}
	}

	@Override
	public void refreshBanner() {
		super.refreshBanner();
		if (mAdController != null) {
			mAdController.refreshBanners();
		}
	}

	/***********************************************************************************************
	 * List
	 **********************************************************************************************/

	@Override
	protected TmbOnePageResult.Factory<TmbBlogDetailResult> onCreateOnePageResultFactory() {
		return new TmbBlogDetailResult.Factory();
	}

	@Override
	protected ItemViewListAdapter onCreateAndSetupAdapter() {
		ItemViewListAdapter adapter = new ItemViewListAdapter(mActivity, BlogDetailItem.values());
		// Any row click is ignored until a blog has loaded. The BUTTON row carries only a
		// formatted label, so it opens related events for the current blog rather than for its own
		// row data.
		adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<Data>() {
			@Override
			public void onItemClick(View view, int position, Data data) {
				final TmbBlog blog = getBlog();
				if (mActivity == null || blog == null) {
					return;
				}
				switch ((BlogDetailItem) data.mViewType) {
					case EVENT:
						BlogDetailClick.event((TmbEvent) data.mObject);
						break;
					case BLOG:
						BlogDetailClick.blog((TmbBlog) data.mObject);
						break;
					case BUTTON:
						BlogDetailClick.relatedEvent(blog);
						break;
					default:
						break;
				}
			}
		});
		return adapter;
	}

	/**
	 * Ad rows get their banner view before the list is shown, as the list has no layout of its own
	 * for them; without an ad controller they are left out.
	 */
	@Override
	public void showList(List<Data> itemViewData) {
		final List<Data> shown = new ArrayList<Data>();
		for (Data data : itemViewData) {
			if (data.mViewType == BlogDetailItem.AD) {
				// With no ad controller or activity, ad rows are skipped, so the list closes up
				// around them.
				if (mAdController == null || mActivity == null) {
					continue;
				}
				// Passes the list divider height in pixels along with the row.
				mAdController.requestBannerToItemView(data, getResources().getDimensionPixelSize(R.dimen.listView_divider_height));
			}
			shown.add(data);
		}
		super.showList(shown);
		// Updates the share item after every list change; it toggles a toolbar item, so it runs on
		// the UI thread.
		BaseActivity.runOnUiThreadStatic(new Runnable() {
			@Override
			public void run() {
				updateMenuItem();
			}
		});
	}

	/**
	 * Added to every row's listener collection, so a user, comment or share action in any row
	 * reaches BlogDetailClick with that row's object.
	 */
	private TmbObjActionListener mTmbObjActionListener = new TmbObjActionListener() {
		@Override
		public void onUser(TmbObj obj) {
			BlogDetailClick.viewUserDetail(obj);
		}

		@Override
		public void onComment(TmbObj obj) {
			BlogDetailClick.comment(obj);
		}

		@Override
		public void onShare(TmbObj obj) {
			BlogDetailClick.share(obj);
		}
	};

	/**
	 * Shared by every row of this fragment.
	 */
	private Collection<Object> mListeners;

	@Override
	public List<Data> itemViewsFromResult(TmbBlogDetailResult result) {
		List<Data> list = new ArrayList<Data>();
		// Created once on first use and reused for every later result, so rows from successive
		// loads share the same listener instance.
		if (mListeners == null) {
			mListeners = new ArrayList<Object>();
			mListeners.add(mTmbObjActionListener);
		}

		final TmbBlog blog = result.mBlog;
		// Returns an empty list when the fragment has no activity or the result has no blog.
		if (mActivity == null || blog == null) {
			return list;
		}

		list.add(new Data(BlogDetailItem.HEADER, blog.name, mListeners));

		// The row appears if either field is non-empty; for example, an empty txt_born with uname
		// "x" still adds it.
		if (blog.txt_born.length() > 0 || blog.uname.length() > 0) {
			list.add(new Data(BlogDetailItem.POST_TIME_N_AUTHOR, blog, mListeners));
		}

		// Ad slot 0 sits above the body and slot 1 below it; a missing slot adds no row.
		TmbAdUnit ad = result.getAd(0);
		if (ad != null) {
			list.add(new Data(BlogDetailItem.AD, ad, mListeners));
		}

		// The body row's container goes into the list now; its WebView is filled in a posted
		// runnable, after this list has been returned.
		if (blog.html_detail.trim().length() > 0) {
			final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, since the list adapter places this view itself.
			final ViewGroup detailView = (ViewGroup) inflater.inflate(R.layout.tmb_detail_item, null);
			BaseActivity.post(new Runnable() {
				@Override
				public void run() {
					View.inflate(detailView.getContext(), R.layout.tmb_listitem_webview, detailView);
					TmbListItemWebView webView = (TmbListItemWebView) detailView.findViewById(R.id.listitem_webView);
					webView.loadTmbObj(blog);
				}
			});
			list.add(new Data(BlogDetailItem.DETAIL, detailView));
		}

		TmbAdUnit ad1 = result.getAd(1);
		if (ad1 != null) {
			list.add(new Data(BlogDetailItem.AD, ad1, mListeners));
		}

		// The related section is a title, one row per event, then a "more" button whose label is
		// p_more formatted with that same title.
		if (blog.relate.size() > 0) {
			String relateTitle = mActivity.getString(R.string.title_relate_ev);
			list.add(new Data(BlogDetailItem.TITLE, relateTitle, mListeners));
			for (TmbEvent event : blog.relate) {
				list.add(new Data(BlogDetailItem.EVENT, event, mListeners));
			}
			list.add(new Data(BlogDetailItem.BUTTON, String.format(mActivity.getString(R.string.p_more), relateTitle), mListeners));
		}

		// A previous or next post is listed only when it exists and has a non-empty oid.
		if (blog.blog_last != null && blog.blog_last.oid.length() > 0) {
			list.add(new Data(BlogDetailItem.TITLE, mActivity.getString(R.string.title_blog_last), mListeners));
			list.add(new Data(BlogDetailItem.BLOG, blog.blog_last, mListeners));
		}

		if (blog.blog_next != null && blog.blog_next.oid.length() > 0) {
			list.add(new Data(BlogDetailItem.TITLE, mActivity.getString(R.string.title_blog_next), mListeners));
			list.add(new Data(BlogDetailItem.BLOG, blog.blog_next, mListeners));
		}

		return list;
	}

	/***********************************************************************************************
	 * Menu
	 **********************************************************************************************/

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		updateMenuItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share action is consumed even when no blog has loaded, in which case it does
		// nothing.
		if (item.getItemId() == R.id.action_share) {
			TmbBlog blog = getBlog();
			if (blog != null) {
				BlogDetailClick.share(blog);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateMenuItem() {
		if (mToolbar != null) {
			// Share is visible only while a loaded blog exists.
			mToolbar.setMenuItemVisible(R.id.action_share, getBlog() != null);
		}
	}
}
