/*
 * Shows one booked appointment as a titleless dialog and routes its buttons to a callback the
 * caller supplies. The constructor stores the appointment and beautician objects and runs init.
 * Init fills the labelled rows, copies the beautician onto the appointment and shows the dialog at
 * once. Modify, confirm and delete each call the matching ClickListenerInterface method and then
 * cancel the dialog; the cancel button only closes it. Because the dialog is already visible when
 * the constructor returns, callers should register setClickListener right after construction.
 */
package com.syvaren.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.DateUtil;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;

public class BookedDialog extends Dialog {
	
	/**
	 * Appointment being displayed; init writes the beautician id and name into it, so the caller's
	 * own object is changed.
	 */
	private BeautyAppointInfoVO appointInfoVO;
	private BeautyInfoVO beautyInfoVO;
	
	/**
	 * Value views of the seven rows, filled by init and left public so callers can read or
	 * overwrite them.
	 */
	public TextView time;
	public TextView name;
	public TextView spendTime;
	public TextView tel;
	public TextView beautician;
	public TextView project;
	public TextView remark;
	
	public TextView modifyText;
	public TextView confirmText;
	public TextView deleteText;
	
	private ClickListenerInterface clickListenerInterface;
	
	/**
	 * 构造函数
	 * @param context  上下文
	 * @param appointInfoVO 预约信息
	 * @param beautyInfoVO 美容师信息
	 */
	public BookedDialog(Context context, BeautyAppointInfoVO appointInfoVO, BeautyInfoVO beautyInfoVO) {
		super(context);
		this.appointInfoVO = appointInfoVO;
		this.beautyInfoVO = beautyInfoVO;
		// init ends by calling show(), so constructing the dialog also displays it.
		init();
	}
	
	private void init(){
		
		// Must run before setContentView, because Android rejects a window feature requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mrs_booked);
		
		((TextView) findViewById(R.id.id_booked_dialog_time).findViewById(R.id.id_booked_dialog_item)).setText("预约到店时间");
		((TextView) findViewById(R.id.id_booked_dialog_name).findViewById(R.id.id_booked_dialog_item)).setText("预约人");
		((TextView) findViewById(R.id.id_booked_dialog_spend_time).findViewById(R.id.id_booked_dialog_item)).setText("项目耗时");
		((TextView) findViewById(R.id.id_booked_dialog_tel).findViewById(R.id.id_booked_dialog_item)).setText("联系电话");
		((TextView) findViewById(R.id.id_booked_dialog_beautician).findViewById(R.id.id_booked_dialog_item)).setText("美容师");
		((TextView) findViewById(R.id.id_booked_dialog_project).findViewById(R.id.id_booked_dialog_item)).setText("项目");
		((TextView) findViewById(R.id.id_booked_dialog_remark).findViewById(R.id.id_booked_dialog_item)).setText("备注");
		
		
		// Every row reuses one included layout, so the row is found first and its inner content
		// view second; looking up the shared inner id alone would return only the first row's
		// view.
		time = (TextView)findViewById(R.id.id_booked_dialog_time).findViewById(R.id.id_booked_dialog_content);
		name = (TextView)findViewById(R.id.id_booked_dialog_name).findViewById(R.id.id_booked_dialog_content);
		spendTime = (TextView)findViewById(R.id.id_booked_dialog_spend_time).findViewById(R.id.id_booked_dialog_content);
		tel = (TextView)findViewById(R.id.id_booked_dialog_tel).findViewById(R.id.id_booked_dialog_content);
		beautician = (TextView)findViewById(R.id.id_booked_dialog_beautician).findViewById(R.id.id_booked_dialog_content);
		project = (TextView)findViewById(R.id.id_booked_dialog_project).findViewById(R.id.id_booked_dialog_content);
		remark = (TextView)findViewById(R.id.id_booked_dialog_remark).findViewById(R.id.id_booked_dialog_content);
		
		// The beautician from beautyInfoVO replaces whatever the appointment held, before the
		// beautician row is filled from the appointment.
		appointInfoVO.beautyid=beautyInfoVO.beautid;
		appointInfoVO.beautyname=beautyInfoVO.beautname;
		
		time.setText(DateUtil.getShortHourDate(appointInfoVO.a_time));
		name.setText(appointInfoVO.custname);
		// Duration is end minus begin followed by the hours suffix; for example, begin 10 and end
		// 12 display 2 with that suffix.
		spendTime.setText((appointInfoVO.getEndTime()-appointInfoVO.getBeginTime())+"小时");
		tel.setText(appointInfoVO.custtel);
		beautician.setText(appointInfoVO.beautyname);
		project.setText(appointInfoVO.item_name);
		remark.setText(appointInfoVO.message);
		
		// The dialog is displayed here, before the button listeners below are attached.
		show();
		
		findViewById(R.id.id_booked_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		modifyText=(TextView)findViewById(R.id.id_booked_dialog_modify);
		confirmText=(TextView)findViewById(R.id.id_booked_dialog_confirm);
		// A non-null confirm_userId switches the confirm button to confirming arrival, otherwise
		// it confirms the booking; both labels fire the same doConfirm.
		if(appointInfoVO.confirm_userId!=null){
			confirmText.setText("确认到店");
		}else{
			confirmText.setText("确认预约");
		}
		deleteText=(TextView)findViewById(R.id.id_booked_dialog_delete);
		modifyText.setOnClickListener(new ClickListener());
		confirmText.setOnClickListener(new ClickListener());
		deleteText.setOnClickListener(new ClickListener());
	}
	
	/**
	 * Must be set before modify, confirm or delete is tapped, because ClickListener calls the
	 * interface without a null check.
	 */
	public void setClickListener(ClickListenerInterface clickListenerInterface){
		this.clickListenerInterface = clickListenerInterface;
	}
	
	/*
	 * 按钮操作回调接口
	 */
	public interface ClickListenerInterface {
		void doConfirm();
		
		void doDelete();
		
		void doModify();
	}
	
	/**
	 * One class serves all three buttons and tells them apart by view id; each action runs the
	 * callback first and closes the dialog after.
	 */
	private class ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.id_booked_dialog_delete:
				clickListenerInterface.doDelete();
				cancel();
				break;
			
			case R.id.id_booked_dialog_confirm:
				clickListenerInterface.doConfirm();
				cancel();
				break;
			
			case R.id.id_booked_dialog_modify:
				clickListenerInterface.doModify();
				cancel();
				break;
			
			default:
				
				break;
			}
			
		}
	}
}
