/*
 * Builds the product-site service lazily: getDataApi creates it on first use from the address
 * stored under "PROURL", then returns that same instance.
 */
package com.syvaren.help;

import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.help.contract.ProBean;
import com.syvaren.help.contract.ProObjectBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The merchant's product site, at SP "PROURL" (Constants.PROLISTURL, set per merchant at login).
 */
public class ListApi {
    private ProService dataService;

    public void init() {
        // The address is read only here, so a later change to "PROURL" takes effect only after
        // init() runs again. An empty or malformed address makes Retrofit's baseUrl throw
        // IllegalArgumentException.
        AppConfig dataConfig = new AppConfig(SPUtiles.getString(AppContext.getContext(), "PROURL"));
        dataService = new RetrofitBuilder().build(dataConfig, ProService.class);
    }

    public ProService getDataApi() {
        if (dataService == null) {
            init();
        }
        return dataService;
    }

    /**
     * Paths are relative to the base address; the {mchId} in getCurMchResult is filled from its
     * argument, URL-encoded.
     */
    public interface ProService {

        /** 轮播图 */
        @GET("api/slides")
        Call<ProBean> getSlideResult();

        /** 功能入口 {pageIndex, pageSize, clientId, roles} */
        @GET("api/features")
        Call<ProBean> getFeaResult(@QueryMap Map<String, Object> map);

        /** 文章列表 {pageIndex, pageSize} */
        @GET("api/articles")
        Call<ProBean> getListResult(@QueryMap Map<String, Object> map);

        /** 商户功能 {mchId, role} */
        @GET("api/features/merchant")
        Call<ProBean> getComResult(@QueryMap Map<String, Object> map);

        /** 商户信息 */
        @GET("api/merchant/{mchId}")
        Call<ProObjectBean> getCurMchResult(@Path("mchId") String mchId);
    }
}
