/*
 * Map view that gives fragment-style lifecycle hooks: onCreateView passes only the saved state on
 * to MapView.onCreate and ignores the inflater and container, and onDestroyView forwards to
 * onDestroy.
 */
package com.branerex.view.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

public class TmbMapView extends MapView {
	
	public TmbMapView(Context context) {
		this(context, null);
	}

	public TmbMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onDestroyView() {
		super.onDestroy();
	}
}
