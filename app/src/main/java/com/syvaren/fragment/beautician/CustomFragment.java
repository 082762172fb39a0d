/*
 * Loads a store's customers from the server page by page and shows them in an expandable list, one
 * group per customer, with a letter index bar beside it. onCreateView registers with EventBus,
 * reads the query flags from the arguments and calls init, which wires the filter button, title,
 * pull-to-refresh, load-more, role tabs and search box. Each of these first sets the shared fields
 * (page, tab, name, filter ids) and then calls execAsynQueryInfoTask, which sends them all and
 * rebuilds mList in its callback. EventBus events either redraw the list or store a number and ask
 * for the call permission, whose success places the call.
 */
package com.syvaren.fragment.beautician;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.custom.CustomDetailActivity;
import com.syvaren.adapter.CustomListAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.MPermissionsFragment;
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
 * 美容师客户界面
 */
public class CustomFragment extends MPermissionsFragment implements View.OnClickListener {
    private View mView;
    /**
     * Created on the first showWindow call and then reused, so its click listener is attached only
     * once.
     */
    private FilterListWindow mWindow = null;
    private EditText searchText;//搜索框
    /**
     * Search text; whenever it is non-empty, execAsynQueryInfoTask and its callback force page
     * back to 1.
     */
    private String name = "";//查询字符串

    /**
     * These four flags come from the fragment arguments and are sent with every request; init
     * compares the first two with QUERY_YES to pick the header.
     */
    private String queryBirthdate = ""; //生日查询
    private String queryLose = ""; //预警管理查询
    private String queryNew = "";//新客回访查询
    private String queryArrear = "";//欠款查询

    //筛选条件
    private String beautician = "";//美容师  消费顾问
    private String adviser = "";//顾问
    private String salesstatus = "";//销售进度

    public static final String QUERY_YES = "Y";
    public static final String QUERY_NO = "N";

    public EventBus eventBus;

    /**
     * Passed to the adapter's constructor, so the callback clears and refills this same list
     * instead of assigning a new one.
     */
    public List<CustomGroup> mList = new ArrayList<>(); //数据集合
    public List<CustomGroup> mBackList = new ArrayList<>();//备份集合

    private RefreshLayout refreshLayout;
    private ExpandableListView mListView; //列表对象
    /**
     * Holds only the groups from the latest response; the callback clears it, refills it, then
     * appends it to mList and mBackList.
     */
    public List<CustomGroup> dataList = new ArrayList<>();

    private TextView sumText; //统计条数
    private CustomListAdapter mAdapter; //适配器
    /**
     * Refresh, tab switches and filters set this to 1; load-more increments it; a failed request
     * with page above 1 decrements it.
     */
    private int page = 1; //分页当前页
    private int rows = 20; //分页数量

    /**
     * Created on the first request and reused for each later one.
     */
    public WaitDialog loading = null;
    private String storeid; //门店ID

    private RadioGroup mRadioGroup;
    private RadioButton leftButton, rightButton;
    private TextView numberText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_beautician_custom, container, false);
        // The null check keeps the instance from registering twice when the view is recreated,
        // since the eventBus field outlives the view.
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
            eventBus.register(this);
        }

        if (getArguments() != null) {
            queryBirthdate = getArguments().getString("birthdateType"); //生日查询
            queryLose = getArguments().getString("loseType"); //预警管理查询
            queryNew = getArguments().getString("newType");//新客回访查询
            queryArrear = getArguments().getString("arrearType");//欠款查询
        }
        init();
        return mView;
    }


    /**
     * 初始化
     */
    private void init() {
        numberText = (TextView) mView.findViewById(R.id.number);
        // 获取登录用户信息
        storeid = AppContext.getContext().getUserVO().storeid;

        /**
         * 店长和前台才有右上角“筛选”界面
         */
        if (AppUtil.isManager() || AppUtil.isReception()) {
            // Managers and reception staff get the filter button; consultants get it again further
            // down.
            TextView mWindowInfo = (TextView) mView.findViewById(R.id.head_more);
            mWindowInfo.setVisibility(View.VISIBLE);
            Drawable img = getResources().getDrawable(R.drawable.custom_filter);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mWindowInfo.setCompoundDrawables(img, null, null, null);
            mWindowInfo.setOnClickListener(this);
        }

        /**
         * 设置头部标题
         */
        if (queryBirthdate.equals(QUERY_YES)) {
            TextView mHeadTitle = (TextView) mView.findViewById(R.id.head_title);
            mHeadTitle.setText("客户生日");
            mView.findViewById(R.id.navBack).setOnClickListener(this);
        } else if (queryLose.equals(QUERY_YES)) {
            TextView mHeadTitle = (TextView) mView.findViewById(R.id.head_title);
            mHeadTitle.setText("失客预警");
            mView.findViewById(R.id.navBack).setOnClickListener(this);
        } else {
            TextView mHeadTitle = (TextView) mView.findViewById(R.id.head_title);
            mHeadTitle.setText("客户");
            mView.findViewById(R.id.navBack).setVisibility(View.GONE);
        }


        //下拉刷新，上拉加载
        refreshLayout = (RefreshLayout) mView.findViewById(R.id.id_custom_refresh);
        //设置颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 2000 ms, then reloads from page 1, so the callback clears the old rows
                // before adding the new ones.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        page = 1;
                        execAsynQueryInfoTask();
                    }
                }, 2000);
            }
        });
        // 上拉加载数据
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // setLoading(false) runs as soon as the request is posted, not when its
                        // response arrives.
                        page++;
                        execAsynQueryInfoTask();
                        refreshLayout.setLoading(false);
                    }
                }, 1500);
            }
        });


        //ExpandableListView的相关操作
        mListView = (ExpandableListView) mView.findViewById(R.id.id_custom_expandableListView);

        // A centred footer holding sumText; passing false to addFooterView makes it
        // non-selectable.
        LinearLayout mLayout = new LinearLayout(getActivity());
        mLayout.setGravity(Gravity.CENTER);
        sumText = new TextView(getActivity());
        sumText.setVisibility(View.GONE);
        sumText.setText("");
        sumText.setTextSize(18);
        sumText.setPadding(16, 16, 16, 16);
        sumText.setTextColor(getResources().getColor(R.color.state));
        mLayout.addView(sumText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.addFooterView(mLayout, null, false);
        /**
         * 设置分类的数据
         */
        mAdapter = new CustomListAdapter(getActivity(), mList, true);
        // Only the customer id is forwarded to the detail screen; the name argument is unused
        // here.
        mAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
            @Override
            public void onClick(String custId, String custName) {
                //传递客户信息，对应各自的接收界面
                Intent mIntent = new Intent(getActivity(), CustomDetailActivity.class);
                mIntent.putExtra("custid", custId);
                startActivity(mIntent);

            }
        });
        mListView.setAdapter(mAdapter);


        //滑动事件
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Picasso mPicasso = Picasso.with(getActivity());
                // Image loads tagged with the activity are paused only while the list is flinging,
                // and resume when it is idle or dragged by touch.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mPicasso.resumeTag(getActivity());
                } else {
                    mPicasso.pauseTag(getActivity());
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        /**
         * 不能点击
         */
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so groups cannot be collapsed by the
                // user; the callback expands them all.
                return true;
            }
        });

        //美容师、顾问才有头部切换界面
        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
            mRadioGroup = (RadioGroup) mView.findViewById(R.id.id_custom_radioGroup);
            leftButton = (RadioButton) mView.findViewById(R.id.id_custom_radio_left);
            rightButton = (RadioButton) mView.findViewById(R.id.id_custom_radio_right);

            if (AppUtil.isConsultant()) {
                // Consultants see the right tab as non-designated customers and also get the
                // filter button.
                rightButton.setText("非指定客");
                //筛选界面
                TextView mWindowInfo = (TextView) mView.findViewById(R.id.head_more);
                mWindowInfo.setVisibility(View.VISIBLE);
                Drawable img = getResources().getDrawable(R.drawable.custom_filter);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                mWindowInfo.setCompoundDrawables(img, null, null, null);
                mWindowInfo.setOnClickListener(this);
            }

            /**
             * 监听事件
             */
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Either tab sets tab (0 left, 1 right), restarts at page 1 and reloads at
                    // once, then installs a refresh listener that behaves like the one set
                    // earlier.
                    if (checkedId == leftButton.getId()) {
                        tab = 0;
                        page = 1;
                        execAsynQueryInfoTask();
                        // Switching tabs replaces the refresh listener. The new one restarts
                        // from page 1.
                        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        page = 1;
                                        execAsynQueryInfoTask();
                                    }
                                }, 2000);
                            }
                        });
                    } else if (checkedId == rightButton.getId()) {
                        tab = 1;
                        page = 1;
                        execAsynQueryInfoTask();
                        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        page = 1;
                                        execAsynQueryInfoTask();
                                    }
                                }, 2000);
                            }
                        });
                    }
                }
            });

            //默认执行点击事件
            leftButton.setChecked(true);
            mView.findViewById(R.id.head_title).setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.VISIBLE);
        }

        //搜索框的内容
        searchText = (EditText) mView.findViewById(R.id.id_custom_searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a query; returning false still lets
                // the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getText();
                }
                return false;
            }
        });

        execAsynQueryInfoTask();
    }

    /**
     * 查找内容
     */
    private void getText() {
        // A non-empty term makes execAsynQueryInfoTask reset page to 1; an emptied box keeps the
        // current page.
        name = searchText.getText().toString();
        execAsynQueryInfoTask();
    }

    /**
     * 0 means designated customers, 1 the others; it is sent as isappoint only for beautician and
     * consultant roles.
     */
    private int tab;

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                getActivity().finish();
                break;

            case R.id.head_more:
                showWindow();
                break;

            default:
                break;
        }
    }

    /**
     * 条件查询
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new FilterListWindow(getActivity(), storeid);
            mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
                @Override
                public void onClick(String beauticianId, String consultantId, String stateId) {
                    // A new filter always restarts at page 1 so earlier pages are not mixed with
                    // the filtered result.
                    page = 1;
                    beautician = beauticianId;//美容师  消费顾问
                    adviser = consultantId;//顾问
                    salesstatus = stateId;//销售进度
                    execAsynQueryInfoTask();
                }
            });
        }
        mWindow.showAtLocation(mView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 加载列表数据
     */
    private void execAsynQueryInfoTask() {
        Map<String, Object> params = new HashMap<>();
        params.put("queryBirthdate", queryBirthdate);
        params.put("queryLose", queryLose);
        params.put("queryNew", queryNew);
        params.put("queryArrear", queryArrear);
        params.put("beautician", beautician);
        params.put("adviser", adviser);
        params.put("salesstatus", salesstatus);
        // With a search term the page is pinned to 1, so load-more during a search keeps asking
        // for page 1.
        if (name.equals("")) {
            params.put("page", page);  //当前页
        } else {
            page = 1;
            params.put("page", page);  //当前页
        }

        // Page size is fixed at 20, so page 3 covers the customers after the first 40.
        params.put("rows", rows);   //每页总数

        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
            params.put("isappoint", tab);     //tab 0 指定客  1  非指定客
        }

        params.put("name", name); //搜索

        String accessToken = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        // Shown before every request and dismissed in both success and failure callbacks.
        loading.show(getActivity(), loading);

        /**
         * 网络请求
         */
        HttpClientBase.postAsyn(getActivity(), accessToken, BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(getActivity(), loading);
                refreshLayout.setRefreshing(false);
                // The anonymous TypeToken subclass keeps the List element type so Gson can build
                // CustomInfoVO objects instead of maps.
                TypeToken<List<CustomInfoVO>> token = new TypeToken<List<CustomInfoVO>>() {
                };
                List<CustomInfoVO> customList = new Gson().fromJson(result, token.getType());
                // An empty result only shows a toast; processing continues, so page 1 still ends
                // up with an empty list.
                if (customList == null || customList.size() == 0) {
                    AppToast.show("暂无客户");
                }
                dataList.clear();

                /**
                 * 首先清除原来的数据，然后进行分类.
                 * 如果第几页就清除列表中的数据.重新使用。
                 * 如果名字搜索不为空的时候清除列表中的数据，重新使用。
                 */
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

                /**
                 * 客户信息与分组封装
                 */
                for (int i = 0; customList != null && i < customList.size(); i++) {
                    // Each customer becomes its own group keyed by its pinyin, with a one-item
                    // child list.
                    CustomGroup group = new CustomGroup();
                    group.pinyin = customList.get(i).pinyin;
                    group.list = new ArrayList<>();
                    group.list.add(customList.get(i));
                    dataList.add(group);
                }
                /**
                 * 备份集合和列表用集合
                 */
                mList.addAll(dataList);
                if (mList.size() == 0) {
                    numberText.setVisibility(View.GONE);
                } else {
                    numberText.setVisibility(View.VISIBLE);
                    // The total shown is the count field of the first customer in mList, not
                    // mList's size.
                    numberText.setText("总人数：" + mList.get(0).list.get(0).count);
                }
                mBackList.addAll(dataList);
                mAdapter.notifyDataSetChanged();

                // 展开所有分组
                if (mAdapter != null || mList != null) {
                    // Every group is expanded after each load, since group clicks are consumed and
                    // cannot expand them.
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                }
                AssortView assortView = (AssortView) mView.findViewById(R.id.assort);
                // 设置快速索引字符
                assortView.setAssort(mAdapter.getAssort());
                // 快速索引-按键监听
                assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                    @Override
                    public void onTouchAssortListener(String s) {
                        // A letter's position in the adapter's index list is used as the group
                        // position to jump to; letters not found are ignored.
                        int index = mAdapter.getAssort().indexOf(s);
                        if (index != -1)
                            mListView.setSelectedGroup(index);
                    }

                    @Override
                    public void onTouchAssortUP() {

                    }
                });

                // Counts children across all groups, which here equals the number of loaded
                // customers.
                sumText.setText(mAdapter.getAllChildrenCount() + "位客户");

            }

            @Override
            public void doFail(String request) {
                loading.dismiss(getActivity(), loading);
                refreshLayout.setRefreshing(false);
                // Rolling back means the next load-more asks for the same page again, for example
                // a failed page 3 returns to 2 and the next increment retries 3.
                if (page > 1) {
                    page--;
                }
            }
        });
    }


    /**
     * EventBus delivers CustomEvent here on the main thread because of the onEventMainThread
     * method name, so views may be touched directly.
     */
    public void onEventMainThread(CustomEvent info) {
        switch (info.getState()) {
            case 1:
                // Sets a static flag on the adapter class, which every CustomListAdapter instance
                // shares, then redraws the list.
                CustomListAdapter.flag = 1;
                mAdapter.notifyDataSetChanged();
                break;

            case 2:
                // The number is kept in a field because the call happens later, in
                // permissionSuccess.
                mobile = info.mobile;
                // Request code 2 must match the case handled in permissionSuccess.
                requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);
                break;

            default:
                break;
        }
    }

    private String mobile;


    @Override
    public void permissionSuccess(int mRequestCode) {
        super.permissionSuccess(mRequestCode);

        switch (mRequestCode) {
            case 2:
                // Numbers containing "*" or "x" are treated as masked and are not dialled; a null
                // number also shows the error toast.
                if (mobile != null && (!mobile.contains("*") && !mobile.contains("x"))) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                    // FLAG_ACTIVITY_NEW_TASK starts the dialer as a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    AppToast.show("客户的手机号码有误,无法拨打");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreateView so the bus stops
        // delivering events to a destroyed fragment.
        eventBus.unregister(this);
    }
}
