/*
 * Keeps the application object statically so code without a Context, such as AppToast, can reach
 * it.
 */
package com.syvaren.apputil.toast;

import com.syvaren.SPApplication;

public class AppContext {

    static SPApplication context;

    public final static void setContext(SPApplication appContext) {

        context = appContext;

    }

    public static SPApplication getContext() {

        return context;

    }
}
