/*
 * Bundles a NewStatesFragment with its store id, state, start and end strings, and a parameter.
 */
package com.syvaren.vo.city;

import com.syvaren.fragment.beautician.NewStatesFragment;

/**
 * 保存管理界面fragment中所需要的参数
 */
public class NewStatesVo {
    public NewStatesFragment fragment;
    public String storeid;
    public int state;
    public String startStr;
    public String endStr;
    public String mParam;
}
