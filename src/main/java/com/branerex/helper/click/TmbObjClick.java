/*
 * Turns taps on listed blogs, events, users and categories into screen pushes,
 * like/dislike/bookmark requests, sharing and a contact menu. Each object method picks its branch
 * by the object's runtime type and needs a non-empty id (oid for blogs and events, tid for users);
 * otherwise no screen or request follows. The activity and connection are set once in the
 * constructor and shared by every method. The three request methods do nothing when the connection
 * is null. Several actions also log a "click" analytics event tagged with the caller's screen.
 */
package com.branerex.helper.click;

import android.content.DialogInterface;
import android.net.Uri;

import com.branerex.activity.TmbActivity;
import com.branerex.foundation.R;
import com.branerex.manager.TmbMainAppManager;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.TmbObjActionHelper;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.manager.share.EmailShare;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbPack;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbSearchBuilder;
import com.branerex.view.ListAlertView;

import java.util.LinkedHashMap;
import java.util.Map;

public class TmbObjClick {

	private TmbActivity mActivity;
	private TmbConnection mTmbConnection;

	public TmbObjClick(TmbActivity activity, TmbConnection tmbConnection) {
		mActivity = activity;
		mTmbConnection = tmbConnection;
	}

	/**
	 * Users are keyed by tid, blogs and events by oid; any other subtype or an empty id leaves
	 * pack null, so nothing is pushed.
	 */
	public void viewDetail(TmbObj tmbObj) {
		if (tmbObj != null) {
			TmbPack pack = null;
			if (tmbObj instanceof TmbBlog && tmbObj.oid.length() > 0) {
				pack = TmbPack.initWithBlog((TmbBlog) tmbObj);
			} else if (tmbObj instanceof TmbEvent && tmbObj.oid.length() > 0) {
				pack = TmbPack.initWithEvent((TmbEvent) tmbObj);
			} else if (tmbObj instanceof TmbUsr
					&& ((TmbUsr) tmbObj).tid.length() > 0) {
				pack = TmbPack.initWithTmbUsr((TmbUsr) tmbObj);
			}
			if (pack != null) {
				TmbScreenManager.pushFragment(mActivity, pack);
			}
		}
	}

	/**
	 * Opens the author's page from utid; a null object or a user fails both instanceof checks, so
	 * tid stays empty and nothing is pushed.
	 */
	public void viewUserDetail(TmbObj tmbObj) {
		String tid = "";
		if (tmbObj instanceof TmbBlog && tmbObj.utid.length() > 0) {
			tid = ((TmbBlog) tmbObj).utid;
		} else if (tmbObj instanceof TmbEvent && tmbObj.utid.length() > 0) {
			tid = ((TmbEvent) tmbObj).utid;
		}
		if (tid.length() > 0) {
			TmbUrl url = new TmbUrl(TmbUrl.Screen.PAGE);
			url.getQueryMap().put("tid", tid);
			TmbScreenManager.pushFragment(mActivity, url);
		}
	}

	/**
	 * An empty title falls back to the object's name; title must not be null, since isEmpty is
	 * called on it.
	 */
	public void banner(TmbObj tmbObj, String title) {
		if (tmbObj != null) {
			if (title.isEmpty()) {
				title = tmbObj.name;
			}
			String url = tmbObj.bannerImageURL(true);
			if (url != null && url.length() > 0) {
				TmbPack pack = TmbPack.initWithUrl(new TmbUrl(url), title, null);
				TmbScreenManager.pushFragment(mActivity, pack);
			}
		}
	}

	/**
	 * The helper gets the inverse of the flag, e.g. bookmark=true sends false. Only events send a
	 * request, but the analytics event is logged for any object once the connection is set.
	 */
	public void bookmark(TmbObj tmbObj, boolean bookmark, String screen) {
		if (mTmbConnection != null) {
			if (tmbObj instanceof TmbEvent && tmbObj.oid.length() > 0) {
				TmbObjActionHelper.bookmarkEventWithID(mActivity,
						mTmbConnection, tmbObj.oid, !bookmark);
			}
			TmbGATracker.trackEvent(mActivity, "click", "bookmark", screen);
		}

	}

	/**
	 * "bid", "eid" and "tid" tell the helper which id kind it receives; each branch passes the
	 * inverse of like. Unlike bookmark, an unsupported object returns before anything is logged.
	 */
	public void like(TmbObj tmbObj, boolean like, String screen) {
		if (mTmbConnection != null) {
			if (tmbObj instanceof TmbBlog && tmbObj.oid.length() > 0) {
				TmbObjActionHelper.likeTmbObjWithID(mActivity, mTmbConnection,
						"bid", tmbObj.oid, !like);
			} else if (tmbObj instanceof TmbEvent && tmbObj.oid.length() > 0) {
				TmbObjActionHelper.likeTmbObjWithID(mActivity, mTmbConnection,
						"eid", tmbObj.oid, like ? false : true);
			} else if (tmbObj instanceof TmbUsr
					&& ((TmbUsr) tmbObj).tid.length() > 0) {
				TmbObjActionHelper.likeTmbObjWithID(mActivity, mTmbConnection,
						"tid", ((TmbUsr) tmbObj).tid, like ? false : true);
			} else {
				return;
			}
			TmbGATracker.trackEvent(mActivity, "click", "like", screen);
		}
	}

	/**
	 * Same branching and inversion as like, but the helper here takes no activity.
	 */
	public void dislike(TmbObj tmbObj, boolean dislike, String screen) {
		if (mTmbConnection != null) {
			if (tmbObj instanceof TmbBlog && tmbObj.oid.length() > 0) {
				TmbObjActionHelper.dislikeTmbObjWithID(mTmbConnection, "bid",
						tmbObj.oid, !dislike);
			} else if (tmbObj instanceof TmbEvent && tmbObj.oid.length() > 0) {
				TmbObjActionHelper.dislikeTmbObjWithID(mTmbConnection, "eid",
						tmbObj.oid, dislike ? false : true);
			} else if (tmbObj instanceof TmbUsr
					&& ((TmbUsr) tmbObj).tid.length() > 0) {
				TmbObjActionHelper
						.dislikeTmbObjWithID(mTmbConnection, "tid",
								((TmbUsr) tmbObj).tid, dislike ? false : true);
			} else {
				return;
			}
			TmbGATracker.trackEvent(mActivity, "click", "dislike", screen);
		}
	}

	/**
	 * Opens the wall screen with exactly one id key plus an optional "ref" for the source screen;
	 * the object itself rides along in the pack.
	 */
	public void comment(TmbObj tmbObj, String screen) {
		if (tmbObj != null) {
			TmbUrl url = new TmbUrl(TmbUrl.Screen.WALL);
			if (tmbObj instanceof TmbBlog && tmbObj.oid.length() > 0) {
				url.getQueryMap().put("bid", tmbObj.oid);
			} else if (tmbObj instanceof TmbEvent && tmbObj.oid.length() > 0) {
				url.getQueryMap().put("eid", tmbObj.oid);
			} else if (tmbObj instanceof TmbUsr
					&& ((TmbUsr) tmbObj).tid.length() > 0) {
				url.getQueryMap().put("tid", ((TmbUsr) tmbObj).tid);
			} else {
				return;
			}
			if (screen != null && screen.length() > 0) {
				url.getQueryMap().put("ref", screen);
			}
			TmbPack pack = TmbPack.initWithUrl(url, "", tmbObj);
			TmbScreenManager.pushFragment(mActivity, pack);
		}
	}

	/**
	 * Logged even when the object is null and nothing is shared.
	 */
	public void share(TmbObj tmbObj, String screen) {
		if (tmbObj != null) {
			TmbObjActionHelper.shareTmbObj(mActivity, tmbObj);
		}
		TmbGATracker.trackEvent(mActivity, "click", "share", screen);
	}

	/**
	 * Shows a picker with one entry per non-blank contact field, from one to three entries, in the
	 * order phone, mail, web.
	 */
	public void contact(final TmbObj tmbObj) {
		if (tmbObj != null && !isContactEmpty(tmbObj)) {

			// isContactEmpty above guarantees at least one of these three is true.
			boolean hasTel = !tmbObj.tel.trim().isEmpty();
			boolean hasMail = !tmbObj.mail.trim().isEmpty();
			boolean hasUrl = !tmbObj.url.trim().isEmpty();

			// LinkedHashMap keeps insertion order, so the key array built below lists options in
			// the order they were added.
			final Map<CharSequence, Runnable> contactMethodMap = new LinkedHashMap<CharSequence, Runnable>();

			if (hasTel) {
				String key = String.format("%s: %s",
						mActivity.getString(R.string.name_tel), TmbMainAppManager
								.formatTel(tmbObj.area, tmbObj.tel));
				Runnable value = new Runnable() {
					public void run() {
						// The dialled number is the raw area and tel joined after a plus, e.g.
						// area "1" and tel "5550100" give "+15550100", while the label uses the
						// formatted form.
						TmbMainAppManager.startTelActivity(mActivity,
								String.format("+%s%s", tmbObj.area, tmbObj.tel));
					}
				};
				contactMethodMap.put(key, value);
			}
			if (hasMail) {
				String key = String.format("%s: %s",
						mActivity.getString(R.string.name_email), tmbObj.mail);
				Runnable value = new Runnable() {
					public void run() {
						EmailShare.shareOnEmail(mActivity, tmbObj.mail, "", "");
						
					}
				};
				contactMethodMap.put(key, value);
			}
			if (hasUrl) {
				// Only the host appears in the label; the full url is what gets opened.
				Uri u = Uri.parse(tmbObj.url);
				String key = String.format("%s: %s",
						mActivity.getString(R.string.opt_browse), u.getHost());
				Runnable value = new Runnable() {
					public void run() {
						TmbScreenManager.pushFragment(mActivity, tmbObj.url);
					}
				};
				contactMethodMap.put(key, value);
			}

			// Built after all puts, so its positions match the items the dialog shows.
			final CharSequence[] contactMethods = contactMethodMap.keySet()
					.toArray(new CharSequence[contactMethodMap.size()]);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped position, mapped to its label and then to the action
					// stored under it.
					contactMethodMap.get(contactMethods[which]).run();
				}
			};
			ListAlertView.showItems(mActivity, contactMethods, listener,
					mActivity.getString(R.string.opt_select_contact_method), null);
		}
	}

	/**
	 * Like viewDetail but opens the related screen, and only for blogs and events; oid is checked
	 * before the type.
	 */
	public void relatedEvent(TmbObj tmbObj) {
		if (tmbObj != null && tmbObj.oid.length() > 0) {
			TmbPack pack = null;
			if (tmbObj instanceof TmbBlog) {
				pack = TmbPack.initWithBlog((TmbBlog) tmbObj,
						TmbUrl.Screen.RELATE);
			} else if (tmbObj instanceof TmbEvent) {
				pack = TmbPack.initWithEvent((TmbEvent) tmbObj,
						TmbUrl.Screen.RELATE);
			}
			if (pack != null) {
				TmbScreenManager.pushFragment(mActivity, pack);
			}
		}
	}

	/**
	 * Opens a search filtered to the category; if the builder yields no search, nothing happens. A
	 * non-empty screen replaces any existing "ref" value.
	 */
	public void cat(TmbCat cat, String screen) {
		if (cat != null) {
			TmbSearchBuilder builder = new TmbSearchBuilder();
			builder.setCategory(cat);
			TmbSearch search = builder.createSearch();
			if (search != null) {
				if (screen != null && screen.length() > 0) {
					search.replaceQueryKeyWithValue("ref", screen);
				}
				TmbMainScreenManager.pushFragment(mActivity, search, false);
			}
		}
	}

	/**
	 * A null object counts as empty, and fields holding only whitespace count as missing.
	 */
	public static boolean isContactEmpty(TmbObj tmbObj) {
		boolean empty = true;
		if (tmbObj != null) {
			boolean hasTel = !tmbObj.tel.trim().isEmpty();
			boolean hasMail = !tmbObj.mail.trim().isEmpty();
			boolean hasUrl = !tmbObj.url.trim().isEmpty();
			empty = !(hasTel || hasMail || hasUrl);
		}
		return empty;
	}
}
