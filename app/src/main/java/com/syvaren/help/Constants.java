/*
 * Both fields are read once at class load and are non-final, so assigning them later changes what
 * later readers see.
 */
package com.syvaren.help;

/**
 * Base addresses of the shop (chat, messages) and product list services; both end with "/".
 * PROLISTURL is replaced by the merchant's own address after login. The defaults come from the
 * system properties "syvaren.shopurl" and "syvaren.prolisturl", else this machine.
 */
public class Constants {

    public static String SHOPURL = System.getProperty("syvaren.shopurl", "http://127.0.0.1:8080/shop/");

    public static String PROLISTURL = System.getProperty("syvaren.prolisturl", "http://127.0.0.1:8080/pro/");
}
