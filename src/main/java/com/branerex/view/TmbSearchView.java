/*
 * A SearchView that calls a listener when its action view collapses, can tint its text, hint and
 * close button, and ties a menu item's search box to the "q" entry of a TmbUrl query map. The
 * static onCreateOptionsMenu finds or creates the view on a menu item and sends each submit to
 * onQueryTextSubmit. onQueryTextSubmit writes or removes "q" and reloads page one through the
 * paging helper. If the activity has a searchView_overlay view, gaining focus shows the overlay.
 * Losing focus either puts the applied "q" text back or, when there is none, collapses the
 * fragment's toolbar action view. Tapping the overlay clears focus, which takes that same path.
 */
package com.branerex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.branerex.activity.BaseActivity;
import com.branerex.foundation.R;
import com.branerex.fragment.BaseFragment;
import com.branerex.helper.paging.PagingHelperInterface;
import com.branerex.model.TmbUrl;
import com.branerex.util.StringUtils;

public class TmbSearchView extends SearchView {
	
	private OnCloseListener mOnCloseListener;
	private TmbSearchView.OnActionViewCollapsedListener mOnActionViewCollapsedListener;
	
	private ImageView mCloseButton;

	public TmbSearchView(Context context) {
		this(context, null);
	}

	public TmbSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.searchViewStyle);
	}

	public TmbSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Looked up once by the appcompat close-button id and tinted later by setSearchViewColor.
		mCloseButton = (ImageView) this.findViewById(R.id.search_close_btn);
	}
	
	@Override
	public void onActionViewCollapsed() {
		super.onActionViewCollapsed();
		
		// Reading the field once into a local means the null check and the call act on the same
		// listener.
		OnActionViewCollapsedListener tmpListener = mOnActionViewCollapsedListener;
		if (tmpListener != null) {
			tmpListener.onCollapsed();
		}
	}

	/**
	 * The hint mask keeps the RGB bits and caps alpha at 0x61. For example, 0xFFFFFFFF gives a
	 * hint of 0x61FFFFFF, while a color with alpha 0x40 keeps 0x40 because 0x40 & 0x61 = 0x40.
	 */
	public void setSearchViewColor(int aColor) {
		SearchView.SearchAutoComplete editView = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
		
		// hint keeps the color but with reduced alpha
		editView.setHintTextColor(0x61ffffff & aColor);
		editView.setTextColor(aColor);
		
		// SRC_ATOP paints aColor only over the close icon's opaque pixels, so its shape is kept.
		mCloseButton.setColorFilter(aColor,android.graphics.PorterDuff.Mode.SRC_ATOP);
	}
	
	public interface OnActionViewCollapsedListener {
		void onCollapsed();
	}
	
	public void setOnActionViewCollapsedListener(OnActionViewCollapsedListener aListener) {
		mOnActionViewCollapsedListener = aListener;
	}
	
	public static void onCreateOptionsMenu(final BaseActivity activity, final BaseFragment fragment, final TmbUrl tmbUrl, final PagingHelperInterface pagingHelper, final boolean autoTrackPageView, Menu aMenu, int aResId, OnActionViewCollapsedListener aListener) {
		// Returns without touching the menu when any of these three is null; fragment is not
		// checked here.
		if (activity == null || tmbUrl == null || pagingHelper == null)
			return;
		
		MenuItem item = aMenu.findItem(aResId);
		
		final TmbSearchView searchView;
		
		// An action view that is already present is reused and cast to TmbSearchView; otherwise a
		// new one is created, given the menu item id as its view id, and installed on the item.
		if (item.getActionView() instanceof SearchView) {
			searchView = (TmbSearchView) item.getActionView();
		} else {
			searchView = new TmbSearchView(activity);
			searchView.setId(aResId);
			item.setActionView(searchView);
		}
		
		if (fragment instanceof Colorize) {
			searchView.setSearchViewColor(((Colorize)fragment).getSearchViewColor());
		}
		
		// Placeholder search string
		searchView.setQueryHint(activity.getString(R.string.menu_search));
		
		// Text is applied only on submit, never while typing. Returning false from both callbacks
		// leaves SearchView's default handling in place.
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				TmbSearchView.onQueryTextSubmit(query, fragment, tmbUrl, pagingHelper, autoTrackPageView);
				searchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		// A null listener keeps whatever collapse listener a reused view already has.
		if (aListener != null)
			searchView.setOnActionViewCollapsedListener(aListener);
		
		final View overlay = activity.findViewById(R.id.searchView_overlay);
		if (overlay != null) {
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					overlay.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					if (!hasFocus) {
						// Leaving the box with no applied search collapses the toolbar later, from
						// a posted runnable. Otherwise setQuery(query, false) puts back the
						// applied text without submitting, so unsubmitted edits are thrown away.
						String query = (String) tmbUrl.getQueryMap().get("q");
						if (TextUtils.isEmpty(query)) {
							BaseActivity.post(new Runnable() {
								@Override
								public void run() {
									TmbToolbar tmbToolbar = fragment.getTmbToolbar();
									if (tmbToolbar != null)
										tmbToolbar.collapseActionView();
								}
							});
							
						} else {
							searchView.setQuery(query, false);
						}
					}
				}
			});

			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchView.clearFocus();
				}
			});
		}
	}
	
	public static void onQueryTextSubmit(final CharSequence query, final BaseFragment fragment, final TmbUrl url,
			final PagingHelperInterface pagingHelper, boolean autoTrackPageView) {
		// Skips the reload when StringUtils.isBothEmptyOrEquals reports that the new text matches
		// the stored "q".
		if (url == null || pagingHelper == null || 
				StringUtils.isBothEmptyOrEquals(query, (CharSequence) url.getQueryMap().get("q"))) {
			return;
		}
		
		// An empty query removes the key rather than storing "". For example, submitting "" while
		// "q" is "shoes" drops "q" and reloads page one.
		if (TextUtils.isEmpty(query)) {
			url.getQueryMap().remove("q");
		} else {
			url.getQueryMap().put("q", query.toString());
		}
		
		pagingHelper.reloadPageOneAndRefreshUi();
		
		if(autoTrackPageView) {
			fragment.trackPageView();
		}
	}

	/**
	 * Fragments that implement this get their search view tinted in onCreateOptionsMenu.
	 */
	public interface Colorize {
		int getSearchViewColor();
	}
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        
        // don't let the restored search plate keep the focus
        clearFocus();
    }
}
