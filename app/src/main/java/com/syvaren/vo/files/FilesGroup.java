/*
 * Bundles archive list entries under one time label for a grouped list.
 */
package com.syvaren.vo.files;

import java.util.List;

/**
 * 顾客档案列表分组信息
 */

public class FilesGroup {

    public String time;
    public List<FilesInfoVO> list;

}
