/*
 * Hands out a wait dialog, building one only on the first call.
 */
package com.syvaren.view.dialog;

import android.content.Context;

/**
 * Makes the wait dialogs.
 */
public class DialogHelper {

    /**
     * The given dialog, or a new one when it is null, showing message.
     */
    public static WaitDialog getWaitDialog(Context context, WaitDialog dialog, String message) {
        // Callers keep the returned dialog and pass it back in, so one instance is reused and only
        // its message changes.
        if (dialog == null) {
            dialog = new WaitDialog(context);
        }
        dialog.setMessage(message);
        return dialog;
    }
}
