/*
 * Shows a paged feed of news groups with pull-to-refresh and load-more on scroll. queryNewsTask
 * posts the current page and rows; page 1 replaces mList, and later pages append to it. The
 * refresh gesture resets page to 1, and reaching the last row while idle increments it, both after
 * a one-second delay. Each group row shows its first article as a header and the remaining ones in
 * a nested list. Tapping any article opens StudyWebViewActivity and reports the click through
 * markNewsCilckTimesTask.
 */
package com.syvaren.activity.today.news;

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
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.study.StudyWebViewActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollListView;
import com.syvaren.vo.today.news.NewsGroupInfoVO;
import com.syvaren.vo.today.news.NewsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayNewsActivity extends BaseActivity {
	
	/**
	 * The page number is 1-based; it is reset to 1 on refresh, raised when the list is scrolled to
	 * the end, and lowered again when a later page comes back empty.
	 */
	private int page = 1;
	/**
	 * Number of groups requested per page.
	 */
	private int rows = 4;
	
	private ListView mListView;
	private GroupAdapter mAdapter;
	private List<NewsGroupInfoVO> mList = new ArrayList<NewsGroupInfoVO>();
	private SwipeRefreshLayout swipeRefreshLayout;// 刷新布局
	private boolean isfresh;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_today_news;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		((TextView) findViewById(R.id.head_title)).setText("今日动态");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
		
		mListView = (ListView) findViewById(R.id.id_news_listView);
		mAdapter = new GroupAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		
		queryNewsTask();
		
		// 下拉刷新
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// The page is reset at once, but the query runs a second later; the spinner is
				// hidden straight away, without waiting for the response.
				page = 1;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isfresh = false;
						queryNewsTask();
					}
				}, 1000);
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		// 上拉加载更多
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Load-more fires only when the scroll stops with the last item visible; for
					// example, with 8 rows the last visible position must be 7.
					if (view.getLastVisiblePosition() < view.getCount() - 1)
						break;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// The page is raised inside the delayed task, so the value sent is the
							// new page.
							page ++;
							queryNewsTask();
						}
					}, 1000);
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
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

	private void gotoWebViewActivity(NewsInfoVO vo){
		Intent intent = new Intent(this,StudyWebViewActivity.class);
		intent.putExtra("vo", vo);
		startActivity(intent);
		// The click is reported after the new activity is started, and the response is ignored
		// either way.
		markNewsCilckTimesTask(vo.acid);
	}

	private void queryNewsTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("rows", rows);
		
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_NEWS, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						
						TypeToken<List<NewsGroupInfoVO>> token = new TypeToken<List<NewsGroupInfoVO>>() {};
						List<NewsGroupInfoVO> list = new Gson().fromJson(result, token.getType());
						
						// An empty or null first page leaves the current list untouched and shows
						// no message.
						if(page == 1){
							if(list != null && list.size() > 0){
								mList.clear();
								for(NewsGroupInfoVO lvo:list){
									// Inserting each group at index 0 reverses the server order; a
									// response of A, B, C is stored as C, B, A.
									mList.add(0,lvo);
								}
								
								mAdapter.notifyDataSetChanged();
								// Jumps to position size+1 at 136 pixels from the top; with 4
								// groups that is position 5.
								if(list.size() > 0)
									mListView.setSelectionFromTop(list.size()+1,136);
							}
						}else if(list != null && list.size() > 0){
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}else{
							// The page is rolled back so the next scroll to the end asks for the
							// same page again instead of skipping it.
							page--;
							AppToast.show("暂无更多数据！");
						}
					}

					@Override
					public void doFail(String request) {
					}
				});
	}
	
	private void markNewsCilckTimesTask(String acid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("acid", acid);
		
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token, BeauticianCommand.NEWS_CILCK_TIMES, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {

					}

					@Override
					public void doFail(String request) {

					}
				});
	}
	
	
	/**
	 * Row adapter for a group's articles after the first; each row shows the summary and image,
	 * and tapping it opens that article.
	 */
	private class NewsAdapter extends SimpleBaseAdapter<NewsInfoVO> {
		public NewsAdapter(Context context, List<NewsInfoVO> data) {
			super(context, data);
		}
		@Override
		public int getItemResource() {
			return R.layout.item_news_list_other;
		}
		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final NewsInfoVO vo = getItem(position);
			TextView summaryText = (TextView) holder.getView(R.id.item_news_list_summary);
			ImageView imgView = (ImageView) holder.getView(R.id.item_news_list_img);
			summaryText.setText(vo.summary);
			Picasso.with(context).load(vo.img)
			.into(imgView);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoWebViewActivity(vo);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * One row per news group. The group's first article fills the header, and any others are given
	 * to a new NewsAdapter on the nested list each time the row is bound.
	 */
	private class GroupAdapter extends SimpleBaseAdapter<NewsGroupInfoVO> {
		public GroupAdapter(Context context, List<NewsGroupInfoVO> data) {
			super(context, data);
		}
		@Override
		public int getItemResource() {
			return R.layout.item_news_group;
		}
		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final NewsGroupInfoVO groupVO = getItem(position);
			
			TextView timeText = (TextView) holder.getView(R.id.item_news_time);
			View firstView = (View) holder.getView(R.id.item_news_first);
			View firstLineView = (View) holder.getView(R.id.item_news_first_line);
			TextView titleText = (TextView) holder.getView(R.id.item_news_list_title);
			TextView authorText = (TextView) holder.getView(R.id.item_news_list_author);
			ImageView imgView = (ImageView) holder.getView(R.id.item_news_list_img);
			TextView detailText = (TextView) holder.getView(R.id.item_news_list_detail);
			NoScrollListView listview = (NoScrollListView) holder.getView(R.id.item_news_listView);
			
			// With an empty article list the title, author and image are left as they are and only
			// the time is set.
			if(groupVO.list.size() > 0){
				NewsInfoVO fvo = groupVO.list.get(0);
				titleText.setText(fvo.title);
				authorText.setText(fvo.author);
				Picasso.with(context).load(fvo.img)
				.into(imgView);
			}
			timeText.setText(groupVO.publishtime);
			
			// With two or more articles, entries from index 1 onward go into the nested list; for
			// example, 3 articles give a nested list of 2.
			if(groupVO.list.size() > 1){
				listview.setVisibility(View.VISIBLE);
				firstLineView.setVisibility(View.VISIBLE);
				detailText.setVisibility(View.GONE);
				
				List<NewsInfoVO> list = new ArrayList<NewsInfoVO>();
				for(int i=1;i< groupVO.list.size();i++){
					list.add(groupVO.list.get(i));
				}
				
				NewsAdapter mAdapter = new NewsAdapter(context,list);
				listview.setAdapter(mAdapter);
			}else{
				listview.setVisibility(View.GONE);
				firstLineView.setVisibility(View.GONE);
				detailText.setVisibility(View.VISIBLE);
			}
			firstView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the header opens the first article, or shows a warning when the
					// group has no articles.
					if(groupVO.list.size() > 0)
						gotoWebViewActivity(groupVO.list.get(0));
					else
						AppToast.show("该动态异常，请检查是否有误");
				}
			});
			return convertView;
		}
	}
}
