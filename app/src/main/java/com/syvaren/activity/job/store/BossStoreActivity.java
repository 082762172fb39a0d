/*
 * Shows the stores returned by the QUERY_STORE request in a list and lets the user open
 * CreateStoreActivity from the header. The list is loaded once in init, again after a
 * pull-to-refresh, and again when the create screen returns result 7112. queryStoreTask replaces
 * the whole contents of mList with each non-empty response. An empty or null response clears mList
 * and shows a toast. MyAdapter turns each store's type code into a label and shows its headcount.
 */
package com.syvaren.activity.job.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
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
 * 老板门店首页
 */
public class BossStoreActivity extends BaseActivity {

	/**
	 * Shared with MyAdapter. Each successful query either replaces it completely or clears it.
	 */
	private List<StoreInfoVO> mList = new ArrayList<StoreInfoVO>();
	private ListView mListView;
	private MyAdapter mAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_xlistview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("门店");//设置标题
		
        TextView moreText = (TextView) findViewById(R.id.head_more);
        moreText.setText("创建门店");
        moreText.setVisibility(View.VISIBLE);
        moreText.setOnClickListener(this);

		this.mListView = (ListView) findViewById(R.id.id_xlistView);
		// setDividerHeight takes pixels, so the gap between rows does not scale with screen
		// density.
		this.mListView.setDividerHeight(4);
		this.mAdapter = new MyAdapter(this, mList);
		this.mListView.setAdapter(mAdapter);
	    this.queryStoreTask();

		// 刷新
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// The reload is posted to run 2000 ms later on the thread that created this
				// Handler.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						queryStoreTask();
					}
				}, 2000);
				// Runs straight after the reload is scheduled, so the spinner hides about two
				// seconds before the query is even sent.
				swipeRefreshLayout.setRefreshing(false);//设置当前不在刷新状态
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
		case R.id.head_more:
			Intent intent = new Intent(this, CreateStoreActivity.class);
			// 7111 is the request code that onActivityResult checks for before reloading.
			startActivityForResult(intent, 7111);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 7112, which CreateStoreActivity sets after a successful save, triggers a
		// reload. Pressing back there returns the default cancelled result, so the list is left as
		// it was.
		if (requestCode==7111 && resultCode==7112) {
			queryStoreTask();
		}
	}

    
    private void queryStoreTask() {

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_STORE,new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<List<StoreInfoVO>> typeToken = new TypeToken<List<StoreInfoVO>>() {};
                // The body is expected to be a JSON array. A null result and an empty array both
                // take the else branch below.
                List<StoreInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                
                if (list!=null && list.size()>0) {
                	mList.clear();
                	mList.addAll(list);
                	mAdapter.notifyDataSetChanged();
				}else {
					// Clearing on an empty response removes stores that an earlier load had shown.
					mList.clear();
					mAdapter.notifyDataSetChanged();
					AppToast.show("暂无更多数据！");
				}
                
            }

            @Override
            public void doFail(String message) {
            }
        });
    }
    
    private class MyAdapter extends SimpleBaseAdapter<StoreInfoVO> {

        public MyAdapter(Context context, List<StoreInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_boss_store;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final StoreInfoVO vo = getItem(position);

            TextView nameText = holder.getView(R.id.item_store_storename);
            TextView typeText = holder.getView(R.id.item_store_type);
            TextView numText = holder.getView(R.id.item_store_beautynum);
            nameText.setText(vo.storename);
            
            String type = "";
            // Uses the same code-to-label pairs as CreateStoreActivity's typeIDs and typeNames.
            // Any other code leaves the label empty.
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
            typeText.setText(type);
        	
            // For example, a beautynum of 5 is shown as "5人".
            numText.setText(vo.beautynum+"人");
            
            return convertView;
        }

    }

}
