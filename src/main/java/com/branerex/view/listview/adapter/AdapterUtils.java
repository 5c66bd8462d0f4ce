/*
 * Wires and toggles a click overlay inside an item view, found by a fixed resource id. A view
 * without that overlay child is left unchanged by both methods.
 */
package com.branerex.view.listview.adapter;

import android.view.View;

import com.branerex.foundation.R;
import com.branerex.view.listener.OnItemViewClickListener;

public class AdapterUtils {
  public static void onViewCreated(final View finalView, final OnItemViewClickListener listener) {
    View overlay = finalView.findViewById(R.id.tmb_item_view_click_effect_overlay);
    if (overlay != null) {
      overlay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Passes the outer item view to the listener, not the overlay that received the tap.
          listener.onItemViewClick(finalView);
        }
      });
    }
  }

  public static void setOverlayEffectEnabled(View view, boolean enabled) {
    View overlay = view.findViewById(R.id.tmb_item_view_click_effect_overlay);
    if (overlay != null) {
      overlay.setEnabled(enabled);
    }
  }
}
