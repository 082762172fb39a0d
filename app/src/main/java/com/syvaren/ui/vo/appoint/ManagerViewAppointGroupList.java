/*
 * Groups appointments in the same way as BeautyAppointGroupList, by short date or by source, then
 * regroups each bucket by beautician name and marks repeats. Each appointment's flag is reset to
 * 0. Within a bucket, the first appointment seen for a beautician keeps 0 and each later one for
 * the same name is set to 1. Both groupNames and list are cleared on each call, and the input
 * appointment objects are changed in place.
 */
package com.syvaren.ui.vo.appoint;

import com.syvaren.constant.AppointSoureceConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ManagerViewAppointGroupList {

    public List<String> groupNames = new LinkedList<>();

    public List<BeautyAppointGroup> list = new LinkedList<>();

    public ManagerViewAppointGroupList getGroups(List<BeautyAppointInfoVO> appointInfoVOList, BeautyAppointGroupList.GroupType groupType) {
        groupNames.clear();
        list.clear();
        initKey(groupType);
        for (BeautyAppointInfoVO vo : appointInfoVOList) {
            String key = "";
            switch (groupType) {
                case DATE:
                    key = vo.getShortDate();
                    break;
                case SORECE_GROUP:
                    key = AppointSoureceConstant.getDesc(vo.source);
                    break;
                default:
                    break;
            }
            // The reset comes first so that a flag set by an earlier call does not carry over.
            vo.flag = 0; // 让默认状态
            boolean isExist = false;
            for (BeautyAppointGroup group : list) {
                if (group.key.equals(key)) {
                    group.list.add(vo);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                BeautyAppointGroup group = new BeautyAppointGroup();
                group.key = key;
                group.list.add(vo);
                groupNames.add(key);
                list.add(group);
            }
        }

        // 对已经分好组的再按美容师分一组
        for (BeautyAppointGroup group : list) {
            // The map is keyed by beautyname, so two beauticians with the same name, or
            // appointments with a null name, share one entry.
            Map<String, List<BeautyAppointInfoVO>> map = new HashMap<String, List<BeautyAppointInfoVO>>();
            for (BeautyAppointInfoVO appointInfoVO : group.list) {
                List<BeautyAppointInfoVO> temList = map.get(appointInfoVO.beautyname);
                if (temList == null) {
                    temList= new ArrayList<>();
                    temList.add(appointInfoVO);
                    map.put(appointInfoVO.beautyname, temList);
                } else {
                    // For example, names A, B, A in one bucket give flags 0, 0, 1.
                    appointInfoVO.flag = 1; // 标记为同一美容师超出的预约
                    temList.add(appointInfoVO);
                }
            }
            group.list.clear();
            // The bucket is rebuilt by iterating the HashMap, so beauticians come out in hash
            // order rather than input order, while each beautician's appointments stay together in
            // input order.
            for (String beautId : map.keySet()) {
                for (BeautyAppointInfoVO temVO : map.get(beautId)) {
                    group.list.add(temVO);
                }
            }
        }

        return this;
    }

    /**
     * Uses the same pre-seeding as BeautyAppointGroupList: for source grouping, every source
     * description gets an empty group first.
     */
    private void initKey(BeautyAppointGroupList.GroupType groupType) {
        List<String> allKeys = new ArrayList<String>();
        switch (groupType) {
            case SORECE_GROUP:
                for (AppointSoureceConstant soureceConstant : AppointSoureceConstant.values()) {
                    allKeys.add(soureceConstant.desc);
                }
                break;
            default:
                break;
        }
        for (String key : allKeys) {
            groupNames.add(key);
            BeautyAppointGroup group = new BeautyAppointGroup();
            group.key = key;
            group.list = new ArrayList<>();
            list.add(group);
        }
    }
}
