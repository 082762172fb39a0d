/*
 * Edits a staff member's position, store, appointment flag and cross flag, starting from a
 * StaffInfoVO passed in the intent under "vo". init fills the "_ex" rows with the current values
 * and shows or hides them by position type. Choosing a new position in positionChooseItem resets
 * the store and both flags and toggles the editable rows. The store window and the choice dialogs
 * write straight into the shared vo field. confirmInfo checks that a position was chosen and, for
 * position types other than 0, that a store id is set, then returns vo with result code 7054 and
 * closes.
 */
package com.syvaren.activity.job.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.view.window.StoreSelectWindow;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.staff.StaffInfoVO;

import java.util.List;

/**
 * 功    能：vo信息修改
 */

public class ModifyStaffInfoAcivity extends  BaseActivity{
	
	/**
	 * The single shared state: read in init, changed by every dialog callback, and sent back by
	 * confirmInfo.
	 */
	private StaffInfoVO vo;
	/**
	 * Created lazily on the first store click and reused afterwards, so its item listener is
	 * attached once.
	 */
	private StoreSelectWindow mWindow = null;
	
	/**
	 * Filled only for master users, so it is still null when a non-master opens the
	 * StoreSelectWindow.
	 */
	private List<StoreInfoVO> storeList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_staff;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		((TextView) findViewById(R.id.head_title)).setText("职务变更");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_addStaff_confirm).setOnClickListener(this);
		
		// The caller must put a StaffInfoVO under "vo", because vo.positionList and vo.position
		// are used below without null checks.
		vo = (StaffInfoVO) getIntent().getSerializableExtra("vo");
		TextView text;
		// Looks up the display name for vo.position; if no id matches, the position text keeps its
		// layout value.
		for(BaseKeyValueInfoVO infovo:vo.positionList){
			if(infovo.id.equals(vo.position)){
				text = (TextView)findViewById(R.id.id_addStaff_position_ex);
				text.setText(infovo.name);
				break;
			}
		}
		
		text = (TextView) findViewById(R.id.id_addStaff_storeid_ex);
		text.setText(vo.storename);
		text = (TextView) findViewById(R.id.id_addStaff_isappointment_ex);
		// Flag value 0 maps to the first entry of each choice list in onClick ("是", "不允许"), which
		// is the same index chooseItem stores.
		text.setText(vo.isappointment == 0 ? "是" : "否");
		text = (TextView) findViewById(R.id.id_addStaff_iscross_ex);
		text.setText(vo.iscross == 0 ? "不允许" : "允许");
		
		// Type 0 hides all three current-value rows, type 1 shows only the store row, and type 2
		// shows all of them.
		switch(getPositionType(vo.position)){
		case 0:
			setTypeVisible(View.GONE, View.GONE, View.GONE);
		break;
		case 1:
			setTypeVisible(View.VISIBLE, View.GONE, View.GONE);
		break;
		case 2:
			setTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		break;
		}
		
		findViewById(R.id.id_addStaff_storeid_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_position_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_isappointment_layout).setOnClickListener(this);
		findViewById(R.id.id_addStaff_iscross_layout).setOnClickListener(this);
		
		SPApplication app = AppContext.getContext();
		if(AppUtil.isMaster()){
			storeList = app.getUserVO().storeList;
		}
	}

	/**
	 * 功    能：获取职位类型
	 * @param position 职位
	 * @return 0无店铺 1单店铺独占 2多店铺
	 */
	private int getPositionType(String position){
		// Codes not listed, for example "MRZW01", keep the default 0, meaning no store.
		int type = 0;
		switch(position){
		case "MRZW13":
		case "MRZW14":
			type = 1;
		break;
		case "MRZW02":
		case "MRZW03":
		case "MRZW04":
		case "MRZW06":
		case "MRZW07":
		case "MRZW08":
		case "MRZW11":
			type = 2;
		break;
		}
		return type;
	}
	
	/**
	 * 功    能：根据职位设定显示类型
	 */
	private void setTypeVisible(int storeVisible, int appointVisible, int crossVisible){
		findViewById(R.id.id_addStaff_storeid_layout_ex).setVisibility(storeVisible);
		findViewById(R.id.id_addStaff_storeid_line_ex).setVisibility(storeVisible);
		
		findViewById(R.id.id_addStaff_isappointment_layout_ex).setVisibility(appointVisible);
		findViewById(R.id.id_addStaff_isappointment_line_ex).setVisibility(appointVisible);
		
		findViewById(R.id.id_addStaff_iscross_layout_ex).setVisibility(crossVisible);
	}
	
	/**
	 * Does the same as setTypeVisible, but for the editable rows (ids without "_ex") after a new
	 * position is picked.
	 */
	private void setModifyTypeVisible(int storeVisible, int appointVisible, int crossVisible){
		findViewById(R.id.id_addStaff_storeid_layout).setVisibility(storeVisible);
		findViewById(R.id.id_addStaff_storeid_line).setVisibility(storeVisible);
		
		findViewById(R.id.id_addStaff_isappointment_layout).setVisibility(appointVisible);
		findViewById(R.id.id_addStaff_isappointment_line).setVisibility(appointVisible);
		
		findViewById(R.id.id_addStaff_iscross_layout).setVisibility(crossVisible);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.id_addStaff_position_layout:
			positionChooseItem();
		break;
		case R.id.id_addStaff_storeid_layout:
			showStoreWindow(vo.position);
		break;
		case R.id.id_addStaff_isappointment_layout:{
			CharSequence[] items = {"是","否"};
			chooseItem(items, R.id.id_addStaff_isappointment);
		}break;
		case R.id.id_addStaff_iscross_layout:{
			CharSequence[] items = {"不允许","允许"};
			chooseItem(items, R.id.id_addStaff_iscross);
		}break;
		case R.id.id_addStaff_confirm:
			confirmInfo();
		break;
		case R.id.navBack:
			finish();
		break;
		}
	}
	
	private void confirmInfo(){
		String positionStr = ((TextView)findViewById(R.id.id_addStaff_position)).getText().toString();
		if (StringUtil.isBlank(positionStr)) {
			AppToast.show("请选择职务");
			return;
		}
		// Type 0 positions need no store, so only types 1 and 2 require a storeid.
		if (StringUtil.isBlank(vo.storeid) && getPositionType(vo.position) != 0) {
			AppToast.show("请选择门店");
			return;
		}
		
		Intent data = new Intent();
		data.putExtra("vo", vo);
		// The caller recognises this result by code 7054 and reads the edited StaffInfoVO from the
		// "vo" extra.
		setResult(7054, data);
		finish();
	}
	
	private void showStoreWindow(String positon){
		if(mWindow == null){
			mWindow = new StoreSelectWindow(this, storeList);
			mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
				@Override
				public void onClick(String store, String storeName) {
					vo.storeid = store;
					((TextView)findViewById(R.id.id_addStaff_storeid)).setText(storeName);
				}
			});
		}
		// getPositionType's javadoc calls type 1 the single-store case, so the window gets false
		// and the current storeid is pre-checked; all other types get true.
		if(getPositionType(positon) == 1){
			mWindow.setSelectType(false);
			mWindow.setChecked(vo.storeid);
		}else{
			mWindow.setSelectType(true);
		}
		mWindow.showAtLocation(this.getWindow().getDecorView(), 0, 0, 0);
	}
	
	/**
	 * The tapped index is stored directly as the flag, so the order of items sets the encoding:
	 * for isappointment, 0 is "是" and 1 is "否".
	 */
	private void chooseItem(final CharSequence[] items, final int textViewId){
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch(textViewId){
				case R.id.id_addStaff_isappointment:vo.isappointment = item;
				break;
				case R.id.id_addStaff_iscross:vo.iscross = item;
				break;
				}
				((TextView)findViewById(textViewId)).setText(items[item]);
			}
		}).create();
		dialog.show();
	}
	
	private void positionChooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(
				new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, vo.positionList) {

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}
					
					@Override
					public View getItemView(int position, View convertView, ViewHolder holder) {
						// This local vo hides the activity field and holds the list item for this
						// row.
						BaseKeyValueInfoVO vo = getItem(position);
						TextView nameText = (TextView) holder.getView(android.R.id.text1);
						nameText.setText(vo.name);
						return convertView;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here vo is the activity field. which indexes positionList in the same
						// order the adapter shows it.
						vo.position = vo.positionList.get(which).id;
						if(AppUtil.isMaster()){
							// Only masters have storeid cleared; for other users the old storeid
							// is kept, even though the store text is blanked.
							vo.storeid = "";
						}
						((TextView)findViewById(R.id.id_addStaff_storeid)).setText("");
						((TextView) findViewById(R.id.id_addStaff_position)).setText(vo.positionList.get(which).name);
						switch(getPositionType(vo.position)){
						case 0:
							setModifyTypeVisible(View.GONE, View.GONE, View.GONE);
							// For types 0 and 1 the flag rows are hidden, so both flags are forced
							// to 1, which means "否" and "允许".
							vo.isappointment = 1;
							vo.iscross = 1;
						break;
						case 1:
							setModifyTypeVisible(View.VISIBLE, View.GONE, View.GONE);
							vo.isappointment = 1;
							vo.iscross = 1;
						break;
						case 2:
							if(AppUtil.isMaster()){
								setModifyTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
							}else{
								// A non-master picking a type 2 position gets no store row, only
								// the two flag rows.
								setModifyTypeVisible(View.GONE, View.VISIBLE, View.VISIBLE);
							}
							// Both flags reset to 0, and the labels are set to match: 0 shows "是"
							// for appointment and "不允许" for cross.
							vo.isappointment = 0;
							vo.iscross = 0;
							((TextView)findViewById(R.id.id_addStaff_isappointment)).setText("是");
							((TextView)findViewById(R.id.id_addStaff_iscross)).setText("不允许");
						break;
						}
					}
		}).create();
		dialog.show();
	}
	
}
