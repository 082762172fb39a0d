/*
 * Shows a full-screen popup listing payment or refund methods for one amount. Each row pairs a
 * checkable name with an editable amount, and the confirm button hands the whole row list to an
 * ItemClickListener. init builds the rows from type and childType, optionally pre-fills them from
 * earlier choices, and wires the header buttons. notifyPay later changes the amount and, when the
 * member state changes, resets the rows. The adapter writes edits and check state straight into
 * the PayInfoVO objects in mList, so the list handed to the listener carries what the user
 * entered.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.vo.PayInfoVO;

import java.util.ArrayList;
import java.util.List;

public class PayWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    private List<PayInfoVO> mList = new ArrayList<PayInfoVO>();
    private Context context;
    /**
     * Total amount; a row that is checked while its field reads zero is filled with this value.
     */
    private double money;
    private int type;
    private MyAdapter mAdapter;
    private ListView mListView;
    private ItemClickListener itemClickListener;
    private TextView moneyText;
    /**
     * A nonzero value adds one extra row for types 0 and 1; notifyPay updates it.
     */
    private int childType;
    /**
     * Earlier choices used to pre-fill rows when type is 1. The first constructor leaves this list
     * empty, so that step is skipped.
     */
    private List<PayInfoVO> payInfoVOS = new ArrayList<PayInfoVO>();

    public PayWindow(Context context, String title, double money, int type, int childType) {
        super(context);
        this.context = context;
        this.type = type;
        this.childType = childType;
        mView = LayoutInflater.from(context).inflate(R.layout.window_bill_list, null);
        this.money = money;
        init(title, money);
    }

    /**
     * payInfoVOS must not be null, because init calls size() on it when type is 1.
     */
    public PayWindow(Context context, String title, double money, int type, int childType, List<PayInfoVO> payInfoVOS) {
        super(context);
        this.context = context;
        this.type = type;
        this.childType = childType;
        this.money = money;
        this.payInfoVOS = payInfoVOS;
        mView = LayoutInflater.from(context).inflate(R.layout.window_bill_list, null);
        init(title, money);
    }

    /**
     * The row set depends on type: 0 gives three rows (four when childType is nonzero), 1 gives
     * six (seven when childType is nonzero), and 2 and 3 give six each. Any other value gives an
     * empty list, which the confirm check then always rejects.
     */
    private void init(String title, double money) {
        ((TextView) mView.findViewById(R.id.head_title)).setText(title);
        moneyText = (TextView) mView.findViewById(R.id.bill_context);
        moneyText.setVisibility(View.VISIBLE);
        // Appends money in Double's string form, so 100 shows as 100.0 and 12.5 as 12.5.
        moneyText.setText("\u64cd\u4f5c\u91d1\u989d(\u5143)\uff1a" + money);
        mView.findViewById(R.id.navBack).setOnClickListener(this);
        TextView moreText = (TextView) mView.findViewById(R.id.head_more);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText("\u786e\u5b9a");
        moreText.setOnClickListener(this);
        mListView = (ListView) mView.findViewById(R.id.window_bill_listView);
        if (type == 0) {
            mList.add(new PayInfoVO("\u5b9e\u9000\u73b0\u91d1", 0.00, 0, false));
            mList.add(new PayInfoVO("\u6b20\u6b3e\u62b5\u6263", 0.00, 1, false));
            mList.add(new PayInfoVO("\u94f6\u884c\u5361\u9000", 0.00, 2, false));
            if (childType != 0) {
                mList.add(new PayInfoVO("\u9000\u81f3\u4f1a\u5458\u5361", 0.00, 3, false));
            }
        } else if (type == 1) {
            mList.add(new PayInfoVO("\u73b0\u91d1", 0.00, 0, false));
            mList.add(new PayInfoVO("\u652f\u4ed8\u5b9d", 0.00, 1, false));
            mList.add(new PayInfoVO("\u5fae\u4fe1", 0.00, 2, false));
            mList.add(new PayInfoVO("\u94f6\u884c\u5361\u4ed8", 0.00, 3, false));
            mList.add(new PayInfoVO("\u514d\u5355", 0.00, 4, false));
            mList.add(new PayInfoVO("\u73b0\u91d1\u5238", 0.00, 5, false));
            if (childType != 0) {
                mList.add(new PayInfoVO("\u4f1a\u5458\u6b20\u6b3e", 0.00, 6, false));
            }
            // Each row whose type code equals that of an earlier choice is checked and takes that
            // choice's amount, and if several earlier choices share a code, the last one wins. For
            // example, an earlier entry with type 2 and number 30.0 checks the third row and sets
            // it to 30.0.
            if(payInfoVOS.size() > 0) {
                for (PayInfoVO payInfoVO : mList) {
                    for (int i = 0; i < payInfoVOS.size(); i++) {
                        if (payInfoVO.type == payInfoVOS.get(i).type) {
                            payInfoVO.isCheck = true;
                            payInfoVO.number = payInfoVOS.get(i).number;
                        }
                    }
                }
            }
        } else if (type == 2) {
            mList.add(new PayInfoVO("\u4f1a\u5458\u5361\u4ed8", 0.00, 0, false));
            mList.add(new PayInfoVO("\u73b0\u91d1", 0.00, 1, false));
            mList.add(new PayInfoVO("\u652f\u4ed8\u5b9d", 0.00, 2, false));
            mList.add(new PayInfoVO("\u5fae\u4fe1", 0.00, 3, false));
            mList.add(new PayInfoVO("\u94f6\u884c\u5361\u4ed8", 0.00, 4, false));
            mList.add(new PayInfoVO("\u51cf\u514d\u91d1\u989d", 0.00, 5, false));
        } else if (type == 3) {
            mList.add(new PayInfoVO("\u51cf\u514d\u91d1\u989d", 0.00, 1, false));
            mList.add(new PayInfoVO("\u6b20\u6b3e", 0.00, 2, false));
            mList.add(new PayInfoVO("\u5b9e\u6536\u73b0\u91d1", 0.00, 3, false));
            mList.add(new PayInfoVO("\u94f6\u884c\u5361\u4ed8", 0.00, 4, false));
            mList.add(new PayInfoVO("\u652f\u4ed8\u5b9d", 0.00, 5, false));
            mList.add(new PayInfoVO("\u5fae\u4fe1", 0.00, 6, false));
        }
        mAdapter = new MyAdapter(context, mList);
        mListView.setAdapter(mAdapter);
        setContentView(mView);
        setFocusable(true);
        // Fills the screen in both directions, with the translucent black drawable as background.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }

    /**
     * 刷新操作金额
     * @param nmoney
     * @param type
     * @param newType
     */
    public void notifyPay(double nmoney, int type, int newType) {
        // The type parameter shadows the field, so the row changes below follow the caller's type,
        // not the one the window was built with.
        moneyText.setText("\u64cd\u4f5c\u91d1\u989d(\u5143)\uff1a" + nmoney);
        money = nmoney;
        // Rows are reset only when newType differs from the stored childType and newType and type
        // are not both -1.
        if ((newType != -1 || newType != -1 || type != -1) && newType != childType) {
            childType = newType;

            if (type == 0) {
                // For type 0 the member-dependent row is the last one. newType 0 removes the last
                // row and any other value appends the row again; for example, four rows with
                // childType 1 become three after notifyPay(x, 0, 0). Nothing is added to an empty
                // list.
                if (newType == 0) {
                    // 无会员
                    if(mList.size() > 0)
                        mList.remove(mList.size()-1);
                } else {
                    if(mList.size() > 0)
                        mList.add(new PayInfoVO("\u9000\u81f3\u4f1a\u5458\u5361", 0.00, 3, false));
                }
            }
            // Clears every amount and check, so no entry made before the change survives it.
            for(int i = 0; i < mList.size(); i++) {
                mList.get(i).number = 0.00;
                mList.get(i).isCheck = false;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                dismiss();
                break;
            case R.id.head_more:
                // 确定
                int k = 0;
                for (int i = 0; i < mList.size(); i++) {
                    if (!mList.get(i).isCheck) {
                        k++;
                    }
                }
                if (k == mList.size()) {
                    AppToast.show("\u8bf7\u9009\u62e9\u9009\u9879\uff01");
                } else {
                    // Passes the whole list, checked rows and unchecked alike; the listener must
                    // have been set before confirm is tapped.
                    itemClickListener.onClick(mList);
                    dismiss();
                }
                break;
        }
    }

    private class MyAdapter extends SimpleBaseAdapter<PayInfoVO> {

        public MyAdapter(Context context, List<PayInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_pay_info;
        }

        @Override
        public View getItemView(final int position, final View convertView, ViewHolder holder) {
            // Binds a row: shows the stored check and amount, then attaches listeners that write
            // back into vo.
            final PayInfoVO vo = getItem(position);
            final CheckedTextView nameText = (CheckedTextView) holder.getView(R.id.item_recharge_vip_name);
            final ExtendedEditText conEdit = (ExtendedEditText) holder.getView(R.id.pay_context);
            nameText.setTag(position);
            nameText.setChecked(vo.isCheck);
            nameText.setText(vo.name);
            // A recycled row's field may still hold the watcher of the row it showed before. That
            // watcher is removed before setText, so the new text is not written into the old
            // PayInfoVO.
            Object oldWatcher = conEdit.getTag(R.id.pay_context);
            if (oldWatcher instanceof TextWatcher)
                conEdit.removeTextChangedListener((TextWatcher) oldWatcher);
            // Shows the amount in Double's string form, e.g. 0.0.
            conEdit.setText(vo.number+"");
            conEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A new watcher is added on every focus change, replacing the one the field
                    // held before.
                    Object prevWatcher = conEdit.getTag(R.id.pay_context);
                    if (prevWatcher instanceof TextWatcher)
                        conEdit.removeTextChangedListener((TextWatcher) prevWatcher);
                    // Each text change parses the field into vo.number: "12.5" stores 12.5 and
                    // empty text keeps the old value. Text that fails to parse, such as "-", is
                    // caught and ignored, so the last parsed value stays.
                    TextWatcher watcher = new TextWatcher() {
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
                                if (!TextUtils.isEmpty(input))
                                    vo.number = Double.valueOf(input);
                            } catch (Exception e) {

                            }
                        }
                    };
                    conEdit.addTextChangedListener(watcher);
                    // Stored in the field's tag so that the next bind or focus change can find and
                    // remove it.
                    conEdit.setTag(R.id.pay_context, watcher);
                }
            });
            // Tapping the row toggles its check. Checking a row whose field reads zero first fills
            // the field with the full money, e.g. 88.0 when the total is 88.0. If the field's text
            // does not parse, the exception is caught before isCheck is set, so the row stays
            // unchecked. Unchecking keeps the amount.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!vo.isCheck) {
                            // 未选中
                            if (Double.parseDouble(conEdit.getText().toString()) == 0) {
                                vo.number = money;
                                conEdit.setText(vo.number+"");
                            }
                            vo.isCheck = true;
                            nameText.setChecked(true);
                        } else {
                            vo.isCheck = false;
                            nameText.setChecked(false);
                        }
                    } catch (Exception e) {

                    }
                }
            });
            return convertView;
        }

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives mList itself after confirm, with isCheck and number as the user left them.
     */
    public interface ItemClickListener {
        void onClick(List<PayInfoVO> list);
    }

}
