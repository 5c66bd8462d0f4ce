/*
 * A static sShowingFragment, set when the form's view is built and cleared when it is destroyed,
 * lets dialogs report a search through the static onResult, which closes the open dialog, tags the
 * ref, records the history entry and opens the results. mSearch lives from attach to detach;
 * updateForm redraws the six cells and the mode controls from it, and in advanced mode the dismiss
 * listener writes each closed dialog's value back into it before redrawing. mDialogBusy blocks
 * cell taps from the moment a dialog opens until a delay the length of its closing animation has
 * passed after it closes. Switching mode rewrites tmbUrl, redraws the form and records a page
 * view.
 */
package com.branerex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.enums.TmbDatePeriod;
import com.branerex.enums.TmbTimeSection;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.util.GPS;
import com.branerex.util.AppUtils;
import com.branerex.util.TmbDateUtil;
import com.branerex.view.search.CellView;
import com.branerex.view.search.TmbCatDialog;
import com.branerex.view.search.TmbKeywordDialog;
import com.branerex.view.search.TmbLocDialog;
import com.branerex.view.search.TmbPeopleDialog;
import com.branerex.view.search.TmbSearchButton;
import com.branerex.view.search.TmbSearchDialog;
import com.branerex.view.search.TmbTimeDialog;
import com.branerex.view.search.TmbTimelineDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Search form: one cell per filter (keyword, category, time, place, people, a day of this week),
 * each opening its dialog from view/search.
 * <p/>
 * Basic search (SEARCH_BASIC): a choice in a dialog searches right away; the dialog calls
 * {@link #onResult(TmbSearch)} itself. Advanced search (SEARCH_ADVANCE): the dialogs only collect
 * their value into the form's search, the cells show what is set, and the search button runs the
 * combined search, or flashes an error while the search is still too vague.
 */
public class TmbSearchFragment extends TmbFragment {

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbSearchFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        // A null URL is left out, so onAttach falls back to defaultTmbUrl.
        if (tmbUrl != null) {
            // A null URL is left out; the mode then comes from whatever tmbUrl onAttach sees.
            args.putSerializable(KEY_TMB_URL, tmbUrl);
        }

        // The URL rides in the arguments so Android restores it with a recreated fragment.
        TmbSearchFragment fragment = new TmbSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor.
     */
    public TmbSearchFragment() {
        super();
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        // Basic mode is the default; onAttach switches to advanced only when tmbUrl names
        // SEARCH_ADVANCE.
        return new TmbUrl(TmbUrl.Screen.SEARCH_BASIC);
    }

    /***********************************************************************************************
     * Result
     **********************************************************************************************/

    /**
     * The form whose view is up; the dialogs report their searches through onResult without
     * knowing the fragment.
     */
    private static TmbSearchFragment sShowingFragment;

    /**
     * Opens the results of a search built by the form or by one of its dialogs: closes the open
     * dialog, tags the search with the mode it came from (unless the search carries its own ref),
     * records it in the search history and shows the results with the bookmark-search action.
     */
    public static void onResult(TmbSearch search) {
        if (search == null) {
            return;
        }

        // Searches made while no form is showing, or from a basic form, are tagged basic; only an
        // advanced form gives advance.
        String ref = "basic";
        TmbSearchFragment fragment = sShowingFragment;
        if (fragment != null) {
            // Dismissing fires mOnDismissListener as usual, which clears mShowedDialog and starts
            // the delayed busy reset.
            fragment.dismissShowedDialog();
            if (fragment.mAdvance) {
                ref = "advance";
            }
        }

        // A ref the search already has is kept; only a search without one gets basic or advance.
        if (!search.getQueryMap().containsKey(TmbSearch.PARA_REF)) {
            search.getQueryMap().put(TmbSearch.PARA_REF, ref);
        }

        // The history title is built with the application context, so this works even with no
        // fragment showing.
        MainSQLiteOpenManager.bookmarkHistory(search, search.getTitle(TmbApp.get(), false));
        TmbMainScreenManager.handleTmbSearch(search, true);
    }

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/

    private boolean mAdvance;

    /**
     * The advanced form's search; kept from attach to detach so a rebuilt view shows the same
     * choices.
     */
    private TmbSearch mSearch;
    /**
     * Fix from the last NEARBY choice, GPS.NotFound until one is made; the place dialog reopens on
     * it.
     */
    private GPS mNearbyGps = GPS.NotFound;

    /**
     * The open dialog, closed by onResult and onDestroyView.
     */
    private TmbSearchDialog mShowedDialog;
    /**
     * True while a dialog is open or its closing animation runs; taps meanwhile open nothing.
     */
    private boolean mDialogBusy;

    /**
     * The six filter cells and the controls below are found in onCreateView and nulled in
     * onDestroyView.
     */
    private CellView mKeywordCell;
    private CellView mCatCell;
    private CellView mTimeCell;
    private CellView mLocCell;
    private CellView mPeopleCell;
    private CellView mWeekCell;
    private TmbSearchButton mSearchButton;
    private TextView mModeSwitch;

    /***********************************************************************************************
     * Life cycle
     **********************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The mode follows tmbUrl: no URL, or any screen other than SEARCH_ADVANCE, means basic.
        mAdvance = tmbUrl != null && tmbUrl.nativeScreen == TmbUrl.Screen.SEARCH_ADVANCE;
        // Kept if it already exists, so the choices survive a reattach.
        if (mSearch == null) {
            mSearch = new TmbSearch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isResettingBackStack() || mActivity == null) {
            return null;
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.tmb_frag_search, container, false);

        // The toolbar is transparent and lies over the form, so the form starts below it.
        View form = view.findViewById(R.id.search_form);
        // Adds the toolbar height to the form's own top padding instead of replacing it.
        form.setPadding(form.getPaddingLeft(), form.getPaddingTop() + AppUtils.getActionBarSize(mActivity),
                form.getPaddingRight(), form.getPaddingBottom());

        mKeywordCell = (CellView) view.findViewById(R.id.search_cell_keyword);
        mCatCell = (CellView) view.findViewById(R.id.search_cell_cat);
        mTimeCell = (CellView) view.findViewById(R.id.search_cell_time);
        mLocCell = (CellView) view.findViewById(R.id.search_cell_loc);
        mPeopleCell = (CellView) view.findViewById(R.id.search_cell_people);
        mWeekCell = (CellView) view.findViewById(R.id.search_cell_week);
        mSearchButton = (TmbSearchButton) view.findViewById(R.id.search_button);
        mModeSwitch = (TextView) view.findViewById(R.id.search_modeSwitch);

        // All six cells share one listener, which tells them apart by comparing the clicked view
        // with these fields.
        mKeywordCell.setOnClickListener(mOnCellClickListener);
        mCatCell.setOnClickListener(mOnCellClickListener);
        mTimeCell.setOnClickListener(mOnCellClickListener);
        mLocCell.setOnClickListener(mOnCellClickListener);
        mPeopleCell.setOnClickListener(mOnCellClickListener);
        mWeekCell.setOnClickListener(mOnCellClickListener);

        // The button's label is set here each time the view is built.
        mSearchButton.setCurrentText(mActivity.getString(R.string.menu_search));
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        mModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between basic and advanced, redrawing the form from mSearch.
                setAdvance(!mAdvance);
            }
        });

        inflater.inflate(R.layout.tmb_toolbar, view);

        // Runs after every view field is found, because updateForm returns early while
        // mKeywordCell is null.
        updateForm();

        // Registered last, once the form can be updated and its dialog dismissed.
        sShowingFragment = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Another form may have registered since; it is left in place.
        if (sShowingFragment == this) {
            sShowingFragment = null;
        }
        if (mShowedDialog != null) {
            // The listener is removed first, so the closing dialog writes nothing into mSearch and
            // posts no busy reset.
            mShowedDialog.setOnDismissListener(null);
            mShowedDialog.dismiss();
            mShowedDialog = null;
        }
        // Reset directly, since no dismiss callback will clear it now.
        mDialogBusy = false;

        mKeywordCell = null;
        mCatCell = null;
        mTimeCell = null;
        mLocCell = null;
        mPeopleCell = null;
        mWeekCell = null;
        mSearchButton = null;
        mModeSwitch = null;
    }

    /***********************************************************************************************
     * Form
     **********************************************************************************************/

    private void setAdvance(boolean advance) {
        mAdvance = advance;
        // tmbUrl is rewritten so that onAttach reads the same mode if the fragment is attached
        // again.
        tmbUrl = new TmbUrl(advance ? TmbUrl.Screen.SEARCH_ADVANCE : TmbUrl.Screen.SEARCH_BASIC);
        updateForm();
        trackPageView();
    }

    private void search() {
        // The button is shown only in advanced mode, so this searches with the form's combined
        // choices.
        if (mSearch.isOkForSearch()) {
            // A copy, so the result list's paging and ref stay out of the form.
            TmbUrl url = new TmbUrl(TmbUrl.Screen.SEARCH, new LinkedHashMap<String, String>(mSearch.getQueryMap()));
            // Goes through onResult like a basic dialog's search; this form is the showing one, so
            // in advanced mode the ref becomes advance.
            onResult(new TmbSearch(url));
        } else if (mSearchButton != null) {
            // Not ready to search: the button flashes its error and nothing opens.
            mSearchButton.startShowErrorAnimation();
        }
    }

    /**
     * Basic search shows the plain field names; advanced search shows the chosen values, checks
     * the cells that are set and offers the search button.
     */
    private void updateForm() {
        // Nothing to draw before onCreateView or after onDestroyView.
        if (mActivity == null || mKeywordCell == null) {
            return;
        }

        String keywordText = mActivity.getString(R.string.search_field_keyword);
        String catText = mActivity.getString(R.string.search_field_cat);
        String timeText = mActivity.getString(R.string.search_field_time);
        String locText = mActivity.getString(R.string.search_field_loc);
        String peopleText = mActivity.getString(R.string.search_field_people);
        String weekText = mActivity.getString(R.string.search_field_week);

        boolean keywordSet = false, catSet = false, timeSet = false, locSet = false, peopleSet = false, weekSet = false;

        // In basic mode all six cells keep their field names and stay unchecked.
        if (mAdvance) {
            String keyword = mSearch.getKeyword();
            // An empty keyword keeps the field name and leaves the cell unchecked.
            if (keyword.length() > 0) {
                keywordSet = true;
                keywordText = keyword;
            }

            TmbCat cat = mSearch.getCategory();
            if (cat != null) {
                catSet = true;
                catText = cat.name(mActivity);
            }

            // The time cell names the day or period searched, then the time of day and walk-in.
            List<String> timeParts = new ArrayList<String>();
            Date date = mSearch.getDate();
            TmbDatePeriod datePeriod = mSearch.getDatePeriod();
            if (date != null) {
                weekSet = true;
                // A date is shown on both the week cell and the time cell; for example a date, a
                // section other than ALL and walk-in give the time cell "day, section name,
                // walk-in label".
                weekText = TmbDateUtil.format(date, "yyyy-MM-dd");
                timeParts.add(weekText);
            } else if (datePeriod != null) {
                // A period is shown only when no date is set.
                timeParts.add(datePeriod.name(mActivity));
            }
            TmbTimeSection timeSection = mSearch.getTimeSection();
            // ALL means any time of day and adds nothing.
            if (timeSection != null && timeSection != TmbTimeSection.ALL) {
                timeParts.add(timeSection.name(mActivity));
            }
            if (mSearch.isWalkIn()) {
                timeParts.add(mActivity.getString(R.string.opt_walkin));
            }
            if (!timeParts.isEmpty()) {
                timeSet = true;
                timeText = TextUtils.join(", ", timeParts);
            }

            TmbLoc loc = mSearch.getLoc();
            if (loc == TmbLoc.NEARBY) {
                locSet = true;
                locText = mActivity.getString(R.string.opt_nearby);
            } else if (loc != null && loc != TmbLoc.ALL) {
                locSet = true;
                locText = loc.name;
            }

            TmbCat people = mSearch.getPeople();
            if (people != null) {
                peopleSet = true;
                peopleText = people.name(mActivity);
            }
        }

        setCell(mKeywordCell, keywordText, keywordSet);
        setCell(mCatCell, catText, catSet);
        setCell(mTimeCell, timeText, timeSet);
        setCell(mLocCell, locText, locSet);
        setCell(mPeopleCell, peopleText, peopleSet);
        setCell(mWeekCell, weekText, weekSet);

        // Only advanced mode combines filters, so the button is hidden in basic mode.
        mSearchButton.setVisibility(mAdvance ? View.VISIBLE : View.GONE);
        // The switch is labelled with the mode it leads to.
        mModeSwitch.setText(mAdvance ? R.string.search_mode_basic : R.string.search_mode_advance);
    }

    private static void setCell(CellView cell, String text, boolean checked) {
        cell.setText(text);
        cell.setChecked(checked);
    }

    /***********************************************************************************************
     * Dialogs
     **********************************************************************************************/

    private View.OnClickListener mOnCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap while a dialog is open or still closing opens nothing.
            if (mActivity == null || mDialogBusy) {
                return;
            }

            TmbSearchDialog dialog = null;
            if (v == mKeywordCell) {
                TmbKeywordDialog keywordDialog = new TmbKeywordDialog(mActivity);
                // setSearchAdv(mAdvance) decides whether the dialog searches on a choice or only
                // collects it.
                keywordDialog.setSearchAdv(mAdvance);
                if (mAdvance) {
                    // In advanced mode each dialog opens on the form's current value; basic
                    // dialogs start blank.
                    keywordDialog.setKeyword(mSearch.getKeyword());
                }
                dialog = keywordDialog;
            } else if (v == mCatCell) {
                TmbCatDialog catDialog = new TmbCatDialog(mActivity, false);
                catDialog.setSearchAdv(mAdvance);
                if (mAdvance) {
                    catDialog.setCategory(mSearch.getCategory());
                }
                dialog = catDialog;
            } else if (v == mTimeCell) {
                TmbTimeDialog timeDialog = new TmbTimeDialog(mActivity);
                timeDialog.setSearchAdv(mAdvance);
                if (mAdvance) {
                    // Period and date clear each other, so only the one in use is set; the time
                    // section comes after, as setting either resets it.
                    Date date = mSearch.getDate();
                    TmbDatePeriod datePeriod = mSearch.getDatePeriod();
                    if (date != null) {
                        timeDialog.setDate(date);
                    } else if (datePeriod != null) {
                        timeDialog.setDatePeriod(datePeriod);
                    }
                    timeDialog.setTimeSection(mSearch.getTimeSection());
                    timeDialog.setWalkIn(mSearch.isWalkIn());
                }
                dialog = timeDialog;
            } else if (v == mLocCell) {
                TmbLocDialog locDialog = new TmbLocDialog(mActivity, false);
                locDialog.setSearchAdv(mAdvance);
                if (mAdvance) {
                    TmbLoc loc = mSearch.getLoc();
                    if (loc == TmbLoc.NEARBY) {
                        // NEARBY is restored with the stored fix instead of through setTmbLoc.
                        locDialog.setNearby(mNearbyGps);
                    } else {
                        locDialog.setTmbLoc(loc);
                    }
                }
                dialog = locDialog;
            } else if (v == mPeopleCell) {
                TmbPeopleDialog peopleDialog = new TmbPeopleDialog(mActivity, false);
                peopleDialog.setSearchAdv(mAdvance);
                if (mAdvance) {
                    peopleDialog.setPeople(mSearch.getPeople());
                }
                dialog = peopleDialog;
            } else if (v == mWeekCell) {
                TmbTimelineDialog timelineDialog = new TmbTimelineDialog(mActivity);
                timelineDialog.setSearchAdv(mAdvance);
                if (mAdvance) {
                    // Opens on the form's date, which may be null.
                    timelineDialog.setDate(mSearch.getDate());
                }
                dialog = timelineDialog;
            }

            if (dialog != null) {
                // Busy until the delayed reset posted by the dismiss listener.
                mDialogBusy = true;
                dialog.setOnDismissListener(mOnDismissListener);
                dialog.show();
                mShowedDialog = dialog;
            }
        }
    };

    private void dismissShowedDialog() {
        // The dismiss listener stays in place, so closing goes through mOnDismissListener as
        // usual.
        if (mShowedDialog != null) {
            mShowedDialog.dismiss();
        }
    }

    /**
     * In advanced search the closed dialog's value goes into the form's search; in basic search
     * the dialog has already run its search, if any.
     */
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (mActivity == null) {
                return;
            }
            // Cleared before the value is read, so onDestroyView does not dismiss the dialog a
            // second time.
            mShowedDialog = null;

            // Released after the closing animation, so a tap meanwhile opens no second dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDialogBusy = false;
                }
            }, mActivity.getResources().getInteger(R.integer.search_dialog_anim_dur));

            // Basic dialogs only release the busy flag; mSearch and the cells stay unchanged.
            if (!mAdvance) {
                return;
            }

            if (dialogInterface instanceof TmbKeywordDialog) {
                // Trimmed so that a blank entry counts as no keyword in updateForm.
                mSearch.setKeyword(((TmbKeywordDialog) dialogInterface).getKeyword().trim());
            } else if (dialogInterface instanceof TmbCatDialog) {
                // The dialog was opened on the current choice, so null here means "all".
                mSearch.setCategory(((TmbCatDialog) dialogInterface).getCategory());
            } else if (dialogInterface instanceof TmbTimeDialog) {
                TmbTimeDialog dialog = (TmbTimeDialog) dialogInterface;
                // With neither a date nor a period, the earlier one stays in mSearch; the time
                // section and walk-in are taken in every case.
                if (dialog.getDate() != null) {
                    mSearch.setDate(dialog.getDate());
                } else if (dialog.getDatePeriod() != null) {
                    mSearch.setDatePeriod(dialog.getDatePeriod());
                }
                mSearch.setTimeSection(dialog.getTimeSection());
                mSearch.setWalkIn(dialog.isWalkIn());
            } else if (dialogInterface instanceof TmbLocDialog) {
                TmbLocDialog dialog = (TmbLocDialog) dialogInterface;
                TmbLoc loc = dialog.getTmbLoc();
                if (loc == TmbLoc.NEARBY) {
                    // The fix is stored so that the place dialog can be reopened on it.
                    mNearbyGps = dialog.getGps();
                    mSearch.setNearby(mNearbyGps);
                } else {
                    // No choice is stored as ALL, the unfiltered place.
                    mSearch.setLoc(loc != null ? loc : TmbLoc.ALL);
                }
            } else if (dialogInterface instanceof TmbPeopleDialog) {
                mSearch.setPeople(((TmbPeopleDialog) dialogInterface).getPeople());
            } else if (dialogInterface instanceof TmbTimelineDialog) {
                Date date = ((TmbTimelineDialog) dialogInterface).getDate();
                // A day dialog closed without a day keeps the current date.
                if (date != null) {
                    mSearch.setDate(date);
                }
            }

            // The cells are redrawn from mSearch after every advanced dismissal.
            updateForm();
        }
    };
}
