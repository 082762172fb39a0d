/*
 * Shows one customer's basic profile loaded from the server and lets the user edit it one field at
 * a time. onCreateView adapts the rows to the user's role, fetches the beautician and adviser
 * lists in the default role branch, and starts the profile query, whose result updateView copies
 * into private fields and text views. Each edit opens a choice dialog or a child activity,
 * overwrites one cached field, and then calls modifyInfoTask, which posts all cached fields and
 * re-queries on success so the screen shows the saved state. Edit rows get click listeners only
 * once the data they need has arrived.
 */
package com.syvaren.fragment.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.ModifyPhoneActivity;
import com.syvaren.activity.custom.ModifyBirthdayActivity;
import com.syvaren.activity.custom.PrivacyListActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.baseinfo.BeauticianInfoVO;
import com.syvaren.vo.baseinfo.CustomBaseInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseInfoFragment extends Fragment implements View.OnClickListener {
	
	private View mView;
	/**
	 * Created on the first save and reused by later saves, so only one wait dialog instance exists
	 * per fragment.
	 */
	public WaitDialog loading = null;
	
	/**
	 * Identifies the customer in the query, the save and the privacy screen; it stays null when
	 * the argument is absent.
	 */
	private String custid;
	/**
	 * These fields hold the last loaded record; each edit replaces one of them and the save
	 * request sends them together.
	 */
	private String name;
	private int sex;
	private String birthdatetype;
	private String birthdate;
	private String mobile;
	private String professional;
	private String beautician;
	private String adviser;
	private String salesstatus;
	
	/**
	 * jobList and salesstatusList arrive with the profile, while the beautician and adviser lists
	 * come from separate requests made only in the default role branch.
	 */
	private List<BaseKeyValueInfoVO> jobList;
	private List<BeauticianInfoVO> beauticianList;
	private List<BeauticianInfoVO> adviserList;
	private List<BaseKeyValueInfoVO> salesstatusList;
	
	private String storeid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_baseinfo,	container, false);
		
		if(getArguments().getString("custid")!= null)
			custid = getArguments().getString("custid");
		
		// Must be read before getBeauticianListTask below, which sends it as the request's only
		// parameter.
		storeid = AppContext.getContext().getUserVO().storeid;
		
		// The first branch hides the beautician and adviser rows, the second shows the store name,
		// and only the third fetches the lists that make the beautician and adviser rows editable.
		if(AppUtil.isBeauty()) {
			mView.findViewById(R.id.id_baseinfo_beautician_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.id_baseinfo_beautician_line).setVisibility(View.GONE);
			mView.findViewById(R.id.id_baseinfo_adviser_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.id_baseinfo_adviser_line).setVisibility(View.GONE);
		} else if(AppUtil.isMaster()) {
			mView.findViewById(R.id.id_baseinfo_storename_layout).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.id_baseinfo_storename_line).setVisibility(View.VISIBLE);
			((TextView) mView.findViewById(R.id.id_baseinfo_adviser)).setCompoundDrawables(null,null,null,null);
			((TextView) mView.findViewById(R.id.id_baseinfo_beautician)).setCompoundDrawables(null,null,null,null);
		} else {
			getBeauticianListTask();
		}
		
		// Loaded in every role; the fields used by the save request are only valid after this
		// returns, so the rows that save become clickable then.
		execAsynQueryInfoTask();
		
		// The privacy row needs only custid, so it is clickable immediately rather than after the
		// query.
		mView.findViewById(R.id.id_baseinfo_privacy_layout).setOnClickListener(this);
		
		return mView;
	}
	
	/**
	 * Called with each query result, including the re-query after a save, so the cached fields and
	 * labels always reflect the server's latest answer.
	 */
	private void updateView(CustomBaseInfoVO vo) {
		name = vo.name;
		sex = vo.sex;
		birthdatetype = vo.birthdatetype;
		birthdate = vo.birthdate;
		mobile = vo.mobile;
		professional = vo.professional;
		jobList = vo.professionalList;
		beautician = vo.beautician;
		adviser = vo.adviser;
		salesstatus = vo.salesstatus;
		salesstatusList = vo.salesstatusList;
		
		((TextView)mView.findViewById(R.id.id_baseinfo_name)).setText(vo.name);
		((TextView)mView.findViewById(R.id.id_baseinfo_sex)).setText(vo.sex == 0 ? "女":"男");
		((TextView)mView.findViewById(R.id.id_baseinfo_birthday)).setText(vo.birthdatestr);
		((TextView)mView.findViewById(R.id.id_baseinfo_phone)).setText(vo.mobile);
		((TextView)mView.findViewById(R.id.id_baseinfo_way)).setText(vo.toshopway);
		((TextView)mView.findViewById(R.id.id_baseinfo_lastTime)).setText(vo.lasttoshop);
		
		((TextView)mView.findViewById(R.id.id_baseinfo_beautician)).setText(vo.beauticianname);
		((TextView)mView.findViewById(R.id.id_baseinfo_adviser)).setText(vo.advisername);
		((TextView)mView.findViewById(R.id.id_baseinfo_storename)).setText(vo.storename);
		// Shows the name of the first entry whose id equals the record's id; if professional is
		// "3", the entry with id "3" supplies the label, and with no match the label keeps its
		// previous text.
		for (BaseKeyValueInfoVO baseKeyValueInfoVO : jobList) {
			if(baseKeyValueInfoVO.id.equals(vo.professional)) {
				((TextView)mView.findViewById(R.id.id_baseinfo_job)).setText(baseKeyValueInfoVO.name);
				break;
			}
		}
		
		for (BaseKeyValueInfoVO baseKeyValueInfoVO : salesstatusList) {
			if(baseKeyValueInfoVO.id.equals(vo.salesstatus)) {
				((TextView)mView.findViewById(R.id.id_baseinfo_salesstatus)).setText(baseKeyValueInfoVO.name);
				break;
			}
		}
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.id_baseinfo_name_layout:{
			Intent intent = new Intent(getActivity(), ModifyContentActivity.class);
			intent.putExtra("content", name);
			intent.putExtra("title", "姓名");
			startActivityForResult(intent, 142);
			break;}
		case R.id.id_baseinfo_sex_layout:{
			CharSequence[] items = {"女", "男"};
			sexChooseItem(items);
			break;}
		case R.id.id_baseinfo_birthday_layout:{
			Intent intent = new Intent(getActivity(), ModifyBirthdayActivity.class);
			startActivityForResult(intent, 171);
			break;}
		case R.id.id_baseinfo_phone_layout:{
			Intent intent = new Intent(getActivity(), ModifyPhoneActivity.class);
			intent.putExtra("mobile", mobile);
			startActivityForResult(intent, 141);
			break;}
		case R.id.id_baseinfo_job_layout:{
			jobChooseItem();
			break;}
		case R.id.id_baseinfo_beautician_layout:{
			beauticianChooseItem();
			break;}
		case R.id.id_baseinfo_adviser_layout:{
			adviserChooseItem();
			break;}
		case R.id.id_baseinfo_salesstatus_layout:{
			// The break inside the if leaves the whole switch, so users outside these roles get a
			// toast and no dialog.
			if(!AppUtil.isManager() && !AppUtil.isConsultant() && !AppUtil.isMaster()) {
				Toast.makeText(getActivity(), "该角色无权限修改六期状态！", Toast.LENGTH_SHORT).show();
				break;
			}
			salesstatusChooseItem();
			break;}
		case R.id.id_baseinfo_privacy_layout:{
			Intent intent = new Intent(getActivity(), PrivacyListActivity.class);
			intent.putExtra("custid", custid);
			startActivity(intent);
			break;}
		}
	}
	
	/**
	 * The adapter is built over beauticianList, so the clicked index selects the same element in
	 * that list; its beautid replaces the cached beautician before the save.
	 */
	private void beauticianChooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setAdapter(new SimpleBaseAdapter<BeauticianInfoVO>(getActivity(), beauticianList) {
				@Override
				public int getItemResource() {
					return android.R.layout.simple_list_item_1;
				}
				
				@Override
				public View getItemView(int position, View convertView, ViewHolder holder) {
					BeauticianInfoVO vo = getItem(position);
					TextView nameText = holder.getView(android.R.id.text1);
					nameText.setText(vo.beautname);
					return convertView;
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					beautician = beauticianList.get(which).beautid;
					modifyInfoTask();
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * Same pattern as the beautician chooser, reading adviserList and storing the chosen beautid
	 * as adviser.
	 */
	private void adviserChooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setAdapter(new SimpleBaseAdapter<BeauticianInfoVO>(getActivity(), adviserList) {
				@Override
				public int getItemResource() {
					return android.R.layout.simple_list_item_1;
				}
				
				@Override
				public View getItemView(int position, View convertView, ViewHolder holder) {
					BeauticianInfoVO vo = getItem(position);
					TextView nameText = holder.getView(android.R.id.text1);
					nameText.setText(vo.beautname);
					return convertView;
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					adviser = adviserList.get(which).beautid;
					modifyInfoTask();
				}
			}).create();
		dialog.show();
	}
	
	private void sexChooseItem(final CharSequence[] items) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The item index is stored directly, so the first label gives 0 and the second
					// 1, matching the label updateView shows for each value.
					sex = item;
					modifyInfoTask();
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * Entries are labeled by name but the cached professional receives the entry's id, which
	 * updateView later maps back to a name.
	 */
	private void jobChooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), jobList) {
				@Override
				public int getItemResource() {
					return android.R.layout.simple_list_item_1;
				}
				
				@Override
				public View getItemView(int position, View convertView, ViewHolder holder) {
					BaseKeyValueInfoVO vo = getItem(position);
					TextView nameText = holder.getView(android.R.id.text1);
					nameText.setText(vo.name);
					return convertView;
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					professional = jobList.get(which).id;
					modifyInfoTask();
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * Saves the chosen entry's id, as the job chooser does; the role check happens in onClick
	 * before this runs.
	 */
	private void salesstatusChooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(getActivity(), salesstatusList) {
				@Override
				public int getItemResource() {
					return android.R.layout.simple_list_item_1;
				}
				
				@Override
				public View getItemView(int position, View convertView, ViewHolder holder) {
					BaseKeyValueInfoVO vo = getItem(position);
					TextView nameText = holder.getView(android.R.id.text1);
					nameText.setText(vo.name);
					return convertView;
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					salesstatus = salesstatusList.get(which).id;
					modifyInfoTask();
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * Each request code is paired with one result code: 141 with 151 for the phone, 142 with 161
	 * for the name, 171 with 172 for the birthday. A result without data is ignored and triggers
	 * no save.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 141:
			switch (resultCode) {
			case 151:
				if(data != null){
					mobile = data.getStringExtra("mobile");
					modifyInfoTask();
				}
				break;
			}
		}
		
		if(requestCode == 142 && resultCode == 161) {
			if(data != null){
				name = data.getStringExtra("content");
				modifyInfoTask();
			}
		}
		
		if(requestCode == 171 && resultCode == 172) {
			if(data != null){
				birthdatetype = data.getStringExtra("birthdatetype");
				birthdate = data.getStringExtra("birthdate");
				modifyInfoTask();
			}
		}
	}
	
	/** 保存客户信息 **/
	private void modifyInfoTask(){
		// Each save sends the whole cached record, not only the field just changed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		
		params.put("name", name);
		params.put("sex", String.valueOf(sex));
		params.put("birthdatetype", birthdatetype);
		params.put("birthdate", birthdate);
		params.put("mobile", mobile);
		params.put("professional", professional);
		// Beautician and adviser are left out for the role whose rows were hidden in onCreateView.
		if(!AppUtil.isBeauty()) {
			params.put("beautician", beautician);
			params.put("adviser", adviser);
		}
		params.put("salesstatus", salesstatus);
		
		String token = AppContext.getContext().getToken();
		
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		// The dialog is not cancelable by an outside touch, so it stays up until one of the
		// callbacks dismisses it.
		WaitDialog.show(getActivity(), loading);
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.SAVE_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(getActivity(), loading);
				// The re-query reloads the record and lists and sets the edit-row listeners again.
				execAsynQueryInfoTask();
				AppToast.show("修改成功");
			}
			
			@Override
			public void doFail(String request) {
				// A failed save only closes the dialog; the edited cached value remains and goes
				// out again with the next save.
				WaitDialog.dismiss(getActivity(), loading);
			}
		});
	}
	
	/** 获取客户信息 **/
	private void execAsynQueryInfoTask(){
		// Sends only custid; the response also carries the job and sales-status option lists used
		// by the choosers.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String result) {
				TypeToken<CustomBaseInfoVO> typeToken = new TypeToken<CustomBaseInfoVO>(){};
				// The TypeToken supplies the target type to Gson, which builds the record from the
				// JSON text of the response.
				CustomBaseInfoVO vo = new Gson().fromJson(result, typeToken.getType());
				updateView(vo);
				// Listeners are attached only after updateView has filled the cached fields and
				// option lists that the edit dialogs and save request read.
				mView.findViewById(R.id.id_baseinfo_name_layout).setOnClickListener(BaseInfoFragment.this);
				mView.findViewById(R.id.id_baseinfo_sex_layout).setOnClickListener(BaseInfoFragment.this);
				mView.findViewById(R.id.id_baseinfo_birthday_layout).setOnClickListener(BaseInfoFragment.this);
				mView.findViewById(R.id.id_baseinfo_phone_layout).setOnClickListener(BaseInfoFragment.this);
				mView.findViewById(R.id.id_baseinfo_job_layout).setOnClickListener(BaseInfoFragment.this);
				mView.findViewById(R.id.id_baseinfo_salesstatus_layout).setOnClickListener(BaseInfoFragment.this);
			}
			
			// On failure nothing is shown, and rows not yet enabled stay without listeners.
			@Override
			public void doFail(String request) {
				
			}
		});
	}
	
	/** 获取美容师和顾问列表 **/
	private void getBeauticianListTask() {
		// The same storeid parameter map is sent with both requests below.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		// Enables the beautician row only after its list is stored, so the chooser never opens
		// before the list exists.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_BEAUTICIAN_LIST, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String result) {
				TypeToken<List<BeauticianInfoVO>> typeToken = new TypeToken<List<BeauticianInfoVO>>(){};
				beauticianList = new Gson().fromJson(result, typeToken.getType());
				mView.findViewById(R.id.id_baseinfo_beautician_layout).setOnClickListener(BaseInfoFragment.this);
			}
			
			@Override
			public void doFail(String request) {
				
			}
		});
		
		// This request runs independently of the first; either may finish first, and each enables
		// only its own row.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_ADVISER_LIST, params, new HttpClientBase.ResultCallback() {
			
			@Override
			public void doSuccess(String result) {
				TypeToken<List<BeauticianInfoVO>> typeToken = new TypeToken<List<BeauticianInfoVO>>(){};
				adviserList = new Gson().fromJson(result, typeToken.getType());
				mView.findViewById(R.id.id_baseinfo_adviser_layout).setOnClickListener(BaseInfoFragment.this);
			}
			
			@Override
			public void doFail(String request) {
				
			}
		});
	}
}
