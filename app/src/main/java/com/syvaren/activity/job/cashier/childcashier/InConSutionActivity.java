/*
 * Records a walk-in consumption and posts it to the server. Items picked in PriceListActivity
 * arrive as a PriceListVo event in onEventMainThread and become DeTailListInfo rows in
 * deTailListInfos. ConListAdapter edits those rows in place, and each edit recomputes the total in
 * consumeContext and the debt beside it. Payment amounts come from a PayWindow into payInfoVOS.
 * Performance staff come back from CommissChildActivity through SPApplication.commitStaffInfoVOS
 * into commissionList, and service staff rows in commissionList1 are filled through the
 * staffwindow pick dialogs. querySaveCardInfoTask checks all of this, sends it with SAN_PAY_INFO,
 * and on success opens BillDetailActivity with the returned consumeid.
 */
package com.syvaren.activity.job.cashier.childcashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.CommissChildActivity;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.activity.job.cashier.BillDetailActivity;
import com.syvaren.adapter.ReconListAdapter;
import com.syvaren.adapter.ServiceListAdapter;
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
 * 散客消费
 */
public class InConSutionActivity extends BaseActivity{

    /**
     * Header title, set to the walk-in label in initView.
     */
    private TextView textName;
    private ImageView navBack, arrowImage;
    /**
     * storeid comes from the launching intent and may be null; it is forwarded to the price list
     * and sent at checkout only when present. bankid is the receiving bank chosen in bankwindow,
     * or the checkout fallback. postType is scratch text for the post label drawn in staffwindow's
     * type 0 list.
     */
    private String storeid, bankid, postType;
    /**
     * cardContext is hidden in initView together with its card row. Tapping addContext opens the
     * commission screen once items and a payment selection exist.
     */
    private TextView cardContext,addContext;
    private TextView serviceContext;
    /**
     * quatoContext is read only as a number, which is subtracted from the total to fill
     * debtContext. remarksContext becomes the remark sent at checkout.
     */
    private EditText quatoContext,remarksContext;
    /**
     * consumeContext holds the consumption total as "%.2f" text. It is rewritten after every item
     * change and is the figure the checked payments must match. debtContext shows that total minus
     * the quota field.
     */
    private ExtendedEditText consumeContext,debtContext;
    /**
     * Shows the chosen bank as "name(account)". bankwindow compares against this text to leave the
     * current bank out of the choices.
     */
    private TextView receivablesContext;
    /**
     * Tapping arrowLayout collapses or expands the item list. The drawable in arrowImage is the
     * only record of which state the list is in; no boolean field holds it.
     */
    private LinearLayout arrowLayout;
    /**
     * Opens PriceListActivity to pick products, projects or cards.
     */
    private RelativeLayout addLayout;
    /**
     * Receiving banks from queryUseCardBankTask. The list is appended to and never cleared in this
     * class, and bankwindow works on a copy of it.
     */
    private List<RechargeBankVo> bankList = new ArrayList<>();
    /**
     * Performance staff rows, replaced from the commission screen's result and shown by
     * reconListAdapter. Checkout joins their fields into the adviser, beauttype, deduct, amount
     * and handwork strings.
     */
    private List<CommitStaffInfoVO> commissionList = new ArrayList<>();
    /**
     * Service staff rows, one added per tap on serviceContext and shown by serviceListAdapter.
     * Checkout matches them to project items by itemname.
     */
    private List<CommitStaffInfoVO> commissionList1 = new ArrayList<>();
    /**
     * Staff pool filled by queryStaffTask when no serviceid is given. It feeds staffwindow for
     * intype 1.
     */
    private List<CommissionStaffInfoVO> commissionStaffInfoVOs = new ArrayList<>();
    /**
     * Staff pool filled by queryStaffTask when a serviceid is given. It is cleared on each new
     * commission-rule response and feeds staffwindow for any intype other than 1.
     */
    private List<CommissionStaffInfoVO> commissionStaffInfoVOse = new ArrayList<>();
    /**
     * Backing list for every staffwindow dialog. It is cleared and refilled on each call, and the
     * dialog's click handler indexes it with which, so its contents must match what the open
     * dialog shows.
     */
    private List<CommissionStaffInfoVO> commissionStaffOthers = new ArrayList<>();
    /**
     * Latest commission rules from queryUseCardTask. Each rule triggers one staff query, and a
     * type 1 pick on a service row copies operability from the rule with the same post.
     */
    private List<CommissionInfoVO> rechargeCardInfoVOs = new ArrayList<>();
    /**
     * Visible consumption items. This very list object is handed to ConListAdapter, so edits and
     * deletions made in the adapter change it directly.
     */
    private List<DeTailListInfo> deTailListInfos = new ArrayList<>();
    /**
     * Full item list held while the list is collapsed. Checkout reads it instead of
     * deTailListInfos when the arrow shows arrow_icon2.
     */
    private List<DeTailListInfo> deTailListInfos1 = new ArrayList<>();
    /**
     * Created by the first request method that needs it and reused by the others.
     */
    public WaitDialog loading = null;
    /**
     * Shows the service rows of commissionList1. It is made visible when a row is added and hidden
     * when no project item exists.
     */
    public MyListView listView;
    /**
     * Shows the consumption items through conListAdapter.
     */
    private MyListView listView1;
    /**
     * Shows the performance rows of commissionList.
     */
    private MyListView listView2;
    private ReconListAdapter reconListAdapter;
    private ConListAdapter conListAdapter;
    private ServiceListAdapter serviceListAdapter;
    private Button checkout,guadan;
    /**
     * Created on the first tap on pay and kept for later taps, which only update its amount.
     */
    private PayWindow vipWindow = null;
    /**
     * Last confirmed selection from the pay window. It stays empty until the user confirms there;
     * both the commission screen launch and checkout read it.
     */
    private List<PayInfoVO> payInfoVOS = new ArrayList<>();

    /**
     * Static, so the latest pick dialog is held across instances of this activity.
     */
    private static AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incon_sution);
        // Registered so that items picked in PriceListActivity arrive through onEventMainThread.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initView also sends the bank query, so the receiving banks load as the screen opens.
        initView();
    }

    /**
     * Binds the views, hides the card row, routes the clicks to this activity's onClick, starts
     * the bank query, and attaches the three lists to adapters that share the activity's own
     * lists. Because of that sharing, changing a list and then notifying its adapter is enough to
     * redraw it.
     */
    private void initView() {
        remarksContext = (EditText) findViewById(R.id.remarks_context);
        arrowLayout = (LinearLayout) findViewById(R.id.arrowLayout);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        navBack = (ImageView) findViewById(R.id.navBack);
        textName = (TextView) findViewById(R.id.head_title);
        navBack.setOnClickListener(this);
        textName.setText("散客消费");
        // Without this extra storeid stays null, and the later storeid checks skip it.
        storeid = getIntent().getStringExtra("storeid");
        cardContext = (TextView) findViewById(R.id.card_context);
        cardContext.setVisibility(View.GONE);
        findViewById(R.id.card).setVisibility(View.GONE);
        addContext = (TextView) findViewById(R.id.add_context);
        serviceContext = (TextView) findViewById(R.id.service_context);
        addLayout = (RelativeLayout) findViewById(R.id.addLayout);
        consumeContext = (ExtendedEditText) findViewById(R.id.consume_context);
        quatoContext = (EditText) findViewById(R.id.quato_context);
        debtContext = (ExtendedEditText) findViewById(R.id.debt_context);
        receivablesContext = (TextView) findViewById(R.id.receivables_context);
        checkout = (Button) findViewById(R.id.checkout);
        guadan = (Button) findViewById(R.id.guadan);
        checkout.setOnClickListener(this);
        guadan.setOnClickListener(this);
        serviceContext.setOnClickListener(this);
        addContext.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        receivablesContext.setOnClickListener(this);
        cardContext.setOnClickListener(this);
        // The bank callback only fills bankList, so sending the request before the lists are bound
        // has no effect on the views.
        queryUseCardBankTask();
        listView = (MyListView) findViewById(R.id.listView);
        listView2 = (MyListView) findViewById(R.id.listView2);
        // Each adapter gets the activity's list object itself. ServiceListAdapter also receives
        // deTailListInfos together with the service rows.
        reconListAdapter = new ReconListAdapter(commissionList, this);
        serviceListAdapter = new ServiceListAdapter(commissionList1, this, deTailListInfos);
        listView.setAdapter(serviceListAdapter);
        listView2.setAdapter(reconListAdapter);
        listView1 = (MyListView) findViewById(R.id.listView1);
        conListAdapter = new ConListAdapter(deTailListInfos);
        listView1.setAdapter(conListAdapter);
        arrowLayout.setOnClickListener(this);
        // On blur this removes any text watchers on the total field.
        consumeContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    consumeContext.clearTextChangedListeners();
                }
            }
        });

        // Same handling as the total field: watchers on the debt field are removed when it loses
        // focus.
        debtContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    debtContext.clearTextChangedListeners();
                }
            }
        });

        // The pay button opens the payment choice for the current total.
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying needs at least one consumption item.
                if(deTailListInfos.size() > 0) {
                    showPayWindow();
                } else {
                    AppToast.show("请选择消费卡项");
                }
            }
        });
    }

    private void showPayWindow() {
        // The pay window is built once with the current total. Later opens only push the new total
        // to it.
        if(vipWindow == null) {
            vipWindow = new PayWindow(this, "结账方式"
                    , getEditTextToNumber(consumeContext.getText().toString())
                    , 1, 0);
            // Registered once, when the window is first built, so later opens keep delivering to
            // the same payInfoVOS.
            vipWindow.setItemClickListener(new PayWindow.ItemClickListener() {
                @Override
                public void onClick(List<PayInfoVO> payInfoVOS) {
                    // The selection is copied into this activity's own list, and checkout reads it
                    // from there.
                    InConSutionActivity.this.payInfoVOS.clear();
                    InConSutionActivity.this.payInfoVOS.addAll(payInfoVOS);
                }
            });
        } else {
            vipWindow.notifyPay(getEditTextToNumber(consumeContext.getText().toString()), -1, -1);
        }
        // Shown over the whole decor view at offset 0,0.
        vipWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first, then this switch handles the ids wired in initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.addLayout:
                // The price list is started without a result request. Picked items come back as a
                // PriceListVo event on EventBus, not through onActivityResult.
                Intent intent = new Intent(this, PriceListActivity.class);
                if (storeid != null) {
                    intent.putExtra("storeid", storeid);
                }
                // Tags the caller so the price list knows which screen opened it.
                intent.putExtra("activity", "InConSutionActivity");
                startActivity(intent);
                break;
            case R.id.arrowLayout:
                // The current arrow is identified by comparing drawable constant states.
                // arrow_icon1 marks the expanded list and arrow_icon2 the collapsed one. The same
                // test decides how new items are merged in onEventMainThread.
                if (arrowImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1).getConstantState())
                {
                    arrowImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon2));
                    // Collapsing keeps the full list in deTailListInfos1 and leaves only its first
                    // item visible. This needs at least one item, which holds while the arrow is
                    // shown only for more than one item.
                    deTailListInfos1.clear();
                    deTailListInfos1.addAll(deTailListInfos);
                    deTailListInfos.clear();
                    deTailListInfos1.get(0).isshown = true;
                    deTailListInfos.add(deTailListInfos1.get(0));
                    conListAdapter.notifyDataSetChanged();

                } else
                {
                    arrowImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1));
                    // Expanding re-appends items 1..n from the saved copy after the first one that
                    // stayed. It flags only the last item as shown.
                    for (int i = 0; i < deTailListInfos1.size(); i++)
                    {
                        if (i != 0)
                        {
                            if (i == (deTailListInfos1.size() - 1)) {
                                deTailListInfos1.get(i).isshown = true;
                            }
                            deTailListInfos.add(deTailListInfos1.get(i));

                        } else if (i == 0) {
                                // The first item stays in deTailListInfos and is no longer the
                                // last shown one, so its isshown flag is cleared.
                                deTailListInfos1.get(0).isshown = false;
                        }
                    }
                    conListAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.receivables_context:
                // The current text is passed so the bank already shown is left out of the choices.
                bankwindow(receivablesContext.getText().toString());
                break;
            case R.id.add_context:
                if (deTailListInfos.size() == 0) {
                    AppToast.show("请添加购买的产品/项目/卡项");
                } else if(payInfoVOS.size() == 0) {
                    AppToast.show("请选择结账方式");
                } else {
                    // Checked "free" (type 4) and "coupons" (type 5) amounts are taken off the
                    // money given to the commission screen. For example, total 300 with free 50
                    // and coupons 20 passes 230.
                    double creeMoney = 0;
                    for(int i = 0; i < payInfoVOS.size(); i++) {
                        if(payInfoVOS.get(i).type == 4 && payInfoVOS.get(i).isCheck) {
                            creeMoney = creeMoney + payInfoVOS.get(i).number;
                        } else if(payInfoVOS.get(i).type == 5 && payInfoVOS.get(i).isCheck) {
                            creeMoney = creeMoney + payInfoVOS.get(i).number;
                        }
                    }
                    // The shared staff result list is emptied before the commission screen opens,
                    // so onActivityResult copies only what that screen filled in.
                    if(SPApplication.commitStaffInfoVOS != null) {
                        SPApplication.commitStaffInfoVOS.clear();
                    }
                    // With exactly one item, the commission screen gets the item's own id. objtype
                    // is 0 for S2004, 1 for S2005 and 2 for anything else. With several items,
                    // only the money is passed.
                    if(deTailListInfos.size() == 1) {
                        Intent intent1 = new Intent(this, CommissChildActivity.class);
                        if ("S2004".equals(deTailListInfos.get(0).type)) {
                            intent1.putExtra("objtype", 0);
                        } else if ("S2005".equals(deTailListInfos.get(0).type)) {
                            intent1.putExtra("objtype", 1);
                        } else {
                            intent1.putExtra("objtype", 2);
                        }
                        intent1.putExtra("transtype", 0);
                        intent1.putExtra("usetimes", "1");
                        intent1.putExtra("serviceid", deTailListInfos.get(0).detail);
                        // The money passed is the total field minus creeMoney; a blank total
                        // counts as 0 and may give a negative figure.
                        intent1.putExtra("money", getEditTextToNumber(consumeContext.getText().toString()) - creeMoney);

                        // Request code 1 pairs with the check in onActivityResult.
                        startActivityForResult(intent1, 1);
                    } else {
                        // With several items no objtype, transtype or serviceid extras are sent.
                        Intent intent1 = new Intent(this, CommissChildActivity.class);
                        intent1.putExtra("money", getEditTextToNumber(consumeContext.getText().toString()) - creeMoney);
                        startActivityForResult(intent1, 1);
                    }
                }
                break;
            case R.id.checkout:
                // All validation for checkout lives in querySaveCardInfoTask; this branch only
                // calls it.
                querySaveCardInfoTask();
                break;
            case R.id.service_context:
                boolean isShow = false;
                // The scan covers only the visible items, so in the collapsed state only the one
                // visible item is checked.
                for (int i = 0; i < deTailListInfos.size(); i++) {
                    // Service rows apply only to project ("项目") items. Without one, existing
                    // service rows are dropped and the list is hidden.
                    if (deTailListInfos.get(i).classtype.equals("项目")) {
                        isShow = true;
                    }
                }
                if (isShow == true) {
                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    // Each tap adds one empty service row to be filled in through staffwindow.
                    commissionList1.add(new CommitStaffInfoVO());
                    serviceListAdapter.notifyDataSetChanged();
                } else {
                    AppToast.show("请选择项目后再操作!");
                    listView.setVisibility(View.GONE);
                    commissionList1.clear();
                    serviceListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Returns the yyMMdd date followed by the epoch milliseconds. For example, a date of 240101
     * gives "240101" plus 13 digits.
     */
    public String getTime()
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
        Date date = new Date(System.currentTimeMillis());
        long time = System.currentTimeMillis();
        String str = simpleDateFormat.format(date) + String.valueOf(time);
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from request 1 means the commission screen saved staff into
        // SPApplication.commitStaffInfoVOS. The rows here are replaced wholesale.
        if (requestCode == 1 && resultCode == 2) {
            commissionList.clear();
            commissionList.addAll(SPApplication.commitStaffInfoVOS);
            reconListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers every bank except the one shown, whose text after a pick is "name(account)".
     */
    private void bankwindow(String bankname) {
        final List<RechargeBankVo> list = new ArrayList<>();
        list.addAll(bankList);
        // Only the first matching bank is removed before the loop stops. With no match, for
        // example before any pick, every bank is offered.
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i).getName() + "(" + list.get(i).getAccountno() + ")").equals(bankname)) {
                list.remove(i);
                break;
            }
        }
        // The dialog shows the filtered copy, and the click handler indexes that same copy with
        // which, so positions line up.
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<RechargeBankVo>(this, list) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                RechargeBankVo vo = getItem(position);
                TextView nameText = holder.getView(android.R.id.text1);
                // Drawn in the same "name(account)" form that the filter above compares against.
                nameText.setText(vo.getName() + "(" + vo.getAccountno() + ")");
                return convertView;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picked bankid is what the checkout sends. Before any pick it stays null
                // until the card fallback.
                bankid = list.get(which).getBankid();
                receivablesContext.setText(list.get(which).getName() + "(" + list.get(which).getAccountno() + ")");
            }
        }).create();
        dialog.show();
    }

    /**
     * double 转换
     * @param edit
     */
    private double getEditTextToNumber(String edit) {
        // Blank text, and text that is not a number, counts as 0.
        try {
            return StringUtil.isBlank(edit) ? 0 : Double.valueOf(edit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 散客消费
     */
    private void querySaveCardInfoTask() {
        // params is the request body and data becomes its consumeObj entry. Checks run in order
        // and stop at the first failure with a toast: payments against the total, items present,
        // performance rows present and named, then service rows for project items.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        double numberAll = 0;
        double bankCon = 0;
        // Each payment entry maps its type to a key: 0 cash, 1 zfb, 2 wx, 3 bankCard, 4 free, 5
        // coupons. A checked entry sends its number. If two entries share a type, the later value
        // replaces the earlier one in data, but both still add to numberAll.
        for(int i = 0; i < payInfoVOS.size(); i++) {
            if(payInfoVOS.get(i).type == 0 && payInfoVOS.get(i).isCheck) {
                data.put("cash", payInfoVOS.get(i).number);
            } else {
                if(payInfoVOS.get(i).type == 0 && !payInfoVOS.get(i).isCheck){
                    data.put("cash", 0);
                    // An unchecked cash entry is zeroed as well as sent as 0, so any amount typed
                    // before unchecking it never reaches numberAll.
                    payInfoVOS.get(i).number = 0;
                }
            }
            if(payInfoVOS.get(i).type == 1 && payInfoVOS.get(i).isCheck) {
                data.put("zfb", payInfoVOS.get(i).number);
            } else {
                if(payInfoVOS.get(i).type == 1 && !payInfoVOS.get(i).isCheck) {
                    data.put("zfb", 0);
                    payInfoVOS.get(i).number = 0;
                }
            }
            if(payInfoVOS.get(i).type == 2 && payInfoVOS.get(i).isCheck) {
                data.put("wx", payInfoVOS.get(i).number);
            } else {
                if(payInfoVOS.get(i).type == 2 && !payInfoVOS.get(i).isCheck) {
                    data.put("wx", 0);
                    payInfoVOS.get(i).number = 0;
                }
            }
            if(payInfoVOS.get(i).type == 3 && payInfoVOS.get(i).isCheck) {
                // Kept apart so the fallback below can tell whether a bank card amount was
                // entered.
                bankCon = payInfoVOS.get(i).number;
                data.put("bankCard", bankCon);
            } else {
                if(payInfoVOS.get(i).type == 3 && !payInfoVOS.get(i).isCheck) {
                    data.put("bankCard", 0);
                    payInfoVOS.get(i).number = 0;
                }
            }
            if(payInfoVOS.get(i).type == 4 && payInfoVOS.get(i).isCheck) {
                double quaMoney = payInfoVOS.get(i).number;
                data.put("free", payInfoVOS.get(i).number);
            } else {
                if(payInfoVOS.get(i).type == 4 && !payInfoVOS.get(i).isCheck) {
                    data.put("free", 0);
                    payInfoVOS.get(i).number = 0;
                }
            }
            if(payInfoVOS.get(i).type == 5 && payInfoVOS.get(i).isCheck) {
                data.put("coupons", payInfoVOS.get(i).number);
            } else {
                if(payInfoVOS.get(i).type == 5 && !payInfoVOS.get(i).isCheck) {
                    data.put("coupons", 0);
                    payInfoVOS.get(i).number = 0;
                }
            }

            // Every entry's number is added, including free and coupons, so they cover part of the
            // total. For example, total 300 with cash 230, free 50 and coupons 20 gives numberAll
            // 300 and passes.
            numberAll = numberAll + payInfoVOS.get(i).number;
        }
        // A checked bank card amount with no bank picked in the dialog falls back to the first
        // bank returned by the bank query, when that list is non-empty.
        if(bankCon > 0 && bankid == null && bankList.size() > 0) {
            // Only bankid is filled in; receivablesContext keeps its text.
            bankid = bankList.get(0).getBankid();
        }

        // The paid amounts must equal the consumption total, compared to two decimals.
        // Unchecked methods were zeroed above, so only checked amounts count. For example, cash
        // 100 plus WeChat 50 passes only when the total field reads 150.
        if(!String.format("%.2f", numberAll).equals(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString())))) {
            AppToast.show("消费金额不符合，请核对");
        } else {
            // The same parsed total that was just compared against the payments.
            data.put("totalAmount", getEditTextToNumber(consumeContext.getText().toString()));
            data.put("remark", "" + remarksContext.getText().toString());
            data.put("peoplenum", 1);
            data.put("debt", 0.00);
            // The concatenation sends the text "null" when no bank is set.
            data.put("bankid", "" + bankid);
            // Walk-in consumption is posted with type S1802 and one person, with no debt.
            data.put("type", "S1802");

            // These five strings collect comma-joined staff values. Each starts null so the first
            // value is written without a leading comma.
            String adviser = null;
            String beauttype = null;
            String deduct = null;
            String amount = null;
            String handwork = null;

            // This check comes after the payment check, so the payment toast can appear first.
            if (deTailListInfos.size() == 0) {
                Toast.makeText(this, "请添加消费的产品/项目", Toast.LENGTH_SHORT).show();
            } else {
                if (storeid != null) {
                    params.put("storeid", storeid);
                }
                // Performance fields are sent as parallel comma-joined strings in commissionList
                // order. For example, two staff with ids 12 and 15 give adviser "12,15", and the
                // same positions apply to beauttype, deduct, amount and handwork.
                if (commissionList.size() != 0) {
                    for (int i = 0; i < commissionList.size(); i++) {
                        if (adviser != null) {
                            adviser = adviser + "," + commissionList.get(i).beautid;
                        } else {
                            // beautid passes through String.valueOf, while position is assigned
                            // directly as the row holds it.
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
                    }
                    data.put("adviser", "" + adviser);
                    data.put("beauttype", "" + beauttype);
                    data.put("deduct", "" + deduct);
                    data.put("amount", "" + amount);
                    data.put("handwork", "" + handwork);
                    // consumeObj goes in before the staff-name check, but a failed check returns
                    // before params is sent.
                    params.put("consumeObj", data);

                    // This check runs after the payload is built. An unnamed staff row still
                    // returns before any request is sent.
                    for (CommitStaffInfoVO commitStaffInfoVO : commissionList) {
                        if (commitStaffInfoVO.beautname == null || commitStaffInfoVO.beautname.equals("")) {
                            Toast.makeText(this, "请完善提成信息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // When the list is collapsed, deTailListInfos holds only one item, so the
                    // saved full copy is used.
                    List<DeTailListInfo> allInfos = arrowImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon2).getConstantState() ? deTailListInfos1 : deTailListInfos;
                    List<DeTailListInfo> deTailLists = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    List<String> inames = new ArrayList<>();
                    // isProgrem records whether any project item exists. deTailLists keeps those
                    // items and names their names for the coverage check.
                    boolean isProgrem = false;
                    for (int i = 0; i < allInfos.size(); i++) {
                        if (allInfos.get(i).classtype.equals("项目")) {
                            deTailLists.add(allInfos.get(i));
                            names.add(allInfos.get(i).name);
                            isProgrem = true;
                        }
                    }

                    // Service rows are checked only when a project item exists.
                    if (isProgrem == true) {
                        for (CommitStaffInfoVO commitStaffInfoVO : commissionList1) {
                            if (commitStaffInfoVO.beautname == null || commitStaffInfoVO.beautname.equals("")) {
                                Toast.makeText(this, "请完善服务信息", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Collects each service row's itemname for the coverage check that
                        // follows.
                        for (int i = 0; i < commissionList1.size(); i++) {
                            inames.add(commissionList1.get(i).itemname);
                        }
                        // Every project item name must appear as the itemname of at least one
                        // service row.
                        for (int i = 0; i < names.size(); i++) {
                            if (inames.contains(names.get(i)) == false) {
                                AppToast.show("还有服务人员未填写，请检查!");
                                return;
                            }
                        }
                        // Each project item gets the matching service rows' values as comma-joined
                        // strings, built afresh on each checkout.
                        for (DeTailListInfo temp : deTailLists) {
                            temp.adviser = null;
                            temp.deduct = null;
                            temp.amount = null;
                            temp.handwork = null;
                            temp.beauttype = null;
                            temp.itemcount = null;
                            for (int i = 0; i < commissionList1.size(); i++) {
                                // Matching is by name, so two project items with the same name
                                // both collect the same service rows.
                                if (temp.name.equals(commissionList1.get(i).itemname)) {
                                    if (temp.adviser != null) {
                                        temp.adviser = temp.adviser + "," + commissionList1.get(i).beautid;
                                    } else {
                                        temp.adviser = String.valueOf(commissionList1.get(i).beautid);
                                    }
                                    if (temp.deduct != null) {
                                        temp.deduct = temp.deduct + "," + commissionList1.get(i).commission;
                                    } else {
                                        temp.deduct = String.valueOf(commissionList1.get(i).commission);
                                    }
                                    if (temp.amount != null) {
                                        temp.amount = temp.amount + "," + commissionList1.get(i).amount;
                                    } else {
                                        temp.amount = String.valueOf(commissionList1.get(i).amount);
                                    }
                                    if (temp.handwork != null) {
                                        temp.handwork = temp.handwork + "," + commissionList1.get(i).handwork;
                                    } else {
                                        temp.handwork = String.valueOf(commissionList1.get(i).handwork);
                                    }
                                    if (temp.beauttype != null) {
                                        temp.beauttype = temp.beauttype + "," + commissionList1.get(i).position;
                                    } else {
                                        temp.beauttype = commissionList1.get(i).position;
                                    }
                                    if (temp.itemcount != null) {
                                        temp.itemcount = temp.itemcount + "," + commissionList1.get(i).itemcount;
                                    } else {
                                        temp.itemcount = String.valueOf(commissionList1.get(i).itemcount);
                                    }
                                }
                            }
                        }
                    }
                    // The full item list is sent. The project entries updated above are the same
                    // objects, so their staff fields go with it.
                    params.put("detailListInfo", allInfos);
                    // The session token goes with the request.
                    String token = AppContext.getContext().getToken();
                    if (loading == null) {
                        loading = DialogHelper.getWaitDialog(InConSutionActivity.this, loading, "正在处理...");
                        loading.setCanceledOnTouchOutside(false);
                    }
                    // One wait dialog is shared by every request on this screen, and each callback
                    // dismisses it.
                    loading.show(InConSutionActivity.this, loading);
                    // On success the response is parsed as SignConsumeVo for its consumeid, the
                    // bill detail screen opens, and this screen finishes. A failure only closes
                    // the wait dialog, and everything entered stays on screen.
                    HttpClientBase.postAsyn(this, token, BeauticianCommand.SAN_PAY_INFO, params, new HttpClientBase.ResultCallback() {
                        @Override
                        public void doSuccess(String result) {
                            loading.dismiss(InConSutionActivity.this, loading);
                            Toast.makeText(InConSutionActivity.this, "消费成功", Toast.LENGTH_SHORT).show();
                            TypeToken<SignConsumeVo> tokens = new TypeToken<SignConsumeVo>() {
                            };
                            SignConsumeVo vo = new Gson().fromJson(result, tokens.getType());
                            Intent intent = new Intent(InConSutionActivity.this, BillDetailActivity.class);
                            intent.putExtra("consumeid", vo.consumeid);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void doFail(String request) {
                            loading.dismiss(InConSutionActivity.this, loading);
                        }
                    });
                } else {
                    AppToast.show("请完善员工业绩提成");
                }
            }
        }
    }
    /**
     * 查询收款银行
     */
    private void queryUseCardBankTask() {
        // Sends no parameters. It is called only from initView, so bankList is filled by this one
        // response.
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_BANK_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(InConSutionActivity.this, loading);

                TypeToken<List<RechargeBankVo>> tokens = new TypeToken<List<RechargeBankVo>>() {
                };
                List<RechargeBankVo> list = new Gson().fromJson(result, tokens.getType());
                // Banks are only stored here. Nothing is preselected, and bankid stays null until
                // a pick or the checkout fallback.
                bankList.addAll(list);
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(InConSutionActivity.this, loading);
            }
        });
    }

    /**
     * Shows a pick list for one row. The type values are: 0 selects a post, 1 selects staff of
     * that row's post, 2 selects the cash/card commission type, and 3 selects purchase/gift for a
     * consumption item. intype 1 edits commissionList, the performance rows; any other value edits
     * commissionList1, the service rows.
     */
    public void staffwindow(final int type, final int postion, final int intype) {
        // type 0 builds a list of distinct posts from the pool that matches intype.
        if (type == 0) {
            commissionStaffOthers.clear();
            if (intype == 1) {
                // The list is a copy of references, so the duplicate removal below does not shrink
                // the pool itself.
                commissionStaffOthers.addAll(commissionStaffInfoVOs);
            } else {
                commissionStaffOthers.addAll(commissionStaffInfoVOse);
            }
            //去除重复数据

            for (int i = 0; i < commissionStaffOthers.size() - 1; i++) {
                // This removes entries whose positionType repeats and keeps the first occurrence.
                // The inner loop runs backwards so that removing j does not skip the entries still
                // to be compared.
                for (int j = commissionStaffOthers.size() - 1; j > i; j--) {
                    if (commissionStaffOthers.get(j).positionType.equals(commissionStaffOthers.get(i).positionType)) {
                        commissionStaffOthers.remove(j);
                    }
                }
            }
        } else if (type == 1) {
            // type 1 lists staff who can fill the row at postion.
            commissionStaffOthers.clear();
            if (intype == 1) {
                // Staff are filtered by the row's chosen post. With no post chosen, every loaded
                // staff member is offered.
                if (commissionList.get(postion).positionType != null) {
                    for (int i = 0; i < commissionStaffInfoVOs.size(); i++) {
                        if (commissionStaffInfoVOs.get(i).positionType.equals(commissionList.get(postion).positionType)) {
                            commissionStaffOthers.add(commissionStaffInfoVOs.get(i));
                        }
                    }
                } else {
                    commissionStaffOthers.addAll(commissionStaffInfoVOs);
                }
            } else {
                if (commissionList1.get(postion).positionType != null) {
                    for (int i = 0; i < commissionStaffInfoVOse.size(); i++) {
                        if (commissionStaffInfoVOse.get(i).positionType.equals(commissionList1.get(postion).positionType)) {
                            commissionStaffOthers.add(commissionStaffInfoVOse.get(i));
                        }
                    }
                } else {
                    commissionStaffOthers.addAll(commissionStaffInfoVOse);
                }
            }
        } else if (type == 2) {
            // type 2 offers two fixed entries built in place, with only commissionType set.
            commissionStaffOthers.clear();
            CommissionStaffInfoVO commissionStaffInfoVO1 = new CommissionStaffInfoVO();
            commissionStaffInfoVO1.commissionType = "现金";
            CommissionStaffInfoVO commissionStaffInfoVO2 = new CommissionStaffInfoVO();
            commissionStaffInfoVO2.commissionType = "划卡";
            commissionStaffOthers.add(commissionStaffInfoVO1);
            commissionStaffOthers.add(commissionStaffInfoVO2);
        } else if (type == 3) {
            // type 3 offers two fixed entries with only buytype set. It ignores intype and always
            // acts on deTailListInfos.
            commissionStaffOthers.clear();
            CommissionStaffInfoVO commissionStaffInfoVO1 = new CommissionStaffInfoVO();
            commissionStaffInfoVO1.buytype = "购买";
            CommissionStaffInfoVO commissionStaffInfoVO2 = new CommissionStaffInfoVO();
            commissionStaffInfoVO2.buytype = "赠送";
            commissionStaffOthers.add(commissionStaffInfoVO1);
            commissionStaffOthers.add(commissionStaffInfoVO2);
        }
        // The new dialog replaces whatever the static field held.
        dialog = new AlertDialog.Builder(this).setAdapter(new SimpleBaseAdapter<CommissionStaffInfoVO>
                (this, commissionStaffOthers) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                CommissionStaffInfoVO vo = getItem(position);
                TextView nameText = holder.getView(android.R.id.text1);
                // positionType "0" to "3" are drawn as beautician, adviser, store manager and
                // manager. Any other value keeps the label left in postType by the previous row,
                // since postType is a field.
                if (type == 0) {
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
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Purchase sets goodsmode S2302 and clears gdsdiscount. Gift sets S2303 and marks
                // gdsdiscount "yes". The total is then summed again over the non-gift rows.
                if (type == 3) {   //购买/赠送切换

                    double totalAmount = 0;
                    for (int i = 0; i < deTailListInfos.size(); i++) {
                        // Only the row at postion changes, but the loop walks every row so the
                        // total covers all of them. For example, rows of 100 and 60 with row 1
                        // switched to gift give a total of 100.00.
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
                        if (deTailListInfos.get(i).gdsdiscount == null) {
                            totalAmount = totalAmount + deTailListInfos.get(i).disprice;
                        }
                    }

                    // Debt is the consumption total minus the quota field, both shown to two
                    // decimals.
                    consumeContext.setText(String.format("%.2f", totalAmount));
                    debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                    conListAdapter.notifyDataSetChanged();

                } else {


                    // The loop bound follows the list being edited. A postion outside it changes
                    // nothing.
                    int size;
                    if (intype == 1) {
                        size = commissionList.size();
                    } else {
                        size = commissionList1.size();
                    }
                    // Only the row at postion is changed. The adapter is notified on every pass of
                    // the loop.
                    for (int i = 0; i < size; i++) {
                        if (i == postion) {
                            if (type == 0) {
                                if (intype == 1) {

                                    // A post pick copies only position and positionType, and any
                                    // staff member already chosen on the row stays.
                                    commissionList.get(postion).position = commissionStaffOthers.get(which).position;
                                    commissionList.get(postion).positionType = commissionStaffOthers.get(which).positionType;
                                } else {
                                    commissionList1.get(postion).position = commissionStaffOthers.get(which).position;
                                    commissionList1.get(postion).positionType = commissionStaffOthers.get(which).positionType;
                                }
                            } else if (type == 1) {
                                if (intype == 1) {
                                    // A staff pick copies post, id and name, and beautType takes
                                    // the picked member's positionType.
                                    commissionList.get(postion).position = commissionStaffOthers.get(which).position;
                                    commissionList.get(postion).beautid = commissionStaffOthers.get(which).beautid;
                                    commissionList.get(postion).beautType = commissionStaffOthers.get(which).positionType;
                                    commissionList.get(postion).positionType = commissionStaffOthers.get(which).positionType;
                                    commissionList.get(postion).beautname = commissionStaffOthers.get(which).beautname;
                                } else {
                                    commissionList1.get(postion).position = commissionStaffOthers.get(which).position;
                                    commissionList1.get(postion).beautid = commissionStaffOthers.get(which).beautid;
                                    commissionList1.get(postion).beautType = commissionStaffOthers.get(which).positionType;
                                    commissionList1.get(postion).positionType = commissionStaffOthers.get(which).positionType;
                                    commissionList1.get(postion).beautname = commissionStaffOthers.get(which).beautname;
                                    // Service rows also take the rule type and rate that
                                    // queryStaffTask stamped on the staff member.
                                    commissionList1.get(postion).type = commissionStaffOthers.get(which).type;
                                    commissionList1.get(postion).typeCommission = commissionStaffOthers.get(which).typeCommission;
                                    // Operability is copied from the commission rule of the same
                                    // post. If several rules match, the last one wins.
                                    for (int j = 0; j < rechargeCardInfoVOs.size(); j++) {
                                        if (commissionStaffOthers.get(which).positionType.equals(rechargeCardInfoVOs.get(j).positionType)) {
                                            commissionList1.get(postion).operability = rechargeCardInfoVOs.get(j).operability;
                                        }
                                    }
                                }
                            } else if (type == 2) {
                                // Cash maps to commtype 0 and card to commtype 2.
                                if (commissionStaffOthers.get(which).commissionType.equals("现金")) {
                                    if (intype == 1) {
                                        commissionList.get(postion).commtype = 0;
                                    } else {
                                        commissionList1.get(postion).commtype = 0;
                                    }
                                } else if (commissionStaffOthers.get(which).commissionType.equals("划卡")) {
                                    if (intype == 1) {
                                        commissionList.get(postion).commtype = 2;
                                    } else {
                                        commissionList1.get(postion).commtype = 2;
                                    }
                                }
                            }
                        }
                        if (intype == 1) {
                            reconListAdapter.notifyDataSetChanged();
                        } else {
                            serviceListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Loads the commission rules and staff for the given service, with transtype 1 and objtype 0.
     * Despite the shared name, this overload opens no dialog.
     */
    public void staffwindow(String serviceids) {
        queryUseCardTask(serviceids, 1, 0);
    }

    //根据岗位获取员工列表
    private void queryStaffTask(final String positionType, final String serviceid, final String type, final double typeCommission) {
        // Only positionType is sent. serviceid is not part of the request; it only decides which
        // pool receives the result.
        Map<String, Object> params = new HashMap<>();
        params.put("positionType", positionType);

        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_STAFF, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // The dialog is dismissed as soon as the response arrives, even though other staff
                // requests from the same rule batch may still be pending.
                loading.dismiss(InConSutionActivity.this, loading);
                TypeToken<List<CommissionStaffInfoVO>> tokens = new TypeToken<List<CommissionStaffInfoVO>>() {
                };
                List<CommissionStaffInfoVO> list = new Gson().fromJson(result, tokens.getType());
                for (int i = 0; i < list.size(); i++) {
                    // The post, type and commission rate of the rule that caused the query are
                    // stamped onto each returned staff member.
                    list.get(i).positionType = positionType;
                    list.get(i).type = type;
                    list.get(i).typeCommission = typeCommission;
                }
                // A null serviceid fills the general staff list. Otherwise the service staff list
                // is filled. Each response is appended, so several calls accumulate.
                if (serviceid == null) {
                    commissionStaffInfoVOs.addAll(list);
                } else {
                    commissionStaffInfoVOse.addAll(list);
                }

            }

            @Override
            public void doFail(String request) {
                loading.dismiss(InConSutionActivity.this, loading);
            }
        });
    }

    //提成查询
    private void queryUseCardTask(final String serviceid, int transtype, int objtype) {
        Map<String, Object> params = new HashMap<>();
        // With a serviceid, rules are requested for that service with the given transtype and
        // objtype. Without one, only type 1 is sent and the other two arguments are ignored.
        if (serviceid != null) {
            params.put("serviceid", serviceid);
            params.put("transtype", transtype);
            params.put("objtype", objtype);
        } else {
            params.put("type", 1);
        }
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_INFO, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                rechargeCardInfoVOs.clear();
                loading.dismiss(InConSutionActivity.this, loading);
                TypeToken<List<CommissionInfoVO>> tokens = new TypeToken<List<CommissionInfoVO>>() {
                };
                List<CommissionInfoVO> list = new Gson().fromJson(result, tokens.getType());
                rechargeCardInfoVOs.clear();
                // Service staff are cleared before the new rules' staff load, so picks reflect
                // only the latest service.
                commissionStaffInfoVOse.clear();
                // The old rules are dropped, so operability lookups in staffwindow use only this
                // response.
                rechargeCardInfoVOs.addAll(list);
                if (rechargeCardInfoVOs.size() > 0) {
                    for (int i = 0; i < rechargeCardInfoVOs.size(); i++) {
                        final CommissionInfoVO vo = rechargeCardInfoVOs.get(i);
                        // One staff request is sent per commission rule. Responses arrive
                        // asynchronously and append in arrival order.
                        queryStaffTask(vo.positionType, serviceid, vo.type, vo.commission);
                    }
                } else if (serviceid != null) {
                    // With no commission rule for the service, the query is retried once without a
                    // serviceid, using type 1. That fills the general list, not the service list.
                    queryUseCardTask(null, 0, 0);
                }
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(InConSutionActivity.this, loading);
            }
        });
    }

    /**
     * Receives the items chosen in the price list, builds one consumption row per item, and then
     * recomputes the total over the non-gift rows.
     */
    public void onEventMainThread(PriceListVo info) {
        // A PriceListVo without priceInfoVOs adds no rows, but the arrow handling and redraw below
        // still run.
        if (info.priceInfoVOs != null) {
            for (int i = 0; i < info.priceInfoVOs.size(); i++) {
                DeTailListInfo deTailListInfo = new DeTailListInfo();
                // The discount uses a 10-point scale, where 10.00 is full price and 8 is 80%.
                // Every price formula divides it by 10.
                deTailListInfo.discount = 10.00;
                deTailListInfo.detailid = info.priceInfoVOs.get(i).detailid;
                deTailListInfo.classtype = info.priceInfoVOs.get(i).classtype;

                // Projects take their name, price, itemid and type directly from the picked entry.
                if (info.priceInfoVOs.get(i).classtype.equals("项目")) {
                    // A project starts at one use, with unit, list and discounted price all equal
                    // to the parsed price, because the discount starts at 10.
                    deTailListInfo.times = 1d;
                    deTailListInfo.name = info.priceInfoVOs.get(i).name;
                    deTailListInfo.unitprice = getEditTextToNumber(info.priceInfoVOs.get(i).price);
                    deTailListInfo.price = deTailListInfo.unitprice;
                    deTailListInfo.disprice = deTailListInfo.unitprice;
                    deTailListInfo.detail = info.priceInfoVOs.get(i).itemid;
                    deTailListInfo.type = info.priceInfoVOs.get(i).type;
                } else if (info.priceInfoVOs.get(i).classtype.equals("产品")) {
                    // Products follow the same pattern as projects, but read prodname and
                    // unitprice.
                    deTailListInfo.times = 1d;
                    deTailListInfo.name = info.priceInfoVOs.get(i).prodname;
                    deTailListInfo.unitprice = getEditTextToNumber(info.priceInfoVOs.get(i).unitprice);
                    deTailListInfo.price = deTailListInfo.unitprice;
                    deTailListInfo.disprice = deTailListInfo.unitprice;
                    deTailListInfo.detail = info.priceInfoVOs.get(i).itemid;
                    // Of the product stock types, only KCLX03 is given a type (S2005). Other
                    // products keep type null.
                    if (info.priceInfoVOs.get(i).type.equals("KCLX03")) {
                        deTailListInfo.type = "S2005";
                    }
                    // Warehouse, stock id and current stock count go with product rows only.
                    deTailListInfo.houseid = info.priceInfoVOs.get(i).houseid;
                    deTailListInfo.stockid = info.priceInfoVOs.get(i).stockid;
                    deTailListInfo.stocktime = getEditTextToNumber(info.priceInfoVOs.get(i).curstocknum);
                } else {
                    // A card with no times given counts as one use.
                    if (info.priceInfoVOs.get(i).times == null) {
                        deTailListInfo.times = 1d;
                    } else {
                        deTailListInfo.times = getEditTextToNumber(info.priceInfoVOs.get(i).times);
                    }
                    deTailListInfo.name = info.priceInfoVOs.get(i).name;
                    // For cards the list price comes from cardamount, separately from unitprice,
                    // and disprice starts equal to it. For example, unitprice 50, times 10 and
                    // cardamount 450 show an amount of 450.0 rather than 500.
                    deTailListInfo.unitprice = getEditTextToNumber(info.priceInfoVOs.get(i).unitprice);
                    deTailListInfo.price = getEditTextToNumber(info.priceInfoVOs.get(i).cardamount);
                    deTailListInfo.disprice = deTailListInfo.price;
                    deTailListInfo.detail = info.priceInfoVOs.get(i).cardid;
                    // Card kinds KLX02, KLX03 and KLX04 map to S2002, S2007 and S2006. Other kinds
                    // leave type null.
                    if (info.priceInfoVOs.get(i).type.equals("KLX02")) {
                        deTailListInfo.type = "S2002";
                    } else if (info.priceInfoVOs.get(i).type.equals("KLX03")) {
                        deTailListInfo.type = "S2007";
                    } else if (info.priceInfoVOs.get(i).type.equals("KLX04")) {
                        deTailListInfo.type = "S2006";
                    }
                    // Only card rows carry times_type.
                    deTailListInfo.times_type = info.priceInfoVOs.get(i).timestype;
                }
                // In the collapsed state the hidden items are restored from the copy first, so new
                // items are appended after the full list, not after the single visible one.
                if (arrowImage.getDrawable().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1).getConstantState()) {
                    deTailListInfos.add(deTailListInfo);
                } else {
                    // Restoring skips index 0, the item still visible, and then clears the copy so
                    // the expanded list is the only full one.
                    if (deTailListInfos1.size() > 0) {
                        for (int y = 0; y < deTailListInfos1.size(); y++) {
                            if (y != 0) {
                                deTailListInfos.add(deTailListInfos1.get(y));
                            }
                        }
                        deTailListInfos1.clear();
                    }
                    deTailListInfos.add(deTailListInfo);
                }
            }

            // Gift rows, those with gdsdiscount set, are left out of the total.
            double totalAmount = 0;
            for (int i = 0; i < deTailListInfos.size(); i++) {
                // isshown is true only on the last item, and only when there are two or more. A
                // single item gets false.
                if (i == deTailListInfos.size() - 1 && deTailListInfos.size() - 1 != 0) {
                    deTailListInfos.get(i).isshown = true;
                } else {
                    deTailListInfos.get(i).isshown = false;
                }
                if (deTailListInfos.get(i).gdsdiscount == null) {
                    totalAmount = totalAmount + deTailListInfos.get(i).disprice;
                }
            }
            consumeContext.setText(String.format("%.2f", totalAmount));
            // The debt is derived from the total text just written, so it uses the same
            // two-decimal figure.
            debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
        } 
        // Shown once two or more items exist. In this class only the delete handler hides it.
        if (deTailListInfos.size() > 1) {
            arrowImage.setVisibility(View.VISIBLE);
        }
        // Adding items always leaves the list expanded.
        arrowImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.arrow_icon1));
        conListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the consumption items, sharing the list object with the activity, so edits here change
     * the same data that is submitted.
     */
    private class ConListAdapter extends BaseAdapter {
        /**
         * This initial empty list is replaced by the constructor argument.
         */
        private List<DeTailListInfo> deTailList = new ArrayList<DeTailListInfo>();

        public ConListAdapter(List<DeTailListInfo> deTailList) {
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
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered, and its holder is
            // stored as the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(InConSutionActivity.this).inflate(R.layout.item_relist_card, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The row's goodsmode decides gdsdiscount. S2303 is gift and sets gdsdiscount to
            // "yes", which drops the row from every total. S2302, or null, is purchase and clears
            // it. Binding the view rewrites the model, so this must run before any total is read.
            if (deTailList.get(position).goodsmode == null) {
                deTailList.get(position).goodsmode = "S2302";
                viewHolder.typeContext.setText("购买");
                deTailList.get(position).gdsdiscount = null;
            } else if (deTailList.get(position).goodsmode.equals("S2303")) {
                viewHolder.typeContext.setText("赠送");
                deTailList.get(position).gdsdiscount = "yes";
            } else if (deTailList.get(position).goodsmode.equals("S2302")) {
                viewHolder.typeContext.setText("购买");
                deTailList.get(position).gdsdiscount = null;
            }

            // The type cell opens the purchase/gift choice for this row.
            viewHolder.typeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    staffwindow(3, position, 1);
                }
            });
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed by its bound position, and then the total and debt are
                    // recomputed.
                    deTailList.remove(position);
                    double totalAmount = 0;
                    for (int i = 0; i < deTailList.size(); i++) {
                        if (deTailList.get(i).gdsdiscount == null) {
                            totalAmount = totalAmount + deTailList.get(i).disprice;
                        }
                    }
                    // An empty list shows total "0" and hides the arrow. The arrow is shown only
                    // for more than one item.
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
                    debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                    notifyDataSetChanged();
                }
            });
            // Card rows are drawn with times and unit price disabled and in the plain text colour;
            // other rows use the editable state colour.
            if (deTailList.get(position).classtype.equals("卡项")) {
                // A times value of -99 on a card item is shown as unlimited.
                if (deTailList.get(position).times == -99) {
                    viewHolder.additionalContext.setText("无限次");
                } else {
                    viewHolder.additionalContext.setText("" + deTailList.get(position).times);
                }
                // Card items have fixed unit price and times. Only other items allow editing them.
                viewHolder.extractContext.setEnabled(false);
                viewHolder.additionalContext.setEnabled(false);
                viewHolder.extractContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                viewHolder.additionalContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
            } else {
                // Re-enabling is needed because a recycled view may have been disabled by an
                // earlier card row.
                viewHolder.additionalContext.setText("" + deTailList.get(position).times);
                viewHolder.additionalContext.setEnabled(true);
                viewHolder.extractContext.setEnabled(true);
                viewHolder.additionalContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
                viewHolder.extractContext.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
            }
            // The arrow inside each row is always hidden; only the activity-level arrow toggles
            // the list.
            viewHolder.arrowImage.setVisibility(View.GONE);
            // Values are shown with "" +, so doubles appear in Java's default form, for example
            // 90.0 rather than 90.00.
            viewHolder.buyname.setText("" + deTailList.get(position).name);
            viewHolder.extractContext.setText("" + deTailList.get(position).unitprice);
            viewHolder.moneyContext.setText("" + deTailList.get(position).price);
            viewHolder.discountContext.setText("" + deTailList.get(position).discount);
            viewHolder.dispriceContext.setText("" + deTailList.get(position).disprice);
            // A final copy lets the listeners reach this row's views.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.extractContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The watcher is added on focus and removed on blur. Text set in code on
                        // other rows or fields therefore does not fire it, and a recycled row view
                        // does not pile up watchers.
                        finalViewHolder.extractContext.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Partial input such as "." or "-" counts as 0, so price and
                                // disprice keep their last values until the text parses.
                                try {
                                    // getEditTextToNumber already turns unparsable text into 0.
                                    // The catch around it swallows any other failure while
                                    // updating, leaving the row as it was.
                                    deTailList.get(position).unitprice = getEditTextToNumber(s.toString());
                                    if (deTailList.get(position).unitprice > 0) {
                                        // Unit-price edits recompute two values. Price becomes
                                        // unit × times, and disprice becomes unit × times ×
                                        // discount/10. For example, unit 50, times 2 and discount 9
                                        // give price 100.00 and disprice 90.00. Both are rounded
                                        // through "%.2f". A unit price of 0 or less leaves both
                                        // unchanged.
                                        deTailList.get(position).price = Double.parseDouble(String.format("%.2f", deTailList.get(position).unitprice * deTailList.get(position).times));
                                        deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).unitprice * deTailList.get(position).times * deTailList.get(position).discount / 10));
                                    }

                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if (deTailList.get(i).gdsdiscount == null) {
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                    }
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    // Only this row's amount and discounted price fields are
                                    // refreshed. Other rows are not rebound, and the total above
                                    // covers them.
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
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // Times shares the same 0-on-bad-input rule, so a cleared
                                    // field sets times to 0 without touching the prices.
                                    deTailList.get(position).times = getEditTextToNumber(s.toString());
                                    if (deTailList.get(position).times > 0) {
                                        // Times edits recompute two values. Price becomes unit ×
                                        // times, and disprice becomes price × discount/10. For
                                        // example, 50 × 3 = 150, and at discount 8 that gives
                                        // 120.00. Times of 0 or less leave both unchanged.
                                        deTailList.get(position).price = Double.parseDouble(String.format("%.2f", deTailList.get(position).unitprice * deTailList.get(position).times));
                                        deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).price * deTailList.get(position).discount / 10));
                                    }
                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if (deTailList.get(i).gdsdiscount == null) {
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                    }
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    // The unit price field is not rewritten here, because a times
                                    // edit leaves it unchanged.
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
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // An empty or unparsable discount stores 0 on the row, which
                                    // the else branch below treats as no discount.
                                    deTailList.get(position).discount = getEditTextToNumber(s.toString());
                                    if (deTailList.get(position).discount > 0) {
                                        if (deTailList.get(position).unitprice == 0) {
                                            // When the unit price is zero, as for card items set
                                            // below, only disprice follows the discount. Otherwise
                                            // the unit price is also re-derived as disprice/times.
                                            // For example, price 200, discount 8 and times 2 give
                                            // disprice 160 and unit 80.
                                            deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).discount * deTailList.get(position).price / 10));
                                        } else {
                                            deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).price * deTailList.get(position).discount / 10));
                                            deTailList.get(position).unitprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).disprice / deTailList.get(position).times));
                                        }
                                    } else {
                                        // A discount of 0 or less, or an unparsable one, means no
                                        // discount: disprice reverts to price.
                                        deTailList.get(position).disprice = deTailList.get(position).price;
                                    }

                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if (deTailList.get(i).gdsdiscount == null) {
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                    }
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
                                    // The unit price field is refreshed rather than the amount
                                    // field, because a discount edit never changes price.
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
                                    // The amount is stored as typed, and disprice and unitprice
                                    // are then derived from it.
                                    deTailList.get(position).price = getEditTextToNumber(s.toString());

                                    // Editing the amount sets disprice to discount/10 × amount.
                                    // For example, 300 at discount 9 gives 270. For non-card rows
                                    // the unit price becomes 270 / times. Card rows keep unit
                                    // price 0.
                                    deTailList.get(position).disprice = Double.parseDouble(String.format("%.2f", deTailList.get(position).discount / 10 * getEditTextToNumber(s.toString())));

                                    if (deTailList.get(position).classtype.equals("卡项")) {
                                        deTailList.get(position).unitprice = 0.00;
                                    } else {
                                        // A row with times 0 divides by zero here, and the row
                                        // then stores an infinite or NaN unit price.
                                        deTailList.get(position).unitprice = Double.parseDouble(String.format("%.2f", (deTailList.get(position).discount / 10 * getEditTextToNumber(s.toString()) / deTailList.get(position).times)));
                                    }

                                    double totalAmount = 0;
                                    for (int i = 0; i < deTailList.size(); i++) {
                                        if (deTailList.get(i).gdsdiscount == null) {
                                            totalAmount = totalAmount + deTailList.get(i).disprice;
                                        }
                                    }
                                    // Writing the total and debt in code does not trigger these
                                    // row watchers, which exist only while their own field has
                                    // focus.
                                    consumeContext.setText(String.format("%.2f", totalAmount));
                                    debtContext.setText(String.format("%.2f", getEditTextToNumber(consumeContext.getText().toString()) - getEditTextToNumber(quatoContext.getText().toString())));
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
                                // The remark is stored on the item as it is typed, with no
                                // parsing.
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
         * Caches the row's views once per inflated row. The per-row arrowImage is separate from
         * the activity's arrowImage field.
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
}
