/*
 * A value holder passed to RetrofitBuilder.build, which reads the base address from it.
 */
package com.syvaren.help;

/**
 * What a Retrofit service is built from: its base address, which must end with "/".
 */
public class AppConfig {

    private String baseUrl;

    public AppConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
