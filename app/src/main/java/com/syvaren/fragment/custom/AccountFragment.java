/*
 * Shows a customer's account, read from a CustomBaseInfoVO in the fragment arguments, and lets the
 * Master user type and "S1213" edit it. Dates are picked in a DatePickerDialog, the card is chosen
 * in RechargeVipWindow, and amounts are typed in ModifyPhoneActivity and return through
 * onActivityResult. Each edit ends in execAsynQueryInfoTask, which posts the whole account with
 * one field replaced. On success it updates the matching TextView and posts a PriceListVo on
 * EventBus. The TextViews, cardid, iscard and the two card lists are shared state carried into
 * every later save, so init must run before any click or save.
 */
package com.syvaren.fragment.custom;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.ModifyPhoneActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.RechargeVipWindow;
import com.syvaren.vo.PriceListVo;
import com.syvaren.vo.baseinfo.CustomBaseInfoVO;
import com.syvaren.vo.recharge.RechangeCardVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帐户信息
 *
 */
public class AccountFragment extends BaseFragment {


    private View mView;
    /**
     * Besides filling the views, vo.cardid serves as the last saved card: success on flag 3 moves
     * it forward, and doFail resets cardid to it.
     */
    private CustomBaseInfoVO vo;
    private TextView cardName, shopText, cardTime, oweText, giftText, balanceText, bugTime;
    /**
     * The window is created on the first card click and reused after that, so its item listener is
     * attached only once.
     */
    private RechargeVipWindow vipWindow = null;
    /**
     * Holds the last date picked, already padded as yyyy-MM-dd; only initDailog writes it.
     */
    private String keyvalue;
    /**
     * cardid is the card currently chosen and may differ from vo.cardid while a save is pending.
     * amount, arrears and giftamount hold the last two-decimal values typed in.
     */
    private String cardid, amount, arrears, giftamount;
    private String custid;
    /**
     * rechangeCard1 is sent as discountList and rechangeCard2 as serviceInfoList; both are
     * refilled on each card pick.
     */
    private List<RechangeCardVo> rechangeCard1, rechangeCard2;
    private EditText remarkText;
    private RelativeLayout remarkLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_account_info, container, false);
        // The type is checked for null before the cast; without a "vo" argument, vo stays null.
        if (getArguments() != null && getArguments().getSerializable("vo") != null)
            vo = (CustomBaseInfoVO) getArguments().getSerializable("vo");
        // getArguments() is read here without a null check, and init() reads vo fields directly.
        // Both "custid" and "vo" must be supplied.
        custid = getArguments().getString("custid");
        init();
        return mView;
    }

    /**
     * Finds every view and fills it from vo, so vo must be set first; the views found here are
     * later read back as the unchanged fields of each save.
     */
    private void init() {
        // Both lists start empty, so saves made before any card is picked send neither
        // serviceInfoList nor discountList.
        rechangeCard1 = new ArrayList<>();
        rechangeCard2 = new ArrayList<>();
        remarkText = (EditText) mView.findViewById(R.id.remarks_context);
        remarkLayout = (RelativeLayout) mView.findViewById(R.id.remarkLayout);
        ((TextView) mView.findViewById(R.id.id_account_cardNum)).setText(vo.accountno);
        shopText = (TextView) mView.findViewById(R.id.id_lasttoshop_date);
        // With a null lasttoshop the view keeps its layout text, and that text is what later saves
        // send as lasttoshop.
        if (vo.lasttoshop != null) {
            // This turns a date like 2020年3月5日 into 2020-3-5; digits are not zero-padded.
            String newtoshop = vo.lasttoshop.replace("月", "-").replace("年", "-");
            shopText.setText(newtoshop.replace("日", ""));
        }
        cardName = (TextView) mView.findViewById(R.id.id_account_cardName);
        // The literal text "null" counts as missing, just like a real null, and leaves the name
        // blank.
        if (vo.cardname != null && !vo.cardname.equals("null")) {
            cardName.setText("" + vo.cardname);
        } else {
            cardName.setText("");
        }

        // The open date uses the same 年/月/日 to dash conversion as the last visit, and is sent back
        // as openAccountDate.
        cardTime = (TextView) mView.findViewById(R.id.id_account_date);
        if (vo.opendate != null) {
            String newtocard = vo.opendate.replace("月", "-").replace("年", "-");
            cardTime.setText(newtocard.replace("日", ""));
        }
        bugTime = (TextView) mView.findViewById(R.id.id_bug_date);
        // As with the card name, the text "null" is treated as no date.
        if (vo.openCardDate != null && !vo.openCardDate.equals("null")) {
            // Keeps only the first 10 characters (yyyy-MM-dd). Values shorter than 10 characters
            // throw.
            bugTime.setText(vo.openCardDate.substring(0, 10));
        } else {
            bugTime.setText("");
        }
        balanceText = (TextView) mView.findViewById(R.id.id_account_blance);
        // String concatenation turns a null amount into the text "null", which then goes back to
        // the server as amount on later saves; arrears and gift work the same way.
        balanceText.setText("" + vo.amount);
        oweText = (TextView) mView.findViewById(R.id.id_account_owe);
        oweText.setText("" + vo.arrears);
        giftText = (TextView) mView.findViewById(R.id.id_account_gift);
        giftText.setText("" + vo.giftamount);
        // cardid is seeded from vo, so the first card pick compares against the card the customer
        // already has.
        cardid = vo.cardid;
        // Only the Master user type and "S1213" get editable fields; for other users no click
        // handlers are attached.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals("S1213")) {
            // The remark layout is hidden for editors, yet remarkText is still read and sent on
            // every save.
            remarkLayout.setVisibility(View.GONE);
            mView.findViewById(R.id.remarkView).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.bugTime).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.cardImage).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.accountImage).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.buyImage).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.lastImage).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.blanceImage).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.oweImage).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.giftImage).setVisibility(View.VISIBLE);
            // These clicks go to this fragment's onClick, which BaseFragment must accept as a
            // listener.
            mView.findViewById(R.id.bugTime).setOnClickListener(this);
            mView.findViewById(R.id.lasttoshop).setOnClickListener(this);
            mView.findViewById(R.id.blanceLayout).setOnClickListener(this);
            mView.findViewById(R.id.oweLayout).setOnClickListener(this);
            mView.findViewById(R.id.giftLayout).setOnClickListener(this);
            mView.findViewById(R.id.cardTime).setOnClickListener(this);
            mView.findViewById(R.id.cardName).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The card name opens the card chooser. The three date rows open the picker with flags 0
        // to 2. The three amount rows open ModifyPhoneActivity with keys 1 to 3 and request codes
        // 321 to 323.
        switch (v.getId()) {
            case R.id.cardName:
                showVipWindow();
                break;
            case R.id.cardTime:
                initDailog(0);
                break;
            case R.id.bugTime:
                initDailog(1);
                break;
            case R.id.lasttoshop:
                initDailog(2);
                break;
            case R.id.blanceLayout:
                Intent timeIntent = new Intent(getActivity(), ModifyPhoneActivity.class);
                timeIntent.putExtra("key", "1");
                // This starts from the fragment, not the activity, so the result comes back to
                // this fragment's onActivityResult; 321 maps to save flag 4.
                startActivityForResult(timeIntent, 321);
                break;
            case R.id.oweLayout:
                Intent nameIntent = new Intent(getActivity(), ModifyPhoneActivity.class);
                nameIntent.putExtra("key", "2");
                startActivityForResult(nameIntent, 322);
                break;
            case R.id.giftLayout:
                Intent giftIntent = new Intent(getActivity(), ModifyPhoneActivity.class);
                giftIntent.putExtra("key", "3");
                startActivityForResult(giftIntent, 323);
                break;
            default:
                break;
        }
    }

    /**
     * inflag is passed through unchanged to execAsynQueryInfoTask: 0 saves the open date, 1 the
     * card date, 2 the last visit.
     */
    private void initDailog(final int inflag) {
        // The picker opens on today. Calendar.MONTH is 0-based, like the picker's month, so no
        // shift is needed here.
        Calendar shopTime = Calendar.getInstance();
        shopTime.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialogShop = new DatePickerDialog(
                getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int startYear, int startMonth, int startDay) {
                String newmonth, newday, value;
                // The month from the picker is 0-based. Month and day are padded to two digits,
                // for example (2021, 2, 7) becomes "2021-03-07".
                if (startMonth + 1 > 9) {
                    newmonth = startMonth + 1 + "";
                } else {
                    newmonth = 0 + "" + (startMonth + 1);
                }
                if (startDay > 9) {
                    newday = startDay + "";
                } else {
                    newday = 0 + "" + startDay;
                }
                value = startYear + "-" + newmonth + "-" + newday;
                keyvalue = value;
                // The date is passed as both value and display text, so after a successful save
                // the view shows the padded form.
                execAsynQueryInfoTask(keyvalue, inflag, keyvalue);
            }
        }, shopTime.get(Calendar.YEAR), shopTime.get(Calendar.MONTH), shopTime.get(Calendar.DAY_OF_MONTH));
        // Cancelling or tapping outside closes the dialog without a save, because onDateSet is
        // never called.
        dialogShop.setCancelable(true);
        dialogShop.setCanceledOnTouchOutside(true);
        dialogShop.show();
    }



    private void showVipWindow() {
        // The window is built once with the custid and cardid current at that moment; later picks
        // do not recreate it.
        if (vipWindow == null) {
            vipWindow = new RechargeVipWindow(getActivity(), "选择会员卡", custid, cardid);
            vipWindow.setItemClickListener(new RechargeVipWindow.ItemClickListener() {
                @Override
                public void onClick(String id, String name, List<RechangeCardVo> rechangeCardVos1, List<RechangeCardVo> rechangeCardVos2) {
                    rechangeCard1.clear();
                    rechangeCard2.clear();
                    // A different card than the current one marks this as a new card. That decides
                    // whether goodsId or serviceid is copied, and it is sent as isCardNew.
                    if (cardid != null && !cardid.equals(id)) {
                        iscard = true;
                    } else {
                        iscard = false;
                    }
                    cardid = id;
                    // For an empty or null id no save is sent, but cardid has already been
                    // overwritten with it and stays that way until the next pick.
                    if (cardid == null || cardid.equals("")) {
                        AppToast.show("暂无会员卡可选");
                    } else {
                        // Index 0 of both lists is skipped. rechangeCardVos1 must be non-empty, or
                        // remove(0) throws.
                        for (int i = 0; i < rechangeCardVos2.size(); i++) {
                            if (i != 0) {
                                RechangeCardVo rechangeCardVo = new RechangeCardVo();
                                if (iscard) {
                                    rechangeCardVo.goodsId = rechangeCardVos2.get(i).goodsId;
                                } else {
                                    rechangeCardVo.serviceid = rechangeCardVos2.get(i).serviceid;
                                }
                                rechangeCardVo.sytimes = rechangeCardVos2.get(i).sytimes;
                                rechangeCard2.add(rechangeCardVo);
                            }
                        }
                        rechangeCard1.addAll(rechangeCardVos1);
                        rechangeCard1.remove(0);
                        // Flag 3 sends the new card id as value and the card name as the text
                        // shown after success.
                        execAsynQueryInfoTask(cardid, 3, name);
                    }
                }
            });
        }
        // The window is shown at the origin of the decor view each time the card name is clicked.
        vipWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a "mobile" extra are ignored. resultCode is not checked, so any result
        // that carries the extra is saved.
        if (data != null && data.getStringExtra("mobile") != null) {
            if (requestCode == 321) {
                // The returned text is normalized to two decimals, for example "12.5" becomes
                // "12.50". Non-numeric text throws NumberFormatException.
                amount = String.format("%.2f", Double.parseDouble(data.getStringExtra("mobile")));
                // Flags 4 to 6 pass a null display text, so on success the formatted value itself
                // is shown.
                int inflag = 4;
                execAsynQueryInfoTask(amount, inflag, null);
            }else if (requestCode == 322) {
                arrears = String.format("%.2f", Double.parseDouble(data.getStringExtra("mobile")));
                int inflag = 5;
                execAsynQueryInfoTask(arrears, inflag, null);
            } else if (requestCode == 323) {
                giftamount = String.format("%.2f", Double.parseDouble(data.getStringExtra("mobile")));
                int inflag = 6;
                execAsynQueryInfoTask(giftamount, inflag, null);
            }
        }
    }

    /**
     * Every save sends the full account. The field picked by inflag takes value (0 open date, 1
     * card date, 2 last visit, 3 card id, 4 balance, 5 arrears, 6 gift), and all other fields are
     * taken from the current TextViews. Those views must therefore hold server-acceptable text.
     */
    private void execAsynQueryInfoTask(final Object value, final int inflag, final String nameValue) {
        // The request has custid, code 2 and the account map, plus the card lists when they are
        // non-empty.
        Map<String, Object> params = new HashMap<>();
        params.put("custid", custid);
        params.put("code", 2);
        Map<String, Object> acount = new HashMap<>();
        acount.put("isCardNew", iscard);
        if (inflag == 0) {
            acount.put("openAccountDate", value);
        } else {
            acount.put("openAccountDate", cardTime.getText().toString());
        }
        if (inflag == 1) {
            acount.put("openCardDate", value);
        } else {
            acount.put("openCardDate", bugTime.getText().toString());
        }
        if (inflag == 2) {
            acount.put("lasttoshop", value);
        } else {
            acount.put("lasttoshop", shopText.getText().toString());
        }
        if (inflag == 3) {
            acount.put("cardid", value);
        } else {
            acount.put("cardid", cardid);
        }
        if (inflag == 4) {
            acount.put("amount", value);
        } else {
            acount.put("amount", balanceText.getText().toString());
        }
        if (inflag == 5) {
            acount.put("arrears", value);
        } else {
            acount.put("arrears", oweText.getText().toString());
        }
        if (inflag == 6) {
            acount.put("giftamount", value);
        } else {
            acount.put("giftamount", giftText.getText().toString());
        }
        // The remark is always taken from the field as it is, even when hidden, and is never a
        // separate flag.
        acount.put("remark", remarkText.getText().toString());
        params.put("account", acount);
        // Service and discount lists are only filled after a card is picked, and are then sent
        // with every later save too.
        if (rechangeCard2.size() > 0)
            params.put("serviceInfoList", rechangeCard2);
        if (rechangeCard1.size() > 0)
            params.put("discountList", rechangeCard1);

        String token = AppContext.getContext().getToken();
        // One wait dialog is created on the first save and reused for all later ones.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), loading);
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.SAVE_CUSTOM_MANAGER, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                // The dialog is dismissed on both success and failure, so a save can never leave
                // it showing.
                WaitDialog.dismiss(getActivity(), loading);
                AppToast.show("修改客户信息成功");
                PriceListVo priceListVo = new PriceListVo();
                // An empty PriceListVo is posted only as a signal that the customer changed;
                // subscribers get no data in it.
                EventBus.getDefault().post(priceListVo);
                // For flags 4 to 6 nameValue is null, so value is displayed instead; for flags 0
                // to 3 the caller's display text is shown.
                if (inflag == 0)
                    cardTime.setText(nameValue);
                if (inflag == 1) {
                    bugTime.setText(nameValue);
                }
                if (inflag == 2)
                    shopText.setText(nameValue);
                if (inflag == 3) {
                    cardName.setText(nameValue);
                    // Moving vo.cardid forward makes a later failed save fall back to this card
                    // rather than the original one.
                    vo.cardid = (String) value;
                }
                if (inflag == 4) {
                    balanceText.setText("" + value);
                }
                if (inflag == 5) {
                    oweText.setText("" + value);
                }
                if (inflag == 6) {
                    giftText.setText("" + value);
                }
                // The new-card flag is cleared only on success. On failure cardid goes back to the
                // card in vo, but iscard keeps its value.
                iscard = false;
            }

            @Override
            public void doFail(String request) {
                // The TextViews were not changed before the request, so they still show the last
                // saved values. amount, arrears, giftamount and the two card lists keep the
                // rejected entries.
                cardid = vo.cardid;
                WaitDialog.dismiss(getActivity(), loading);
            }
        });
    }

    /**
     * Starts false and is set only in the card chooser callback; it is sent as isCardNew on each
     * save.
     */
    private boolean iscard;

    /**
     * 等待窗口
     */
    public WaitDialog loading = null;
}
