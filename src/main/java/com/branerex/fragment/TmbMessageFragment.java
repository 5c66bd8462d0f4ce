/*
 * Shows a paged message wall for one target, with a banner, paged top-level messages, their
 * replies and an input box for posting, replying and deleting. The target is the query key (one of
 * eid, tid, bid or lid) and its value, read from the URL in onAttach. PagingHelper fetches pages,
 * mItemViewGenerator turns each page into list items, and the ResultView callbacks pass the
 * helper's full list through generateDisplayMessageItems. That method merges the local state kept
 * in the mAdded* maps and mDeletedMessage before the adapter gets the result on the UI thread. The
 * connection listeners update that local state and then redraw by calling showList again with the
 * helper's full list. onAttach must run before onCreateView, which gets the connection helper and
 * views that onDestroyView later drops.
 */
package com.branerex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.branerex.app.R;
import com.branerex.helper.TmbConnectionHelper;
import com.branerex.helper.paging.PagingHelper;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbMessage;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbSubMore;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.result.TmbAddMessageResult;
import com.branerex.model.result.TmbMessageResultPage;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.AppUtils;
import com.branerex.view.OKAlertView;
import com.branerex.view.listener.TmbMessageActionListener;
import com.branerex.view.listener.TmbMessageSubMoreOnClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.MessageItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbMessageMore;
import com.branerex.view.listview.listitem.TmbMessageRetry;
import com.branerex.view.request.RequestView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TmbMessageFragment extends TmbFragment {
    private static final int MSG_OFFSET = 2;
    /**
     * Cap on the byte length of the URL-encoded UTF-8 input, enforced in afterTextChanged. Plain
     * letters encode as themselves, one byte each, while a character such as "é" becomes "%C3%A9",
     * six bytes, so 512 allows 512 letters but only 85 such characters.
     */
    private static final int MESSAGE_LIMIT_BYTE = 512;
    private static final int MSG_OFFSET_WITHOUT_MORE = 1;
    private static final int PAGE_ADD_MESSAGE = -1;

    // arguments
    private Object mHeader = TmbCover.emptyCover();
    /**
     * Created in onCreateView and set to null in onDestroyView, so every callback checks it before
     * use.
     */
    private ItemViewListAdapter mAdapter;
    /**
     * Built lazily the first time mItemViewGenerator runs, and then shared by every ItemView.Data
     * so item views can reach the more, retry, action and sub-more listeners. It can still be null
     * when a banner is built before any page was generated.
     */
    private Collection<Object> mListeners;
    /**
     * Set and cleared inside one synchronous onItemClick call, so it only blocks a click that is
     * delivered again while that call is still running.
     */
    private boolean mHandlingClick;
    /**
     * The target key (eid, tid, bid or lid) and its value, taken from the URL query in onAttach.
     * They are sent as the first pair of every add and reply query, and stay empty when the URL
     * has none of these keys.
     */
    private String mType = "";
    private String mId = "";

    // widget
    private ListView mListView;
    /**
     * Switches between the loading, result and retry states. The ResultView callbacks drive it.
     */
    private RequestView mRequestView;
    private EditText messageInput;

    // Reply
    private boolean isReplyMessage = false;
    /**
     * The message being answered. onReply and onAdd set and clear it together with isReplyMessage,
     * so it is non-null exactly while reply mode is on.
     */
    private TmbMessage selectedMessage;

    // Add Message
    private List<ItemView.Data> mAddedMessage = new ArrayList<ItemView.Data>();
    /**
     * Replies keyed by the parent's mid. Each list holds SUB_MESSAGE items in arrival order, and
     * both fetched reply pages and newly posted replies land here through putNewEntryToReplyMap.
     */
    private Map<String, List<ItemView.Data>> mAddedReply = new HashMap<String, List<ItemView.Data>>();
    /**
     * Whether the last reply page fetched for a parent reported a next page. When true, a
     * VIEW_MORE_REPLIES item follows that parent's replies.
     */
    private Map<String, Boolean> mAddedReplyHasMoreReply = new HashMap<String, Boolean>();
    /**
     * Last reply page number loaded per parent. A sub-more click requests this number plus one.
     * For paged messages, the presence of a key also hides the initial VIEW_REPLIES item.
     */
    private Map<String, Integer> mAddedReplyCurrentPage = new HashMap<String, Integer>();
    /**
     * Set to true when a reply fetch for a parent fails. It only turns the VIEW_MORE_REPLIES item
     * into RETRY, so it has no visible effect for a parent whose first reply page never loaded.
     */
    private Map<String, Boolean> mAddedReplyShowRetry = new HashMap<String, Boolean>();

    // Remove
    private List<ItemView.Data> mDeletedMessage = new ArrayList<ItemView.Data>();

    /**
     * Listener for the MORE item that generateDisplayMessageItems puts above the messages. Tapping
     * it asks the helper for its next page.
     */
    private TmbMessageMore.Listener mMoreListener = new TmbMessageMore.Listener() {
        @Override
        public void onMore(TmbMessageMore header) {
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }

        }
    };

    /**
     * Listener for the RETRY item that the generator emits for a failed page.
     */
    private TmbMessageRetry.Listener mRetryListener = new TmbMessageRetry.Listener() {
        @Override
        public void onRetry() {
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }
        }
    };

    /**
     * Connects PagingHelper to this fragment. Page loads are forwarded to onPagingHelperLoadPage,
     * and the path comes from tmbUrl with its query, or null when there is no tmbUrl.
     */
    private PagingHelper.UrlProvider mPagingHelperUrlProvider = new PagingHelper.UrlProvider() {
        @Override
        public void onLoadPage(int pageNumber) {
            onPagingHelperLoadPage(pageNumber);
        }

        @Override
        public String getUrlPath() {
            if (tmbUrl != null) {
                return tmbUrl.getApiPathWithQuery();
            } else {
                return null;
            }
        }
    };

    protected PagingHelper<TmbMessageResultPage> mPagingHelper;
    protected TmbConnectionHelper mTmbConnectionHelper;
    /**
     * The helper may call these methods from any thread. Each one posts its UI work through
     * runOnUiThread and drops it when the activity is gone.
     */
    private PagingHelper.ResultView mPagingHelperResultView = new PagingHelper.ResultView() {
        @Override
        public void showLoading() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showLoading();
                        }
                    }
                });
            }
        }

        @Override
        public void showList(List<ItemView.Data> list,
                             LinkedHashMap<ItemView.Data, PagingHelper.Change> changes) {
            // The display list is built on the calling thread before posting, and copied into a
            // final list so the runnable can capture it.
            final List<ItemView.Data> myItemViews = new ArrayList<ItemView.Data>();
            myItemViews.addAll(generateDisplayMessageItems(list));
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showResult();
                        }
                        if (mAdapter != null) {
                            // Replaces the whole data set, so every redraw rebuilds the complete
                            // list from the helper's items plus local state.
                            mAdapter.setDataSet(myItemViews);
                        }
                    }
                });
            }
        }

        @Override
        public void showEmpty() {
            // Routed through showList so the banner still appears. With an empty list,
            // generateDisplayMessageItems returns only the BANNER item, because MORE needs at
            // least one item.
            List<ItemView.Data> dataList = Collections.emptyList();
            showList(dataList, null);
        }

        @Override
        public void showRetry(final String message) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            mRequestView.showRetry(message);
                        }
                    }
                });
            }
        }

        // Intentionally does nothing. Redraws come only from showList.
        @Override
        public void onReloadPageOne() {

        }
    };

    /**
     * Handles the msg_add responses sent by onAdd. A parsed result carries either the single
     * created message in mMessage or a list in tmbMessageList, and each case is routed to the
     * reply maps or to mAddedMessage.
     */
    private TmbConnection.TmbConnectionListener mOnAddMessageListener = new TmbConnection.TmbConnectionListener() {
        @Override
        public void connectionDidFinishWithData(final TmbConnection action, final TmbJSON jResult,
                                                final String resultPath) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The response can arrive after detach or after the view is destroyed. It
                        // is dropped when the helper, activity or list widgets are gone.
                        if (mActivity == null || mPagingHelper == null || (mAdapter == null | mListView == null)) {
                            return;
                        }
                        if (jResult == null) {
                            OKAlertView.showRetryErr(mActivity);
                        } else if (!jResult.isStatusOk()) {
                            OKAlertView.showWithTitleAndMessage(mActivity, "", jResult.errorString());
                        } else {
                            TmbAddMessageResult result = TmbAddMessageResult.parse(jResult);
                            if (result.mMessage != null) {
                                // Only reply requests put a pmid key in the query, so its presence
                                // marks the new message as a reply rather than a top-level
                                // message.
                                if (action.queryKey.contains("pmid")) {
                                    //Add To Reply
                                    for (int i = 0; i < action.queryKey.size() - 1; i++) {
                                        // queryKey and queryValue are read as parallel lists, so
                                        // the value at the index of "pmid" is the parent message's
                                        // mid.
                                        if (action.queryKey.get(i).equals("pmid")) {
                                            String pmid = action.queryValue.get(i);
                                            // The new reply is appended after any replies already
                                            // loaded for that parent, so it is drawn last under
                                            // it.
                                            putNewEntryToReplyMap(pmid, new ItemView.Data(MessageItem.SUB_MESSAGE, result.mMessage, mListeners));
                                            // Redraws from the helper's list so the merged reply
                                            // state shows up.
                                            mPagingHelperResultView.showList(mPagingHelper.getAllItemViewList(), null);
                                        }
                                    }
                                } else {
                                    //Add to Message
                                    mAddedMessage.add(new ItemView.Data(MessageItem.MESSAGE, result.mMessage, mListeners));
                                    // New top-level messages are drawn after all paged messages
                                    // (Step 2 of generateDisplayMessageItems). Selecting the last
                                    // row scrolls the new one into view.
                                    mPagingHelperResultView.showList(mPagingHelper.getAllItemViewList(), null);
                                    mListView.setSelection(mAdapter.getCount() - 1);
                                }
                            } else if (result.tmbMessageList.size() > 0) {
                                // Here the parent id is read from the request path's query string
                                // instead of the POST query lists.
                                if (action.pathString.contains("pmid")) {
                                    Uri uri = Uri.parse(action.pathString);
                                    String pmid = uri.getQueryParameter("pmid");
                                    for (TmbMessage tmbMessage : result.tmbMessageList) {
                                        putNewEntryToReplyMap(pmid, new ItemView.Data(MessageItem.SUB_MESSAGE, tmbMessage, mListeners));
                                    }
                                    // Records paging for that parent's replies, in the same way as
                                    // mOnDisplayReplyMessageListener.
                                    mAddedReplyHasMoreReply.put(pmid, result.hasNextPage());
                                    mAddedReplyCurrentPage.put(pmid, result.mPageNumber);
                                    mPagingHelperResultView.showList(mPagingHelper.getAllItemViewList(), null);
                                }
                            }
                        }
                    }
                });
            }
        }

        // A failed post only shows an error. The text was already cleared by the send button, and
        // nothing is added locally.
        @Override
        public void connectionDidFailWithError(TmbConnection action, String pathString,
                                               int errorCode) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            OKAlertView.showRetryErr(mActivity);
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles the wall.php reply-page requests sent by mTmbMessageSubMoreOnClickListener, and
     * appends each page's replies under their parent.
     */
    private TmbConnection.TmbConnectionListener mOnDisplayReplyMessageListener = new TmbConnection.TmbConnectionListener() {
        @Override
        public void connectionDidFinishWithData(final TmbConnection action, final TmbJSON jResult,
                                                final String resultPath) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mActivity == null || mPagingHelper == null || (mAdapter == null | mListView == null)) {
                            return;
                        }
                        if (jResult == null) {
                            OKAlertView.showRetryErr(mActivity);
                        } else if (!jResult.isStatusOk()) {
                            OKAlertView.showWithTitleAndMessage(mActivity, "", jResult.errorString());
                        } else {
                            TmbAddMessageResult result = TmbAddMessageResult.parse(jResult);
                            // An empty page changes nothing, including the page counter, so the
                            // parent's sub-more item stays as it was.
                            if (result.tmbMessageList.size() > 0) {
                                if (action.pathString.contains("pmid")) {
                                    Uri uri = Uri.parse(action.pathString);
                                    String pmid = uri.getQueryParameter("pmid");
                                    for (TmbMessage tmbMessage : result.tmbMessageList) {
                                        putNewEntryToReplyMap(pmid, new ItemView.Data(MessageItem.SUB_MESSAGE, tmbMessage, mListeners));
                                    }
                                    // For example, the first click requests page=1. If the result
                                    // reports page 1 with a next page, VIEW_MORE_REPLIES appears
                                    // and the next click requests page=2.
                                    mAddedReplyHasMoreReply.put(pmid, result.hasNextPage());
                                    mAddedReplyCurrentPage.put(pmid, result.mPageNumber);
                                    mPagingHelperResultView.showList(mPagingHelper.getAllItemViewList(), null);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void connectionDidFailWithError(final TmbConnection action, String pathString,
                                               int errorCode) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            OKAlertView.showRetryErr(mActivity);
                            // Flags the parent for a retry display and redraws, so an existing
                            // VIEW_MORE_REPLIES item for it becomes RETRY.
                            if (action.pathString.contains("pmid")) {
                                Uri uri = Uri.parse(action.pathString);
                                String pmid = uri.getQueryParameter("pmid");
                                mAddedReplyShowRetry.put(pmid, true);
                                mPagingHelperResultView.showList(mPagingHelper.getAllItemViewList(), null);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Connects the item views and the send button to the reply, post and delete requests.
     */
    private TmbMessageActionListener mTmbMessageActionListener = new TmbMessageActionListener() {

        @Override
        public void onReply(final TmbMessage tmbMessage) {
            // onReply works as a toggle. The first call enters reply mode for the given message,
            // and any later call leaves it, whichever message was tapped.
            if (!isReplyMessage) {
                isReplyMessage = true;
                selectedMessage = tmbMessage;
                //Show Soft Keyboard
                messageInput.setFocusableInTouchMode(true);
                messageInput.requestFocus();
                AppUtils.showSoftKeyboard(mActivity);
                // Pre-fills the tag with a trailing space and puts the cursor after it. For
                // username "amy" the text becomes "@amy " with the cursor at 5.
                final String messageTag = "@" + tmbMessage.username;
                messageInput.setText(messageTag + " ");
                messageInput.setSelection((messageTag + " ").length());
                // Compares the text length, as it is when the key arrives, with the tag length
                // without its space. With "@amy", a delete while the text is exactly "@amy" (4
                // chars) clears the box and leaves reply mode. Returning false lets the EditText
                // still handle the key. Each onReply installs a fresh listener bound to that tag.
                messageInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (messageInput.getText().length() == messageTag.length()) {
                                messageInput.setText("");
                                isReplyMessage = false;
                                selectedMessage = null;
                            }
                        }
                        return false;
                    }
                });
            } else {
                // Leaving reply mode clears the input, makes it non-focusable by touch and hides
                // the keyboard.
                isReplyMessage = false;
                selectedMessage = null;
                //Hide Soft Keyboard
                messageInput.setFocusableInTouchMode(false);
                AppUtils.hideSoftKeyboard(mActivity);
                messageInput.setText("");
            }
        }

        @Override
        public void onAdd(String message) {

            // Nothing is sent unless the connection helper exists, which holds only between
            // onCreateView and onDestroyView.
            if (mTmbConnectionHelper != null) {
                String messageToSend;
                if (isReplyMessage) {
                    // selectedMessage is non-null here because it is set together with
                    // isReplyMessage.
                    String messageTag = "@" + selectedMessage.username;
                    // Strips the "@username" prefix using the same tag that was inserted, when the
                    // text still begins with that tag; the space that followed it is
                    // kept in the content.
                    messageToSend = message.startsWith(messageTag) ? message.substring(messageTag.length()) : message;
                    // For a reply, pmid names the parent message. The add listener checks the
                    // request's query for pmid to decide whether the result is a reply or a
                    // top-level message. requestPost reads the query decoded, so the text is encoded.
                    String queryString = String.format("%s=%s&pmid=%s&content=%s", mType, mId, selectedMessage.mid, Uri.encode(messageToSend));
                    // Reply mode ends before the request is sent, so the next send is top-level
                    // unless onReply runs again.
                    selectedMessage = null;
                    isReplyMessage = false;
                    mLogger.debug("queryString=" + queryString);
                    // The query is sent as the POST body by requestPost, so the path itself
                    // carries no query map.
                    String urlPath = TmbUrl.getApiPath("/api/msg_add.php", null);
                    mTmbConnectionHelper.requestPost(urlPath, queryString, mOnAddMessageListener);
                } else {
                    // Without pmid, mOnAddMessageListener treats the response as a new top-level
                    // message.
                    String queryString = String.format("%s=%s&content=%s", mType, mId, Uri.encode(message));
                    mLogger.debug("queryString=" + queryString);
                    String urlPath = TmbUrl.getApiPath("/api/msg_add.php", null);
                    mTmbConnectionHelper.requestPost(urlPath, queryString, mOnAddMessageListener);
                }
            }
        }

        // Asks for confirmation first. On confirm, the row is hidden locally and the remove
        // request is sent with no listener, so its response does not change the display.
        @Override
        public void onDelete(final TmbMessage tmbMessage) {
            if (mActivity != null) {
                OKAlertView.showWithTitleAndMessage(mActivity, "",
                        getString(R.string.msg_cfm_comment_remove),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mActivity != null) {
                                    if (mTmbConnectionHelper != null && mPagingHelper != null) {
                                        // Scans the full display list, including replies and added
                                        // messages, so the matching entry is found wherever it is
                                        // drawn.
                                        List<ItemView.Data> allItemViewList = generateDisplayMessageItems(mPagingHelper.getAllItemViewList());
                                        for (ItemView.Data data : allItemViewList) {
                                            // Matches by reference to the same TmbMessage
                                            // instance, and collects the exact ItemView.Data
                                            // entries that removeAll later takes out of each
                                            // rebuilt list.
                                            if (data.mObject == tmbMessage) {
                                                mDeletedMessage.add(data);
                                            }
                                        }
                                        mPagingHelperResultView.showList(mPagingHelper.getAllItemViewList(), null);
                                        String queryString = String.format("%s=%s", "mid", tmbMessage.mid);
                                        String urlPath = TmbUrl.getApiPath("/api/msg_remove.php", null);
                                        mTmbConnectionHelper.requestPost(urlPath, queryString, null);
                                    }
                                }
                            }
                        });
            }
        }
    };

    /**
     * Builds an ordered GET query of the target pair, pmid and page. The page is the parent's last
     * loaded reply page plus one, or 1 when none was loaded. After page 2 has loaded, for example,
     * the request asks for page=3.
     */
    private TmbMessageSubMoreOnClickListener mTmbMessageSubMoreOnClickListener = new TmbMessageSubMoreOnClickListener() {
        @Override
        public void onClick(TmbSubMore tmbReplyMoreMessage) {
            if (mTmbConnectionHelper != null) {
                LinkedHashMap<String, String> queryMap = new LinkedHashMap<String, String>();
                queryMap.put(mType, mId);
                queryMap.put("pmid", tmbReplyMoreMessage.getMid());
                if (mAddedReplyCurrentPage.containsKey(tmbReplyMoreMessage.getMid())) {
                    queryMap.put("page", String.valueOf(mAddedReplyCurrentPage.get(tmbReplyMoreMessage.getMid()) + 1));
                } else {
                    queryMap.put("page", "1");
                }
                mLogger.debug("queryString=" + queryMap);
                String urlPath = TmbUrl.getApiPath("/api/wall.php", queryMap);
                mTmbConnectionHelper.requestGet(urlPath, mOnDisplayReplyMessageListener);
            }
        }
    };

    /**
     * Turns one server page into MESSAGE items, or into a single RETRY item with no object when
     * the page status is not OK.
     */
    private ItemView.Generator<TmbMessageResultPage> mItemViewGenerator = new ItemView.Generator<TmbMessageResultPage>() {

        @Override
        public List<ItemView.Data> generate(TmbMessageResultPage resultPage) {
            List<ItemView.Data> items = new ArrayList<ItemView.Data>();

            // The shared listener list is built once and reused by every item created afterwards.
            if (mListeners == null) {
                mListeners = new ArrayList<Object>();
                mListeners.add(mMoreListener);
                mListeners.add(mRetryListener);
                mListeners.add(mTmbMessageActionListener);
                mListeners.add(mTmbMessageSubMoreOnClickListener);
            }

            if (resultPage.mStatus == TmbOnePageResult.Status.OK) {
                for (TmbMessage obj : resultPage.mObjects) {
                    items.add(new ItemView.Data(MessageItem.MESSAGE, obj, mListeners));
                }
            } else {
                // generateDisplayMessageItems checks for this RETRY item in first position and
                // then leaves out the MORE item.
                items.add(new ItemView.Data(MessageItem.RETRY, null, mListeners));
            }

            return items;
        }
    };


    @Override
    protected int softInputMode() {
        // Resizes the window for the soft keyboard, so the input row stays visible while typing.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }


    /*
        ####################################################
        #                  Initialize View                 #
        ####################################################
     */
    @Override
    protected TmbUrl defaultTmbUrl() {
        // Used when no URL is supplied: the wall screen.
        return new TmbUrl(TmbUrl.Screen.WALL);
    }

    /**
     * Stores the URL and cover as arguments. The title is added only when a cover is given, taken
     * from its text.
     */
    public static TmbMessageFragment fragmentWithTmbUrlAndCover(TmbUrl tmbUrl, TmbCover tmbCover) {
        // argument
        Bundle args = new Bundle();
        args.putSerializable("tmb_url", tmbUrl);
        args.putSerializable(KEY_COVER, tmbCover);
        if (tmbCover != null) {
            args.putSerializable("title", tmbCover.txt);
        }

        // create fragment
        TmbMessageFragment tmbMessageFragment = new TmbMessageFragment();
        tmbMessageFragment.setArguments(args);

        return tmbMessageFragment;
    }

    /**
     * Passes a null cover, so onAttach finds no cover and falls back to the object stored under
     * KEY_Object as the header.
     */
    public static TmbMessageFragment fragmentWithTmbObj(TmbUrl tmbUrl, TmbObj tmbObj) {
        TmbMessageFragment tmbMessageFragment = fragmentWithTmbUrlAndCover(tmbUrl, null);
        tmbMessageFragment.getArguments().putSerializable(KEY_Object, tmbObj);
        return tmbMessageFragment;
    }

    /**
     * Argument keys shared by the factories and onAttach.
     */
    public static final String KEY_Object = "obj";
    public static final String KEY_COVER = "cover";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new helper is created on every attach, with reverse order set, and is dropped in
        // onDetach.
        mPagingHelper = new PagingHelper<TmbMessageResultPage>(mPagingHelperResultView, mPagingHelperUrlProvider, new TmbMessageResultPage.Factory(), mItemViewGenerator);
        mPagingHelper.setReverseOrder(true);
        mPagingHelper.onAttach(mActivity);

        // retrieve arguments
        Bundle args = getArguments();
        if (args != null) {
            // Header choice: the cover first, then the object, and otherwise the empty cover set
            // at field initialisation.
            Serializable obj = args.getSerializable(KEY_COVER);
            if (obj == null) {
                obj = args.getSerializable(KEY_Object);
            }
            if (obj != null) {
                mHeader = obj;
            }
        }

        if (tmbUrl != null) {
            // If several target keys are present, the one the map yields last is kept.
            Map<String, String> queryMap = tmbUrl.getQueryMap();
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                switch (key) {
                    case "eid":
                    case "tid":
                    case "bid":
                    case "lid":
                        mType = key;
                        mId = value;
                        break;
                }
            }
            queryMap.put("page", "1");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the helper makes the load and redraw paths that check mPagingHelper skip their
        // work after detach.
        super.onDetach();

        if (mPagingHelper != null) {
            mPagingHelper.onDetach();
            mPagingHelper = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built while the back stack is being reset or when there is no activity.
        if (isResettingBackStack()) {
            return null;
        }

        if (mActivity == null) {
            return null;
        }

        // Obtained on each view creation. onDestroyView stops it and sets it to null.
        mTmbConnectionHelper = TmbConnectionHelper.getInstance();

        if (mPagingHelper != null) {
            mPagingHelper.onCreateView();
        }

        View view = inflater.inflate(R.layout.tmb_frag_message, container, false);

        mRequestView = (RequestView) view.findViewById(R.id.message_requestView);

        // list view
        mListView = (ListView) view.findViewById(R.id.message_listview);
        messageInput = (EditText) view.findViewById(R.id.message_editText);
        if (mListView != null) {
            // A touch on the list clears focus from the input and hides the keyboard. Returning
            // false leaves scrolling and item clicks working.
            mListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mLogger.debug("mListView.setOnTouchListener");
                    messageInput.clearFocus();
                    AppUtils.hideSoftKeyboard(mActivity);
                    return false;
                }
            });
        }

        // result view
        if (mRequestView != null) {
            View resultView = mRequestView.findViewById(R.id.message_resultView);
            // The request view switches to this child when a result is shown.
            mRequestView.setResultView(resultView);

            mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {

                @Override
                public void onRetry() {
                    if (mPagingHelper != null) {
                        mPagingHelper.loadNextPage();
                    }
                }
            });
        }

        // The adapter is given every MessageItem type, so it can inflate any row kind the display
        // list contains.
        mAdapter = new ItemViewListAdapter(mActivity, MessageItem.values());

        mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
            @Override
            public void onItemClick(View v, int position, ItemView.Data data) {
                if (mHandlingClick) {
                    return;
                }
                mHandlingClick = true;

                MessageItem itemType = (MessageItem) data.mViewType;
                switch (itemType) {
                    case MESSAGE:
                    case SUB_MESSAGE: {
                        // A tap on one's own comment or reply offers to remove it.
                        TmbUsr usr = TmbUsr.usrPublic(mActivity);
                        TmbMessage message = (TmbMessage) data.mObject;
                        // Only the author, matched by the user's tid against the message's userId,
                        // gets the delete prompt. Other taps do nothing.
                        if (usr != null && usr.tid.equals(message.userId)) {
                            mTmbMessageActionListener.onDelete(message);
                        }
                        break;
                    }
                    default:
                        // unhandled
                        break;
                }

                mHandlingClick = false;
            }
        });

        mListView.setAdapter(mAdapter);

        // Send Button
        View messageSendButton = view.findViewById(R.id.message_send);
        // The login state is checked once, when the view is created. Logged-out users have both
        // the input area and the text field sending them to login, a non-focusable field and a
        // disabled send button.
        if (TmbUsr.usrPublic(mActivity) == null) {
            view.findViewById(R.id.message_input).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLogin();
                }
            });
            messageInput.setFocusable(false);
            messageInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestLogin();
                }
            });
            messageSendButton.setEnabled(false);
        } else {
            messageSendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String message = messageInput.getText().toString();
                    // Empty text is not sent, but the keyboard is hidden either way.
                    if (message.length() > 0) {
                        mTmbMessageActionListener.onAdd(message);
                        // Cleared after onAdd has already built its query from the text.
                        messageInput.setText("");
                    }
                    AppUtils.hideSoftKeyboard(mActivity);
                }
            });
        }

        messageInput.addTextChangedListener(new TextWatcher() {

            // Snapshot of the text before each change, used to undo an edit that goes over the
            // limit.
            String beforeText = "";

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mEventLogger.debug(
                        "onTextChanged(CharSequence: %s, start: %s, before: %s, count: %s)",
                        s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mEventLogger.debug(
                        "beforeTextChanged(CharSequence: %s, start: %s, count: %s, after: %s)",
                        s, start, count, after);
                beforeText = s.toString();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                mEventLogger.debug("afterTextChanged(Editable: %s)", s);
                try {
                    // revert the edit when the encoded text exceeds the byte limit
                    if (URLEncoder.encode(s.toString(), "UTF-8").getBytes().length > MESSAGE_LIMIT_BYTE) {
                        // Restores the previous text. The replace fires the watcher again with
                        // that text, which is back within the limit, so the revert does not loop.
                        // For example, 510 bytes plus a pasted "é" would be 516 bytes, and the
                        // paste is undone.
                        s.replace(0, s.length(), beforeText, 0, beforeText.length());
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always available on the platform. The catch exists only because
                    // encode declares the exception.
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view references are cleared here. Callbacks that arrive later see null and skip
        // their UI work.
        mRequestView = null;

        if (mListView != null) {
            mListView.removeAllViewsInLayout();
            mListView = null;
        }

        mAdapter = null;

        if (mPagingHelper != null) {
            mPagingHelper.onDestroyView();
        }

        if (mTmbConnectionHelper != null) {
            // The helper is stopped and set to null, so onAdd, onDelete and sub-more clicks do
            // nothing until the next onCreateView.
            mTmbConnectionHelper.stop();
            mTmbConnectionHelper = null;
        }
    }


    /*
        ####################################################
        #                   App Life Cycle                 #
        ####################################################
     */
    @Override
    public void onStart() {
        if (mPagingHelper != null) {
            // The helper is started before super.onStart, and stopped after super.onStop in
            // onStop.
            mPagingHelper.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mPagingHelper != null) {
            mPagingHelper.onStop();
        }
    }


    /*
        ####################################################
        #                Controlling Method                #
        ####################################################
     */
    private void requestLogin() {
        // The login flow runs only for a logged-out user with an attached activity.
        if (mActivity == null) {
            return;
        }

        // check is login
        TmbUsr usrPublic = TmbUsr.usrPublic(mActivity);
        if (usrPublic == null) {
            TmbMainScreenManager.handleLogin(this);
        }
    }

    /**
     * Creates the parent's list on its first reply and then appends. Entries are not checked for
     * duplicates.
     */
    private void putNewEntryToReplyMap(String pmid, ItemView.Data data) {
        if (mAddedReply.containsKey(pmid)) {
            mAddedReply.get(pmid).add(data);
        } else {
            List<ItemView.Data> messageList = new ArrayList<ItemView.Data>();
            messageList.add(data);
            mAddedReply.put(pmid, messageList);
        }
    }

    /**
     * Builds the rows in this order: banner, optional MORE, each paged message followed by its
     * replies and sub-more items, then the locally added messages with the same treatment, minus
     * deleted entries. For a paged message m1 with cntMsg 3: with nothing loaded the rows are m1,
     * VIEW_REPLIES. After page 1 loads with a next page they are m1, r1, r2, VIEW_MORE_REPLIES.
     */
    private List<ItemView.Data> generateDisplayMessageItems(List<ItemView.Data> allItemViewList) {

        // items
        List<ItemView.Data> items = new ArrayList<ItemView.Data>();

        // add header
        items.add(new ItemView.Data(MessageItem.BANNER, mHeader, mListeners));

        // check show more
        if (mPagingHelper != null) {
            // MORE appears only when the helper has a next page and the list is non-empty and does
            // not start with a RETRY item.
            if (mPagingHelper.hasNextPage() && allItemViewList.size() > 0
                    && allItemViewList.get(0).mViewType != MessageItem.RETRY) {
                items.add(new ItemView.Data(MessageItem.MORE, mPagingHelper.getCurrentResultPage(), mListeners));
            }
        }

        //Step 1: Add Tmb Messages
        for (ItemView.Data data : allItemViewList) {
            items.add(data);
            // Only message objects get replies attached. The RETRY item has no object.
            if (data.mObject instanceof TmbMessage) {
                TmbMessage tmbMessage = (TmbMessage) data.mObject;
                if (mAddedReply.containsKey(tmbMessage.mid)) {
                    items.addAll(mAddedReply.get(tmbMessage.mid));
                    // The VIEW_MORE_REPLIES item appears only when the last fetched page reported
                    // a next page. A recorded failure turns it into RETRY.
                    if (mAddedReplyHasMoreReply.containsKey(tmbMessage.mid) && mAddedReplyHasMoreReply.get(tmbMessage.mid)) {
                        TmbSubMore message = new TmbSubMore();
                        message.setDisplayType(TmbSubMore.DisplayType.VIEW_MORE_REPLIES);
                        message.setMid(tmbMessage.mid);
                        if (mAddedReplyShowRetry.containsKey(tmbMessage.mid) && mAddedReplyShowRetry.get(tmbMessage.mid)) {
                            message.setDisplayType(TmbSubMore.DisplayType.RETRY);
                        }
                        items.add(new ItemView.Data(MessageItem.SUB_MORE, message, mListeners));
                    }
                    // When no reply page was loaded yet, for example only a locally posted reply
                    // exists, VIEW_REPLIES still follows so the server's replies can be fetched.
                    if (!mAddedReplyCurrentPage.containsKey(tmbMessage.mid)) {
                        if (tmbMessage.cntMsg != 0) {
                            TmbSubMore message = new TmbSubMore();
                            message.setDisplayType(TmbSubMore.DisplayType.VIEW_REPLIES);
                            message.setMid(tmbMessage.mid);
                            items.add(new ItemView.Data(MessageItem.SUB_MORE, message, mListeners));
                        }
                    }
                } else {
                    // A paged message with no local replies gets VIEW_REPLIES only when its reply
                    // count is non-zero.
                    if (tmbMessage.cntMsg != 0) {
                        TmbSubMore message = new TmbSubMore();
                        message.setDisplayType(TmbSubMore.DisplayType.VIEW_REPLIES);
                        message.setMid(tmbMessage.mid);
                        items.add(new ItemView.Data(MessageItem.SUB_MORE, message, mListeners));
                    }
                }
            }
        }

        //Step 2: Add New Added Tmb Messages
        for (ItemView.Data data : mAddedMessage) {
            // Added messages are drawn after every paged message, in the order they were posted.
            items.add(data);
            if (data.mObject instanceof TmbMessage) {
                TmbMessage tmbMessage = (TmbMessage) data.mObject;
                if (mAddedReply.containsKey(tmbMessage.mid)) {
                    items.addAll(mAddedReply.get(tmbMessage.mid));
                    if (mAddedReplyHasMoreReply.containsKey(tmbMessage.mid) && mAddedReplyHasMoreReply.get(tmbMessage.mid)) {
                        TmbSubMore message = new TmbSubMore();
                        message.setDisplayType(TmbSubMore.DisplayType.VIEW_MORE_REPLIES);
                        message.setMid(tmbMessage.mid);
                        if (mAddedReplyShowRetry.containsKey(tmbMessage.mid) && mAddedReplyShowRetry.get(tmbMessage.mid)) {
                            message.setDisplayType(TmbSubMore.DisplayType.RETRY);
                        }
                        items.add(new ItemView.Data(MessageItem.SUB_MORE, message, mListeners));
                    }
                }
                // For added messages this check depends only on cntMsg and ignores
                // mAddedReplyCurrentPage.
                if (tmbMessage.cntMsg != 0) {
                    TmbSubMore message = new TmbSubMore();
                    message.setDisplayType(TmbSubMore.DisplayType.VIEW_REPLIES);
                    message.setMid(tmbMessage.mid);
                    items.add(new ItemView.Data(MessageItem.SUB_MORE, message, mListeners));
                }
            }
        }

        // Removes the exact entries collected by onDelete. The replies of a deleted message are
        // separate entries, so they stay in the list.
        items.removeAll(mDeletedMessage);

        return items;
    }

}
