/*
 * Shows a daily-task screen with a horizontal row of filter chips above a list of task rows. init
 * chooses which chips appear from the user type, then routes each chip tap by its type number to a
 * choice dialog, the staff picker or a date picker. The picked values are kept in storeText,
 * staffText and dateText. Pull-to-refresh resets page to 1, and each time scrolling comes to rest
 * page goes up by one; both then call initList after a two-second delay. The header button opens
 * NewMissActivity with type "0", and each row's check button opens it with type "1".
 */
package com.syvaren.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.adapter.MissionAdapter;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.vo.MissionDataVo;
import com.syvaren.vo.MissionVo;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MissionActivity extends MPermissionsActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MissionAdapter missionAdapter;
    /**
     * Rows behind the task list. init seeds it with two empty MissionDataVo entries, so the list
     * shows two rows.
     */
    private List<MissionDataVo> missionDataVoList = new ArrayList<>();
    private ListView listView;
    private MissionDataAdapter missionDataAdapter;
    /**
     * Holds the storeid of the last row picked in any storeWindow dialog. Store, type and status
     * picks all write here, so the latest pick replaces the earlier ones.
     */
    private String storeText;
    /**
     * Staff id from StaffActivity, kept as a string. A missing "beautid" extra gives "0".
     */
    private String staffText;
    /**
     * Date picked in confirmtimeChooseItem, formatted as year-MM-dd with a zero-padded month and
     * day.
     */
    private String dateText;
    /**
     * Filter chips in display order. MissionAdapter receives this list and reports a tapped chip's
     * type back as initid.
     */
    private List<MissionVo> missionVos = new ArrayList<>();
    private TextView headMore;
    private boolean isfresh;
    /**
     * rows is the page size. page starts at 1, is reset to 1 by pull-to-refresh and goes up by one
     * each time scrolling stops.
     */
    private int rows = 10;
    private int page = 1;
    /**
     * Source for the type dialog. storeWindow(2) copies its names and ids, and while the list is
     * empty it shows a toast instead of a dialog.
     */
    private List<StoreInfoVO> listData = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mission;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                Intent intent = new Intent(this, NewMissActivity.class);
                // Type "0" opens NewMissActivity for a new task; the row check button passes "1"
                // instead.
                intent.putExtra("type", "0");
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Clears the "isMission" preference on each init; onResume reads the same key.
        SPUtiles.setBoolean(this, "isMission", false);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("日常任务");
        headMore = (TextView) findViewById(R.id.head_more);
        headMore.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
        // Reception, Beautician and Consultant users get no add button and only the type, status
        // and date chips. Manager users also get the staff chip, and any other user type gets the
        // store chip as well. A manager therefore sees four chips: all staff, all types, all
        // states and all dates.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Reception.getId())
                || AppContext.getContext().getUserType().equals(AppConst.UserType.Beautician.getId())
                || AppContext.getContext().getUserType().equals(AppConst.UserType.Consultant.getId())) {
            headMore.setVisibility(View.GONE);
        } else {
            headMore.setVisibility(View.VISIBLE);
            headMore.setText("新增任务");
            if (!AppContext.getContext().getUserType().equals(AppConst.UserType.Manager.getId())) {
                MissionVo vo = new MissionVo();
                vo.name = "所有门店";
                vo.type = 0;
                missionVos.add(vo);
            }
            MissionVo vo = new MissionVo();
            vo.name = "所有员工";
            vo.type = 1;
            missionVos.add(vo);

        }
        MissionVo vo = new MissionVo();
        vo.name = "所有类型";
        vo.type = 2;
        missionVos.add(vo);
        MissionVo statvo = new MissionVo();
        statvo.name = "所有状态";
        statvo.type = 3;
        missionVos.add(statvo);
        MissionVo datevo = new MissionVo();
        datevo.type = 4;
        datevo.name = "所有日期";
        missionVos.add(datevo);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        missionAdapter = new MissionAdapter(this, missionVos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(missionAdapter);
        // initid is the tapped chip's type. 0 opens the store dialog, 1 opens the staff picker, 2
        // the type dialog, 3 the status dialog and 4 the date picker.
        missionAdapter.setItemClickListener(new MissionAdapter.ItemClickListener() {
            @Override
            public void onClick(int initid, String name) {
                if (initid == 0) {
                    storeWindow(0);
                } else if (initid == 1) {
                    Intent intent = new Intent(MissionActivity.this, StaffActivity.class);
                    intent.putExtra("activity", "CpostReActivity");
                    intent.putExtra("flag", 1);
                    // onActivityResult checks only resultCode 10031, not this request code 10030.
                    startActivityForResult(intent, 10030);
                } else if (initid == 2) {//类型
                    storeWindow(2);
                } else if (initid == 3) {//状态
                    storeWindow(3);
                } else if (initid == 4) {
                    confirmtimeChooseItem();
                }
            }
        });

        MissionDataVo dataVo = new MissionDataVo();
        missionDataVoList.add(dataVo);
        MissionDataVo datavo1 = new MissionDataVo();
        missionDataVoList.add(datavo1);

        listView = (ListView) findViewById(R.id.listView);
        missionDataAdapter = new MissionDataAdapter(missionDataVoList, this);
        listView.setAdapter(missionDataAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload with page reset to 1 runs two seconds later, while
                // setRefreshing(false) below runs at once and hides the spinner before the reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        isfresh = false;
                        initList();
                    }
                }, 2000);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Each time the list comes to rest, page is incremented and the next page
                        // is requested after two seconds.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                page++;
                                initList();
                            }
                        }, 2000); //暂停2秒。
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Loads the first page, then runs initStates.
        initList();

        initStates();

    }

    private void initList() {


    }

    private void initStates() {

    }


    private void confirmtimeChooseItem() {
        // The dialog opens on the current day. Calendar.MONTH is zero-based, the same as the
        // picker's monthOfYear.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month, day;
                // The month and day are zero-padded to two digits, so month index 2 and day 7 give
                // the suffixes "-03" and "-07".
                if (monthOfYear + 1 > 9) {
                    month = "-" + (monthOfYear + 1);
                } else {
                    month = "-0" + (monthOfYear + 1);
                }
                if (dayOfMonth > 9) {
                    day = "-" + dayOfMonth;
                } else {
                    day = "-0" + dayOfMonth;
                }
                dateText = year + month + day;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.show();
    }

    /**
     * 门店弹窗
     */
    private void storeWindow(int flag) {
        // Builds the dialog rows from the flag. Flag 0 copies the user's store list, flag 2 copies
        // listData into new StoreInfoVO objects, and flag 3 builds two fixed status entries. Any
        // other flag leaves the list empty.
        final List<StoreInfoVO> list = new ArrayList<>();
        if (flag == 0) {
            list.addAll(AppContext.getContext().getUserVO().storeList);
        } else if (flag == 2) {
            if (listData.size() <= 0) {
                AppToast.show("暂无类型数据");
                return;
            } else {
                for (int i = 0; i < listData.size(); i++) {
                    StoreInfoVO vo = new StoreInfoVO();
                    vo.storename = listData.get(i).storename;
                    vo.storeid = listData.get(i).storeid;
                    list.add(vo);
                }
            }
        } else if (flag == 3) {
            StoreInfoVO vo1 = new StoreInfoVO();//已完成
            // The status ids are "0" for done and "1" for not done. The picked id ends up in
            // storeText.
            vo1.storeid = "0";
            vo1.storename = "已完成";
            list.add(vo1);
            StoreInfoVO vo = new StoreInfoVO();
            vo.storeid = "1";
            vo.storename = "未完成";
            list.add(vo);
        }

        // Each row shows its storename in a simple_list_item_1. Tapping row `which` stores that
        // entry's storeid in storeText. The list is final so the click callback can read it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<StoreInfoVO>(this, list) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                StoreInfoVO vo = getItem(position);
                TextView nameText = holder.getView(android.R.id.text1);
                nameText.setText(vo.storename);
                return convertView;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeText = list.get(which).storeid;
            }
        }).create();
        alertDialog.show();
    }

    private class MissionDataAdapter extends ConnAdapter<MissionDataVo> {

        public MissionDataAdapter(List<MissionDataVo> list, Context context) {
            super(list, context);
        }

        @Override
        public View createView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_missdata, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set again on every bind because recycled rows keep the listeners of
            // their previous position.
            viewHolder.checkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MissionActivity.this, NewMissActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
            });
            // A long press shows a two-choice dialog. The choice is matched by its text, and
            // returning false reports the long click as not consumed.
            viewHolder.deleteLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final List<String> strings = new ArrayList<>();
                    strings.add("删除");
                    strings.add("取消");
                    AlertDialog alertDialog = new AlertDialog.Builder(MissionActivity.this).setAdapter(new SimpleBaseAdapter<String>(MissionActivity.this, strings) {
                        @Override
                        public int getItemResource() {
                            return android.R.layout.simple_list_item_1;
                        }

                        @Override
                        public View getItemView(int position, View convertView, ViewHolder holder) {
                            String vo = getItem(position);
                            TextView nameText = holder.getView(android.R.id.text1);
                            nameText.setText(vo);
                            return convertView;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (strings.get(which).equals("删除")) {
                                //删除

                                AppToast.show("删除成功！");
                            } else if (strings.get(which).equals("取消")) {//取消任务
                                AppToast.show("取消成功！");

                            }
                        }
                    }).create();
                    alertDialog.show();
                    return false;
                }
            });
            return convertView;
        }


        public class ViewHolder {
            private AutoRelativeLayout deleteLayout;
            private Button checkBtn;
            private TextView conText, nameText, dateText, kindText, stateText;


            /**
             * Looks up the row's child views once per inflated row so later binds skip
             * findViewById.
             */
            public ViewHolder(View view) {
                deleteLayout = (AutoRelativeLayout) view.findViewById(R.id.delete);
                checkBtn = (Button) view.findViewById(R.id.check);
                conText = (TextView) view.findViewById(R.id.nametext);
                nameText = (TextView) view.findViewById(R.id.conwofftext);
                dateText = (TextView) view.findViewById(R.id.datetext);
                kindText = (TextView) view.findViewById(R.id.kindtext);
                stateText = (TextView) view.findViewById(R.id.statustext);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results with code 10031 and non-null data. flag 1 marks a staff pick, whose
        // numeric beautid is stored as a string.
        if (resultCode == 10031 && data != null) {
            int flag = data.getIntExtra("flag", 0);
            if (flag == 1) {//选择美容师
                String name = data.getStringExtra("beautname");
                staffText = data.getIntExtra("beautid", 0) + "";
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SPUtiles.getBoolean(this, "isMission")) {
        }

    }

}
