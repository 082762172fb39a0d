/*
 * Drives three chained ScrollerNumberPicker wheels (year, month and day) over a nested LunarInfoVO
 * tree: top-level items are years, each year's list holds months and each month's list holds days.
 * onFinishInflate must run before refreshListDate, because that method fills the wheels and wires
 * the select listeners. Changing the year reloads months and days, and changing the month reloads
 * days. Each completed selection posts REFRESH_VIEW to the handler, which notifies the
 * OnSelectingListener. The getters map the current wheel indexes back into the tree to build ids
 * and names.
 */
package com.syvaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.vo.lunar.LunarInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Date Picker
 */
public class LunarPicker extends LinearLayout {
	private Context context;

	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;

	private OnSelectingListener onSelectingListener;
	private String city_code_string;
	private String city_string; // 年月日
	
	/**
	 * These fields hold the last index each wheel reported. They start at -1, so the first
	 * endSelect on any wheel counts as a change.
	 */
	private int tempProvinceIndex=-1;
	private int temCityIndex=-1;
	private int tempCounyIndex=-1;
	public LunarPicker(Context context) {
		super(context);
		this.context = context;
	}

	public LunarPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * refreshListDate appends to this list rather than replacing it, so a second call adds its
	 * years after the existing ones.
	 */
	private List<LunarInfoVO> mList=new ArrayList<LunarInfoVO>();
	
	public void refreshListDate(List<LunarInfoVO> list){
		mList.addAll(list);
		provincePicker.setData(getYearStringArray(mList));
		provincePicker.setDefault(0);
		// The months shown belong to the year at the selected index (0 after setDefault), and the
		// days belong to the month at the selected index.
		cityPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list));
		cityPicker.setDefault(0);
		counyPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list));
		counyPicker.setDefault(0);
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
			}
			
			@Override
			public void endSelect(int id, String text) {
					System.out.println("id-->"+id+"text----->"+text);
					if (text.equals("") || text == null||text=="")
						return;
					// Only a new year index rebuilds the lower wheels. If either lower wheel has
					// no selected text, the method returns early and also skips the notification.
					if(tempProvinceIndex!=id){
						System.out.println("endselect");
						String selectDay = cityPicker
								.getSelectedText();
						if (selectDay == null || selectDay.equals(""))
							return;
						String selectMonth = counyPicker
								.getSelectedText();
						if (selectMonth == null || selectMonth.equals(""))
							return;
						cityPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list));
						cityPicker.setDefault(0);
						counyPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list));
						counyPicker.setDefault(0);
						// If the reported id is greater than the year list size, the wheel is
						// reset to the last item.
						int lastDay = Integer.valueOf(provincePicker
								.getListSize());
						if (id > lastDay) {
							provincePicker.setDefault(lastDay - 1);
						}
					}
					tempProvinceIndex=id;
					Message message=new Message();
					message.what=REFRESH_VIEW;
					handler.sendMessage(message);
			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				// Index errors while rebuilding days from the nested lists are caught here and
				// shown as a toast instead of propagating.
				try{
				if (text.equals("") || text == null) {
					return;
				}
				if(temCityIndex!=id){//选择的月份不一样了
					String selectDay = provincePicker
							.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					String selectMonth = counyPicker
							.getSelectedText();
					if (selectMonth == null || selectMonth.equals(""))
						return;
					counyPicker.setData(getDateStringArray(mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list));
					counyPicker.setDefault(0);
					int lastDay = Integer.valueOf(cityPicker
							.getListSize());
					if (id > lastDay) {
						cityPicker.setDefault(lastDay - 1);
					}
				}
				temCityIndex=id;
				Message message=new Message();
				message.what=REFRESH_VIEW;
				handler.sendMessage(message);
				}catch(Exception e){
					AppToast.show("数据异常，请重新操作");
				}
			}
		});
		
		// The day wheel has no dependent wheel, so a change only checks the other wheels' text,
		// clamps the index and notifies.
		counyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
			}
			
			@Override
			public void endSelect(int id, String text) {
				if (text.equals("") || text == null) {
					return;
				}
				if(tempCounyIndex!=id){
					String selectDay = provincePicker
							.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					String selectMonth = cityPicker
							.getSelectedText();
					if (selectMonth == null || selectMonth.equals(""))
						return;
					
					int lastDay = Integer.valueOf(counyPicker
							.getListSize());
					if (id > lastDay) {
						counyPicker.setDefault(lastDay - 1);
					}
				}
				tempCounyIndex=id;
				Message message=new Message();
				message.what=REFRESH_VIEW;
				handler.sendMessage(message);
			}
		});
	}
	private static final int REFRESH_VIEW = 0x001;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (onSelectingListener != null)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates city_picker into this layout. The three wheels are then looked up by the ids
		// province, city and couny.
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);

		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);
	}


	private ArrayList<String> getYearStringArray(List<LunarInfoVO> list) {
		ArrayList<String> array = new ArrayList<String>();
		for (LunarInfoVO vo : list) {
			// Year labels join the name and the id with no separator. For example, name "X" and id
			// "12" give "X12".
			array.add(vo.name+vo.id);
		}
		return array;
	}
	
	private ArrayList<String> getDateStringArray(List<LunarInfoVO> list) {
		ArrayList<String> array = new ArrayList<String>();
		for (LunarInfoVO vo : list) {
			array.add(vo.name);
		}
		return array;
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public String getCity_code_string() {
		return city_code_string;
	}

	public String getCity_string() {
		// Joins the three wheels' visible texts with no separators.
		city_string = provincePicker.getSelectedText() + cityPicker
				.getSelectedText() + counyPicker.getSelectedText();
		return city_string;
	}
	public int getYearSelected(){
		return provincePicker.getSelected();
	}
	public int getMonthSelected(){
		return cityPicker.getSelected();
	}
	
	public int getDaySelected(){
		return counyPicker.getSelected();
	}
	public String getDateId(){
		// Walks year, month and day by the current indexes and returns their ids joined as
		// "yearId-monthId-dayId". For example, ids a, b and c give "a-b-c".
		return mList.get(provincePicker.getSelected()).id+"-"+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).id+"-"+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list.get(counyPicker.getSelected()).id;
	}
	public String getDateName(){
		// Builds the year label as name plus id, then appends the month name and the day name,
		// each preceded by a hyphen.
		return mList.get(provincePicker.getSelected()).name+mList.get(provincePicker.getSelected()).id+"-"
			+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).name+"-"
			+mList.get(provincePicker.getSelected()).list.get(cityPicker.getSelected()).list.get(counyPicker.getSelected()).name;
	}
	
	public interface OnSelectingListener {

		public void selected(boolean selected);
	}

}
