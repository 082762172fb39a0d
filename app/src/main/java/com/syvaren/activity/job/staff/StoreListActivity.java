/*
 * Lists stores for staff management and opens the staff list of the store the user taps. For the
 * Master user type the stores are fetched from the server; for other users they are copied from
 * the logged-in user's profile. All rows come from mList, which queryStoreTask replaces when the
 * server answers. Tapping a row opens StaffListActivity with that store and queryManager "N", and
 * the edit icon opens CreateStoreActivity with the store. A result of 7112 for request 7111
 * reloads the list, and pulling down reloads it two seconds later.
 */
package com.syvaren.activity.job.staff;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.syvaren.activity.job.store.CreateStoreActivity;
import com.syvaren.apputil.AppConst;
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
 * 员工管理 -- 门店列表
 */
public class StoreListActivity extends BaseActivity {

    private MyAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private List<StoreInfoVO> mList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xlistview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("门店");

        //找到组件
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
        mListView = (ListView) findViewById(R.id.id_xlistView);
        //加载数据
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Only Master users trigger a server query here; the others see the stores stored in their
        // profile.
        if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            //设置标题栏
            TextView head_more = (TextView) findViewById(R.id.head_more);
            Drawable addImg = getResources().getDrawable(R.drawable.store_add);
            addImg.setBounds(0, 0, addImg.getMinimumWidth(), addImg.getMinimumHeight());
            head_more.setCompoundDrawables(addImg, null, null, null);
            // The add icon and its click listener are prepared, but the view is set to GONE.
            head_more.setVisibility(View.GONE);
            head_more.setOnClickListener(this);
            //获取服务器数据
            queryStoreTask();
        } else {
            // No request is made for these users, though pulling down still calls queryStoreTask,
            // whose answer then replaces this copied list.
            List<StoreInfoVO> storeList = AppContext.getContext().getUserVO().storeList;
            mList.addAll(storeList);
        }

        //设置下拉更新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The spinner is hidden at once, not when data arrives; the query runs 2000 ms later
            // through a Handler created on this thread.
            @Override
            public void onRefresh() {
                //设置定时器 2 秒后刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //请求刷新数据
                        queryStoreTask();
                    }
                }, 2000);
                //隐藏刷新状态
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        /*
            ListView 滚动监听
         */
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
            case R.id.navBack: {
                this.finish();
                break;
            }
            case R.id.head_more: {
                Intent intent = new Intent(this, CreateStoreActivity.class);
                startActivityForResult(intent, 7111);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Creating and editing a store both use request code 7111, so a 7112 result from either
        // one reloads the list.
        if (req == 7111 && res == 7112) {
            queryStoreTask();
        }
    }

    private void queryStoreTask() {
        String token = AppContext.getContext().getToken();
        // Sends no parameters and shows no loading dialog, unlike the staff screen's requests.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STORE, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                //初始化一个TypeToken的子类对象
                TypeToken<List<StoreInfoVO>> typeToken = new TypeToken<List<StoreInfoVO>>() {
                };
                //通过fromJson方法解析
                List<StoreInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                //判断是否有数据
                if (list != null && list.size() > 0) {
                    //添加信息
                    mList.clear();
                    // A non-empty answer replaces every row, e.g. two stores on screen and three
                    // returned gives three rows.
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty answer clears the rows and shows a toast; a failed request
                    // leaves the rows unchanged.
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
            final StoreInfoVO vo = getItem(position);
            //找到布局
            TextView storename = (TextView) holder.getView(R.id.window_item_store_name);
            TextView storetype = (TextView) holder.getView(R.id.window_item_store_type);
            ImageView modifyButton = (ImageView) holder.getView(R.id.window_item_store_modify);
            //设置布局
            storename.setText(vo.storename);
            // DMLX02, DMLX03 and DMLX04 are shown as 总店, 分店 and 加盟店; any other type code shows an
            // empty label.
            String type = "";
            switch (vo.type) {
                case "DMLX02":
                    type = "总店";
                    break;
                case "DMLX03":
                    type = "分店";
                    break;
                case "DMLX04":
                    type = "加盟店";
                    break;
                default:
                    break;
            }
            storetype.setText(type);
            //绑定监听
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen gets the row's store and uses request code 7111, so a save
                    // returning 7112 reloads the list.
                    Intent intent = new Intent(StoreListActivity.this, CreateStoreActivity.class);
                    intent.putExtra("vo", vo);
                    startActivityForResult(intent, 7111);
                }
            });
            //点击走详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoreListActivity.this, StaffListActivity.class);
                    intent.putExtra("vo", vo);
                    // This screen always asks the staff list for queryManager "N".
                    intent.putExtra("queryManager", "N");
                    startActivity(intent);
                }
            });
            //返回数据
            return convertView;
        }
    }

}
