/*
 * Shows a short toast through the application object held by AppContext.
 */
package com.syvaren.apputil.toast;

import android.widget.Toast;

public class AppToast {

    public static void show(String mess) {

        Toast.makeText(AppContext.getContext(), mess, Toast.LENGTH_SHORT).show();
    }

}
