/*
 * Shows a product stock table whose rows come from a server request and can be narrowed by store,
 * by a filter window or by a name search. queryGoodsInfoTask builds its request from the shared
 * fields classId1 with keyString, prodname and storeid. Its success callback refills
 * cpostListInfoVos, the list the adapter shows. Loads requested with inflag true also refresh
 * dataPriceInfoVOS, the snapshot that the expiry filter in showWindow reads locally without a
 * request. Touches on the list or header are passed to the header's horizontal scroll view, and
 * each row's scroll view follows the header through a listener, so the columns stay aligned.
 */
package com.syvaren.activity.job.approval;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyHScrollView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.FilterListWindow;
import com.syvaren.vo.price.PriceInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepertActivity extends BaseActivity {
    /**
     * Created on the first filter-button tap and kept, so its item listener is attached only once.
     */
    private FilterListWindow mWindow1 = null;
    private MyAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mHead;
    private LinearLayout mHead2;
    /**
     * Backing list of mAdapter; it is cleared and refilled in place rather than reassigned,
     * because the adapter holds this same instance.
     */
    private List<PriceInfoVO> cpostListInfoVos = new ArrayList<>();
    /**
     * Snapshot of the last load requested with inflag true (first load or store change), used as
     * the source for local expiry filtering.
     */
    private List<PriceInfoVO> dataPriceInfoVOS = new ArrayList<>();
    private List<String> stringList = new ArrayList<>();
    /**
     * When non-null it is sent as the value of the parameter named by keyString; null sends no
     * such parameter.
     */
    private String classId1 = null;
    private String keyString = "classid";
    /**
     * Empty means no name filter; it is reset on a store change and on every filter-window choice.
     */
    private String prodname = "";
    /**
     * Stores offered by the store picker; filled in init only for Master or Amaldar users.
     */
    private List<StoreInfoVO> storeInfoVOs = new ArrayList<>();
    private String storeid;
    private TextView stockName;
    /**
     * Scratch list that collects the expiry-filter result before it is copied into
     * cpostListInfoVos.
     */
    private List<PriceInfoVO> priceInfoVOS = new ArrayList<>();

    /**
     * Created by the first query and reused for later ones.
     */
    public WaitDialog loading = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                this.finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
            case R.id.stock_name:
                storewindow();
                break;
            default:
                break;
        }
    }

    /**
     * The click handler reads the chosen store from this local copy by the dialog position, so
     * positions match the rows the dialog was built from.
     */
    private void storewindow() {
        final List<StoreInfoVO> list = new ArrayList<>();
        list.addAll(storeInfoVOs);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<StoreInfoVO>(this, list) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        StoreInfoVO vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(android.R.id.text1);
                        nameText.setText(vo.storename);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the name and category filters makes the new store's load
                        // unfiltered, and passing true refreshes the snapshot for that store.
                        prodname = "";
                        classId1 = null;

                        storeid = list.get(which).storeid;
                        stockName.setText("" + list.get(which).storename);
                        queryGoodsInfoTask(true);
                    }
                }).create();
        dialog.show();
    }

    /**
     * The window's callback gives a parameter key (consultantId) and a value (stateId); the key
     * "prodtime" filters locally, and any other key, null included, reloads from the server with
     * false so the snapshot is kept.
     */
    private void showWindow() {
        if (mWindow1 == null) {
            mWindow1 = new FilterListWindow(RepertActivity.this, "Pursh1");
            mWindow1.setItemClickListener(new FilterListWindow.ItemClickListener() {
                @Override
                public void onClick(String beauticianId, String consultantId, String stateId) {
                    prodname = "";
                    if (consultantId == null) {
                        classId1 = stateId;
                        keyString = consultantId;
                        queryGoodsInfoTask(false);
                    } else if (consultantId.equals("prodtime")) {
                        // Filter the full list locally by expiry state: 1 = expiring soon, -1 = expired
                        priceInfoVOS.clear();
                        // Iterates the snapshot rather than the shown list, so moving from one
                        // expiry state to another starts from the full last load each time; a
                        // stateId matching none of the three labels leaves the list empty.
                        for (int i = 0; i < dataPriceInfoVOS.size(); i++) {
                            if (stateId.equals("未过期")) {
                                try {
                                    int num = DateUtil.getDate(dataPriceInfoVOS.get(i).productdate, dataPriceInfoVOS.get(i).expdate);
                                    // Keeps rows whose result is neither 1 nor -1; a row whose
                                    // dates make getDate throw is dropped from every state, since
                                    // each catch adds nothing.
                                    if (!(num == 1) && !(num == -1)) {
                                        priceInfoVOS.add(dataPriceInfoVOS.get(i));
                                    }
                                } catch (Exception e) {
                                }
                            } else if (stateId.equals("快过期")) {
                                try {
                                    int num = DateUtil.getDate(dataPriceInfoVOS.get(i).productdate, dataPriceInfoVOS.get(i).expdate);
                                    if (num == 1) {
                                        priceInfoVOS.add(dataPriceInfoVOS.get(i));
                                    }
                                } catch (Exception e) {
                                }

                            } else if (stateId.equals("已过期")) {
                                try {
                                    int num = DateUtil.getDate(dataPriceInfoVOS.get(i).productdate, dataPriceInfoVOS.get(i).expdate);
                                    if (num == -1) {
                                        priceInfoVOS.add(dataPriceInfoVOS.get(i));
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }
                         // No request is made on this branch, so the wait dialog is not shown and
                         // dataPriceInfoVOS stays unchanged.
                         cpostListInfoVos.clear();
                        cpostListInfoVos.addAll(priceInfoVOS);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        classId1 = stateId;
                        keyString = consultantId;
                        queryGoodsInfoTask(false);
                    }
                }
            });
        }
        // Shown over the whole window at offset 0,0 with no gravity.
        View rootview = getWindow().getDecorView();
        mWindow1.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Sets up the title bar, list, store label, column titles and search box, and starts the first
     * load with true so the snapshot is filled.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("产品库存");
        TextView filter = (TextView) findViewById(R.id.head_more);
        filter.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set first, so they
        // are set to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        filter.setCompoundDrawables(drawable, null, null, null);
        filter.setOnClickListener(this);


        mHead = (LinearLayout) findViewById(R.id.head);
        mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
        mListView = (ListView) findViewById(R.id.id_stats_listView);
        mAdapter = new MyAdapter(this, cpostListInfoVos);
        mListView.setAdapter(mAdapter);

        stockName = (TextView) findViewById(R.id.stock_name);
        stockName.setOnClickListener(this);
        // Only Master and Amaldar users get a store choice, with the first store of their list
        // preselected; if that list is empty, storeid stays null and the label is left as laid
        // out.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())
                || AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) {
            if (AppContext.getContext().getUserVO().storeList.size() > 0) {
                storeid = AppContext.getContext().getUserVO().storeList.get(0).storeid;
                 stockName.setVisibility(View.VISIBLE);
                stockName.setText("" + AppContext.getContext().getUserVO().storeList.get(0).storename);
                storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
            }
        }

        queryGoodsInfoTask(true);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The same listener class on both views means a drag on the header or on the list also
        // scrolls the header.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        // Each title cell is 350 px wide with weight 1, the same as every row cell, so header and
        // row columns line up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        // The title order must match the order in which getItemView adds its eight cells.
        stringList.add("产品编号");
        stringList.add("名称");
        stringList.add("价格");
        stringList.add("库存数量");
        stringList.add("产品单位");
        stringList.add("生产日期");
        stringList.add("有效期(月)");
        stringList.add("所属仓库");

        for (int i = 0; i < stringList.size(); i++) {
            TextView title1 = new TextView(this);
            title1.setGravity(Gravity.CENTER);
            title1.setText(stringList.get(i));
            title1.setTextColor(Color.BLACK);
            mHead2.addView(title1, params);
        }
        ((EditText) findViewById(R.id.id_custom_searchText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a query; it keeps the current store and category
                // but passes false, so the snapshot is not replaced.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    prodname = v.getText().toString();
                    queryGoodsInfoTask(false);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repert;
    }

    /**
     * Builds each row as eight centered cells inside a horizontal scroll view and colours the row
     * by the result of DateUtil.getDate.
     */
    private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {

        public MyAdapter(Context context, List<PriceInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_stats_detail_new;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            PriceInfoVO vo = getItem(position);
            LinearLayout linear = (LinearLayout) holder.getView(R.id.linear);
            // Both backgrounds are reset to white first, because a recycled convertView can still
            // carry the previous row's expiry colour.
            linear.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.white));
            convertView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.white));
            MyHScrollView scrollView1 = (MyHScrollView) holder.getView(R.id.listHorizontalScrol);
            LinearLayout mDetail = (LinearLayout) holder.getView(R.id.detail);
            // Removing the old cells before adding new ones stops a recycled row from growing past
            // eight cells.
            mDetail.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(350, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            TextView numberText = new TextView(context);
            TextView nameText = new TextView(context);
            TextView produText = new TextView(context);
            TextView exdateText = new TextView(context);
            TextView priceText = new TextView(context);
            TextView curstText = new TextView(context);
            TextView uniText = new TextView(context);
            TextView houseText = new TextView(context);
            numberText.setGravity(Gravity.CENTER);
            if (vo.prodnum != null) {
                numberText.setText("" + vo.prodnum);
            } else {
                numberText.setText("");
            }
            mDetail.addView(numberText, params);
            nameText.setGravity(Gravity.CENTER);
            if (vo.name != null) {
                nameText.setText("" + vo.name);
            } else {
                nameText.setText("");
            }
            mDetail.addView(nameText, params);
            priceText.setGravity(Gravity.CENTER);
            if (vo.price != null) {
                priceText.setText("" + vo.price);
            } else {
                priceText.setText("");
            }
            mDetail.addView(priceText, params);
            curstText.setGravity(Gravity.CENTER);
            if (vo.curstocknum != null) {
                curstText.setText("" + vo.curstocknum);
            } else {
                curstText.setText("");
            }
            mDetail.addView(curstText, params);
            uniText.setGravity(Gravity.CENTER);
            if (vo.unitname != null) {
                uniText.setText("" + vo.unitname);
            } else {
                uniText.setText("");
            }
            mDetail.addView(uniText, params);
            produText.setGravity(Gravity.CENTER);
            // A null production date shows the no-limit label rather than an empty cell.
            if (vo.productdate != null) {
                produText.setText("" + vo.productdate);
            } else {
                produText.setText("不限");
            }
            mDetail.addView(produText, params);
            exdateText.setGravity(Gravity.CENTER);
            if (vo.expdate != null) {
                // An expiry of "0" shows the no-limit label and skips getDate, leaving the
                // background white; a null expiry shows an empty cell.
                if (vo.expdate.equals("0")) {
                    exdateText.setText("不限");
                } else {
                    exdateText.setText("" + vo.expdate);
                    // For example, a result of 1 paints the row in_time, -1 paints it out_time,
                    // and any other value leaves it white.
                    int num = DateUtil.getDate(vo.productdate, vo.expdate);
                    if (num == 1) {
                        convertView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.in_time));
                    } else if (num == -1) {
                        convertView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.out_time));
                    } else {
                        convertView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.white));
                    }
                }
            } else {
                exdateText.setText("");
            }
            mDetail.addView(exdateText, params);
            houseText.setGravity(Gravity.CENTER);
            if (vo.housename != null) {
                houseText.setText("" + vo.housename);
            } else {
                houseText.setText("");
            }
            mDetail.addView(houseText, params);
            // Clears any click listener so rows do not respond to taps.
            convertView.setOnClickListener(null);

            MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
            // The tag, keyed by this view's id, marks scroll views already linked to the header;
            // without it every rebind of a recycled row would add one more listener.
            if (scrollView1.getTag(R.id.listHorizontalScrol) == null) {
                scrollView1.setTag(R.id.listHorizontalScrol, Boolean.TRUE);
                headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
            }
            return convertView;

        }

        /**
         * Mirrors the header's scroll position into a single row's scroll view.
         */
        class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
            MyHScrollView mScrollViewArg;

            public OnScrollChangedListenerImp(MyHScrollView scrollView) {
                mScrollViewArg = scrollView;
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Scrolls the row to the header's new offsets, so a header scroll to x = 200 moves
                // every linked row to x = 200.
                mScrollViewArg.smoothScrollTo(l, t);
            }

        }
    }

    /**
     * Passes each touch on the header or list to the header's horizontal scroll view so that one
     * gesture scrolls the columns.
     */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            try {
                HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
                // An IllegalArgumentException raised here is only logged, so touch handling goes
                // on.
                headSrcrollView.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Returning false lets the touched view handle the event as well, so list scrolling
            // and clicks still work.
            return false;
        }
    }

    /**
     * inflag true marks a full load whose result also replaces the expiry-filter snapshot.
     */
    private void queryGoodsInfoTask(final boolean inflag) {
        //等待框
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<>();
        // For example, after a filter choice with key "classid" and value "3", the request holds
        // classid=3.
        if (classId1 != null) {
            params.put(keyString, classId1);
        }
        if (!prodname.equals("")) {
            params.put("prodname", prodname);
        }
        // Other user types send no store parameter at all.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())
                || AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) {
            params.put("storeid", storeid);
        }
        final String token = AppContext.getContext().getToken();
        // The request is sent asynchronously with the user's token, and the dialog stays up until
        // one of the callbacks runs.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_PURSHLIST_DETAIL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(RepertActivity.this, loading);
                TypeToken<List<PriceInfoVO>> typeToken = new TypeToken<List<PriceInfoVO>>() {
                };
                // The response body is parsed as a JSON array of PriceInfoVO.
                List<PriceInfoVO> vo = new Gson().fromJson(result, typeToken.getType());
              // The shown list is replaced in place, so the adapter keeps its reference to it.
              cpostListInfoVos.clear();
                cpostListInfoVos.addAll(vo);
                // A name search or server-side filter passes false, so a later expiry filter still
                // works from the store's full list rather than from that narrower result.
                if (inflag) {
                    dataPriceInfoVOS.clear();
                    dataPriceInfoVOS.addAll(cpostListInfoVos);
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void doFail(String request) {
                // On failure the dialog is closed and the list keeps its previous rows.
                WaitDialog.dismiss(RepertActivity.this, loading);
            }
        });

    }
}
