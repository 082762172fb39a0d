/*
 * Process-wide static holders for payment configuration: the loaded PublicKey and its source path,
 * plus two name-keyed registries for app ids and API keys. The entry named 'default' is what the
 * getDefault methods return. ConfigManagerFactory fills these at startup, and until then the
 * getters return null.
 */
package cn.draratix.framework.payment.pingpp.manager;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    public static PublicKey publicKey;
    public static String publicKeyPath;
    
    public static class AppId {
        /**
         * Adding a name again overwrites the earlier id.
         */
        private static Map<String, String> appIds = new HashMap<String, String>();
        
        public static void addAppId(String name, String appId) {
            appIds.put(name, appId);
        }
        
        public static String getAppId(String name) {
            return appIds.get(name);
        }
        
        public static String getDefaultAppId() {
            return AppId.getAppId("default");
        }
        
    }
    
    public static class ApiKey {
        private static Map<String, String> apiKeys = new HashMap<String, String>();
        
        public static void addApiKey(String name, String apikey) {
            apiKeys.put(name, apikey);
        }
        
        public static String getApiKey(String name) {
            return apiKeys.get(name);
        }
        
        public static String getDefaultApiKey() {
            return ApiKey.getApiKey("default");
        }
        
    }
    
}
