/*
 * Serializable id-and-name pair; CustomBaseInfoVO keeps option lists of these.
 */
package com.syvaren.vo.baseinfo;

import java.io.Serializable;

/**
 * Description:   键值信息（通用）
 */
public class BaseKeyValueInfoVO implements Serializable {
    public String id;
    public String name;
}
