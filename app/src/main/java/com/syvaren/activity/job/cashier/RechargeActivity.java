/*
 * Cashier recharge screen that tops up an existing card passed in the intent as "vo", or sells a
 * new card when none is passed. Typing in the amount fields trims the input to a money format and
 * recomputes the total paid (cash plus bank) and the amount owed. The bank list is fetched once at
 * startup and feeds the bank picker, and the upgrade window supplies the card id for a new card.
 * Confirm validates the inputs, posts the amount, the four payment-mode entries and the staff
 * commission entries, then opens the bill detail for the returned consume id and closes.
 */
package com.syvaren.activity.job.cashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.RechargeVipWindow;
import com.syvaren.vo.SignConsumeVo;
import com.syvaren.vo.recharge.RechangeCardVo;
import com.syvaren.vo.recharge.RechargeBankVo;
import com.syvaren.vo.recharge.RechargeCardInfoVO;
import com.syvaren.vo.recharge.RechargeModeInfoVO;
import com.syvaren.vo.usecard.CommissionInfoVO;
import com.syvaren.vo.usecard.CommissionStaffInfoVO;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银-充值
 *
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Null when the intent carries no "vo"; that null is what switches the screen into new-card
     * mode through isAddCard.
     */
    private RechargeCardInfoVO cardInfoVO;
    private String custid;
    private boolean isAddCard;
    /**
     * Compared with cardInfoVO.goodstype in init to pick which rows are shown and how the balance
     * is labelled.
     */
    private static final  String GOODSTYPE_ACTIVITY ="S2507";
    private static final  String GOODSTYPE_VIP ="S2502";

    /**
     * Commission groups; in rechargeTask each group's selected staff commissions are summed and
     * checked against the recharge amount.
     */
    private List<CommissionInfoVO> mList=new ArrayList<CommissionInfoVO>();

    private List<CommissionStaffInfoVO> type0List=new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type1List=new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type2List=new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type3List=new ArrayList<CommissionStaffInfoVO>();
    private List<CommissionStaffInfoVO> type4List=new ArrayList<CommissionStaffInfoVO>();

    private EditText rechargeText,giftText,cashText,bankText,cutText;
    private TextView  ownText,totalText,bankName;
    private EmojiconEditText remarkText;
    private String cardid,bankid;
    /**
     * Stays 0 until the card is the activity type or a card is picked in the upgrade window;
     * rechargeTask refuses to submit while it is 0.
     */
    private int isvisible;
    private List<RechargeBankVo> bankList = new ArrayList<RechargeBankVo>();
    private LinearLayout groupLayout;
    private RechargeVipWindow vipWindow=null;
    /**
     * One wait dialog created lazily and shared by the bank query and the recharge request.
     */
    public WaitDialog loading=null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("充值");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_recharge_updateVip_layout).setOnClickListener(this);
        findViewById(R.id.id_recharge_confirm).setOnClickListener(this);
        custid = getIntent().getStringExtra("custid");
        cardInfoVO = (RechargeCardInfoVO)getIntent().getSerializableExtra("vo");
        // An absent card hides the card info block, and rechargeTask then requires a card id
        // chosen in the upgrade window.
        isAddCard = cardInfoVO==null;
        if (isAddCard){
            findViewById(R.id.id_recharge_info_layout).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.id_recharge_name)).setText(cardInfoVO.name);
            ((TextView)findViewById(R.id.id_recharge_typename)).setText(cardInfoVO.typename);
            // Activity cards hide the gift and upgrade rows and mark isvisible so no card choice
            // is needed; remaining balance is amount minus syamount, e.g. 1000 and 300 show 700元.
            if (cardInfoVO.goodstype.equals(GOODSTYPE_ACTIVITY)){
                findViewById(R.id.id_recharge_giftAmount_line).setVisibility(View.GONE);
                findViewById(R.id.id_recharge_giftAmount_layout).setVisibility(View.GONE);
                findViewById(R.id.id_recharge_updateVip_layout).setVisibility(View.GONE);
                isvisible =1;
                ((TextView)findViewById(R.id.id_recharge_amount)).setText(AppHelper.doubleToString(cardInfoVO.amount)+"元");
                ((TextView)findViewById(R.id.id_recharge_usedamount)).setText(AppHelper.doubleToString(cardInfoVO.syamount)+"元");
                ((TextView)findViewById(R.id.id_recharge_syamount_title)).setText("剩余金额");
                ((TextView)findViewById(R.id.id_recharge_syamount)).setText(AppHelper.doubleToString(cardInfoVO.amount-cardInfoVO.syamount)+"元");
            } else if (cardInfoVO.goodstype.equals(GOODSTYPE_VIP)){
                // VIP cards show amount as the stored value and syamount as the debt. A goodstype
                // matching neither constant takes no branch and leaves isvisible at 0.
                findViewById(R.id.id_recharge_usedamount_line).setVisibility(View.GONE);
                findViewById(R.id.id_recharge_usedamount_layout).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.id_recharge_amount_title)).setText("储值金额");
                ((TextView)findViewById(R.id.id_recharge_amount)).setText(AppHelper.doubleToString(cardInfoVO.amount)+"元");
                ((TextView)findViewById(R.id.id_recharge_syamount_title)).setText("欠款");
                ((TextView)findViewById(R.id.id_recharge_syamount)).setText(AppHelper.doubleToString(cardInfoVO.syamount)+"元");
            }
        }
        rechargeText = (EditText)findViewById(R.id.id_recharge_rechargeAmount);
        giftText = (EditText)findViewById(R.id.id_recharge_giftAmount);
        cashText = (EditText)findViewById(R.id.id_recharge_cash);
        bankText = (EditText)findViewById(R.id.id_recharge_bank);
        cutText = (EditText)findViewById(R.id.id_recharge_cut);
        ownText = (TextView)findViewById(R.id.id_recharge_own);
        totalText = (TextView)findViewById(R.id.id_recharge_totalAmount);
        bankName = (TextView)findViewById(R.id.id_bank);
        bankName.setOnClickListener(this);
        remarkText = (EmojiconEditText)findViewById(R.id.id_recharge_remark);

        // Only these four fields feed the total and owed amounts, so only they get the watcher
        // that recomputes after each edit.
        rechargeText.addTextChangedListener(new AmountTextWatcher(rechargeText));
        cutText.addTextChangedListener(new AmountTextWatcher(cutText));
        cashText.addTextChangedListener(new AmountTextWatcher(cashText));
        bankText.addTextChangedListener(new AmountTextWatcher(bankText));
        // The gift field is formatted but does not take part in the total or owed amounts.
        giftText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setAmountFormat(s, giftText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        groupLayout = (LinearLayout)findViewById(R.id.id_recharge_commission_layout);
        // Loads the banks up front so the picker has entries; if the request fails, bankList stays
        // empty.
        queryUseCardBankTask();
    }

    /**
     * Called from onTextChanged; each setText here fires the watchers again, and the nested pass
     * stops because the corrected text no longer meets the condition it fixed.
     */
    private void setAmountFormat(CharSequence s,EditText editText){
        if (s.toString().contains(".")) {
            // Keeps at most two decimals: "12.345" has 3 digits after the point at index 2, so it
            // is cut to "12.34".
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        } else if (s.length() > 8){
            s = s.toString().subSequence(0,8);
            editText.setText(s);
            editText.setSelection(s.length());
        }
        //只输入小数点时前面补0
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }
        // A leading zero may only be followed by a point: "05" is reset to "0", while "0.5" is
        // kept.
        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1,2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
            }
        }
    }
    private double getEditTextToNumber(String edit){
        // Blank text counts as 0, so empty fields drop out of every sum without an error.
        return StringUtil.isBlank(edit)?0:Double.valueOf(edit);
    }

    /*
     * 充值总金额 = 现金+银联
     */
    private void setTotalText(){
        double cashAmount = getEditTextToNumber(cashText.getText().toString());
        double bankAmount = getEditTextToNumber(bankText.getText().toString());
        // Worked example: cash 500 and bank 200 show a total of 700.
        totalText.setText(AppHelper.doubleToString(cashAmount+bankAmount));
    }
    /*
     * 挂账金额=充值金额-减免金额-充值总金额，不小于0
     */
    private void setOwnText(){
        double rechargeAmount = getEditTextToNumber(rechargeText.getText().toString());
        double cutAmount = getEditTextToNumber(cutText.getText().toString());
        // Reads the displayed total back, so setTotalText has to run before this, as
        // afterTextChanged does.
        double totalAmount = getEditTextToNumber(totalText.getText().toString());
        double ownAmount = rechargeAmount - cutAmount - totalAmount;
        // Worked example: recharge 1000, cut 100, total 700 give 200 owed; a total of 1000 would
        // give -100, which is shown as 0.
        ownAmount = ownAmount<0?0:ownAmount;
        ownText.setText(AppHelper.doubleToString(ownAmount));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_bank://选择银联

                // Passes the current label so the picker can leave out the bank that is already
                // selected.
                bankwindow(bankName.getText().toString());
                break;
            case R.id.id_recharge_updateVip_layout:
                showVipWindow();
                break;
            case R.id.id_recharge_confirm:
                rechargeTask();
                break;
            default:
                break;
        }
    }


    private void bankwindow(String bankname) {
        // Works on a copy so removing the selected bank does not shrink bankList; the click
        // handler indexes this filtered copy.
        final List<RechargeBankVo> list = new ArrayList<RechargeBankVo>();
        list.addAll(bankList);
        // 去掉当前已选中的银联
        for (int i = 0; i < list.size(); i++) {
            // Matches on the same "name(accountno)" label that is written to bankName, and removes
            // only the first match.
            if ((list.get(i).getName() +"("+list.get(i).getAccountno()+")").equals(bankname)) {
                list.remove(i);
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<RechargeBankVo>(this, list) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                final RechargeBankVo vo = getItem(position);
                TextView nameText = (TextView) holder.getView(android.R.id.text1);
                nameText.setText(vo.getName() +"("+vo.getAccountno()+")");
                return convertView;
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the id for the request; without a pick bankid stays null and is left out
                // of the parameters.
                bankid = list.get(which).getBankid();
                bankName.setText(list.get(which).getName()+"("+list.get(which).getAccountno()+")");
            }
        }).create();
        dialog.show();
    }

    /* 升级会员卡 */
    private void showVipWindow(){
        // The window is built once and reused, so its listener is registered only on first use.
        if (vipWindow==null) {
            vipWindow = new RechargeVipWindow(this, "升级会员卡",null, null);
            vipWindow.setItemClickListener(new RechargeVipWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String name,final List<RechangeCardVo> rechangeCardVos1, List<RechangeCardVo> rechangeCardVos2) {
                    // Only the chosen id and name are kept; the two card lists passed to the
                    // listener are ignored here.
                    cardid = id;
                    isvisible = 1;
                    ((TextView)findViewById(R.id.id_recharge_updateVip)).setText(name);
                }
            });
        }
        vipWindow.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
    }

    /*
     * 银联列表
     */
    private void queryUseCardBankTask() {
        // Takes the login token at call time and sends it with the request.
        String auth = AppContext.getContext().getToken();
        if(this.loading == null){
            this.loading   = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, auth, BeauticianCommand.QUERY_BANK_INFO,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(RechargeActivity.this, loading);
                        TypeToken<List<RechargeBankVo>> typeToken = new TypeToken<List<RechargeBankVo>>(){};
                        List<RechargeBankVo> list = new Gson().fromJson(result, typeToken.getType());
                        // Appends to the list, so the picker sees every bank from every completed
                        // load.
                        bankList.addAll(list);
                    }

                    @Override
                    public void doFail(String paramString) {
                        // A failure only closes the dialog; no message is shown and the bank list
                        // is left as it was.
                        WaitDialog.dismiss(RechargeActivity.this, loading);
                    }
                });

    }

    //立即充值
    private void rechargeTask(){
        // A blank or zero recharge amount stops here before any other field is read.
        double amount = getEditTextToNumber(rechargeText.getText().toString());
        if (amount==0){
            AppToast.show("请输入充值金额");
        }else {
            double totalAmount = getEditTextToNumber(totalText.getText().toString());
            double giftAmount = getEditTextToNumber(giftText.getText().toString());
            String remark = remarkText.getText().toString().trim();
            double cashAmount = getEditTextToNumber(cashText.getText().toString());
            double bankAmount = getEditTextToNumber(bankText.getText().toString());
            double cutAmount = getEditTextToNumber(cutText.getText().toString());
            double ownAmount = getEditTextToNumber(ownText.getText().toString());

            // All four payment modes are always sent, even with an amount of 0: cash, bank, cut
            // and the owed amount, each under its own fixed mode code.
            List<RechargeModeInfoVO> modeList = new ArrayList<RechargeModeInfoVO>();
            RechargeModeInfoVO modeVO = new RechargeModeInfoVO();
            modeVO.amount = cashAmount;
            modeVO.mode = "S1902";
            modeList.add(modeVO);
            RechargeModeInfoVO modeVO1 = new RechargeModeInfoVO();
            modeVO1.amount = bankAmount;
            modeVO1.mode = "S1907";
            modeList.add(modeVO1);
            RechargeModeInfoVO modeVO2 = new RechargeModeInfoVO();
            modeVO2.amount = cutAmount;
            modeVO2.mode = "S1905";
            modeList.add(modeVO2);
            RechargeModeInfoVO modeVO3 = new RechargeModeInfoVO();
            modeVO3.amount = ownAmount;
            modeVO3.mode = "S1906";
            modeList.add(modeVO3);

            // Rejects payments plus cut that exceed the recharge, e.g. 1000 - 100 - 950 = -50.
            if (amount - cutAmount - totalAmount <0){
                AppToast.show("充值金额小于合计减免！");
                return;
            }

            List<CommitStaffInfoVO> commissionList = new ArrayList<CommitStaffInfoVO>();

            boolean isOver = false;
            for (int i = 0; i < mList.size(); i++) {
                List<CommitStaffInfoVO> childList = mList.get(i).list;
                double sum = 0;
                for (int j = 0; j < childList.size(); j++) {
                    // Entries with beautid 0 have no staff chosen and are neither counted nor
                    // sent.
                    if (childList.get(j).beautid != 0) {
                        sum += childList.get(j).commission;
                        commissionList.add(childList.get(j));
                    }
                }
                // Each group is checked on its own: with amount 500, commissions of 300 and 250 in
                // one group total 550 and block the request.
                if (sum > amount) {
                    AppToast.show("业绩金额不能超过充值金额");
                    isOver = true;
                    break;
                }
            }

            // Entries gathered from earlier groups are dropped with the rest when a later group
            // fails.
            if (isOver) {
                return;
            }

            // Runs after the per-group check, so with no groups or no chosen staff this message is
            // shown.
            if (commissionList.size() == 0) {
                AppToast.show("至少选择一名员工");
                return;
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("amount", amount);
            params.put("custid", custid);
            // Only an existing card has a detail id; a new card is identified by cardid instead.
            if (!isAddCard){
                params.put("detailid", cardInfoVO.detailid);
            }

            params.put("totalAmount", totalAmount);

            // && binds tighter than ||, so this fires for a new card with no card picked, or
            // whenever isvisible is still 0, including an existing VIP card with no upgrade
            // chosen.
            if (isAddCard&&StringUtil.isBlank(cardid)||isvisible==0){
                AppToast.show("请选择一种会员卡");
                return;
            } else if (!StringUtil.isBlank(cardid)) {
                params.put("cardid", cardid);
            }
            if (!StringUtil.isBlank(bankid))
                params.put("bankid", bankid);
            params.put("giftAmount", giftAmount);
            params.put("remark", remark);
            params.put("modeList",modeList);
            params.put("commissionList", commissionList);
            if (this.loading == null) {
                this.loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(this, loading);
            System.out.println(new Gson().toJson(params));
            final String auth = AppContext.getContext().getToken();
            // The same lazily created dialog covers this request and is closed in both callbacks.
            HttpClientBase.postAsyn(this, auth, BeauticianCommand.CARD_RECHARGE, params,
                    new HttpClientBase.ResultCallback() {
                        @Override
                        public void doSuccess(String result) {
                            WaitDialog.dismiss(RechargeActivity.this, loading);
                            AppToast.show("充值成功!");
                            // Set before finish so the calling screen receives 6121 as the result
                            // code.
                            setResult(6121);
                            TypeToken<SignConsumeVo> typeToken = new TypeToken<SignConsumeVo>() {
                            };
                            // The response must hold consumeid, which the bill detail screen is
                            // opened with.
                            SignConsumeVo vo = new Gson().fromJson(result, typeToken.getType());
                            Intent intent = new Intent(RechargeActivity.this, BillDetailActivity.class);
                            intent.putExtra("consumeid", vo.consumeid);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void doFail(String paramString) {
                            // A failure closes the dialog and keeps the screen open with its input
                            // for another try.
                            WaitDialog.dismiss(RechargeActivity.this, loading);
                        }
                    });
        }
    }

    /**
     * Formats the field it was built for, then refreshes the total before the owed amount, because
     * the owed amount reads the total.
     */
    private class AmountTextWatcher implements TextWatcher {
        private EditText editText;
        public AmountTextWatcher(EditText editText){
            this.editText  = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setAmountFormat(s, editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            setTotalText();
            setOwnText();
        }
    }

}
