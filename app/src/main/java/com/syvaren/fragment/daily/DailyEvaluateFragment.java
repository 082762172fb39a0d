/*
 * Shows one daily report from the server (author head image, name, send time, content, like count
 * and comment list) and lets the user like it or post a comment. init wires the views, reads wrid
 * and sendtime from the hosting activity's intent and starts queryDailyTask. Each successful like
 * or comment from saveDailyTask triggers queryDailyTask again, so the screen is always rebuilt
 * from a fresh server reply and not patched locally. vo holds the last parsed reply, and mList is
 * the adapter's backing list, refilled by updateView.
 */
package com.syvaren.fragment.daily;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.daily.DailyCommentInfoVO;
import com.syvaren.vo.daily.DailyDetailInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyEvaluateFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Sent as "type" to EXAM_DAILY. Only TYPE_EVALUATE also sends "content".
	 */
	private static final int TYPE_EVALUATE = 0;
	private static final int TYPE_SUPPORT = 1;
	
	private View mView;
	private NoScrollListView mListView;
	private EditText commentEdit;
	private TextView supportText;
	private ScrollView mScrollView;
	private DailyDetailInfoVO vo;
	private MyAdapter mAdapter;
	/**
	 * The adapter keeps this same list object, so updateView clears and refills it instead of
	 * assigning a new list.
	 */
	private List<DailyCommentInfoVO> mList = new ArrayList<DailyCommentInfoVO>();
	
	/**
	 * Created lazily on the first query and reused by every later one.
	 */
	public WaitDialog loading = null; 
	private String wrid;
	private String sendtime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_daily_evaluate, container, false);
		init();
		return mView;
	}

	private void init() {
		mView.findViewById(R.id.id_daily_evaluate_confirm).setOnClickListener(this);
		supportText = (TextView) mView.findViewById(R.id.id_daily_evaluate_support);
		supportText.setOnClickListener(this);
		// Both values come from the activity's intent, not from fragment arguments, and are sent
		// with every request.
		wrid = getActivity().getIntent().getStringExtra("wrid");
		sendtime = getActivity().getIntent().getStringExtra("sendtime");
		mScrollView = (ScrollView) mView.findViewById(R.id.id_daily_evaluate_scroll);
		mListView = (NoScrollListView) mView.findViewById(R.id.id_daily_evaluate_comment_list);
		mAdapter = new MyAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		commentEdit = (EditText) mView.findViewById(R.id.id_daily_evaluate_evaluate);
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// The first load passes false, so the scroll view stays where it is.
		queryDailyTask(false);
	}
	
	/**
	 * Needs vo set by a successful query. The liked icon is only ever set, never cleared, and only
	 * when issupport is "Y".
	 */
	private void updateView() {
		CircleImageView headImage = (CircleImageView) mView.findViewById(R.id.id_daily_evaluate_head);
		Picasso.with(getActivity())
		.load(AppUtil.getBeautyHeadImgUrl(vo.beautid))
		.error(R.drawable.my_head).placeholder(R.drawable.my_head)
		.into(headImage);
		((TextView)mView.findViewById(R.id.id_daily_evaluate_name)).setText(vo.beautname);
		((TextView)mView.findViewById(R.id.id_daily_evaluate_sendtime)).setText(vo.sendtime);
		((TextView)mView.findViewById(R.id.id_daily_evaluate_content)).setText(vo.content);
		// For example, a support of 5 shows "赞  5".
		supportText.setText("赞  " + vo.support);
		if (vo.issupport.equals("Y")) {
			Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			supportText.setCompoundDrawables(drawable, null, null, null);
		}
		((TextView)mView.findViewById(R.id.id_daily_evaluate_comment)).setText("评论  " + vo.comment.size());
		mList.clear();
		mList.addAll(vo.comment);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			getActivity().finish();
			break;
		case R.id.id_daily_evaluate_support:
			if (vo == null) {
				return;
			}
			// "Y" means already liked, so nothing is sent. Only "N" sends a like, and any other
			// value does nothing.
			switch (vo.issupport) {
			case "Y":
				break;

			case "N":
				saveDailyTask(TYPE_SUPPORT, null);
				break;
			}
			break;
		case R.id.id_daily_evaluate_confirm:
			confirmEvaluate();
			break;
		}
	}
	
	private void confirmEvaluate() {
		String evaluate = commentEdit.getText().toString();
		// Blank text only shows a toast; nothing is sent and the field keeps its text.
		if (StringUtil.isBlank(evaluate)) {
			AppToast.show("评论内容不能为空白");
		} else {
			saveDailyTask(TYPE_EVALUATE, evaluate);
		}
	}
	
	private void saveDailyTask(final int type,String content){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wrid", wrid);
		params.put("type", type);
		if (type == TYPE_EVALUATE) {
			params.put("content", content);
		}
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(),
				token, BeauticianCommand.EXAM_DAILY, params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String request) {
						// A reply after the fragment is detached is dropped, since its views may
						// be gone.
						if (!isAdded()) {
							return;
						}
						commentEdit.setText("");
						commentEdit.clearFocus();
						// After a comment the reload scrolls to the end, where the new comment
						// appears. After a like it does not scroll.
						queryDailyTask(type == TYPE_EVALUATE);
					}

					// On failure the typed comment stays in the field and no reload happens.
					@Override
					public void doFail(String request) {

					}
				});
	}
	
	/**
	 * Shows the wait dialog, posts QUERY_DAILY and, on success, parses the reply into vo and
	 * redraws. isBottom asks for a scroll to the end once the list is filled.
	 */
	private void queryDailyTask(final boolean isBottom) {
		if(loading==null){
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "0");
		params.put("sendtime", sendtime);
		params.put("wrid", wrid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_DAILY, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String request) {
				// The dialog is closed before parsing, so a parse failure or a null vo in
				// updateView does not leave it showing. A reply after the screen has gone shows
				// nothing.
				WaitDialog.dismiss(getActivity(), loading);
				if (!isAdded()) {
					return;
				}
				TypeToken<DailyDetailInfoVO> type = new TypeToken<DailyDetailInfoVO>() {};
				Gson gson = new Gson();
				vo = gson.fromJson(request, type.getType());
				updateView();
				if (isBottom) {
					// Runs after updateView, so the scroll height already includes the new
					// comments.
					mScrollView.fullScroll(View.FOCUS_DOWN);
				}
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(getActivity(), loading);
			}
		});
	}
	
	private class MyAdapter extends SimpleBaseAdapter<DailyCommentInfoVO> {

		public MyAdapter(Context context, List<DailyCommentInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_daily_evaluate;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			DailyCommentInfoVO vo =  getItem(position);
			CircleImageView headImage = (CircleImageView) holder.getView(R.id.id_daily_comment_head);
			Picasso.with(context)
			.load(AppUtil.getBeautyHeadImgUrl(vo.commentator))
			.error(R.drawable.my_head).placeholder(R.drawable.my_head)
			.into(headImage);
			TextView nameText = (TextView) holder.getView(R.id.id_daily_comment_name);
			TextView contentText = (TextView) holder.getView(R.id.id_daily_comment_content);
			TextView timeText = (TextView) holder.getView(R.id.id_daily_comment_time);
			nameText.setText(vo.commentatorname);
			
			contentText.setText(vo.content);
			timeText.setText(vo.commenttime);
			return convertView;
		}
		
	}
	
}
