/*
 * Shows the cards held by one customer in a list, loaded from the server for the customer id
 * passed in the fragment arguments. Master users and users of type "S1213" can also add and delete
 * cards. onCreateView reads the id, and init binds the adapter to mList and starts the list query;
 * the query's callback refills mList in place and notifies the adapter. The add and delete
 * requests post to the same save command with different "code" values, and each reloads the list
 * on success. Reloads also follow a preference flag read in onResume and a result of 2 from the
 * remark screen.
 */
package com.syvaren.fragment.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.custom.CardDetailActivity;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.appointment.BookerActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.card.CardInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardListFragment extends Fragment {
	private ListView mListView;
	/**
	 * Customer id sent with every request here; it stays null when the arguments carry no
	 * "custid".
	 */
	private String custid;
	/**
	 * One wait dialog shared by all three requests; it is built on first use and reused after
	 * that.
	 */
	public WaitDialog loading = null;
	/**
	 * Backing list that the adapter shows; the list query clears and refills it in place rather
	 * than replacing it, so the adapter keeps the same reference.
	 */
	public List<CardInfoVO> mList = new ArrayList<CardInfoVO>();
	private CardListAdapter mAdapter;
	private RelativeLayout addLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_list, container,
				false);
		// Reads "custid" only when it is non-null, so a missing key leaves the field as it was.
		if (getArguments().getString("custid") != null) {
			custid = getArguments().getString("custid");
		}
		init(view);
		return view;
	}

	private void init(View view) {
		mListView = (ListView) view.findViewById(R.id.id_card_listview);
		// When mList is empty, the list shows the id_nothing view in its place.
		mListView.setEmptyView(view.findViewById(R.id.id_nothing));
		mAdapter = new CardListAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		addLayout = (RelativeLayout) view.findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itent = new Intent(getActivity(), PriceListActivity.class);
				// Tells PriceListActivity which screen opened it.
				itent.putExtra("activity", "CardListFragment");
				startActivity(itent);
			}
		});
		
		// The same two user types are checked again before the long-press delete, so only these
		// users see the add row.
		if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals("S1213")) {
			addLayout.setVisibility(View.VISIBLE);
		} else {
			addLayout.setVisibility(View.GONE);
		}
		execAsynQueryInfoTask();
	}

	/**
	 * Loads this customer's cards and shows them. It is also the refresh step that add, delete,
	 * onResume and onActivityResult rely on.
	 */
	public void execAsynQueryInfoTask() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		final String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(getActivity(), token,
				BeauticianCommand.QUERY_CUSTOM_CARD_LIST, params,
				new HttpClientBase.ResultCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(getActivity(), loading);
						// 调接口处理json
						TypeToken<List<CardInfoVO>> token = new TypeToken<List<CardInfoVO>>() {
						};
						// Gson parses the response as a JSON array of cards; a null result leaves
						// the list empty after the clear below.
						List<CardInfoVO> list = new Gson().fromJson(result,token.getType());
						mList.clear();
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(getActivity(), loading);
					}

				});
	}

	/**
	 * Deletes one card entry by sending code 4 with its detail id to the save command, then
	 * reloads the list. Only the delete confirmation in the adapter calls it.
	 */
	private void execAsynQueryInfoTask(String accountDetailId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		params.put("code", 4);
		params.put("accountDetailId", accountDetailId);
		final String token = AppContext.getContext().getToken();

		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);

		HttpClientBase.postAsyn(getActivity(), token,
				BeauticianCommand.SAVE_CUSTOM_MANAGER, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(getActivity(), loading);
						AppToast.show("删除成功");
						execAsynQueryInfoTask();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(getActivity(), loading);
					}

				});
	}

	/**
	 * Adds goods to this customer by sending code 1 to the save command, then reloads the list on
	 * success.
	 */
	public void execAsynQueryInfoTask(int istype, List<String> goodsId,
			String mode) {
		// Removes duplicate ids from the caller's own list and keeps each first occurrence. The
		// inner loop walks backward, so removing index j never shifts an index it has yet to
		// check. Example: [a,b,a,c,b] becomes [a,b,c].
		for (int i = 0; i < goodsId.size(); i++) {
			for (int j = goodsId.size() - 1; j > i; j--) {
				if (goodsId.get(i).equals(goodsId.get(j))) {
					goodsId.remove(j);
				}
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		params.put("code", 1);
		params.put("goodsIds", goodsId);
		params.put("mode", mode);
		// istype 1 sends type 0 and istype 2 sends type 1; any other value leaves "type" out of
		// the request.
		if (istype == 1) {
			params.put("type", 0);
		} else if (istype == 2) {
			params.put("type", 1);
		}
		final String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);

		HttpClientBase.postAsyn(getActivity(), token,
				BeauticianCommand.SAVE_CUSTOM_MANAGER, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(getActivity(), loading);
						AppToast.show("添加成功");
						execAsynQueryInfoTask();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(getActivity(), loading);
					}

				});
	}

	/**
	 * Binds each CardInfoVO to an item_card row and attaches the row's click, long-press and
	 * remark actions.
	 */
	public class CardListAdapter extends SimpleBaseAdapter<CardInfoVO> {

		public CardListAdapter(Context context, List<CardInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_card;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			
			final CardInfoVO vo = getItem(position);
			LinearLayout longChilk = (LinearLayout) holder.getView(R.id.longChilk);
			LinearLayout cardDetail = (LinearLayout) holder.getView(R.id.cardDetail);
			LinearLayout remarkLayout = (LinearLayout) holder.getView(R.id.id_card_remark_layout);
			LinearLayout totalLayout = (LinearLayout) holder.getView(R.id.id_card_total_layout);
			LinearLayout balanceLayout = (LinearLayout) holder.getView(R.id.id_card_balance_layout);
			final View cardLine = holder.getView(R.id.id_card_total_line);
			final View balanceLine = holder.getView(R.id.id_card_balance_line);
			TextView nameTitleText = (TextView) holder.getView(R.id.id_card_name_title);
			final TextView nameText = (TextView) holder.getView(R.id.id_card_name);
			TextView typeTitleText = (TextView) holder.getView(R.id.id_card_type_title);
			TextView typeText = (TextView) holder.getView(R.id.id_card_type);
			TextView priceText = (TextView) holder.getView(R.id.id_card_price);
			TextView totalText = (TextView) holder.getView(R.id.id_card_total);
			TextView balanceText = (TextView) holder.getView(R.id.id_card_balance);
			TextView usedTime = (TextView) holder.getView(R.id.used_time);
			final TextView remark = (TextView) holder.getView(R.id.id_card_remark);	
			
			// Both branches set the same buy-type text; only the name label differs for goods type
			// "S2502".
			if(vo.goodstype.equals("S2502")){
				nameTitleText.setText("会员卡:");
				typeTitleText.setText("购买方式:");
				typeText.setText(vo.buytype);
			}else{
				nameTitleText.setText("名称:");
				typeTitleText.setText("购买方式:");
				typeText.setText(vo.buytype);
			}
			
			nameText.setText(vo.name);		
			priceText.setText(vo.buyamount + "元");
			if (vo.remark == null) {
				remarkLayout.setVisibility(View.VISIBLE);
				remark.setText("");
			} else {
				remarkLayout.setVisibility(View.VISIBLE);
				remark.setText(vo.remark);
			}
			// Types "S2502" and "S2507" hide the count rows and their divider lines. Every other
			// type shows them. A recycled row can hold either state, so both branches set
			// visibility.
			if (vo.goodstype.equals("S2502")||vo.goodstype.equals("S2507")) {
				totalLayout.setVisibility(View.GONE);
				balanceLayout.setVisibility(View.GONE);
				cardLine.setVisibility(View.GONE);
				balanceLine.setVisibility(View.GONE);
			} else {
				totalLayout.setVisibility(View.VISIBLE);
				balanceLayout.setVisibility(View.VISIBLE);
				cardLine.setVisibility(View.VISIBLE);
				balanceLine.setVisibility(View.VISIBLE);
				// A times value of "-99" is shown as "无限" instead of a count.
				totalText.setText(vo.times.equals("-99") ? "无限" : vo.times
						+ "次");
				// For the "无限" case, the balance row is relabelled "已用次数" and shows lefttimes
				// minus 99; for example, lefttimes 104 shows "5次". Otherwise it shows lefttimes
				// under "剩余次数".
				if (totalText.getText().toString().equals("无限")) {
					usedTime.setText("已用次数");
					balanceText.setText((vo.lefttimes - 99) + "次");
				} else {
					usedTime.setText("剩余次数");
					balanceText.setText(vo.lefttimes + "次");
				}
			}
			
			// The right arrow marks rows that open a detail screen; "S2502" rows get no arrow, and
			// their detail click below does nothing.
			if(vo.goodstype.equals("S2502")){
				nameText.setCompoundDrawables(null, null, null, null);
			}else{
				Drawable image = AppContext.getContext().getResources().getDrawable(R.drawable.arrow_right);
				// setCompoundDrawables draws nothing unless the bounds are set, so they are set
				// from the drawable's minimum size.
				image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());				
				nameText.setCompoundDrawables(null, null, image, null);
			}			
			remarkLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Users for whom AppUtil.isBeauty() is true get a toast and cannot edit the
					// remark.
					if (AppUtil.isBeauty()) {// 若为美容师，该绑定失效
						 	AppToast.show("该角色无法修改");
					} else { 
					 	Intent intent = new Intent(getActivity(), BookerActivity.class);
						intent.putExtra("remark", remark.getText().toString());
						intent.putExtra("id", vo.detailid);
						// Request code 1 is matched in onActivityResult, which reloads the list
						// when the remark screen returns 2.
						startActivityForResult(intent, 1);
					}
				}
			});
			
			cardDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(vo.goodstype.equals("S2502")){
						
					}else{
						Intent intent = new Intent(getActivity(),CardDetailActivity.class);
						intent.putExtra("custid", custid);
						intent.putExtra("detailid", vo.detailid);
						// The goods type is passed under the key "VIP".
						intent.putExtra("VIP", vo.goodstype);
						startActivity(intent);
					}
				}
			});
			
			longChilk.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The delete dialog opens only for the same user types that can see the add
					// row; for other users the long press does nothing.
					if(AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())||AppContext.getContext().getUserType().equals("S1213")){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("确认删除吗");
						builder.setTitle("提示");
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Passes this row's detail id to the delete request, which reloads
								// the list once it succeeds.
								execAsynQueryInfoTask(vo.detailid);
							}
						});
						builder.create().show();
					}
					return false;
				}
			});
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen can set "upcard" to ask for a reload. The flag is cleared after the query
		// starts, so a later resume does not reload again.
		if (SPUtiles.getBoolean(getActivity(), "upcard")) {
			execAsynQueryInfoTask();
			SPUtiles.setBoolean(getActivity(), "upcard", false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1 && resultCode==2) {
			// Posting the reload to a Handler runs it on a later pass of the main loop rather than
			// inside the result callback.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {				
					execAsynQueryInfoTask();
				}
			});
		}
	}
}
