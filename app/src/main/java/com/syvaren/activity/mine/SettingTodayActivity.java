/*
 * Builds a settings screen that sorts a fixed set of "today" modules into an enabled list and a
 * disabled list, each shown in its own NoScrollListView. refreshList rebuilds both lists from two
 * stores: the "logonContext" SharedPreferences and SPUtiles. A module counts as enabled only when
 * the first store says true and the second says false. Each row's button writes both stores with
 * opposite values and then calls refreshList, so the row moves to the other list. The TodayType
 * enum holds each module's key, icon and labels, and can map a key string back to its constant.
 */
package com.syvaren.activity.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SettingTodayActivity extends BaseActivity {

    /**
     * Both lists are shared by reference with their adapters; refreshList clears and refills them
     * in place rather than replacing them, so the adapters keep seeing the current contents.
     */
    private List<SettingTodayInfoVO> openList = new ArrayList<>();
    private List<SettingTodayInfoVO> closeList = new ArrayList<>();
    private NoScrollListView openListView;
    private NoScrollListView closeListView;
    private MyAdapter openAdapter;
    private MyAdapter closeAdapter;
    /**
     * Assigned in init before the first refreshList call, which reads it through setInfoVO; the
     * button listeners also write to it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_today;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("定制今日模块");
        findViewById(R.id.navBack).setOnClickListener(this);
        openListView = (NoScrollListView) findViewById(R.id.id_setting_today_opened_listView);
        closeListView = (NoScrollListView) findViewById(R.id.id_setting_today_closed_listView);
        // The boolean fixes which list an adapter serves, and so the button label and the values
        // its click writes.
        openAdapter = new MyAdapter(this, openList, true);
        closeAdapter = new MyAdapter(this, closeList, false);
        openListView.setAdapter(openAdapter);
        closeListView.setAdapter(closeAdapter);
        // This has to run before refreshList below, or setInfoVO would get a null preferences
        // object.
        sharedPreferences = AppContext.getContext().getSharedPreferences("logonContext", Context.MODE_PRIVATE);
        refreshList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }

    /**
     * Clears both lists, re-sorts every applicable module into one of them, toggles each section
     * header, then notifies both adapters; it runs on startup and after every button click.
     */
    private void refreshList() {
        openList.clear();
        closeList.clear();
        new ArrayList<>();
        // The order of these calls sets the row order inside each list.
        setInfoVO(TodayType.news.getImage(), TodayType.news.getName(), TodayType.news.getId(), sharedPreferences);
        setInfoVO(TodayType.sign.getImage(), TodayType.sign.getName(), TodayType.sign.getId(), sharedPreferences);
        setInfoVO(TodayType.daily.getImage(), TodayType.daily.getName(), TodayType.daily.getId(), sharedPreferences);
        setInfoVO(TodayType.shenpi.getImage(), TodayType.shenpi.getName(), TodayType.shenpi.getId(), sharedPreferences);
        setInfoVO(TodayType.check.getImage(), TodayType.check.getName(), TodayType.check.getId(), sharedPreferences);
        // The target module is offered only to users whose type is not Master; online, below, only
        // to Master users, so neither user type ever sees both.
        if (!AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            setInfoVO(TodayType.target.getImage(), TodayType.target.getName(), TodayType.target.getId(), sharedPreferences);
        }
        setInfoVO(TodayType.study.getImage(), TodayType.study.getName(), TodayType.study.getId(), sharedPreferences);
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            setInfoVO(TodayType.online.getImage(), TodayType.online.getName(), TodayType.online.getId(), sharedPreferences);
        }
        // A section header is hidden when its list is empty, for example when every module is
        // enabled and the disabled list has no rows.
        if (openList.size() == 0) {
            findViewById(R.id.id_setting_today_opened_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_setting_today_opened_text).setVisibility(View.VISIBLE);
        }
        if (closeList.size() == 0) {
            findViewById(R.id.id_setting_today_closed_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_setting_today_closed_text).setVisibility(View.VISIBLE);
        }
        // Both adapters are notified because a single click takes a row out of one list and puts
        // it into the other.
        openAdapter.notifyDataSetChanged();
        closeAdapter.notifyDataSetChanged();
    }

    /**
     * 设置到对应的List中
     */
    private void setInfoVO(int iamgeId, String name, String key, SharedPreferences sharedPreferences) {
        // Wraps one module's icon, label and key in a VO and adds it to exactly one of the two
        // lists.
        SettingTodayInfoVO vo = new SettingTodayInfoVO();
        vo.iamgeId = iamgeId;
        vo.name = name;
        vo.key = key;
        // Enabled requires both checks. Example: the logonContext value for "today_sign" is
        // missing, so it reads as true, and the SPUtiles value is false, so the row goes to
        // openList. If either check fails, the row goes to closeList.
        if (getShareBoolean(sharedPreferences, key) && !SPUtiles.getBoolean(this, vo.key))
            openList.add(vo);
        else
            closeList.add(vo);
    }


    /**
     * A key that has never been written reads as true, so the first check passes for any module
     * that has never been toggled.
     */
    public boolean getShareBoolean(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.getBoolean(key, true);
    }


    /**
     * Binds one module row with its icon, name and a button; the isOpen flag picks the button text
     * and the values written on click.
     */
    private class MyAdapter extends SimpleBaseAdapter<SettingTodayInfoVO> {

        private boolean isOpen;

        public MyAdapter(Context context, List<SettingTodayInfoVO> data, boolean isOpen) {
            super(context, data);
            this.isOpen = isOpen;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_setting_today;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Views are recycled, so the icon, text and click listener are all set again on every
            // bind. Each listener captures this position's VO.
            final SettingTodayInfoVO vo = getItem(position);
            ImageView image = (ImageView) holder.getView(R.id.item_setting_today_iamge);
            TextView name = (TextView) holder.getView(R.id.item_setting_today_name);
            Button button = (Button) holder.getView(R.id.item_setting_today_button);
            image.setImageResource(vo.iamgeId);
            name.setText(vo.name);
            if (isOpen) {
                button.setText("关闭");
            } else {
                button.setText("开启");
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing a row (isOpen true) commits false to logonContext and stores true
                    // through SPUtiles; opening it does the reverse. Either write on its own would
                    // move the row to the disabled list, so both are needed to enable it again.
                    sharedPreferences.edit().putBoolean(vo.key, !isOpen).commit();
                    SPUtiles.setBoolean(SettingTodayActivity.this, vo.key, isOpen);
                    // Rebuilding after the write puts the clicked row into the other list and
                    // flips its button label.
                    refreshList();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row: icon resource, label and the key used in both preference stores.
     */
    private class SettingTodayInfoVO {
        public int iamgeId;
        public String name;
        public String key;
    }


    /**
     * Each constant holds a key string, a drawable, a display name and a second label. The key
     * doubles as the preference key in setInfoVO, so renaming a key drops any saved on/off state
     * for that module.
     */
    public enum TodayType {
        news("today_news", R.drawable.today_news_icon, "今日动态", "今日动态"),
        performance("today_performance", R.drawable.today_performance_icon, "业绩看板", "业绩看板"),
        bill("today_bill", R.drawable.today_bill_icon, "今日消费", "今日消费"),
        book("today_book", R.drawable.today_book_icon, "今日预约", "今日预约"),
        file("today_file", R.drawable.today_file_icon, "护理日志", "护理日志"),
        birthday("today_client", R.drawable.today_client_icon, "客户关怀", "客户关怀"),
        lost("today_lost", R.drawable.today_lose_custom_icon, "失客预警", "失客预警"),
        sign("today_sign", R.drawable.today_signin_icon, "今日签到", "今日签到"),
        shenpi("today_shenpi", R.drawable.submit_approve_icon, "呈报审批", "呈报审批"),
        daily("today_daily", R.drawable.today_daily_icon, "今日日报", "今日日报"),
        invite("today_invite", R.drawable.today_invite_icon, "邀约回访", "邀约回访"),
        add("today_add", R.drawable.add_icon, "添加", ""),
        staff("today_staff", R.drawable.beautician_job_staff_icon, "员工", "员工"),
        arrange("today_arrange", R.drawable.arrange_design, "排班", "排班"),
        check("today_check", R.drawable.work_icon, "工作检查", "工作检查"),
        target("today_target", R.drawable.beautician_job_target_icon, "目标", "目标"),
        yucard("today_yucard", R.drawable.custom_card, "余卡查询", "余卡查询"),
        clients("today_clients", R.drawable.custom_all, "全部客户", "全部客户"),
        singkek("today_singkek", R.drawable.custom_add, "新客查询", "新客查询"),
        six("today_six", R.drawable.custom_six, "六期状态", "六期状态"),
        arrears("today_arrears", R.drawable.custom_own, "欠款客户", "欠款客户"),
        efficiency("today_efficiency", R.drawable.beautician_job_performance_icon, "绩效", "绩效"),
        stock("today_stock", R.drawable.beautician_job_stock_icon, "库存", ""),
        cost("today_cost", R.drawable.approval_cost, "费用", "费用"),
        evaluate("today_evaluate", R.drawable.today_comment, "顾客评价", "统计"),
        shop("today_shop", R.drawable.shop_design, "店铺设置", ""),
        mission("today_mission", R.drawable.beautician_job_price_icon, "日常任务", ""),
        study("today_study", R.drawable.study_icon, "美软学堂", ""),
        online("today_online", R.drawable.today_bill_icon, "人才招聘", ""),
        buy("today_buy", R.drawable.bug_money, "购买礼币", ""),

        cashier("today_cashier", R.drawable.beautician_job_cashier_icon, "收银台", ""),
        tariff("today_tariff", R.drawable.beautician_job_price_icon, "价目表", "价目表"),
        open("today_open", R.drawable.open_account, "开户", "开户"),
        report("today_report", R.drawable.consumption_slip, "报表专区", ""),
        consultation("today_consultation", R.drawable.consultation_sheet, "咨询单", "顾客咨询单"),
        individual("today_individual", R.drawable.individual_consumption, "散客消费", "散客消费"),
        cash("today_cash", R.drawable.cash_register, "收银", "收银"),
        card("today_card", R.drawable.consumption_card, "耗卡", "耗卡"),
        punch("today_punch", R.drawable.consumption_punch, "划卡", ""),
        consumption("today_consumption", R.drawable.consumption_slip, "消费单", "消费单"),
        merchar("today_merchar", R.drawable.custom_all, "商品管理", ""),
        count("today_count", R.drawable.beautician_job_statistics_icon, "统计", "统计"),
        more("today_more", R.drawable.more, "更多", "");

        private final String id;
        private final int image;
        private final String name;
        /**
         * The second label; for several constants, such as add, stock and more, it is the empty
         * string, and for a few, such as evaluate, it differs from the name.
         */
        private final String integers;

        TodayType(String id, int image, String name, String integers) {
            this.id = id;
            this.image = image;
            this.name = name;
            this.integers = integers;
        }

        public String getIntegers() {
            return integers;
        }

        public int getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        /**
         * Looks up a constant by exact, case-sensitive key. Keys do not always match constant
         * names: "today_client" returns birthday. Passing null throws NullPointerException,
         * because a switch on a String dereferences it.
         */
        public static TodayType getTodayType(String id) {
            TodayType type;
            switch (id) {
                case "today_news":
                    type = news;
                    break;
                case "today_performance":
                    type = performance;
                    break;
                case "today_bill":
                    type = bill;
                    break;
                case "today_book":
                    type = book;
                    break;
                case "today_file":
                    type = file;
                    break;
                case "today_client":
                    type = birthday;
                    break;
                case "today_lost":
                    type = lost;
                    break;
                case "today_sign":
                    type = sign;
                    break;
                case "today_daily":
                    type = daily;
                    break;
                case "today_invite":
                    type = invite;
                    break;
                case "today_shenpi":
                    type = shenpi;
                    break;
                case "today_staff":
                    type = staff;
                    break;
                case "today_add":
                    type = add;
                    break;
                case "today_check":
                    type = check;
                    break;
                case "today_target":
                    type = target;
                    break;
                case "today_yucard":
                    type = yucard;
                    break;
                case "today_clients":
                    type = clients;
                    break;
                case "today_singkek":
                    type = singkek;
                    break;
                case "today_six":
                    type = six;
                    break;
                case "today_arrears":
                    type = arrears;
                    break;
                case "today_efficiency":
                    type = efficiency;
                    break;
                case "today_stock":
                    type = stock;
                    break;
                case "today_cost":
                    type = cost;
                    break;
                case "today_cashier":
                    type = cashier;
                    break;
                case "today_tariff":
                    type = tariff;
                    break;
                case "today_open":
                    type = open;
                    break;
                case "today_report":
                    type = report;
                    break;
                case "today_consultation":
                    type = consultation;
                    break;
                case "today_individual":
                    type = individual;
                    break;
                case "today_cash":
                    type = cash;
                    break;
                case "today_card":
                    type = card;
                    break;
                case "today_consumption":
                    type = consumption;
                    break;
                case "today_arrange":
                    type = arrange;
                    break;
                case "today_count":
                    type = count;
                    break;
                case "today_more":
                    type = more;
                    break;
                case "today_study":
                    type = study;
                    break;
                case "today_online":
                    type = online;
                    break;
                case "today_evaluate":
                    type = evaluate;
                    break;
                case "today_buy":
                    type = buy;
                    break;

                case "today_shop":
                    type = shop;
                    break;

                case "today_mission":
                    type = mission;
                    break;

                case "today_punch":
                    type = punch;
                    break;
                case "today_merchar":
                    type = merchar;
                    break;
                // Any key with no case, including an empty string, falls back to news instead of
                // failing. Callers therefore cannot tell a bad key from a real news key, and a new
                // constant needs its own case here or it resolves to news.
                default:
                    type = news;
                    break;
            }
            return type;
        }
    }

}
