/*
 * Full-screen popup for picking a start date and an end date with two DatePickers. init sets both
 * pickers to today, mirrors each picker into its text label whenever it changes, and configures
 * the popup window. Back and cancel only dismiss. Confirm formats both dates as year-month-day
 * strings, hands them to the DateClickListener and then dismisses, so setDateClickListener must be
 * called before confirm is tapped.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;

import java.util.Calendar;

public class BillDateWindow extends PopupWindow implements View.OnClickListener{

	private View mView;
	private Context context;
	
	private DatePicker startPicker;
	private DatePicker endPicker;
	
	private DateClickListener dateClickListener;
	
	public BillDateWindow(Context context){
		super(context);
		this.context=context;
		mView=LayoutInflater.from(context).inflate(R.layout.window_bill_date, null);
		init();
	}
	
	
	/**
	 * 初始化
	 */
	private void init(){
		
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		mView.findViewById(R.id.window_bill_cancel).setOnClickListener(this);
		mView.findViewById(R.id.window_bill_confirm).setOnClickListener(this);
		
		startPicker = (DatePicker) mView.findViewById(R.id.window_bill_startDate);
		endPicker = (DatePicker) mView.findViewById(R.id.window_bill_endDate);
		
		// Today's date seeds both pickers and both labels, so they agree before any change is
		// made.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		((TextView)mView.findViewById(R.id.window_bill_startText)).setText(""+year+"年"+(month+1)+"月"+day+"日");
		((TextView)mView.findViewById(R.id.window_bill_endText)).setText(""+year+"年"+(month+1)+"月"+day+"日");
		
		
		// Calendar and DatePicker number months 0 to 11, hence the +1 in every label; month index
		// 0 displays as 1.
		startPicker.init(year, month, day, new OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				((TextView)mView.findViewById(R.id.window_bill_startText)).setText(""+year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
			}
		});
		
		endPicker.init(year, month, day, new OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				((TextView)mView.findViewById(R.id.window_bill_endText)).setText(""+year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
				
			}
		});
		
		// Focusable lets the popup take key and touch input, and the translucent black background
		// dims the screen behind the full-size window.
		this.setContentView(mView);
		this.setFocusable(true);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.FilterWindowAnim);
		this.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			dismiss();
			break;

		case R.id.window_bill_cancel:
			dismiss();
			break;
		
		case R.id.window_bill_confirm:
			// The dates are reported before dismissing, so the listener receives the pickers'
			// final values.
			getDate();
			dismiss();
			break;
			
		default:
			break;
		}
	}
	/**
	 * 设置窗口标题
	 * @param title
	 */
	public void setWindowTitle(String title){
		((TextView)mView.findViewById(R.id.head_title)).setText(title);
	}
	
	/**
	 * Builds unpadded strings; for example, month index 2 and day 7 give a string ending in -3-7.
	 */
	private void getDate(){
		String startDate = startPicker.getYear()+"-"+(startPicker.getMonth()+1)+"-"+startPicker.getDayOfMonth();
		String endDate = endPicker.getYear()+"-"+(endPicker.getMonth()+1)+"-"+endPicker.getDayOfMonth();
		dateClickListener.onClick(startDate, endDate);
	}
	
	/**
	 * This listener is required, because getDate calls it without a null check.
	 */
	public void setDateClickListener(DateClickListener dateClickListener){
		this.dateClickListener=dateClickListener;
	}
	
	public interface DateClickListener{
		void onClick(String startText,String endText);
	}
}
