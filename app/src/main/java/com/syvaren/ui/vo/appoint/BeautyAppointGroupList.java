/*
 * Splits a list of appointments into ordered groups, by short date label or by source description,
 * and keeps the group labels in the parallel groupNames list. getGroups clears both lists and lets
 * initKey pre-seed an empty group for every source, so that for source grouping each source is
 * present even with no appointments. It then appends each appointment to the first group whose key
 * matches, and creates a new group when none does. Groups keep first-seen order, and appointments
 * keep input order within a group.
 */
package com.syvaren.ui.vo.appoint;

import com.syvaren.constant.AppointSoureceConstant;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BeautyAppointGroupList {

    public List<String> groupNames = new LinkedList<>();

    public List<BeautyAppointGroup> list = new LinkedList<>();

    public BeautyAppointGroupList getGroups(List<BeautyAppointInfoVO> appointInfoVOList, GroupType groupType) {
        groupNames.clear();
        list.clear();
        initKey(groupType);
        for (BeautyAppointInfoVO vo : appointInfoVOList) {
            String key = "";
            switch (groupType) {
                case DATE:
                    // getShortDate returns an empty string when a_time cannot be parsed, so all
                    // such appointments collect in one group with an empty key.
                    key = vo.getShortDate();
                    break;
                case SORECE_GROUP:
                    key = AppointSoureceConstant.getDesc(vo.source);
                    break;
                default:
                    break;
            }
            boolean isExist = false;
            for (BeautyAppointGroup group : list) {
                // This is a linear scan for each appointment, so grouping n appointments into g
                // groups costs about n times g comparisons.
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
        return this;
    }

    private void initKey(GroupType groupType) {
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


    public enum GroupType {
        DATE(1, "按日期分组"),
        SORECE_GROUP(1, "按来源");


        public int id;

        public String desc;

        GroupType(int id, String desc) {
            this.id = id;
            this.desc = desc;
        }

    }
}
