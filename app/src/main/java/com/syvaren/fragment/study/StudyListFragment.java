/*
 * Articles live in mList, which the adapter shares. queryNewsTask fetches grouped results,
 * flattens every group into that list and refreshes the adapter. The fields category, page and
 * loading carry the paging state between calls. The scroll listener reuses the current category
 * with more=true, and loading keeps it from firing a second request while one is pending.
 * Prefetched JSON from the arguments fills the list without a request.
 */
package com.syvaren.fragment.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.syvaren.activity.job.study.StudyWebViewActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.today.news.NewsGroupInfoVO;
import com.syvaren.vo.today.news.NewsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The article list of one study channel ("601" 美软助手, "603" 专业学堂), paged by scrolling to the
 * end. queryNewsTask picks a category of the channel (1601-1606, 0 for all). An article opens
 * StudyWebViewActivity. A list already fetched by the host comes in as JSON and is shown first.
 */
public class StudyListFragment extends Fragment {

	private static final String ARG_CHANNEL = "channel";
	private static final String ARG_JSON = "json";
	/**
	 * The page size, sent as rows with every request.
	 */
	private static final int ROWS = 10;

	private List<NewsInfoVO> mList = new ArrayList<NewsInfoVO>();
	private MyAdapter mAdapter;
	private int category;
	/**
	 * The 1-based page last asked for. It is raised before the request and lowered again when a
	 * next page fails or comes back empty.
	 */
	private int page = 1;
	private boolean loading;

	public static StudyListFragment newInstance(String channel, String json) {
		StudyListFragment fragment = new StudyListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CHANNEL, channel);
		args.putString(ARG_JSON, json);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		mAdapter = new MyAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsInfoVO vo = mList.get(position);
				Intent intent = new Intent(getActivity(), StudyWebViewActivity.class);
				intent.putExtra("vo", vo);
				intent.putExtra("title", vo.title);
				intent.putExtra("className", vo.channelname);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row in view and no request
				// pending. For example, with 20 rows shown, last visible position 19 asks for page
				// 3.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mList.size() - 1 && !loading) {
					queryNewsTask(category, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		String json = getArguments().getString(ARG_JSON);
		List<NewsInfoVO> prefetched = null;
		if (!StringUtil.isBlank(json)) {
			try {
				// The host's JSON is a flat list of articles, unlike the grouped server answer.
				// Malformed JSON (JsonSyntaxException is a JsonParseException) falls back to a
				// fresh request.
				prefetched = new Gson().fromJson(json, new TypeToken<List<NewsInfoVO>>() {}.getType());
			} catch (JsonParseException e) {
				prefetched = null;
			}
		}
		if (prefetched != null && prefetched.size() > 0) {
			// Shown without a request, so page stays 1 and category 0, and the first scroll to the
			// end asks for page 2 of all categories.
			mList.addAll(prefetched);
		} else {
			queryNewsTask(0, false);
		}
		return listView;
	}

	/**
	 * Loads the articles of a category; more=true appends the next page of the current list,
	 * more=false starts the category from its first page.
	 */
	public void queryNewsTask(int categoryCode, final boolean more) {
		category = categoryCode;
		// For example, on page 2 more=true asks for page 3, while a new category with more=false
		// goes back to page 1.
		page = more ? page + 1 : 1;
		loading = true;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("channel", getArguments().getString(ARG_CHANNEL));
		// 0 means all categories and sends no category parameter.
		if (categoryCode != 0) {
			params.put("category", categoryCode);
		}
		params.put("page", page);
		params.put("rows", ROWS);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_NEWS, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading = false;
				List<NewsGroupInfoVO> groups = new Gson().fromJson(result, new TypeToken<List<NewsGroupInfoVO>>() {}.getType());
				// A fresh category clears the old rows only once the answer arrives, so they stay
				// visible during the request.
				if (!more) {
					mList.clear();
				}
				int added = 0;
				if (groups != null) {
					for (NewsGroupInfoVO group : groups) {
						if (group.list != null) {
							mList.addAll(group.list);
							added += group.list.size();
						}
					}
				}
				// An empty next page undoes the increment, so the next scroll asks for the same
				// page again.
				if (more && added == 0) {
					page--;
					AppToast.show("暂无更多数据！");
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				loading = false;
				// A failed first page leaves page at 1; a failed next page is rolled back so it
				// can be retried.
				if (more) {
					page--;
				}
			}
		});
	}

	private class MyAdapter extends SimpleBaseAdapter<NewsInfoVO> {

		public MyAdapter(Context context, List<NewsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			NewsInfoVO vo = getItem(position);
			TextView titleText = holder.getView(android.R.id.text1);
			TextView summaryText = holder.getView(android.R.id.text2);
			titleText.setText(vo.title);
			summaryText.setText(vo.summary);
			return convertView;
		}
	}
}
