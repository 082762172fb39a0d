/*
 * Shows a paged, searchable list of a store's customers in an expandable list with a letter index
 * on the right. init resolves the store id (from the intent for a master account, from the
 * logged-in user otherwise) and wires pull-to-refresh, load-more, search and the filter window,
 * and each of these ends in execAsynQueryInfoTask, which builds the request from the shared fields
 * name, beautician, adviser, salesstatus, page and rows. The success callback turns each returned
 * customer into its own group, replaces or appends to mList depending on page and name, then
 * refreshes the count, footer and index. EventBus events either redraw the adapter or ask for call
 * permission and dial the stored number.
 */
package com.syvaren.activity.custom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.adapter.CustomListAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AssortView;
import com.syvaren.view.RefreshLayout;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.FilterListWindow;
import com.syvaren.vo.custom.CustomEvent;
import com.syvaren.vo.custom.CustomGroup;
import com.syvaren.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看本店全部客户
 *
 */
public class QueryAllCustomActivity extends MPermissionsActivity {
    /**
     * Sent for the birthday, lost, new and arrears flags, so those filters are always off on this
     * screen.
     */
    public static final String QUERY_NO = "N";

    private ExpandableListView mListView;
    private CustomListAdapter mAdapter;
    private RefreshLayout refreshLayout;
    private EditText searchText;
    private FilterListWindow mWindow = null;
    /**
     * Filters sent with every request; empty strings mean no filter, and a non-empty name forces
     * page 1 in both the request and the response handling.
     */
    private String name = "", beautician = "", adviser = "", salesstatus = "";
    /**
     * Backing list handed to the adapter; later pages append to it, while page 1 or an active name
     * search clears it first.
     */
    public List<CustomGroup> mList = new ArrayList<CustomGroup>();
    /**
     * Mirrors mList: cleared and appended at the same points in the success callback.
     */
    public List<CustomGroup> mBackList = new ArrayList<CustomGroup>();
    /**
     * Holds only the groups built from the latest response and is cleared before each parse.
     */
    public List<CustomGroup> dataList = new ArrayList<CustomGroup>();// 接口请求后list
    /**
     * page is 1-based and rows is fixed at 20 per request; tab is sent as isappoint for beautician
     * and consultant roles and keeps its default 0 in this code.
     */
    private int page = 1, rows = 20, tab;
    /**
     * Created on the first request and reused by later ones; both callbacks dismiss it.
     */
    public WaitDialog loading = null;
    private TextView numberText, sumText;
    private String storeid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_allcustom_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        EventBus.getDefault().register(this);

        if (AppUtil.isMaster()) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // A master account takes the store from the "storeid" extra, which may stay null; a
            // null store hides the filter window and leaves storeid out of the request.
            storeid = bundle.getString("storeid") != null ? bundle.getString("storeid") : null;
        } else {
            storeid = AppContext.getContext().getUserVO().storeid;
        }


        numberText = (TextView) findViewById(R.id.number);
        TextView filter = (TextView) findViewById(R.id.head_more);
        filter.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        filter.setCompoundDrawables(drawable, null, null, null);
        filter.setOnClickListener(this);

        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("客户");
        findViewById(R.id.navBack).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.id_allcustom_refresh);

        // 设置下拉刷新圆圈的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 2 seconds, then resets to page 1 and queries; the spinner stays
                // until a callback calls setRefreshing(false).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        execAsynQueryInfoTask();
                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more waits 1.5 seconds, advances page and queries; the loading indicator is
                // cleared as soon as the request is sent, not when it completes.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        execAsynQueryInfoTask();
                        refreshLayout.setLoading(false);
                    }
                }, 1500);
            }
        });

        mListView = (ExpandableListView) findViewById(R.id.id_allcustom_expandableListView);
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setGravity(Gravity.CENTER);
        sumText = new TextView(this);
        sumText.setVisibility(View.GONE);
        sumText.setText("");
        sumText.setTextSize(18);
        sumText.setPadding(16, 16, 16, 16);
        sumText.setTextColor(getResources().getColor(R.color.state));
        mLayout.addView(sumText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Non-selectable footer that holds the customer total written by the success callback.
        mListView.addFooterView(mLayout, null, false);
        //添加设置适配器
        mAdapter = new CustomListAdapter(QueryAllCustomActivity.this, mList, true);
        mAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
            @Override
            public void onClick(final String custid, String name) {
                Intent intent = new Intent(QueryAllCustomActivity.this, CustomDetailActivity.class);
                intent.putExtra("custid", custid);
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
        // Pauses requests tagged with this listener object while the list flings and resumes them
        // when idle or touch-scrolling.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Picasso picasso = Picasso.with(AppContext.getContext());
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(this);

                } else {
                    picasso.pauseTag(this);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing on tap; they are expanded in
                // code after every load.
                return true;
            }
        });

        searchText = (EditText) findViewById(R.id.id_custom_searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs the query; returning false lets default
                // editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getText();
                }
                return false;
            }
        });
        execAsynQueryInfoTask();
    }

    /**
     * page is not reset here: a non-empty name forces page 1 inside the query, but an empty search
     * keeps the current page, so clearing the box while on page 3 requests page 3 with no name.
     */
    private void getText() {
        name = searchText.getText().toString();
        execAsynQueryInfoTask();
    }

    /**
     * 展示筛选窗
     */
    private void showWindow() {
        // Without a store id nothing is shown, since the window needs the store to load its
        // choices.
        if (storeid != null) {
            // Built once and reused, so its listener and any selections persist between openings.
            if (mWindow == null) {
                mWindow = new FilterListWindow(this, storeid);
                mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
                    @Override
                    public void onClick(String beauticianId, String consultantId, String stateId) {
                        // New filter choices restart paging at 1 before querying.
                        page = 1;
                        beautician = beauticianId;
                        adviser = consultantId;
                        salesstatus = stateId;
                        execAsynQueryInfoTask();
                    }
                });
            }
            // The activity's decor view serves as the anchor view for showAtLocation.
            View rootview = getWindow().getDecorView();
            mWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * @Description 查询客户列表
     */
    private void execAsynQueryInfoTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        // 生日客户
        params.put("queryBirthdate", QUERY_NO);
        // 离店客户
        params.put("queryLose", QUERY_NO);
        // 未成单客户
        params.put("queryNew", QUERY_NO);
        // 是否欠款
        params.put("queryArrear", QUERY_NO);
        // 美容师筛选
        params.put("beautician", beautician);
        // 咨询师筛选
        params.put("adviser", adviser);
        // 销售状态
        params.put("salesstatus", salesstatus);
        //门店id
        if (AppUtil.isMaster() && storeid != null) {
            // Only master accounts send storeid; other roles send none even though init read one
            // from the user.
            params.put("storeid", storeid);
        }
        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
            params.put("isappoint", tab);
        }
        // 第几页
        if (name.equals("")) {
            params.put("page", page);
        } else {
            page = 1;
            params.put("page", page);
        }
        // 每页条数
        params.put("rows", rows);
        // 查询姓名
        params.put("name", name);

        final String token = AppContext.getContext().getToken();
        if (loading != null) {
            // The dialog is built once through DialogHelper and shown again on later calls instead
            // of creating a new one.
            WaitDialog.show(QueryAllCustomActivity.this, loading);
        } else {
            loading = DialogHelper.getWaitDialog(QueryAllCustomActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
            WaitDialog.show(QueryAllCustomActivity.this, loading);
        }

        HttpClientBase.postAsyn(QueryAllCustomActivity.this, token, BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(QueryAllCustomActivity.this, loading);
                refreshLayout.setRefreshing(false);
                TypeToken<List<CustomInfoVO>> token = new TypeToken<List<CustomInfoVO>>() {
                };
                List<CustomInfoVO> list = new Gson().fromJson(result, token.getType());
                // An empty or null result only shows a toast; processing continues, so on page 1
                // the list is still cleared and the count hidden.
                if (list == null || list.size() == 0) {
                    AppToast.show("暂无客户");
                }
                dataList.clear();
                // Page 1 replaces the list and later pages append, except when a name is set,
                // where the list is replaced and page reset to 1.
                if (page == 1) {
                    mList.clear();
                    mBackList.clear();
                } else {
                    if (!name.equals("")) {
                        page = 1;
                        mList.clear();
                        mBackList.clear();
                    }
                }
                // Each customer becomes a one-child group keyed by its pinyin, so several groups
                // can share one letter.
                for (int i = 0; list != null && i < list.size(); i++) {
                    CustomGroup customGroup = new CustomGroup();
                    customGroup.pinyin = list.get(i).pinyin;
                    customGroup.list = new ArrayList<>();
                    customGroup.list.add(list.get(i));
                    dataList.add(customGroup);
                }
                mList.addAll(dataList);

                if (mList.size() == 0) {
                    numberText.setVisibility(View.GONE);
                } else {
                    numberText.setVisibility(View.VISIBLE);
                    // The total is read from the count field of the first customer, not from the
                    // size of mList.
                    numberText.setText("总人数：" + mList.get(0).list.get(0).count);
                }

                mBackList.addAll(dataList);
                mAdapter.notifyDataSetChanged();
                if (mAdapter != null || mList != null) {
                    // Every group is expanded, since taps on groups are consumed and cannot open
                    // them.
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);//注意：这个下标是按照你请求到的数据的先后顺序排序的
                    }
                }
                //右侧索引栏-初始化
                AssortView assortView = (AssortView) findViewById(R.id.assort);
                // The index letters and their touch listener are set again after every successful
                // load so they match the current groups.
                assortView.setAssort(mAdapter.getAssort());
                assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                    @Override
                    public void onTouchAssortListener(String str) {
                        // A letter's position in the adapter's assort list is used directly as the
                        // group position to jump to; letters not found are ignored.
                        int position = mAdapter.getAssort().indexOf(str);
                        if (position != -1) {
                            mListView.setSelectedGroup(position);
                        }
                    }

                    @Override
                    public void onTouchAssortUP() {

                    }
                });
                sumText.setText(mAdapter.getAllChildrenCount() + "位客户");
            }

            @Override
            public void doFail(String request) {
                // Undoes the increment from load-more so the same page is requested again next
                // time; page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
                WaitDialog.dismiss(QueryAllCustomActivity.this, loading);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //返回
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
        }
    }

    private String mobile;

    /**
     * State 1 sets the adapter's static flag to 1 and redraws; state 2 stores the number and asks
     * for CALL_PHONE with request code 2, which permissionSuccess matches.
     */
    public void onEventMainThread(CustomEvent info) {
        switch (info.getState()) {
            case 1:
                CustomListAdapter.flag = 1;
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                mobile = info.mobile;
                requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 2:
                // A number containing "*" or "x" is treated as masked and not dialed; the user
                // gets a toast instead.
                if (mobile != null && (!mobile.contains("*") && !mobile.contains("x"))) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    AppToast.show("客户的手机号码有误,无法拨打");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
