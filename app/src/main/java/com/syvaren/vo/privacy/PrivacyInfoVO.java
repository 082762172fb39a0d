/*
 * One privacy setting row: type decides how it is edited, and list supplies the key-value options.
 */
package com.syvaren.vo.privacy;

import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.List;

/**
 * 隐私权限信息
 */

public class PrivacyInfoVO {

    public String id;
    public String choose;
    public String text;
    public String name;
    public String value;
    public String unit; // 单位
    public String type;  // 0->单选 1->对号 2->时间选择 3->输入
    public List<BaseKeyValueInfoVO> list; // 选项
}
