/*
 * Runs Retrofit calls for ProBean and ProObjectBean asynchronously and routes each outcome to the
 * view returned by getView(). On a 2xx response the body gets the caller's flag and goes to the
 * matching success callback. Any other status leads to showEmpty, and a transport failure leads to
 * showError.
 */
package com.syvaren.help.presenter;

import android.content.Context;

import com.syvaren.help.contract.BasePresenter;
import com.syvaren.help.contract.ProBean;
import com.syvaren.help.contract.ProContract;
import com.syvaren.help.contract.ProObjectBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProPresenter extends BasePresenter<ProContract.View> implements ProContract.Presenter {

    private Context mContext;

    public ProPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void attachView(ProContract.View view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void loadData(Context context, Call<ProBean> proBeanCall, final String flag) {
        // enqueue returns at once, and Retrofit calls onResponse or onFailure later, on Android on
        // the main thread.
        proBeanCall.enqueue(new Callback<ProBean>() {
            @Override
            public void onResponse(Call<ProBean> call, Response<ProBean> response) {
                // Only 2xx responses count as successful, so an HTTP error status leads to
                // showEmpty rather than showError.
                if (response != null && response.isSuccessful()) {
                    // A null body or a null getView() throws inside this block. The exception is
                    // caught and ignored, so the view then gets no callback at all.
                    try {
                        ProBean proBean = response.body();
                        proBean.setFlag(flag);
                        getView().onLoadResultSuccess(proBean);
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
            public void onFailure(Call<ProBean> call, Throwable t) {
                // Reached on network or conversion failures, not on HTTP error statuses.
                if (getView() != null) {
                    getView().showError();
                }
            }
        });
    }

    @Override
    public void loadObjectData(Context context, Call<ProObjectBean> getShopBeanCall, final String flag) {
        getShopBeanCall.enqueue(new Callback<ProObjectBean>() {
            @Override
            public void onResponse(Call<ProObjectBean> call, Response<ProObjectBean> response) {
                if (response != null && response.isSuccessful()) {
                    // As in loadData, a null body or view ends in a caught exception and no
                    // callback to the view.
                    try {
                        ProObjectBean proBean = response.body();
                        proBean.setFlag(flag);
                        getView().onLoadObjectResultSuccess(proBean);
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
            public void onFailure(Call<ProObjectBean> call, Throwable t) {
                if (getView() != null) {
                    getView().showError();
                }
            }
        });
    }


}
