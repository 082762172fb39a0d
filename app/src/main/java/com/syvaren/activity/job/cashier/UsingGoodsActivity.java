/*
 * Shows a paged list of requisition orders of one type, chosen by a two-button radio group, and
 * lets the user add an order or open one for detail in AddGoodsActivity. Every load goes through
 * queryGoodsList, which posts rows, page and the type flag asynchronously and parses the JSON
 * array reply into mList, the list the adapter renders. The fields page, flag and isfresh are
 * shared by the tab switch, pull-to-refresh, the scroll-to-bottom loader and the add result. A
 * page-1 reply replaces the list, later pages append, and an empty or failed later page steps page
 * back.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.bill.UsingGoodsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领用出入货 首页
 */
public class UsingGoodsActivity extends BaseActivity {

    /**
     * Page size sent as "rows" with every query; it stays 20 for all requests.
     */
    private int rows = 20;
    /**
     * 1-based number of the most recently requested page: reset to 1 before each reload, raised by
     * the bottom-scroll loader, lowered when a later page comes back empty or fails.
     */
    private int page = 1;
    /**
     * Lets the "no more data" toast show once: an empty reply sets it, and pull-to-refresh clears
     * it again.
     */
    private boolean isfresh;
    private ListView mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter is built on this same list instance, so it is only changed in place with
     * clear/addAll followed by notifyDataSetChanged.
     */
    private List<UsingGoodsInfoVO> mList = new ArrayList<>();
    private MyAdapter mAdapter;

    private RadioGroup radioGroup;
    private RadioButton firstButton;
    /**
     * Read when each query or click runs, so the delayed runnables and the row clicks use
     * whichever tab is current at that moment.
     */
    private String flag = "0";  //0 出货 1 退货

    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xlistview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.topLayout).setVisibility(View.GONE);
        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);
        TextView moreText = (TextView) findViewById(R.id.more);
        moreText.setVisibility(View.VISIBLE);
        moreText.setOnClickListener(this);
        moreText.setText("+");
        moreText.setTextSize(25);

        radioGroup = (RadioGroup) findViewById(R.id.id_cost_radioGroup);
        firstButton = (RadioButton) findViewById(R.id.id_cost_radio_first);

        // The first button is checked before the change listener is attached below, so this does
        // not start a query; the first load is the explicit call after the listener.
        firstButton.setChecked(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
        mListView = (ListView) findViewById(R.id.id_xlistView);
        mListView.setDivider(null);

        mAdapter = new MyAdapter(UsingGoodsActivity.this, mList);
        mListView.setAdapter(mAdapter);

        // A tab switch resets page to 1, so the reply for the new type replaces the old rows
        // rather than appending to them.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.id_cost_radio_first:
                        flag = "0";
                        page = 1;
                        queryGoodsList(flag);
                        break;
                    case R.id.id_cost_radio_second:
                        flag = "1";
                        page = 1;
                        queryGoodsList(flag);
                        break;
                    default:
                        break;
                }
            }
        });

        queryGoodsList(flag);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page is reset when the query runs 2 seconds later with whatever flag is
                // current then; the spinner is hidden when the response arrives.
                isfresh = false;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        page = 1;
                        queryGoodsList(flag);
                    }
                }, 2000);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //停止滚动，处于闲置状态
                        if (view.getLastVisiblePosition() < view.getCount() - 1) {
                            break;
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // An idle stop at the bottom of the list requests the next page
                                // after 2 seconds; an empty page steps page back again.
                                page++;
                                queryGoodsList(flag);
                            }
                        }, 2000);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Opens the add screen with the current type flag and a title chosen from it.
                Intent intent = new Intent(UsingGoodsActivity.this, AddGoodsActivity.class);
                intent.putExtra("flag",flag);
                if(flag.equals("0")) {
                    intent.putExtra("title","添加领用出货");
                }else{
                    intent.putExtra("title","添加领用退货");
                }
                startActivityForResult(intent,10050);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with result code 10051 reloads page 1 of the current type; the request code
        // is not checked.
        if(resultCode == 10051){
            page = 1;
            queryGoodsList(flag);
        }
    }

    /**
     * Binds each UsingGoodsInfoVO to an item_using_goods row and makes the row open that order's
     * detail.
     */
    private class MyAdapter extends SimpleBaseAdapter<UsingGoodsInfoVO> {

        public MyAdapter(Context context, List<UsingGoodsInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_using_goods;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {

            final UsingGoodsInfoVO infoVO = getItem(position);

            TextView orderNo = (TextView) holder.getView(R.id.id_using_goods_orderno);
            TextView typeName = (TextView) holder.getView(R.id.id_using_goods_typename);
            TextView statusName = (TextView) holder.getView(R.id.id_using_goods_statusname);
            TextView orderDate = (TextView) holder.getView(R.id.id_using_goods_orderdate);

            orderNo.setText(infoVO.receiveno);
            // The disamount value is shown with a "元" suffix.
            typeName.setText(infoVO.disamount + "元");
            statusName.setText(infoVO.statusname);
            orderDate.setText(infoVO.orderdate);

            // Status text colour falls into three groups: the cancelled/shipped/received statuses,
            // the three pending statuses, and any other status.
            if(infoVO.statusname.equals("已取消") || infoVO.statusname.equals("已发货") || infoVO.statusname.equals("已收货")){
                statusName.setTextColor(getResources().getColor(R.color.using_goods_status_name_color1));
            }else if(infoVO.statusname.equals("待确认") || infoVO.statusname.equals("待收货") || infoVO.statusname.equals("待发货")){
                statusName.setTextColor(getResources().getColor(R.color.using_goods_status_name_color2));
            }else {
                statusName.setTextColor(getResources().getColor(R.color.using_goods_status_name_color3));
            }

            // The listener is set again on every bind, so a recycled row opens the order it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddGoodsActivity.class);
                    // Detail mode is "2" when the list shows type "0" and "3" otherwise, judged
                    // from the tab current at click time.
                    if(flag.equals("0")){
                        intent.putExtra("flag","2");
                    }else {
                        intent.putExtra("flag","3");
                    }
                    intent.putExtra("orderid",infoVO.orderid);
                    intent.putExtra("title","领用详情");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * The parameter shadows the field of the same name; callers always pass the field.
     */
    private void queryGoodsList(String flag) {
        Map<String, Object> params = new HashMap<>();
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("type", flag);
        // Captured so the callback knows which page its reply belongs to. Example: page 3 is
        // requested, then a tab switch sets page to 1; when the page-3 reply arrives empty, page
        // differs from requestPage, so page is left at 1.
        final int requestPage = page;

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_GOODS_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // The spinner is hidden on every reply, whether it came from a refresh or not.
                swipeRefreshLayout.setRefreshing(false);
                TypeToken<List<UsingGoodsInfoVO>> typeToken = new TypeToken<List<UsingGoodsInfoVO>>() {
                };
                List<UsingGoodsInfoVO> list = new Gson().fromJson(result, typeToken.getType());

                // Example: a 20-item reply for page 1 clears the 40 rows shown before and leaves
                // 20; a reply for page 2 appends to make 40.
                if (list != null && list.size() > 0) {
                    if (requestPage == 1 && mList != null && mList.size() != 0) {
                        mList.clear();
                    }
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page empties the list; an empty later page steps page back
                    // only if no newer request has changed it since.
                    if (requestPage == 1) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else if (page == requestPage) {
                        page--;
                    }
                    if (!isfresh) {
                        AppToast.show("暂无更多数据！");
                        isfresh = true;
                    }
                }
            }

            @Override
            public void doFail(String request) {
                // A failure clears or steps back like an empty reply but shows no toast.
                swipeRefreshLayout.setRefreshing(false);
                if (requestPage == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else if (page == requestPage) {
                    page--;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
