/*
 * Pairs a view that receives ProBean or ProObjectBean results or BaseView states with a presenter
 * that runs Retrofit calls, each given a flag string.
 */
package com.syvaren.help.contract;

import android.content.Context;

import retrofit2.Call;

public interface ProContract {

    interface View extends BaseView {
        void onLoadResultSuccess(ProBean shopBean);
        void onLoadObjectResultSuccess(ProObjectBean shopObjectBean);
    }

    interface Presenter {
        void loadData(Context context, Call<ProBean> proBeanCall, String flag);

        void loadObjectData(Context context, Call<ProObjectBean> proBeanCall, String flag);
    }

}
