/*
 * Shows the signed-in staff member's customers as a paged list loaded from a server query, with a
 * store picker, a filter window, name search, pull-to-refresh and load-more. Each of these actions
 * sets the page and filter fields and then calls execAsynQueryInfoTask. Its callback rebuilds
 * mList, the list handed to the adapter, in place and then notifies the adapter. The intent extra
 * "type" decides what tapping a customer does: open card use, recharge or privacy screens, or
 * fetch the customer's details first and then open the punch screen. A CustomEvent from the event
 * bus can also trigger a phone call once permission is granted.
 */
package com.syvaren.activity.job.cashier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.activity.custom.PrivacyListActivity;
import com.syvaren.activity.job.cashier.childcashier.ConSutionActivity;
import com.syvaren.adapter.CustomListAdapter;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AssortView;
import com.syvaren.view.RefreshLayout;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.FilterListWindow;
import com.syvaren.vo.baseinfo.CustomBaseInfoVO;
import com.syvaren.vo.custom.CustomEvent;
import com.syvaren.vo.custom.CustomGroup;
import com.syvaren.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActivity extends MPermissionsActivity {


    /**
     * For Master users a new window is built on every open. For other users the first window is
     * kept and reused.
     */
    private FilterListWindow mWindow = null;
    private ExpandableListView mListView;
    private EditText searchText;
    private RefreshLayout refreshLayout;
    /**
     * Search text. When it is non-empty, the query is forced to page 1 and the callback replaces
     * the list instead of appending to it.
     */
    private String name = "";
    /**
     * Filter values sent with every list query. They are set by the filter window and cleared when
     * the store changes.
     */
    private String beautician = "";
    private String adviser = "";
    private String salesstatus = "";
    /**
     * Groups shown by the adapter. The loader puts exactly one customer in each group.
     */
    public List<CustomGroup> mList = new ArrayList<>();
    /**
     * Kept in step with mList: it is cleared and appended at the same points in the list callback.
     */
    public List<CustomGroup> mBackList = new ArrayList<>();
    /**
     * Scratch list for the groups built from the latest response. It is cleared before each
     * rebuild.
     */
    public List<CustomGroup> dataList = new ArrayList<>();
    private CustomListAdapter mAdapter;
    /**
     * Stays null unless init finds a store for Manager, Master or Amaldar users. It is sent with
     * the list query only for Master or Amaldar users.
     */
    private String storeid;
    private TextView numberText;
    /**
     * Page numbers start at 1. With rows = 20, page 3 asks for customers 41 to 60.
     */
    private int page = 1;
    private int rows = 20;
    public WaitDialog loading = null;
    private String giftmoney;
    private TextView stockName;
    /**
     * Store choices for the picker, copied from the user's storeList in init.
     */
    private List<StoreInfoVO> storeInfoVOs = new ArrayList<>();
    public static final String INTENT_TYPE_PUNCH = "punch";//打卡
    public static final String INTENT_TYPE_USE_CARD = "use_card";//消耗卡金额
    public static final String INTENT_TYPE_RECHARGE = "recharge";//充值界面
    public static final String INTENT_TYPE_CONSULTAT = "consultation";//查看用户信息界面
    public static final String QUERY_NO = "N";
    /**
     * Compared with the INTENT_TYPE constants to choose the action for a customer tap and some
     * query parameters.
     */
    private String type;
    /**
     * Number set from a CustomEvent and dialed only after the CALL_PHONE permission is granted.
     */
    private String mobile;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_beautician_custom;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // while this activity exists.
        EventBus.getDefault().register(this);
        type = this.getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.head_title)).setText("客户");
        findViewById(R.id.navBack).setOnClickListener(this);
        stockName = (TextView) findViewById(R.id.stock_name);
        stockName.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.number);
        TextView filter = (TextView) findViewById(R.id.head_more);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);/* 一定要使这个方法，否则图片不显示 */
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        filter.setCompoundDrawables(drawable, null, null, null);
        filter.setOnClickListener(this);

        // Managers always come here. Masters come here only when type is recharge, use card or
        // consultation. A Master opened with "punch" is not Amaldar either, so the last branch
        // hides both the store picker and the filter.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Manager.getId()) || (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) && (type.equals(INTENT_TYPE_RECHARGE) || type.equals(INTENT_TYPE_USE_CARD) || type.equals(INTENT_TYPE_CONSULTAT)))) {
            if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                // If a Master has an empty storeList, storeid stays null and the picker stays
                // hidden, but the filter is still shown.
                if (AppContext.getContext().getUserVO().storeList.size() > 0) {
                    storeid = AppContext.getContext().getUserVO().storeList.get(0).storeid;
                    stockName.setText(AppContext.getContext().getUserVO().storeList.get(0).storename + "");
                    storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
                    stockName.setVisibility(View.VISIBLE);
                }
            } else {
                // Managers use their own store and have no picker.
                stockName.setVisibility(View.GONE);
                storeid = AppContext.getContext().getUserVO().storeid;
            }
            filter.setVisibility(View.VISIBLE);
        } else if (AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) {
            // Amaldar users see the picker and the filter only when they have at least one store.
            if (AppContext.getContext().getUserVO().storeList.size() > 0) {
                storeid = AppContext.getContext().getUserVO().storeList.get(0).storeid;
                stockName.setText(AppContext.getContext().getUserVO().storeList.get(0).storename + "");
                storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
                stockName.setVisibility(View.VISIBLE);
                filter.setVisibility(View.VISIBLE);
            }
        } else {
            stockName.setVisibility(View.GONE);
            filter.setVisibility(View.GONE);
        }

        refreshLayout = (RefreshLayout) findViewById(R.id.id_custom_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 2 s delay the list is reloaded from page 1 with the current filters and
                // name. The spinner stops in the request callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        execAsynQueryInfoTask();
                    }
                }, 2000);
            }
        });
        mListView = (ExpandableListView) findViewById(R.id.id_custom_expandableListView);
        mAdapter = new CustomListAdapter(CustomActivity.this, mList, false);
        mListView.setAdapter(mAdapter);
        // What a tap does depends on type. For use-card and recharge, storeid is passed on only
        // for Master users. Punch first requests the customer's details.
        mAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
            @Override
            public void onClick(String custid, String name) {
                Intent intent = new Intent();
                if (type.equals(INTENT_TYPE_USE_CARD)) {
                    intent.setClass(CustomActivity.this, UseCardActivity.class);
                    if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                        intent.putExtra("storeid", storeid);
                    }
                    intent.putExtra("custid", custid);
                    intent.putExtra("name", name);
                    startActivity(intent);

                } else if (type.equals(INTENT_TYPE_RECHARGE)) {
                    intent.setClass(CustomActivity.this, CashierActivity.class);
                    if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                        intent.putExtra("storeid", storeid);
                    }
                    intent.putExtra("custid", custid);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else if (type.equals(INTENT_TYPE_CONSULTAT)) {
                    intent.setClass(CustomActivity.this, PrivacyListActivity.class);
                    intent.putExtra("className", "PrivacyListActivity");
                    intent.putExtra("custid", custid);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else if (type.equals(INTENT_TYPE_PUNCH)) {
                    execAsynQueryCusInfoTask(custid);
                }

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loads tagged with this activity continue while idle or touch-scrolling and
                // pause during a fling.
                Picasso picasso = Picasso.with(CustomActivity.this);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(CustomActivity.this);
                } else {
                    picasso.pauseTag(CustomActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Consuming group clicks stops taps from collapsing the groups, which the loader expands
        // after each response.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;  //返回true说明group无法展开
            }
        });

        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // After 1.5 s the next page is requested. setLoading(false) runs as soon as the
                // request starts, not when its response arrives. With a search name set, the
                // loader resets page to 1, so load-more fetches the first page again and replaces
                // the list.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page += 1;
                        execAsynQueryInfoTask();
                        refreshLayout.setLoading(false);
                    }
                }, 1500);
            }
        });
        searchText = (EditText) findViewById(R.id.id_custom_searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a query. Returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getText();
                }
                return false;
            }
        });
        execAsynQueryInfoTask();

    }

    /**
     * 获取输入的用户名
     */
    private void getText() {
        // Stores the typed name. An empty box clears the name filter on the next query.
        name = searchText.getText().toString();
        execAsynQueryInfoTask();

    }

    @Override
    public void onClick(View v) {
        // Handles the back button, the filter button and the store name view, which were all wired
        // to this activity in init.
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
            case R.id.stock_name:
                storewindow();
                break;
        }
    }

    private void storewindow() {
        // A private copy, so the dialog's adapter and its click handler index the same list.
        final List<StoreInfoVO> stores = new ArrayList<>();
        stores.addAll(storeInfoVOs);
        AlertDialog dialog = new AlertDialog.Builder(CustomActivity.this)
                .setAdapter(new SimpleBaseAdapter<StoreInfoVO>(CustomActivity.this, stores) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        // Each row shows only the store name in the platform's simple one-line
                        // layout.
                        final StoreInfoVO vo = getItem(position);
                        TextView nameText = holder.getView(android.R.id.text1);
                        nameText.setText(vo.storename);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switching store clears the beautician, adviser and status filters,
                        // because those values belong to the previous store, and restarts at
                        // page 1.
                        page = 1;
                        beautician = "";
                        salesstatus = "";
                        adviser = "";
                        // The new store comes from the same list the dialog shows, indexed by the
                        // tapped position.
                        storeid = stores.get(which).storeid;
                        stockName.setText(stores.get(which).storename + "");
                        execAsynQueryInfoTask();
                    }
                }).create();

        dialog.show();
    }

    private void showWindow() {
        // A Master gets a fresh window built with the current storeid, so its options follow the
        // chosen store. Other users reuse the first window, built with the storeid that was set at
        // that time.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            mWindow = new FilterListWindow(CustomActivity.this, storeid);
            mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
                @Override
                public void onClick(String beautician, String adviser, String salesstatus) {
                    // A new filter choice restarts paging at page 1 before querying.
                    page = 1;
                    CustomActivity.this.beautician = beautician;
                    CustomActivity.this.salesstatus = salesstatus;
                    CustomActivity.this.adviser = adviser;
                    execAsynQueryInfoTask();
                }
            });
        } else {
            if (mWindow == null) {
                mWindow = new FilterListWindow(CustomActivity.this, storeid);
                mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
                    @Override
                    public void onClick(String beautician, String adviser, String salesstatus) {
                        page = 1;
                        CustomActivity.this.beautician = beautician;
                        CustomActivity.this.salesstatus = salesstatus;
                        CustomActivity.this.adviser = adviser;
                        execAsynQueryInfoTask();
                    }
                });
            }
        }
        // Shown over the whole window from its top-left corner.
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 查询客户信息后进入打卡消费界面
     *
     * @param custid
     */
    private void execAsynQueryCusInfoTask(final String custid) {
        // Requests one customer's details by custid, for the punch flow.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);
        String token = AppContext.getContext().getToken();
        // The wait dialog is created once and shared with the list query. Both callbacks of each
        // request dismiss it.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(CustomActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(CustomActivity.this, loading);
        HttpClientBase.postAsyn(CustomActivity.this, token, BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                loading.dismiss(CustomActivity.this, loading);

                Type type = new TypeToken<CustomBaseInfoVO>() {
                }.getType();
                // Only the gift amount from the response is used. It is passed on with storeid,
                // custid and a punch marker to the consumption screen.
                final CustomBaseInfoVO vo = new Gson().fromJson(result, type);
                giftmoney = vo.giftamount;
                Intent intent = new Intent();
                intent.setClass(CustomActivity.this, ConSutionActivity.class);
                intent.putExtra("giftmoney", giftmoney);
                intent.putExtra("storeid", storeid);
                intent.putExtra("custid", custid);
                intent.putExtra("punch", "punch");
                startActivity(intent);
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(CustomActivity.this, loading);
            }


        });
    }

    /**
     * 加载美容师客户信息
     */
    private void execAsynQueryInfoTask() {
        // The filter values are always sent, even when empty.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("beautician", beautician);
        params.put("adviser", adviser);
        params.put("salesstatus", salesstatus);
        // A search always asks for the first page. For example, with page = 3 and name = "Li",
        // page becomes 1 here, and the callback then sees a non-empty name and replaces the list.
        if (name.equals("")) {
            params.put("page", page);
        } else {
            page = 1;
            params.put("page", page);
        }
        params.put("rows", rows);
        // Manager users never send storeid, even though init sets it for them.
        if ((AppUtil.isMaster() || AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) && storeid != null) {
            params.put("storeid", storeid);
        }

        // Consultants and beauticians in use-card mode also send isconsume=Y.
        if ((AppUtil.isConsultant() || AppUtil.isBeauty()) && type.equals(INTENT_TYPE_USE_CARD)) {
            params.put("isconsume", "Y");
            Log.e("isconsume", "Y");
        }


        params.put("name", name);
        // isappoint=1 is added only when no beautician filter is set.
        if (beautician == null || beautician.equals("")) {
            params.put("isappoint", 1);
        }


        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(CustomActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(CustomActivity.this, loading);
        HttpClientBase.postAsyn(CustomActivity.this, token, BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {

                loading.dismiss(CustomActivity.this, loading);
                refreshLayout.setRefreshing(false);
                Type type = new TypeToken<List<CustomInfoVO>>() {
                }.getType();
                // A null or empty response shows a toast, but the code below still runs and clears
                // page 1.
                final List<CustomInfoVO> vos = new Gson().fromJson(result, type);
                // An empty or null result shows a toast but still goes on; a null vos adds no rows.
                if (vos == null || vos.size() == 0) {
                    AppToast.show("暂无客户");
                }

                // Page 1, or any search name, replaces the list. Otherwise the new rows are
                // appended. For example, page 2 with no name adds up to 20 groups after the first
                // 20.
                dataList.clear();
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
                // Each customer becomes its own group, carrying that customer's pinyin and a
                // one-item list.
                for (int i = 0; vos != null && i < vos.size(); i += 1) {
                    CustomGroup customGroup = new CustomGroup();
                    customGroup.pinyin = vos.get(i).pinyin;
                    customGroup.list = new ArrayList<>();
                    customGroup.list.add(vos.get(i));
                    dataList.add(customGroup);

                }

                mList.addAll(dataList);
                if (mList.size() == 0) {
                    numberText.setVisibility(View.GONE);
                } else {
                    numberText.setVisibility(View.VISIBLE);
                    // The total is read from the count field of the first customer in the list,
                    // not from mList.size().
                    numberText.setText("总人数：" + mList.get(0).list.get(0).count);
                }
                mBackList.addAll(dataList);
                mAdapter.notifyDataSetChanged();

                // Every group is expanded so its customer row is visible, because group clicks are
                // consumed.
                if (mAdapter != null || mList != null)
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }

                //首字母索引
                final AssortView assortView = (AssortView) findViewById(R.id.assort);
                // The index letters come from the adapter. Touching a letter selects the group at
                // that letter's position in the same list, and letters that are not found are
                // ignored. The listener is set again on every successful load.
                assortView.setAssort(mAdapter.getAssort());
                assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                    @Override
                    public void onTouchAssortListener(String str) {

                        int index = mAdapter.getAssort().indexOf(str);
                        if (index != -1) {
                            mListView.setSelectedGroup(index);
                        }
                    }

                    @Override
                    public void onTouchAssortUP() {

                    }
                });
            }

            @Override
            public void doFail(String request) {
                // On failure, only the wait dialog and the refresh spinner are cleared. The
                // current list stays as it was.
                loading.dismiss(CustomActivity.this, loading);
                refreshLayout.setRefreshing(false);
            }


        });

    }

    @SuppressLint("MissingPermission")
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 2:
                // Request code 2 matches the request made in onEventMainThread. A null number, or
                // one containing '*' or 'x', gets a toast and no call.
                if (mobile == null || mobile.contains("*") || mobile.contains("x")) {
                    AppToast.show("客户的手机号码有误,无法拨打");
                    return;
                }
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission granted just
                // before this.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }


    public void onEventMainThread(CustomEvent info) {
        // State 2 stores the number and asks for the CALL_PHONE permission. permissionSuccess then
        // places the call. All other states are ignored.
        switch (info.getState()) {
            case 2:
                mobile = info.mobile;
                requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in init, so the bus stops delivering events to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
