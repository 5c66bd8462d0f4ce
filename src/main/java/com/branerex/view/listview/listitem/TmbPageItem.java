/*
 * A page list row showing a TmbUsr's cover image and name. Views are looked up once in
 * onFinishInflate and filled on every bindData.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbUsr;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.PageListItem;

public class TmbPageItem extends FrameLayout implements ItemView {

	private ImageView mImage;
	private ImageView mDefaultImage;
	private TextView mText;

	public TmbPageItem(Context context) {
		this(context, null);
	}

	public TmbPageItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbPageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mImage = (ImageView) findViewById(R.id.page_image);
		mDefaultImage = (ImageView) findViewById(R.id.page_image_default);
		mText = (TextView) findViewById(R.id.page_text);

		// The layout editor has no adapter, so a test user is bound to give a preview.
		if (isInEditMode())
			bindData(new Data(PageListItem.PAGE, TmbUsr.usrForTesting(), null),
					null);
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener listener) {
		TmbUsr usr = (TmbUsr) data.mObject;
		// Uses the same default_image_2 placeholder and default-view pairing as the page detail
		// banner.
		ImageLoader.displayImage(usr.coverImageURL(), mImage,
				R.drawable.default_image_2, mDefaultImage);
		mText.setText(usr.name);
	}

}
