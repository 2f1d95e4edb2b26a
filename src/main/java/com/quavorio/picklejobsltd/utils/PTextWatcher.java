package com.quavorio.picklejobsltd.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports every change of a text field to its listener, with the field's view id and whether the
 * field now holds any text.
 */
public class PTextWatcher implements TextWatcher {

    public interface OnTextChangeListener {
        /**
         * @param textChanged true when the field is not empty after the change
         * @param view        the view id given to the watcher
         */
        void OnTextTyped(boolean textChanged, int view);
    }

    private final OnTextChangeListener listener;
    private final int viewId;

    public PTextWatcher(OnTextChangeListener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        listener.OnTextTyped(s.length() > 0, viewId);
    }
}
