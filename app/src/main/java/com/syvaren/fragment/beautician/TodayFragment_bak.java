/*
 * Shows the today layout as a fixed view: onCreateView inflates it and returns it without binding
 * any data.
 */
package com.syvaren.fragment.beautician;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.vo.today.TodayFragmentInfoVO;

public class TodayFragment_bak extends Fragment {
	
	/**
	 * Keys naming which figure is counted: today's consumption, appointments and recommended
	 * articles.
	 */
	private static final String COUNT_TYPE_CONSUME = "consume";			//今日消耗
	private static final String COUNT_TYPE_APPOINTMENT = "appointment";	//预约
	private static final String COUNT_TYPE_ARTICLE = "article";			//文章推荐
	
	private SharedPreferences sharedPreferences;
	
	private View mView;
	private TodayFragmentInfoVO vo;
	
	private TextView dayText, countText, consumeText;
	
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves it to the fragment manager to add the view to
		// container.
		mView = inflater.inflate(R.layout.fragment_beautician_today, container, false);
		
		return mView;
	}
}
