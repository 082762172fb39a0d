/*
 * Shows a customer's recharge cards and opens the recharge screen for a chosen card. init reads
 * custid and name from the launching intent, shows the avatar and name, binds MyAdapter to mList
 * and starts queryRechargeListTask. The server's list is parsed into mList, and checkBlankList may
 * prepend a placeholder before the adapter refreshes. An empty result opens RechargeActivity
 * directly with request code 6120, as does tapping a row. A 6121 result for that request triggers
 * a reload.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.recharge.RechargeCardInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值界面
 *
 */
public class RechargeListActivity extends BaseActivity{

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing list for MyAdapter: the adapter is built over it, and the load callback refills this
	 * same object in place before calling notifyDataSetChanged.
	 */
	private List<RechargeCardInfoVO> mList = new ArrayList<RechargeCardInfoVO>();
	public  WaitDialog loading = null;
	private String custid;
	private String name;
	/**
	 * The two goodstype codes the row view and checkBlankList branch on; rows of any other code
	 * get no title or remaining-amount text set here.
	 */
	private static final String GOODSTYPE_VIP = "S2502";   // 充值金额
	private static final String GOODSTYPE_ACTIVITY = "S2507";  // 充值活动
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_recharge_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		custid =  getIntent().getStringExtra("custid");
		name =  getIntent().getStringExtra("name");
		
		findViewById(R.id.navBack).setOnClickListener(this);
		
		// 头像
		ImageView headImage = (ImageView) findViewById(R.id.id_custom_head);
		Picasso.with(this)
				.load(AppUtil.getCustomHeadImgUrl(custid))
				.error(R.drawable.my_head)
				.placeholder(R.drawable.my_head)
				.into(headImage);
		// 昵称
		TextView idCustomName = (TextView) findViewById(R.id.id_custom_name);
		idCustomName.setText(name);
		
		mListView = (ListView) findViewById(R.id.id_recharge_list_listView);
		
		mAdapter = new MyAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		
		queryRechargeListTask();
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
		// 6120 is the request code for both row taps and the automatic redirect on an empty list,
		// so either path reloads the list when RechargeActivity answers 6121.
		if (req == 6120 && res == 6121) {
			queryRechargeListTask();
		}
	}
	
	private class MyAdapter extends SimpleBaseAdapter<RechargeCardInfoVO> {
		
		public MyAdapter(Context context, List<RechargeCardInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_card_recharge;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<RechargeCardInfoVO>.ViewHolder holder) {

			// Each row shows amount and giftamount, then fills the second amount by goodstype.
			final RechargeCardInfoVO vo = getItem(position);
			
			TextView nameText = holder.getView(R.id.id_card_name);
			TextView typeText = holder.getView(R.id.id_card_type);
			TextView amountTitle = holder.getView(R.id.id_card_amount_title);
			TextView amountText = holder.getView(R.id.id_card_amount);
			TextView syTitleText = holder.getView(R.id.id_card_sy_amount_title);
			TextView syamountText = holder.getView(R.id.id_card_sy_amount);
			View giftLine = holder.getView(R.id.id_card_giftamount_line);
			View giftLayout = holder.getView(R.id.id_card_giftamount_layout);
			TextView giftText = holder.getView(R.id.id_card_giftamount);
			View view = holder.getView(R.id.id_card_view);
			
			nameText.setText(vo.name);
			typeText.setText(vo.typename);
			amountText.setText(AppHelper.doubleToString(vo.amount) + "元");
			giftText.setText(AppHelper.doubleToString(vo.giftamount) + "元");
			// Activity cards show total and remaining and hide the gift section. Remaining is
			// amount minus syamount, so amount 500 and syamount 120 show "380元". VIP cards show
			// syamount unchanged under "欠款" and show the gift section again, which matters when a
			// row view is reused.
			if(vo.goodstype.equals(GOODSTYPE_ACTIVITY)){
				amountTitle.setText("总金额");
				syTitleText.setText("剩余金额");
				giftLine.setVisibility(View.GONE);
				giftLayout.setVisibility(View.GONE);
				syamountText.setText(AppHelper.doubleToString(vo.amount - vo.syamount) + "元");
			}else if(vo.goodstype.equals(GOODSTYPE_VIP)){
				amountTitle.setText("储值金额");
				syTitleText.setText("欠款");
				giftLine.setVisibility(View.VISIBLE);
				giftLayout.setVisibility(View.VISIBLE);
				syamountText.setText(AppHelper.doubleToString(vo.syamount) + "元");
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,RechargeActivity.class);
					intent.putExtra("custid", custid);
					// A row without a detailid, such as the placeholder from checkBlankList (which
					// never sets one), opens RechargeActivity with only custid and no card.
					if(!StringUtil.isBlank(vo.detailid)){
						intent.putExtra("vo", vo);
					}
					startActivityForResult(intent, 6120);
				}
			});
			
			return convertView;
		}

	}
	
	/**
	 * 获取充值列表
	 */
	private void queryRechargeListTask(){
		// The wait dialog is created on the first load and reused for every later reload.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(RechargeListActivity.this,
					loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(RechargeListActivity.this, loading);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid",custid);
		// 获取token
		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token
				, BeauticianCommand.QUERY_RECHARGE_CARD_LIST, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// json解析数据
						TypeToken<List<RechargeCardInfoVO>> typeToken = new TypeToken<List<RechargeCardInfoVO>>() {};
						List<RechargeCardInfoVO> list = new Gson().fromJson(result, typeToken.getType());
						
						// Clearing first lets a reload after 6121 replace the rows instead of
						// appending duplicates.
						mList.clear();
						mList.addAll(list);
						// Runs before the refresh so the placeholder appears in the same redraw.
						// It adds nothing to an empty list, so the size check below still sees
						// zero.
						checkBlankList();
						mAdapter.notifyDataSetChanged();
						
						// With no cards at all, the user is sent straight to RechargeActivity
						// without a card.
						if(mList.size() ==0){
							// 如果没有会员卡，跳到充值
							Intent intent = new Intent(RechargeListActivity.this,RechargeActivity.class);
							intent.putExtra("custid", custid);
							startActivityForResult(intent, 6120);
						}
						
						// 关闭dialog
						WaitDialog.dismiss(RechargeListActivity.this, loading);
					}
					@Override
					public void doFail(String request) {
						// 请求失败
						WaitDialog.dismiss(RechargeListActivity.this, loading);
					}
				});
	}
	
	/**
	 * Prepends a "暂无" VIP placeholder when the list has entries but none of goodstype S2502. For
	 * example, two activity cards become three rows with the placeholder first, while a list that
	 * already holds a VIP card is left unchanged.
	 */
	private void checkBlankList(){
		boolean hadVip = false;
		for(RechargeCardInfoVO i:mList){
			if(i.goodstype.equals(GOODSTYPE_VIP)){
				hadVip = true;
				break;
			}
		}
		if(mList.size() !=0 && !hadVip){
			RechargeCardInfoVO blankVO = new RechargeCardInfoVO();
			blankVO.name = "暂无";
			blankVO.typename = "会员卡";
			blankVO.goodstype = GOODSTYPE_VIP;
			mList.add(0, blankVO);
		}
	}
}
