package cn.draratix.framework.exception;

import cn.draratix.framework.exception.config.ConfigManager;

/**
 * 异常管理器
 *
 *
 */
public class ExceptionManager {

    // 配置管理器
    protected ConfigManager configManager;
}
