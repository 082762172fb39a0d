/*
 * Records every watcher given to addTextChangedListener in its own list alongside the superclass
 * registration. removeTextChangedListener keeps that list in step. clearTextChangedListeners walks
 * the list to unregister each watcher, then empties it.
 */
package com.syvaren.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that remembers the TextWatchers added to it, so a recycled row can drop the previous
 * item's watchers with clearTextChangedListeners before adding its own.
 */
public class ExtendedEditText extends EditText {
	private List<TextWatcher> watchers;

	public ExtendedEditText(Context context) {
		super(context);
	}

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// The list is made here, not in a field initializer, because the superclass constructor
		// may add a watcher before this class's fields are set.
		if (watchers == null) {
			watchers = new ArrayList<TextWatcher>();
		}
		watchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (watchers != null) {
			// List.remove drops only the first match, so a watcher added twice stays listed once.
			watchers.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	public void clearTextChangedListeners() {
		if (watchers != null) {
			for (TextWatcher watcher : watchers) {
				// Calls the superclass directly, because this class's remove would change the list
				// during the loop and throw ConcurrentModificationException.
				super.removeTextChangedListener(watcher);
			}
			watchers.clear();
		}
	}
}
