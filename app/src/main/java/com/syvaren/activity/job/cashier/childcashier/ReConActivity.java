/*
 * Runs a recharge screen for one customer, whose id and optional store id arrive in the launching
 * Intent. On start it asks the server for the customer's rechargeable cards, shown in a horizontal
 * list with the first one preselected, and for the bank accounts. The user enters an amount, may
 * pick an upgrade card, splits the payment in PayWindow and picks staff commissions in
 * CommissChildActivity. rechargeTask then checks these inputs and posts CARD_RECHARGE. On success
 * it opens the bill detail screen. The selected card, the upgrade card id, the payment split and
 * the commission list are fields that these steps fill in turn, and rechargeTask reads them all.
 */
package com.syvaren.activity.job.cashier.childcashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.CommissChildActivity;
import com.syvaren.activity.job.cashier.BillDetailActivity;
import com.syvaren.adapter.BaseReAdapter;
import com.syvaren.adapter.ReconListAdapter;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.PayWindow;
import com.syvaren.view.window.RechargeVipWindow;
import com.syvaren.vo.PayInfoVO;
import com.syvaren.vo.SignConsumeVo;
import com.syvaren.vo.recharge.RechangeCardVo;
import com.syvaren.vo.recharge.RechargeBankVo;
import com.syvaren.vo.recharge.RechargeCardInfoVO;
import com.syvaren.vo.recharge.RechargeModeInfoVO;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReConActivity extends BaseActivity {

    private ImageView navBack;
    private RecyclerView recyclerView;
    private ReconAdapter reconAdapter;
    /**
     * Backing list of the card RecyclerView; the same instance is handed to ReconAdapter, so
     * refilling it and notifying the adapter redraws the cards.
     */
    private List<RechargeCardInfoVO> mList = new ArrayList<>();
    private TextView textName;
    private List<RechargeBankVo> bankList = new ArrayList<>();
    private TextView receivablesContext, memberContext;
    private EditText moneyContext, remarksContext, zjmoneyContext;
    private Button confirmBtn;
    private static final String GOODSTYPE_VIP = "S2502";//会员卡
    private static final String GOODSTYPE_ACTIVITY = "S2507";//活动产品

    /**
     * Created on the first opening and reused afterwards, with notifyPay refreshing the amount
     * each time.
     */
    private PayWindow payWindow = null;

    /**
     * Payment split last confirmed in PayWindow; its contents are replaced whenever the window
     * reports a choice, and both the commission launch and rechargeTask read it.
     */
    private List<PayInfoVO> payInfoVOS = new ArrayList<>();

    private RechargeVipWindow vipWindow = null;
    private String custid;//客户id
    /**
     * Id of the upgrade card picked in RechargeVipWindow; it is cleared when an activity card
     * becomes the selected card.
     */
    private String cardid;
    private TextView memberUpdate;//会员卡升级
    /**
     * Set to 1 when an upgrade card is picked or an activity card is selected, and to 0 when a
     * non-activity card is bound as selected; rechargeTask refuses to submit while it is 0.
     */
    private int isvisible;

    /**
     * Bank account id sent with the recharge; it is set from the bank dialog, or in rechargeTask
     * from the first loaded account when a bank amount is paid.
     */
    private String bankid;
    private RelativeLayout zjmoneyLayout;
    /**
     * One wait dialog shared by both startup queries and the recharge request; whichever path runs
     * first creates it.
     */
    public WaitDialog loading = null;
    private String storeid;


    private MyListView listView;

    /**
     * Staff commission rows; the same list is given to ReconListAdapter and is refilled from
     * SPApplication.commitStaffInfoVOS when CommissChildActivity returns.
     */
    private List<CommitStaffInfoVO> commissionList = new ArrayList<>();
    private ReconListAdapter reconListAdapter;
    private TextView addcommincation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_con);
        initView();
    }

    private void initView() {
        listView = (MyListView) findViewById(R.id.listView2);
        receivablesContext = (TextView) findViewById(R.id.receivables_context);
        memberUpdate = (TextView) findViewById(R.id.member_update);
        memberContext = (TextView) findViewById(R.id.member_context);
        zjmoneyContext = (EditText) findViewById(R.id.zjmoneyContext);
        zjmoneyLayout = (RelativeLayout) findViewById(R.id.zjmoneyLayout);
        receivablesContext.setOnClickListener(this);
        memberContext.setOnClickListener(this);

        // May be null; rechargeTask only adds storeid to the request when it is present.
        storeid = getIntent().getStringExtra("storeid");

        custid = getIntent().getStringExtra("custid");
        navBack = (ImageView) findViewById(R.id.navBack);
        textName = (TextView) findViewById(R.id.head_title);
        navBack.setOnClickListener(this);
        textName.setText("充值");
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        moneyContext = (EditText) findViewById(R.id.money_context);
        remarksContext = (EditText) findViewById(R.id.remarks_context);
        confirmBtn = (Button) findViewById(R.id.confirm);
        addcommincation = (TextView) findViewById(R.id.addcommincation);
        addcommincation.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        reconAdapter = new ReconAdapter(this, mList);
        recyclerView.setAdapter(reconAdapter);
        // Both queries start here and run asynchronously, so the card list and bank list may fill
        // in either order.
        queryRechargeListTask();
        queryUseCardBankTask();
        reconListAdapter = new ReconListAdapter(commissionList, this);
        listView.setAdapter(reconListAdapter);
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay window only opens for an amount above zero; blank or unparseable text
                // counts as 0 and shows the prompt.
                if (getEditTextToNumber(moneyContext.getText().toString()) > 0) {
                    showPayWindow();
                } else {
                    AppToast.show("请输入充值金额");
                }
            }
        });

    }

    /**
     * Currently selected card; it is set while the adapter binds the flagged item and when the
     * user taps a card, and it stays null until the card list loads with at least one entry.
     */
    private RechargeCardInfoVO cardInfoVO;

    private void showPayWindow() {
        // isshow is 1 only when the selected card is an activity product; it is 0 in every other
        // case, including a VIP card.
        int isshow = 0;
        if (cardInfoVO != null) {
            if (cardInfoVO.goodstype.equals(GOODSTYPE_ACTIVITY)) {
                isshow = 1;

            } else {
                isshow = 0;
            }
        } else {
            // With no card loaded, an upgrade card must have been picked before paying; a VIP card
            // that is selected lets the window open without one.
            if (StringUtil.isBlank(cardid)) {
                AppToast.show("请选择会员卡升级");
                return;
            }

            isshow = 0;
        }

        if (payWindow == null) {
            // The amount is read when the window opens, so changing the amount later needs the
            // window opened again to refresh the split.
            payWindow = new PayWindow(this, "充值方式", getEditTextToNumber(moneyContext.getText().toString()), 3, isshow);
            payWindow.setItemClickListener(new PayWindow.ItemClickListener() {
                @Override
                public void onClick(List<PayInfoVO> payInfoVOS1) {
                    payInfoVOS.clear();
                    payInfoVOS.addAll(payInfoVOS1);

                }
            });

        } else {
            // Later openings reuse the same window and only pass the current amount and isshow.
            payWindow.notifyPay(getEditTextToNumber(moneyContext.getText().toString()), 3, isshow);
        }
        payWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.receivables_context:
                bankwindow(receivablesContext.getText().toString());
                break;
            case R.id.member_context:
                showVipWindow();
                break;
            case R.id.confirm:
                rechargeTask();
                break;
            case R.id.addcommincation:
                // creeMoney totals the checked payment entries of type 2. That total is taken off
                // the amount passed to the commission screen, so 100 with 30 checked under type 2
                // gives a money value of 70.
                double creeMoney = 0;
                double amount = getEditTextToNumber(moneyContext.getText().toString());
                if (amount == 0) {
                    AppToast.show("请输入充值金额");
                    return;
                }
                // The shared staff list is cleared before the card checks below, so it is emptied
                // even when one of them stops with a toast.
                if (SPApplication.commitStaffInfoVOS != null)
                    SPApplication.commitStaffInfoVOS.clear();
                for (int i = 0; i < payInfoVOS.size(); i++) {
                    if (payInfoVOS.get(i).type == 2 && payInfoVOS.get(i).isCheck) {
                        creeMoney += payInfoVOS.get(i).number;

                    }

                }
                Intent intent = new Intent(this, CommissChildActivity.class);
                intent.putExtra("objtype", 2);
                intent.putExtra("transtype", 0);
                intent.putExtra("usetimes", "1");
                // An activity card passes its own cardid as serviceid; any other case needs the
                // picked upgrade card id, or it stops with a toast.
                if (cardInfoVO != null) {
                    if (cardInfoVO.goodstype.equals(GOODSTYPE_ACTIVITY)) {
                        intent.putExtra("serviceid", cardInfoVO.cardid);
                    } else {
                        if (StringUtil.isBlank(cardid)) {
                            AppToast.show("请选择会员卡升级");
                            return;
                        }
                        intent.putExtra("serviceid", cardid);
                    }
                } else {
                    if (StringUtil.isBlank(cardid)) {
                        AppToast.show("请选择会员卡升级");
                        return;
                    }
                    intent.putExtra("serviceid", cardid);
                }

                intent.putExtra("money", amount-creeMoney);
                // Request code 1 pairs with onActivityResult, which only accepts result code 2.
                startActivityForResult(intent, 1);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code leaves the current commission list unchanged.
        if (requestCode == 1 && resultCode == 2) {
            commissionList.clear();
            // Copies the shared static list that CommissChildActivity fills rather than reading
            // rows from the returned Intent.
            commissionList.addAll(SPApplication.commitStaffInfoVOS);
            reconListAdapter.notifyDataSetChanged();

        }
    }

    private void showVipWindow() {
        if (vipWindow == null) {
            // Created once; each pick stores the card id, sets isvisible to 1 and shows the card
            // name in the member field.
            vipWindow = new RechargeVipWindow(this, "升级会员卡", null, null);
            vipWindow.setItemClickListener(new RechargeVipWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String name, List<RechangeCardVo> rechangeCardVos1, List<RechangeCardVo> rechangeCardVos2) {
                    cardid = id;
                    isvisible = 1;
                    ((TextView) findViewById(R.id.member_context)).setText(name);
                }
            });
        }
        vipWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    private void bankwindow(String bankname) {
        // Works on a copy, so removing the shown entry does not change bankList itself.
        final List<RechargeBankVo> list = new ArrayList<>();
        list.addAll(bankList);
        for (int i = 0; i < list.size(); i++) {
            // The account shown in the label, "name(accountno)", is dropped from the choices.
            if ((list.get(i).getName() + "(" + list.get(i).getAccountno() + ")").equals(bankname)) {
                list.remove(i);
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<RechargeBankVo>(this, list) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        RechargeBankVo vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        nameText.setText(vo.getName() + "(" + vo.getAccountno() + ")");
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the filtered copy, matching the rows the dialog shows.
                        bankid = list.get(which).getBankid();
                        receivablesContext.setText(list.get(which).getName() + "(" + list.get(which).getAccountno() + ")");

                    }
                }).create();
        dialog.show();

    }

    private void queryUseCardBankTask() {
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);

        }
        // Each callback dismisses the shared dialog, so the first of the two startup responses to
        // arrive dismisses it.
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BANK_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(ReConActivity.this, loading);
                TypeToken<List<RechargeBankVo>> typeToken = new TypeToken<List<RechargeBankVo>>() {
                };
                List<RechargeBankVo> list = new Gson().fromJson(result, typeToken.getType());
                // Accounts are appended, not replaced; the list is only filled when this request
                // succeeds.
                bankList.addAll(list);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(ReConActivity.this, loading);
            }
        });
    }

    private void queryRechargeListTask() {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);

        }
        WaitDialog.show(this, loading);
        Map<String, Object> params = new HashMap<>();
        params.put("custid", custid);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_RECHARGE_CARD_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<RechargeCardInfoVO>> typeToken = new TypeToken<List<RechargeCardInfoVO>>() {
                };
                // The response body is parsed as a JSON array of cards.
                List<RechargeCardInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                mList.clear();
                mList.addAll(list);
                if (mList.size() > 0) {
                    // Flagging the first card makes the adapter treat it as selected on the next
                    // bind, which sets cardInfoVO and the upgrade views.
                    mList.get(0).isflag = true;
                } else {
                    // With no cards, the card section is hidden and cardInfoVO stays null, so the
                    // screen then relies on an upgrade card pick.
                    findViewById(R.id.recontext).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                reconAdapter.notifyDataSetChanged();
                WaitDialog.dismiss(ReConActivity.this, loading);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(ReConActivity.this, loading);
            }
        });
    }

    private class ReconAdapter extends BaseReAdapter<RechargeCardInfoVO, ReconAdapter.ViewHolder> {
        public ReconAdapter(Context mContext, List<RechargeCardInfoVO> mList) {
            super(mContext, mList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The requested viewType is ignored and 0 is passed on to the base adapter.
            return super.onCreateViewHolder(parent, 0);
        }

        @Override
        public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recon_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onViewHolder(final ViewHolder viewHolder, final int position) {

            viewHolder.cardName.setText(mList.get(position).name);
            viewHolder.cardtype.setText(mList.get(position).typename);
            viewHolder.money.setText(mList.get(position).amount + "");
            viewHolder.zjmoney.setText(mList.get(position).giftamount + "");
            // Only the activity and VIP goods types set the background, labels and arrears text
            // here.
            if (mList.get(position).goodstype.equals(GOODSTYPE_ACTIVITY)) {
                viewHolder.card.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.card_bg2));
                viewHolder.monetyName.setText("总金额");
                viewHolder.qkmoneyContext.setText("剩余金额");
                // An activity card shows amount minus syamount, so amount 500 with syamount 200
                // shows 300.
                viewHolder.aarrears.setText(AppHelper.doubleToString(mList.get(position).amount - mList.get(position).syamount));

            } else if (mList.get(position).goodstype.equals(GOODSTYPE_VIP)) {
                viewHolder.card.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.card_bg));
                viewHolder.monetyName.setText("储值金额");
                viewHolder.qkmoneyContext.setText("欠款");
                // A VIP card shows syamount as its arrears.
                viewHolder.aarrears.setText(AppHelper.doubleToString(mList.get(position).syamount));
            }
            if (mList.get(position).isflag) {
                cardInfoVO = mList.get(position);
                // The posted task runs later on the main thread, after this bind returns, and
                // changes views outside the list. It runs on every bind of the flagged item.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An activity card hides the upgrade and gift amount fields, drops any
                        // picked upgrade card and marks the card check as passed; any other card
                        // shows them and resets isvisible to 0.
                        if (cardInfoVO.goodstype.equals(GOODSTYPE_ACTIVITY)) {
                            memberUpdate.setVisibility(View.GONE);
                            memberContext.setVisibility(View.GONE);
                            zjmoneyLayout.setVisibility(View.GONE);
                            cardid = null;
                            memberContext.setText("请选择升级卡项");
                            isvisible = 1;
                        } else {
                            memberUpdate.setVisibility(View.VISIBLE);
                            memberContext.setVisibility(View.VISIBLE);
                            zjmoneyLayout.setVisibility(View.VISIBLE);

                            isvisible = 0;
                        }
                    }
                });

                // A non-null image on relative marks the item as selected; the click handler below
                // tests it.
                viewHolder.relative.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.radio_blue_nm));
                viewHolder.selImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon));


            } else {
                viewHolder.relative.setImageDrawable(null);
                viewHolder.selImage.setImageDrawable(null);
            }
            viewHolder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an already selected card does nothing. Otherwise only the tapped
                    // position keeps the flag, cardInfoVO is updated, and a full rebind redraws
                    // every item with its new state.
                    if (viewHolder.relative.getDrawable() == null) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (i == position) {
                                mList.get(i).isflag = true;
                                cardInfoVO = mList.get(i);
                            } else {
                                mList.get(i).isflag = false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView selImage;
            private ImageView card;
            private TextView monetyName;
            private TextView aarrears;
            private TextView qkmoneyContext;
            private ImageView relative;
            private TextView cardName;
            private TextView cardtype;
            private TextView money;
            private TextView zjmoney;

            public ViewHolder(View itemView) {
                super(itemView);
                selImage = (ImageView) itemView.findViewById(R.id.selImage);
                card = (ImageView) itemView.findViewById(R.id.card);
                relative = (ImageView) itemView.findViewById(R.id.relative);
                monetyName = (TextView) itemView.findViewById(R.id.monetyName);
                qkmoneyContext = (TextView) itemView.findViewById(R.id.qkmoney_context);
                cardtype = (TextView) itemView.findViewById(R.id.card_type);
                cardName = (TextView) itemView.findViewById(R.id.card_name);
                money = (TextView) itemView.findViewById(R.id.money);
                aarrears = (TextView) itemView.findViewById(R.id.qkmoney);
                zjmoney = (TextView) itemView.findViewById(R.id.zjmoney);


            }
        }
    }

    /**
     * A blank text counts as 0. Any other text goes to Double.valueOf, and text that does not
     * parse also counts as 0.
     */
    private double getEditTextToNumber(String edit) {
        double amount = 0;
        if (!StringUtil.isBlank(edit)) {
            try {
                amount = Double.valueOf(edit);
            } catch (NumberFormatException e) {
                amount = 0;
            }
        }
        return amount;
    }
    private void rechargeTask() {
        // An amount of 0, including blank or unparseable text, stops here before any other check.
        double amount = getEditTextToNumber(moneyContext.getText().toString());
        if (amount == 0) {
            AppToast.show("请输入充值金额");
            return;
        }
        BigDecimal numberAll = BigDecimal.ZERO;
        double ownAmount = 0;
        double cutAmount = 0;
        double cashAmount = 0;
        double bankAmount = 0;
        double wxAmount = 0;
        double alipayAmount = 0;
        double giftAmount = getEditTextToNumber(zjmoneyContext.getText().toString());


        // Each entry is matched on its type, 1 to 6, into the cut, own, cash, bank, Alipay and
        // WeChat amounts. When two entries share a type the later one wins for that mode, though
        // both still add to numberAll.
        for (int i = 0; i < payInfoVOS.size(); i++) {
            if (payInfoVOS.get(i).type == 1 && payInfoVOS.get(i).isCheck) {
                cutAmount = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 1 && !payInfoVOS.get(i).isCheck) {
                cutAmount = 0;
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 2 && payInfoVOS.get(i).isCheck) {
                ownAmount = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 2 && !payInfoVOS.get(i).isCheck) {
                ownAmount = 0;
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 3 && payInfoVOS.get(i).isCheck) {
                cashAmount = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 3 && !payInfoVOS.get(i).isCheck) {
                cashAmount = 0;
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 4 && payInfoVOS.get(i).isCheck) {
                bankAmount = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 4 && !payInfoVOS.get(i).isCheck) {
                bankAmount = 0;
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 5 && payInfoVOS.get(i).isCheck) {
                alipayAmount = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 5 && !payInfoVOS.get(i).isCheck) {
                alipayAmount = 0;
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 6 && payInfoVOS.get(i).isCheck) {
                wxAmount = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 6 && !payInfoVOS.get(i).isCheck) {
                wxAmount = 0;
                payInfoVOS.get(i).number = 0;
            }

            // Summed as BigDecimal from each double, so the totals are compared decimal for
            // decimal.
            numberAll = numberAll.add(BigDecimal.valueOf(payInfoVOS.get(i).number));

        }

        String remark = remarksContext.getText().toString().trim();
        if (bankAmount > 0) {
            // default to the first bank account when none was picked
            if (bankid == null && !bankList.isEmpty()) {
                bankid = bankList.get(0).getBankid();
            }
        }
        // All six modes are always sent, with 0 for those that were not used.
        List<RechargeModeInfoVO> modeList = new ArrayList<>();
        RechargeModeInfoVO modeVO = new RechargeModeInfoVO();
        modeVO.amount = cashAmount;
        modeVO.mode = "S1902";
        modeList.add(modeVO);

        RechargeModeInfoVO modeVO2 = new RechargeModeInfoVO();
        modeVO2.amount = bankAmount;
        modeVO2.mode = "S1907";
        modeList.add(modeVO2);

        RechargeModeInfoVO modeVO3 = new RechargeModeInfoVO();
        modeVO3.amount = cutAmount;
        modeVO3.mode = "S1905";
        modeList.add(modeVO3);

        RechargeModeInfoVO modeVO4 = new RechargeModeInfoVO();
        modeVO4.amount = ownAmount;
        modeVO4.mode = "S1906";
        modeList.add(modeVO4);

        RechargeModeInfoVO modeVO5 = new RechargeModeInfoVO();
        modeVO5.amount = wxAmount;
        modeVO5.mode = "S1913";
        modeList.add(modeVO5);

        RechargeModeInfoVO modeVO6 = new RechargeModeInfoVO();
        modeVO6.amount = alipayAmount;
        modeVO6.mode = "S1914";
        modeList.add(modeVO6);
        // The sum check compares the decimal values exactly, so the picked payment amounts must
        // add up to the entered amount to the last digit. For example, an amount of 100 split as
        // 60 and 40 passes, while 60 and 39.99 falls through to the mismatch toast.
        if (BigDecimal.valueOf(amount).compareTo(numberAll) == 0) {
            boolean isOver = false;
            double sum1 = 0;
            double sum2 = 0;
            double sum3 = 0;
            double sum4 = 0;

            // A row without a staff name stops the submit. Rows with beautid 0 are skipped in the
            // totals, and the rest are summed by positionType, 0 to 3.
            for (CommitStaffInfoVO staff : commissionList) {
                if (staff.beautname == null || staff.beautname.equals("")) {
                    Toast.makeText(ReConActivity.this, "请完善提成信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (staff.beautid != 0) {
                    if (staff.positionType.equals("0")) {
                        sum1 += staff.commission;
                    }
                    if (staff.positionType.equals("1")) {
                        sum2 += staff.commission;
                    }
                    if (staff.positionType.equals("2")) {
                        sum3 += staff.commission;
                    }
                    if (staff.positionType.equals("3")) {
                        sum4 += staff.commission;
                    }
                }
            }

            // Each position total is checked against the amount separately. With an amount of 100,
            // two position 0 rows of 60 and 50 give 110 and block the submit.
            if ((sum1 > amount) || (sum2 > amount) || (sum3 > amount) || (sum4 > amount)) {
                AppToast.show("业绩金额不能超过充值金额");
                isOver = true;
            }

            if (!isOver) {
                // The empty-list check comes after the totals check; with no rows every total is
                // 0, so only this check blocks it.
                if (commissionList.size() == 0) {
                    AppToast.show("至少选择一名员工");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // The same amount goes out as both amount and totalAmount.
                params.put("amount", amount);
                params.put("custid", custid);
                if (storeid != null)
                    params.put("storeid", storeid);
                if (cardInfoVO != null)
                    params.put("detailid", cardInfoVO.detailid);
                params.put("totalAmount", amount);
                // Fails when the upgrade field is visible with no card picked, or when isvisible
                // is still 0.
                if ((memberContext.getVisibility() == View.VISIBLE && StringUtil.isBlank(cardid)) || isvisible == 0) {
                    AppToast.show("请选择一种会员卡");
                    return;
                }

                if (!StringUtil.isBlank(cardid)) {
                    params.put("cardid", cardid);
                }

                if (!StringUtil.isBlank(bankid)) {
                    params.put("bankid", bankid);
                }
                params.put("giftAmount", giftAmount);
                params.put("remark", remark);
                params.put("modeList", modeList);
                params.put("commissionList", commissionList);
                if (loading == null) {
                    loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                    loading.setCanceledOnTouchOutside(false);

                }
                WaitDialog.show(this, loading);
                String token = AppContext.getContext().getToken();
                HttpClientBase.postAsyn(this, token, BeauticianCommand.CARD_RECHARGE, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(ReConActivity.this, loading);
                        AppToast.show("充值成功!");
                        // The "recon" preference is set to true before the result is parsed.
                        SPUtiles.setBoolean(ReConActivity.this, "recon", true);
                        TypeToken<SignConsumeVo> typeToken = new TypeToken<SignConsumeVo>() {
                        };
                        // The response is parsed for the consume id that the bill screen opens
                        // with. This screen then finishes, so back navigation skips it.
                        SignConsumeVo vo = new Gson().fromJson(result, typeToken.getType());
                        Intent intent = new Intent(ReConActivity.this, BillDetailActivity.class);
                        intent.putExtra("consumeid", vo.consumeid);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void doFail(String request) {
                        // On failure the dialog is dismissed and the entered data stays, so the
                        // user can submit again.
                        WaitDialog.dismiss(ReConActivity.this, loading);
                    }
                });
            }
        } else {
            AppToast.show("消费金额不符合，请核对");
        }
    }
}
