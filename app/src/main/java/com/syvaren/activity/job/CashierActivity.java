/*
 * Builds a grid of tiles that launch cashier, work-check or rostering screens, with the set of
 * tiles chosen by the "type" intent extra. init assembles JobClassInfoVO entries (label, icon,
 * target activity) in display order and hands them to MyGridAdapter. Each cashier tile shows
 * either its own drawable or the shared nor_icon180 placeholder, depending on whether
 * SPApplication.integers contains the tile's label. The click handler reads that icon back to
 * decide between launching the target and showing a toast, and uses the icon id again to pick the
 * extras it sends. For one tile and one user type, storeWindow puts a store picker in front of the
 * launch.
 */
package com.syvaren.activity.job;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.activity.job.cashier.ConsumeBillActivity;
import com.syvaren.activity.job.cashier.CustomActivity;
import com.syvaren.activity.job.cashier.OpenAccountActivity;
import com.syvaren.activity.job.cashier.childcashier.InConSutionActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.vo.job.JobClassInfoVO;

import java.util.ArrayList;
import java.util.List;

public class CashierActivity extends BaseActivity {
    /**
     * Each of these lists receives a single label in init and is then passed to containsAll, so
     * each check only asks whether SPApplication.integers holds that one label; privname carries
     * "顾客咨询单" and inConSution carries "散客消费".
     */
    private List<String> consume = new ArrayList<String>();
    private List<String> usercard = new ArrayList<String>();
    private List<String> cashier = new ArrayList<String>();
    private List<String> open = new ArrayList<String>();
    private List<String> privname = new ArrayList<String>();
    private List<String> inConSution = new ArrayList<String>();
    private GridView mGridView;
    private MyGridAdapter mAdapter;
    /**
     * Raw "type" extra: null selects the cashier menu, and "check" or "arrange" select the
     * web-backed menus; any other value sets no title and leaves the grid empty.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashier;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        // Tiles appear in the grid in the order they are added to this list below.
        List<JobClassInfoVO> mList = new ArrayList<JobClassInfoVO>();
        type = getIntent().getStringExtra("type");
        if (type != null) {
            // Both check tiles and both arrange tiles target WmdWebActivity; the click handler
            // tells them apart only by icon id, which it maps to a "url" extra.
            if (type.equals("check")) {
                ((TextView) findViewById(R.id.head_title)).setText("工作检查");
                mList.add(getJobClassInfoVO("检查模板", R.drawable.check_design,
                        WmdWebActivity.class));
                mList.add(getJobClassInfoVO("检查详情", R.drawable.check_info,
                        WmdWebActivity.class));
            } else if (type.equals("arrange")) {
                ((TextView) findViewById(R.id.head_title)).setText("排班");
                mList.add(getJobClassInfoVO("班次设置", R.drawable.arrange_banci,
                        WmdWebActivity.class));
                mList.add(getJobClassInfoVO("排班详情", R.drawable.arrange_listinfo, WmdWebActivity.class));
            }
        } else {
            ((TextView) findViewById(R.id.head_title)).setText("收银台");
            consume.add("消费单");
            // This pattern repeats for every cashier tile: a label found in SPApplication.integers
            // gets its own icon, otherwise nor_icon180. The tile is added either way, and the
            // placeholder icon is what later blocks the launch.
            if (SPApplication.integers.containsAll(consume)) {
                mList.add(getJobClassInfoVO("消费单",
                        R.drawable.cashier_consume_bill,
                        ConsumeBillActivity.class));
            } else {
                mList.add(getJobClassInfoVO("消费单", R.drawable.nor_icon180,
                        ConsumeBillActivity.class));
            }
            // There are three cases here: beauty mode adds only "耗卡"; otherwise, unless the user
            // type equals Amaldar's id or "S1213", four tiles are added; for those two user types
            // this block adds nothing. Example: a non-beauty Amaldar user sees only "消费单" and
            // "顾客咨询单".
            if (AppUtil.isBeauty()) {
                usercard.add("耗卡");
                if (SPApplication.integers.containsAll(usercard)) {
                    mList.add(getJobClassInfoVO("耗卡",
                            R.drawable.cashier_use_card, CustomActivity.class));
                } else {
                    mList.add(getJobClassInfoVO("耗卡", R.drawable.nor_icon180,
                            CustomActivity.class));
                }
            } else if(!AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId()) && !AppContext.getContext().getUserType().equals("S1213")){
                open.add("开户");
                if (SPApplication.integers.containsAll(open)) {
                    mList.add(getJobClassInfoVO("开户",
                            R.drawable.cashier_open_account,
                            OpenAccountActivity.class));
                } else {
                    mList.add(getJobClassInfoVO("开户", R.drawable.nor_icon180,
                            OpenAccountActivity.class));
                }
                usercard.add("耗卡");
                if (SPApplication.integers.containsAll(usercard)) {
                    mList.add(getJobClassInfoVO("耗卡",
                            R.drawable.cashier_use_card, CustomActivity.class));
                } else {
                    mList.add(getJobClassInfoVO("耗卡", R.drawable.nor_icon180,
                            CustomActivity.class));
                }
                // "收银" shares CustomActivity with "耗卡" and "顾客咨询单"; the click handler separates
                // the three by the "type" extra it derives from the icon id.
                cashier.add("收银");
                if (SPApplication.integers.containsAll(cashier)) {
                    mList.add(getJobClassInfoVO("收银", R.drawable.cashier_recharge,
                            CustomActivity.class));
                } else {
                    mList.add(getJobClassInfoVO("收银", R.drawable.nor_icon180,
                            CustomActivity.class));
                }
                inConSution.add("散客消费");
                if (SPApplication.integers.containsAll(inConSution)) {
                    mList.add(getJobClassInfoVO("散客消费",
                            R.drawable.cashier_consume_indi,
                            InConSutionActivity.class));
                } else {
                    mList.add(getJobClassInfoVO("散客消费",
                            R.drawable.nor_icon180,
                            InConSutionActivity.class));
                }
            }
            privname.add("顾客咨询单");
            if (SPApplication.integers.containsAll(privname)) {
                mList.add(getJobClassInfoVO("顾客咨询单",
                        R.drawable.cashier_consulate,
                        CustomActivity.class));
            } else {
                mList.add(getJobClassInfoVO("顾客咨询单", R.drawable.nor_icon180,
                        CustomActivity.class));
            }
        }
        // The adapter receives the list as built above, and nothing in this class adds to it
        // afterwards.
        mGridView = (GridView) findViewById(R.id.id_cashier_gridView);
        mAdapter = new MyGridAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Bundles a label, an icon resource and a target activity class into one tile entry; classid
     * is a raw Class, so the click handler hands it straight to Intent.setClass.
     */
    private JobClassInfoVO getJobClassInfoVO(String name, int imageId, Class classid) {
        JobClassInfoVO vo = new JobClassInfoVO();
        vo.name = name;
        vo.imageId = imageId;
        vo.classId = classid;
        return vo;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // navBack is the only view this class registers with this listener, and it closes the
        // screen.
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Renders one tile per JobClassInfoVO and attaches the launch logic to each tile view.
     */
    private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {
        public MyGridAdapter(Context context, List<JobClassInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_jobclass_cashier;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final JobClassInfoVO vo = getItem(position);
            final ImageView imageView = holder.getView(R.id.id_job_grid_image);
            TextView textView = holder.getView(R.id.id_job_grid_text);
            // The icon comes from vo.imageId, so a gated tile displays nor_icon180 here, and the
            // click handler relies on exactly that.
            imageView.setImageDrawable(AppContext.getContext().getResources().getDrawable(vo.imageId));
            textView.setText(vo.name);
            // A new listener is set on every bind, so a recycled view always launches the entry at
            // its current position, which is captured through the final locals.
            convertView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Comparing ConstantState tells whether the shown image was loaded from
                    // nor_icon180; if it was, the tile is locked and only the toast appears.
                    // Giving an enabled tile the nor_icon180 icon would therefore lock it.
                    if (imageView.getDrawable().getConstantState() != AppContext.getContext().getResources().getDrawable(R.drawable.nor_icon180).getConstantState()) {
                        Intent intent = new Intent();
                        intent.setClass(CashierActivity.this, vo.classId);
                        // Every launch carries isShare="No", whatever the target activity is.
                        intent.putExtra("isShare", "No");
                        // Extras are chosen by icon id, not by label. "消费单" and "散客消费" match none
                        // of these branches, so they launch with neither a "type" nor a "url"
                        // extra.
                        if (vo.imageId == R.drawable.cashier_use_card) {//收银耗卡
                            intent.putExtra("type", "use_card");
                        } else if (vo.imageId == R.drawable.cashier_recharge) {//收银
                            intent.putExtra("type", "recharge");
                        } else if (vo.imageId == R.drawable.cashier_consulate) {//顾客咨询单
                            intent.putExtra("type", "consultation");
                        }
                        //工作检查
                        else if (vo.imageId == R.drawable.check_design) {//检查模板
                            intent.putExtra("url", "http://portal.example:8009/Check/Template");
                        } else if (vo.imageId == R.drawable.check_info) {//检查详情
                            intent.putExtra("url", "http://portal.example:8009/check/resultlist");
                        }
                        //排班
                        else if (vo.imageId == R.drawable.arrange_banci) {//班次设置
                            intent.putExtra("url", "http://portal.example:8009/roster/templatelist");
                        } else if (vo.imageId == R.drawable.arrange_moban) {//排班模版
                            intent.putExtra("url", "http://portal.example:8009/Roster/RosterUser");
                        } else if (vo.imageId == R.drawable.arrange_listinfo) {//排班详情
                            intent.putExtra("url", "http://portal.example:8009/Roster/RosterDetailLIst");
                        }
                        // Only "散客消费" can get a store picker, and only for Master users; in every
                        // other case the intent starts at once.
                        if (vo.imageId == R.drawable.cashier_consume_indi) {//散客消费
                            if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                                storeWindow(context, intent);
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        AppToast.show("抱歉，收银版不能使用此功能，请购买店务版或以上版本");
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Shows a dialog that lists the user's stores by name. Tapping a row adds that store's storeid
     * to the given intent and starts it through context, so the launch happens only on a tap, and
     * closing the dialog without a choice launches nothing.
     */
    private void storeWindow(Context context, final Intent intent) {
        // The stores are copied into a local list so that the dialog's which index points into the
        // same list the adapter displays.
        final List<StoreInfoVO> stores = new ArrayList<>();
        stores.addAll(AppContext.getContext().getUserVO().storeList);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<StoreInfoVO>(this, stores) {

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
                        // which is the tapped row's position in stores; for example, tapping the
                        // second row sends stores.get(1).storeid.
                        intent.putExtra("storeid", stores.get(which).storeid);
                        context.startActivity(intent);
                    }
                }).create();
        dialog.show();
    }

}
