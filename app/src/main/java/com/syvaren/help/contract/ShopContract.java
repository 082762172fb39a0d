/*
 * Pairs a view that receives ShopBean or ShopListBean results or BaseView states with a presenter
 * that runs Retrofit calls, each given a flag string.
 */
package com.syvaren.help.contract;

import android.content.Context;

import retrofit2.Call;

public interface ShopContract {

    interface View extends BaseView {
        void onLoadResultSuccess(ShopBean shopBean);
        void onLoadListResultSuccess(ShopListBean ShopListBean);
    }

    interface Presenter {
        void loadData(Context context, Call<ShopBean> shopBeanCall, String flag);

        void loadObjectData(Context context, Call<ShopListBean> shopListBeanCall, String flag);
    }

}
