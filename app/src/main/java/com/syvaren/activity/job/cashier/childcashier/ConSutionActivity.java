/*
 * Runs a cashier screen that builds one customer's consumption bill and posts it to the server as
 * held or checked out. Detail rows arrive from PriceListActivity as PriceListVo events and are
 * edited in ConListAdapter, where price, times, discount and amount edits recompute the total in
 * consumeContext from the non-gift rows. Staff commission rows come back from CommissChildActivity
 * through SPApplication.commitStaffInfoVOS into commissionList, which ReconListAdapter edits in
 * place. Two startup queries fill the bank and card lists used by bankwindow and actwindow, and
 * PayWindow fills payInfoVOS. querySaveCardInfoTask checks that payments plus card amounts equal
 * the total before sending.
 */
package com.syvaren.activity.job.cashier.childcashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.CommissChildActivity;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.activity.job.cashier.BillDetailActivity;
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
import com.syvaren.vo.PriceListVo;
import com.syvaren.vo.SignConsumeVo;
import com.syvaren.vo.baseinfo.DeTailListInfo;
import com.syvaren.vo.bill.BillDetailInfoVO;
import com.syvaren.vo.bill.CheckEvent;
import com.syvaren.vo.job.ConActVo;
import com.syvaren.vo.job.ConSutionVo;
import com.syvaren.vo.recharge.RechargeBankVo;
import com.syvaren.vo.usecard.CommissionInfoVO;
import com.syvaren.vo.usecard.CommissionStaffInfoVO;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Click handling goes through the inherited listener: views are registered with
 * setOnClickListener(this), and the onClick override below calls super.onClick before it switches
 * on the view id.
 */
public class ConSutionActivity extends BaseActivity {
    private TextView textName;
    private RelativeLayout addLayout;
    private RelativeLayout cardLayout2;
    private RelativeLayout cardLayout1;
    private EditText remarksContext, alipayContext, quatoContext,
            weixinContext, bankContext, monetyContext, cardzjContext, cardQuotaContext;
    private ExtendedEditText arrearsContext, consumeContext;
    private TextView addContext, cardContext, cardZj, cardQuota, receivablesContext;
    private Button checkout, guadan;
    private LinearLayout arrowLayout;
    private ImageView arrowImage, navBack;
    private MyListView listView2, listView1;
    /**
     * Scratch label written while staffwindow draws the position list. It only carries the text of
     * the row being drawn to setText and is not read anywhere else.
     */
    private String postType;
    private EditText debtContext;
    /**
     * Bank accounts filled by queryUseCardBankTask. bankwindow lists them, and
     * querySaveCardInfoTask takes the first one when a bank payment has no bank chosen.
     */
    private List<RechargeBankVo> bankList = new ArrayList<>();
    /**
     * The customer's cards returned by queryUseCardInTask. actwindow shows them after its own "no
     * card" entry, and their syamount and giftsyamount become the card-gold and card-gift limits.
     */
    private List<ConSutionVo> conSutionVos = new ArrayList<>();
    /**
     * Staff commission rows. ReconListAdapter holds this same list object, so deletions and text
     * edits in the adapter change this list directly, and querySaveCardInfoTask joins its fields
     * into comma-separated strings.
     */
    private List<CommitStaffInfoVO> commissionList = new ArrayList<>();
    private List<CommissionStaffInfoVO> commissionStaffInfoVOs = new ArrayList<>();
    /**
     * Rows for the dialog that staffwindow currently shows. Each call rebuilds the list, and the
     * dialog's click listener reads it by the clicked index, so it must not change while that
     * dialog is open.
     */
    private List<CommissionStaffInfoVO> commissionStaffOthers = new ArrayList<>();
    private List<CommissionInfoVO> rechargeCardInfoVOs = new ArrayList<>();
    /**
     * Rows that ConListAdapter draws, held as the same list object. While the list is collapsed,
     * it holds only the first row, and the full set lives in deTailListInfos1.
     */
    private List<DeTailListInfo> deTailListInfos = new ArrayList<>();
    /**
     * Full copy of the detail rows that is taken when the list is collapsed. Expanding, adding
     * items and saving while collapsed read the rows from here.
     */
    private List<DeTailListInfo> deTailListInfos1 = new ArrayList<>();
    /**
     * Card-gold entry list. actwindow clears it and adds at most one entry, and
     * querySaveCardInfoTask fills that entry's price and may send the list as consumeData.
     */
    private List<ConActVo> kjconActVos = new ArrayList<>();
    /**
     * Card-gift entry list, kept the same way as kjconActVos. Its single entry may be sent as
     * hdkzsjeConsumeData.
     */
    private List<ConActVo> zjconActVos = new ArrayList<>();
    private ReconListAdapter reconListAdapter;
    private ConListAdapter conListAdapter;
    /**
     * Most recent dialog built by staffwindow. actwindow and bankwindow use local dialogs instead.
     */
    private static AlertDialog dialog;
    /**
     * detailid and bankid hold the current card and bank choices. statuscode, punch and giftmoney
     * come from the intent. A non-null punch switches the whole screen to card-swipe mode.
     */
    private String storeid, custid, vo, detailid, bankid, statuscode,
            punch, giftmoney;
    /**
     * Set only when card gold is used with an S2502 card. Being a field, it keeps its value from
     * an earlier save attempt until a later attempt overwrites it.
     */
    private boolean isCard;
    /**
     * card and giftAmount are the card gold and card gift sent with the bill. sycard is the part
     * of card still to spread over rows. syamount and giftsyamount are the balance limits of the
     * chosen card.
     */
    private double card = 0, giftAmount = 0, sycard = 0, giftsyamount = 0,
            syamount = 0;
    /**
     * A single instance is reused for every pick in actwindow. The same object is re-added after
     * the list is cleared, so earlier picks are overwritten, not kept.
     */
    private ConActVo kjconActVo = new ConActVo();
    private ConActVo zjconActVo = new ConActVo();
    /**
     * Built on first use in showPayWindow and reused afterwards, so the payment choices made in it
     * survive closing and reopening.
     */
    private PayWindow vipWindow = null;
    /**
     * Payment entries that querySaveCardInfoTask reads. The PayWindow listener or upData replaces
     * the whole content. An empty list means no payment window was used.
     */
    private List<PayInfoVO> payInfoVOS = new ArrayList<>();
    /**
     * Wait dialog shared by the save request and both startup queries. Each of them creates it
     * only if it is still null.
     */
    public WaitDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_sution);
        // Registration comes before initView so that PriceListVo events posted from
        // PriceListActivity reach onEventMainThread for the life of the screen. onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Binds views, reads the intent extras, wires click handlers and starts both queries. The
     * order matters: the adapters wrap the shared lists before upData fills them, and custid is
     * replaced from the bill before queryUseCardInTask sends it as accountid.
     */
    private void initView() {
        remarksContext = (EditText) findViewById(R.id.remarks_context);
        arrowLayout = (LinearLayout) findViewById(R.id.arrowLayout);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        arrearsContext = (ExtendedEditText) findViewById(R.id.arrears_context);
        cardQuota = (TextView) findViewById(R.id.card_quota);
        cardZj = (TextView) findViewById(R.id.card_zj);
        navBack = (ImageView) findViewById(R.id.navBack);
        textName = (TextView) findViewById(R.id.head_title);
        navBack.setOnClickListener(this);
        // JSON of a BillDetailInfoVO. When it is present, the screen edits an existing bill, and
        // the save also sends the consumeid extra and posts a CheckEvent.
        vo = getIntent().getStringExtra("vo");
        statuscode = getIntent().getStringExtra("statuscode");
        punch = getIntent().getStringExtra("punch");
        // The title shows 划卡 (card swipe) in card-swipe mode and 消费 (consumption) otherwise.
        if (punch != null) {
            textName.setText("划卡");
        } else {
            textName.setText("消费");
        }
        giftmoney = getIntent().getStringExtra("giftmoney");
        storeid = getIntent().getStringExtra("storeid");
        custid = getIntent().getStringExtra("custid");
        cardContext = (TextView) findViewById(R.id.card_context);
        addContext = (TextView) findViewById(R.id.add_context);
        addLayout = (RelativeLayout) findViewById(R.id.addLayout);
        cardLayout2 = (RelativeLayout) findViewById(R.id.cardLayout2);
        cardLayout1 = (RelativeLayout) findViewById(R.id.cardLayout1);
        consumeContext = (ExtendedEditText) findViewById(R.id.consume_context);
        quatoContext = (EditText) findViewById(R.id.quato_context);
        monetyContext = (EditText) findViewById(R.id.monety_context);
        alipayContext = (EditText) findViewById(R.id.alipay_context);
        weixinContext = (EditText) findViewById(R.id.weixin_context);
        bankContext = (EditText) findViewById(R.id.bank_context);
        debtContext = (EditText) findViewById(R.id.debt_context);
        receivablesContext = (TextView) findViewById(R.id.receivables_context);
        cardzjContext = (EditText) findViewById(R.id.card_zjcontext);
        cardQuotaContext = (EditText) findViewById(R.id.card_quotacontext);
        checkout = (Button) findViewById(R.id.checkout);
        guadan = (Button) findViewById(R.id.guadan);
        checkout.setOnClickListener(this);
        guadan.setOnClickListener(this);
        addContext.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        receivablesContext.setOnClickListener(this);
        cardContext.setOnClickListener(this);
        // This query starts before the list views are bound. It only touches bankList when the
        // response arrives, so the order does not affect the views.
        queryUseCardBankTask();
        listView2 = (MyListView) findViewById(R.id.listView2);
        // Both adapters get the activity's lists themselves, not copies. Any clear or add on
        // commissionList or deTailListInfos, followed by notifyDataSetChanged, is what refreshes
        // the rows on screen.
        reconListAdapter = new ReconListAdapter(commissionList);
        listView2.setAdapter(reconListAdapter);
        listView1 = (MyListView) findViewById(R.id.listView1);
        conListAdapter = new ConListAdapter(deTailListInfos);
        listView1.setAdapter(conListAdapter);
        arrowLayout.setOnClickListener(this);
        // Watchers are added on every focus gain, so they are cleared when focus leaves to stop
        // them piling up.
        consumeContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    consumeContext.clearTextChangedListeners();
                }
            }
        });
        arrearsContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    arrearsContext.clearTextChangedListeners();
                }
            }
        });
        if (vo != null) {
            // An existing bill cannot be held again from here, so only checkout stays available.
            findViewById(R.id.guadan).setVisibility(View.GONE);
            TypeToken<BillDetailInfoVO> typeToken = new TypeToken<BillDetailInfoVO>() {
            };
            BillDetailInfoVO billDetailInfoVO = new Gson().fromJson(vo,
                    typeToken.getType());
            upData(billDetailInfoVO);
            // The customer id is taken from the bill and replaces the custid extra, so
            // queryUseCardInTask looks up that bill's customer.
            custid = "" + billDetailInfoVO.custid;
        }
        if (punch != null) {
            // Card-swipe mode hides the arrears field and the detail and view sections. The values
            // are still read, because querySaveCardInfoTask and the adapters keep using these
            // views.
            findViewById(R.id.arrears_money).setVisibility(View.GONE);
            findViewById(R.id.arrears_context).setVisibility(View.GONE);
            findViewById(R.id.detaLayout).setVisibility(View.GONE);
            findViewById(R.id.viewLayout).setVisibility(View.GONE);
        }
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the list is collapsed it still holds one row, so a non-empty bill always
                // passes this check.
                if (deTailListInfos.size() > 0) {
                    showPayWindow();
                } else {
                    AppToast.show("请选择消费卡项");
                }

            }
        });
        // Runs last in initView, after custid may have been replaced from the bill.
        queryUseCardInTask();
    }

    private void showPayWindow() {
        // The window is built only once. Later calls just refresh the amount. A held bill (S2102)
        // passes in the saved payment list so that earlier choices are shown again.
        if (vipWindow == null) {
            if (statuscode == null) {
                // The current total from consumeContext becomes the amount to split. The listener
                // copies the window's list into payInfoVOS with clear and addAll, so payInfoVOS
                // remains the list object that the rest of this screen reads.
                vipWindow = new PayWindow(this, "结账方式", getEditTextToNumber(consumeContext.getText().toString()), 1, 1);
                vipWindow.setItemClickListener(new PayWindow.ItemClickListener() {
                    @Override
                    public void onClick(List<PayInfoVO> payInfoVOS) {
                        ConSutionActivity.this.payInfoVOS.clear();
                        ConSutionActivity.this.payInfoVOS.addAll(payInfoVOS);

                    }
                });
            } else if (statuscode != null && statuscode.equals("S2102")) {
                // The held bill's payments, already loaded into payInfoVOS by upData, are handed
                // in, so the window opens with the earlier amounts.
                vipWindow = new PayWindow(this, "结账方式", getEditTextToNumber(consumeContext.getText().toString()), 1, 1, payInfoVOS);
                vipWindow.setItemClickListener(new PayWindow.ItemClickListener() {
                    @Override
                    public void onClick(List<PayInfoVO> payInfoVOS) {
                        ConSutionActivity.this.payInfoVOS.clear();
                        ConSutionActivity.this.payInfoVOS.addAll(payInfoVOS);
                    }
                });
            }
        } else {
            // Reopening passes the current total again, so edits to the detail rows made after the
            // first open reach the window.
            vipWindow.notifyPay(getEditTextToNumber(consumeContext.getText().toString()), -1, -1);
        }
        // The window is shown over the whole decor view at the top-left origin, with no gravity.
        vipWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id switch below runs for this screen's
        // own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.addLayout:
                // The picked items do not come back as an activity result. PriceListActivity posts
                // a PriceListVo through EventBus, and onEventMainThread adds it.
                Intent intent1 = new Intent(this, PriceListActivity.class);
                if (storeid != null) {
                    intent1.putExtra("storeid", storeid);
                }
                // Tells PriceListActivity which screen opened it.
                intent1.putExtra("activity", "ConSutionActivity");
                startActivity(intent1);
                break;
            case R.id.arrowLayout:
                // The arrow drawable records the list state. When it shows arrow_icon1, the list
                // is expanded, so this branch collapses it. The full list is saved in
                // deTailListInfos1, and only the first row stays shown.
                if (arrowImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1).getConstantState()) {
                    arrowImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon2));
                    deTailListInfos1.clear();
                    deTailListInfos1.addAll(deTailListInfos);
                    deTailListInfos.clear();
                    // The remaining row is flagged isshown so that the collapsed view marks it as
                    // the visible end of the list.
                    deTailListInfos1.get(0).isshown = true;
                    deTailListInfos.add(deTailListInfos1.get(0));
                    conListAdapter.notifyDataSetChanged();
                } else {
                    arrowImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1));
                    // Expanding puts back rows 1..n after row 0, which is still in the list. Only
                    // the last row is flagged isshown, and row 0 is unflagged.
                    for (int i = 0; i < deTailListInfos1.size(); i++) {
                        if (i != 0) {
                            if (i == deTailListInfos1.size() - 1) {
                                this.deTailListInfos1.get(i).isshown = true;
                            }
                            deTailListInfos.add(deTailListInfos1.get(i));
                        } else if (i == 0) {
                            deTailListInfos1.get(0).isshown = false;
                        }
                    }
                    conListAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.receivables_context:
                // The current label is passed in so that bankwindow can leave the bank already
                // chosen out of its choices.
                bankwindow(receivablesContext.getText().toString());
                break;
            case R.id.card_context:
                // The current card name is passed in so that actwindow can leave the card already
                // chosen out of its list.
                actwindow(cardContext.getText().toString());
                break;
            case R.id.add_context:
                // Sum of the checked free, coupon and debt payments. It is subtracted from the
                // money passed on for commission, so those amounts earn no commission.
                double creeMoney = 0;
                if (deTailListInfos.size() == 0) {
                    AppToast.show("请添加购买的产品/项目/卡项");
                } else {
                    // In card-swipe mode, both the amount check and the deduction are skipped, so
                    // the whole total goes to the commission screen.
                    if (punch == null) {
                        if (payInfoVOS.size() == 0) {
                            // When no payment window was used, the card gold plus the card gift
                            // must cover the whole total.
                            if (Math.round((getEditTextToNumber(cardQuotaContext.getText().toString()) + getEditTextToNumber(cardzjContext.getText().toString())) * 100)
                                    != Math.round(getEditTextToNumber(consumeContext.getText().toString()) * 100)) {
                                AppToast.show("请输入正确的金额");
                                return;
                            }
                        }
                        // Free (4), coupon (5) and debt (6) amounts are taken off the money passed
                        // on for commission.
                        for (int i = 0; i < payInfoVOS.size(); i++) {
                            if (payInfoVOS.get(i).type == 4 && payInfoVOS.get(i).isCheck) {
                                creeMoney = creeMoney + payInfoVOS.get(i).number;
                            } else if (payInfoVOS.get(i).type == 5 && payInfoVOS.get(i).isCheck) {
                                creeMoney = creeMoney + payInfoVOS.get(i).number;
                            } else if (payInfoVOS.get(i).type == 6 && payInfoVOS.get(i).isCheck) {
                                creeMoney = creeMoney + payInfoVOS.get(i).number;
                            }
                        }
                    }
                    if (SPApplication.commitStaffInfoVOS != null) {
                        // The commission screen reports through this shared static list, so
                        // anything left from an earlier visit is cleared before opening it again.
                        SPApplication.commitStaffInfoVOS.clear();
                    }
                    if (deTailListInfos.size() == 1) {
                        Intent intent = new Intent(this, CommissChildActivity.class);
                        // objtype is 0 for an S2004 item, 1 for S2005, and 2 for anything else. It
                        // is sent only when there is exactly one row.
                        if ("S2004".equals(deTailListInfos.get(0).type)) {
                            intent.putExtra("objtype", 0);
                        } else if ("S2005".equals(deTailListInfos.get(0).type)) {
                            intent.putExtra("objtype", 1);
                        } else {
                            intent.putExtra("objtype", 2);
                        }
                        intent.putExtra("transtype", 0);
                        intent.putExtra("usetimes", "1");
                        // The item id of the single row tells the commission screen which service
                        // or product the staff earned on.
                        intent.putExtra("serviceid", deTailListInfos.get(0).detail);
                        if (punch != null) {
                            intent.putExtra("money", getEditTextToNumber(consumeContext.getText().toString()));
                        } else {
                            // For example, a total of 200.00 with a checked free payment of 20 and
                            // a checked coupon of 30 sends 150.0 as money.
                            intent.putExtra("money", getEditTextToNumber(consumeContext.getText().toString()) - creeMoney);
                        }
                        // Request code 1 is the one onActivityResult checks, together with result
                        // code 2.
                        startActivityForResult(intent, 1);
                    } else {
                        // With several rows, only money is sent. objtype, transtype, usetimes and
                        // serviceid are left out.
                        Intent intent = new Intent(this, CommissChildActivity.class);
                        if (punch != null) {
                            intent.putExtra("money", getEditTextToNumber(consumeContext.getText().toString()));
                        } else {
                            intent.putExtra("money", getEditTextToNumber(consumeContext.getText().toString()) - creeMoney);
                        }
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            case R.id.checkout:
                // Flag 1 saves with status S2103 and then opens the bill detail.
                querySaveCardInfoTask(1);
                break;
            case R.id.guadan:
                // Flag 0 saves with status S2102 and then only closes this screen.
                querySaveCardInfoTask(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from CommissChildActivity means the staff list in SPApplication is filled.
        // When swiping a card, the list replaces the current entries and every entry is forced to
        // card commission (2). Otherwise the entries are appended.
        if (requestCode == 1 && resultCode == 2) {
            if (punch != null) {
                commissionList.clear();
                // commtype is set on the shared objects themselves, so the entries still held in
                // SPApplication.commitStaffInfoVOS change too.
                for (int i = 0; i < SPApplication.commitStaffInfoVOS.size(); i++) {
                    CommitStaffInfoVO commitStaffInfoVO = SPApplication.commitStaffInfoVOS.get(i);
                    commitStaffInfoVO.commtype = 2;
                    commissionList.add(commitStaffInfoVO);
                }
            } else {
                // Each return from the commission screen adds its rows after the ones already
                // listed. Earlier staff rows are not replaced.
                commissionList.addAll(SPApplication.commitStaffInfoVOS);
            }
            reconListAdapter.notifyDataSetChanged();

        }
    }

    //时间
    public String getTime() {
        // For example, this gives "yyMMdd" followed by the 13-digit epoch milliseconds, 19
        // characters in total.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        // The date part and the millisecond part come from two separate reads of the clock.
        Date date = new Date(System.currentTimeMillis());
        long now = System.currentTimeMillis();// now为当前系统时间的long型
        String mSecond = String.valueOf(now);
        String time = format.format(date) + mSecond;
        return time;
    }

    /**
     * Shows the customer's cards in a dialog. A pick sets detailid and cardContext, shows or hides
     * the card-gold and card-gift rows with their limits, and refills the one-entry kjconActVos
     * and zjconActVos lists that querySaveCardInfoTask reads.
     */
    private void actwindow(String actname) {
        // The first entry is the "no card" choice, with an empty detailid and zero balances. The
        // loop removes the first entry whose name is null or equals the current selection, so the
        // current choice is not offered again.
        final List<ConSutionVo> list1 = new ArrayList<>();
        list1.add(new ConSutionVo("", 0, 0, "默认不选择", ""));
        list1.addAll(conSutionVos);
        for (int i = 0; i < list1.size(); i++) {
            // Only one entry is removed. When the current name matches several cards, the others
            // stay in the list.
            if (list1.get(i).goodsname == null || list1.get(i).goodsname.equals(actname)) {
                list1.remove(i);
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<ConSutionVo>(this, list1) {


                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, SimpleBaseAdapter<ConSutionVo>.ViewHolder holder) {
                        final ConSutionVo vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        nameText.setText(vo.goodsname);
                        return convertView;
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Both lists are cleared before anything else, so each pick leaves at
                            // most one entry in each, or none when that balance is zero.
                            zjconActVos.clear();
                            kjconActVos.clear();
                            detailid = list1.get(which).detailid;
                            cardContext.setText(list1.get(which).goodsname);
                            // A positive balance enables the card-gold row. A negative balance
                            // hides and disables it. A zero balance moves the entered card amount
                            // back from quota into arrears and clears the field.
                            if (list1.get(which).syamount != 0) {
                                if (list1.get(which).syamount < 0) {
                                    cardQuotaContext.setEnabled(false);
                                    cardLayout1.setVisibility(View.GONE);
                                } else {
                                    cardQuotaContext.setEnabled(true);
                                    cardLayout1.setVisibility(View.VISIBLE);
                                }
                                cardQuota.setText("卡金(" + list1.get(which).syamount + ")");
                                // syamount becomes the limit that querySaveCardInfoTask checks the
                                // card-gold entry against. A zero balance takes the else branch
                                // and leaves the earlier syamount untouched.
                                syamount = list1.get(which).syamount;
                                kjconActVo.detailid = detailid;
                                kjconActVo.cardname = list1.get(which).goodsname;
                                kjconActVo.goodstype = list1.get(which).goodstype;
                                // The same kjconActVo object is added each time. Only its fields
                                // change between picks.
                                kjconActVos.add(kjconActVo);
                            } else {
                                cardLayout1.setVisibility(View.GONE);
                                // For example, quota 80, arrears 20 and card gold 30 become quota
                                // 50 and arrears 50. The entered card amount is moved out of the
                                // paid side and back into what is owed.
                                quatoContext.setText("" + (getEditTextToNumber(quatoContext.getText().toString()) - getEditTextToNumber(cardQuotaContext.getText().toString())));
                                arrearsContext.setText("" + (getEditTextToNumber(arrearsContext.getText().toString()) + getEditTextToNumber(cardQuotaContext.getText().toString())));
                                cardQuotaContext.setText("0");
                            }
                            if (list1.get(which).giftsyamount != 0) {
                                if (list1.get(which).giftsyamount < 0) {
                                    cardzjContext.setEnabled(false);
                                    cardLayout2.setVisibility(View.GONE);
                                } else {
                                    cardzjContext.setEnabled(true);
                                    cardLayout2.setVisibility(View.VISIBLE);
                                }
                                // The card type is read from the chosen entry, so this also works
                                // when syamount is 0 and no card-gold entry was added.
                                if ("S2502".equals(list1.get(which).goodstype)) {
                                    // For S2502 cards, the gift limit comes from the giftmoney
                                    // extra and not from the card record.
                                    cardZj.setText("赠金(" + giftmoney + ")");
                                    // giftmoney is parsed with getEditTextToNumber, so a missing
                                    // or unreadable extra gives a limit of 0.
                                    giftsyamount = getEditTextToNumber(giftmoney);
                                } else {
                                    cardZj.setText("赠金(" + list1.get(which).giftsyamount + ")");
                                    giftsyamount = list1.get(which).giftsyamount;
                                }
                                zjconActVo.detailid = detailid;
                                zjconActVo.cardname = list1.get(which).goodsname;
                                zjconActVo.goodstype = list1.get(which).goodstype;
                                zjconActVos.add(zjconActVo);
                            } else {
                                cardLayout2.setVisibility(View.GONE);
                                // Same move as for card gold. For example, quota 60, arrears 10
                                // and gift 25 become quota 35 and arrears 35.
                                quatoContext.setText("" + (getEditTextToNumber(quatoContext.getText().toString()) - getEditTextToNumber(cardzjContext.getText().toString())));
                                arrearsContext.setText("" + (getEditTextToNumber(arrearsContext.getText().toString()) + getEditTextToNumber(cardzjContext.getText().toString())));
                                cardzjContext.setText("0");
                            }
                        } catch (Exception e) {

                        }

                    }
                }).create();
        dialog.show();

    }

    /**
     * Lists the queried banks labelled "name(accountno)". A pick stores bankid and shows the same
     * label, so the next call can use that label to leave the current bank out.
     */
    private void bankwindow(String bankname) {
        final List<RechargeBankVo> list1 = new ArrayList<>();
        list1.addAll(bankList);
        // The bank that is already selected is left out of the choices.
        for (int i = 0; i < list1.size(); i++) {
            if ((list1.get(i).getName() + "(" + list1.get(i).getAccountno() + ")").equals(bankname)) {
                list1.remove(i);
                break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<RechargeBankVo>(this, list1) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, SimpleBaseAdapter<RechargeBankVo>.ViewHolder holder) {
                        final RechargeBankVo vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        nameText.setText(vo.getName() + "(" + vo.getAccountno() + ")");
                        return convertView;
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // bankid is what querySaveCardInfoTask sends. The label in
                        // receivablesContext is only for display and matching.
                        bankid = list1.get(which).getBankid();
                        receivablesContext.setText(list1.get(which).getName() + "(" + list1.get(which).getAccountno() + ")");

                    }
                }).create();
        dialog.show();

    }

    //把文本转换为数字，空白时为0
    private double getEditTextToNumber(String edit) {
        double number = 0;
        if (StringUtil.isBlank(edit)) {
            // 返回0
            return number;
        } else {
            try {
                number = Double.valueOf(edit);
            } catch (NumberFormatException e) {
                number = 0;
            }
            return number;
        }
    }

    //获取两个列表的差集，结果存入containsList
    public List<Integer> getTwoListDifference(List<Integer> totalList, List<Integer> containsList) {
        // The result is written back into containsList, so the caller's list is emptied and
        // refilled. For example, totalList [0..6] with containsList [0,3] leaves containsList as
        // [1,2,4,5,6]. Duplicates in totalList are kept.
        HashMap<Integer, Boolean> map = new HashMap<>(0);
        // The map must be built before containsList is cleared. Clearing first would lose the
        // values to exclude and return all of totalList.
        for (int i = 0; i < containsList.size(); i++) {
            map.put(containsList.get(i), true);
        }
        containsList.clear();
        for (int i = 0; i < totalList.size(); i++) {
            if (!map.containsKey(totalList.get(i))) {
                containsList.add(totalList.get(i));
            }
        }
        return containsList;
    }

    //保存其他消费
    private void querySaveCardInfoTask(final int flag) {
        // Builds data, which is sent as the consumeObj JSON, and params, which carries it with the
        // store id, the detail rows and any card lists. Flag 0 holds the bill and flag 1 checks it
        // out. Every failed check shows a message and returns before any request is made.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        double numberAll = 0;
        double bankCon = 0;
        List<Integer> payData = new ArrayList<>();
        List<Integer> oldData = new ArrayList<>();
        // Only a resumed held bill fills oldData with all seven payment types, so that types
        // missing from the current list can be zeroed below.
        if (statuscode != null) {
            if (statuscode.equals("S2102")) {
                oldData.add(0);
                oldData.add(1);
                oldData.add(2);
                oldData.add(3);
                oldData.add(4);
                oldData.add(5);
                oldData.add(6);
            }
        }
        // Unchecked payment types are sent as 0, and their number is reset, so they add nothing to
        // numberAll.
        for (int i = 0; i < payInfoVOS.size(); i++) {
            // Every type in the list is recorded, checked or not. Only types that never appear end
            // up in the difference below.
            payData.add(payInfoVOS.get(i).type);
            // Types map to keys 0 cash, 1 zfb, 2 wx, 3 bankCard, 4 free, 5 coupons and 6 debt.
            // upData builds its PayInfoVO entries with the same numbering.
            if (payInfoVOS.get(i).type == 0 && payInfoVOS.get(i).isCheck) {
                data.put("cash", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 0 && !payInfoVOS.get(i).isCheck) {
                data.put("cash", 0);
                // The reset is written into the PayInfoVO held in payInfoVOS, so it stays even
                // when a later check stops this save.
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 1 && payInfoVOS.get(i).isCheck) {
                data.put("zfb", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 1 && !payInfoVOS.get(i).isCheck) {
                data.put("zfb", 0);
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 2 && payInfoVOS.get(i).isCheck) {
                data.put("wx", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 2 && !payInfoVOS.get(i).isCheck) {
                data.put("wx", 0);
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 3 && payInfoVOS.get(i).isCheck) {
                // The bank amount is kept so that the fallback bank choice below applies only when
                // money is actually paid by bank.
                bankCon = payInfoVOS.get(i).number;
                data.put("bankCard", bankCon);
            } else if (payInfoVOS.get(i).type == 3 && !payInfoVOS.get(i).isCheck) {
                data.put("bankCard", 0);
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 4 && payInfoVOS.get(i).isCheck) {
                data.put("free", payInfoVOS.get(i).number);
                double free = payInfoVOS.get(i).number;
            } else if (payInfoVOS.get(i).type == 4 && !payInfoVOS.get(i).isCheck) {
                data.put("free", 0);
                payInfoVOS.get(i).number = 0;

            }
            if (payInfoVOS.get(i).type == 5 && payInfoVOS.get(i).isCheck) {
                data.put("coupons", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 5 && !payInfoVOS.get(i).isCheck) {
                data.put("coupons", 0);
                payInfoVOS.get(i).number = 0;
            }
            if (payInfoVOS.get(i).type == 6 && payInfoVOS.get(i).isCheck) {
                data.put("debt", payInfoVOS.get(i).number);
            } else if (payInfoVOS.get(i).type == 6 && !payInfoVOS.get(i).isCheck) {
                data.put("debt", 0);
                payInfoVOS.get(i).number = 0;
            }
            // For example, checked cash 50 with unchecked WeChat 20 adds 50 plus the reset 0,
            // giving 50.
            numberAll = numberAll + payInfoVOS.get(i).number;
        }
        // This applies only when resuming a held bill (S2102). Any payment type 0–6 that has no
        // entry in payInfoVOS is sent as 0, so the server overwrites the held amounts for that
        // type instead of keeping them.
        if (oldData.size() > 0) {
            // For example, payData [0,3] against oldData 0..6 leaves [1,2,4,5,6], and those five
            // keys are sent as 0.
            List<Integer> newData = getTwoListDifference(oldData, payData);
            for (int i = 0; i < newData.size(); i++) {
                if (newData.get(i) == 0) {
                    data.put("cash", 0);
                }
                if (newData.get(i) == 1) {
                    data.put("zfb", 0);
                }
                if (newData.get(i) == 2) {
                    data.put("wx", 0);
                }
                if (newData.get(i) == 3) {
                    data.put("bankCard", 0);
                }
                if (newData.get(i) == 4) {
                    data.put("free", 0);
                }
                if (newData.get(i) == 5) {
                    data.put("coupons", 0);
                }
                if (newData.get(i) == 6) {
                    data.put("debt", 0);
                }
            }
        }
        // Card swiping and an empty payment list both send every cash-type field as 0.0. This runs
        // after the loop, so it overrides any value the loop put in.
        if (punch != null) {
            data.put("cash", 0.0);
            data.put("zfb", 0.0);
            data.put("wx", 0.0);
            data.put("bankCard", 0.0);
            data.put("free", 0.0);
            data.put("coupons", 0.0);
            data.put("debt", 0.0);
        } else if (payInfoVOS.size() == 0) {
            data.put("cash", 0.0);
            data.put("zfb", 0.0);
            data.put("wx", 0.0);
            data.put("bankCard", 0.0);
            data.put("free", 0.0);
            data.put("coupons", 0.0);
            data.put("debt", 0.0);
        }
        // A bank payment with no bank chosen falls back to the first bank in the queried list,
        // when that list is non-empty.
        if (bankCon > 0) {
            if (bankid == null && !bankList.isEmpty()) {
                bankid = bankList.get(0).getBankid();
            }
        }
        // When giftsyamount is 0, any positive gift entry is rejected. When it is negative, the
        // gift field is neither checked nor counted.
        if (giftsyamount >= 0) {
            // For example, a gift limit of 30 rejects an entry of 40, while an entry of 20 adds 20
            // to numberAll.
            if (getEditTextToNumber(cardzjContext.getText().toString()) > giftsyamount) {
                Toast.makeText(this, "赠金超过可用额度，请重新设置", Toast.LENGTH_SHORT).show();
                return;
            } else {
                numberAll = numberAll + getEditTextToNumber(cardzjContext.getText().toString());
            }
        }
        // Unlike the gift check, the card balance is only checked and counted while syamount is
        // strictly positive.
        if (syamount > 0) {
            // For example, a balance of 100 rejects 120, while 70 adds 70 to numberAll.
            if (getEditTextToNumber(cardQuotaContext.getText().toString()) > syamount) {
                Toast.makeText(this, "卡金超过可用额度，请重新设置", Toast.LENGTH_SHORT).show();
                return;
            } else {
                numberAll = numberAll + getEditTextToNumber(cardQuotaContext.getText().toString());
            }
        }
        // numberAll is the sum of all payment numbers plus any card gift and card balance that
        // were entered. It must equal the consumption total to the cent. For example, cash
        // 50 plus card 30 against a total of 80.00 passes.
        if (Math.round(numberAll * 100) != Math.round(getEditTextToNumber(consumeContext.getText().toString()) * 100)) {
            AppToast.show("消费金额不符合，请核对");
        } else if (commissionList.size() == 0) {
            AppToast.show("请完善员工业绩提成");
        } else {
            // The total sent is the value shown in consumeContext, the same figure the payment sum
            // was checked against.
            data.put("totalAmount", getEditTextToNumber(consumeContext.getText().toString()));
            data.put("accountid", custid);
            // Head count and prestore are fixed values for this kind of bill.
            data.put("peoplenum", 1);
            data.put("prestore", 0.0);
            data.put("remark", "" + remarksContext.getText().toString());
            // When no bank is chosen, the concatenation sends the text "null".
            data.put("bankid", "" + bankid);
            data.put("type", "S1802");
            // The cashier is the logged-in user's beautid.
            data.put("cashier", AppContext.getContext().getUserVO().beautid);
            if (flag == 0) {
                data.put("status", "S2102");
            } else if (flag == 1) {
                data.put("status", "S2103");
            }
            // Each joined field stays null until the first staff row is added, which decides
            // whether a comma is needed.
            String adviser = null, beauttype = null, deduct = null, commtype = null, amount = null, handwork = null;
            if (deTailListInfos.size() != 0) {
                if (storeid != null) {
                    params.put("storeid", storeid);
                }
                // Every staff entry must have a name before any field is built.
                for (CommitStaffInfoVO staff : commissionList) {
                    if (staff.beautname == null || staff.beautname.equals("")) {
                        Toast.makeText(this, "请完善提成信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Each staff field is joined with commas in the same order, so the server pairs
                // them by index. For example, two staff give adviser "11,12" and commtype "0,2".
                for (int i = 0; i < commissionList.size(); i++) {
                    if (adviser != null) {
                        adviser = adviser + "," + commissionList.get(i).beautid;
                    } else {
                        adviser = String.valueOf(commissionList.get(i).beautid);
                    }

                    if (beauttype != null) {
                        beauttype = beauttype + "," + commissionList.get(i).position;
                    } else {
                        beauttype = commissionList.get(i).position;
                    }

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

                    if (handwork != null) {
                        handwork = handwork + "," + commissionList.get(i).handwork;
                    } else {
                        handwork = String.valueOf(commissionList.get(i).handwork);
                    }

                    if (commtype != null) {
                        commtype = commtype + "," + commissionList.get(i).commtype;
                    } else {
                        commtype = String.valueOf(commissionList.get(i).commtype);
                    }


                }
                // commissionList is known to be non-empty here, so every joined field holds at
                // least one value.
                data.put("adviser", "" + adviser);
                data.put("beauttype", "" + beauttype);
                data.put("deduct", "" + deduct);
                data.put("commtype", "" + commtype);
                data.put("amount", "" + amount);
                data.put("handwork", "" + handwork);
                data.put("id", "");
                // The bill being edited is identified by the consumeid extra, not by anything
                // inside vo.
                if (vo != null) {
                    data.put("consumeid", getIntent().getStringExtra("consumeid"));
                }
                if (zjconActVos.size() > 0) {
                    // The entry's price is the gift amount typed in cardzjContext, stored as text.
                    zjconActVos.get(0).price = String.valueOf(getEditTextToNumber(cardzjContext.getText().toString()));
                    // cardContext is a TextView, so comparing it with a String never matches, and
                    // only the balance decides this branch.
                    if (giftsyamount <= 0 || cardContext.equals("默认不选择")) {
                        cardLayout1.setVisibility(View.GONE);
                        giftAmount = 0;
                    } else {
                        cardLayout2.setVisibility(View.VISIBLE);
                        // A held bill cannot use card gift or card gold. Both branches return
                        // before the request is sent.
                        if (flag == 0) {
                            AppToast.show("挂单不支持划卡操作!");
                            return;
                        }
                        // For S2502 cards, the gift is sent as giftAmount. For other cards, it is
                        // sent as hdkzsjeConsumeData.
                        if (zjconActVos.get(0).goodstype.equals("S2502")) {
                            giftAmount = Double.parseDouble(zjconActVos.get(0).price);
                        } else {
                            giftAmount = 0;
                            params.put("hdkzsjeConsumeData", ""
                                    + JSON.toJSONString(zjconActVos));
                        }
                    }
                }
                // giftAmount is a field, so when no gift entry exists now, the value from an
                // earlier attempt is still the one sent.
                data.put("giftAmount", giftAmount);
                if (kjconActVos.size() > 0) {
                    // The entry's price is the card-gold amount typed in cardQuotaContext.
                    kjconActVos.get(0).price = String.valueOf(getEditTextToNumber(cardQuotaContext.getText().toString()));
                    if (syamount <= 0 || cardContext.equals("默认不选择")) {
                        cardLayout2.setVisibility(View.GONE);
                        card = 0;
                    } else {
                        cardLayout2.setVisibility(View.VISIBLE);
                        // card is set from the typed amount whenever the balance is positive, even
                        // when the entry is sent as consumeData. It then drives the split of card
                        // money over the rows.
                        card = Double.parseDouble(kjconActVos.get(0).price);
                        if (flag == 0) {
                            AppToast.show("挂单不支持划卡操作!");
                            return;
                        }
                        // For S2502 cards, the card gold is sent in consumeObj.card. For other
                        // cards, it is sent as consumeData and card is sent as 0.0.
                        if (kjconActVos.get(0).goodstype.equals("S2502")) {
                            isCard = true;
                        } else {
                            isCard = false;
                            params.put("consumeData", ""
                                    + JSON.toJSONString(kjconActVos));
                        }
                    }
                }
                if (isCard) {
                    data.put("card", card);
                } else {
                    data.put("card", 0.0);
                }
                // consumeObj is serialized here, so every data key must be in place by now. Later
                // changes to data would not be sent.
                params.put("consumeObj", new Gson().toJson(data));
                params.put("customType", "KHLX02");
                // A collapsed list shows only its first row, so the full list is taken from
                // deTailListInfos1.
                List<DeTailListInfo> allInfos = arrowImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon2).getConstantState() ? deTailListInfos1 : deTailListInfos;
                // 划卡金额不为0时按明细依次分摊
                if (card != 0) {
                    // For example, card 150 over rows with disprice 100 and 80 gives swingcard 100
                    // and 50 and leaves sycard 0. Any later rows keep the swingcard they already
                    // had.
                    sycard = card;
                    for (int i = 0; i < allInfos.size(); i++) {
                        if (sycard != 0) {
                            if (sycard > allInfos.get(i).disprice) {
                                allInfos.get(i).swingcard = allInfos.get(i).disprice;
                            } else {
                                allInfos.get(i).swingcard = sycard;
                            }
                            sycard = sycard - allInfos.get(i).swingcard;

                        }
                    }
                }
                for (int i = 0; i < allInfos.size(); i++) {
                    // Every row carries the chosen card's detailid as dissource, or "-1" when no
                    // card was chosen.
                    if (detailid == null) {
                        allInfos.get(i).dissource = "-1";
                    } else {
                        allInfos.get(i).dissource = detailid;
                    }
                }
                // The rows are serialized with fastjson, while consumeObj above uses Gson.
                params.put("detailListInfo", "" + JSON.toJSONString(allInfos));

                /* 请求 */

                String token = AppContext.getContext().getToken();

                // One wait dialog is shared by all requests and created on first use.
                if (loading == null) {
                    loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                    loading.setCanceledOnTouchOutside(false);
                }
                WaitDialog.show(this, loading);
                // The request runs asynchronously. The callbacks below dismiss the shared wait
                // dialog before they do anything else.
                HttpClientBase.postAsyn(ConSutionActivity.this, token,
                        BeauticianCommand.SAVE_PAY_INFO, params,
                        new HttpClientBase.ResultCallback() {
                            @Override
                            public void doSuccess(String result) {
                                WaitDialog.dismiss(ConSutionActivity.this, loading);
                                if (flag == 0) {
                                    // A held bill only shows this message. It never opens the bill
                                    // detail screen.
                                    Toast.makeText(ConSutionActivity.this, "挂单成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ConSutionActivity.this, "消费成功", Toast.LENGTH_SHORT).show();
                                }
                                // When editing an existing bill, a CheckEvent with state 1 is
                                // posted. A new bill sets the "recon" flag instead. Only a
                                // checkout opens the bill detail for the returned consumeid.
                                if (vo != null) {
                                    CheckEvent checkEvent = new CheckEvent();
                                    checkEvent.state = 1;
                                    EventBus.getDefault().post(checkEvent);
                                } else {
                                    SPUtiles.setBoolean(ConSutionActivity.this, "recon", true);
                                }
                                if (flag != 0) {
                                    // The response body is read as a SignConsumeVo only to get the
                                    // consumeid of the saved bill.
                                    TypeToken<SignConsumeVo> typeToken = new TypeToken<SignConsumeVo>() {
                                    };
                                    SignConsumeVo vo = new Gson().fromJson(result,
                                            typeToken.getType());
                                    Intent intent = new Intent(ConSutionActivity.this, BillDetailActivity.class);
                                    intent.putExtra("consumeid", vo.consumeid);
                                    startActivity(intent);
                                }
                                // This screen closes after either a hold or a checkout succeeds.
                                finish();
                            }

                            @Override
                            public void doFail(String request) {
                                // On failure the wait dialog is closed and the screen stays as it
                                // is, so the user can try again.
                                WaitDialog.dismiss(ConSutionActivity.this, loading);
                            }
                        });
            } else {
                Toast.makeText(this, "请添加购买的产品/项目/卡项", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //查询银行卡
    private void queryUseCardBankTask() {
        // Fetches the bank accounts with the user's token and sends no parameter map. Both startup
        // queries show the same dialog, so the first response to arrive dismisses it while the
        // other may still be pending.
        String token = AppContext.getContext().getToken();

        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BANK_INFO,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // the result fails.
                        WaitDialog.dismiss(ConSutionActivity.this, loading);
                        TypeToken<List<RechargeBankVo>> typeToken = new TypeToken<List<RechargeBankVo>>() {
                        };
                        List<RechargeBankVo> list = new Gson().fromJson(result,
                                typeToken.getType());
                        // The results are appended, so bankList grows if this query runs again.
                        bankList.addAll(list);
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(ConSutionActivity.this, loading);
                    }
                });
    }

    //查询
    private void queryUseCardInTask() {
        // Asks for the customer's cards by accountid with queryType buyConsume. custid must have
        // its final value before this runs.
        Map<String, Object> params = new HashMap<>();
        params.put("accountid", custid);
        params.put("queryType", "buyConsume");
        String token = AppContext.getContext().getToken();

        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_USED_INFO, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(ConSutionActivity.this, loading);
                        TypeToken<List<ConSutionVo>> typeToken = new TypeToken<List<ConSutionVo>>() {
                        };
                        List<ConSutionVo> list = new Gson().fromJson(result,
                                typeToken.getType());
                        // The cards are appended, and actwindow reads this list each time it
                        // opens, so cards that arrive late still appear.
                        conSutionVos.addAll(list);
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(ConSutionActivity.this, loading);
                    }
                });
    }


    /**
     * type selects the list: 0 for positions, 1 for staff of the row's position, 2 for commission
     * kind (cash is hidden when swiping a card), and 3 for purchase or gift.
     */
    private void staffwindow(final int type, final int postion) {
        if (type == 0) {
            // Position choices are drawn from the staff list itself, so only positions that some
            // staff member holds are offered.
            commissionStaffOthers.clear();
            commissionStaffOthers.addAll(commissionStaffInfoVOs);
            // This keeps the first staff member for each positionType, so every position appears
            // once.
            for (int i = 0; i < commissionStaffOthers.size() - 1; i++) {
                // For example, positionTypes [0,1,0,2] become [0,1,2]. Removing from the back
                // keeps the indices of entries still to be checked valid.
                for (int j = commissionStaffOthers.size() - 1; j > i; j--) {
                    if (commissionStaffOthers.get(j).positionType.equals(commissionStaffOthers.get(i).positionType)) {
                        commissionStaffOthers.remove(j);
                    }
                }
            }
        } else if (type == 1) {
            // Staff are filtered to the row's positionType. A row with no position yet is offered
            // every staff member.
            commissionStaffOthers.clear();
            if (commissionList.get(postion).positionType != null) {
                for (int i = 0; i < commissionStaffInfoVOs.size(); i++) {
                    if (commissionStaffInfoVOs.get(i).positionType.equals(commissionList.get(postion).positionType)) {
                        commissionStaffOthers.add(commissionStaffInfoVOs.get(i));
                    }
                }
            } else {
                commissionStaffOthers.addAll(commissionStaffInfoVOs);
            }
        } else if (type == 2) {
            commissionStaffOthers.clear();
            // Outside card-swipe mode, cash commission is listed first, then card commission. In
            // card-swipe mode, only card commission is offered.
            if (punch == null) {
                CommissionStaffInfoVO commissionStaffInfoVO1 = new CommissionStaffInfoVO();
                commissionStaffInfoVO1.commissionType = "现金";
                commissionStaffOthers.add(commissionStaffInfoVO1);
            }
            CommissionStaffInfoVO commissionStaffInfoVO2 = new CommissionStaffInfoVO();
            commissionStaffInfoVO2.commissionType = "划卡";
            commissionStaffOthers.add(commissionStaffInfoVO2);
        } else if (type == 3) {
            // The purchase and gift choices are plain entries whose only use is their buytype
            // text.
            commissionStaffOthers.clear();
            CommissionStaffInfoVO commissionStaffInfoVO1 = new CommissionStaffInfoVO();
            commissionStaffInfoVO1.buytype = "购买";
            CommissionStaffInfoVO commissionStaffInfoVO2 = new CommissionStaffInfoVO();
            commissionStaffInfoVO2.buytype = "赠送";
            commissionStaffOthers.add(commissionStaffInfoVO1);
            commissionStaffOthers.add(commissionStaffInfoVO2);
        }
        // Dialog rows are drawn from commissionStaffOthers as filled above. The click listener
        // uses the same list and index to find the choice.
        dialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>(this, commissionStaffOthers) {


                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, SimpleBaseAdapter<CommissionStaffInfoVO>.ViewHolder holder) {
                        final CommissionStaffInfoVO vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        if (type == 0) {
                            // Position codes 0 to 3 get fixed labels. Any other code reuses
                            // whatever label postType last held.
                            if (vo.positionType.equals("0")) {
                                postType = "美容师";
                            } else if (vo.positionType.equals("1")) {
                                postType = "顾问";
                            } else if (vo.positionType.equals("2")) {
                                postType = "店长";
                            } else if (vo.positionType.equals("3")) {
                                postType = "经理";
                            }
                            nameText.setText(postType);
                        } else if (type == 1) {
                            nameText.setText(vo.beautname);
                        } else if (type == 2) {
                            nameText.setText(vo.commissionType);
                        } else if (type == 3) {
                            nameText.setText(vo.buytype);
                        }
                        return convertView;
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing gift marks the row S2303 and sets gdsdiscount, which removes it
                        // from the total. Choosing purchase undoes both.
                        if (type == 3) {
                            // The total is rebuilt from every non-gift row after the clicked row
                            // is changed, so a row newly marked as a gift drops out at once.
                            double totalAmount = 0;
                            for (int i = 0; i < deTailListInfos.size(); i++) {
                                if (i == postion) {
                                    if (commissionStaffOthers.get(which).buytype.equals("购买")) {
                                        deTailListInfos.get(postion).goodsmode = "S2302";
                                        if (deTailListInfos.get(postion).gdsdiscount != null) {
                                            deTailListInfos.get(postion).gdsdiscount = null;
                                        }
                                    } else if (commissionStaffOthers.get(which).buytype.equals("赠送")) {
                                        deTailListInfos.get(postion).goodsmode = "S2303";
                                        if (deTailListInfos.get(postion).gdsdiscount == null) {
                                            deTailListInfos.get(postion).gdsdiscount = "yes";
                                        }
                                    }

                                }
                                if(deTailListInfos.get(i).gdsdiscount==null){
                                    totalAmount = totalAmount + deTailListInfos.get(i).disprice;
                                }
                            }
                            // For example, rows of 100 and 50 with the second set to gift give a
                            // total of 100.00. With a quota of 30, arrears become 70.00.
                            consumeContext.setText(String.format("%.2f", totalAmount));
                            arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                            conListAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < commissionList.size(); i++) {
                                if (i == postion) {
                                    if (type == 0) {
                                        // Picking a position changes only the position fields. The
                                        // chosen staff member stays the same.
                                        commissionList.get(postion).position = commissionStaffOthers.get(which).position;
                                        commissionList.get(postion).positionType = commissionStaffOthers.get(which).positionType;
                                    } else if (type == 1) {
                                        commissionList.get(postion).position = commissionStaffOthers.get(which).position;
                                        // Picking a staff member copies id, name and position.
                                        // positionType also goes into beautType.
                                        commissionList.get(postion).beautid = commissionStaffOthers.get(which).beautid;
                                        commissionList.get(postion).beautType = commissionStaffOthers.get(which).positionType;
                                        commissionList.get(postion).positionType = commissionStaffOthers.get(which).positionType;
                                        commissionList.get(postion).beautname = commissionStaffOthers.get(which).beautname;
                                    } else if (type == 2) {
                                        // Cash commission is stored as commtype 0 and card
                                        // commission as 2, the codes that ReconListAdapter
                                        // displays and that are joined into commtype on save.
                                        if (commissionStaffOthers.get(which).commissionType.equals("现金")) {
                                            commissionList.get(postion).commtype = 0;
                                        } else if (commissionStaffOthers.get(which).commissionType.equals("划卡")) {
                                            commissionList.get(postion).commtype = 2;
                                        }
                                    }
                                }
                                // The notify call sits inside the loop and runs once per row,
                                // while only the row at postion changes.
                                reconListAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }).create();
        dialog.show();

    }

    /**
     * This is called on the main thread by EventBus with items picked in PriceListActivity. Each
     * item becomes a detail row with times 1 (cards use their own times when given). Then the
     * total and the arrears (total minus quota) are recomputed.
     */
    public void onEventMainThread(PriceListVo info) {
        if (info.priceInfoVOs != null) {
            for (int i = 0; i < info.priceInfoVOs.size(); i++) {
                DeTailListInfo deTailListInfo = new DeTailListInfo();
                // 10 on this discount scale means no discount, because amounts are computed as
                // discount/10.
                deTailListInfo.discount = 10;
                deTailListInfo.detailid = info.priceInfoVOs.get(i).detailid;
                deTailListInfo.classtype = info.priceInfoVOs.get(i).classtype;
                // classtype 项目 (project) and 产品 (product) are handled first. Every other classtype
                // is treated as a card.
                if (info.priceInfoVOs.get(i).classtype.equals("项目")) {
                    deTailListInfo.times = 1;
                    deTailListInfo.name = info.priceInfoVOs.get(i).name;
                    // Prices arrive as text and go through getEditTextToNumber, so an unreadable
                    // price gives a row priced 0.
                    deTailListInfo.unitprice = getEditTextToNumber(info.priceInfoVOs.get(i).price);
                    deTailListInfo.price = deTailListInfo.unitprice;
                    deTailListInfo.disprice = deTailListInfo.unitprice;
                    // detail holds the item id, which the commission screen later receives as
                    // serviceid.
                    deTailListInfo.detail = info.priceInfoVOs.get(i).itemid;
                    deTailListInfo.type = info.priceInfoVOs.get(i).type;
                } else if (info.priceInfoVOs.get(i).classtype.equals("产品")) {
                    deTailListInfo.times = 1;
                    deTailListInfo.name = info.priceInfoVOs.get(i).prodname;
                    deTailListInfo.unitprice = getEditTextToNumber(info.priceInfoVOs.get(i).unitprice);
                    deTailListInfo.price = deTailListInfo.unitprice;
                    deTailListInfo.disprice = deTailListInfo.unitprice;
                    deTailListInfo.detail = info.priceInfoVOs.get(i).itemid;
                    // Products of type KCLX03 map to S2005. Any other product type leaves type
                    // null.
                    if (info.priceInfoVOs.get(i).type.equals("KCLX03")) {
                        deTailListInfo.type = "S2005";
                    }
                    deTailListInfo.houseid = info.priceInfoVOs.get(i).houseid;
                    deTailListInfo.stockid = info.priceInfoVOs.get(i).stockid;
                    // stocktime records the current stock count as a number.
                    deTailListInfo.stocktime = getEditTextToNumber(info.priceInfoVOs.get(i).curstocknum);
                } else {
                    if (info.priceInfoVOs.get(i).times == null) {
                        deTailListInfo.times = 1;
                    } else {
                        deTailListInfo.times = getEditTextToNumber(info.priceInfoVOs.get(i).times);
                    }
                    deTailListInfo.name = info.priceInfoVOs.get(i).name;
                    deTailListInfo.unitprice = getEditTextToNumber(info.priceInfoVOs.get(i).unitprice);
                    // A card row's price comes from cardamount, not unitprice, and its discounted
                    // price starts equal to that amount.
                    deTailListInfo.price = getEditTextToNumber(info.priceInfoVOs.get(i).cardamount);
                    deTailListInfo.disprice = deTailListInfo.price;
                    deTailListInfo.detail = info.priceInfoVOs.get(i).cardid;
                    // Card types map KLX02→S2002, KLX03→S2007 and KLX04→S2006. Any other card type
                    // leaves type null.
                    if (info.priceInfoVOs.get(i).type.equals("KLX02")) {
                        deTailListInfo.type = "S2002";
                    } else if (info.priceInfoVOs.get(i).type.equals("KLX03")) {
                        deTailListInfo.type = "S2007";
                    } else if (info.priceInfoVOs.get(i).type.equals("KLX04")) {
                        deTailListInfo.type = "S2006";
                    }
                    deTailListInfo.times_type = info.priceInfoVOs.get(i).timestype;

                }
                // While the list is collapsed, the hidden rows from deTailListInfos1 are put back
                // before the new row is added. This way nothing is lost when the arrow is reset to
                // the expanded icon below.
                if (arrowImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1).getConstantState()) {
                    deTailListInfos.add(deTailListInfo);
                } else {
                    if (deTailListInfos1.size() > 0) {
                        for (int y = 0; y < deTailListInfos1.size(); y++) {
                            if (y != 0) {
                                deTailListInfos.add(deTailListInfos1.get(y));
                            }
                        }
                        // The hidden copy is emptied once its rows are back in deTailListInfos, so
                        // they cannot be restored a second time.
                        deTailListInfos1.clear();
                    }
                    deTailListInfos.add(deTailListInfo);
                }
            }
            double totalAmount = 0;
            for (int i = 0; i < deTailListInfos.size(); i++) {
                // Only the last row is flagged isshown, and only when there is more than one row.
                if (i == deTailListInfos.size() - 1 && deTailListInfos.size() - 1 != 0) {
                    deTailListInfos.get(i).isshown = true;
                } else {
                    deTailListInfos.get(i).isshown = false;
                }
                // Rows with gdsdiscount set are gifts (S2303) and are left out of the total. Gift
                // rows are the only rows with a non-null gdsdiscount.
                if(deTailListInfos.get(i).gdsdiscount==null){
                    totalAmount = totalAmount + deTailListInfos.get(i).disprice;
                }
            }
            consumeContext.setText(String.format("%.2f", totalAmount));
            // For example, a total of 120 with a quota of 50 shows 120.00 and arrears of 70.00.
            arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
        }
        // The arrow is shown once there are two or more rows. Deleting rows is what hides it
        // again.
        if (deTailListInfos.size() > 1) {
            arrowImage.setVisibility(View.VISIBLE);
        }
        // After new items are added, the list is always shown expanded.
        arrowImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1));
        conListAdapter.notifyDataSetChanged();
    }

    /**
     * This rebuilds payments, remark, staff and detail rows from a held bill. Payment modes map to
     * types 0–6. An unknown mode adds a null entry.
     */
    private void upData(BillDetailInfoVO billDetailInfoVO) {
        // payInfoVOS is replaced through clear rather than by a new object whenever it already
        // exists, because the payment window listeners refill this same list.
        if (payInfoVOS == null) {
            payInfoVOS = new ArrayList<>();
        } else {
            payInfoVOS.clear();
        }
        for (int i = 0; i < billDetailInfoVO.modelist.size(); i++) {
            PayInfoVO payInfoVO = null;
            // Each mode is tested separately, so a mode matching none of the seven labels leaves
            // payInfoVO null.
            if (billDetailInfoVO.modelist.get(i).mode.equals("现金")) {
                payInfoVO = new PayInfoVO("现金", billDetailInfoVO.modelist.get(i).amount, 0, true);
            }
            if (billDetailInfoVO.modelist.get(i).mode.equals("银行卡")) {
                payInfoVO = new PayInfoVO("银行卡付", billDetailInfoVO.modelist.get(i).amount, 3, true);
                // A bank payment also restores the bank, so a re-save sends the same bankid
                // without a new pick.
                bankid = "" + billDetailInfoVO.modelist.get(i).bankid;
            }
            if (billDetailInfoVO.modelist.get(i).mode.equals("微信支付")) {
                payInfoVO = new PayInfoVO("微信", billDetailInfoVO.modelist.get(i).amount, 2, true);
            }
            if (billDetailInfoVO.modelist.get(i).mode.equals("支付宝")) {
                payInfoVO = new PayInfoVO("支付宝", billDetailInfoVO.modelist.get(i).amount, 1, true);
            }
            if (billDetailInfoVO.modelist.get(i).mode.equals("会员欠款")) {
                payInfoVO = new PayInfoVO("会员欠款", billDetailInfoVO.modelist.get(i).amount, 6, true);
            }
            if (billDetailInfoVO.modelist.get(i).mode.equals("免单")) {
                payInfoVO = new PayInfoVO("免单", billDetailInfoVO.modelist.get(i).amount, 4, true);
            }
            if (billDetailInfoVO.modelist.get(i).mode.equals("现金券")) {
                payInfoVO = new PayInfoVO("现金券", billDetailInfoVO.modelist.get(i).amount, 5, true);
            }
            payInfoVOS.add(payInfoVO);
        }
        if (billDetailInfoVO.remark == null) {
            remarksContext.setText("");
        } else {
            remarksContext.setText("" + billDetailInfoVO.remark);
        }
        // The staff and detail rows are rebuilt from the bill only. Anything already listed is
        // dropped.
        commissionList.clear();
        deTailListInfos.clear();
        for (int i = 0; i < billDetailInfoVO.commissionlist.size(); i++) {
            CommitStaffInfoVO commitStaffInfoVO = new CommitStaffInfoVO();
            commitStaffInfoVO.beautid = billDetailInfoVO.commissionlist.get(i).adviser;
            commitStaffInfoVO.commission = billDetailInfoVO.commissionlist.get(i).commission;
            commitStaffInfoVO.handwork = billDetailInfoVO.commissionlist.get(i).handwork;
            commitStaffInfoVO.amount = billDetailInfoVO.commissionlist.get(i).amount;
            commitStaffInfoVO.position = billDetailInfoVO.commissionlist.get(i).beauttype;
            commitStaffInfoVO.beautname = billDetailInfoVO.commissionlist.get(i).beautname;
            // MRZW03 and MRZW07 map to position 0, MRZW04 to 1, MRZW02 to 2, and MRZW14 to 3.
            if (billDetailInfoVO.commissionlist.get(i).beauttype.equals(("MRZW03"))
                    || billDetailInfoVO.commissionlist.get(i).beauttype.equals(("MRZW07"))) {
                commitStaffInfoVO.positionType = "0";
            }
            if (billDetailInfoVO.commissionlist.get(i).beauttype.equals(("MRZW04"))) {
                commitStaffInfoVO.positionType = "1";
            }
            if (billDetailInfoVO.commissionlist.get(i).beauttype.equals(("MRZW02"))) {
                commitStaffInfoVO.positionType = "2";
            }
            if (billDetailInfoVO.commissionlist.get(i).beauttype.equals(("MRZW14"))) {
                commitStaffInfoVO.positionType = "3";
            }
            // typeName keeps the bill's position text, while positionType holds the code used for
            // labels and filtering.
            commitStaffInfoVO.typeName = billDetailInfoVO.commissionlist.get(i).position;
            // Commission kinds other than cash (现金) and card (划卡) keep the default commtype of the
            // new object.
            if (billDetailInfoVO.commissionlist.get(i).type.equals("现金")) {
                commitStaffInfoVO.commtype = 0;
            } else if (billDetailInfoVO.commissionlist.get(i).type.equals("划卡")) {
                commitStaffInfoVO.commtype = 2;
            }
            commissionList.add(commitStaffInfoVO);
        }
        // The total is the bill's stored amount. It is not recomputed from the rows until a row is
        // edited or added.
        consumeContext.setText("" + billDetailInfoVO.amount);
        for (int i = 0; i < billDetailInfoVO.detaillist.size(); i++) {
            DeTailListInfo deTailListInfo = new DeTailListInfo();
            deTailListInfo.detail = billDetailInfoVO.detaillist.get(i).detail;
            deTailListInfo.stocktime = billDetailInfoVO.detaillist.get(i).stocktime;
            deTailListInfo.dissource = billDetailInfoVO.detaillist.get(i).dissource;
            deTailListInfo.price = billDetailInfoVO.detaillist.get(i).price;
            deTailListInfo.swingcard = billDetailInfoVO.detaillist.get(i).swingcard;
            deTailListInfo.disprice = billDetailInfoVO.detaillist.get(i).disprice;
            deTailListInfo.classtype = billDetailInfoVO.detaillist.get(i).classtype;
            // Detail types are derived from classtype. A card item is always treated as S2007
            // here.
            if (deTailListInfo.classtype.equals("项目")) {
                deTailListInfo.type = "S2004";
            } else if (deTailListInfo.classtype.equals("产品")) {
                deTailListInfo.type = "S2005";
                deTailListInfo.stockid = billDetailInfoVO.detaillist.get(i).stockid;
                deTailListInfo.houseid = billDetailInfoVO.detaillist.get(i).houseid;
            } else if (deTailListInfo.classtype.equals("卡项")) {
                deTailListInfo.type = "S2007";
                deTailListInfo.times_type = billDetailInfoVO.detaillist.get(i).times_type;
            }
            deTailListInfo.discount = billDetailInfoVO.detaillist.get(i).discount;
            deTailListInfo.detailid = billDetailInfoVO.detaillist.get(i).detailid;
            deTailListInfo.unitprice = billDetailInfoVO.detaillist.get(i).unitprice;
            deTailListInfo.times = billDetailInfoVO.detaillist.get(i).times;
            deTailListInfo.name = billDetailInfoVO.detaillist.get(i).name;
            deTailListInfo.goodsmode = billDetailInfoVO.detaillist.get(i).goodsmode;
            deTailListInfo.remark = billDetailInfoVO.detaillist.get(i).remark;
            deTailListInfos.add(deTailListInfo);
        }
        // Both lists were refilled in place, so notifying the two adapters is enough to redraw
        // them.
        reconListAdapter.notifyDataSetChanged();
        conListAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one row per staff commission entry with editable commission, amount and handwork
     * fields. Only the kind field opens a picker, through staffwindow type 2.
     */
    private class ReconListAdapter extends BaseAdapter {
        List<CommitStaffInfoVO> commissionLists = new ArrayList<>();

        public ReconListAdapter(List<CommitStaffInfoVO> commissionLists) {
            // The list passed in replaces the empty initial list, so the adapter works on the
            // activity's commissionList.
            this.commissionLists = commissionLists;
        }

        @Override
        public int getCount() {
            return commissionLists.size();
        }

        @Override
        public Object getItem(int position) {
            return commissionLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ConSutionActivity.this).inflate(R.layout.item_recon_card, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The kind row is always shown and itemLayout is always hidden, whatever the recycled
            // view showed before.
            viewHolder.typeLayout.setVisibility(View.VISIBLE);
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is removed by the position it was drawn at. The list is the
                    // activity's commissionList itself.
                    commissionLists.remove(position);
                    notifyDataSetChanged();
                }
            });
            // Tapping the kind opens the cash or card picker for this row's position.
            viewHolder.typeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    staffwindow(2, position);
                }
            });
            String typeName = null;
            // Stored values are shown with two decimals, so 12 appears as 12.00.
            viewHolder.achievementContext.setText("" + String.format("%.2f", commissionLists.get(position).commission));
            viewHolder.extractContext.setText("" + String.format("%.2f", commissionLists.get(position).amount));
            viewHolder.additionalContext.setText("" + String.format("%.2f", commissionLists.get(position).handwork));
            // Any commtype other than 0 or 2 leaves the kind text that the recycled view already
            // held.
            if (commissionLists.get(position).commtype == 0) {
                viewHolder.typeContext.setText("现金");
            } else if (commissionLists.get(position).commtype == 2) {
                viewHolder.typeContext.setText("划卡");
            }
            if (commissionLists.get(position).positionType != null) {
                if (commissionLists.get(position).positionType.equals("0")) {
                    typeName = "美容师";
                } else if (commissionLists.get(position).positionType.equals("1")) {
                    typeName = "顾问";
                } else if (commissionLists.get(position).positionType.equals("2")) {
                    typeName = "店长";
                } else if (commissionLists.get(position).positionType.equals("3")) {
                    typeName = "经理";
                }
                viewHolder.postContext.setText(typeName);
            } else {
                viewHolder.postContext.setText("");
            }
            // A missing name shows as the text "null", since it is concatenated with an empty
            // string.
            viewHolder.staffContext.setText("" + commissionLists.get(position).beautname);
            // operability "0" makes commission and amount editable, and any other value locks
            // them. A null value leaves the enabled state of the recycled view as it was.
            if (commissionLists.get(position).operability != null) {
                if (commissionLists.get(position).operability.equals("0")) {
                    viewHolder.achievementContext.setEnabled(true);
                    viewHolder.extractContext.setEnabled(true);
                } else {
                    viewHolder.achievementContext.setEnabled(false);
                    viewHolder.extractContext.setEnabled(false);
                }
            }
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.achievementContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // A new watcher is attached each time the field gains focus. It is
                        // cleared when focus is lost.
                        finalViewHolder.achievementContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    String input = s.toString();
                                    if (!TextUtils.isEmpty(input)) {
                                        // Empty text keeps the previous commission, and text that
                                        // does not parse is caught and ignored. The write goes
                                        // straight into the shared commissionList entry.
                                        commissionLists.get(position).commission = Double.valueOf(input);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        finalViewHolder.achievementContext.clearTextChangedListeners();
                    }
                }
            });
            viewHolder.extractContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                    finalViewHolder.extractContext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String input = s.toString();
                                if (!TextUtils.isEmpty(input)) {
                                    // Same rule for the commission amount: empty or unreadable
                                    // text keeps the stored value.
                                    commissionLists.get(position).amount = Double.valueOf(input);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    } else {
                        finalViewHolder.extractContext.clearTextChangedListeners();
                    }
                }
            });
            viewHolder.additionalContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.additionalContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    String input = s.toString();
                                    if (!TextUtils.isEmpty(input)) {
                                        // Same rule for the handwork value.
                                        commissionLists.get(position).handwork = Double.valueOf(input);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        finalViewHolder.additionalContext.clearTextChangedListeners();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so that a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            private RelativeLayout itemLayout, typeLayout, postLayout, staffLayout;
            private ImageView delete;
            private ExtendedEditText achievementContext, extractContext, additionalContext;
            private TextView staffContext, postContext, typeContext;

            public ViewHolder(View view) {
                itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
                postLayout = (RelativeLayout) view.findViewById(R.id.postLayout);
                staffLayout = (RelativeLayout) view.findViewById(R.id.staffLayout);
                delete = (ImageView) view.findViewById(R.id.delete);
                achievementContext = (ExtendedEditText) view.findViewById(R.id.achievement_context);
                extractContext = (ExtendedEditText) view.findViewById(R.id.extract_context);
                additionalContext = (ExtendedEditText) view.findViewById(R.id.additional_context);
                staffContext = (TextView) view.findViewById(R.id.staff_context);
                postContext = (TextView) view.findViewById(R.id.post_context);
                typeContext = (TextView) view.findViewById(R.id.type_context);
            }
        }
    }


    /**
     * Draws one row per detail item with editable unit price, times, discount, amount and remark.
     * Each numeric edit recomputes that row's prices and the whole bill total, and tapping the
     * type opens the purchase or gift picker.
     */
    private class ConListAdapter extends BaseAdapter {

        private List<DeTailListInfo> deTailList = new ArrayList<>();

        public ConListAdapter(List<DeTailListInfo> deTailList) {
            // The adapter works on the activity's deTailListInfos itself, so both see the same
            // rows.
            this.deTailList = deTailList;
        }

        @Override
        public int getCount() {
            return deTailList.size();
        }

        @Override
        public Object getItem(int position) {
            return deTailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ConSutionActivity.this).inflate(R.layout.item_relist_card, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This keeps goodsmode and gdsdiscount in step every time a row is drawn. A missing
            // goodsmode defaults to purchase (S2302).
            if (deTailList.get(position).goodsmode == null) {
                // A missing goodsmode is written back as S2302 while the row is drawn, so drawing
                // also changes the data.
                deTailList.get(position).goodsmode = "S2302";
                viewHolder.typeContext.setText("购买");
                deTailList.get(position).gdsdiscount=null;
            } else if (deTailList.get(position).goodsmode.equals("S2303")) {
                viewHolder.typeContext.setText("赠送");
                deTailList.get(position).gdsdiscount="yes";
            } else if (deTailList.get(position).goodsmode.equals("S2302")) {
                viewHolder.typeContext.setText("购买");
                deTailList.get(position).gdsdiscount=null;
            }
            // A null remark leaves whatever remark text the recycled view showed before.
            if (deTailList.get(position).remark != null) {
                viewHolder.consuEdit.setText(deTailList.get(position).remark);
            }
            viewHolder.typeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the type opens the purchase or gift picker for this row.
                    staffwindow(3, position);
                }
            });
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a row recalculates the total from the remaining non-gift rows. An
                    // empty list sets the total to "0" and hides the arrow.
                    deTailList.remove(position);
                    double totalAmount = 0;
                    for (int i = 0; i < deTailList.size(); i++) {
                        if(deTailList.get(i).gdsdiscount==null){
                            totalAmount = totalAmount + deTailList.get(i).disprice;
                        }
                    }
                    if (deTailList.size() == 0) {
                        arrowImage.setVisibility(View.GONE);
                        consumeContext.setText("0");
                    } else {
                        if (deTailList.size() > 1) {
                            arrowImage.setVisibility(View.VISIBLE);
                        } else {
                            arrowImage.setVisibility(View.GONE);
                        }

                        consumeContext.setText(String.format("%.2f", totalAmount));
                    }
                    arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                    notifyDataSetChanged();
                }
            });

            // Card rows (卡项) lock unit price and times and show them in a different colour. Their
            // discount and amount stay editable.
            if (deTailList.get(position).classtype.equals("卡项")) {
                // -99 times on a card row is displayed as unlimited.
                if (deTailList.get(position).times == -99) {
                    viewHolder.additionalContext.setText("无限次");
                } else {
                    viewHolder.additionalContext.setText("" + deTailList.get(position).times);
                }
                viewHolder.extractContext.setEnabled(false);
                viewHolder.additionalContext.setEnabled(false);
                viewHolder.extractContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                viewHolder.additionalContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
            } else {
                viewHolder.additionalContext.setText("" + deTailList.get(position).times);
                viewHolder.additionalContext.setEnabled(true);
                viewHolder.extractContext.setEnabled(true);
                viewHolder.additionalContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
                viewHolder.extractContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
            }
            // The row's own arrow is always hidden. Only the screen-level arrow collapses the
            // list.
            viewHolder.arrowImage.setVisibility(View.GONE);
            viewHolder.buyname.setText("" + deTailList.get(position).name);
            // Numbers are shown with plain concatenation, so 100.0 appears as "100.0" and not with
            // two decimals.
            viewHolder.extractContext.setText("" + deTailList.get(position).unitprice);
            viewHolder.moneyContext.setText("" + deTailList.get(position).price);
            viewHolder.discountContext.setText("" + deTailList.get(position).discount);
            viewHolder.dispriceContext.setText("" + deTailList.get(position).disprice);
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.extractContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.extractContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // Unreadable text becomes 0, which skips the recalculation
                                    // below but is still stored as the unit price.
                                    deTailList.get(position).unitprice = getEditTextToNumber(s.toString());
                                    if (deTailList.get(position).unitprice > 0) {
                                        // Unit price changed. For example, with unitprice 25,
                                        // times 4 and discount 8: price = 25*4 = 100.00 and
                                        // disprice = 25*4*8/10 = 80.00. Both are rounded to 2 decimals
                                        // through String.format, and a price of 0 or less leaves
                                        // both unchanged.
                                        deTailList.get(position).price = Double.parseDouble(String.format("%.2f", deTailList.get(position).unitprice * deTailList.get(position).times));
                                        deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).unitprice * deTailList.get(position).times * deTailList.get(position).discount / 10));
                                    }
                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if(deTailList.get(i).gdsdiscount==null){
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                    }
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    // Only the field that has focus carries a watcher, so these
                                    // setText calls on the other fields do not start their own
                                    // recalculations.
                                    finalViewHolder.moneyContext.setText("" + deTailList.get(position).price);
                                    finalViewHolder.dispriceContext.setText("" + deTailList.get(position).disprice);
                                } catch (Exception e) {

                                }

                            }
                        });
                    } else {
                        finalViewHolder.extractContext.clearTextChangedListeners();
                    }
                }
            });
            viewHolder.additionalContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.additionalContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // Times are stored as a double, so fractional counts such as
                                    // 1.5 are accepted.
                                    deTailList.get(position).times = getEditTextToNumber(s.toString());
                                    if (deTailList.get(position).times > 0) {
                                        // Times changed. For example, with unitprice 25, times 4
                                        // and discount 8: price = 100.00 and disprice = 100*8/10 =
                                        // 80.00. A value of 0 or less keeps the old price and
                                        // disprice.
                                        deTailList.get(position).price = Double.parseDouble(String.format("%.2f", deTailList.get(position).unitprice * deTailList.get(position).times));
                                        deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).price * deTailList.get(position).discount / 10));
                                    }
                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if(deTailList.get(i).gdsdiscount==null){
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                        
                                    }
                                    // The bill total and arrears are refreshed after every
                                    // keystroke that changes times.
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    finalViewHolder.moneyContext.setText("" + deTailList.get(position).price);
                                    finalViewHolder.dispriceContext.setText("" + deTailList.get(position).disprice);
                                } catch (Exception e) {

                                }

                            }
                        });
                    } else {
                        finalViewHolder.additionalContext.clearTextChangedListeners();
                    }
                }
            });
            viewHolder.discountContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.discountContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // The discount is stored before the check, so a value of 0 or
                                    // less is kept in the row while disprice falls back to price.
                                    deTailList.get(position).discount = getEditTextToNumber(s.toString());
                                    if (deTailList.get(position).discount > 0) {
                                        // Discount changed on a 10-point scale, where 10 means
                                        // full price. For example, with price 100, discount 8 and
                                        // times 4: disprice = 80.00 and unitprice = 80/4 = 20.00.
                                        // A discount of 0 or less resets disprice to price.
                                        if (deTailList.get(position).unitprice == 0) {
                                            // With a unit price of 0, only disprice changes. For
                                            // example, price 100 and discount 7 give disprice
                                            // 70.00.
                                            deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).discount * deTailList.get(position).price / 10));
                                        } else {
                                            deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).price * deTailList.get(position).discount / 10));
                                            deTailList.get(position).unitprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).disprice / deTailList.get(position).times));
                                        }
                                    } else {
                                        deTailList.get(position).disprice = deTailList.get(position).price;
                                    }
                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if(deTailList.get(i).gdsdiscount==null){
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                        
                                    }
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    // The unit price is shown again because a discount edit can
                                    // change it.
                                    finalViewHolder.extractContext.setText("" + deTailList.get(position).unitprice);
                                    finalViewHolder.dispriceContext.setText("" + deTailList.get(position).disprice);
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        finalViewHolder.discountContext.clearTextChangedListeners();
                    }
                }
            });
            viewHolder.moneyContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.moneyContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // The amount field sets price directly. The discount is then
                                    // applied to the new amount, not to unit price times times.
                                    deTailList.get(position).price = getEditTextToNumber(s.toString());
                                    // Amount changed. For example, with price 100, discount 8 and
                                    // times 4: disprice = 80.00 and unitprice = 20.00. Card rows
                                    // get unitprice 0 instead, because their times value can be
                                    // -99.
                                    deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).discount / 10 * getEditTextToNumber(s.toString())));
                                    if (deTailList.get(position).classtype.equals("卡项")) {
                                        deTailList.get(position).unitprice = 0;
                                    } else {
                                        // For example, discount 8, amount 100 and times 3 give
                                        // 80/3, which is stored as 26.67.
                                        deTailList.get(position).unitprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).discount / 10 * getEditTextToNumber(s.toString()) / deTailList.get(position).times));
                                    }
                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if(deTailList.get(i).gdsdiscount==null){
                                            totalAmount = totalAmount + deTailList.get(i).disprice;

                                        }
                                        
                                    }
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    arrearsContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    // Both derived values are written back to their fields, which
                                    // carry no watchers while the amount field has focus.
                                    finalViewHolder.extractContext.setText("" + deTailList.get(position).unitprice);
                                    finalViewHolder.dispriceContext.setText("" + deTailList.get(position).disprice);
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {
                        finalViewHolder.moneyContext.clearTextChangedListeners();
                    }
                }
            });
            viewHolder.consuEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finalViewHolder.consuEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The remark goes straight into the row and is sent with
                                // detailListInfo. Typing does not change any amount.
                                deTailList.get(position).remark = s.toString();
                            }
                        });
                    } else {
                        finalViewHolder.consuEdit.clearTextChangedListeners();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the detail row's views. arrowImage is found but always hidden in getView.
         */
        private class ViewHolder {
            private ExtendedEditText consuEdit;
            private TextView typeContext;
            private ExtendedEditText discountContext, additionalContext, extractContext, moneyContext, dispriceContext;
            private RelativeLayout typeLayout;
            private Button delete;
            private ImageView arrowImage;
            private TextView buyname;

            public ViewHolder(View view) {
                consuEdit = (ExtendedEditText) view.findViewById(R.id.consuEdit);
                typeContext = (TextView) view.findViewById(R.id.type_context);
                discountContext = (ExtendedEditText) view.findViewById(R.id.discount_context);
                additionalContext = (ExtendedEditText) view.findViewById(R.id.additional_context);
                extractContext = (ExtendedEditText) view.findViewById(R.id.extract_context);
                moneyContext = (ExtendedEditText) view.findViewById(R.id.money_context);
                dispriceContext = (ExtendedEditText) view.findViewById(R.id.disprice_context);
                typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
                delete = (Button) view.findViewById(R.id.delete);
                arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
                buyname = (TextView) view.findViewById(R.id.buyname);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The base class cleans up first, then EventBus delivery stops.
        super.onDestroy();
        // This pairs with the register call in onCreate, so EventBus stops delivering to a
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
