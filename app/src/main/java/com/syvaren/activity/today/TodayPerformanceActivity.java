/*
 * Shows performance statistics for a chosen date range and store, split into five summary sections
 * and three ranking lists. init wires the views and adapters, sets the range to today and calls
 * queryListTask, which loads a config object whose child entries each get one querySQLTask. Each
 * detail response is routed by its child id to updateListView or one of the three ranking
 * updaters, which refill the adapter lists in place. Presets, before/after stepping, the store
 * picker and the custom date window all change the shared range strings or storeid, then re-query
 * every child. Chart and detail intents carry the same range strings and storeid.
 */
package com.syvaren.activity.today;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.stats.StatsDetailChartActivity;
import com.syvaren.activity.job.stats.StatsDetailListActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.performance.GoodsInfoVO;
import com.syvaren.vo.stats.StatsInfoVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayPerformanceActivity extends BaseActivity {
    /**
     * Created on the first store-picker tap and reused, so its item listener is registered once.
     */
    private StoreListWindow mWindow = null;
    /**
     * Created on the first custom-date choice and reused, like mWindow.
     */
    private BillDateWindow dateWindow = null;
    /**
     * Sent as the "storeid" query parameter and the "store" intent extra. Master users start with
     * an empty string, shown with the all-stores label; other users get their own fixed store.
     */
    private String storeid;
    /**
     * Current range as Date values, set by presets and by stepping. The custom window leaves them
     * unchanged and sets only startStr and endStr.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Captured once in init; every preset is computed from it, so presets stay anchored to the day
     * the screen opened.
     */
    private Date todayDate;
    private TextView storeText;
    private List<StoreInfoVO> storeList;
    /**
     * Labels of the period dialog; a tapped index 0 to 4 becomes type, and index 5 opens the
     * custom date window.
     */
    private String[] typeNames = {"当天", "当周", "当月", "当季", "当年", "自定义"};
    /**
     * Suffixes for the before/after buttons, indexed by type; there is no entry for index 5
     * because type is never set to 5.
     */
    private String[] types = {"天", "周", "月", "季", "年"};
    /**
     * Index of the last chosen preset, 0 for a day up to 4 for a year; it selects the step in
     * setBeforeDate and setAfterDate.
     */
    private int type = 0;
    private TextView beforeText;
    private TextView afterText;
    private TextView dateText;
    /**
     * Config returned by queryListTask; child order matters, because children 0 to 3 are mapped to
     * the summary and the best, hot and sell lists by position.
     */
    private StatsInfoVO infoVO = null;
    /**
     * yyyy-MM-dd range strings sent in every detail query and intent. They stay null until setDate
     * or the custom window first assigns them.
     */
    private String startStr;
    private String endStr;
    // 销售记录
    private NoScrollListView lv1;
    private LvAdapter lvAdapter1;
    /**
     * The adapter holds this same list instance, so updates clear and refill it instead of
     * replacing it.
     */
    private List<GoodsInfoVO> mLvList1 = new ArrayList<GoodsInfoVO>();
    // 耗卡记录
    private NoScrollListView lv2;
    private LvAdapter lvAdapter2;
    private List<GoodsInfoVO> mLvList2 = new ArrayList<GoodsInfoVO>();
    // 其他记录
    private NoScrollListView lv3;
    private LvAdapter lvAdapter3;
    private List<GoodsInfoVO> mLvList3 = new ArrayList<GoodsInfoVO>();
    // 客流记录
    private NoScrollListView lv4;
    private LvAdapter lvAdapter4;
    private List<GoodsInfoVO> mLvList4 = new ArrayList<GoodsInfoVO>();
    // 总负债记录
    private NoScrollListView lv5;
    private LvAdapter lvAdapter5;
    private List<GoodsInfoVO> mLvList5 = new ArrayList<GoodsInfoVO>();
    // 爆款记录
    private ListView hotListView;
    private HotAdapter hotAdapter;
    /**
     * Filled in place by updateHotListView; the same pattern holds for msellList and mbestList.
     */
    private List<GoodsInfoVO> mhotList = new ArrayList<GoodsInfoVO>();
    private TextView hotTitleText;
    // 畅销记录
    private ListView sellListView;
    private SellAdapter sellAdapter;
    private List<GoodsInfoVO> msellList = new ArrayList<GoodsInfoVO>();
    private TextView sellTitleText;
    // 大项记录
    private ListView bestListView;
    private BestAdapter bestAdapter;
    private List<GoodsInfoVO> mbestList = new ArrayList<GoodsInfoVO>();
    private TextView bestTitleText;
    // 加载条
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_today_performance;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.id_xse_chart).setOnClickListener(this);
        findViewById(R.id.id_hke_chart).setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_performance_date).setOnClickListener(this);
        beforeText = (TextView) findViewById(R.id.id_performance_before);
        afterText = (TextView) findViewById(R.id.id_performance_after);
        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.id_performance_date);
        storeText = (TextView) findViewById(R.id.id_performance_store);
        // 获取当天日期时间
        Calendar calendar = Calendar.getInstance();
        // todayDate keeps the current time of day, so computed ranges keep it as well, but only
        // the yyyy-MM-dd part is ever sent.
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayDate = calendar.getTime();
        startDate = todayDate;
        endDate = todayDate;
        dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());

        SPApplication app = AppContext.getContext();
        // Master users get the store picker in the header and start with all stores; everyone else
        // is locked to their own storeid with the store label hidden.
        if(AppUtil.isMaster()) {
            TextView moreText = (TextView)findViewById(R.id.head_more);
            Drawable drawable = getResources().getDrawable(R.drawable.store_choose);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            moreText.setCompoundDrawables(drawable, null, null, null);
            moreText.setVisibility(View.VISIBLE);
            moreText.setOnClickListener(this);
            // Source list for StoreListWindow when it is first built in showWindow.
            storeList = app.getUserVO().storeList;
            storeid = "";
            storeText.setText("全部门店");
            storeText.setVisibility(View.VISIBLE);
        } else {
            storeid = app.getUserVO().storeid;
            storeText.setVisibility(View.GONE);
        }

        lv1 = (NoScrollListView)findViewById(R.id.id_performance_list_1);
        lvAdapter1 = new LvAdapter(this, mLvList1);
        lv1.setAdapter(lvAdapter1);
        lv2 = (NoScrollListView)findViewById(R.id.id_performance_list_2);
        lvAdapter2 = new LvAdapter(this, mLvList2);
        lv2.setAdapter(lvAdapter2);
        lv3 = (NoScrollListView)findViewById(R.id.id_performance_list_3);
        lvAdapter3 = new LvAdapter(this, mLvList3);
        lv3.setAdapter(lvAdapter3);
        lv4 = (NoScrollListView)findViewById(R.id.id_performance_list_4);
        lvAdapter4 = new LvAdapter(this, mLvList4);
        lv4.setAdapter(lvAdapter4);
        lv5 = (NoScrollListView)findViewById(R.id.id_performance_list_5);
        lvAdapter5 = new LvAdapter(this, mLvList5);
        lv5.setAdapter(lvAdapter5);

        hotTitleText = (TextView)findViewById(R.id.id_performance_hot_title);
        hotListView = (ListView) findViewById(R.id.id_performance_hot_list);
        hotAdapter = new HotAdapter(this, mhotList);
        hotListView.setAdapter(hotAdapter);

        sellTitleText = (TextView)findViewById(R.id.id_performance_sell_title);
        sellListView = (ListView) findViewById(R.id.id_performance_sell_list);
        sellAdapter = new SellAdapter(this, msellList);
        sellListView.setAdapter(sellAdapter);

        bestTitleText = (TextView)findViewById(R.id.id_performance_best_title);
        bestListView = (ListView) findViewById(R.id.id_performance_best_list);
        bestAdapter = new BestAdapter(this, mbestList);
        bestListView.setAdapter(bestAdapter);

        // Starts the load chain: config first, then one detail query per child via setDate.
        queryListTask();
    }

    /**
     * Formats the Date range into startStr and endStr, then re-queries every child. Before the
     * config has loaded, only the strings are updated. A one-day range gives equal start and end
     * strings.
     */
    private void setDate() {
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
        if(infoVO == null) {
            return;
        }
        // One async request per child; each shows the shared dialog and routes its own result by
        // id, so responses may arrive in any order.
        for(StatsInfoVO i: infoVO.child) {
            querySQLTask(i.id);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; this switch then handles the screen's own views
        // by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
            case R.id.id_performance_before:
                setBeforeDate();
                break;
            case R.id.id_performance_date:
                imageChooseItem(typeNames);
                break;
            case R.id.id_performance_after:
                setAfterDate();
                break;
            // Both chart taps pass a fixed detailId together with the current range strings and
            // storeid; only the detailId differs between them.
            case R.id.id_xse_chart: {
                Intent intent = new Intent(this, StatsDetailChartActivity.class);
                intent.putExtra("detailId", "3.1.11");
                intent.putExtra("startStr", startStr);
                intent.putExtra("endStr", endStr);
                intent.putExtra("store", storeid);
                startActivity(intent);
                break;
            }
            case R.id.id_hke_chart: {
                Intent intent = new Intent(this, StatsDetailChartActivity.class);
                intent.putExtra("detailId", "3.1.12");
                intent.putExtra("startStr", startStr);
                intent.putExtra("endStr", endStr);
                intent.putExtra("store", storeid);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Shows the store picker. Picking a store sets storeid and the label, then re-queries all
     * children with the existing range strings. Nothing is queried if the config has not loaded
     * yet.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList, null);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
                @Override
                public void onClick(String store, String storeName) {
                    storeid = store;
                    storeText.setText(storeName);
                    if(infoVO == null) {
                        return;
                    }
                    for(StatsInfoVO i: infoVO.child) {
                        querySQLTask(i.id);
                    }
                }
            });
        }
        // Shown over the whole window at the origin on every tap.
        mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    // 获得列表
    private void queryListTask() {
        if(loading == null) {
            loading = DialogHelper.getWaitDialog(this,loading,"正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this,loading);
        // 公共参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", "3");
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_STATS_LIST,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // The dialog is dismissed before parsing in both callbacks, so a parsing
                        // error still leaves it closed.
                        loading.dismiss(TodayPerformanceActivity.this, loading);
                        TypeToken<StatsInfoVO> typeToken = new TypeToken<StatsInfoVO>() {
                        };
                        infoVO = new Gson().fromJson(result,
                                typeToken.getType());
                        TextView bannerText = (TextView)findViewById(R.id.head_title);
                        bannerText.setText(infoVO.title);
                        hotTitleText.setText(infoVO.child.get(2).title);
                        sellTitleText.setText(infoVO.child.get(3).title);
                        bestTitleText.setText(infoVO.child.get(1).title);
                        setDate();
                    }
                    @Override
                    public void doFail(String request) {
                        loading.dismiss(TodayPerformanceActivity.this, loading);
                    }
                });
    }

    // 获得列表
    private void querySQLTask(final String id) {
        if(loading == null) {
            loading = DialogHelper.getWaitDialog(this,loading,"正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this,loading);
        // 公共参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("configId", id);
        params.put("startDate", startStr);
        params.put("endDate", endStr);
        // An empty storeid is what master users send for all stores.
        params.put("storeid", storeid);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss(TodayPerformanceActivity.this, loading);
                        TypeToken<List<GoodsInfoVO>> typeToken = new TypeToken<List<GoodsInfoVO>>() {
                        };
                        // Each update method handles a null list: updateListView swaps it for an
                        // empty list, and the ranking updaters check for null.
                        List<GoodsInfoVO> list = new Gson().fromJson(result,
                                typeToken.getType());
                        if(id.equals(infoVO.child.get(0).id)) {
                            updateListView(list);
                        } else if(id.equals(infoVO.child.get(2).id)) {
                            updateHotListView(list);
                        } else if(id.equals(infoVO.child.get(1).id)) {
                            updateBestListView(list);
                        } else if(id.equals(infoVO.child.get(3).id)) {
                            updateSellListView(list);
                        }
                    }
                    @Override
                    public void doFail(String request) {
                        loading.dismiss(TodayPerformanceActivity.this, loading);
                    }
                });
    }

    /**
     * Rebuilds the five summary sections. It clears their lists, sets fixed headers, sorts each
     * item into a section by its parent label and refreshes the adapters. Three sections show a
     * running total of num times value. Worked example: sales items with num "2", value 10.5 and
     * num "1", value 3 give sum1 = 21 + 3 = 24, shown as "24.00" plus the item's unit.
     */
    private void updateListView(List<GoodsInfoVO> list) {
        mLvList1.clear();
        mLvList2.clear();
        mLvList3.clear();
        mLvList4.clear();
        mLvList5.clear();
        // 列表
        ((TextView) this.findViewById(R.id.id_performance_name)).setText("销售额");
        ((TextView) this.findViewById(R.id.id_performance_name1)).setText("耗卡额");
        ((TextView) this.findViewById(R.id.id_performance_name2)).setText("其他");
        ((TextView) this.findViewById(R.id.id_performance_name3)).setText("客流");
        ((TextView) this.findViewById(R.id.id_performance_name4)).setText("总负债");
        // Totals restart on each call, so they reflect only this response; the 其他 and 客流 sections
        // get no total.
        double sum1 = 0.00;
        double sum2 = 0.00;
        double sum3 = 0.00;
        // A null list becomes empty, so all five sections are cleared and refreshed while the
        // value labels keep their previous text.
        if (list == null) {
            list = new ArrayList<GoodsInfoVO>();
        }
        for(int i = 0; i < list.size(); i ++) {
            final GoodsInfoVO vo = list.get(i);
            // The header listener is replaced for each item with a non-blank queryDetail2, so the
            // last such item decides where the header click leads. The click opens the detail list
            // with a fixed detailId and that item's queryDetail2 as its id.
            if(!StringUtil.isBlank(vo.queryDetail2)) {
                findViewById(R.id.id_performance_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TodayPerformanceActivity.this, StatsDetailListActivity.class);
                        intent.putExtra("detailId", "3.1.1");
                        intent.putExtra("id", vo.queryDetail2);
                        intent.putExtra("startStr", startStr);
                        intent.putExtra("endStr", endStr);
                        intent.putExtra("store", storeid);
                        startActivity(intent);
                    }
                });
            }
            if (vo.parent.equals("销售额")) {
                // num arrives as a string and must parse as a number; Double.parseDouble throws on
                // any other text.
                double num1 = Double.parseDouble(list.get(i).num);
                sum1 = sum1 + (num1 * list.get(i).value);
                ((TextView) this.findViewById(R.id.id_performance_value)).setText(formatFloatNumber(sum1) + vo.unit);
                ImageView titleImage1 = (ImageView) findViewById(R.id.id_xse_title);
                // The icon URL is keyed by the first three characters of the id. The timestamp
                // query makes each URL unique, so Picasso loads the image again instead of reusing
                // its cache.
                Picasso.with(this)
                        .load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 3)) + "?" + System.currentTimeMillis())
                        .resize(50, 50).into(titleImage1);
                mLvList1.add(list.get(i));
            } else if (vo.parent.equals("耗卡额")) {
                ImageView titleImage2 = (ImageView) findViewById(R.id.id_hke_title);
                Picasso.with(this)
                        .load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 3)) + "?" + System.currentTimeMillis())
                        .resize(50, 50).into(titleImage2);
                double num2 = Double.parseDouble(list.get(i).num);
                sum2 = sum2 + (num2 * list.get(i).value);
                ((TextView) this.findViewById(R.id.id_performance_value1)).setText(formatFloatNumber(sum2) + vo.unit);
                mLvList2.add(list.get(i));
            } else if (vo.parent.equals("其他")) {
                ImageView titleImage3 = (ImageView) findViewById(R.id.id_qt_title);
                Picasso.with(this)
                        .load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 2)) + "?" + System.currentTimeMillis())
                        .resize(50, 50).into(titleImage3);
                mLvList3.add(list.get(i));
            } else if (vo.parent.equals("客流")) {
                ImageView titleImage4 = (ImageView) findViewById(R.id.id_ql_title);
                Picasso.with(this)
                        .load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 2)) + "?" + System.currentTimeMillis())
                        .resize(50, 50).into(titleImage4);
                mLvList4.add(list.get(i));
            } else {
                ImageView titleImage5 = (ImageView) findViewById(R.id.id_zfz_title);
                Picasso.with(this)
                        .load(AppUtil.getTodayPerformanceImgUrl(vo.id.substring(0, 3)) + "?" + System.currentTimeMillis())
                        .resize(50, 50).into(titleImage5);
                double num3 = Double.parseDouble(list.get(i).num);
                sum3 = sum3 + (num3 * list.get(i).value);
                ((TextView) this.findViewById(R.id.id_performance_value4)).setText(formatFloatNumber(sum3) + vo.unit);
                mLvList5.add(list.get(i));
            }
        }
        // All five adapters are notified only after every list has been rebuilt.
        lvAdapter1.notifyDataSetChanged();
        lvAdapter2.notifyDataSetChanged();
        lvAdapter3.notifyDataSetChanged();
        lvAdapter4.notifyDataSetChanged();
        lvAdapter5.notifyDataSetChanged();
    }

    // 爆款排行榜
    private void updateHotListView(List<GoodsInfoVO> list) {
        // The title hides when the list is empty or null. A null list leaves the rows empty.
        if (list == null || list.size() == 0) {
            hotTitleText.setVisibility(View.GONE);
        } else {
            hotTitleText.setVisibility(View.VISIBLE);
        }
        mhotList.clear();
        if (list != null) {
            mhotList.addAll(list);
        }
        hotAdapter.notifyDataSetChanged();
    }

    // 畅销排行榜
    private void updateSellListView(List<GoodsInfoVO> list) {
        if (list == null || list.size() == 0) {
            sellTitleText.setVisibility(View.GONE);
        } else {
            sellTitleText.setVisibility(View.VISIBLE);
        }
        msellList.clear();
        if (list != null) {
            msellList.addAll(list);
        }
        sellAdapter.notifyDataSetChanged();
    }

    // 大项排行榜
    private void updateBestListView(List<GoodsInfoVO> list) {
        if (list == null || list.size() == 0) {
            bestTitleText.setVisibility(View.GONE);
        } else {
            bestTitleText.setVisibility(View.VISIBLE);
        }
        mbestList.clear();
        if (list != null) {
            mbestList.addAll(list);
        }
        bestAdapter.notifyDataSetChanged();
    }

    // 前一时间段
    private void setBeforeDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        switch (type) {
            case 0: // 天
                calendar.add(Calendar.DATE, -1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1: // 周
                calendar.add(Calendar.DATE, -7);
                // Weeks run Sunday to Saturday. Moving back 7
                // days and then snapping to Sunday gives the previous week. Adding 6 days then
                // gives its Saturday.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 6);
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
                        + DateFormat.format("MM月dd日", endDate));
                break;
            case 2: // 月
                calendar.add(Calendar.MONTH, -1);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3: // 季
                calendar.add(Calendar.MONTH, -3);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();

                // calendar now holds endDate, so its month index gives the quarter: index 5 gives
                // 5 / 3 + 1 = 2.
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 4: // 年
                calendar.add(Calendar.YEAR, -1);
                // Snapping to day 1 keeps the year aligned even if startDate was mid-year.
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    // 后一时间段
    private void setAfterDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        switch (type) {
            case 0: // 天
                calendar.add(Calendar.DATE, 1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1: // 周
                // Forward seven days, then the same Sunday snap as the backward step.
                calendar.add(Calendar.DATE, 7);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 6);
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
                        + DateFormat.format("MM月dd日", endDate));
                break;
            case 2: // 月
                calendar.add(Calendar.MONTH, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3: // 季
                calendar.add(Calendar.MONTH, 3);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();

                // Same quarter label as the backward step, taken from the end month.
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
                break;
            case 4: // 年
                calendar.add(Calendar.YEAR, 1);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endDate = calendar.getTime();

                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    // 选择时间
    private void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this, 3).setItems(
                items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(todayDate);
                        switch (item) {
                            case 0:
                                startDate = todayDate;
                                endDate = todayDate;
                                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                                break;
                            case 1:
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                startDate = calendar.getTime();
                                calendar.add(Calendar.DATE, 6);
                                endDate = calendar.getTime();

                                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
                                        + DateFormat.format("MM月dd日", endDate));
                                break;
                            case 2:
                                // The 1st of the current month is start; + 1 month - 1 day is that
                                // month's last day.
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                startDate = calendar.getTime();
                                calendar.add(Calendar.MONTH, 1);
                                calendar.add(Calendar.DAY_OF_MONTH, -1);
                                endDate = calendar.getTime();

                                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                                break;
                            case 3:
                                // The day is set to 1 before the month changes, so a 31st cannot
                                // roll into the following month when moved into a shorter month.
                                calendar.set(Calendar.DAY_OF_MONTH, 1);
                                // month is 1-based, and each branch sets the zero-based first
                                // month of its quarter: month 5 falls in 4 to 6 and becomes index
                                // 3. Then + 3 months - 1 day ends the quarter, and the label gives
                                // 5 / 3 + 1 = 2.
                                int month = calendar.get(Calendar.MONTH) + 1;
                                if (month >= 1 && month <= 3) {
                                    calendar.set(Calendar.MONTH, 0);
                                } else if (month >= 4 && month <= 6) {
                                    calendar.set(Calendar.MONTH, 3);
                                } else if (month >= 7 && month <= 9) {
                                    calendar.set(Calendar.MONTH, 6);
                                } else if (month >= 10 && month <= 12) {
                                    calendar.set(Calendar.MONTH, 9);
                                }
                                startDate = calendar.getTime();
                                calendar.add(Calendar.MONTH, 3);
                                calendar.add(Calendar.DATE, -1);
                                endDate = calendar.getTime();

                                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
                                break;
                            case 4:
                                // Day 1 of the current year to + 1 year - 1 day gives the whole
                                // year.
                                calendar.set(Calendar.DAY_OF_YEAR, 1);
                                startDate = calendar.getTime();
                                calendar.add(Calendar.YEAR, 1);
                                calendar.add(Calendar.DAY_OF_YEAR, -1);
                                endDate = calendar.getTime();

                                dateText.setText(DateFormat.format("yyyy年", startDate));
                                break;
                            case 5:
                                showDateWindow();
                                break;
                        }
                        // Only presets update type and the stepping buttons; the custom choice
                        // queries later, from its own window listener.
                        if(item != 5) {
                            type = item;
                            beforeText.setText("前一" + types[item]);
                            afterText.setText("后一" + types[item]);
                            beforeText.setVisibility(View.VISIBLE);
                            afterText.setVisibility(View.VISIBLE);
                            setDate();
                        }
                    }
                }).create();
        imageDialog.show();
    }

    // 起止日期选择
    private void showDateWindow() {
        if (dateWindow == null) {
            dateWindow = new BillDateWindow(this);
            dateWindow.setWindowTitle("自定义日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String startDate, String endDate) {
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    startStr = startDate;
                    endStr = endDate;

                    dateText.setText(startDate + "至" + endDate);
                    for(StatsInfoVO i: infoVO.child) {
                        querySQLTask(i.id);
                    }
                }
            });
        }
        dateWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                0, 0);
    }

    /**
     * 保留两位小数
     */
    public static String formatFloatNumber(double value) {
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat(
                    "###############0.00");
            return df.format(value);
        } else {
            return "0.00";
        }
    }

    // 跳详情
    private void gotoDetail(GoodsInfoVO vo) {
        if (vo.value == 0 || vo.id.equals("KL_KDJ")) {
            return;
        }
        Intent intent = new Intent(this, StatsDetailListActivity.class);
        intent.putExtra("detailId", vo.detailId);
        intent.putExtra("id", vo.id);
        intent.putExtra("startStr", startStr);
        intent.putExtra("endStr", endStr);
        intent.putExtra("store", storeid);
        startActivity(intent);
    }

    /**
     * Row adapter for the best list. It styles the type badge, shows name and value, and makes a
     * row clickable only when detailId is not blank.
     */
    private class BestAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
        public BestAdapter(Context context, List<GoodsInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_performance_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            TextView typeText = (TextView) holder
                    .getView(R.id.id_performance_list_type);
            TextView nameText = (TextView) holder
                    .getView(R.id.id_performance_list_name);
            TextView valueText = (TextView) holder
                    .getView(R.id.id_performance_list_value);
            ImageView detailImage = (ImageView) holder.getView(R.id.id_performance_list_detail);

            typeText.setBackgroundResource(R.drawable.text_performance_best);
            typeText.setTextColor(getResources().getColor(R.color.best_text));
            typeText.setText(vo.type);
            nameText.setText(vo.name);
            valueText.setText(formatFloatNumber(vo.value) + vo.unit);
            if(!StringUtil.isBlank(vo.detailId)) {
                detailImage.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDetail(vo);
                    }
                });
            } else {
                detailImage.setVisibility(View.GONE);
                // Rows are recycled, so the listener is cleared explicitly; otherwise a reused row
                // would keep the previous item's click.
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Same row logic as BestAdapter, with the sell badge drawable and text color.
     */
    private class SellAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
        public SellAdapter(Context context, List<GoodsInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_performance_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            TextView typeText = (TextView) holder
                    .getView(R.id.id_performance_list_type);
            TextView nameText = (TextView) holder
                    .getView(R.id.id_performance_list_name);
            TextView valueText = (TextView) holder
                    .getView(R.id.id_performance_list_value);
            ImageView detailImage = (ImageView) holder.getView(R.id.id_performance_list_detail);

            typeText.setBackgroundResource(R.drawable.text_performance_sell);
            typeText.setTextColor(getResources().getColor(R.color.sell_text));
            typeText.setText(vo.type);
            nameText.setText(vo.name);
            valueText.setText(formatFloatNumber(vo.value) + vo.unit);
            if(!StringUtil.isBlank(vo.detailId)) {
                detailImage.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDetail(vo);
                    }
                });
            } else {
                detailImage.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Same row logic as BestAdapter, with the hot badge drawable and text color.
     */
    private class HotAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
        public HotAdapter(Context context, List<GoodsInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_performance_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            TextView typeText = (TextView) holder
                    .getView(R.id.id_performance_list_type);
            TextView nameText = (TextView) holder
                    .getView(R.id.id_performance_list_name);
            TextView valueText = (TextView) holder
                    .getView(R.id.id_performance_list_value);
            ImageView detailImage = (ImageView) holder.getView(R.id.id_performance_list_detail);

            typeText.setBackgroundResource(R.drawable.text_performance_hot);
            typeText.setTextColor(getResources().getColor(R.color.hot_text));
            typeText.setText(vo.type);
            nameText.setText(vo.name);
            valueText.setText(formatFloatNumber(vo.value) + vo.unit);
            if(!StringUtil.isBlank(vo.detailId)) {
                detailImage.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDetail(vo);
                    }
                });
            } else {
                detailImage.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Row adapter for the five summary sections, using the smaller item layout with an icon and an
     * optional detail line.
     */
    private class LvAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
        public LvAdapter(Context context, List<GoodsInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_performance_list_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final GoodsInfoVO vo = getItem(position);
            ImageView iconImage = (ImageView) holder.getView(R.id.id_performance_list_icon);
            TextView nameText = (TextView) holder.getView(R.id.id_performance_list_name);
            TextView valueText = (TextView) holder.getView(R.id.id_performance_list_value);
            TextView detailText = (TextView) holder.getView(R.id.id_performance_list_name_detail);
            ImageView arrow = (ImageView) holder.getView(R.id.id_performance_arrow);

            // A name without parentheses is shown whole. With both, the name keeps the text before
            // the first "(" and the detail line shows the text between "(" and ")": "Cash(A)"
            // shows "Cash" with detail "A".
            if(!vo.name.contains("(") && !vo.name.contains(")")) {
                nameText.setText(vo.name);
            } else if(vo.name.contains("(") && vo.name.contains(")")) {
                nameText.setText(vo.name.replace(vo.name.substring(vo.name.indexOf("("), vo.name.length()), ""));
            }
            if(vo.name.contains("(")) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(vo.name.substring(vo.name.indexOf("(") + 1, vo.name.indexOf(")")));
            } else {
                detailText.setVisibility(View.GONE);
            }
            valueText.setText(formatFloatNumber(vo.value) + vo.unit);
            // Here the icon is keyed by the full id, with the same timestamp query as in
            // updateListView.
            Picasso.with(context).load(AppUtil.getTodayPerformanceImgUrl(vo.id) + "?" + System.currentTimeMillis()).
                    into(iconImage);
            // Unlike the ranking adapters, this tests detailId only for null, so an empty string
            // still shows the arrow and makes the row clickable; gotoDetail then decides whether
            // to open anything.
            if(vo.detailId != null) {
                arrow.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoDetail(vo);
                    }
                });
            } else {
                arrow.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }
}
