/*
 * Lets staff choose services to deduct from a customer's member cards and submit them in one
 * request. queryUseCardTask loads the cards, each holding a list of services, into mList behind
 * UseCardListAdapter. Tapping a service opens CommissionActivity with request code 605, and its
 * 606 result adds or replaces a CommitUseCardInfoVO in list. That result also sets the hadUse
 * flags and adjusts the remaining-count fields on the matching card and service. A lazily created
 * UseCardWindow over list removes entries or clears them all, undoing the flags. Confirm posts
 * list and opens BillDetailActivity with the returned consumeid.
 */
package com.syvaren.activity.job.cashier;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.adapter.UseCardListAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.UseCardWindow;
import com.syvaren.vo.SignConsumeVo;
import com.syvaren.vo.usecard.CardDetailInfoVO;
import com.syvaren.vo.usecard.CardServiceInfoVO;
import com.syvaren.vo.usecard.CommitUseCardInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用会员卡
 *
 */
public class UseCardActivity extends BaseActivity {

	private ListView mListView;
	private UseCardListAdapter mAdapter;
	/**
	 * Cards and their services from the server; the adapter, the item-click handler and the window
	 * callbacks all read and change the hadUse and count fields on these objects.
	 */
	private List<CardDetailInfoVO> mList = new ArrayList<CardDetailInfoVO>();
	/**
	 * Pending selections to submit, one per detailid and serviceid pair. This same list is handed
	 * to UseCardWindow and sent as the "list" parameter.
	 */
	private List<CommitUseCardInfoVO> list = new ArrayList<CommitUseCardInfoVO>();
	public WaitDialog loading = null;

	private String storeid;
	private String custid;
	private String name;

	/**
	 * Created once by createWindow and reused; both showWindow and changeWindowDate go through
	 * createWindow, so neither finds it null.
	 */
	private UseCardWindow mWindow;
	private View selectedLayout;
	private Button confirmBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_usecard;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// 后退按钮监听
		findViewById(R.id.navBack).setOnClickListener(this);
		confirmBtn = (Button) findViewById(R.id.id_usecard_confirm);
		confirmBtn.setOnClickListener(this);
		selectedLayout = findViewById(R.id.id_usecard_selected_layout);
		selectedLayout.setOnClickListener(this);

		storeid = getIntent().getStringExtra("storeid");
		custid = getIntent().getStringExtra("custid");
		name = getIntent().getStringExtra("name");

		// 顾客头像
		ImageView headImage = (ImageView) findViewById(R.id.id_usecard_head);
		Picasso.with(this).load(AppUtil.getCustomHeadImgUrl(custid))
				.error(R.drawable.my_head).placeholder(R.drawable.my_head)
				.into(headImage);

		// 顾客昵称
		TextView customName = (TextView) findViewById(R.id.id_usecard_name);
		customName.setText(name);

		mListView = (ListView) findViewById(R.id.id_usecard_listView);

		// 设置数据
		mAdapter = new UseCardListAdapter(this, mList);

		mAdapter.setItemClickListener(new UseCardListAdapter.ItemClickListener() {

			@Override
			public void onClick(CardServiceInfoVO vo, String detailid, String goodsname) {

				// 传已填的数据
				Intent intent = new Intent(UseCardActivity.this, CommissionActivity.class);
				intent.putExtra("detailid", detailid);
				intent.putExtra("goodsname", goodsname);
				intent.putExtra("vo", vo);
				
				// 有没使用过的情况
				if (vo.hadUse) {

					for (CommitUseCardInfoVO cardInfo : list) {
						if (cardInfo.detailid.equals(detailid) && cardInfo.serviceid.equals(vo.serviceid)) {
							intent.putExtra("cardInfo", cardInfo);
							break;
						}
					}
				}
				startActivityForResult(intent, 605);
			}
		});

		mListView.setAdapter(mAdapter);

		queryUseCardTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack: // 返回
			// Leaving with any pending selection asks for confirmation first, because the
			// selections would be lost.
			if(list.size() > 0){
				AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您填写了耗卡信息，确定要返回吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	finish();
                    }
                }).setNegativeButton("取消", null)
                .create();
				dialog.show();
			}else{
				finish();
			}
			break;
		case R.id.id_usecard_selected_layout: // 点击展开我的选择按钮
			// The popup opens only when something has been selected.
			if(list.size() !=0){
				showWindow();
			}
			break;
		case R.id.id_usecard_confirm: // 点击确认按钮
			if(list.size() == 0){
				AppToast.show("请选择耗卡项目");
			}else{
				commitUseCardTask();
			}
			
			break;
		}
	}

	/**
	 * 展示窗口
	 */
	private void showWindow() {
		// The summary bar is hidden while the popup is open; the dismiss listener set in
		// createWindow shows it again.
		selectedLayout.setVisibility(View.GONE);
		createWindow();

		// The popup is placed at x 0 and at the confirm button's vertical screen position.
		int[] location = new int[2];
		confirmBtn.getLocationOnScreen(location);

		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
				0, location[1]);
	}

	/**
	 * 修改窗口数据
	 */
	private void changeWindowDate() {
		setSelectedText();

		// The first result can arrive before the popup was ever shown, so the window is created
		// here before it is told about the list change.
		createWindow();
		mWindow.onListChange(list);
	}

	private void setSelectedText() {
		((TextView) findViewById(R.id.id_usecard_selected)).setText("" + list.size());
		((TextView) findViewById(R.id.id_usecard_selected_text)).setText("已选项目" + list.size() + "个");
	}

	private void createWindow() {
		if (mWindow == null) {
			mWindow = new UseCardWindow(this, list);
			mWindow.setWindowClickListener(new UseCardWindow.WindowClickListener() {

				@Override
				public void onItemClick(int position,String detailid, String serviceid) {

					// 删除记录
					int quantity = list.get(position).quantity;
					list.remove(position);

					setSelectedText();
					
					for (CardDetailInfoVO detailVO : mList) {
						if(detailVO.detailid.equals(detailid)){
							
							boolean detailVOHadUse = false;
							
							// The removed service is cleared, and the card's hadUse is recomputed
							// from whichever of its other services are still marked.
							for (CardServiceInfoVO serviceVO : detailVO.list) {
								if (serviceVO.serviceid.equals(serviceid)) {
									serviceVO.hadUse = false;
								}
								if(serviceVO.hadUse){
									detailVOHadUse = true;
								}
							}
							
							detailVO.hadUse = detailVOHadUse;
							
							// A blank or "-99" lefttimes leaves the count alone. Otherwise the
							// removed quantity is added back, so lefttimesCount 3 with quantity 2
							// becomes 5.
							if( !StringUtil.isBlank(detailVO.lefttimes) && !detailVO.lefttimes.equals("-99")){
								detailVO.lefttimesCount +=  quantity;
							}
							break;
						}
					}
					
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onClear() {

					// 清空已提交的数据
					list.clear();

					setSelectedText();
					
					for (CardDetailInfoVO detailVO : mList) {

						// Clearing resets every card and service flag to match the now-empty list.
						detailVO.hadUse = false;

						for (CardServiceInfoVO serviceVO : detailVO.list) {
							serviceVO.hadUse = false;
						}
					}

					mAdapter.notifyDataSetChanged();
				}
			});

			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					selectedLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// Only a CommissionActivity result with code 606 and data is handled; anything else leaves
		// the selections unchanged.
		if (req == 605 && res == 606 && data != null) {

			CommitUseCardInfoVO commitVO = (CommitUseCardInfoVO) data.getSerializableExtra("commitVO");
			boolean hadUse = data.getBooleanExtra("hadUse", false);
			// 使用的次数
			int lastQuantity = 0;
			// When editing, the old entry is removed and its quantity kept so only the difference
			// is charged. With lefttimesCount 5, old quantity 2 and new 3, the count becomes 5 + 2
			// - 3 = 4.
			if (hadUse) { // 使用过比较次数
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).serviceid.equals(commitVO.serviceid) && list.get(i).detailid.equals(commitVO.detailid)) {
						lastQuantity = list.get(i).quantity;
						list.remove(i);
						break;
					}
				}
			}

			// The label lets the inner match stop both loops at the first matching service of the
			// first matching card.
			cardLoop:
			for (CardDetailInfoVO cd : mList) {
				// 找到那一张卡
				if (cd.detailid.equals(commitVO.detailid)) {
					
					cd.hadUse = true;
					// 限制次数
					if (!StringUtil.isBlank(cd.lefttimes) && !cd.lefttimes.equals("-99")) {
						cd.lefttimesCount = cd.lefttimesCount + lastQuantity - commitVO.quantity;
					}
					
					for (CardServiceInfoVO cs : cd.list) {
						// 卡里面的项目
						if (cs.serviceid.equals(commitVO.serviceid)) {
							
							// 设置为使用状态
							cs.hadUse = true;
							
							// 服务的限制次数
							if (!StringUtil.isBlank(cs.servicelefttimes) && !cs.servicelefttimes.equals("-99")) {
								cs.servicelefttimesCount = cs.servicelefttimesCount + lastQuantity - commitVO.quantity;
							}
							mAdapter.notifyDataSetChanged();
							break cardLoop;
						}
					}
				}
			}
			
			// The new entry is appended even when it replaced an old one, so each pair stays
			// listed once. The labels and the window are then refreshed.
			list.add(commitVO);
			changeWindowDate();

		}
	}
	
	/**
	 * 获取可用会员卡信息
	 */
	private void queryUseCardTask(){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid",custid);
		// 获取token
		String token = AppContext.getContext().getToken();
		
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(UseCardActivity.this,
					loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(UseCardActivity.this, loading);
		
		HttpClientBase.postAsyn(this, token
				, BeauticianCommand.QUERY_UES_CARD, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// 关闭dialog
						WaitDialog.dismiss(UseCardActivity.this, loading);
						
						// json解析数据
						TypeToken<List<CardDetailInfoVO>> typeToken = new TypeToken<List<CardDetailInfoVO>>() {};
						List<CardDetailInfoVO> list = new Gson().fromJson(result, typeToken.getType());
						// Appended without clearing; this request is only started from init, when
						// mList is still empty.
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					@Override
					public void doFail(String request) {
						// 请求失败
						WaitDialog.dismiss(UseCardActivity.this, loading);
					}
				});
	}
	
	/**
	 * 提交会员耗卡
	 */
	private void commitUseCardTask(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid",custid);
		// The whole selection list goes in one request; storeid is added only when the launching
		// intent supplied one.
		params.put("list", list);
		
		if(storeid != null){
			params.put("storeid",storeid);
		}
		
		// 获取token
		String token = AppContext.getContext().getToken();
		
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(UseCardActivity.this,
					loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(UseCardActivity.this, loading);
		
		HttpClientBase.postAsyn(this, token
				, BeauticianCommand.COMMIT_USECARD, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						// 关闭dialog
						WaitDialog.dismiss(UseCardActivity.this, loading);
						
						AppToast.show("耗卡成功！");
						
						// json解析数据
						TypeToken<SignConsumeVo> typeToken = new TypeToken<SignConsumeVo>() {};
						SignConsumeVo vo = new Gson().fromJson(result, typeToken.getType());
						
						Intent intent = new Intent(UseCardActivity.this,BillDetailActivity.class);
						intent.putExtra("consumeid", vo.consumeid);
						intent.putExtra("type", "耗卡");
						startActivity(intent);
						// This screen is closed after the bill opens, so going back does not
						// return to already submitted selections.
						finish();
					}
					@Override
					public void doFail(String request) {
						// 请求失败
						WaitDialog.dismiss(UseCardActivity.this, loading);
					}
				});
	}
}
