/*
 * Builds a DataService on first use from the configuration read under the key "shopApi", then
 * returns that same instance on later calls.
 */
package com.syvaren.help;

import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;

public class ShopApi {
    private DataService shopService;

    public void init() {
        AppConfig dataConfig = new AppConfig(SPUtiles.getString(AppContext.getContext(), "shopApi"));
        shopService = new RetrofitBuilder().build(dataConfig, DataService.class);
    }

    public DataService getShopApi() {
        if (shopService == null) {
            init();
        }
        return shopService;
    }
}
