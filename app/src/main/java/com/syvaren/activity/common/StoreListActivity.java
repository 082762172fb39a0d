/*
 * Shows the logged-in user's stores in a pull-to-refresh list, filled first from the cached user
 * object and reloaded from the server on refresh or after an edit returns. The "source" extra
 * fixes the mode for the whole screen: in mode "0" each row opens QueryAllCustomActivity for that
 * store, and in any other mode each row shows a modify icon that opens CreateStoreActivity for
 * result. Reloads clear and refill the list object that was handed to MyAdapter, then call
 * notifyDataSetChanged.
 */
package com.syvaren.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.custom.QueryAllCustomActivity;
import com.syvaren.activity.job.store.CreateStoreActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用部分 - 门店列表
 */
public class StoreListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Created once and passed to MyAdapter in init; every later update clears and refills this
     * same object instead of assigning a new list.
     */
    private List<StoreInfoVO> mList = new ArrayList<StoreInfoVO>();
    private String source = "0";//0查询门店所有客户，其他可修改门店信息

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xlistview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.head_title)).setText("门店");
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swrl);
        mListView = (ListView) this.findViewById(R.id.id_xlistView);
        mAdapter = new MyAdapter(StoreListActivity.this, mList);
        mListView.setAdapter(mAdapter);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Falls back to "0" when the extra is absent, so a caller that passes no source gets the
        // customer-browsing mode; getExtras() is dereferenced directly, so the launching Intent
        // must carry some extras.
        source = bundle.getString("source") != null ? bundle.getString("source") : "0";

        // The first rows come from the cached user object, so the screen fills without a request;
        // the server is queried only on pull-to-refresh or after an edit returns.
        List<StoreInfoVO> storeList = AppContext.getContext().getUserVO().storeList;
        mList.addAll(storeList);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The query runs two seconds after the pull, while the spinner is hidden right
                // after scheduling, so the indicator does not track the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryStoreTask();
                    }
                }, 2000);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // 7111 is the request code used when the modify icon opens CreateStoreActivity; the list
        // reloads only when that screen finishes with result 7112, and any other result keeps the
        // current rows.
        if (req == 7111 && res == 7112) {
            queryStoreTask();
        }
    }

    //查询当前用户所在门店
    private void queryStoreTask() {
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STORE, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // The anonymous TypeToken subclass keeps the generic List<StoreInfoVO> type, so
                // Gson builds StoreInfoVO elements instead of untyped maps.
                TypeToken<List<StoreInfoVO>> token = new TypeToken<List<StoreInfoVO>>() {
                };
                List<StoreInfoVO> list = new Gson().fromJson(result, token.getType());
                // A null result and an empty array are handled alike: the list is cleared and a
                // toast is shown, so old stores do not remain after the server returns nothing.
                if (list != null && list.size() > 0) {
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    AppToast.show("暂无更多数据！");
                }
            }

            @Override
            public void doFail(String request) {

            }
        });
    }

    //门店列表适配器
    private class MyAdapter extends SimpleBaseAdapter<StoreInfoVO> {

        public MyAdapter(Context context, List<StoreInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_store;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // vo is final so the click listeners below can capture it; each listener acts on the
            // store of the row it was bound to.
            final StoreInfoVO vo = getItem(position);
            TextView nameText = (TextView) holder.getView(R.id.window_item_store_name);
            TextView typeText = (TextView) holder.getView(R.id.window_item_store_type);
            // source is not changed after init, so every row uses one mode: "0" shows the more
            // icon that browses the store's customers, and any other value shows the modify icon.
            if (source.equals("0")) {
                ImageView moreImg = (ImageView) holder.getView(R.id.window_item_store_more);
                moreImg.setVisibility(View.VISIBLE);
                moreImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("storeid", vo.storeid);
                        intent.setClass(StoreListActivity.this, QueryAllCustomActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                ImageView modifyImg = (ImageView) holder.getView(R.id.window_item_store_modify);
                modifyImg.setVisibility(View.VISIBLE);
                modifyImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StoreListActivity.this, CreateStoreActivity.class);
                        intent.putExtra("vo", vo);
                        // The whole StoreInfoVO goes to the editor as the "vo" extra;
                        // onActivityResult reloads the list when the editor reports 7112.
                        startActivityForResult(intent, 7111);
                    }
                });
            }
            nameText.setText(vo.storename);
            // Codes outside the three cases leave this empty, so for example a type of "DMLX01"
            // shows a blank type label.
            String type = "";
            switch (vo.type) {
                case "DMLX02"://总店
                    type = "总店";
                    break;
                case "DMLX03"://分店
                    type = "分店";
                    break;
                case "DMLX04"://加盟店
                    type = "加盟店";
                    break;
            }
            typeText.setText(type);
            // Tapping the row only navigates in mode "0", repeating the more icon's action; in the
            // other mode only the modify icon responds.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (source.equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("storeid", vo.storeid);
                        intent.setClass(StoreListActivity.this, QueryAllCustomActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
