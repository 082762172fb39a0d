/*
 * Builds a CommitUseCardInfoVO from the service extra, the typed count and a staff list. The staff
 * list is either seeded from an earlier entry or replaced wholesale by CommissChildActivity's
 * answer. readQuantity gates both the staff picker and confirm, so a count that is not positive,
 * or that is more than the remaining uses, stops either action with a toast. The staff list
 * travels through the static SPApplication.commitStaffInfoVOS rather than through the result
 * intent.
 */
package com.syvaren.activity.job.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.CommissChildActivity;
import com.syvaren.adapter.ReconListAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.vo.usecard.CardServiceInfoVO;
import com.syvaren.vo.usecard.CommitStaffInfoVO;
import com.syvaren.vo.usecard.CommitUseCardInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * One use of a card service ("vo") on the card "detailid": the number of times used and the staff
 * who share the commission. The staff come from CommissChildActivity for the service's price
 * times the count; the amounts stay editable in the list. A use already entered comes back in
 * "cardInfo". Confirm returns 606 with the use ("commitVO") and whether it replaces an earlier
 * one ("hadUse").
 */
public class CommissionActivity extends BaseActivity {

	private CardServiceInfoVO vo;
	private String detailid;
	private String goodsname;
	private EditText quantityEdit;
	private CommitUseCardInfoVO cardInfo;
	private List<CommitStaffInfoVO> commissionList = new ArrayList<>();
	private ReconListAdapter reconListAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_commission;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Intent intent = getIntent();
		vo = (CardServiceInfoVO) intent.getSerializableExtra("vo");
		detailid = intent.getStringExtra("detailid");
		goodsname = intent.getStringExtra("goodsname");
		((TextView) findViewById(R.id.head_title)).setText(goodsname);
		((TextView) findViewById(R.id.id_commission_service)).setText(vo.servicename);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_commission_staff).setOnClickListener(this);
		findViewById(R.id.id_commission_confirm).setOnClickListener(this);
		quantityEdit = (EditText) findViewById(R.id.id_commission_quantity);
		// A new use starts at 1; an earlier use overwrites this just below.
		quantityEdit.setText("1");
		cardInfo = (CommitUseCardInfoVO) intent.getSerializableExtra("cardInfo");
		if (cardInfo != null) {
			quantityEdit.setText(String.valueOf(cardInfo.quantity));
			if (cardInfo.list != null) {
				commissionList.addAll(cardInfo.list);
			}
		}
		reconListAdapter = new ReconListAdapter(commissionList, this);
		((ListView) findViewById(R.id.id_commission_list)).setAdapter(reconListAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_commission_staff: {
				int quantity = readQuantity();
				if (quantity <= 0) {
					return;
				}
				// The shared list is emptied before the picker opens, so its answer holds only the
				// staff chosen this time.
				if (SPApplication.commitStaffInfoVOS != null) {
					SPApplication.commitStaffInfoVOS.clear();
				}
				Intent intent = new Intent(this, CommissChildActivity.class);
				intent.putExtra("serviceid", vo.serviceid);
				// The commission base is price times count; for example, price 80 and count 3 send
				// 240.
				intent.putExtra("money", vo.price * quantity);
				intent.putExtra("objtype", 0);
				intent.putExtra("transtype", 1);
				intent.putExtra("usetimes", quantity);
				intent.putExtra("buytype2", vo.buytype2);
				startActivityForResult(intent, 1);
			}
			break;
			case R.id.id_commission_confirm: {
				int quantity = readQuantity();
				if (quantity <= 0) {
					return;
				}
				if (commissionList.size() == 0) {
					AppToast.show("至少选择一名员工");
					return;
				}
				CommitUseCardInfoVO commitVO = new CommitUseCardInfoVO();
				commitVO.serviceid = vo.serviceid;
				commitVO.detailid = detailid;
				commitVO.servicename = vo.servicename;
				commitVO.goodsname = goodsname;
				commitVO.quantity = quantity;
				// A copy, so later changes to commissionList on this screen do not alter the
				// returned object.
				commitVO.list = new ArrayList<>(commissionList);
				Intent data = new Intent();
				data.putExtra("commitVO", commitVO);
				// hadUse is passed on from the service extra as received, not from whether
				// cardInfo was given.
				data.putExtra("hadUse", vo.hadUse);
				setResult(606, data);
				finish();
			}
			break;
		}
	}

	/**
	 * The count typed, or 0 with a toast when it is not a whole number of at least 1, or more than
	 * a limited service has left (its earlier use on this screen counted back in).
	 */
	private int readQuantity() {
		int quantity;
		try {
			// trim lets a count typed with spaces parse. Empty or non-numeric text becomes 0 and
			// gets the same toast as 0.
			quantity = Integer.parseInt(quantityEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			quantity = 0;
		}
		if (quantity <= 0) {
			AppToast.show("请输入正确的次数");
			return 0;
		}
		// A blank servicelefttimes or -99 skips the limit check; any other value makes
		// servicelefttimesCount the cap.
		if (!StringUtil.isBlank(vo.servicelefttimes) && !vo.servicelefttimes.equals("-99")) {
			// With 2 left and an earlier use of 3 on this screen, up to 5 is accepted; without an
			// earlier use, only 2 is.
			int left = vo.servicelefttimesCount + (cardInfo == null ? 0 : cardInfo.quantity);
			if (quantity > left) {
				AppToast.show("剩余次数不足");
				return 0;
			}
		}
		return quantity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from request 1 replaces the staff; backing out of the picker keeps
		// the current list.
		if (requestCode == 1 && resultCode == 2) {
			commissionList.clear();
			commissionList.addAll(SPApplication.commitStaffInfoVOS);
			reconListAdapter.notifyDataSetChanged();
		}
	}
}
