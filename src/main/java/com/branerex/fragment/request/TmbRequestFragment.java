/*
 * Base class for screens that fetch one JSON result over the network, keep parsed results per
 * page, and switch a RequestView between loading, result, empty and retry states. onCreateView
 * creates the connection objects, wraps the subclass's result view and may start a request for
 * page 0 or 1. performRequest sends a GET to requestUrl(), and an inner listener moves back to the
 * UI thread to parse, cache and show the response, or falls back to the URL cache. mRequestState
 * records the last state shown, so a recreated view can restore it. onDestroyView stops both
 * connections and drops the view references, so requests are only sent while a view exists.
 */
package com.branerex.fragment.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.foundation.R;
import com.branerex.fragment.TmbFragment;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.manager.network.TmbConnection;
import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.model.result.TmbNonPageResult;
import com.branerex.model.util.TmbJSON;
import com.branerex.view.request.RequestState;
import com.branerex.view.request.RequestView;

public abstract class TmbRequestFragment<T extends TmbNonPageResult> extends TmbFragment {

  /**
   * Created in each onCreateView and set to null in onDestroyView; here it is only stopped,
   * because requests go through mTmbConnectionHelper.
   */
  protected TmbConnection mTmbConnection;
  protected TmbConnectionHelper mTmbConnectionHelper;
  protected URLCacheOpenHelper mURLCacheOpenHelper;

  private RequestView mRequestView;
  /**
   * Parsed results keyed by page number. Pages 0 and 1 both count as the first page throughout,
   * and a request for either clears every stored page.
   */
  private SparseArray<T> mResults = new SparseArray<T>();
  /**
   * Last state shown, kept across view recreation. It starts as RESULT, so a fresh view shows the
   * result view unless a request changes it.
   */
  protected RequestState mRequestState = RequestState.RESULT;
  /**
   * Wall-clock time of the last first-page request while auto reload is on. The value -1 means no
   * request has been made yet, which forces a reload in onStart.
   */
  private long mLastRequestTime = -1;
  private String mRetryMessage = "";

  protected abstract View onCreateResultView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  protected abstract String requestUrl();

  /**
   * Called on the UI thread with the activity as context. fromCache is true when json was read
   * from the URL cache rather than the network.
   */
  protected abstract T parseResult(Context applicationContext, int page, String requestUrl, TmbJSON json, boolean fromCache);

  /**
   * Uses isEmpty on the parsed result, so parseResult must not return null for the default to
   * work.
   */
  protected boolean shouldShowEmptyView(int page, T result) {
    return result.isEmpty();
  }

  /**
   * By default only first-page responses are written to the URL cache; later pages are never
   * cached.
   */
  protected boolean shouldCacheResult(int page, T result) {
    return page == 0 || page == 1;
  }

  /**
   * Returning false drops the new result entirely: it is not stored, cached or shown.
   */
  protected boolean shouldUpdateResult(int page, T oldResult, T newResult) {
    return true;
  }

  protected boolean shouldAutoPerformRequestOnCreateView() {
    return true;
  }

  protected boolean shouldTrackPageViewOnPerformRequest() {
    return true;
  }

  /**
   * The value -1 turns auto reload off. Any other value is the minimum gap in milliseconds between
   * first-page requests before onStart fetches again.
   */
  protected int autoReloadIntervalMs() {
    return -1;
  }

  /**
   * Returns the empty string when the fragment has no activity.
   */
  protected String emptyText() {
    String emptyText = "";
    if (mActivity != null) {
      emptyText = mActivity.getString(R.string.msg_search_empty);
    }
    return emptyText;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // showResult and showResultIfCached do nothing until this cache helper is set.
    mURLCacheOpenHelper = URLCacheOpenHelper.getInstance();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup view = null;

    // Returns a null view and skips all setup, so the connection helper is not created and
    // performRequest sends nothing.
    if (isResettingBackStack() || mActivity == null) {
      return view;
    }

    mTmbConnection = new TmbConnection(mActivity, null);
    mTmbConnectionHelper = TmbConnectionHelper.getInstance();

    view = (ViewGroup) inflater.inflate(R.layout.v_request, container, false);

    mRequestView = (RequestView) view.findViewById(R.id.container_request);
    
    // The result view is added inside the inflated root and also handed to mRequestView, so the
    // request view's show methods can act on it.
    View resultView = onCreateResultView(inflater, container, savedInstanceState);
    view.addView(resultView);
    if (mRequestView != null) {
      mRequestView.setResultView(resultView);
      mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {

        @Override
        public void onRetry() {
          performRequest();
        }

      });
    }

    // Only fetches when the current page is a first page with no stored result, so a view
    // recreated while mResults still holds a result does not fetch again.
    if (shouldAutoPerformRequestOnCreateView()) {
      int page = getCurrentPage();
      if ((page == 0 || page == 1) && (getResult(page) == null)) {
        performRequest();
      }
    }

    // Restores the last state. This runs after any auto request above, and performRequest sets
    // LOADING before it returns, so a new request leaves the view loading.
    switch (mRequestState) {
      case RESULT:
        mRequestView.showResult();
        break;

      case LOADING:
        mRequestView.showLoading();
        break;

      case EMPTY:
        mRequestView.showMessage(emptyText());
        break;

      case RETRY:
        mRequestView.showRetry(mRetryMessage);
        break;

      default:
        break;
    }

    return view;
  }

  @Override
  public void onStart() {
    // Example: with an interval of 60000 ms and the last request at time t, onStart at t+30000
    // only calls setupPreviousLoadedResult, while onStart at t+60000 or later calls performRequest
    // again.
    int interval = autoReloadIntervalMs();
    if (interval != -1) {
      long currentTime = System.currentTimeMillis();
      boolean needReload = mLastRequestTime == -1 || (currentTime - mLastRequestTime >= interval);
      if (needReload) {
        performRequest();
      } else {
        setupPreviousLoadedResult();
      }
    } else {
      setupPreviousLoadedResult();
    }

    super.onStart();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Stops both connections before dropping them. With the helper and mRequestView null, later
    // performRequest calls send nothing until the next onCreateView.
    if (mTmbConnectionHelper != null) {
      mTmbConnectionHelper.stop();
    }
    if (mTmbConnection != null) {
      mTmbConnection.stop();
    }
    mTmbConnectionHelper = null;
    mTmbConnection = null;
    mRequestView = null;
  }

  protected void performRequest() {
    mActionLogger.debug("performRequest()");
    // Page 0 is the first page and is requested without a "page" query parameter.
    performRequest(0);
  }

  protected void performRequest(int page) {
    if (page == 0 || page == 1) {
      clearResult();
    }

    // Page 0 removes "page" from tmbUrl's query and any other page sets it, so page 3 gives
    // page=3. requestUrl() is called after this, so a subclass that builds the URL from tmbUrl
    // sees the updated page.
    if (tmbUrl != null) {
      if (page == 0) {
        tmbUrl.getQueryMap().remove("page");
      } else {
        tmbUrl.getQueryMap().put("page", Integer.toString(page));
      }
    }

    if (mTmbConnectionHelper != null && mRequestView != null) {
      showLoadingView(page);

      String requestUrl = requestUrl();
      if (requestUrl != null) {
        // The listener takes getCurrentPage(), not the page argument, so the response is stored
        // and shown under the page that is current when the request is sent.
        mTmbConnectionHelper.requestGet(requestUrl, new OnRequestResponseListener(getCurrentPage()));
      }
    }
    // Records the time only for first-page requests while auto reload is on, even when no request
    // was actually sent above.
    if (autoReloadIntervalMs() != -1 && (page == 0 || page == 1)) {
      mLastRequestTime = System.currentTimeMillis();
    }
    // Page views are tracked here only for pages 2 and above.
    if (shouldTrackPageViewOnPerformRequest() && page > 1) {
      trackPageView();
    }
  }

  /**
   * Hook called from onStart when no reload is needed; the default does nothing.
   */
  protected void setupPreviousLoadedResult() {
  }

  /**
   * Returns true only if the cached string for the URL parses to a TmbJSON whose isOk() holds and
   * that result was passed to showResult as cached. An empty cached string counts as a miss.
   */
  protected boolean showResultIfCached(int page, String requestUrl) {
    mActionLogger.debug("showResultIfCached()");
    boolean ret = false;
    if (mURLCacheOpenHelper != null) {
      String data = mURLCacheOpenHelper.select(requestUrl);
      if (data.length() > 0) {
        TmbJSON json = TmbJSON.jsonWithJSONString(data);
        if (json != null && json.isOk()) {
          showResult(page, requestUrl, json, true);
          ret = true;
        }
      }
    }
    return ret;
  }

  protected void showResult(int page, String requestUrl, TmbJSON json, boolean fromCache) {
    mActionLogger.debug("showResult()");
    // Does nothing after the fragment is detached, or before onAttach has set the cache helper.
    if (mActivity == null || mURLCacheOpenHelper == null) {
      return;
    }

    T result = parseResult(mActivity, page, requestUrl, json, fromCache);

    if (shouldUpdateResult(page, getResult(page), result)) {
      setResult(page, result);
      // Network responses are stored as json.toString() under the request URL, replacing any
      // earlier entry. Responses read from the cache are not written back.
      if (!fromCache && shouldCacheResult(page, result)) {
        mURLCacheOpenHelper.replace(requestUrl, json.toString());
      }

      if (shouldShowEmptyView(page, result)) {
        showEmptyView(page);
      } else {
        showResultView(page, result);
      }
    }
  }

  /**
   * Only first-page states change what RequestView shows. For later pages only mRequestState
   * changes.
   */
  protected void showLoadingView(int page) {
    mActionLogger.debug("showLoadingView()");
    if ((page == 0 || page == 1) && mRequestView != null) {
      mRequestView.showLoading();
    }
    mRequestState = RequestState.LOADING;
  }

  protected void showResultView(int page, T result) {
    mActionLogger.debug("showResultView()");
    if ((page == 0 || page == 1) && mRequestView != null) {
      mRequestView.showResult();
    }
    mRequestState = RequestState.RESULT;
  }

  protected void showEmptyView(int page) {
    mActionLogger.debug("showEmptyView()");
    if ((page == 0 || page == 1) && mRequestView != null) {
      mRequestView.showMessage(emptyText());
    }
    mRequestState = RequestState.EMPTY;
  }

  protected void showRetryView(int page, String errorMessage) {
    mActionLogger.debug("showRetryView()");
    if ((page == 0 || page == 1) && mRequestView != null) {
      mRequestView.showRetry(errorMessage);
    }
    mRequestState = RequestState.RETRY;
    // The message is kept so that onCreateView can show the same retry text after the view is
    // recreated.
    mRetryMessage = errorMessage;
  }

  /**
   * Reads only page 0, so a first page stored under page 1 is not returned here.
   */
  protected T getResult() {
    return getResult(0);
  }

  /**
   * A null result removes the page's entry instead of storing null.
   */
  protected void setResult(int page, T result) {
    if (result == null) {
      mResults.remove(page);
    } else {
      mResults.put(page, result);
    }
  }

  protected T getResult(int page) {
    return mResults.get(page);
  }

  protected void clearResult() {
    mResults.clear();
  }

  // On failure, falls back to a cached response before showing the retry view.
  private class OnRequestResponseListener extends TmbConnection.TmbConnectionListener {

    /**
     * The page fixed when the request was sent; the response is parsed and stored under it.
     */
    private int mPage = 0;

    private OnRequestResponseListener(int page) {
      mPage = page;
    }

    @Override
    public void connectionDidFinishWithData(TmbConnection connection, final TmbJSON json, String html) {
      // Each callback posts its work to the UI thread and is dropped if the fragment has no
      // activity when the callback runs.
      final String requestUrl = connection.absoluteURLString();
      if (mActivity != null) {
        mActivity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // Tries the cache first. If that misses, a null json shows the generic connection
            // error, and a json whose status is not OK shows the server's errorString.
            if (json == null) {
              if (!showResultIfCached(mPage, requestUrl)) {
                showRetryView(mPage, mActivity.getString(R.string.msg_connection_error));
              }
            } else if (json.isStatusOk() == false) {
              if (!showResultIfCached(mPage, requestUrl)) {
                showRetryView(mPage, json.errorString());
              }
            } else {
              showResult(mPage, requestUrl, json, false);
            }
          }

        });
      }
    }

    @Override
    public void connectionDidFailWithError(TmbConnection connection, String errorMessage, int statusCode) {
      final String requestUrl = connection.absoluteURLString();
      if (mActivity != null) {
        mActivity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // A failed connection also tries the cache before showing the generic connection
            // error.
            if (!showResultIfCached(mPage, requestUrl)) {
              showRetryView(mPage, mActivity.getString(R.string.msg_connection_error));
            }
          }

        });
      }
    }

  }

}
