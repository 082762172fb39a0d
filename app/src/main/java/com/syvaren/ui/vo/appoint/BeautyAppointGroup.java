/*
 * One named bucket of appointments, whose key is a date label or a source description.
 */
package com.syvaren.ui.vo.appoint;

import java.util.LinkedList;
import java.util.List;

public class BeautyAppointGroup {

    // 日期或者 来源，具体由分组依据决定
    public String key;

    public List<BeautyAppointInfoVO> list = new LinkedList<>();
}
