/*
 * Serializable id-and-URL pair; bill, cost and request details hold lists of these.
 */
package com.syvaren.vo.baseinfo;

import java.io.Serializable;

/**
 * Description:   图片URL信息
 */
public class ImageURLInfoVO implements Serializable {
    public String id;
    public String url;

}
