/*
 * Spring bean that validates payment settings and copies them into ConfigManager's static fields
 * at startup. afterPropertiesSet requires a public-key path and non-empty app id and API key maps,
 * loads the key through PaymentUtils.getPubKey, then registers every map entry under its name.
 */
package cn.draratix.framework.payment.pingpp.manager;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.payment.pingpp.util.PaymentUtils;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

public class ConfigManagerFactory implements InitializingBean {

    private Map<String, String> appIdMap;
    private Map<String, String> apiKeyMap;
    /**
     * Default key location; a value set here replaces it and is also stored as
     * ConfigManager.publicKeyPath.
     */
    private String publicKey = "classpath:pingpp_pulibc_key.pub";
    
    public Map<String, String> getApiKeyMap() {
        return apiKeyMap;
    }
    
    public Map<String, String> getAppIdMap() {
        return appIdMap;
    }
    
    public String getPublicKey() {
        return publicKey;
    }
    
    public void setApiKeyMap(Map<String, String> apiKeyMap) {
        this.apiKeyMap = apiKeyMap;
    }
    
    public void setAppIdMap(Map<String, String> appIdMap) {
        this.appIdMap = appIdMap;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The three emptiness checks run before any static field of ConfigManager is written.
        if(CheckUtils.isEmpty(publicKey)) {
            throw new Exception("公钥不能为空");
        }
        if(CheckUtils.isEmpty(appIdMap)) {
            throw new Exception("支付APP对象ID不能为空");
        }
        if(CheckUtils.isEmpty(apiKeyMap)) {
            throw new Exception("授权码不能为空");
        }
        
        // The path is stored before loading, so it stays set even when the key fails to load and
        // the null check below throws.
        ConfigManager.publicKeyPath = publicKey;
        ConfigManager.publicKey = PaymentUtils.getPubKey(publicKey);
        if(ConfigManager.publicKey == null) {
            throw new Exception("公钥不能为空");
        }
        
        for(String key : appIdMap.keySet()) {
            ConfigManager.AppId.addAppId(key, appIdMap.get(key));
        }
        
        for(String key : apiKeyMap.keySet()) {
            ConfigManager.ApiKey.addApiKey(key, apiKeyMap.get(key));
        }
        
    }

}
