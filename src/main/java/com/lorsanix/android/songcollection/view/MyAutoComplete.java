/*
 * An autocomplete field that filters at any text length, including empty text. Before the keyboard
 * sees a key event, it passes the event to an optional listener and swallows the back key.
 */
package com.lorsanix.android.songcollection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MyAutoComplete extends AppCompatAutoCompleteTextView {

    private KeyEventListener listener;

    public MyAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(KeyEventListener pListener) {
        listener = pListener;
    }

    @Override
    public boolean enoughToFilter() {
        // Always returning true runs filtering and shows suggestions even with no characters
        // typed.
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (listener != null) {
            // The listener gets every pre-IME event, both key down and key up, for every key.
            listener.onKeyEvent(event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back presses, so the IME never receives them.
            return true;
        }
        return false;
    }

    public interface KeyEventListener {
        void onKeyEvent(KeyEvent keyEvent);
    }

}
