/*
 * Loads per-store appointment counts from the server and shows them as header totals plus one list
 * row per store. onCreateView runs init, which looks up the views and starts storeArrivalTask.
 * That task shows a wait dialog and posts an asynchronous query. On success the JSON is parsed
 * into dataList and update sums the counts and binds the list. The views must be assigned before
 * the request starts, because the callback writes to them through update.
 */
package com.syvaren.ui.fragment.boss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.appointment.BossDetailActivity;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.vo.appoint.OrgAppointVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.List;

public class BossMainFragment extends BaseFragment {

	/**
	 * Created on the first request and reused after that. Both callbacks dismiss it before doing
	 * anything else.
	 */
	public WaitDialog loading = null;
	
	private TextView curTotalView;
	private TextView curYmlTotalView;
	private TextView weekTotalView;
	private TextView weekYmlTotalView;
	private ListView listView;
	/**
	 * Stays null until a response parses, and while it is null update does nothing.
	 */
	private List<OrgAppointVO> dataList;
	
	
	private View progressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_boss_main, null);
		init(mainView);
		
		return mainView;
	}
	
	private void init(View mainView) {
		
		// This section is hidden every time the view is built.
		mainView.findViewById(R.id.id_lb_layout).setVisibility(View.GONE);

		progressView = mainView.findViewById(R.id.progress_bar);
		curTotalView = (TextView) mainView.findViewById(R.id.id_lb_booked_total);
		curYmlTotalView = (TextView) mainView.findViewById(R.id.id_lb_booked_yi);
		weekTotalView = (TextView) mainView.findViewById(R.id.id_lb_finish_total);
		weekYmlTotalView = (TextView) mainView.findViewById(R.id.id_lb_finish_yi);
		listView = (ListView) mainView.findViewById(R.id.id_lb_booked_listview);

		storeArrivalTask();
	}

	/**
	 * Adds each of the four counters over every row. For example, rows with cur_amount 3 and 5
	 * give curTotal 8. The two yml sums are wrapped in parentheses, so a sum of 2 shows as "(2)".
	 * An empty list shows zeros and binds an empty adapter.
	 */
	public void update(){
		if(dataList != null){
			int curYmlTotal = 0;
			int curTotal = 0;
			int weektotal = 0;
			int weekYmlTotal = 0;
			for(OrgAppointVO vo : dataList){
				curYmlTotal += vo.cur_yml_amount;
				curTotal += vo.cur_amount;
				weektotal += vo.week_amount;
				weekYmlTotal += vo.week_yml_amount;
			}
			curYmlTotalView.setText("("+curYmlTotal+")");
			curTotalView.setText(String.valueOf(curTotal));
			weekTotalView.setText(String.valueOf(weektotal));
			weekYmlTotalView.setText("("+weekYmlTotal+")");
			listView.setAdapter(new AppointsListAdapter(getActivity(), dataList));
		}
		
	}
	
	
	private void storeArrivalTask(){
		progressView.setVisibility(View.GONE);
		
		String token = AppContext.getContext().getToken();
		if (this.loading==null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_ORG_APPOINT, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(getActivity(), loading);
				TypeToken<List<OrgAppointVO>> token = new TypeToken<List<OrgAppointVO>>(){};
				// If parsing fails, the exception is swallowed and dataList keeps its previous
				// value, so update redraws the old data or does nothing.
				try {
					dataList = new Gson().fromJson(result, token.getType());
				} catch (Exception e) {
				}
				update();
			}
			@Override
			public void doFail(String request) {
				// A failed request only closes the dialog and leaves the current data and views as
				// they were.
				WaitDialog.dismiss(getActivity(), loading);
			}
		});
	}
	
	/**
	 * This is a non-static inner class so that rows can call the fragment's getActivity and
	 * startActivity.
	 */
	public class AppointsListAdapter extends SimpleBaseAdapter<OrgAppointVO> {

		public AppointsListAdapter( Context context, List<OrgAppointVO> originalList) {
			super(context, originalList);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_boss_main;
		}

		@Override
		public View getItemView(int position, View convertView,SimpleBaseAdapter<OrgAppointVO>.ViewHolder holder) {
			final OrgAppointVO vo = getItem(position);
			
			TextView storeNameView = holder.getView(R.id.id_lb_list_shop);
			storeNameView.setText(vo.storename);
			
			// cur_amount is shown as the number and also picks the status icon below.
			final int rate = vo.cur_amount;
			
			TextView rateView = holder.getView(R.id.id_lb_list_free);
			rateView.setText(String.valueOf(rate));
			
			
			TextView curView = holder.getView(R.id.id_lb_list_booked_total);
			// This view shows week_amount, while the view read below as weekView shows
			// month_amount.
			curView.setText(String.valueOf(vo.week_amount));
			
			TextView curYmlView = holder.getView(R.id.id_lb_list_booked_yi);
			// Views can be recycled, so a nonzero count shows its view again after a zero row hid it.
			if(vo.cur_yml_amount != 0){
				curYmlView.setText("("+vo.cur_yml_amount+")");
				curYmlView.setVisibility(View.VISIBLE);
			}else {
				curYmlView.setVisibility(View.GONE);
			}
			
			TextView weekView = holder.getView(R.id.id_lb_list_finish_total);
			weekView.setText(String.valueOf(vo.month_amount));
			
			TextView weekYmlView = holder.getView(R.id.id_lb_list_finish_yi);
			if(vo.week_yml_amount != 0){
				weekYmlView.setText("("+vo.week_yml_amount+")");
				weekYmlView.setVisibility(View.VISIBLE);
			}else{
				weekYmlView.setVisibility(View.GONE);
			}
			
			ImageView weekYmlImg = holder.getView(R.id.id_lb_list_state);
			// The comparisons are strict, so the boundaries fall to the lower icon. For example,
			// 101 gives full, 60 gives busy, 30 gives normal, and 25 gives free.
			if(rate > 100){
				weekYmlImg.setImageResource(R.drawable.work_status_full_l);
			}else if(rate > 50){
				weekYmlImg.setImageResource(R.drawable.work_status_busy_l);
			}else if(rate > 25){
				weekYmlImg.setImageResource(R.drawable.work_status_normal_l);
			}else{
				weekYmlImg.setImageResource(R.drawable.work_status_free_l);
			}
			
			// The listener is set again on every bind, so a recycled row opens the store of its
			// current item. The final vo it captures supplies the storeid and storename extras.
			holder.getView(R.id.store_detail_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BossDetailActivity.class);
					intent.putExtra("storeid", vo.storeid);
					intent.putExtra("storename", vo.storename);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}
	
	
}
