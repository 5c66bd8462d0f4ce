/*
 * Abstraction over a dialog builder. Every setter returns DialogBuilder so calls can be chained,
 * and create or show ends the chain with a Dialog. The nested Factory turns a Context into a
 * builder, so callers get a builder without naming a concrete class.
 */
package com.branerex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface DialogBuilder {

	/**
	 * Callers hold only the Factory; the implementation decides which concrete builder
	 * createBuilder returns.
	 */
	interface Factory {
		public DialogBuilder createBuilder(Context context);
	}

	/**
	 * Title, message, items and icon each have an int overload alongside the non-int form of the
	 * same name.
	 */
	public DialogBuilder setTitle(int i);

	public DialogBuilder setTitle(CharSequence title);

	public DialogBuilder setMessage(int i);

	public DialogBuilder setMessage(CharSequence message);

	/**
	 * Each of the three button setters comes as an int and a CharSequence overload, and each takes
	 * a DialogInterface.OnClickListener for that button.
	 */
	public DialogBuilder setPositiveButton(int i, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setPositiveButton(CharSequence string, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setNegativeButton(int i, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setNegativeButton(CharSequence string, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setNeutralButton(int i, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setNeutralButton(CharSequence string, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setCancelable(boolean flag);

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener oncancellistener);

	public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onkeylistener);

	public DialogBuilder setItems(CharSequence[] aCharSequence, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setItems(int i, final DialogInterface.OnClickListener onClick);

	/**
	 * The multi-choice form takes a boolean[] next to the items and an OnMultiChoiceClickListener
	 * rather than the plain OnClickListener used by setItems and setSingleChoiceItems.
	 */
	public DialogBuilder setMultiChoiceItems(
			CharSequence[] aCharSequence,
			boolean[] aFlag,
			DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener);

	public DialogBuilder setMultiChoiceItems(
			int i,
			boolean[] aFlag,
			DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener);

	public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checked, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setSingleChoiceItems(int i, int j, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener onClick);

	public DialogBuilder setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener onItemSelectedListener);

	public DialogBuilder setView(View view);

	public DialogBuilder setIcon(int i);

	public DialogBuilder setIcon(Drawable drawable);

	public DialogBuilder setIconAttribute(int i);

	/**
	 * create and show are the only methods that do not return DialogBuilder, so they end a call
	 * chain; both return a Dialog.
	 */
	public Dialog create();

	public Dialog show();

}
