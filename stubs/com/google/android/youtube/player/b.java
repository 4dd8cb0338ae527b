package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android player's failed start: its reason, whether the user can
 * recover, and the dialog that tells so.
 */
public class b {

    private final String reason;
    private final boolean recoverable;

    public b(String reason, boolean recoverable) {
        this.reason = reason;
        this.recoverable = recoverable;
    }

    public boolean a() {
        return recoverable;
    }

    public Dialog a(Activity activity) {
        // The dialog holds only the reason as its message, with no button to recover.
        return new AlertDialog.Builder(activity).setMessage(reason).create();
    }

    @Override
    public String toString() {
        return reason;
    }
}
