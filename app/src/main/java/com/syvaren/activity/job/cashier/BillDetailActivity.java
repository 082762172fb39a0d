/*
 * Shows one consumption bill, fetched by the consumeid from the launching Intent, and lets staff
 * act on it: void or cancel it, open the audit or checkout screens, capture a customer signature,
 * and attach receipt photos in two slots. queryDetailTask is the hub. It posts the id, parses the
 * JSON into the shared vo field, and then redraws the screen: updateVO fills the text, buttons and
 * lists only on full refreshes, while updateGridView redraws the signature and photo slots every
 * time. The upload and delete calls end by calling queryDetailTask again, and so does a cancel of
 * an S2103 bill; a cancel of any other status closes the screen instead. The typecode, statuscode
 * and confirmor fields set by updateVO decide what the two action buttons do. One WaitDialog
 * instance is created by whichever request runs first and is reused by all later requests.
 */
package com.syvaren.activity.job.cashier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.activity.custom.CustomDetailActivity;
import com.syvaren.activity.job.cashier.childcashier.ConSutionActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.LinePathView;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;
import com.syvaren.vo.bill.BillDetailInfoVO;
import com.syvaren.vo.bill.BillDetail_CommissionInfoVO;
import com.syvaren.vo.bill.BillDetail_DetailInfoVO;
import com.syvaren.vo.bill.BillDetail_ModeInfoVO;
import com.syvaren.vo.bill.CheckEvent;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends MPermissionsActivity, whose permission grants arrive in permissionSuccess; the signature
 * save path relies on that callback instead of writing the file directly in onClick.
 */
public class BillDetailActivity extends MPermissionsActivity {

    /**
     * Adapter for the receipt-photo slots; it is bound to mList, so updateGridView only has to
     * refill that list and notify it.
     */
    private MyAdapter mAdapter;
    private NoScrollGridView mGridView;
    /**
     * After each query, updateGridView refills this to exactly two entries; blank ImageURLInfoVO
     * objects stand for empty slots, which open the upload dialog when tapped.
     */
    private List<ImageURLInfoVO> mList = new ArrayList<>();
    private LinePathView linePathView;
    /**
     * Bill id read from the launching Intent in init; it is sent with the detail query, both
     * uploads and the cancel request.
     */
    private String consumeid;
    private RelativeLayout signRelative;
    /**
     * Last parsed detail response; it stays null until the first query succeeds, which the
     * signature click handler checks for.
     */
    private BillDetailInfoVO vo;
    /**
     * Shared progress dialog, built on first use by whichever request method runs first and reused
     * by all later requests.
     */
    public WaitDialog loading = null;
    /**
     * statuscode, typecode and confirmor are copied from the response in updateVO and steer the
     * button handlers in onClick; they stay null until a full refresh has completed.
     */
    private String statuscode;
    private String typecode;
    private String confirmor;
    /**
     * Raw JSON of the last detail response, kept so it can be handed unchanged to
     * ConSutionActivity.
     */
    private String voString;
    /**
     * Built in init; imageChooseItem uses it to ask for the camera permission on API 24 and later
     * before a receipt photo is taken.
     */
    private CheckPermission checkPermission;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billdetail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registering here is paired with unregistering in onDestroy; while registered, CheckEvent
        // posts reach onEventMainThread.
        EventBus.getDefault().register(this);
        // The activity itself is the click listener for these views; the handling is in onClick.
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("消费详情");
        findViewById(R.id.id_billdetail_confirm).setOnClickListener(this);
        findViewById(R.id.id_billshe_confirm).setOnClickListener(this);
        findViewById(R.id.id_billsign_custom_layout).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.detele).setOnClickListener(this);
        findViewById(R.id.signclose).setOnClickListener(this);
        // Drawing pad for the customer signature, set to draw black strokes on a white background.
        linePathView = (LinePathView) findViewById(R.id.linepath);
        linePathView.setPenColor(AppContext.getContext().getResources().getColor(R.color.black));
        linePathView.setBackColor(Color.WHITE);
        signRelative = (RelativeLayout) findViewById(R.id.signRelative);
        signRelative.setOnClickListener(this);
        // consumeid must be read before queryDetailTask runs below, since it is the one parameter
        // every detail request sends.
        consumeid = getIntent().getStringExtra("consumeid");
        mGridView = (NoScrollGridView) findViewById(R.id.id_billdetail_grid);
        // The adapter is attached while mList is still empty; the slots appear once the first
        // query fills the list.
        mAdapter = new MyAdapter(this,mList);
        mGridView.setAdapter(mAdapter);
        // The first load passes true so updateVO fills the whole screen, not only the signature
        // and photo slots.
        queryDetailTask(true);
        // This class's permissionSuccess only has work for code 2, so this code 1 request starts
        // nothing from this class.
        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        // Callback used by imageChooseItem: a grant opens the camera through CropImageUtils, a
        // refusal only shows a toast.
        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess() {
                CropImageUtils.getInstance().takePhoto(BillDetailActivity.this);
            }

            @Override
            public void negativeButton() {
                Toast.makeText(BillDetailActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches the clicks registered in init; the two action buttons act according to the
        // statuscode and typecode saved by updateVO.
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
            case R.id.id_billdetail_confirm:
                // When the type is S1809 or S1802 and the status is S2103, voiding moves to
                // CancelCardActivity, whose result returns to onActivityResult under request code
                // 6160; otherwise chooseItem offers the cancel call directly.
                if ((typecode.equals("S1809") || typecode.equals("S1802")) && statuscode.equals("S2103")){
                    Intent intent = new Intent(this,CancelCardActivity.class);
                    intent.putExtra("consumeid",consumeid);
                    startActivityForResult(intent,6160);
                }else {
                    chooseItem();
                }
                break;
            case R.id.id_billshe_confirm:
                // Status S2102 opens ConSutionActivity with the full response JSON; every other
                // status opens AuditActivity with the confirmor name.
                if (statuscode.equals("S2102")){
                    Intent intent = new Intent(this,ConSutionActivity.class);
                    intent.putExtra("vo",voString);
                    intent.putExtra("statuscode",statuscode);
                    intent.putExtra("consumeid",consumeid);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this,AuditActivity.class);
                    intent.putExtra("confirmor",confirmor);
                    intent.putExtra("consumeid",consumeid);
                    startActivity(intent);
                }
                break;
            case R.id.id_billsign_custom_layout:
                // Every branch shows the signature panel; only when a signature is already stored
                // are the button layout and the hint hidden as well.
                if (vo != null) {
                    if (vo.consumesign != null) {
                        findViewById(R.id.buttonLayout).setVisibility(View.GONE);
                        findViewById(R.id.signts).setVisibility(View.INVISIBLE);
                        signRelative.setVisibility(View.VISIBLE);
                    }else {
                        signRelative.setVisibility(View.VISIBLE);
                    }
                }else {
                    signRelative.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.detele:
                linePathView.clear();
                break;
            case R.id.save:
                // Saving first requests a permission with code 2; the signature is written to a
                // file and uploaded only in permissionSuccess after the grant.
                requestPermission(new String[]{ Manifest.permission.READ_PHONE_STATE },2);
                break;
            case R.id.signclose:
                signRelative.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Offers a two-item list whose first label depends on status (作废 for S2103, 撤销 otherwise);
     * only the first item calls cancelCardTask, the second just closes the dialog.
     */
    private void chooseItem() {
        final AlertDialog logoutDialog;
        String typename = statuscode.equals("S2103") ? "作废" : "撤销";
        logoutDialog = new AlertDialog.Builder(BillDetailActivity.this).setItems(new String[]{typename, "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    cancelCardTask(consumeid);
                }
            }
        }).create();
        logoutDialog.show();
    }

    /**
     * Fills the text fields and the three detail lists from a response and decides which action
     * buttons show. It runs only on full refreshes (isFirst true), so the listeners and adapters
     * set here are not rebuilt after uploads or deletes.
     */
    private void updateVO(final BillDetailInfoVO vo){
        typecode = vo.typecode;
        statuscode = vo.statuscode;
        confirmor = vo.confirmor;
        // For S2103 and S2102, users who are neither beauty nor reception staff get relabelled
        // buttons; under S2103 the first button is hidden once examstatus reads 审核通过. Beauty and
        // reception users keep the layout's visibility. Any other status hides both buttons.
        if (vo.statuscode.equals("S2103")){
            if (!AppUtil.isBeauty() && !AppUtil.isReception()){
                ((Button) findViewById(R.id.id_billdetail_confirm)).setText("作废");
                ((Button) findViewById(R.id.id_billshe_confirm)).setText("审核");
                if (vo.examstatus.equals("审核通过")){
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.id_billdetail_confirm).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.id_billshe_confirm).setVisibility(View.VISIBLE);
            }
        }else if (vo.statuscode.equals("S2102")){
            if (!AppUtil.isBeauty() && !AppUtil.isReception()){
                ((Button) findViewById(R.id.id_billdetail_confirm)).setText("撤销");
                ((Button) findViewById(R.id.id_billshe_confirm)).setText("结账");
                findViewById(R.id.id_billdetail_confirm).setVisibility(View.VISIBLE);
                findViewById(R.id.id_billshe_confirm).setVisibility(View.VISIBLE);
            }
        }else {
            findViewById(R.id.id_billdetail_confirm).setVisibility(View.GONE);
            findViewById(R.id.id_billshe_confirm).setVisibility(View.GONE);
        }
        // custtype 0 hides the customer link, and 1 makes the customer row open
        // CustomDetailActivity with custid. Any other value leaves custtypename null, and a null
        // text shows as empty in the type label.
        String custtypename = null;
        if (vo.custtype.equals("0")){
            custtypename = "散客";
            findViewById(R.id.id_billdetail_custom).setVisibility(View.INVISIBLE);
        }else if (vo.custtype.equals("1")){
            custtypename = "会员";
            findViewById(R.id.id_billdetail_custom_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BillDetailActivity.this,CustomDetailActivity.class);
                    intent.putExtra("custid",vo.custid+"");
                    startActivity(intent);
                }
            });
        }

        // The arrow and the click-through to CgDetailActivity appear only for roles other than
        // beauty, consultant and reception, and only when the bill has at least one commission
        // entry.
        if (AppUtil.isBeauty() || AppUtil.isConsultant() || AppUtil.isReception()){
            findViewById(R.id.rightIcon).setVisibility(View.GONE);
        }else {
            if (vo.commissionlist.size() > 0) {
                findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
                findViewById(R.id.id_billdetail_yeji_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BillDetailActivity.this, CgDetailActivity.class);
                        intent.putExtra("consumeid", consumeid);
                        intent.putExtra("type", vo.type);
                        startActivity(intent);
                    }
                });
            } else {
                findViewById(R.id.rightIcon).setVisibility(View.GONE);
            }
        }

        ((TextView)findViewById(R.id.consumeno)).setText(vo.consumeno+"");
        ((TextView)findViewById(R.id.consumetype)).setText(vo.type+"");
        ((TextView)findViewById(R.id.consumetime)).setText(vo.transtime+"");

        // Joins item names with commas, e.g. names A, B, C give "A,B,C"; an empty list leaves it
        // null, and the detail field is then set to an empty string below.
        String detailname = null;
        for (int i = 0 ; i < vo.detaillist.size() ; i++){
            if (vo.detaillist.size() == 1){
                detailname = vo.detaillist.get(i).name;
            }else {
                if (i == 0){
                    detailname = vo.detaillist.get(i).name;
                }else {
                    detailname = detailname+","+vo.detaillist.get(i).name;
                }
            }
        }
        // Same comma joining for staff names; an empty commission list leaves beautnames null, and
        // that null is passed to handleStartListTextView as it is.
        String beautnames = null;
        for (int i = 0 ; i < vo.commissionlist.size() ; i++){
            if (vo.commissionlist.size() == 1){
                beautnames = vo.commissionlist.get(i).beautname;
            }else {
                if (i == 0){
                    beautnames = vo.commissionlist.get(i).beautname;
                }else {
                    beautnames = beautnames+","+vo.commissionlist.get(i).beautname;
                }
            }
        }
        if (detailname == null){
            ((TextView)findViewById(R.id.consumedetail)).setText("");
        }else {
            ((TextView)findViewById(R.id.consumedetail)).setText(StringUtil.handleStartListTextView(detailname,26,288)+"");
        }
        ((TextView)findViewById(R.id.consumestaff)).setText(StringUtil.handleStartListTextView(beautnames,26,288)+"");
        ((TextView)findViewById(R.id.consumepeople)).setText(vo.confirmor+"");
        ((TextView)findViewById(R.id.consumestore)).setText(AppContext.getContext().getUserVO().storename+"");

        ((TextView)findViewById(R.id.id_billdetail_custtype)).setText(custtypename);
        ((TextView)findViewById(R.id.id_billdetail_name)).setText(vo.name);
        ((TextView)findViewById(R.id.id_billdetail_consumeno)).setText(vo.consumeno);
        ((TextView)findViewById(R.id.id_billdetail_transtime)).setText(vo.transtime);
        ((TextView)findViewById(R.id.id_billdetail_type)).setText(vo.type);
        ((TextView)findViewById(R.id.id_billdetail_status)).setText(vo.status);
        ((TextView)findViewById(R.id.id_billdetail_amount)).setText(com.syvaren.apputil.StringUtil.formalMoney(vo.amount)+"元");
        ((TextView)findViewById(R.id.id_billdetail_confirmor)).setText(vo.confirmor);
        ((TextView)findViewById(R.id.id_billdetail_peoplenum)).setText(vo.peoplenum+"人");
        ((TextView)findViewById(R.id.id_billdetail_remark)).setText(vo.remark);
        ((TextView)findViewById(R.id.id_billdetail_examstatus)).setText(vo.examstatus);
        ((TextView)findViewById(R.id.id_billdetail_examcontent)).setText(vo.examcontent);

        // Each of the three lists uses SimpleBaseAdapter, which inflates the layout from
        // getItemResource and supplies a holder for finding the row's views.
        NoScrollListView detaillistView = (NoScrollListView) findViewById(R.id.id_billdetail_detaillist);
        detaillistView.setAdapter(new SimpleBaseAdapter<BillDetail_DetailInfoVO>(this,vo.detaillist) {
            @Override
            public int getItemResource() {
                return R.layout.item_billdetail_detail;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BillDetail_DetailInfoVO detailInfoVO = getItem(position);
                TextView name = (TextView) holder.getView(R.id.billdetail_detail_name);
                TextView price = (TextView) holder.getView(R.id.billdetail_detail_price);
                TextView discount = (TextView) holder.getView(R.id.billdetail_detail_discount);
                TextView disprice = (TextView) holder.getView(R.id.billdetail_detail_disprice);
                TextView quantity = (TextView) holder.getView(R.id.billdetail_detail_quantity);
                TextView type = (TextView) holder.getView(R.id.billdetail_detail_type);
                TextView mode = (TextView) holder.getView(R.id.billdetail_detail_mode);
                name.setText(detailInfoVO.name);
                price.setText(com.syvaren.apputil.StringUtil.formalMoney(detailInfoVO.price)+"元");
                discount.setText(detailInfoVO.discount+"折");
                disprice.setText(com.syvaren.apputil.StringUtil.formalMoney(detailInfoVO.disprice)+"元");
                // A quantity of -99 is shown as 不限 instead of a count; any other value is shown
                // followed by 次.
                if (detailInfoVO.quantity == -99){
                    quantity.setText("不限");
                }else {
                    quantity.setText(detailInfoVO.quantity+"次");
                }
                type.setText(detailInfoVO.type);
                mode.setText(detailInfoVO.mode);
                return convertView;
            }
        });

        NoScrollListView modelistView = (NoScrollListView) findViewById(R.id.id_billdetail_modelist);
        modelistView.setAdapter(new SimpleBaseAdapter<BillDetail_ModeInfoVO>(this,vo.modelist) {
            @Override
            public int getItemResource() {
                return R.layout.item_billdetail_mode;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BillDetail_ModeInfoVO modeInfoVO = getItem(position);
                TextView mode = (TextView) holder.getView(R.id.billdetail_mode_mode);
                TextView amount = (TextView) holder.getView(R.id.billdetail_mode_amount);
                mode.setText(modeInfoVO.mode);
                amount.setText(com.syvaren.apputil.StringUtil.formalMoney(modeInfoVO.amount)+"元");
                return convertView;
            }
        });

        // Bound to the same vo.commissionlist that decided the arrow's visibility above.
        NoScrollListView commissionlistView = (NoScrollListView) findViewById(R.id.id_billdetail_commissionlist);
        commissionlistView.setAdapter(new SimpleBaseAdapter<BillDetail_CommissionInfoVO>(this,vo.commissionlist) {
            @Override
            public int getItemResource() {
                return R.layout.item_billdetail_commission;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                BillDetail_CommissionInfoVO commissionInfoVO = getItem(position);
                TextView beautname = (TextView) holder.getView(R.id.billdetail_commission_beautname);
                TextView position1 = (TextView) holder.getView(R.id.billdetail_commission_position);
                TextView type = (TextView) holder.getView(R.id.billdetail_commission_type);
                TextView commission = (TextView) holder.getView(R.id.billdetail_commission_commission);
                TextView amount = (TextView) holder.getView(R.id.billdetail_commission_amount);
                TextView handwork = (TextView) holder.getView(R.id.billdetail_commission_handwork);
                TextView itemcount = (TextView) holder.getView(R.id.billdetail_commission_itemcount);
                TextView percent = (TextView) holder.getView(R.id.percent);
                // For 耗卡 bills every row shows the item-count layout under the 消耗金额 label. For
                // 散客消费 bills only 实耗 rows show it; the others get 业绩金额. Other bill types set
                // neither.
                if (vo.type.equals("耗卡")){
                    holder.getView(R.id.itemLayout).setVisibility(View.VISIBLE);
                    itemcount.setText(commissionInfoVO.itemcount+"");
                    percent.setText("消耗金额");
                }else if (vo.type.equals("散客消费")){
                    if (commissionInfoVO.type.equals("实耗")){
                        percent.setText("消耗金额");
                        itemcount.setText(commissionInfoVO.itemcount+"");
                        holder.getView(R.id.itemLayout).setVisibility(View.VISIBLE);
                    }else {
                        percent.setText("业绩金额");
                        holder.getView(R.id.itemLayout).setVisibility(View.GONE);
                    }
                }

                beautname.setText(commissionInfoVO.beautname);
                position1.setText(commissionInfoVO.position);
                type.setText(commissionInfoVO.type);
                commission.setText(commissionInfoVO.commission+"元");
                amount.setText(com.syvaren.apputil.StringUtil.formalMoney(commissionInfoVO.amount)+"元");
                handwork.setText(com.syvaren.apputil.StringUtil.formalMoney(commissionInfoVO.handwork)+"元");
                return convertView;
            }
        });
    }

    /**
     * Shows the stored signature and refills the two receipt slots; it runs after every successful
     * query, including partial ones.
     */
    private void updateGridView(BillDetailInfoVO vo) {
        if (vo.consumesign != null){
            ImageView imageView = (ImageView) findViewById(R.id.imagepath);
            WebView webView = (WebView) findViewById(R.id.webpath);

            linePathView.setVisibility(View.INVISIBLE);
            // URLs containing .svg load in the WebView and others load into the ImageView through
            // Picasso; the drawing pad is hidden in both cases once a signature exists.
            if (vo.consumesign.contains(".svg")){
                webView.loadUrl(vo.consumesign);
                webView.setVisibility((View.VISIBLE));
            }else {
                try {
                    Picasso.with(BillDetailActivity.this).load(vo.consumesign+"").into(imageView);
                    imageView.setVisibility((View.VISIBLE));
                }catch (Exception e){
                    AppToast.show("图片加载异常！！");
                }
            }
        }
        mList.clear();
        // Keeps at most the first two notes, then pads with blank entries up to two: one note
        // gives [note, blank], none gives [blank, blank], three give the first two.
        if (vo.notelist.size() > 2){
            for (int i = 0 ; i < 2 ; i++){
                mList.add(vo.notelist.get(i));
            }
        }else {
            mList.addAll(vo.notelist);
        }
        // count is 0 when two notes were copied, so no padding is added then.
        int count = 2-mList.size();
        for (int i = 0 ; i < count ; i++){
            mList.add(new ImageURLInfoVO());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the bill by consumeid. On success it stores the raw JSON and the parsed vo, sets the
     * signed or unsigned label and redraws. isFirst true also reruns updateVO; the upload, delete
     * and signature-save callbacks pass false, so only the signature and photo slots update.
     */
    private void queryDetailTask(final boolean isFirst) {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("consumeid", consumeid);
        String phone = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        // Adds type 1 to the request only when the launching Intent carried type 耗卡.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("耗卡")){
            request.put("type","1");
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, phone, BeauticianCommand.QUERY_BILL_DETAIL, request, new HttpClientBase.ResultCallback() {
            public void doSuccess(String result) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                Log.e("result", result);
                TypeToken<BillDetailInfoVO> token1 = new TypeToken<BillDetailInfoVO>() {
                };
                // The unparsed text is kept in voString so ConSutionActivity can read its own
                // copy.
                voString = result;
                vo = new Gson().fromJson(result, token1.getType());
                // An unsigned bill opens the signature panel automatically after every successful
                // query.
                if (vo.consumesign != null){
                    ((TextView)findViewById(R.id.signIcon)).setText("已签名");
                }else {
                    ((TextView)findViewById(R.id.signIcon)).setText("未签名");
                    signRelative.setVisibility(View.VISIBLE);
                }
                if (isFirst){
                    updateVO(vo);
                }
                updateGridView(vo);
            }
            // On failure only the dialog is closed; the screen keeps whatever the previous query
            // showed.
            public void doFail(final String request) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
            }
        });
    }


    /**
     * Renders each receipt slot. A slot with a blank id offers to upload a picture, while a filled
     * slot opens FileImageActivity, which can send a delete request back through onActivityResult
     * under request code 3261.
     */
    private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO>{

        public MyAdapter(Context context, List<ImageURLInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_filedetail_image;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final ImageURLInfoVO vo = getItem(position);
            ImageView image = (ImageView) holder.getView(R.id.item_filedetail_img);
            View bgView = holder.getView(R.id.item_filedetail_bg);
            try {
                // If loading throws here only a toast is raised; the slot still gets its click
                // listener below.
                Picasso.with(context).load(vo.url+"").into(image);
            }catch (Exception e){
                AppToast.show("图片加载异常！！");
            }
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (com.syvaren.apputil.StringUtil.isBlank(vo.id)){
                        CharSequence[] items  = { "手机相册", "手机拍照" };
                        imageChooseItem(items);
                    }else {
                        Intent intent = new Intent(BillDetailActivity.this,FileImageActivity.class);
                        intent.putExtra("vo",vo);
                        startActivityForResult(intent,3261);
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Item 0 opens the album and item 1 takes a photo; either picture comes back through
     * onActivityResult, where CropImageUtils reports the new path.
     */
    private void imageChooseItem(CharSequence[] items) {
        final AlertDialog imageDialog;
        imageDialog = new AlertDialog.Builder(BillDetailActivity.this).setTitle("上传小票")
                .setIcon(android.R.drawable.ic_menu_gallery).setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // 这里item是根据选择的方式，在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
                                if (item == 0) {

                                    CropImageUtils.getInstance().openAlbum(BillDetailActivity.this);
                                } else if (item == 1) {
                                    // On API 24 and later the camera opens only after
                                    // checkPermission succeeds for code 101; older versions open
                                    // it straight away.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        checkPermission.permission(101);
                                    } else {
                                        CropImageUtils.getInstance().takePhoto(BillDetailActivity.this);
                                    }


                                }
                            }
                        }).create();
        imageDialog.show();
    }

    /**
     * Checks two result pairs and then hands every result to CropImageUtils. A finished void
     * (request 6160, result 6161) forces a full refresh and passes 6161 back to the caller. A
     * delete from the image viewer (3261, 3262) calls deleteImageTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6160 && resultCode == 6161){
            queryDetailTask(true);
            setResult(6161);
        }
        if (requestCode == 3261 && resultCode == 3262){
            String deleteId = data.getStringExtra("deleteId");
            deleteImageTask(deleteId);
        }
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String newPath) {
                // A new photo is compressed with Compressor, and that compressed copy is what
                // saveImageTask uploads.
                if (newPath != null){
                    File file = new File(newPath);
                    File newFile = null;
                    try {
                        newFile = new Compressor(BillDetailActivity.this).compressToFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveImageTask(newFile);
                }
            }

            @Override
            public void selectPictureFinish(String newPath) {
                // A picked album picture goes through the same compression before upload as a
                // camera photo.
                if (newPath != null){
                    File file = new File(newPath);
                    File newFile = null;
                    try {
                        newFile = new Compressor(BillDetailActivity.this).compressToFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveImageTask(newFile);
                }
            }

            // Cropping is not used on this screen, so this callback does nothing.
            @Override
            public void cropPictureFinish(String path) {

            }
        });
    }

    /**
     * Uploads the signature image under consumeid, then hides the pad and runs a partial refresh
     * so updateGridView shows the stored signature.
     */
    private void saveSignImageTask(File newFile) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("consumeid", consumeid);
        String phone = AppContext.getContext().getToken();
        HttpClientBase.postFileAsyn(this, phone, BeauticianCommand.UPLOAD_SIGN_IAMGE, maps, "file", newFile, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                AppToast.show("签名成功！");
                // Hiding the panel is posted through a Handler, so it runs on a later pass of the
                // current looper rather than inline.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        signRelative.setVisibility(View.GONE);
                    }
                });
                // false keeps the listeners and lists set by updateVO and only redraws the
                // signature and photo slots.
                queryDetailTask(false);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                AppToast.show("上传图片失败！");
            }
        });
    }

    /**
     * Uploads a receipt photo for this bill; both success and failure trigger a partial refresh,
     * so the slots reflect the server's current list.
     */
    private void saveImageTask(File newFile) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("consumeid", consumeid);
        String phone = AppContext.getContext().getToken();
        HttpClientBase.postFileAsyn(this, phone, BeauticianCommand.UPLOAD_TICKET_IAMGE, maps, "file", newFile, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                queryDetailTask(false);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                // A read timeout is told apart from other failures only by this exact message
                // text.
                if (request.equals("Read timed out")){
                    AppToast.show("");
                }else {
                    AppToast.show("上传图片失败！");
                }
                queryDetailTask(false);
            }
        });
    }

    /**
     * Deletes the image whose id FileImageActivity returned, then refreshes partially; on failure
     * the slots stay as they were and a toast is shown.
     */
    private void deleteImageTask(String deleteId) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("deleteId", deleteId);
        String phone = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, phone, BeauticianCommand.DELETE_IMAGE, request, new HttpClientBase.ResultCallback() {
            public void doSuccess(String result) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                queryDetailTask(false);
            }
            public void doFail(final String request) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                AppToast.show("删除失败！");
            }
        });
    }

    /**
     * Sends the cancel request for the whole bill with an empty detailids value. On success it
     * sets result 6161 for the caller. Under S2103 it stays and reloads fully; otherwise it posts
     * a refresh string on EventBus and closes the screen.
     */
    private void cancelCardTask(String consumeid) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("consumeid", consumeid);
        request.put("detailids","");
        String phone = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, phone, BeauticianCommand.CANCEL_BILL_USED_CARD, request, new HttpClientBase.ResultCallback() {
            public void doSuccess(String result) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
                AppToast.show(statuscode.equals("S2103") ? "作废" : "撤销成功");
                setResult(6161);
                if (statuscode.equals("S2103")){
                    queryDetailTask(true);
                }else {
                    EventBus.getDefault().post("数据刷新");
                    finish();
                }
            }
            public void doFail(final String request) {
                WaitDialog.dismiss(BillDetailActivity.this, loading);
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each CheckEvent; state 1 reloads fully, state 2
     * first posts the refresh string, and other states are ignored.
     */
    public void onEventMainThread(CheckEvent info) {
        switch (info.state) {
            case 1:
                queryDetailTask(true);
                break;
            case 2:
                EventBus.getDefault().post("数据刷新");
                queryDetailTask(true);
                break;
        }
    }

    /**
     * Runs after a requestPermission grant; only code 2, from the save button, has work here: the
     * pad is written to a file and uploaded when save returns one.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode){
            case 2:
                //签名上传
                try {
                    File file = linePathView.save();
                    if (file != null){
                        saveSignImageTask(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Unregisters from EventBus to balance the registration in init, so events stop reaching this
     * activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
