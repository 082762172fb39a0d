/*
 * A full-screen popup that loads a list of cards from the server and lets the user pick one.
 * Tapping a row selects it or clears the selection, and when a row is selected it expands to show
 * two nested tables, one of discounts and one of services. Each table is loaded by its own
 * asynchronous request and starts with a fixed header row. Some user types can edit table cells
 * when a customer id is set, and those edits are written into rechangeCardVos1 and
 * rechangeCardVos2. The confirm button passes the selected card's id and name, plus both lists, to
 * ItemClickListener and then closes the popup.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.view.MyListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.recharge.RechangeCardVo;
import com.syvaren.vo.recharge.RechargeUpdateInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * setItemClickListener must be called before the confirm button is tapped, because onClick calls
 * itemClickListener without checking it for null.
 */
public class RechargeVipWindow extends PopupWindow implements View.OnClickListener {

    private View mView;

    private Context context;

    private ItemClickListener itemClickListener;

    private ListView mListView;

    private MyAdapter mAdapter;

    /**
     * Card rows from QUERY_UPDATE_CARD_LIST; initData clears every isCheck flag before setting
     * one, so at most one row is selected at a time.
     */
    private List<RechargeUpdateInfoVO> mList = new ArrayList<RechargeUpdateInfoVO>();

    /**
     * The selected row, or null when nothing is selected; confirm then reports empty id and name.
     */
    private RechargeUpdateInfoVO updateVo = null;

    //列表1适配器
    private RechargeAdapter rechargeAdapter1;
    //列表2适配器
    private RechargeAdapter rechargeAdapter2;

    /**
     * Discount table; index 0 is the header row built in initData, and the rest come from the
     * flag-0 request.
     */
    private List<RechangeCardVo> rechangeCardVos1 = new ArrayList<RechangeCardVo>();

    /**
     * Service table, with the same header object at index 0; the rest come from the flag-1
     * request.
     */
    private List<RechangeCardVo> rechangeCardVos2 = new ArrayList<RechangeCardVo>();

    /**
     * A null custid selects the Mgas queries keyed by cardid; any other value selects the Bsa
     * queries keyed by goodsId and custid, and allows cells to be edited.
     */
    private String custid;

    /**
     * Card to select automatically on first display, matched against each row's cardid.
     */
    private String cardid;


    /**
     * One-shot guard, so the automatic selection runs only the first time the matching row is
     * bound. Without it, every rebind would call initData again and toggle the row off.
     */
    private boolean isUpdate = true;

    /**
     * Bumped on every selection change so table responses from an earlier selection are dropped.
     */
    private int requestSeq = 0;

    /**
     * Created on first use in queryUpdateListTask and reused after that.
     */
    public WaitDialog loading = null;


    /**
     * The card list request starts during construction, so its response can arrive before or after
     * the caller shows the popup.
     */
    public RechargeVipWindow(Context context, String title, String custid, String cardid) {
        super(context);
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.window_bill_list, null);
        this.custid = custid;
        this.cardid = cardid;
        init(title);
    }

    /**
     * Wires the back and confirm buttons, attaches an adapter over the still-empty mList, and
     * starts the list request.
     */
    private void init(String title) {

        ((TextView) mView.findViewById(R.id.head_title)).setText(title);

        mView.findViewById(R.id.navBack).setOnClickListener(this);
        TextView moreText = (TextView) mView.findViewById(R.id.head_more);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText("确定");
        moreText.setOnClickListener(this);

        mListView = (ListView) mView.findViewById(R.id.window_bill_listView);

        mAdapter = new MyAdapter(context, mList);
        mListView.setAdapter(mAdapter);

        // Async call; mAdapter is refreshed from the callback when data arrives.
        queryUpdateListTask();

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(mView);

        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // MATCH_PARENT in both directions, with the translucent background below, so the popup
        // covers the whole screen.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.FilterWindowAnim);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x50000000));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                this.dismiss();
                break;
            case R.id.head_more:
                // Even with no selection, the listener still gets both lists, which hold at least
                // their header rows once a selection has been made.
                if (updateVo == null) {
                    itemClickListener.onClick("", "", rechangeCardVos1, rechangeCardVos2);
                } else {
                    itemClickListener.onClick(updateVo.cardid, updateVo.name, rechangeCardVos1, rechangeCardVos2);
                }

                this.dismiss();
                break;
        }
    }

    /**
     * Posted through a Handler created on the calling thread, so the work runs after the current
     * getView pass ends. If vo is already selected, every row is cleared and updateVo becomes
     * null. Otherwise only vo is marked and stored. In both cases, both tables are reloaded for
     * vo.cardid.
     */
    private void initData(final RechargeUpdateInfoVO vo, final MyListView listView1, final MyListView listView2) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                rechangeCardVos1.clear();
                rechangeCardVos2.clear();
                // One header object is shared by both lists; adapters show it as text and disable
                // its cells at position 0.
                RechangeCardVo rechangeCardVo = new RechangeCardVo();
                rechangeCardVo.discount = "折扣值";
                rechangeCardVo.name = "折扣名";
                rechangeCardVo.typename = "类型";
                rechangeCardVo.service = "服务名称";
                rechangeCardVo.sytimes = "可用次数";
                rechangeCardVo.price = "标准单价";
                rechangeCardVos1.add(rechangeCardVo);
                rechangeCardVos2.add(rechangeCardVo);
                if (vo.isCheck) {
                    for (RechargeUpdateInfoVO i : mList) {
                        i.isCheck = false;
                    }
                    updateVo = null;
                } else {
                    for (RechargeUpdateInfoVO i : mList) {
                        i.isCheck = false;
                    }
                    vo.isCheck = true;
                    updateVo = vo;
                }
                // Both requests are asynchronous and append to lists just cleared; responses for an
                // earlier selection are dropped by comparing requestSeq.
                requestSeq++;
                // Both calls read requestSeq after the increment, so they share one sequence
                // number.
                queryCardListTask(listView1, 0, vo.cardid);
                queryCardListTask(listView2, 1, vo.cardid);
                // Redraws the rows so that only the row with isCheck set shows its expanded
                // layout.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * inflag 0 requests discounts into rechangeCardVos1 shown with adapter flag 1; any other value
     * requests services into rechangeCardVos2 shown with adapter flag 2. seq captures the
     * selection generation current at call time.
     */
    private void queryCardListTask(final MyListView listView, final int inflag, String cardid) {

        final String token = AppContext.getContext().getToken();
        final int seq = requestSeq;
        Map<String, Object> map = new HashMap<String, Object>();

        // Chooses the query by whether a customer id was given.
        if (custid == null) {
            if (inflag == 0) {
                map.put("sqlId", "MgasAccountMapper.queryCardDiscount2");
            } else {
                map.put("sqlId", "MgasAccountMapper.queryCardDetail2");
            }

            map.put("cardid", cardid);
        } else {
            if (inflag == 0) {
                map.put("sqlId", "BsaAccountMapper.queryAccountDiscountForInit");
            } else {
                map.put("sqlId", "BsaAccountMapper.queryServiceList");
            }
            map.put("goodsId", cardid);
            map.put("custid", custid);
        }

        HttpClientBase.postAsyn(context, token, BeauticianCommand.SAVE_PRO_INFO, map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // Example: a tap on A sets requestSeq to 1, then a tap on B sets it to 2 before A
                // replies. A's callback has seq 1, which is not 2, so it returns without touching
                // the lists.
                if (seq != requestSeq) {
                    return;
                }
                TypeToken<List<RechangeCardVo>> typeToken = new TypeToken<List<RechangeCardVo>>() {
                };
                // The JSON array is parsed into card rows and appended after the header row.
                List<RechangeCardVo> list = new Gson().fromJson(result, typeToken.getType());

                if (inflag == 0) {
                    rechangeCardVos1.addAll(list);
                    // A new adapter is built on every response, and it shares the list object, so
                    // cell edits land in rechangeCardVos1.
                    rechargeAdapter1 = new RechargeAdapter(1, context, rechangeCardVos1);
                    listView.setAdapter(rechargeAdapter1);
                } else {
                    rechangeCardVos2.addAll(list);

                    rechargeAdapter2 = new RechargeAdapter(2, context, rechangeCardVos2);
                    listView.setAdapter(rechargeAdapter2);
                }

            }

            @Override
            public void doFail(String request) {

            }
        });

    }

    /**
     * Shows the wait dialog, fetches all card rows and appends them to mList. If updateVo is set,
     * it marks the first row with the same cardid as checked so the expansion is restored.
     */
    private void queryUpdateListTask() {
        final String token = AppContext.getContext().getToken();


        if (loading == null) {
            loading = DialogHelper.getWaitDialog(context, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(context, loading);

        HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_UPDATE_CARD_LIST, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // The dialog is dismissed on both success and failure, so it never stays on screen
                // after a reply.
                loading.dismiss(context, loading);
                TypeToken<List<RechargeUpdateInfoVO>> typeToken = new TypeToken<List<RechargeUpdateInfoVO>>() {
                };
                List<RechargeUpdateInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                // Rows are appended, not replaced, so each call adds to whatever mList already
                // holds.
                mList.addAll(list);

                if (updateVo != null) {
                    for (RechargeUpdateInfoVO i : mList) {
                        if (updateVo.cardid.equals(i.cardid)) {
                            i.isCheck = true;
                            break;
                        }

                    }

                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(context, loading);
            }
        });

    }

    /**
     * Renders one nested table. flag 1 shows typename, name and discount; any other flag shows
     * service, sytimes and price.
     */
    private class RechargeAdapter extends BaseAdapter {
        private List<RechangeCardVo> rechangeCardVos = new ArrayList<RechangeCardVo>();
        private Context context;

        //记录不同的适配器
        private int flag;

        public RechargeAdapter(int flag, Context context, List<RechangeCardVo> rechangeCardVos) {
            // Keeps the caller's list reference instead of copying it, so the watchers below write
            // straight into the window's lists.
            this.rechangeCardVos = rechangeCardVos;
            this.context = context;
            this.flag = flag;
        }

        @Override
        public int getCount() {
            return rechangeCardVos.size();
        }

        @Override
        public Object getItem(int position) {
            return rechangeCardVos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses recycled rows; all state is reset below because a recycled row may have been
            // a header or an editable row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rechange_vo, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Position 0 is the header row, whose value cell shows the label string as it is.
            if (flag == 1) {
                viewHolder.type.setText("" + rechangeCardVos.get(position).typename);
                viewHolder.name.setText("" + rechangeCardVos.get(position).name);
                //判断是不是首行
                if (position == 0) {
                    viewHolder.value.setText("" + rechangeCardVos.get(position).discount);
                } else {
                    // Data rows hold a numeric string or an empty edit, which is shown empty.
                    // Example: "8" is shown as "8.0".
                    String discount = rechangeCardVos.get(position).discount;
                    viewHolder.value.setText(discount.length() == 0 ? "" : "" + Double.parseDouble(discount));
                }
            } else {
                viewHolder.type.setText("" + rechangeCardVos.get(position).service);
                viewHolder.name.setText("" + rechangeCardVos.get(position).sytimes);
                // Header row shows the label; data rows show price parsed as a double, for example
                // "120" is shown as "120.0".
                if (position == 0) {
                    viewHolder.value.setText("" + rechangeCardVos.get(position).price);
                } else {
                    viewHolder.value.setText("" + Double.parseDouble(rechangeCardVos.get(position).price));
                }
            }
            //1.如果不是管理员，全部置灰
            // 2.管理员，并且有点击更新查看
            if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals("S1213")) {
                // Editing needs both a matching user type and a non-null custid; in every other
                // branch both cells are disabled.
                if (custid != null) {
                    if (position == 0) {
                        viewHolder.value.setEnabled(false);
                        viewHolder.name.setEnabled(false);
                    } else {
                        // Numeric keyboard for data rows only; the header row never reaches this
                        // branch.
                        viewHolder.value.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        //折扣列表可编辑金额，服务列表可编辑次数
                        if (flag == 1) {
                            // The discount table lets the user edit the value cell; the service
                            // table lets the user edit the count cell instead.
                            viewHolder.value.setEnabled(true);
                            viewHolder.name.setEnabled(false);
                        } else {
                            viewHolder.value.setEnabled(false);
                            viewHolder.name.setEnabled(true);
                        }

                    }
                } else {
                    // Without custid, the tables are read-only even for users who pass the type
                    // check.
                    viewHolder.value.setEnabled(false);
                    viewHolder.name.setEnabled(false);
                }
            } else {
                // Users who fail the type check get fully disabled cells.
                viewHolder.value.setEnabled(false);
                viewHolder.name.setEnabled(false);
            }
            // Copied to a final local so the anonymous listeners can reach the holder's views.
            final ViewHolder finalViewHolder = viewHolder;
            // The edited count is saved to sytimes of the position bound at the time getView ran.
            viewHolder.name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // A watcher is attached when the field gains focus, and
                    // clearTextChangedListeners is called when it loses focus, so text is copied
                    // only while the field is focused.
                    if (hasFocus) {
                        // 此处为得到焦点时的处理内容
                        finalViewHolder.name.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // A failed index lookup is ignored and leaves the list
                                    // unchanged.
                                    rechangeCardVos.get(position).sytimes = s.toString().trim();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        // 此处为失去焦点时的处理内容
                        finalViewHolder.name.clearTextChangedListeners();
                    }
                }
            });
            // The edited value cell is saved to discount of the bound position, using the same
            // focus-based watcher pattern as the name cell.
            viewHolder.value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        // 此处为得到焦点时的处理内容
                        finalViewHolder.value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // The text is trimmed, so input of only spaces is stored as an
                                    // empty string, which flag-1 rows then display as empty.
                                    rechangeCardVos.get(position).discount = s.toString().trim();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        // 此处为失去焦点时的处理内容
                        finalViewHolder.value.clearTextChangedListeners();
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the three cell views once per inflated row so recycled rows skip the lookups.
         */
        private class ViewHolder {
            private ExtendedEditText name;
            private TextView type;
            private ExtendedEditText value;

            public ViewHolder(View view) {
                name = (ExtendedEditText) view.findViewById(R.id.name);
                type = (TextView) view.findViewById(R.id.type);
                value = (ExtendedEditText) view.findViewById(R.id.value);
            }
        }

    }

    /**
     * Renders the card rows; each row holds its own pair of nested MyListView tables, shown only
     * while the row is checked.
     */
    private class MyAdapter extends SimpleBaseAdapter<RechargeUpdateInfoVO> {


        public MyAdapter(Context context, List<RechargeUpdateInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_recharge_vip;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // The nested list views are captured here so that the tap handler and the automatic
            // selection fill this row's tables.
            final RechargeUpdateInfoVO vo = getItem(position);
            CheckedTextView nameText = holder.getView(R.id.item_recharge_vip_name);
            final MyListView listView1 = holder.getView(R.id.listView1);
            final MyListView listView2 = holder.getView(R.id.listView2);

            LinearLayout linearLayout = holder.getView(R.id.layoutlinear);

            nameText.setText(vo.name);

            nameText.setChecked(vo.isCheck);

            // The expanded layout follows isCheck, which initData changes before it calls
            // notifyDataSetChanged.
            if (vo.isCheck) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }

            //listView点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping toggles this row through initData, which may also clear the
                    // selection.
                    initData(vo, listView1, listView2);
                }
            });

            //如果没有更新，则填入内容
            if (cardid != null && cardid.equals(vo.cardid) && isUpdate) {
                // The flag is cleared before the call, so the rebind caused by initData's
                // notifyDataSetChanged does not select the row again.
                isUpdate = false;
                initData(vo, listView1, listView2);
            }

            return convertView;
        }
    }


    /**
     * Must be set before the confirm button can be tapped.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the selected card id and name (both empty when nothing is selected) and the two
     * edited tables, header rows included.
     */
    public interface ItemClickListener {
        public void onClick(String cardId, String cardName, List<RechangeCardVo> cardVo1, List<RechangeCardVo> cardVo2);
    }
}
