/*
 * Builds a horizontally scrolling row of radio buttons, one per DateInfoVO, all held in one
 * RadioGroup so that only one can be checked at a time. Tapping a button passes that item's
 * curDate to the RadioCheckListner. init also checks the first button and reports the first item's
 * date right away. The listener must therefore be set before init if that first report is wanted.
 */
package com.syvaren.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvaren.R;
import com.syvaren.apputil.DimenTool;
import com.syvaren.ui.vo.appoint.DateInfoVO;

import java.util.List;

public class HorizontalRadioListview extends HorizontalScrollView {
	private RadioCheckListner radioCheckListner;
	private Context context;
	public HorizontalRadioListview(Context context) {
		this(context, null);
	}

	public HorizontalRadioListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public void init(List<DateInfoVO> datas) {
		init(datas, true);
	}
	public void init(List<DateInfoVO> datas,boolean isSingle) {
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		int index = 0;
		RadioButton firstRadio = null;
		// Each button gets a fixed width of 80dp converted to pixels. The row's total width grows
		// with the number of items, which is what makes it scroll.
		int radWidth=DimenTool.dip2px(context, 80);
		for (final DateInfoVO vo : datas) {
			final RadioButton button = (RadioButton) LayoutInflater.from(
					context).inflate(R.layout.radio_date_select_tyle,
							null);
			if(!isSingle){
				// Only the prefix part, characters 0 to prefix.length(), is set to 18sp. For
				// example, prefix "Mon" and shortDate "05" give "Mon\n05" with only "Mon"
				// enlarged. This branch needs a non-null prefix, while the single branch below
				// substitutes an empty string for null.
				SpannableString ss1 = new SpannableString(vo.prefix +"\n" + vo.shortDate);//创建一个SpannableString对象 
				ss1.setSpan(new AbsoluteSizeSpan(18, true), 0, vo.prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 （true表示单位是sp）
				button.setText(ss1);  
			}else{
				button.setText((vo.prefix==null?"":vo.prefix)+"\n" + vo.shortDate);
			}
			
			// The listener field is read at click time, so a listener set after init still
			// receives later clicks.
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (radioCheckListner != null) {
						radioCheckListner
								.onChekClick(vo.curDate);
					}
				}
			});
			radioGroup.addView(button, new LinearLayout.LayoutParams(
					radWidth , LayoutParams.MATCH_PARENT));
			
			if (index == 0) {
				firstRadio = button;
			}
			index++;
		}
		addView(radioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// datas must hold at least one item, because firstRadio and datas.get(0) assume one.
		// Checking the button from code does not run its OnClickListener, so the listener is
		// called explicitly below.
		firstRadio.setChecked(true);
		if (radioCheckListner != null) {
			radioCheckListner
					.onChekClick(datas.get(0).curDate);
		}
	}
	
	public void setRadioCheckListner(RadioCheckListner radioCheckListner) {
		this.radioCheckListner = radioCheckListner;
	}
	
	/**
	 * Receives the curDate of the item that was tapped, or of the first item when init runs.
	 */
	public interface RadioCheckListner {
		public void onChekClick(String date);
	}
}
