/*
 * Runs a refund screen for one customer. The intent supplies the customer, account, store, arrears
 * and gift figures, and a radio group picks one of four refund modes. Each mode change asks the
 * server for refundable rows and puts them in a shared list, which the inner adapter shows; row
 * taps and typed values then recompute the refund amount and the cap refundNum. The payment
 * window, the commission screen and the service-refund screen send back payment splits, staff rows
 * and service rows through fields, global lists and activity results. queryReFundTask checks the
 * amount against the cap and the payment split, builds nested JSON parameters and posts them, then
 * opens the bill detail on success.
 */
package com.syvaren.activity.job.cashier.childcashier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.syvaren.activity.ReTreatActivity;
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
import com.syvaren.view.window.RechargeVipWindow;
import com.syvaren.vo.PayInfoVO;
import com.syvaren.vo.SignConsumeVo;
import com.syvaren.vo.cost.PurshTaVo;
import com.syvaren.vo.job.ConSutionVo;
import com.syvaren.vo.recharge.RechangeCardVo;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款
 */
public class ReFundActivity extends BaseActivity {
    /**
     * Refund screen for one customer. Four modes chosen by the radio group (see flag) each load
     * refundable items from the server and recompute the refund total as the user selects rows.
     */
    private ImageView navBack;
    private TextView textName;
    private ListView myListView;                //会员卡项
    private ScrollView scrollView;
    private RadioGroup radioGroup;
    private LinearLayout listlinear;            //listview的上面父容器
    private RelativeLayout memberLayout;
    private Button confirm;                     //确认退款
    /**
     * Indicator views under the four radio buttons. Each mode branch of the radio handler makes
     * exactly one of them visible and hides the other three.
     */
    private TextView view1, view2, view3, view4;
    /**
     * propose opens commission entry. member is the caption beside memberText, and it reads either
     * as member downgrade or as receiving warehouse, depending on the mode.
     */
    private TextView propose, member;
    private TextView textContext;               //该客无卡
    private TextView memberText, retreat;       //用来转换radioGroup的文字
    private ExtendedEditText refundContext;     //退款金额
    private EditText remarkContext;             //备注内容
    private EditText retreatContext;            //退会员卡赠金
    private MyListView listView2;               //推荐列表
    private ReconListAdapter reconListAdapter;
    private ReFundAdapter reFundAdapter;
    private String storeid;         //门店id
    /**
     * giftmoney and arrear stay as the intent strings and are shown unchanged in every member-card
     * row, so each row shows the same customer-level figures.
     */
    private String giftmoney;       //赠送金额
    private String arrear;          //该客户欠款
    private String houseid;         //仓库的id
    private String accountno;       //账号
    /**
     * custid is sent as accountid when rows are queried and as account.id when the refund is
     * submitted.
     */
    private String custid;
    /**
     * Upper bound checked in queryReFundTask. It is rewritten whenever a selection or typed value
     * changes the total, and in member-card mode by ReFundAdapter.getView, so it tracks the last
     * row bound rather than a sum.
     */
    private double refundNum = 0;   //退款的金额，不能超过这个金额
    /**
     * Filled in place from SPApplication.commitStaffInfoVOS when the commission screen returns.
     * reconListAdapter holds this same list, so notifyDataSetChanged is enough to show it.
     * Submitting needs at least one row, and every row needs a beautname.
     */
    private List<CommitStaffInfoVO> commissionList = new ArrayList<>();
    /**
     * Starts empty. A member-card refund where no downgrade card was picked therefore sends
     * account.cardid as an empty string.
     */
    private String cardid = "";
    /**
     * 0 = member card (hyk), 1 = comprehensive card (ck), 2 = activity card (hdk), 3 = product
     * (cp). The adapter, the submit path and the empty-list message all branch on this value, so
     * the radio handler must set it before the query returns.
     */
    private int flag = 0;  //flag作为一个判断条件用来判断退卡项还是退会员卡
    /**
     * Rebuilt on each submit from the selected whole-item rows (istype "0") and sent as
     * accountDetailInfo.
     */
    private List<ConSutionVo> dataSutionVos = new ArrayList<>();  // 退款的list集合
    /**
     * Copy of SPApplication.reFundVos taken when ReTreatActivity returns. Its entries are matched
     * to rows by accountdetailid when the comprehensive total is computed and when the refund is
     * submitted.
     */
    private List<ConSutionVo> serviceListInfo = new ArrayList<>();
    /**
     * Rebuilt on each submit from the serviceListInfo entries that match selected service rows,
     * and sent as serviceListInfo.
     */
    private List<ConSutionVo> dataListInfo = new ArrayList<>();
    /**
     * Warehouses for product refunds. queryGoodsInfoTask appends to it, and bankwindow copies it
     * into the picker dialog.
     */
    private List<PurshTaVo> houidList = new ArrayList<>();    //仓库的集合数据

    /**
     * Static, so the list is shared by every instance of this activity and outlives it. The
     * adapter holds this same list object, which is why callbacks clear and refill it in place
     * instead of replacing it.
     */
    private static List<ConSutionVo> conSutionVos = new ArrayList<>();

    private PayWindow payWindow = null;
    /**
     * The last split confirmed in payWindow. It stays empty until the user confirms one. With no
     * split, numberAll stays 0, so any positive amount fails the match check in queryReFundTask.
     */
    private List<PayInfoVO> payInfoVOS = new ArrayList<>();

    private RechargeVipWindow vipWindow = null;
    /**
     * One wait dialog shared by all three requests. Whichever request runs first creates it, and
     * every callback dismisses that same object.
     */
    public WaitDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_fund);
        // The service refunds from ReTreatActivity arrive through this shared list; clearing it
        // here keeps selections from an earlier visit out of this refund.
        SPApplication.reFundVos.clear();
        // Besides wiring views, initView starts the warehouse request and the first member-card
        // query.
        initView();
    }

    /**
     * Reads the intent extras, binds the views and listeners, then loads data. The checked-change
     * listener does not fire for the radio group's initial state, so flag keeps its default 0 to
     * match the "hyk" query issued at the end.
     */
    private void initView() {
        // getStringExtra returns null for an absent extra. These values are later joined into
        // display text and request fields as they are.
        giftmoney = getIntent().getStringExtra("giftmoney");
        accountno = getIntent().getStringExtra("accountno");
        custid = getIntent().getStringExtra("custid");
        arrear = getIntent().getStringExtra("arrear");
        navBack = (ImageView) findViewById(R.id.navBack);
        textName = (TextView) findViewById(R.id.head_title);
        // The header back arrow, confirm, memberText and propose all route taps to this activity's
        // onClick below.
        navBack.setOnClickListener(this);
        textName.setText("退款");
        storeid = getIntent().getStringExtra("storeid");
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        textContext = (TextView) findViewById(R.id.text_context);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        listlinear = (LinearLayout) findViewById(R.id.listlinear);
        confirm = (Button) findViewById(R.id.confirm);
        view1 = (TextView) findViewById(R.id.view1);
        view2 = (TextView) findViewById(R.id.view2);
        view3 = (TextView) findViewById(R.id.view3);
        view4 = (TextView) findViewById(R.id.view4);
        propose = (TextView) findViewById(R.id.propose);
        memberText = (TextView) findViewById(R.id.memberText);
        member = (TextView) findViewById(R.id.member);
        retreat = (TextView) findViewById(R.id.retreat);
        // The initial caption matches member-card mode, the mode the first query loads.
        retreat.setText("扣减赠金");
        retreatContext = (EditText) findViewById(R.id.retreatContext);
        memberLayout = (RelativeLayout) findViewById(R.id.memberLayout);
        confirm.setOnClickListener(this);
        memberText.setOnClickListener(this);
        propose.setOnClickListener(this);

        listView2 = (MyListView) findViewById(R.id.listView2);
        // The adapter shares commissionList with this activity, so refilling that list in place
        // and notifying updates the commission rows on screen.
        reconListAdapter = new ReconListAdapter(commissionList, this);
        listView2.setAdapter(reconListAdapter);
        // The refund amount field. Row handlers and onActivityResult write the computed total into
        // it. The pay button, the commission button and the submit all read it through
        // getEditTextToNumber.
        refundContext = (ExtendedEditText) findViewById(R.id.refund_context);
        // The refund-amount field only carries watchers while focused; dropping them on focus loss
        // stops later setText calls from the row watchers from feeding back through stale
        // listeners.
        refundContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    refundContext.clearTextChangedListeners();
                }
            }
        });
        // The remark text is sent inside consumeObj under the remark key. An empty field sends an
        // empty string.
        remarkContext = (EditText) findViewById(R.id.remarks_context);

        // Switching mode resets refundNum to 0 and, outside member-card mode (where the chosen
        // card's balance then sets the cap), the amount to "0". It then reloads the list for the
        // new type, so selections and totals never carry over between modes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.membership:  //会员卡
                        flag = 0;
                        retreat.setText("扣减赠金");
                        retreat.setVisibility(View.VISIBLE);
                        retreatContext.setVisibility(View.VISIBLE);
                        member.setText("会员降级");
                        // In member-card mode memberText acts as the downgrade-card picker;
                        // onClick opens showVipWindow because flag is 0.
                        memberText.setHint("请选择卡");
                        memberLayout.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.INVISIBLE);
                        view3.setVisibility(View.INVISIBLE);
                        view4.setVisibility(View.INVISIBLE);
                        // Unlike the other three branches, this one does not write "0" into
                        // refundContext; the cap is set again when a member-card row is bound as
                        // selected.
                        refundNum = 0;
                        queryUseCardInTask("hyk");
                        break;
                    case R.id.comprehensive: //综合卡
                        // Only the comprehensive-card mode uses service refunds, so the shared
                        // service list is cleared when entering it.
                        SPApplication.reFundVos.clear();
                        flag = 1;
                        retreat.setText("退至会员卡");
                        retreat.setVisibility(View.GONE);
                        retreatContext.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.GONE);
                        view1.setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.VISIBLE);
                        view3.setVisibility(View.INVISIBLE);
                        view4.setVisibility(View.INVISIBLE);
                        refundContext.setText("0");
                        refundNum = 0;
                        queryUseCardInTask("ck");
                        break;
                    case R.id.activity_card: //活动卡
                        flag = 2;
                        retreat.setText("退至会员卡");
                        retreat.setVisibility(View.GONE);
                        retreatContext.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.GONE);
                        view1.setVisibility(View.INVISIBLE);
                        view2.setVisibility(View.INVISIBLE);
                        view3.setVisibility(View.VISIBLE);
                        view4.setVisibility(View.INVISIBLE);
                        refundContext.setText("0");
                        refundNum = 0;
                        queryUseCardInTask("hdk");
                        break;
                    case R.id.product: //产品
                        flag = 3;
                        retreat.setText("退至会员卡");
                        retreat.setVisibility(View.GONE);
                        retreatContext.setVisibility(View.GONE);
                        // Product mode reuses memberLayout as the warehouse picker. With flag 3, a
                        // tap on memberText opens bankwindow instead of the VIP window.
                        memberLayout.setVisibility(View.VISIBLE);
                        member.setText("收货仓库");
                        memberText.setHint("请选择仓库");
                        view2.setVisibility(View.INVISIBLE);
                        view3.setVisibility(View.INVISIBLE);
                        view1.setVisibility(View.INVISIBLE);
                        view4.setVisibility(View.VISIBLE);
                        refundContext.setText("0");
                        refundNum = 0;
                        queryUseCardInTask("cp");
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment split needs a positive amount to distribute. childType 0 is used for
                // member-card refunds and 1 for all other modes; the same 0/1 is passed again when
                // the window is reused.
                if (getEditTextToNumber(refundContext.getText().toString()) > 0) {
                    if (flag == 0) {
                        showPayWindow(0);
                    } else {
                        showPayWindow(1);
                    }
                } else {
                    AppToast.show("请选择退款卡项");
                }

            }
        });
        // myListView shows the refundable rows for the current mode. Its height is set through
        // listlinear so that it fits inside the outer ScrollView.
        myListView = (ListView) findViewById(R.id.listView1);
        // The list sits inside a ScrollView. While a finger is down or moving, the parent is told
        // not to intercept so the inner list can scroll; the block is lifted on UP/CANCEL.
        // Returning false leaves normal list handling in place.
        myListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        myListView.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        myListView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The adapter wraps the static conSutionVos list itself. Every query callback therefore
        // refills that list rather than assigning a new one.
        reFundAdapter = new ReFundAdapter(conSutionVos, this);
        myListView.setAdapter(reFundAdapter);
        // The warehouse and card requests run at the same time and show the same loading dialog.
        queryGoodsInfoTask();//获取仓库的集合数据
        queryUseCardInTask("hyk");//查询卡项
    }

    /**
     * Creates the payment window once and afterwards only refreshes its amount and type, so the
     * listener that copies the chosen split into payInfoVOS is registered a single time.
     */
    private void showPayWindow(int childType) {
        if (payWindow == null) {
            // The window is built with the amount in refundContext at the moment of the first tap.
            // Later taps go through notifyPay, so a total that has changed since then is passed in
            // again.
            payWindow = new PayWindow(this, "退款方式", getEditTextToNumber(refundContext.getText().toString()), 0, childType);

            payWindow.setItemClickListener(new PayWindow.ItemClickListener() {
                @Override
                public void onClick(List<PayInfoVO> payInfos) {
                    // Each confirmation replaces the whole previous split rather than merging it.
                    payInfoVOS.clear();
                    payInfoVOS.addAll(payInfos);
                }
            });
        } else {
            payWindow.notifyPay(getEditTextToNumber(refundContext.getText().toString()), 0, childType);
        }
        payWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the tap first; the switch below then handles this screen's buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:  //退款
                queryReFundTask();
                break;
            case R.id.navBack:
                finish();
                break;
            case R.id.memberText:  //会员降级或收货仓库
                // In comprehensive and activity-card modes memberLayout is hidden, and a tap here
                // matches neither branch.
                if (flag == 0) { //会员卡
                    showVipWindow();
                } else if (flag == 3) { //仓库
                    bankwindow();
                }
                break;
            case R.id.propose: { //提成
                // Commission entry needs a positive refund amount to share out. The global staff
                // list is cleared first so CommissChildActivity starts empty; its result returns
                // via requestCode 1 / resultCode 2.
                if (getEditTextToNumber(refundContext.getText().toString()) > 0) {
                    if (SPApplication.commitStaffInfoVOS != null) {
                        SPApplication.commitStaffInfoVOS.clear();
                    }
                    // CommissChildActivity gets the refund amount as a double extra named "money".
                    Intent intent = new Intent(this, CommissChildActivity.class);
                    intent.putExtra("money", getEditTextToNumber(refundContext.getText().toString()));
                    startActivityForResult(intent, 1);
                } else {
                    AppToast.show("请选择退款卡项");
                }
            }
            break;
        }

    }

    /**
     * 退款的接口
     */
    private void queryReFundTask() {
        // params is the top-level form that is posted. data is serialized into the consumeObj JSON
        // string, and account into the account JSON string.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> account = new HashMap<>();

        // Sum of the split after unchecked entries are zeroed. It must match the refund amount,
        // rounded to two decimals, before anything is sent.
        double numberAll = 0;
        String adviser = null, beauttype = null, deduct = null, amount = null;

        // Walks the chosen payment split. Type 0 is cash, 1 debt, 2 bank card, 3 card balance. An
        // unchecked entry is sent as 0 and its number zeroed, so it is not counted in numberAll.
        // In member-card mode a type-3 entry is always zeroed and no "card" key is sent.
        for (int i = 0; i < payInfoVOS.size(); i++) {
            // If two entries share a type, the later one overwrites that key in data, but both
            // still add to numberAll.
            if (payInfoVOS.get(i).type == 0 && payInfoVOS.get(i).isCheck) {
                data.put("cash", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 0 && !payInfoVOS.get(i).isCheck) {
                data.put("cash", 0);
                payInfoVOS.get(i).number = 0;
            }

            if (payInfoVOS.get(i).type == 1 && payInfoVOS.get(i).isCheck) {
                data.put("debt", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 1 && !payInfoVOS.get(i).isCheck) {
                data.put("debt", 0);
                payInfoVOS.get(i).number = 0;
            }

            if (payInfoVOS.get(i).type == 2 && payInfoVOS.get(i).isCheck) {
                data.put("bankCard", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 2 && !payInfoVOS.get(i).isCheck) {
                data.put("bankCard", 0);
                payInfoVOS.get(i).number = 0;
            }

            if (payInfoVOS.get(i).type == 3 && payInfoVOS.get(i).isCheck) {
                if (flag == 0) {
                    payInfoVOS.get(i).number = 0;
                } else {
                    data.put("card", payInfoVOS.get(i).number);
                }
            } else if (payInfoVOS.get(i).type == 3 && !payInfoVOS.get(i).isCheck) {
                if (flag != 0) {
                    data.put("card", 0);
                }
                payInfoVOS.get(i).number = 0;
            }

            // Entries whose type is not 0 to 3 send no key but are still counted here.
            numberAll += payInfoVOS.get(i).number;
        }

        // A gift deduction is sent only when the entered value is positive; blank counts as 0.
        if (getEditTextToNumber(retreatContext.getText().toString()) > 0)
            account.put("giftamount", getEditTextToNumber(retreatContext.getText().toString()));
        // Checks run in order, for example with cap 120.00 and amount 120. A cash entry of 100 and
        // a bank-card entry of 20 sum to 120.0, and "120.00" parses back to 120, so the match
        // passes. An amount of 130 would stop at the first check. The zero check is reached only
        // when the split also rounds to 0.
        if (getEditTextToNumber(refundContext.getText().toString()) > refundNum) {
            AppToast.show("退款超额，请核对！");
        } else if (getEditTextToNumber(refundContext.getText().toString()) != Double.parseDouble(String.format("%.2f", numberAll))) {
            AppToast.show("退款金额不对，请核对！");
        } else if (getEditTextToNumber(refundContext.getText().toString()) == 0) {
            AppToast.show("退款金额不能为0！");
        } else {
            // The store id is added only when the intent carried one.
            if (storeid != null) {
                params.put("storeid", storeid);
            }
            //判断员工的业绩是否完善
            for (CommitStaffInfoVO staffInfoVO : commissionList) {
                if (staffInfoVO.beautname == null || staffInfoVO.beautname.equals("")) {
                    Toast.makeText(this, "请完善提成信息", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (commissionList.size() == 0) {
                AppToast.show("请完善员工业绩提成");
                return;
            }
            // Each commission row adds one item to each of four comma lists, index-aligned: two
            // staff with positionType "0" and "2" give beauttype "MRZW03,MRZW02". A positionType
            // outside 0..3 adds nothing to beauttype, so that list then has fewer items than the
            // others.
            for (int i = 0; i < commissionList.size(); i++) {
                if (adviser != null) {
                    adviser = adviser + "," + commissionList.get(i).beautid;
                } else {
                    adviser = String.valueOf(commissionList.get(i).beautid);
                }
                if (commissionList.get(i).positionType.equals("0")) {
                    if (beauttype != null) {
                        beauttype = beauttype + ",MRZW03";
                    } else {
                        beauttype = "MRZW03";
                    }
                } else if (commissionList.get(i).positionType.equals("1")) {
                    if (beauttype != null) {
                        beauttype = beauttype + ",MRZW04";
                    } else {
                        beauttype = "MRZW04";
                    }
                } else if (commissionList.get(i).positionType.equals("2")) {
                    if (beauttype != null) {
                        beauttype = beauttype + ",MRZW02";
                    } else {
                        beauttype = "MRZW02";
                    }
                } else if (commissionList.get(i).positionType.equals("3")) {
                    if (beauttype != null) {
                        beauttype = beauttype + ",MRZW14";
                    } else {
                        beauttype = "MRZW14";
                    }
                }
                // commission and amount are appended through string conversion of the row's
                // values, one item per staff row, in commissionList order.
                if (deduct != null) {
                    deduct = deduct + "," + commissionList.get(i).commission;
                } else {
                    deduct = String.valueOf(commissionList.get(i).commission);
                }

                if (amount != null) {
                    amount = amount + "," + commissionList.get(i).amount;
                } else {
                    amount = String.valueOf(commissionList.get(i).amount);
                }

            }
            // The "" + prefix turns a null into the text "null". After the checks above these
            // lists have at least one item.
            data.put("adviser", "" + adviser);//咨询师
            data.put("amount", "" + amount);//绩效
            data.put("beauttype", "" + beauttype);//美容师类型
            data.put("deduct", "" + deduct);//提成
            // totalAmount is the unrounded numberAll in Java's default double text, for example
            // "120.0" rather than the "120.00" shown.
            data.put("totalAmount", "" + numberAll);//总金额
            // Cashier name and id come from the logged-in user held by AppContext.
            data.put("cashierName", "" + AppContext.getContext().getUserVO().beautname);
            data.put("cashier", "" + AppContext.getContext().getUserVO().beautid);
            data.put("remark", "" + remarkContext.getText().toString());

            // refundType follows flag. The final branch handles flag 3, and only that mode needs a
            // warehouse.
            if (flag == 0) { //退会员卡
                account.put("cardid", "" + cardid);
                params.put("refundType", "hyk");
            } else if (flag == 1) {
                params.put("refundType", "ck");
            } else if (flag == 2) {
                params.put("refundType", "hdk");
            } else {         //退产品
                params.put("refundType", "cp");
                // This check runs after data and the item lists are built, so returning here sends
                // nothing and leaves the user's input in place.
                if (houseid == null) {
                    AppToast.show("请选择收货仓库");
                    return;
                }
                params.put("houseid", "" + houseid);
            }
            // consumeObj and account are nested JSON strings inside params, built with Gson. The
            // row lists below use fastjson's JSON.toJSONString.
            params.put("consumeObj", new Gson().toJson(data));
            account.put("id", "" + custid);
            account.put("type", "KHLX02");
            account.put("accountno", "" + accountno);
            // The account map is serialized only after giftamount and cardid were put in, so both
            // are included when set.
            params.put("account", new Gson().toJson(account));

            // Item modes send the selected rows. Every row in the list is first stamped status
            // S2405, selected or not, and display names are filled in for the server. Rows with
            // istype "0" refund the whole item; other rows refund services, matched through
            // serviceListInfo by detailid == accountdetailid.
            if (flag != 0) {
                // Both lists are cleared at the start of each submit. A second attempt after a
                // failed check or request therefore does not add rows twice.
                dataSutionVos.clear();
                dataListInfo.clear();
                for (int i = 0; i < conSutionVos.size(); i++) {
                    conSutionVos.get(i).status = "S2405";
                    if (conSutionVos.get(i).isselect) {
                        // Rows with other goodsmode codes keep whatever goodsmodename they came
                        // with.
                        if (conSutionVos.get(i).goodsmode.equals("S2302")) {
                            conSutionVos.get(i).goodsmodename = "购买";
                        } else if (conSutionVos.get(i).goodsmode.equals("S2303")) {
                            conSutionVos.get(i).goodsmodename = "赠送";
                        }
                        if (flag == 1) {
                            if (conSutionVos.get(i).goodstype.equals("S2505")) {
                                conSutionVos.get(i).goodstypename = "项目";
                            } else if (conSutionVos.get(i).goodstype.equals("S2504")) {
                                conSutionVos.get(i).goodstypename = "综合卡";
                            }
                        } else if (flag == 2) {
                            // Activity cards reset times to the valid value and used times to "0"
                            // before sending.
                            conSutionVos.get(i).times = conSutionVos.get(i).valid;
                            conSutionVos.get(i).goodstypename = "活动卡";
                            conSutionVos.get(i).usedtimes = "0";
                        } else if (flag == 3) {
                            // Product refund amount is the unit price times the refunded units,
                            // computed the same way as the total shown on screen.
                            double unitTimes = getEditTextToNumber(conSutionVos.get(i).times);
                            conSutionVos.get(i).refundamount = "" + (unitTimes == 0 ? getEditTextToNumber(conSutionVos.get(i).refundtimes) * conSutionVos.get(i).buyamount
                                    : "-99".equals(conSutionVos.get(i).times) ? conSutionVos.get(i).buyamount
                                    : getEditTextToNumber(conSutionVos.get(i).refundtimes) * (conSutionVos.get(i).buyamount / unitTimes));
                            conSutionVos.get(i).goodstypename = "产品";
                        }
                        if (conSutionVos.get(i).status.equals("S2405")) {
                            conSutionVos.get(i).statusname = "已退款";
                        }
                        // istype starts as "0" for every row when the query returns. The service
                        // button on a row changes it to "1".
                        if (conSutionVos.get(i).istype.equals("0")) {
                            dataSutionVos.add(conSutionVos.get(i));
                        } else {
                            for (int y = 0; y < serviceListInfo.size(); y++) {
                                // A service row can match several service entries, and each is
                                // added. The entries are edited in place, so serviceListInfo holds
                                // the same changed objects.
                                if (conSutionVos.get(i).detailid.equals(serviceListInfo.get(y).accountdetailid)) {
                                    serviceListInfo.get(y).type = "S2004";
                                    serviceListInfo.get(y).goodsname = conSutionVos.get(i).goodsname;
                                    serviceListInfo.get(y).detailid = serviceListInfo.get(y).accountdetailid;
                                    dataListInfo.add(serviceListInfo.get(y));
                                }
                            }
                        }
                    }
                }
                // Comprehensive mode accepts whole-item rows, service rows, or both. Other modes
                // need at least one whole-item row.
                if (flag == 1) {
                    if (dataSutionVos.size() == 0 && dataListInfo.size() == 0) {
                        AppToast.show("请选择退款的产品、项目或者卡项");
                        return;
                    }
                    if (dataListInfo.size() > 0)
                        params.put("serviceListInfo", "" + JSON.toJSONString(dataListInfo));  //退服务
                } else {
                    if (dataSutionVos.size() == 0) {
                        AppToast.show("请选择退款的产品、项目或者卡项");
                        return;
                    }
                }
                // In comprehensive mode with only service rows selected, accountDetailInfo is
                // still sent, as an empty JSON array.
                params.put("accountDetailInfo", "" + JSON.toJSONString(dataSutionVos));
            }
            if (this.loading == null) {
                this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
                this.loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(ReFundActivity.this, ReFundActivity.this.loading);
            String token = AppContext.getContext().getToken();
            // On success the "recon" flag is stored, the bill detail for the returned consumeid is
            // opened, and this screen closes. On failure only the wait dialog is dismissed and the
            // entered data stays for a retry.
            HttpClientBase.postAsyn(ReFundActivity.this, token, BeauticianCommand.SAVE_REFUND_INFO, params, new HttpClientBase.ResultCallback() {
                @Override
                public void doSuccess(String request) {
                    WaitDialog.dismiss(ReFundActivity.this, ReFundActivity.this.loading);
                    AppToast.show("退款成功");
                    // Sets the stored boolean "recon" to true through SPUtiles before leaving the
                    // screen.
                    SPUtiles.setBoolean(ReFundActivity.this, "recon", true);
                    TypeToken<SignConsumeVo> reqTypeToken = new TypeToken<SignConsumeVo>() {
                    };

                    // The response is read as a SignConsumeVo, and only its consumeid is used, to
                    // open the bill detail.
                    SignConsumeVo vo = new Gson().fromJson(request, reqTypeToken.getType());
                    Intent intent = new Intent(ReFundActivity.this, BillDetailActivity.class);
                    intent.putExtra("consumeid", vo.consumeid);
                    startActivity(intent);
                    ReFundActivity.this.finish();
                }

                @Override
                public void doFail(String request) {

                    WaitDialog.dismiss(ReFundActivity.this, ReFundActivity.this.loading);
                }
            });
        }
    }

    /**
     * dialog展示
     */
    private void bankwindow() {
        // The dialog works on a copy taken when it opens, so it lists the warehouses loaded by
        // then. Before the warehouse response arrives, the list is empty.
        List<PurshTaVo> list = new ArrayList<>();
        list.addAll(houidList);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<PurshTaVo>(this, list) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        PurshTaVo vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        // A warehouse with a null name shows as the text "null".
                        nameText.setText("" + vo.name);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen warehouse id is what the product submit requires; its name
                        // replaces the picker's hint.
                        houseid = list.get(which).houseid;
                        memberText.setText("" + list.get(which).name);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Created once. The chosen card id is stored in cardid and sent as account.cardid in
     * member-card mode.
     */
    private void showVipWindow() {
        if (vipWindow == null) {
            // Created once, so the listener below is registered a single time and later taps only
            // show the same window again.
            vipWindow = new RechargeVipWindow(this, "降级会员卡", null, null);

            vipWindow.setItemClickListener(new RechargeVipWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String vipName, List<RechangeCardVo> vipCards, List<RechangeCardVo> otherCards) {
                    // Only the id and name are kept; the two card lists passed to the listener are
                    // not used here.
                    cardid = id;
                    memberText.setText(vipName);

                }
            });
        }
        vipWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 获取仓库的集合数据
     */
    private void queryGoodsInfoTask() {
        if (this.loading == null) {
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(ReFundActivity.this, ReFundActivity.this.loading);
        String token = AppContext.getContext().getToken();
        // Sent without parameters beyond the token. The warehouse list is the same for every mode.
        HttpClientBase.postAsyn(ReFundActivity.this, token, BeauticianCommand.QUERY_CHECK_DETAIL, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                WaitDialog.dismiss(ReFundActivity.this, ReFundActivity.this.loading);
                TypeToken<List<PurshTaVo>> reqTypeToken = new TypeToken<List<PurshTaVo>>() {
                };
                // The local list shadows the field and is appended to it rather than replacing it,
                // so each call adds its warehouses to those already loaded.
                List<PurshTaVo> houidList = new Gson().fromJson(request, reqTypeToken.getType());
                ReFundActivity.this.houidList.addAll(houidList);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(ReFundActivity.this, ReFundActivity.this.loading);

            }
        });

    }

    /**
     * 查询卡项数据
     */
    private void queryUseCardInTask(String type) {
        // The server is asked for refundable rows of one type for this customer; type is "hyk",
        // "ck", "hdk" or "cp", as chosen by the radio handler.
        Map<String, Object> params = new HashMap<>();
        params.put("accountid", custid);
        params.put("queryType", "refund");
        params.put("refundType", type);
        String token = AppContext.getContext().getToken();

        if (this.loading == null) {
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(ReFundActivity.this, ReFundActivity.this.loading);
        HttpClientBase.postAsyn(ReFundActivity.this, token, BeauticianCommand.SAVE_USED_INFO, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                // Cleared in the callback, not before the request. If modes are switched quickly,
                // an earlier response can still replace the list after the later one.
                conSutionVos.clear();
                WaitDialog.dismiss(ReFundActivity.this, ReFundActivity.this.loading);
                TypeToken<List<ConSutionVo>> reqTypeToken = new TypeToken<List<ConSutionVo>>() {
                };
                List<ConSutionVo> sutionVos = new Gson().fromJson(request, reqTypeToken.getType());
                conSutionVos.addAll(sutionVos);
                for (int i = 0; i < conSutionVos.size(); i++) {
                    // Every fresh row starts as a whole-item refund. Selection flags come as the
                    // server sends them, except for the single-row case below.
                    conSutionVos.get(i).istype = "0";
                }
                // With rows, the list and confirm button are shown. With none, the mode-specific
                // message replaces them.
                if (conSutionVos.size() > 0) {
                    textContext.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    confirm.setVisibility(View.VISIBLE);
                } else {
                    textContext.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    if (flag == 0) {
                        textContext.setText("暂无可退的会员卡");
                    } else if (flag == 1) {
                        textContext.setText("暂无可退的综合卡或项目");
                    } else if (flag == 2) {
                        textContext.setText("暂无可退的活动卡");
                    } else if (flag == 3) {
                        textContext.setText("暂无可退的产品");
                    }
                }
                // A single result is preselected, except in comprehensive mode where the user
                // chooses between card and service refund.
                if (conSutionVos.size() == 1 && flag != 1) {
                    conSutionVos.get(0).isselect = true;
                }
                reFundAdapter.notifyDataSetChanged();
                // Row heights are measured again after the data changes, so the list inside the
                // ScrollView shows every row without scrolling of its own.
                setListViewHeightBasedOnChildren();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(ReFundActivity.this, ReFundActivity.this.loading);
            }
        });
    }

    /**
     * requestCode 0 / resultCode 1: services picked in ReTreatActivity arrive through
     * SPApplication.reFundVos and the comprehensive total is recomputed. requestCode 1 /
     * resultCode 2: commission rows arrive through SPApplication.commitStaffInfoVOS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {  //退服务
            // The latest picks from ReTreatActivity replace all earlier service entries.
            serviceListInfo.clear();
            serviceListInfo.addAll(SPApplication.reFundVos);
            // Same comprehensive total as the row-tap path in ReFundAdapter, repeated here because
            // the service amounts only exist after this result arrives.
            double num = 0;
            for (int i = 0; i < conSutionVos.size(); i++) {
                if (conSutionVos.get(i).isselect) {
                    // "-99" marks an unlimited card, refunded as one unit at full buyamount.
                    if (conSutionVos.get(i).times.equals("-99")) {//无限次的卡

                        if (conSutionVos.get(i).istype.equals("0")) { //卡项的退款
                            num += conSutionVos.get(i).buyamount * 1;
                            conSutionVos.get(i).refundtimes = "1";
                            conSutionVos.get(i).refundamount = "" + conSutionVos.get(i).buyamount;
                        } else {  //服务的退款
                            for (int y = 0; y < serviceListInfo.size(); y++) {
                                if (conSutionVos.get(i).detailid.equals(serviceListInfo.get(y).accountdetailid)) {
                                    // A selected service row adds the refundamount of every
                                    // service entry whose accountdetailid equals its detailid; a
                                    // row with no match adds nothing.
                                    num += getEditTextToNumber(serviceListInfo.get(y).refundamount);
                                }
                            }
                        }

                    } else {
                        if (conSutionVos.get(i).istype.equals("0")) { //卡项的退款
                            double buyamount = conSutionVos.get(i).buyamount;

                            // Pro-rata by unused uses: times 10, used 4, buyamount 200 gives
                            // (10-4)/10*200 = 120. If times parses to 0 the division yields NaN or
                            // Infinity.
                            num += ((getEditTextToNumber(conSutionVos.get(i).times) - getEditTextToNumber(conSutionVos.get(i).usedtimes)) / getEditTextToNumber(conSutionVos.get(i).times)) * buyamount;
                            conSutionVos.get(i).refundtimes = "" + (getEditTextToNumber(conSutionVos.get(i).times) - getEditTextToNumber(conSutionVos.get(i).usedtimes));
                            conSutionVos.get(i).refundamount = "" + conSutionVos.get(i).buyamount * ((getEditTextToNumber(conSutionVos.get(i).times) - getEditTextToNumber(conSutionVos.get(i).usedtimes)) / getEditTextToNumber(conSutionVos.get(i).times));

                        } else { //服务的退款
                            for (int y = 0; y < serviceListInfo.size(); y++) {
                                if (conSutionVos.get(i).detailid.equals(serviceListInfo.get(y).accountdetailid)) {
                                    num += getEditTextToNumber(serviceListInfo.get(y).refundamount);

                                }
                            }
                        }

                    }
                }
            }
            // The cap is rounded to two decimals and shown as the same text, so the later equality
            // and limit checks compare against exactly what the user sees.
            refundContext.setText("" + String.format("%.2f", num));
            refundNum = Double.parseDouble(String.format("%.2f", num));
        }
        if (requestCode == 1 && resultCode == 2) {  //退提成数据
            // Refilled in place because reconListAdapter holds this list object.
            commissionList.clear();
            commissionList.addAll(SPApplication.commitStaffInfoVOS);
            reconListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置listview的高度
     */
    public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = myListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Calling getView here also runs the adapter's binding code, so listeners are set up
            // again and, in member-card mode, refundNum takes the balance of a selected row.
            View listItem = listAdapter.getView(i, null, myListView);
            // measure(0, 0) passes an unspecified spec for both sides, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listlinear.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (listAdapter.getCount() - 1)) + myListView.getPaddingTop() + myListView.getPaddingBottom();
        listlinear.setLayoutParams(params);
    }

    /**
     * Blank text, and text that is not a number, counts as 0.
     */
    private double getEditTextToNumber(String text) {
        try {
            // Double.valueOf trims surrounding whitespace, so " 12.5 " gives 12.5, and "-99" gives
            // -99.
            return StringUtil.isBlank(text) ? 0 : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //退款的adapter
    private class ReFundAdapter extends BaseAdapter {
        private List<ConSutionVo> sutionVos = new ArrayList<>();
        private Context context;

        public ReFundAdapter(List<ConSutionVo> sutionVos, Context context) {
            // The caller's list object is kept, not copied, so changes made by the activity are
            // shown after notifyDataSetChanged.
            this.sutionVos = sutionVos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return sutionVos.size();
        }

        @Override
        public Object getItem(int position) {
            return sutionVos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_refund, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Final copy of the holder so the listeners below can update this row's views; they
            // also capture the position of this bind.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.nameText.setText("" + sutionVos.get(position).goodsname);
            // A selected row gets the blue drawable as background, and an unselected one gets
            // plain white, so the background follows isselect on each bind.
            if (sutionVos.get(position).isselect) {
                viewHolder.refundLayout.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_blue_nma));
            } else {
                viewHolder.refundLayout.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.white));
            }

            if (flag == 0 || flag == 1) {  //会员卡  或者  综合卡
                viewHolder.amount4.setVisibility(View.GONE);
                // In card modes value3 is a read-only display of the gift money or the used count.
                viewHolder.value3.setEnabled(false);
                viewHolder.value3.setTextColor(AppContext.getContext().getResources().getColor(R.color.black));
                if (flag == 0) {
                    viewHolder.relative.setEnabled(true);
                    viewHolder.refundnum.setVisibility(View.GONE);
                    viewHolder.refundinfo.setVisibility(View.GONE);
                    viewHolder.key1.setText("帐户余额");
                    viewHolder.key2.setText("欠款");
                    viewHolder.key3.setText("赠金");
                    // syamount is the row's remaining balance, and it also becomes the cap in
                    // member-card mode.
                    viewHolder.value1.setText("￥ " + sutionVos.get(position).syamount + "元");
                    viewHolder.value2.setText("￥ " + arrear + "元");
                    viewHolder.value3.setText("￥ " + giftmoney + "元");
                    // In member-card mode the chosen card's balance is the cap.
                    if (sutionVos.get(position).isselect) {
                        refundNum = sutionVos.get(position).syamount;
                    }
                } else if (flag == 1) {
                    // Row taps are turned off in comprehensive mode, where the two buttons choose
                    // the refund kind. Those buttons still reach the row listener through
                    // performClick, which does not check the enabled state.
                    viewHolder.relative.setEnabled(false);
                    viewHolder.listView.setFocusable(false);
                    viewHolder.refundnum.setVisibility(View.VISIBLE);
                    viewHolder.refundinfo.setVisibility(View.VISIBLE);
                    viewHolder.key1.setText("购买金额");
                    viewHolder.key2.setText("购买数量");
                    viewHolder.key3.setText("已用次数");
                    viewHolder.value1.setText("￥ " + sutionVos.get(position).buyamount + "元");
                    if (sutionVos.get(position).times == null) {
                        viewHolder.value2.setText("0");
                    } else {
                        if (sutionVos.get(position).times.equals("-99")) {
                            viewHolder.value2.setText("无限次");
                        } else {
                            // Counts are shown as parsed doubles, so "10" appears as "10.0".
                            viewHolder.value2.setText("" + getEditTextToNumber(sutionVos.get(position).times));
                        }
                    }
                    viewHolder.value3.setText("" + getEditTextToNumber(sutionVos.get(position).usedtimes));

                }
            } else if (flag == 2) {  //活动卡

                viewHolder.relative.setEnabled(true);
                viewHolder.refundnum.setVisibility(View.GONE);
                viewHolder.refundinfo.setVisibility(View.GONE);
                viewHolder.amount4.setVisibility(View.GONE);
                // Only activity-card mode lets value3 be edited; the watcher attached on focus
                // stores the typed amount on the row.
                viewHolder.value3.setEnabled(true);
                viewHolder.value3.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
                viewHolder.key1.setText("购买金额");
                viewHolder.key2.setText("已用金额");
                viewHolder.key3.setText("退款金额");
                viewHolder.value1.setText("￥ " + sutionVos.get(position).buyamount + "元");
                viewHolder.value2.setText("" + sutionVos.get(position).usedamount);
                // The field is shown as "0" on every bind. The amount stored on the row stays
                // until the user types again.
                viewHolder.value3.setText("0");
            } else if (flag == 3) {  //产品

                viewHolder.relative.setEnabled(true);
                viewHolder.refundnum.setVisibility(View.GONE);
                viewHolder.refundinfo.setVisibility(View.GONE);
                viewHolder.amount4.setVisibility(View.VISIBLE);
                // Product mode edits the refund quantity in value4 instead of an amount in value3.
                viewHolder.value3.setEnabled(false);
                viewHolder.value4.setEnabled(true);
                viewHolder.value3.setTextColor(AppContext.getContext().getResources().getColor(R.color.black));
                viewHolder.value4.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
                viewHolder.key1.setText("购买金额");
                viewHolder.key2.setText("购买数量");
                viewHolder.key3.setText("已领数量");
                viewHolder.key4.setText("退款数量");
                viewHolder.value1.setText("￥ " + sutionVos.get(position).buyamount + "元");
                if (sutionVos.get(position).times == null) {
                    viewHolder.value2.setText("0");

                } else {
                    if (sutionVos.get(position).times.equals("-99")) {
                        viewHolder.value2.setText("无限次");
                    } else {
                        viewHolder.value2.setText("" + getEditTextToNumber(sutionVos.get(position).times));
                    }
                }
                viewHolder.value3.setText("" + getEditTextToNumber(sutionVos.get(position).usedtimes));
                // As with value3, a rebind shows "0" while the row's stored refundtimes is kept.
                viewHolder.value4.setText("0");
            }

            // Tapping a row toggles its selection, but a single row stays selected. The total is
            // then recomputed for the mode; member-card mode only takes the chosen card's balance
            // as the cap.
            viewHolder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one row, a tap can only select it; the toggle below applies when there
                    // are two or more.
                    if (sutionVos.size() == 1) {
                        sutionVos.get(position).isselect = true;
                        if (sutionVos.get(position).istype.equals("0")) {
                            finalViewHolder.refundinfo.setText("还原");
                        } else {
                            finalViewHolder.refundinfo.setText("退卡");
                        }
                        finalViewHolder.refundLayout.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_blue_nma));
                    } else {
                        if (sutionVos.get(position).isselect) {
                            if (sutionVos.get(position).istype.equals("0")) {
                                finalViewHolder.refundinfo.setText("退卡");
                            } else {
                                finalViewHolder.refundinfo.setText("退卡");
                            }
                            sutionVos.get(position).isselect = false;
                            finalViewHolder.refundLayout.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.white));

                        } else {
                            if (sutionVos.get(position).istype.equals("0")) {
                                finalViewHolder.refundinfo.setText("还原");
                            } else {
                                finalViewHolder.refundinfo.setText("退卡");
                            }
                            sutionVos.get(position).isselect = true;
                            finalViewHolder.refundLayout.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_blue_nma));
                        }
                    }
                    double num = 0;
                    if (flag == 0) {
                        // Member-card mode takes a cap but no amount. With several rows selected,
                        // the balance of the last one in list order wins.
                        refundNum = 0;
                        for (int i = 0; i < sutionVos.size(); i++) {
                            if (sutionVos.get(i).isselect) {
                                refundNum = sutionVos.get(i).syamount;
                            }
                        }
                    } else if (flag == 1) {
                        for (int i = 0; i < sutionVos.size(); i++) {
                            if (sutionVos.get(i).isselect) {
                                // Comprehensive rows with times still null would throw here; the
                                // null case is only handled in the display code above.
                                if (sutionVos.get(i).times.equals("-99")) {//无限次的卡

                                    if (sutionVos.get(i).istype.equals("0")) { //卡项的退款
                                        num += sutionVos.get(i).buyamount * 1;
                                        sutionVos.get(i).refundtimes = "1";
                                        sutionVos.get(i).refundamount = "" + sutionVos.get(i).buyamount;
                                    } else {  //服务的退款
                                        for (int y = 0; y < serviceListInfo.size(); y++) {
                                            if (sutionVos.get(i).detailid.equals(serviceListInfo.get(y).accountdetailid)) {
                                                num += getEditTextToNumber(serviceListInfo.get(y).refundamount);
                                            }
                                        }
                                    }

                                } else {
                                    if (sutionVos.get(i).istype.equals("0")) { //卡项的退款
                                        double buyamount = sutionVos.get(i).buyamount;

                                        // Same pro-rata rule as in onActivityResult: times 10,
                                        // used 4 and buyamount 200 give 120, with refundtimes
                                        // "6.0" and refundamount "120.0" stored on the row.
                                        num += ((getEditTextToNumber(sutionVos.get(i).times) - getEditTextToNumber(sutionVos.get(i).usedtimes)) / getEditTextToNumber(sutionVos.get(i).times)) * buyamount;
                                        sutionVos.get(i).refundtimes = "" + (getEditTextToNumber(sutionVos.get(i).times) - getEditTextToNumber(sutionVos.get(i).usedtimes));
                                        sutionVos.get(i).refundamount = "" + sutionVos.get(i).buyamount * ((getEditTextToNumber(sutionVos.get(i).times) - getEditTextToNumber(sutionVos.get(i).usedtimes)) / getEditTextToNumber(sutionVos.get(i).times));

                                    } else { //服务的退款
                                        for (int y = 0; y < serviceListInfo.size(); y++) {
                                            if (sutionVos.get(i).detailid.equals(serviceListInfo.get(y).accountdetailid)) {
                                                num += getEditTextToNumber(serviceListInfo.get(y).refundamount);

                                            }
                                        }
                                    }

                                }
                            }
                        }
                        refundContext.setText("" + String.format("%.2f", num));
                        refundNum = Double.parseDouble(String.format("%.2f", num));
                    }else if (flag == 2) {  //活动卡
                        for (int i = 0; i < sutionVos.size(); i++) {
                            if (sutionVos.get(i).isselect) {
                                // Activity cards sum the refundamount stored on each selected row,
                                // which is set by the value3 watcher. A row never typed into adds
                                // its amount as received from the server.
                                num += getEditTextToNumber(sutionVos.get(i).refundamount);
                            }
                        }
                        refundContext.setText("" + String.format("%.2f", num));
                        refundNum = Double.parseDouble(String.format("%.2f", num));
                    } else if (flag == 3) {  //产品
                        for (int i = 0; i < sutionVos.size(); i++) {
                            if (sutionVos.get(i).isselect) {
                                // Product price per unit: buyamount / times. For example 300 over
                                // 3 units with 2 returned gives 200. When times is 0 the full
                                // buyamount is taken per unit, and an unlimited item counts as one
                                // unit at full price.
                                if (getEditTextToNumber(sutionVos.get(i).times) == 0) {
                                    double buyamount = sutionVos.get(i).buyamount;
                                    num += getEditTextToNumber(sutionVos.get(i).refundtimes) * buyamount;
                                } else {
                                    if (sutionVos.get(i).times.equals("-99")) {
                                        num += 1 * sutionVos.get(i).buyamount;
                                    } else {
                                        double price = sutionVos.get(i).buyamount / getEditTextToNumber(sutionVos.get(i).times);
                                        num += getEditTextToNumber(sutionVos.get(i).refundtimes) * price;
                                    }
                                }
                            }
                        }
                        refundContext.setText("" + String.format("%.2f", num));
                        refundNum = Double.parseDouble(String.format("%.2f", num));
                    }
                }
            });
            // A watcher is added each time the field gains focus and all watchers are cleared on
            // focus loss, so one focused edit never piles up duplicate recalculations.
            viewHolder.value3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The watcher recomputes from the edited row plus every other selected
                        // row, so the total covers all selections, not just this field.
                        finalViewHolder.value3.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                double num = 0;
                                try {
                                    // Typed activity-card amounts are stored on the row and all
                                    // selected rows are summed. In any other mode num stays 0, so
                                    // the total is reset to "0.00".
                                    if (flag == 2) {
                                        String numberText = s.toString();
                                        // An empty field keeps the row's previous amount rather
                                        // than clearing it.
                                        if (!TextUtils.isEmpty(numberText))
                                            sutionVos.get(position).refundamount = "" + getEditTextToNumber(numberText);
                                        for (int i = 0; i < sutionVos.size(); i++) {
                                            if (sutionVos.get(i).isselect) {
                                                num += getEditTextToNumber(sutionVos.get(i).refundamount);
                                            }
                                        }
                                    }

                                    // Writing the two-decimal text into refundContext and parsing
                                    // that same text back keeps the cap equal to what is
                                    // displayed.
                                    refundContext.setText("" + String.format("%.2f", num));
                                    refundNum = Double.parseDouble(String.format("%.2f", num));
                                } catch (Exception e) {

                                }

                            }
                        });
                    } else {
                        finalViewHolder.value3.clearTextChangedListeners();
                    }
                }
            });

            viewHolder.value4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.value4.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    if (flag == 3) {
                                        String text = s.toString();  //输入的值
                                        if (!TextUtils.isEmpty(text))
                                            sutionVos.get(position).refundtimes = "" + getEditTextToNumber(text);
                                        double num = 0;
                                        for (int i = 0; i < sutionVos.size(); i++) {
                                            if (sutionVos.get(i).isselect) {
                                                // A blank or unreadable times counts as 0, and then
                                                // the full buyamount is taken per refunded unit, as
                                                // on the row-tap path.
                                                if (getEditTextToNumber(sutionVos.get(i).times) == 0) {
                                                    double buyamount = sutionVos.get(i).buyamount;
                                                    num += getEditTextToNumber(sutionVos.get(i).refundtimes) * buyamount;
                                                } else {
                                                    // Unlike the row-tap path, "-99" is not
                                                    // special-cased here and is parsed as a unit count
                                                    // of -99.
                                                    double price = sutionVos.get(i).buyamount / getEditTextToNumber(sutionVos.get(i).times);
                                                    num += getEditTextToNumber(sutionVos.get(i).refundtimes) * price;
                                                }
                                            }
                                        }
                                        refundContext.setText("" + String.format("%.2f", num));
                                        refundNum = Double.parseDouble(String.format("%.2f", num));

                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        finalViewHolder.value4.clearTextChangedListeners();
                    }
                }
            });

            // Toggles whole-item refund on this row: the "退卡" label deselects it, the "还原" label
            // selects it. The row click at the end toggles selection again and recomputes the
            // total, and with only one row it always ends up selected.
            viewHolder.refundinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons show which refund kind the row is in: the chosen one gets the
                    // card_btn drawable and the other the white circle.
                    if (sutionVos.size() != 0) {
                        finalViewHolder.refundnum.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.refund_white_selector_circle));
                        finalViewHolder.refundinfo.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.card_btn));
                        // Choosing this button puts the row back into whole-item refund before the
                        // label decides its selection.
                        sutionVos.get(position).istype = "0";
                        if (finalViewHolder.refundinfo.getText().equals("退卡")) {
                            sutionVos.get(position).isselect = false;
                            finalViewHolder.refundinfo.setText("还原");
                        } else if (finalViewHolder.refundinfo.getText().equals("还原")) {
                            sutionVos.get(position).isselect = true;
                            finalViewHolder.refundinfo.setText("退卡");
                        }
                        notifyDataSetChanged();
                    }
                    finalViewHolder.relative.performClick();
                }
            });
            // Switches the row to service refund (istype "1") and opens ReTreatActivity for its
            // services. The result comes back through onActivityResult with requestCode 0.
            viewHolder.refundnum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sutionVos.size() != 0) {
                        finalViewHolder.refundnum.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.card_btn));
                        finalViewHolder.refundinfo.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.refund_white_selector_circle));
                        // Trace with two or more rows: isselect is set to false here, and
                        // performClick then finds it unselected and selects it again, labelled
                        // "退卡". The row ends up selected as a service refund and is counted by its
                        // matching service entries, which stay those of the last pick until
                        // ReTreatActivity returns.
                        sutionVos.get(position).istype = "1";
                        finalViewHolder.refundinfo.setText("退卡");
                        sutionVos.get(position).isselect = false;
                        notifyDataSetChanged();
                        finalViewHolder.relative.performClick();
                        Intent intent = new Intent(ReFundActivity.this,
                                ReTreatActivity.class);
                        // ReTreatActivity gets the row's detailid and goodstype; its picks come
                        // back through SPApplication.reFundVos.
                        intent.putExtra("detailid", sutionVos.get(position).detailid);
                        intent.putExtra("goodstype", sutionVos.get(position).goodstype);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches one row's views. value3 and value4 are the fields for the activity-card refund
         * amount and the product refund quantity.
         */
        public class ViewHolder {
            private TextView key1, key2, key3, key4;
            private EditText value1,value2;
            private ExtendedEditText value3,value4;
            private TextView nameText;
            private LinearLayout refundLayout;
            private Button refundnum, refundinfo;
            /**
             * The row's inner list is only touched in comprehensive mode, where it is made
             * unfocusable.
             */
            private MyListView listView;
            private LinearLayout amount4;
            private RelativeLayout relative;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name);
                refundLayout = (LinearLayout) view.findViewById(R.id.refundLayout);
                relative = (RelativeLayout)view.findViewById(R.id.relative);
                key1 = (TextView) view.findViewById(R.id.key1);
                key2 = (TextView) view.findViewById(R.id.key2);
                key3 = (TextView) view.findViewById(R.id.key3);
                key4 = (TextView) view.findViewById(R.id.key4);
                value1 = (EditText) view.findViewById(R.id.value1);
                value2 = (EditText) view.findViewById(R.id.value2);
                value3 = (ExtendedEditText) view.findViewById(R.id.value3);
                value4 = (ExtendedEditText) view.findViewById(R.id.value4);
                refundnum = (Button) view.findViewById(R.id.refund_num);
                refundinfo = (Button) view.findViewById(R.id.refund_info);
                amount4 = ( LinearLayout) view.findViewById(R.id.amount4);
                listView = (MyListView) view.findViewById(R.id.listView);
            }
        }
    }
}
