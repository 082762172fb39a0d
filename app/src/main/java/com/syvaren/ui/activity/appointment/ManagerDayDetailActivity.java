/*
 * Shows one store's appointments for a single day as an expandable list. init reads the "curDate"
 * extra and starts AppointInfoTast, which loads the day through BeautyAppointDayReader. On
 * success, getAppointGroups flattens every beautician's appointments into one list, stamping each
 * appointment with its beautician's id and name, and ManagerViewAppointGroupList groups that list.
 * The result is stored in the groups field, which MyExpandableListAdapter reads on every call, so
 * groups must be assigned before the adapter is set. Every group is then expanded, and group
 * clicks are consumed so the groups stay open.
 */
package com.syvaren.ui.activity.appointment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.http.ReaderTast;
import com.syvaren.reader.appoint.BeautyAppointDayReader;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.BeautyAppointGroupList;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;
import com.syvaren.ui.vo.appoint.ManagerViewAppointGroupList;

import java.util.ArrayList;
import java.util.List;

public class ManagerDayDetailActivity extends BaseActivity {
    protected ExpandableListView listView;
    protected ManagerViewAppointGroupList groups;
    private TextView mEmptyView;
    private ProgressBar mProgressbar;
    /**
     * Date string from the launching Intent, passed unchanged to the reader as its third argument.
     */
    private String curDate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appoint_day_detail;
    }

    @Override
    protected void init(Bundle bundle) {
        curDate=getIntent().getStringExtra("curDate");
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("易预约/其他");
        findViewById(R.id.navBack).setOnClickListener(this);
        mEmptyView = (TextView) findViewById(R.id.text_empty_info);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (ExpandableListView) findViewById(android.R.id.list);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click as handled, so ExpandableListView does not toggle
                // the group. Together with expandGroup in doSuccess, this keeps every group open.
                return true;
            }
        });
        // Started only after the views above are found, because the task's constructor and
        // callbacks touch mProgressbar, listView and mEmptyView.
        new AppointInfoTast(this).execute(null, AppUtil.getStoreId(), curDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;

        }
    }

    /**
     * Holds no copy of the data and reads the groups field directly, so it reflects whatever
     * doSuccess last assigned. groups.list holds one child list per group, and groups.groupNames
     * holds the header text at the same index.
     */
    protected class MyExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are always zero. hasStableIds returns false, so the list does not rely on them
            // for identity.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            RowViewHolder viewHolder;
            // A new row is inflated, and its views are cached in a RowViewHolder tag, only when no
            // recycled view is offered. Otherwise the cached holder is reused, and every field
            // below is reset for the new child.
            if (convertView == null) {
                convertView = View.inflate(ManagerDayDetailActivity.this, R.layout.item_manager_week_detail, null);
                viewHolder = new RowViewHolder();
                viewHolder.beautyNameView = (TextView) convertView.findViewById(R.id.id_fragment_content_beautician);
                viewHolder.mrsText = (TextView) convertView
                        .findViewById(R.id.id_fragment_content_mrs);
                viewHolder.userView = (TextView) convertView.findViewById(R.id.id_history_content_name);
                viewHolder.mobileView = (TextView) convertView.findViewById(R.id.id_history_content_tel);
                viewHolder.itemView = (TextView) convertView.findViewById(R.id.id_history_content_project);
                viewHolder.userTimeView = (TextView) convertView.findViewById(R.id.id_history_content_time);
                viewHolder.lineView = convertView.findViewById(R.id.id_history_content_line);
                viewHolder.line2View = convertView.findViewById(R.id.id_history_content_line2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RowViewHolder) convertView.getTag();
            }
            BeautyAppointInfoVO vo = (BeautyAppointInfoVO) getChild(groupPosition, childPosition);
            viewHolder.userView.setText(vo.custname);
            viewHolder.mobileView.setText(vo.custtel);
            viewHolder.itemView.setText(vo.item_name);
            // Adds the hour marker on both sides of the range, so "10-12" becomes "10点-12点".
            viewHolder.userTimeView.setText(vo.usetime.replace("-", "点-") + "点");
            // The divider under a row depends on the row after it. If the next row has flag 1,
            // lineView shows and line2View hides. Otherwise, and always for a group's last row,
            // line2View shows instead. Both views are set in every branch because rows are
            // recycled.
            if (childPosition != (getChildrenCount(groupPosition) - 1)) {
                BeautyAppointInfoVO next = (BeautyAppointInfoVO) getChild(groupPosition, childPosition+1);
                if (next.flag == 1) {
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                    viewHolder.line2View.setVisibility(View.GONE);
                } else {
                    viewHolder.lineView.setVisibility(View.GONE);
                    viewHolder.line2View.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.lineView.setVisibility(View.GONE);
                viewHolder.line2View.setVisibility(View.VISIBLE);
            }
            // A row with flag 1 shows an empty beautician name and hides the mrsText label. Any
            // other flag shows both.
            if (vo.flag == 1) {
                viewHolder.beautyNameView.setText("");
                viewHolder.mrsText.setVisibility(View.GONE);
            } else {
                viewHolder.beautyNameView.setText(vo.beautyname);
                viewHolder.mrsText.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.list.get(groupPosition).list.size();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


        @Override
        public Object getGroup(int groupPosition) {
            return groups.groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HeadViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(ManagerDayDetailActivity.this, R.layout.item_beauty_week_head, null);
                viewHolder = new HeadViewHolder();
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.id_week_day);
                viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.id_beauty_head_flag);
                viewHolder.noRecord = (LinearLayout) convertView.findViewById(R.id.id_group_no_record);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HeadViewHolder) convertView.getTag();
            }
            viewHolder.dateView.setText((String) getGroup(groupPosition));
            // Only the first group gets this flag icon. All later groups share the other one.
            if (groupPosition == 0) {
                viewHolder.flagImage.setImageResource(R.drawable.icon_daybooking_yi);
            } else {
                viewHolder.flagImage.setImageResource(R.drawable.icon_daybooking_other);
            }
            // Shown for an empty group and hidden again for others, as header views are recycled.
            if (getChildrenCount(groupPosition) == 0) {
                viewHolder.noRecord.setVisibility(View.VISIBLE);
            } else {
                viewHolder.noRecord.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable, so tapping a row does nothing.
            return false;
        }

        public class HeadViewHolder {
            public TextView dateView;
            public ImageView flagImage;
            public LinearLayout noRecord;
        }

        public class RowViewHolder {
            public TextView userTimeView;
            public TextView userView;
            public TextView mobileView;
            public TextView itemView;
            public TextView beautyNameView;
            public TextView mrsText;
            public View lineView;
            public View line2View;
        }
    }

    /**
     * Shows the progress bar as soon as it is constructed, and both doFail and doSuccess hide it
     * again.
     */
    private class AppointInfoTast extends ReaderTast {

        public AppointInfoTast(Activity activty) {
            super(activty);
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void doFail(ReaderBase readerBase) {
            super.doFail(readerBase);
            mProgressbar.setVisibility(View.GONE);
        }

        @Override
        public ReaderBase doReader(String[] params) throws Exception {
            // The params follow the execute call in init: params[0] is null, params[1] is the
            // store id and params[2] is the date.
            return new BeautyAppointDayReader(params[0], params[1], params[2]);
        }

        @Override
        public void doSuccess(ReaderBase readerBase) {
            mProgressbar.setVisibility(View.GONE);
            BeautyAppointDayReader reader = (BeautyAppointDayReader) readerBase;
            List<BeautyInfoVO> dataAll = reader.getBeautyInfoList();
            // Only a null list shows the empty view. A non-null empty list still builds an adapter
            // from whatever getGroups returns, and a group with no children shows its noRecord
            // block.
            if (dataAll == null) {
                listView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                // groups is assigned before the adapter is created because the adapter reads the
                // field as soon as the list asks for counts.
                groups = getAppointGroups(dataAll);
                listView.setAdapter(new MyExpandableListAdapter());
                // Expands each group by index once the adapter is attached.
                for (int i = 0; i < groups.list.size(); i++) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Changes the incoming appointment objects: each one's beautyid and beautyname are overwritten
     * with its parent's beautid and beautname before it is added. The flat list keeps the input
     * order, beauticians in list order and each beautician's appointments in app_list order. A
     * beautician with an empty app_list adds nothing.
     */
    public ManagerViewAppointGroupList getAppointGroups(List<BeautyInfoVO> dataAll) {
        List<BeautyAppointInfoVO> list = new ArrayList<BeautyAppointInfoVO>();
        for (BeautyInfoVO infoVO : dataAll) {
            for (BeautyAppointInfoVO appointInfo : infoVO.app_list) {
                appointInfo.beautyid = infoVO.beautid;
                appointInfo.beautyname = infoVO.beautname;
                list.add(appointInfo);
            }
        }
        // Grouping is done entirely by getGroups with the SORECE_GROUP type. This method only
        // prepares the flat list it receives.
        return new ManagerViewAppointGroupList().getGroups(list, BeautyAppointGroupList.GroupType.SORECE_GROUP);
    }

}
