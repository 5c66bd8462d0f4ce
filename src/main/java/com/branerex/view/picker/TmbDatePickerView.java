/*
 * Horizontal wheel picker that lists date periods from a TmbDatePickerAdapter, centres the current
 * item and draws it as a stack of layers. Measuring, layout and drawing all take their sizes from
 * one item width, which is cached from the first child of the items layout and cleared when the
 * items layout is invalidated with caches cleared. Tapping an item scrolls it to the centre. When
 * a scroll finishes, the registered OnDateChangedListener receives the period and date of the
 * centred item. The adapter must be set through setDatePickerAdapter before any selection getter
 * or setter is called, or before a scroll ends with a listener set, because each of these reads it
 * directly.
 */
package com.branerex.view.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.enums.TmbDatePeriod;
import com.branerex.view.listview.adapter.TmbDatePickerAdapter;

import java.util.Date;

public class TmbDatePickerView extends AbstractWheelView {
	/**
	 * Cached item width in pixels; 0 means not yet known, so getItemDimension measures again.
	 */
	private int itemWidth = 0;
	private TmbDatePickerAdapter adapter;
	/**
	 * Built on the first draw at that canvas size and reused for every later draw.
	 */
	private Bitmap mOverlayBitmap;

	// selection windows
	protected View mFrameView;
	protected View mSelectionView;
	/**
	 * Divider thickness in pixels, read from the styled attributes with a default of 2.
	 */
	protected int mSelectionDividerWidth;
	private boolean showFrameView;
	private boolean showSelectionView;
	
	// recycler
	private WheelRecycler mRecycler = new WheelRecycler(this);
	
	// picker click listener
	private OnWheelClickedListener pickerClickedListener = new OnWheelClickedListener() {
		// A tap on an item other than the current one animates the wheel to it; a tap on the
		// current item does nothing.
		public void onItemClicked(AbstractWheel wheel, int itemIndex) {
			if (itemIndex != wheel.getCurrentItem()) {
				wheel.setCurrentItem(itemIndex, true);
			}
		}
	};
	
	// picker changed listener
	private OnWheelChangedListener pickerChangedListener = new OnWheelChangedListener() {
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) { }
	};
	
	// picker scroll listener
	private OnWheelScrollListener pickerScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(AbstractWheel wheel) { }
		public void onScrollingFinished(AbstractWheel wheel) {
			// Reports only when a listener is set, and uses the item the wheel settled on, not the
			// intermediate positions.
			if (onDateChangedListener != null) {
				TmbDatePeriod datePeriod = adapter.getDatePeriod(wheel.getCurrentItem());
				Date date = adapter.getDate(wheel.getCurrentItem());
				onDateChangedListener.onDateChanged(datePeriod, date);
			}
		}
	};
	
	// OnDateChangedListener
	private OnDateChangedListener onDateChangedListener;
	
	public TmbDatePickerView(Context context) {
		this(context, null);
	}

	public TmbDatePickerView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.abstractWheelViewStyle);
	}
	
	public TmbDatePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		/** for various screen with screen size -> set number of visible items */
		TmbApp app = TmbApp.get();
		// Checked from widest to narrowest, so a 720 screen gets 9 slots even though it also
		// passes the 600 check.
		if(app.isSmallestWidth720()) {
			setVisibleItems(9);		// for 9 slot visible
		} else if(app.isSmallestWidth600()) {
			setVisibleItems(7);		// for 7 slot visible
		} else { // default
			setVisibleItems(5);		// 5 slot visible
		}
		// picker click listener
		addClickingListener(pickerClickedListener);
		// picker scroll listener
		addScrollingListener(pickerScrollListener);
		
	}

	@Override
	protected void initAttributes(AttributeSet attrs, int defStyle) {
		super.initAttributes(attrs, defStyle);
		// Reads three entries by position from the WheelHorizontalView styleable; recycle returns
		// the TypedArray to the framework pool.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WheelHorizontalView, defStyle, 0);
		mSelectionDividerWidth = a.getDimensionPixelSize(0, 2);
		showFrameView = a.getBoolean(1, true);
		showSelectionView = a.getBoolean(2, true);
		a.recycle();
	}

	@Override
	protected void initData(Context context)
	{
		super.initData(context);
	}
	
	@Override
	public void setCurrentItem(int index) {
		super.setCurrentItem(index);
	}
	
	@Override
	public void setSelectorPaintCoeff(float coeff) {
		// At a dimmed alpha of 100 or more, the selector shader is left unchanged.
		if (mItemsDimmedAlpha >= 100) {
			return;
		}
		int frameWidth = getMeasuredWidth();
		int selectorWidth = getItemDimension();
		// Gradient stops are fractions of the view width; for example, a width of 500 and an item
		// of 100 give an inner left of 0.4 and an inner right of 0.6.
		float leftInnerCorner = ((float) frameWidth - selectorWidth) / 2f / frameWidth;
		float rightInnerCorner = ((float) frameWidth + selectorWidth) / 2f / frameWidth;
		// Blends the alpha from the dimmed value toward 255 as coeff goes from 0 to 1; a dimmed
		// alpha of 50 at coeff 0.5 gives 152.5, rounded to 153. The shift by 24 places it in the
		// alpha byte of a black colour.
		float res = mItemsDimmedAlpha * (1f - coeff) + 255f * coeff;
		final int dimmedColor = Math.round(mItemsDimmedAlpha * (1f - coeff)) << 24;
		final int selectorColor = Math.round(res) << 24;
		// With two visible items, the band is a single step: the dimmed ends, then a fully opaque
		// centre slot between the inner corners.
		if(mVisibleItems == 2) {
			mSelectorWheelPaint.setShader(new LinearGradient(0, 0, frameWidth, 0, new int[] {
				dimmedColor, selectorColor, 0xFF000000, 0xFF000000, selectorColor, dimmedColor
			}, new float[] { 0, leftInnerCorner, leftInnerCorner , rightInnerCorner, rightInnerCorner, 1 }, Shader.TileMode.CLAMP));
		} else {
			// Outer corners sit 1.5 items from the centre, (500 - 300) / 2 / 500 = 0.2 and 0.8 in
			// the example. Every stop outside the centre slot gets the same leftColor, so each
			// side is flat; in the example the alpha is 25 + 255 * 0.2 / 0.4 * 0.5 = 88.75,
			// rounded to 89.
			float leftOuterCorner = ((float) frameWidth - 3f * selectorWidth) / 2f / frameWidth;
			float rightOuterCorner = ((float) frameWidth  + 3f * selectorWidth) / 2f / frameWidth;
			int leftColor = Math.round(mItemsDimmedAlpha * (1f - coeff) + 255f * leftOuterCorner / leftInnerCorner * coeff) << 24;
			int rightColor = leftColor;
			mSelectorWheelPaint.setShader(new LinearGradient(0, 0, frameWidth, 0, new int[] {
					leftColor, leftColor, leftColor, leftColor, 0xFF000000, 0xFF000000, rightColor, rightColor, rightColor, rightColor
				}, new float[] { 0, leftOuterCorner, leftOuterCorner , leftInnerCorner, leftInnerCorner,
					rightInnerCorner, rightInnerCorner, rightOuterCorner, rightOuterCorner, 1 }, Shader.TileMode.CLAMP));
		}
		// Requests a redraw so drawItems paints with the new shader.
		invalidate();
	}
	
	@Override
	protected WheelScroller createScroller(WheelScroller.ScrollingListener scrollingListener) {
		return new WheelHorizontalScroller(this.getContext(), scrollingListener);
	}
	
	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getX();
	}
	
	@Override
	protected int getBaseDimension() {
		return getWidth();
	}
	
	@Override
	protected int getItemDimension() {
		// Returns the cached width first; otherwise it uses the measured width of the first child.
		// A width of 0 stays uncached.
		if (itemWidth != 0) {
			return itemWidth;
		}
		if (mItemsLayout != null && mItemsLayout.getChildAt(0) != null) {
			itemWidth = mItemsLayout.getChildAt(0).getMeasuredWidth();
			return itemWidth;
		}

		// Fallback before any child exists, not cached: a width of 500 with 5 visible items gives
		// 100.
		return getBaseDimension() / mVisibleItems;
	}

	@Override
	public void invalidateItemsLayout(boolean clearCaches) {
		super.invalidateItemsLayout(clearCaches);
		// Clearing forces the next getItemDimension call to re-read the first child's width.
		if (clearCaches) {
			itemWidth = 0;
		}
	}
	
	/**
	 * Builds view for measuring layout.
	 */
	protected void createItemsLayout() {
		if (mItemsLayout == null) {
			mItemsLayout = new LinearLayout(getContext());
			mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Created once and arranges items in a single horizontal row.
			mItemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Lays out wheel items and frame at layout request
	 */
	@Override
	protected void doItemsLayout() {
		// Items are laid out in the height minus padding on both sides; the frame and selection
		// views cover the whole view.
		mItemsLayout.layout(0, 0, getMeasuredWidth(), getMeasuredHeight() - mItemsPadding * 2);
		if(mFrameView != null) {
			mFrameView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
		if(mSelectionView != null) {
			mSelectionView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}
	
	@Override
	protected void measureLayout() {
		// The width spec is unconstrained and sized one item wider than the view.
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec((int) (getWidth() + getItemDimension()), MeasureSpec.UNSPECIFIED),
			MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Recalculate adapter item caches
		rebuildItems();
		int height = calculateLayoutHeight(heightSize, heightMode);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// When the width is not exact, it spans the visible items less the offset fraction: an
			// item of 100 with 5 visible and an offset of 0 gives 500, then it is raised to the
			// minimum width and capped by an AT_MOST size.
			width = (int) (getItemDimension() * (mVisibleItems - mItemOffsetPercent / 100));
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		setMeasuredDimension(width, height);
		if(mFrameView != null) {
			mFrameView.measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if(mSelectionView != null) {
			mSelectionView.measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
	
	/**
	 * Without an exact height, it uses the items' natural height plus padding, raised to the
	 * minimum height and capped by an AT_MOST size. Items 80 high with padding 10 give 100, or 90
	 * under AT_MOST 90. The items layout is then always re-measured exactly at that height minus
	 * padding, 70 in the last case.
	 */
	private int calculateLayoutHeight(int heightSize, int heightMode) {
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			mItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
			height = mItemsLayout.getMeasuredHeight() + mItemsPadding * 2;
			// Check against our minimum height
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST && heightSize < height) {
				height = heightSize;
			}
		}
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height - mItemsPadding * 2, MeasureSpec.EXACTLY));
		return height;
	}

	@Override protected void drawItems(Canvas canvas) {
		canvas.save();
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		final int datePickerItemW = getItemDimension();
		// Shifts the row so the current item is centred: a width of 500, an item of 100, current
		// index 7 and first index 5 give 200 - 200 = 0.
		int left = (getWidth() - datePickerItemW) / 2 - (mCurrentItemIdx - mFirstItemIdx) * datePickerItemW;
		// Draw Items
		mSpinBitmap.eraseColor(Color.TRANSPARENT);
		Canvas spinCanvas = new Canvas(mSpinBitmap);
		// Draws into the same bitmap as the items, so the selector rectangle below is painted over
		// the items already drawn.
		Canvas selCanvas = new Canvas(mSpinBitmap);
		spinCanvas.translate(left + mScrollingOffset, mItemsPadding);
		mItemsLayout.draw(spinCanvas);
		// Undoes the scroll and padding shift so the frame and selection views are drawn at the
		// view origin.
		spinCanvas.translate(-left - mScrollingOffset, -mItemsPadding);
		// draw frame
		if(mFrameView != null) {
			mFrameView.draw(spinCanvas);
		}
		// draw selection
		if(mSelectionView != null) {
			mSelectionView.draw(spinCanvas);
		}

		// Draw divider
		mSeparatorsBitmap.eraseColor(Color.TRANSPARENT);
		Canvas divCanvas = new Canvas(mSeparatorsBitmap);
		if (mSelectionDivider!= null) {
			// Centres a divider on each edge of the middle slot: (500 - 100 - 2) / 2 = 199 to 201,
			// and the second one item further, from 299 to 301.
			int divLeft = (getWidth() - datePickerItemW - mSelectionDividerWidth) / 2;
			int divRight = divLeft + mSelectionDividerWidth;
			mSelectionDivider.setBounds(divLeft, 0, divRight, getHeight());
			mSelectionDivider.draw(divCanvas);

			mSelectionDivider.setBounds(divLeft + datePickerItemW, 0, divRight + datePickerItemW, getHeight());
			mSelectionDivider.draw(divCanvas);
		}
		// Draw shadows
		selCanvas.drawRect(0, 0, width, height, mSelectorWheelPaint);
		divCanvas.drawRect(0, 0, width, height, mSeparatorsPaint);
		
		// draw items
		canvas.drawBitmap(mSpinBitmap, 0, 0, null);
		// draw divider
		canvas.drawBitmap(mSeparatorsBitmap, 0, 0, null);
		// draw overlay
        if (mOverlayBitmap == null) {
            mOverlayBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mOverlayBitmap);
            Paint clearPaint = new Paint();
            // CLEAR mode makes the circle punch a transparent hole through the overlay colour.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            clearPaint.setAntiAlias(true);
            final float selectionItemDimen = getResources().getDimension(R.dimen.search_time_datepicker_selection);
            c.drawColor(getResources().getColor(R.color.search_time_datepicker_overylay));
            // The hole's diameter is the selection dimension, and the circle is centred on the
            // spin bitmap.
            c.drawCircle(spinCanvas.getWidth() / 2, spinCanvas.getHeight() / 2, selectionItemDimen / 2, clearPaint);
        }
        if (mOverlayBitmap != null) {
            canvas.drawBitmap(mOverlayBitmap, 0, 0, null);
        }
		// Matches the save at the start of drawItems.
		canvas.restore();
	}
	
	/**
	 * Sets the date-time picker adapter for this view
	 */
	public void setDatePickerAdapter(TmbDatePickerAdapter adapter) {
		// The adapter is kept here as well so the date getters, setters and scroll callback can
		// query it by index.
		super.setViewAdapter(adapter);
		this.adapter = adapter;
	}

	public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener;
	}
	
	// get selected date
	public Date getSelectedDate() {
		return adapter.getDate(getCurrentItem());
	}
	
	// set current selected item by date
	public void setSelectedDate(Date date) {
		// Looks up by date only; the period argument is passed as null.
		int datePeriodIndex = adapter.indexOf(null, date);
		setCurrentItem(datePeriodIndex);
	}
	
	// get current selected date period
	public TmbDatePeriod getSelectedDatePeriod() {
		return adapter.getDatePeriod(getCurrentItem());
	}
	
	// set current selected item by date period
	public void setSelectedDatePeriod(TmbDatePeriod datePeriod) {
		// Looks up by period only; the date argument is passed as null.
		int datePeriodIndex = adapter.indexOf(datePeriod, null);
		setCurrentItem(datePeriodIndex);
	}
	
    /**
     * Receives the period and date of the item where scrolling came to rest.
     */
    public interface OnDateChangedListener {
        void onDateChanged(TmbDatePeriod datePeriod, Date date);
    }
}
