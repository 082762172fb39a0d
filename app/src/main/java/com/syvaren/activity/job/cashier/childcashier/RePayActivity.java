/*
 * Lets the user record repayment of a customer's outstanding arrears. The store id, card amount,
 * card number, customer id and overdraft amount come from the launching intent. The screen then
 * fetches the customer's open arrears items and the receiving bank accounts. Tapping items in the
 * arrears list sums their amounts into the repayment field and into count, which caps what may be
 * repaid. The pay window fills payInfoVOS with the split across payment methods, and the staff
 * screen fills commissionList. Confirm checks all three against each other and posts one repayment
 * request; on success it sets "recon" in preferences, opens the bill detail for the returned
 * consumeid and closes.
 */
package com.syvaren.activity.job.cashier.childcashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.CommissChildActivity;
import com.syvaren.activity.job.cashier.BillDetailActivity;
import com.syvaren.adapter.ReconListAdapter;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.view.MyListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.PayWindow;
import com.syvaren.vo.PayInfoVO;
import com.syvaren.vo.SignConsumeVo;
import com.syvaren.vo.recharge.RePayVo;
import com.syvaren.vo.recharge.RechargeBankVo;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RePayActivity extends BaseActivity {
    /**
     * Intent extras are read once in initView. amount only limits the membership card portion of
     * the payment. custid, cardid and storeid are sent back in the repayment request.
     */
    private String custid, cardid, amount, storeid;
    private Button confirm;
    private EditText remarksContext;
    private TextView receivablesContext, addContext, textName;
    private ExtendedEditText repaymentContext;
    private ImageView navBack;
    /**
     * arrear is the overdraft extra, used when the server returns no itemised arrears. bankid is
     * the receiving bank picked in bankwindow; at confirm it falls back to the first loaded bank
     * when a bank-card payment is present and none was picked.
     */
    private String arrear, bankid;
    private RelativeLayout relative;
    private ScrollView scollView;
    private MyListView listView1, listView2;
    private RePayAdapter rePayAdapter;
    private ReconListAdapter reconListAdapter;
    //银行卡列表
    private List<RechargeBankVo> bankList = new ArrayList<>();

    /**
     * liststrings holds the arrears items shown in listView1; the adapter is built on this same
     * list object. datastrings is rebuilt at confirm with only the checked items and is sent to
     * the server.
     */
    private List<RePayVo> liststrings = new ArrayList<>();
    private List<RePayVo> datastrings = new ArrayList<RePayVo>();
    /**
     * Staff commission rows copied from SPApplication.commitStaffInfoVOS when the staff screen
     * returns. Confirm refuses to submit while this list is empty.
     */
    private List<CommitStaffInfoVO> commissionList = new ArrayList<>();
    /**
     * Upper limit for the repayment total when arrears items exist. It holds the sum of the
     * checked item amounts, set by the adapter's click handler or when a single item is
     * auto-selected.
     */
    private double count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_pay);
        initView();
    }

    /**
     * Set while checked items are collected at confirm, and cleared again once they are attached
     * to the request.
     */
    private boolean onckeck;

    /**
     * Reads the extras, binds views and listeners, then starts both network loads. The two
     * requests run at the same time and share the loading dialog.
     */
    private void initView() {
        storeid = getIntent().getStringExtra("storeid"); //门店id
        amount = getIntent().getStringExtra("amount");
        cardid = getIntent().getStringExtra("cardid");   //卡号
        custid = getIntent().getStringExtra("custid");   //客户id
        arrear = getIntent().getStringExtra("arrear");   //透支金额
        listView2 = (MyListView) findViewById(R.id.listView2);
        repaymentContext = (ExtendedEditText) findViewById(R.id.repayment_context);    //还款金额
        remarksContext = (EditText) findViewById(R.id.remarks_context);
        receivablesContext = (TextView) findViewById(R.id.receivables_context);
        addContext = (TextView) findViewById(R.id.add_context);
        navBack = (ImageView) findViewById(R.id.navBack);
        textName = (TextView) findViewById(R.id.head_title);
        navBack.setOnClickListener(this);
        textName.setText("还款");
        relative = (RelativeLayout) findViewById(R.id.relative);                  //暂无欠款信息
        scollView = (ScrollView) findViewById(R.id.scollView);
        confirm = (Button) findViewById(R.id.confirm);       //还款确认
        confirm.setOnClickListener(this);
        receivablesContext.setOnClickListener(this);
        addContext.setOnClickListener(this);
        listView1 = (MyListView) findViewById(R.id.listView1);
        // The adapter keeps a reference to liststrings rather than a copy, so the arrears load and
        // the row click handler both change the list it displays.
        rePayAdapter = new RePayAdapter(liststrings);
        listView1.setAdapter(rePayAdapter);
        reconListAdapter = new ReconListAdapter(commissionList, this);
        listView2.setAdapter(reconListAdapter);
        repaymentContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the repayment field loses focus, the text watchers registered on this
                // ExtendedEditText are removed.
                if (!hasFocus) {
                    repaymentContext.clearTextChangedListeners();
                }
            }
        });
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay window only opens once a positive amount is in the field, so its split
                // always starts from a non-zero total.
                if (getEditTextToNumber(repaymentContext.getText().toString()) > 0) {
                    showPayWindow();
                } else {
                    AppToast.show("请选择还款卡项");
                }
            }
        });
        queryUseArrearsTask();  //欠款还款信息数据接口
        queryUseCardBankTask();  //还款银行查询接口
    }

    /**
     * Created on first use and reused afterwards; later openings only push the current total into
     * it through notifyPay.
     */
    private PayWindow vipWindow = null;
    /**
     * The payment split last reported by the pay window. Confirm reads it and zeroes the number of
     * any method left unchecked.
     */
    private List<PayInfoVO> payInfoVOS = new ArrayList<>();
    /**
     * One wait dialog shared by all three requests, created lazily by whichever request runs
     * first.
     */
    public WaitDialog loading = null;

    private void showPayWindow() {
        if (vipWindow == null) {
            vipWindow = new PayWindow(this, "还款方式", getEditTextToNumber(repaymentContext.getText().toString()), 2,0);
            vipWindow.setItemClickListener(new PayWindow.ItemClickListener() {

                @Override
                public void onClick(List<PayInfoVO> lists) {
                    // The list is replaced rather than appended to, so only the latest split is
                    // kept.
                    payInfoVOS.clear();
                    payInfoVOS.addAll(lists);
                }
            });
        } else {
            vipWindow.notifyPay(getEditTextToNumber(repaymentContext.getText().toString()), -1, -1);
        }
        vipWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                queryArrearsTask();   //欠款还款接口
                break;
            case R.id.navBack:
                finish();
                break;
            case R.id.receivables_context:
                bankwindow(receivablesContext.getText().toString());
                break;
            case R.id.add_context:
                // The shared static staff list is cleared before the staff screen opens, so
                // onActivityResult copies only what that screen adds. The current total is passed
                // as money under request code 1.
                if (getEditTextToNumber(repaymentContext.getText().toString()) > 0) {
                    if (SPApplication.commitStaffInfoVOS != null) {
                        SPApplication.commitStaffInfoVOS.clear();
                    }
                    Intent intent = new Intent(this, CommissChildActivity.class);
                    intent.putExtra("money", getEditTextToNumber(repaymentContext.getText().toString()));
                    startActivityForResult(intent, 1);
                } else {
                    AppToast.show("请选择还款卡项");
                }
                break;
            default:
        }
    }

    /**
     * Shows the bank accounts in a dialog, leaving out the one already displayed, and stores the
     * chosen account's bankid and label. The working copy leaves bankList itself with every
     * account.
     */
    private void bankwindow(String bankname) {
        final List<RechargeBankVo> list = new ArrayList<>();
        list.addAll(bankList);
        for (int i = 0; i < list.size(); i++) {
            // Only the first account that matches the shown text, "name(accountno)", is dropped.
            if ((list.get(i).getName() + "(" + list.get(i).getAccountno() + ")").equals(bankname)) {
                list.remove(i);
                break;
            }
        }
        // Each row shows name(accountno), the same text the match above compares against. Because
        // of this, the account picked now is hidden the next time the picker opens.
        SimpleBaseAdapter<RechargeBankVo> adapter = new SimpleBaseAdapter<RechargeBankVo>(this, list) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                RechargeBankVo bankProductVo = getItem(position);
                TextView text1 = (TextView) holder.getView(android.R.id.text1);
                text1.setText(bankProductVo.getName() + "(" + bankProductVo.getAccountno() + ")");
                return convertView;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into the filtered copy, not into bankList, matching the list
                // the adapter shows.
                bankid = list.get(which).getBankid();  //银行id
                receivablesContext.setText(list.get(which).getName() + "(" + list.get(which).getAccountno() + ")");
            }
        }).create();
        dialog.show();
    }

    /**
     * 回调结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 returning result 2 from the staff screen is accepted. The rows are read
        // from the shared static list, not from the result intent.
        if (requestCode == 1) {
            if (resultCode == 2) {
                commissionList.clear();
                commissionList.addAll(SPApplication.commitStaffInfoVOS);
                reconListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 查询收款银行列表
     */
    private void queryUseCardBankTask() {
        // Posts QUERY_BANK_INFO with only the token. The loading dialog is created here if the
        // arrears request has not already created it.
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BANK_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(RePayActivity.this, loading);
                TypeToken<List<RechargeBankVo>> type = new TypeToken<List<RechargeBankVo>>() {
                };
                // The response is parsed as a JSON array of RechargeBankVo and appended to
                // bankList, which both the picker and the bankid default read.
                List<RechargeBankVo> list = new Gson().fromJson(result, type.getType());
                bankList.addAll(list);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(RePayActivity.this, loading);
            }
        });
    }

    /**
     * 查询可以选择的欠款还款项接口
     * sqlId=MgasAccountMapper.queryArrearsConsumeList
     */
    private void queryUseArrearsTask() {
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        Map<String, Object> map = new HashMap<>();
        // The request names the server-side query through sqlId and filters it by the customer id.
        map.put("sqlId", "MgasAccountMapper.queryArrearsConsumeList");
        map.put("accountid", "" + custid);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_PRO_INFO, map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(RePayActivity.this, loading);
                TypeToken<List<RePayVo>> type = new TypeToken<List<RePayVo>>() {
                };
                List<RePayVo> list = new Gson().fromJson(result, type.getType());
                // When items exist, the form is shown. If there is exactly one item, it is
                // pre-checked, and its amount becomes both the field text and the cap. For
                // example, a single item of 120.5 fills the field with 120.5 and sets count to
                // 120.5. With two items the field stays empty until one is tapped.
                if (list.size() > 0) {
                    relative.setVisibility(View.GONE);   //暂无还款项 影藏
                    scollView.setVisibility(View.VISIBLE);
                    confirm.setVisibility(View.VISIBLE);
                    liststrings.addAll(list);
                    if (list.size() == 1) {
                        list.get(0).ischeck = true;
                        repaymentContext.setText("" + list.get(0).amount);
                        count = list.get(0).amount;
                    }
                    rePayAdapter.notifyDataSetChanged();
                } else {
                    // With no itemised arrears, a positive overdraft extra is put in the field and
                    // the form stays usable. Otherwise the empty-state view replaces the form and
                    // the confirm button is hidden.
                    if (getEditTextToNumber(arrear) > 0) {
                        repaymentContext.setText(arrear);
                    } else {
                        relative.setVisibility(View.VISIBLE);     //暂无还款项
                        scollView.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(RePayActivity.this, loading);
            }
        });
    }

    /**
     * 欠款还款接口
     */
    private void queryArrearsTask() {
        // Checks run in this order: non-zero total, total within its cap, payment split, card
        // amount, split against total, staff rows, then arrears selection. Each failure shows a
        // toast and sends nothing. The cap is the arrear extra when there are no items and count
        // otherwise. For example, items of 50 and 30 both checked give count 80, so entering 90 is
        // refused.
        if (getEditTextToNumber(repaymentContext.getText().toString()) == 0) {
            AppToast.show("还款合计有误！");
        } else {
            if (liststrings.size() == 0) {
                if (getEditTextToNumber(repaymentContext.getText().toString()) > getEditTextToNumber(arrear)) {
                    AppToast.show("还款金额超额！");
                    return;
                }
            } else {
                if (getEditTextToNumber(repaymentContext.getText().toString()) > count) {
                    AppToast.show("还款金额超额！");
                    return;
                }
            }
            // params carries the top-level request fields. data is the consume object, serialised
            // to JSON and sent as consumeObj.
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> data = new HashMap<>();
            double number = 0;
            double bankMoneyPay = 0;
            double cardMoneyPay = 0;
            // Each payment method's type maps to one key of data: 0 card, 1 cash, 2 zfb, 3 wx, 4
            // bankCard, 5 free. A checked method sends its number. An unchecked one sends 0 and
            // has its number zeroed, so it adds nothing to the running total. The card and
            // bank-card amounts are also kept for the checks after the loop.
            for (int i = 0; i < payInfoVOS.size(); i++) {
                if (payInfoVOS.get(i).type == 0) {
                    if (payInfoVOS.get(i).isCheck) {
                        data.put("card", payInfoVOS.get(i).number);
                        cardMoneyPay = payInfoVOS.get(i).number;
                    } else {
                        data.put("card", 0);
                        payInfoVOS.get(i).number = 0;
                    }
                }
                if (payInfoVOS.get(i).type == 1) {
                    if (payInfoVOS.get(i).isCheck) {
                        data.put("cash", payInfoVOS.get(i).number);
                    } else {
                        data.put("cash", 0);
                        payInfoVOS.get(i).number = 0;
                    }
                }
                if (payInfoVOS.get(i).type == 2) {
                    if (payInfoVOS.get(i).isCheck) {
                        data.put("zfb", payInfoVOS.get(i).number);
                    } else {
                        data.put("zfb", 0);
                        payInfoVOS.get(i).number = 0;
                    }
                }
                if (payInfoVOS.get(i).type == 3) {
                    if (payInfoVOS.get(i).isCheck) {
                        data.put("wx", payInfoVOS.get(i).number);
                    } else {
                        data.put("wx", 0);
                        payInfoVOS.get(i).number = 0;
                    }
                }
                if (payInfoVOS.get(i).type == 4) {
                    if (payInfoVOS.get(i).isCheck) {
                        bankMoneyPay = payInfoVOS.get(i).number;
                        data.put("bankCard", bankMoneyPay);
                    } else {
                        data.put("bankCard", 0);
                        payInfoVOS.get(i).number = 0;
                    }
                }
                if (payInfoVOS.get(i).type == 5) {
                    if (payInfoVOS.get(i).isCheck) {
                        data.put("free", payInfoVOS.get(i).number);
                    } else {
                        data.put("free", 0);
                        payInfoVOS.get(i).number = 0;
                    }
                }
                // Running total of the checked methods. For example, a card of 30 plus cash of 20
                // gives 50, which must equal the entered total to the cent.
                number += payInfoVOS.get(i).number;
            }
            // A bank-card payment needs a receiving bank. If none was picked, the first loaded
            // bank is used; bankid stays null when no banks were loaded.
            if (bankMoneyPay > 0) {
                if (bankid == null && !bankList.isEmpty())
                    bankid = bankList.get(0).getBankid();
            }
            // The card payment may not exceed the amount extra. With amount 100, a card portion of
            // 120 is refused.
            if (getEditTextToNumber(amount) < cardMoneyPay) {
                AppToast.show("会员卡超额，无法操作");
                return;
            }
            // Both sides are compared rounded to cents, so floating-point noise in the sum does
            // not cause a mismatch.
            if (Math.round(number * 100) != Math.round(getEditTextToNumber(repaymentContext.getText().toString()) * 100)) {
                AppToast.show("还款金额不符合，请核对");
                return;
            }
            // These build comma-separated lists with one entry per staff row, all in the same
            // order, so entries at the same position belong to the same row.
            String positionseq = null;
            String beautid = null;
            String commission = null;
            String amounts = null;
            String handWork = null;
            if (commissionList.size() != 0) {   //员工佣金不能为空
                // Every row needs a staff name before any of the lists are built.
                for (CommitStaffInfoVO commitStaffInfoVO : commissionList) {
                    if (commitStaffInfoVO.beautname == null || commitStaffInfoVO.beautname.equals("")) {
                        Toast.makeText(this, "请完善提成信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                for (int i = 0; i < commissionList.size(); i++) {
                    if (beautid != null) {
                        beautid = beautid + "," + commissionList.get(i).beautid;
                    } else {
                        beautid = String.valueOf(commissionList.get(i).beautid);
                    }
                    // positionType values "0" to "3" are translated to the codes sent as
                    // beauttype. Any other value adds no entry.
                    if (commissionList.get(i).positionType.equals("0")) {
                        if (positionseq != null) {
                            positionseq = positionseq + ",MRZW03";
                        } else {
                            positionseq = "MRZW03";
                        }
                    } else if (commissionList.get(i).positionType.equals("1")) {
                        if (positionseq != null) {
                            positionseq = positionseq + ",MRZW04";
                        } else {
                            positionseq = "MRZW04";
                        }
                    } else if (commissionList.get(i).positionType.equals("2")) {
                        if (positionseq != null) {
                            positionseq = positionseq + ",MRZW02";
                        } else {
                            positionseq = "MRZW02";
                        }
                    } else if (commissionList.get(i).positionType.equals("3")) {
                        if (positionseq != null) {
                            positionseq = positionseq + ",MRZW14";
                        } else {
                            positionseq = "MRZW14";
                        }
                    }
                    // For example, two rows with commissions 10 and 5 give "10,5". amounts and
                    // handWork are joined the same way.
                    if (commission != null) {
                        commission = commission + "," + commissionList.get(i).commission;
                    } else {
                        commission = String.valueOf(commissionList.get(i).commission);
                    }
                    if (amounts != null) {
                        amounts = amounts + "," + commissionList.get(i).amount;
                    } else {
                        amounts = String.valueOf(commissionList.get(i).amount);
                    }
                    if (handWork != null) {
                        handWork = handWork + "," + commissionList.get(i).handwork;
                    } else {
                        handWork = String.valueOf(commissionList.get(i).handwork);
                    }
                }
                // Most fields are concatenated into strings, while totalAmount is sent as the
                // parsed number. The cashier id and name come from the logged-in user.
                data.put("accountid", "" + custid);
                data.put("consumer", "" + custid);
                data.put("accountno", "" + cardid);
                data.put("adviser", "" + beautid);
                data.put("amount", "" + amounts);
                data.put("bankid", "" + bankid);
                data.put("beauttype", "" + positionseq);
                data.put("cashier", "" + AppContext.getContext().getUserVO().beautid);
                data.put("deduct", "" + commission);
                data.put("handwork", "" + handWork);
                data.put("totalAmount", getEditTextToNumber(repaymentContext.getText().toString()));
                data.put("cashierName", "" + AppContext.getContext().getUserVO().beautname);
                data.put("remark", "" + remarksContext.getText().toString());
                params.put("consumeObj", new Gson().toJson(data));
                // arrears repeats the total as text outside the consume object.
                params.put("arrears", "" + getEditTextToNumber(repaymentContext.getText().toString()));

                // Checked items are collected afresh, so only selected items are sent. When items
                // exist, at least one of them must be checked.
                datastrings.clear();
                for (int i = 0; i < liststrings.size(); i++) {
                    if (liststrings.get(i).ischeck) {
                        onckeck = true;
                        datastrings.add(liststrings.get(i));
                    }
                }
                if (onckeck) {
                    params.put("arrearConsumeModeInfo", "" + JSON.toJSONString(datastrings));
                    onckeck = false;
                } else {
                    if (liststrings.size() > 0) {
                        AppToast.show("请选择还款项目");
                        return;
                    } else {
                        // With no items at all, an empty list is still sent as
                        // arrearConsumeModeInfo when the overdraft extra is positive; otherwise
                        // the key is left out.
                        if (getEditTextToNumber(arrear) > 0) {
                            params.put("arrearConsumeModeInfo", "" + JSON.toJSONString(datastrings));
                        }
                    }
                }
                // storeid is only added when the launching intent supplied it.
                if (storeid != null) {
                    params.put("storeid", storeid);
                }
                String token = AppContext.getContext().getToken();
                if (loading == null) {
                    loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                    loading.setCanceledOnTouchOutside(false);
                }
                WaitDialog.show(this, loading);
                HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_ARREARS_INFO, params,
                        new HttpClientBase.ResultCallback() {
                            @Override
                            public void doSuccess(String result) {
                                WaitDialog.dismiss(RePayActivity.this, loading);
                                // Stores recon=true in preferences, then opens the bill detail for
                                // the new consumeid. finish removes this screen, so going back
                                // does not return to it.
                                SPUtiles.setBoolean(RePayActivity.this, "recon", true);
                                AppToast.show("还款成功");
                                TypeToken<SignConsumeVo> type = new TypeToken<SignConsumeVo>() {
                                };
                                SignConsumeVo signConsumeVo = new Gson().fromJson(result, type.getType());
                                Intent intent = new Intent(RePayActivity.this, BillDetailActivity.class);
                                intent.putExtra("consumeid", signConsumeVo.consumeid);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void doFail(String request) {
                                // On failure only the dialog is closed. The form keeps its input,
                                // so the user can press confirm again.
                                WaitDialog.dismiss(RePayActivity.this, loading);
                            }
                        });
            } else {
                // Reached when no staff commission rows have been added.
                AppToast.show("请完善员工业绩提成");
            }
        }
    }

    /**
     * Blank text, and text that is not a number, counts as 0.
     */
    private double getEditTextToNumber(String num) {
        if (StringUtil.isBlank(num)) {
            return 0;
        }
        try {
            // Double.valueOf ignores surrounding whitespace, so " 12.5 " gives 12.5.
            return Double.valueOf(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows each arrears item with its time, type and amount, and toggles its ischeck flag on tap.
     * Every tap recomputes the repayment total from all checked items.
     */
    private class RePayAdapter extends BaseAdapter {
        private List<RePayVo> strings = new ArrayList<>();

        public RePayAdapter(List<RePayVo> strings) {
            // Stores the caller's list itself, which is the same object as liststrings.
            this.strings = strings;
        }

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public Object getItem(int position) {
            return strings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // Rows are inflated once and then recycled, with the holder caching the child views in
            // the row's tag.
            if (view == null) {
                view = LayoutInflater.from(RePayActivity.this).inflate
                        (R.layout.item_repay, parent, false);
                final ViewHolder finalViewHolder = new ViewHolder(view);
                view.setTag(finalViewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            //ischeck是否选中这个卡项
            String string = strings.get(position).transtime;
            String s = "";
            // Each space in transtime becomes a line break, stacking its parts inside the row.
            s = string.replace(" ", "\n");
            viewHolder.timeContext.setText("" + s);
            viewHolder.typeContext.setText("" + strings.get(position).typename);
            viewHolder.arrearsContext.setText("" + strings.get(position).amount);
            final ViewHolder finalViewHolder = viewHolder;
            // The background is set from ischeck on every bind, because a recycled row may still
            // show another item's state.
            if (strings.get(position).ischeck) {
                finalViewHolder.imageView.setBackground(AppContext.getContext().getResources().
                        getDrawable(R.drawable.sel_rebg));
            } else {
                finalViewHolder.imageView.setBackground(AppContext.getContext().getResources().
                        getDrawable(R.drawable.bg_repic));
            }
            // A new listener is set on each bind, capturing this position and holder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (strings.get(position).ischeck) {
                        strings.get(position).ischeck = false;
                        finalViewHolder.imageView.setBackground(AppContext.getContext().getResources().
                                getDrawable(R.drawable.bg_repic));
                    } else {
                        strings.get(position).ischeck = true;
                        finalViewHolder.imageView.setBackground(AppContext.getContext().getResources().
                                getDrawable(R.drawable.sel_rebg));
                    }
                    // The total is recomputed from all checked items rather than adjusted by this
                    // one. For example, checking 40 then 25 shows 65.0. The same sum becomes both
                    // the field text and the cap count.
                    double money = 0.0;
                    for (int i = 0; i < liststrings.size(); i++) {
                        if (liststrings.get(i).ischeck) {
                            money += liststrings.get(i).amount;
                        }
                    }
                    repaymentContext.setText("" + money);
                    count = money;
                    // Refreshes every row so each one matches the updated flags.
                    rePayAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        private class ViewHolder {
            private ImageView imageView;
            private TextView timeContext, typeContext, arrearsContext;

            public ViewHolder(View view) {
                // The image view is looked up by the id relative inside the row layout.
                imageView = (ImageView) view.findViewById(R.id.relative);
                timeContext = (TextView) view.findViewById(R.id.timeContext);
                typeContext = (TextView) view.findViewById(R.id.typeContext);
                arrearsContext = (TextView) view.findViewById(R.id.arrearsContext);
            }
        }
    }
}
