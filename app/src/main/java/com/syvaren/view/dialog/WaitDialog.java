/*
 * Builds its whole view in code: a centred vertical layout with a translucent dark background
 * holds a spinner above a white message line. The window's own background is made transparent, so
 * only that layout shows. Callers create it once, change the text with setMessage and use the
 * static show and dismiss rather than the instance methods.
 */
package com.syvaren.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait" dialog: a spinner over a message. The static show/dismiss take the screen
 * along and do nothing for a null dialog; show also does nothing once the activity is finishing.
 */
public class WaitDialog extends Dialog {

    private TextView messageView;

    public WaitDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp converted to pixels, e.g. 40 px at density 2.0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB colour: 0xCC alpha makes the black about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public static void show(Context context, WaitDialog dialog) {
        if (dialog == null || isFinishing(context)) {
            return;
        }
        // Showing an already visible dialog again is skipped, so repeated calls are harmless.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Context context, WaitDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static boolean isFinishing(Context context) {
        // A context that is not an Activity never counts as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
