/*
 * Shows the staff directory as letter groups, each holding a nested list of staff, with a header
 * group at index 0 that carries shortcut entries chosen by the user's role. queryStaffTask posts
 * the query, rebuilds mList as the header plus the server's groups, copies it into mBackList and
 * rebinds the letter index. The search watcher then rebuilds mList from mBackList without another
 * request. When the intent carries an "activity" extra the screen works as a picker: tapping a
 * staff row returns that person with result code 10031 and finishes, and the editing actions are
 * hidden. Accepting, deleting and returning from child screens all end by calling queryStaffTask
 * again.
 */
package com.syvaren.activity.job.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.approval.CpostReActivity;
import com.syvaren.activity.job.cashier.AddGoodsActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AssortView;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.StoreSelectWindow;
import com.syvaren.vo.staff.StaffChildVO;
import com.syvaren.vo.staff.StaffGroupVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：员工界面
 */
public class StaffActivity extends BaseActivity {
    /**
     * Extra names for the group picker's result; key and value are read in onActivityResult.
     */
    public static final String INTENT_GROUPID = "groupid";
    public static final String INTENT_KEY = "key";
    public static final String INTENT_VALUE = "value";

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private GroupAdapter mAdapter;
    private EditText searchText;
    /**
     * Rows bound to mAdapter. The list is cleared and refilled in place rather than reassigned,
     * since this is the list given to GroupAdapter, and notifyDataSetChanged is called after each
     * change.
     */
    private List<StaffGroupVO> mList = new ArrayList<>(); //员工列表
    /**
     * Full result of the last successful non-empty query, with the header group at index 0. The
     * search watcher filters from it and restores it when the text is cleared.
     */
    public List<StaffGroupVO> mBackList = new ArrayList<>(); //备份员工列表
    /**
     * Created on first use by chooseStore and reused afterwards.
     */
    private StoreSelectWindow mWindow = null; //选择门店窗口
    private TextView filter;
    private List<StoreInfoVO> storeList;
    /**
     * Wait dialog shared by the accept and delete requests, created lazily by whichever runs
     * first.
     */
    public WaitDialog loading = null;

    /**
     * Filter pair from the group picker. Once key is set, every later query sends value under the
     * parameter named by key.
     */
    private String key; //跳转key值
    private int value; //跳转value值

    private static final int REQUEST_GROUP = 1; //选择分组

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            TextView title = (TextView) findViewById(R.id.head_title);
            title.setText("员工");
            findViewById(R.id.navBack).setOnClickListener(this);
            filter = (TextView) findViewById(R.id.head_more);
            if (getIntent().getStringExtra("activity") != null) {
                filter.setVisibility(View.GONE);
            } else {
                filter.setVisibility(View.VISIBLE);
            }
            // Consultants never get the add button; in picker mode ("activity" set) it stays hidden.
            if(AppUtil.isConsultant()){
                filter.setVisibility(View.GONE);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.staff_add);
            // setCompoundDrawables draws the drawable at its own bounds, so they are set to the
            // minimum size first; without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            filter.setCompoundDrawables(drawable, null, null, null);
            filter.setOnClickListener(this);

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
            mListView = (ListView)findViewById(R.id.id_staff_listView);
            mAdapter = new GroupAdapter(this,mList);
            mListView.setAdapter(mAdapter);

            searchText = (EditText) findViewById(R.id.id_staff_searchText);
            searchText.addTextChangedListener(new MyTextWatcher());

            // Stores of the signed-in user, handed to the store picker when a pending staff member
            // needs a store.
            storeList = AppContext.getContext().getUserVO().storeList;

            queryStaffTask(); //查询员工列表

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // 通知程序加载数据
                @Override
                public void onRefresh() {
                    // The spinner is turned off at once and the reload runs two seconds later on
                    // this thread's looper; the new rows arrive through queryStaffTask's callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryStaffTask();
                        }
                    }, 2000);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                this.finish();
                break;
            case R.id.head_more:
                Intent intent = new Intent(StaffActivity.this, AddStaffActivity.class);
                // Request code 3301 pairs with result code 3302 in onActivityResult, which reloads
                // the list.
                startActivityForResult(intent, 3301);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 3302 from the add screen triggers a reload.
        if (requestCode == 3301 && resultCode == 3302) {
            queryStaffTask();
        }
        // 7051 is the staff detail request; it reloads only on result 7052.
        if(requestCode==7051&&resultCode==7052){
            queryStaffTask();
        }
        // 7052 is also the store list request code, and any return from that screen reloads,
        // whatever the result.
        if (requestCode == 7052) {
            queryStaffTask();
        }
        // The group result sets the filter pair, shows the group name as the title and hides the
        // add button. data must carry extras here, or getExtras() returns null and the next line
        // throws.
        if (requestCode == REQUEST_GROUP && resultCode == RESULT_OK) {
            key = data.getExtras().getString(INTENT_KEY);
            value = data.getExtras().getInt(INTENT_VALUE);
            String groupname = data.getExtras().getString("groupname");

            TextView title = (TextView) findViewById(R.id.head_title);
            title.setText(groupname);
            filter.setVisibility(View.GONE);
            queryStaffTask();
        }
    }

    /**
     * Maps a position code to how many stores must be picked when accepting a join: 2 lets several
     * be chosen, 1 exactly one, 0 none. Codes not listed keep the initial 0, so "MRZW13" gives 1
     * while "MRZW99" gives 0 and is accepted with no store.
     */
    private int getPositionType(String position) {
        int positionType = 0; //0:无需选择门店 1:一次选择一个门店 2:可多选门店
        switch (position) {
            case "MRZW02":
            case "MRZW03":
            case "MRZW04":
            case "MRZW06":
            case "MRZW07":
            case "MRZW08":
            case "MRZW11":
                positionType = 2;
                break;
            case "MRZW13":
            case "MRZW14":
                positionType = 1;
                break;
            case "MRZW05":
            case "MRZW09":
            case "MRZW10":
            case "MRZW12":
                positionType = 0;
                break;
        }
        return positionType;
    }

    /**
     * 长按
     */
    private void chooseItem(final int beautid) {
        // Item 0 deletes the staff member; item 1 only closes the dialog, since only item 0 is
        // handled.
        AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            deleteStaffTask(beautid); //删除员工
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 选择门店
     *
     * @param position
     * @param beautid
     */
    private void chooseStore(String position, final int beautid) {
        // The window is built once; the listener is set on every call so it uses this beautid.
        if (mWindow == null) {
            mWindow = new StoreSelectWindow(this, storeList);
        }
        mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
            @Override
            public void onClick(String store, String storeName) {
                agreeStaffJoinTask(beautid, store); //同意加入
            }
        });
        // Single choice applies to the same codes that getPositionType maps to 1; every other code
        // reaching here (type 2) allows several.
        if (position.equals("MRZW13") || position.equals("MRZW14")) {
            //单一选择
            mWindow.setSelectType(false);
        } else {
            //多项选择
            mWindow.setSelectType(true);
        }
        // Anchored to the decor view at 0,0 so it opens over the whole activity.
        mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 请求员工列表数据
     */
    private void queryStaffTask() {
        // Parameters are rebuilt on each call, so the group filter and picker flag always reflect
        // the current state.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("queryPinyin", "Y"); //返回姓名拼音
        if (key != null) {
            params.put(key, value);
        }
        // Only a picker opened from CpostReActivity also sends isChoose; the AddGoodsActivity
        // picker sends no extra flag.
        if (getIntent().getStringExtra("activity") != null) {
            if (getIntent().getStringExtra("activity").equals("CpostReActivity")) {
                params.put("isChoose", "Y");
            }
        }
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STAFF_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                Type typeToken = new TypeToken<List<StaffGroupVO>>() {
                }.getType();
                List<StaffGroupVO> list = new Gson().fromJson(result, typeToken);
                // The header goes in first and mBackList is copied only after it, so index 0 of
                // both lists is the header. The search watcher and the letter index depend on that
                // order.
                if (list != null && list.size() > 0) {
                    mList.clear();
                    mBackList.clear();
                    addStoreManageToList(); //添加门店管理
                    mList.addAll(list);
                    mBackList.addAll(mList); //员工添加到备份列表
                    mAdapter.notifyDataSetChanged();
                    setAssortView(); //设置右侧导航
                } else {
                    // On a null or empty result only mList is cleared; mBackList and the letter
                    // index keep the previous data.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    AppToast.show("暂无更多数据！");
                }
            }

            @Override
            public void doFail(String request) {

            }
        });
    }

    /**
     * 设置右侧监听
     */
    private void setAssortView() {
        // One entry per row of mList in order, including the header's empty placeholder, so an
        // entry's index equals its row's index.
        final List<String> firstList = new ArrayList<>(); //字母
        if (mList != null) {
            for (StaffGroupVO vo : mList) {
                firstList.add(vo.pinyin);
            }
            AssortView assort = (AssortView) findViewById(R.id.id_staff_assort);
            assort.setAssort(firstList);
            assort.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

                @Override
                public void onTouchAssortListener(String str) {
                    int pos = firstList.indexOf(str);
                    if (pos != -1) {
                        // Position 0 of the list is the header group, whose pinyin is the empty
                        // placeholder; a letter found at index n in firstList is the same row in
                        // the list view.
                        mListView.setSelection(pos);
                    }
                }

                @Override
                public void onTouchAssortUP() {

                }
            });
        }
    }

    /**
     * 添加门店管理
     */
    private void addStoreManageToList() {
        StaffGroupVO firstVO = new StaffGroupVO();
        firstVO.pinyin = ""; //占位
        firstVO.list = new ArrayList<StaffChildVO>();
        // The header is rebuilt on each load and each search, and its entries depend on the role:
        // Master and Amaldar users get a store entry, Master users also get a management entry,
        // and managers get a group entry.
        String userType = AppContext.getContext().getUserType();

        StaffChildVO storeVO = new StaffChildVO();
        if (userType.equals(AppConst.UserType.Master.getId()) || userType.equals(AppConst.UserType.Amaldar.getId())) {
            storeVO.beautname = "门店";
            // beautid here holds a drawable resource id, not a staff id; StoreManageAdapter shows
            // it as the icon and switches on it when the entry is tapped.
            storeVO.beautid = R.drawable.staff_store;
            firstVO.list.add(storeVO);
            if (userType.equals(AppConst.UserType.Master.getId())) {
                StaffChildVO manageVO = new StaffChildVO();
                manageVO.beautname = "管理层";
                manageVO.beautid = R.drawable.staff_manage;
                firstVO.list.add(manageVO);
            }
        }
        if(AppUtil.isManager()){
            storeVO.beautname = "分组";
            storeVO.beautid = R.drawable.staff_group;
            firstVO.list.add(storeVO);
        }
        // Added even when it has no entries, so the header always occupies index 0.
        mList.add(firstVO);
    }

    /**
     * 同意加入
     *
     * @param beautid
     * @param storeid
     */
    private void agreeStaffJoinTask(final int beautid, String storeid) {
        // Created once and shared with deleteStaffTask; touching outside it does not cancel it
        // while the request runs.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<>();
        params.put("beautid", beautid);
        // storeid is empty when the position needs no store; otherwise it is the value from the
        // store picker.
        params.put("storeid", storeid);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.AGREE_JOIN, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // The dialog is dismissed on both success and failure; only success reloads the
                // list.
                WaitDialog.dismiss(StaffActivity.this, loading);
                AppToast.show("接受成功");
                queryStaffTask(); //重新加载列表
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(StaffActivity.this, loading);
            }
        });
    }

    /**
     * 删除操作
     *
     * @param beautid
     */
    private void deleteStaffTask(int beautid) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<>();
        params.put("beautid", beautid);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_STAFF_INFO, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
            // Delete shows no success toast; the reload shows the outcome.
            WaitDialog.dismiss(StaffActivity.this, loading);
            queryStaffTask();
        }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(StaffActivity.this, loading);
            }
        });
    }

    /**
     * 组别适配
     */
    private class GroupAdapter extends SimpleBaseAdapter<StaffGroupVO> {
        public GroupAdapter(Context context, List<StaffGroupVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_staff_group;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<StaffGroupVO>.ViewHolder holder) {
            final StaffGroupVO vo = getItem(position);
            TextView pinyin = (TextView) holder.getView(R.id.staff_group_pinyin);
            pinyin.setText(vo.pinyin);

            NoScrollListView listView = (NoScrollListView) holder.getView(R.id.staff_group_listView);

            // Row 0 is the header group: its empty letter is hidden and it uses the shortcut
            // adapter. A picker opened from CpostReActivity or AddGoodsActivity gives that adapter
            // no data, and any other "activity" value sets no adapter here.
            if (position == 0) {
                pinyin.setVisibility(View.GONE);
                if(getIntent().getStringExtra("activity") != null) {
                    if (getIntent().getStringExtra("activity").equals("CpostReActivity")||getIntent().getStringExtra("activity").equals("AddGoodsActivity")){
                        listView.setAdapter(new StoreManageAdapter(context, null));
                    }
                }else {
                    listView.setAdapter(new StoreManageAdapter(context, vo.list));
                }
            } else {
                pinyin.setVisibility(View.VISIBLE);
                // Letter rows show the letter and list their staff with ChildAdapter.
                listView.setAdapter(new ChildAdapter(context, vo.list));
            }
            return convertView;
        }
    }

    /**
     * 门店管理适配
     */
    private class StoreManageAdapter extends SimpleBaseAdapter<StaffChildVO> {
        public StoreManageAdapter(Context context, List<StaffChildVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_staff_child_first;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<StaffChildVO>.ViewHolder holder) {
            final StaffChildVO vo = getItem(position);
            final ImageView img = (ImageView) holder.getView(R.id.staff_child_first_head);
            TextView beautname = (TextView) holder.getView(R.id.staff_child_first_beautname);

            beautname.setText(vo.beautname);
            img.setImageResource(vo.beautid);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches on the drawable id that addStoreManageToList stored in beautid.
                    switch (vo.beautid) {
                        case R.drawable.staff_group:
                            Intent intent = new Intent(StaffActivity.this, StaffGroupListActivity.class);
                            // The picker's choice comes back in onActivityResult under
                            // REQUEST_GROUP and narrows later queries to that group.
                            startActivityForResult(intent, REQUEST_GROUP);
                            break;
                        case R.drawable.staff_manage:
                            StoreInfoVO manageInfo = new StoreInfoVO();
                            manageInfo.storename = "管理层";
                            Intent intent2 = new Intent(StaffActivity.this, StaffListActivity.class);
                            intent2.putExtra("vo", manageInfo);
                            // Passes a StoreInfoVO named 管理层 with queryManager set to Y; no result
                            // is expected back.
                            intent2.putExtra("queryManager", "Y");
                            startActivity(intent2);
                            break;
                        case R.drawable.staff_store: //门店管理
                            Intent intent3 = new Intent(StaffActivity.this, StoreListActivity.class);
                            // Request 7052 reloads the list on any return.
                            startActivityForResult(intent3, 7052);
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 员工适配
     */
    private class ChildAdapter extends SimpleBaseAdapter<StaffChildVO> {
        public ChildAdapter(Context context, List<StaffChildVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_staff_child;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<StaffChildVO>.ViewHolder holder) {
            final StaffChildVO vo = getItem(position);
            final CircleImageView img = (CircleImageView) holder.getView(R.id.staff_child_head);
            final TextView beautname = (TextView) holder.getView(R.id.staff_child_beautname);
            final TextView position2 = (TextView) holder.getView(R.id.staff_child_positionname);
            final TextView agreeButton = (TextView) holder.getView(R.id.staff_child_agree);

            beautname.setText(vo.beautname);
            // Status 1 marks departed staff in pink with a suffix. The other branch sets the
            // normal colors explicitly, so every row gets its colors from its own status.
            if (vo.status == 1) { //离职
                position2.setText(vo.positionname + "[已离职]");
                beautname.setTextColor(context.getResources().getColor(R.color.text_pink_color));
                position2.setTextColor(context.getResources().getColor(R.color.text_pink_color));
            } else {
                position2.setText(vo.positionname);
                beautname.setTextColor(context.getResources().getColor(R.color.black));
                position2.setTextColor(context.getResources().getColor(R.color.darkgray));
            }
            // Status 2 marks a pending join; only then is the accept button shown.
            if (vo.status == 2) { //等待同意加入
                agreeButton.setVisibility(View.VISIBLE);
            } else {
                agreeButton.setVisibility(View.GONE);
            }

            // The avatar URL is built from the numeric beautid; the default head image shows while
            // loading and on error.
            String url = AppUtil.getBeautyHeadImgUrl(vo.beautid + "");
            Picasso.with(context).load(url).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(img);

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position type 0 accepts with an empty store id; types 1 and 2 open the store
                    // picker first.
                    if (getPositionType(vo.position) == 0) { //不需要选择门店
                        agreeStaffJoinTask(vo.beautid, "");
                    } else {
                        chooseStore(vo.position, vo.beautid);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picker mode returns the chosen staff to the caller with result code 10031
                    // and closes this screen; the Intent only carries the extras and its target
                    // class is not started. CpostReActivity also gets position and the flag it
                    // passed in, and any other non-null "activity" value takes the
                    // AddGoodsActivity branch.
                    if(getIntent().getStringExtra("activity") != null) {
                        if (getIntent().getStringExtra("activity").equals("CpostReActivity")){
                            Intent intent = new Intent(StaffActivity.this,CpostReActivity.class);
                            intent.putExtra("beautid", vo.beautid);
                            intent.putExtra("beautname",vo.beautname);
                            intent.putExtra("position", vo.position);
                            intent.putExtra("flag",getIntent().getIntExtra("flag",0));
                            setResult(10031, intent);
                            finish();
                        }else{
                            Intent intent = new Intent(StaffActivity.this,AddGoodsActivity.class);
                            intent.putExtra("beautid", vo.beautid);
                            intent.putExtra("beautname",vo.beautname);
                            setResult(10031, intent);
                            finish();
                        }
                    }else{
                        Intent intent = new Intent(StaffActivity.this, StaffInfoActivity.class);
                        // beautid goes out as a string here, while the picker results send it as
                        // an int; request 7051 reloads only on result 7052.
                        intent.putExtra("beautid", String.valueOf(vo.beautid));
                        startActivityForResult(intent, 7051);
                    }
                }
            });
            // Consultants and reception staff get no long-press menu. For everyone else the
            // listener returns true even in picker mode, so a long press is consumed there without
            // opening the delete menu.
            if(!AppUtil.isConsultant()&&!AppUtil.isReception()){
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(getIntent().getStringExtra("activity") == null) {
                            chooseItem(vo.beautid);
                        }
                        return true;
                    }
                });
            }
            return convertView;
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) { //查询
            // Blank text after trimming restores the full backup; otherwise mList is rebuilt as a
            // fresh header plus the matches.
            String name = s.toString().trim();
            mList.clear(); //刷新列表
            if (!StringUtil.isBlank(name)) {
                addStoreManageToList(); //添加门店管理
                // Starts at 1 to skip the header copied into mBackList. If a group's letter
                // contains the text, as is or lowercased, the whole group is added and the scan
                // stops: typing "b" matches group "B" through its lowercase form, and no later
                // group is examined. Otherwise a new group holding only the staff whose beautname
                // contains the text (case-sensitive) is added if it is not empty.
                for (int i = 1; i < mBackList.size(); i++) {
                    StaffGroupVO groupVO = mBackList.get(i);
                    if (groupVO.pinyin.indexOf(name) != -1 || groupVO.pinyin.toLowerCase().indexOf(name) != -1) {
                        mList.add(groupVO);
                        break; //选择出组别
                    } else {
                        //在组别中加入符合员工
                        StaffGroupVO changeGroup = new StaffGroupVO();
                        changeGroup.pinyin = groupVO.pinyin;
                        changeGroup.list = new ArrayList<>();
                        for (StaffChildVO childVO : groupVO.list) {
                            if (childVO.beautname.indexOf(name) != -1) {
                                changeGroup.list.add(childVO);
                            }
                        }
                        if (changeGroup.list.size() != 0) {
                            mList.add(changeGroup);
                        }
                    }
                }
            } else {
                // The backup's group objects are added by reference, so later clears of mList
                // leave mBackList intact.
                mList.addAll(mBackList); //附加所有列表
            }
            mAdapter.notifyDataSetChanged(); //刷新列表
        }
    }
}
