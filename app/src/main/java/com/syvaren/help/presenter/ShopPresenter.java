/*
 * Runs Retrofit calls for ShopBean and ShopListBean asynchronously and routes each outcome to the
 * view returned by getView(). On a 2xx response the body gets the caller's flag and goes to the
 * matching success callback. Any other status leads to showEmpty, and a transport failure leads to
 * showError, except for list loads flagged "curmessage".
 */
package com.syvaren.help.presenter;

import android.content.Context;

import com.syvaren.help.contract.BasePresenter;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopPresenter extends BasePresenter<ShopContract.View> implements ShopContract.Presenter {

    private Context mContext;

    public ShopPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void attachView(ShopContract.View view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void loadData(Context context, Call<ShopBean> shopBeanCall, final String flag) {
        // enqueue returns at once, and Retrofit delivers onResponse or onFailure later, on Android
        // on the main thread.
        shopBeanCall.enqueue(new Callback<ShopBean>() {
            @Override
            public void onResponse(Call<ShopBean> call, Response<ShopBean> response) {
                // Only 2xx responses reach the success path, and every other status shows the
                // empty state.
                if (response != null && response.isSuccessful()) {
                    // A null body or a null getView() throws inside this block. The exception is
                    // caught and ignored, so the view receives no callback.
                    try {
                        ShopBean shopBean = response.body();
                        shopBean.setFlag(flag);
                        getView().onLoadResultSuccess(shopBean);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showEmpty();
                    }
                }
            }

            @Override
            public void onFailure(Call<ShopBean> call, Throwable t) {
                if (getView() != null) {
                    getView().showError();
                }
            }
        });
    }

    @Override
    public void loadObjectData(Context context, Call<ShopListBean> getShopBeanCall, final String flag) {
        getShopBeanCall.enqueue(new Callback<ShopListBean>() {
            @Override
            public void onResponse(Call<ShopListBean> call, Response<ShopListBean> response) {
                if (response != null && response.isSuccessful()) {
                    // As in loadData, a null body or view is caught here and the view hears
                    // nothing.
                    try {
                        ShopListBean shopBean = response.body();
                        shopBean.setFlag(flag);
                        getView().onLoadListResultSuccess(shopBean);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showEmpty();
                    }
                }
            }

            @Override
            public void onFailure(Call<ShopListBean> call, Throwable t) {
                // A transport failure with the "curmessage" flag shows no error. flag must be
                // non-null here because equals is called on it.
                if (!flag.equals("curmessage") && getView() != null) {
                    getView().showError();
                }
            }
        });
    }


}
