/*
 * Lists goods returned by a stock query, each row with a checkbox and a plus/minus counter, and
 * collects the checked rows into the application-wide SPApplication.mList. Row counts are kept in
 * a position-indexed list of maps and check states in a static map; both are rebuilt when the
 * adapter is constructed. The network callback fills mList and refreshes the adapter. The confirm
 * button checks every selected item's count against a stock figure read from its stockname, and
 * the activity finishes only if all of them pass.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.bill.GoodsListDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表
 */
public class GoodListActivity extends BaseActivity {

    private MyAdapter mAdapter;
    private ListView mListView;
    /**
     * Per-position counters: each map holds key "number" with an integer as a decimal string. The
     * adapter and its click listeners read and write it.
     */
    private List<HashMap<String, String>> list = null;

    /**
     * The same instance is handed to the adapter, so clearing and refilling it in the query
     * callback, then notifying, updates the rows.
     */
    private List<GoodsListDetail> mList = new ArrayList<GoodsListDetail>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_list;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Clears the shared selection so items chosen on an earlier visit are not carried into
        // this one.
        SPApplication.mList.clear();
        ((TextView) findViewById(R.id.head_title)).setText("院装领用");
        findViewById(R.id.navBack).setOnClickListener(this);
        TextView confirm = (TextView) findViewById(R.id.head_more);
        confirm.setText("确定");
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.id_goods_list);
        // The adapter is created before the query starts, so the success callback always finds
        // mAdapter set.
        mAdapter = new MyAdapter(GoodListActivity.this, mList);
        mListView.setAdapter(mAdapter);

        queryGoodsListTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                for (int i = 0; i < SPApplication.mList.size(); i++) {
                    // Stock is the text between the first "[" and the first "." in stockname. For
                    // example, "Cream[12.0]" yields "12". The stockname must have a "." after the
                    // "[".
                    String number = SPApplication.mList.get(i).stockname.substring(SPApplication.mList.get(i).stockname.indexOf("[") + 1, SPApplication.mList.get(i).stockname.indexOf("."));
                    if (number.equals("0")) {
                        AppToast.show("库存为0，加入不了");
                        return;
                    }
                    // Stock is compared as a double against the float count. For example, a stock
                    // of 12 with goodsnum 13 is rejected.
                    if (Double.parseDouble(number) < SPApplication.mList.get(i).goodsnum) {
                        AppToast.show("数量大于库存量");
                        return;
                    }
                    // The first failing item shows a toast and returns, so the activity stays open
                    // for correction.
                    if (SPApplication.mList.get(i).goodsnum == 0F) {
                        AppToast.show("数量不能小于0");
                        return;
                    }
                }
                // Reached only when every selected item passed; an empty selection finishes at
                // once.
                finish();
                break;
            default:
                break;
        }
    }

    private class MyAdapter extends SimpleBaseAdapter<GoodsListDetail> {

        public MyAdapter(Context context, List<GoodsListDetail> data) {
            super(context, data);

            // Per-row counters are indexed by adapter position and start sized for 300 rows; they
            // are extended in getItemView when a later position is bound.
            list = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < 300; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("number", "0");
                list.add(map);
            }

            // The static field is reset on each adapter construction, so earlier check states are
            // discarded.
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < 300; i++) {
                isSelected.put(i, false);
            }
        }

        @Override
        public int getItemResource() {
            return R.layout.item_goods_list;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final GoodsListDetail vo = getItem(position);

            TextView productName = holder.getView(R.id.id_goods_list_productname);
            TextView stockName = holder.getView(R.id.id_goods_list_stockname);
            CheckBox checkBtn = holder.getView(R.id.id_goods_list_checkbox);

            Button item_reduce = holder.getView(R.id.item_reduce);
            final TextView item_number = holder.getView(R.id.item_number);
            Button item_increase = holder.getView(R.id.item_increase);
            while (list.size() <= position) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("number", "0");
                list.add(map);
                // list.size() - 1 is the index just appended, keeping isSelected aligned with
                // list.
                isSelected.put(list.size() - 1, false);
            }
            item_number.setText(list.get(position).get("number"));
            // goodsnum is copied from the counter on each bind. The +/- buttons call
            // notifyDataSetChanged, so the rebind pushes the new count into vo, and into the
            // shared list if it is selected.
            vo.goodsnum = Float.parseFloat(item_number.getText().toString());

            // Installed before setChecked below, so restoring the state does not fire a listener
            // left on a recycled checkbox for another position.
            checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    isSelected.put(position, isChecked);

                    if (isChecked) {
                        // Guards against adding the same item twice, for example when a checked
                        // row is rebound.
                        if (!SPApplication.mList.contains(vo)) {
                            SPApplication.mList.add(vo);
                            Log.e("vo", vo.toString());
                        }
                    } else {
                        SPApplication.mList.remove(vo);
                    }

                }
            });
            // Restoring a checked state re-enters the listener, which adds vo only if the shared
            // list does not already hold it.
            checkBtn.setChecked(isSelected.get(position));

            // A fresh listener per bind captures this row's position, since views are recycled
            // across positions.
            item_increase.setOnClickListener(new CustomClickListener(position));
            item_reduce.setOnClickListener(new CustomClickListener(position));

            productName.setText(vo.prodname);
            stockName.setText(vo.stockname);
            return convertView;
        }


        class CustomClickListener implements View.OnClickListener {

            int position;

            public CustomClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View view) {
                // The stored value was written by this class as an integer string, so parseInt
                // succeeds.
                int curCount = Integer.parseInt(list.get(position).get("number"));

                if (view.getId() == R.id.item_increase) {
                    list.get(position).put("number", curCount + 1 + "");
                    notifyDataSetChanged();
                } else if (view.getId() == R.id.item_reduce) {
                    // The counter never goes below zero; at zero, reduce does nothing and skips
                    // the refresh.
                    if (curCount > 0) {
                        list.get(position).put("number", curCount - 1 + "");
                        notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Static, so it outlives a single activity instance until the next adapter constructor
     * replaces it.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public WaitDialog loading = null;

    private void queryGoodsListTask() {
        // The dialog is built once and reused on later queries.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show();

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STOCK_GOODS, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<GoodsListDetail>> typeToken = new TypeToken<List<GoodsListDetail>>() {
                };
                // The result is parsed as a JSON array of GoodsListDetail. This local list shadows
                // the counter field of the same name.
                List<GoodsListDetail> list = new Gson().fromJson(result, typeToken.getType());
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String request) {
                // On failure only the dialog is dismissed; the current rows are left unchanged.
                loading.dismiss();
            }
        });
    }

}
