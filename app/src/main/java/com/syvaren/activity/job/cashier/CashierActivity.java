/*
 * Shows one customer's balances and card list and opens the cashier actions for that customer. At
 * startup two asynchronous requests run: one fills the balance, gift and arrears views and caches
 * the values passed to the child screens, and one loads every card into mList. A radio group picks
 * a category index in isCheck, and initUpdate copies the matching cards from mList into
 * mListContent, which backs CardListAdapter. initFun and onResume fetch again when a remark edit
 * returns or when the shared "recon" flag is set.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.custom.CardDetailActivity;
import com.syvaren.activity.job.cashier.childcashier.ConSutionActivity;
import com.syvaren.activity.job.cashier.childcashier.ReConActivity;
import com.syvaren.activity.job.cashier.childcashier.ReFundActivity;
import com.syvaren.activity.job.cashier.childcashier.RePayActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.appointment.BookerActivity;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.CustomBaseInfoVO;
import com.syvaren.vo.card.CardInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银界面
 */
public class CashierActivity extends BaseActivity
{
    private TextView balanceContext;
    private TextView giftContext;
    private TextView arrearsContext;
    private TextView textContext;
    private TextView textName;
    private String custid;
    private String name;
    private String storeid;
    /**
     * Every card returned for the customer, unfiltered; the radio tabs filter this list locally
     * without another request.
     */
    private List<CardInfoVO> mList = new ArrayList<CardInfoVO>();
    /**
     * Cards that pass the current tab's filter; this is the list given to CardListAdapter, so it
     * is refilled in place and never replaced.
     */
    private List<CardInfoVO> mListContent = new ArrayList<CardInfoVO>();
    private CardListAdapter mAdapter;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    /**
     * Index of the selected tab: 0 project, 1 comprehensive, 2 activity, 3 gift; initFun maps it
     * back to a filter.
     */
    private int isCheck = 0;
    private ListView mListView;
    /**
     * Created on first use by whichever request runs first, then reused by both requests.
     */
    public WaitDialog loading = null;
    //传参数
    private String accountno;
    private String amount;
    private String arrear;
    private String giftmoney;

    /**
     * Filled from vo.accountno, the same value as accountno; until the customer info request
     * succeeds it and the other cached amounts are null.
     */
    private String cardid;
    private Intent intent;
    /**
     * Last filter used by initFun; onCreate's first load and the tab listener pass their filter
     * values as arguments instead.
     */
    private String goodtype;
    private String buytype;
    private String message;

    private ImageView navBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier2);
        initView();
    }

    private void initView() {
        findViewById(R.id.rechange).setOnClickListener(this);
        findViewById(R.id.refund).setOnClickListener(this);
        findViewById(R.id.repayment).setOnClickListener(this);
        findViewById(R.id.consumption).setOnClickListener(this);

        balanceContext = (TextView) findViewById(R.id.balanceContext);
        giftContext = (TextView) findViewById(R.id.giftContext);
        arrearsContext = (TextView) findViewById(R.id.arrearsContext);
        textContext = (TextView) findViewById(R.id.textContext);

        // storeid is read only for the Master user type, so for every other user type it stays
        // null in every child intent.
        custid = getIntent().getStringExtra("custid");
        //若是商家登陆,需要传递storeid
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            storeid = getIntent().getStringExtra("storeid");
        }
        name = getIntent().getStringExtra("name");

        // 头像
        CircleImageView headImage = (CircleImageView) findViewById(R.id.id_custom_head);
        Picasso.with(this).load(AppUtil.getCustomHeadImgUrl(custid)).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);

        ((TextView) findViewById(R.id.id_custom_name)).setText(name);

        navBack = (ImageView) findViewById(R.id.navBack);
        textName = (TextView) findViewById(R.id.head_title);
        textName.setText("收银");
        navBack.setOnClickListener(this);
        //默认选中项目
        radioButton = (RadioButton) findViewById(R.id.program);
        radioGroup = (RadioGroup) findViewById(R.id.radoigroup);
        // The program tab is checked before the listener is attached, so this does not run
        // initUpdate; the first filter comes from execAsynQueryInfoTask below.
        radioButton.setChecked(true);
        mListView = (ListView) findViewById(R.id.id_recharge_list_listView);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab only refilters the cached mList; no request is sent. The gift tab
                // passes a null goods type, which initUpdate treats as "any goods type".
                switch (checkedId) {
                    case R.id.program://项目
                        isCheck = 0;
                        initUpdate("S2505","购买","暂无项目");
                        break;
                    case R.id.comprehensive://综合
                        isCheck = 1;
                        initUpdate("S2504","购买","暂无综合卡");
                        break;
                    case R.id.activity://活动
                        isCheck = 2;
                        initUpdate("S2507","购买","暂无活动卡");
                        break;
                    case R.id.give://赠送
                        isCheck = 3;
                        initUpdate(null,"赠送","暂无卡项或项目");
                        break;
                }
            }
        });
        mAdapter = new CardListAdapter(this, mListContent);
        mListView.setAdapter(mAdapter);
        execAsynQueryCusInfoTask(0);

        goodtype="S2505";
        buytype="购买";
        message="暂无项目";
        // Loads with the same filter as the program tab, so the list matches the radio button
        // checked above.
        execAsynQueryInfoTask(goodtype,buytype,message);
    }

    /**
     * Rebuilds mListContent from mList. With a goods type, a card must match it exactly and its
     * buytype must contain buytype as a substring; with null, only the buytype test applies. For
     * example, a card with goodstype "S2504" and buytype "购买" appears under the comprehensive tab
     * only, not under the gift tab. When nothing matches, the context text is shown in textContext
     * instead of the list.
     */
    private void initUpdate(String goodtype, String buytype, String context) {
        mListContent.clear();
        for (int i = 0; i < mList.size(); i++) {
            if(goodtype==null)
            {
                if (mList.get(i).buytype.contains(buytype)) {
                    mListContent.add(mList.get(i));
                }
            }else {
                if (mList.get(i).goodstype.equals(goodtype) && mList.get(i).buytype.contains(buytype)) {
                    mListContent.add(mList.get(i));
                }
            }
        }
        if (mListContent.size() == 0) {
            textContext.setVisibility(View.VISIBLE);
            textContext.setText(context);
        } else {
            textContext.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     *  @功能    顾客信息
     */
    private CustomBaseInfoVO vo;
    /**
     * Fetches the customer's account summary and caches it for onClick; the flag argument is not
     * read by the body.
     */
    private void execAsynQueryCusInfoTask(final int flag)
    {
        // 加载动画
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);

        final String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        // Both requests show the same dialog, and each callback dismisses it on success or
        // failure.
        WaitDialog.show(this, loading);

        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result)
            {
                // 关闭动画
                WaitDialog.dismiss(CashierActivity.this, loading);

                Type type = new TypeToken<CustomBaseInfoVO>() {
                }.getType();
                vo = new Gson().fromJson(result, type);
                balanceContext.setText(vo.amount);
                giftContext.setText(vo.giftamount);
                arrearsContext.setText(vo.arrears);

                // These cached strings are what onClick passes on; pressing a button before this
                // response arrives sends null extras.
                cardid = vo.accountno;
                amount = vo.amount;
                accountno = vo.accountno;
                arrear = vo.arrears;
                giftmoney = vo.giftamount;

            }

            @Override
            public void doFail(String request)
            {
                // 关闭动画
                WaitDialog.dismiss(CashierActivity.this, loading);

            }
        });


    }

    /**
     * 查询顾客卡项列表
     */

    private void execAsynQueryInfoTask(final String goodtype, final String buytype, final String message) {
        // 加载动画
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", custid);

        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_CARD_LIST, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                // 关闭动画
                WaitDialog.dismiss(CashierActivity.this, loading);

                mListContent.clear();

                Type type = new TypeToken<List<CardInfoVO>>() {
                }.getType();
                List<CardInfoVO> list = new Gson().fromJson(result, type);
                // A null parse result leaves mList as it was, and initUpdate still runs so the
                // empty message can be shown.
                if (list != null) {
                    mList.addAll(list);
                }
                initUpdate(goodtype, buytype, message);

            }

            @Override
            public void doFail(String request) {
                // 关闭动画
                WaitDialog.dismiss(CashierActivity.this, loading);
            }
        });

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each action opens its own screen with the extras it reads, taken from the customer info
        // cached above. Repayment gets the account as "cardid", and refund gets it as "accountno".
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.repayment://还款

                intent = new Intent(this, RePayActivity.class);
                intent.putExtra("custid", custid);
                intent.putExtra("cardid", cardid);
                intent.putExtra("amount", amount);
                intent.putExtra("storeid", storeid);
                intent.putExtra("arrear", arrear);
                startActivity(intent);
                break;
            case R.id.consumption://消费
                intent = new Intent(this, ConSutionActivity.class);
                intent.putExtra("giftmoney", giftmoney);
                intent.putExtra("custid", custid);
                intent.putExtra("storeid", storeid);

                startActivity(intent);
                break;
            case R.id.refund://退款
            {
                intent = new Intent(this, ReFundActivity.class);
                intent.putExtra("giftmoney", giftmoney);
                intent.putExtra("custid", custid);
                intent.putExtra("accountno", accountno);
                intent.putExtra("amount", amount);
                intent.putExtra("arrear", arrear);
                intent.putExtra("storeid", storeid);
                startActivity(intent);
            }
            break;

            case R.id.rechange://  充值
            {
                intent = new Intent(this, ReConActivity.class);
                intent.putExtra("custid", custid);
                intent.putExtra("storeid", storeid);
                startActivity(intent);
            }
            break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by the remark click in CardListAdapter; only result code
        // 2 triggers a reload. Posting to a Handler runs the reload after the current callback
        // returns instead of inside it.
        if (requestCode == 1 && resultCode == 2 ) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initFun();
                }
            });
        }
    }

    /**
     *  @功能    按当前选中的分类重新加载卡项列表
     */
    private void initFun() {
        // Uses the same goods type, buy type and empty message per tab as the radio listener, so a
        // reload keeps the user's current tab.
        if (isCheck == 0) {
            goodtype="S2505";
            buytype="购买";
            message="暂无项目";
        } else if (isCheck == 1) {
            goodtype="S2504";
            buytype="购买";
            message="暂无综合卡";
        } else if (isCheck == 2) {
            goodtype="S2507";
            buytype="购买";
            message="暂无活动卡";
        } else if (isCheck ==3) {
            goodtype=null;
            buytype="赠送";
            message="暂无卡项或项目";
        }
        // Clearing here is required because execAsynQueryInfoTask appends to mList.
        mList.clear();
        execAsynQueryInfoTask(goodtype, buytype, message);
    }

    /**
     * 充值界面返回的数据在这里接
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag after the refresh makes each set of the flag cause one reload, not
        // one on every resume.
        if (SPUtiles.getBoolean(this, "recon")) {

            //刷新顾客信息
            execAsynQueryCusInfoTask(1);
            //刷新卡项列表
            initFun();

            //置true为false
            SPUtiles.setBoolean(this, "recon", false);
        }
    }

    /**
     * Binds one card row per entry of mListContent using the item_card layout; it reads custid and
     * starts activities through the enclosing activity.
     */
    public class CardListAdapter extends SimpleBaseAdapter<CardInfoVO>
    {

        public CardListAdapter(Context context, List<CardInfoVO> data)
        {
            super(context, data);
        }

        @Override
        public int getItemResource()
        {
            return R.layout.item_card;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder)
        {
            // The row needs this card in its click listeners, so the local is final.
            final CardInfoVO vo = getItem(position);

            LinearLayout remarkLayout = (LinearLayout) holder.getView(R.id.id_card_remark_layout);
            LinearLayout totalLayout = (LinearLayout) holder.getView(R.id.id_card_total_layout);
            LinearLayout balanceLayout = (LinearLayout) holder.getView(R.id.id_card_balance_layout);
            LinearLayout cardDetail = (LinearLayout) holder.getView(R.id.cardDetail);
            View cardLine = holder.getView(R.id.id_card_total_line);
            View balanceLine = holder.getView(R.id.id_card_balance_line);

            TextView nameTitleText = (TextView) holder.getView(R.id.id_card_name_title);
            TextView nameText = (TextView) holder.getView(R.id.id_card_name);
            TextView typeTitleText = (TextView) holder.getView(R.id.id_card_type_title);
            TextView typeText = (TextView) holder.getView(R.id.id_card_type);
            TextView priceText = (TextView) holder.getView(R.id.id_card_price);
            TextView totalText = (TextView) holder.getView(R.id.id_card_total);
            TextView balanceText = (TextView) holder.getView(R.id.id_card_balance);


            holder.getView(R.id.id_card_remark_layout).setVisibility(View.VISIBLE);
            final TextView remark = (TextView) holder.getView(R.id.id_card_remark);
            remark.setText(vo.remark);
            TextView usedTime = (TextView) holder.getView(R.id.used_time);

            // Concatenating with "" turns the value into a String; a null type shows the text
            // "null".
            nameTitleText.setText(""+vo.type);
            typeTitleText.setText("购买方式:");
            typeText.setText(vo.buytype);
            nameText.setText(vo.name);
            priceText.setText(vo.buyamount + "元");
            // Cards of goods type S2502 or S2507 hide the total and balance rows and their
            // dividers. Every other type shows them, and both branches set visibility explicitly
            // because recycled rows keep their previous state.
            if (vo.goodstype.equals("S2502")||vo.goodstype.equals("S2507"))
            {
                totalLayout.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.GONE);
                cardLine.setVisibility(View.GONE);
                balanceLine.setVisibility(View.GONE);

            }else
            {
                totalLayout.setVisibility(View.VISIBLE);
                balanceLayout.setVisibility(View.VISIBLE);
                cardLine.setVisibility(View.VISIBLE);
                balanceLine.setVisibility(View.VISIBLE);
                // A times value of "-99" is shown as "无限"; any other value is shown as a count,
                // e.g. "10" becomes "10次".
                totalText.setText(vo.times.equals("-99") ? "无限" : vo.times + "次");

                // 无限次卡显示已用次数,否则显示剩余次数
                if (totalText.getText().toString().equals("无限")) {
                    usedTime.setText("已用次数");
                    balanceText.setText(vo.lefttimes - 99 + "次");
                } else {
                    usedTime.setText("剩余次数");
                    balanceText.setText(vo.lefttimes + "次");
                }
            }

            // The card's goods type is passed under the extra key "VIP" along with detailid and
            // the customer id.
            cardDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CashierActivity.this, CardDetailActivity.class);
                    intent.putExtra("detailid", vo.detailid);
                    intent.putExtra("custid", custid);
                    intent.putExtra("VIP", vo.goodstype);
                    startActivity(intent);
                }
            });

            remarkLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For users for whom isBeauty is true, only a toast is shown. For others,
                    // BookerActivity opens with the current remark and request code 1, which
                    // onActivityResult listens for before reloading the list.
                    if (AppUtil.isBeauty()) {
                        AppToast.show("该角色无法修改");
                    } else {
                        Intent intent = new Intent(context, BookerActivity.class);
                        intent.putExtra("remark", remark.getText().toString());
                        intent.putExtra("id", vo.detailid);
                        CashierActivity.this.startActivityForResult(intent, 1);
                    }
                }
            });
            // The row is returned as passed in, after its child views have been filled through the
            // holder.
            return convertView;
        }
    }
}
