/*
 * Lets the user pick a birthday either from the platform date picker or from a lunar-calendar
 * picker, then returns the choice to the caller. The lunar picker needs a list of LunarInfoVO,
 * read in init from a SharedPreferences cache that is valid only within the year it was saved. If
 * there is no cache, the first tap on the lunar row fetches the list from the server, caches it,
 * fills the picker and opens the dialog. Both pickers write the shared birthdate and birthdatetype
 * fields, and confirm returns them with result code 172.
 */
package com.syvaren.activity.custom;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.LunarPicker;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.lunar.LunarInfoVO;

import java.util.Calendar;
import java.util.List;

public class ModifyBirthdayActivity extends BaseActivity {

	/**
	 * These codes are what birthdatetype holds: the date-picker callback sets the first and the
	 * lunar dialog's OK button sets the second.
	 */
	private static final String BIRTHDAY_TYPE_SOLAR="S2602";
	private static final String BIRTHDAY_TYPE_LUNAR="S2603";
	
	private TextView solarText,lunarText;
	
	private View lunarPickerLayout;
	private LunarPicker lunarPicker;
	private AlertDialog lunarDialog;
	
	/**
	 * Stays null until the cache or the server supplies data, and the lunar-row click tests it to
	 * choose between fetching and showing the dialog.
	 */
	private List<LunarInfoVO> mList=null;
	
	/**
	 * Each picker overwrites both fields and clears the other row's text, so only the latest kind
	 * of choice is kept; confirm needs both to be non-blank.
	 */
	private String birthdate,birthdatetype;
	/** 加载等待条 */
	public WaitDialog loading = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_birthday;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		// Read before the picker is built so the cached list can fill it below without a request.
		mList=getLunarData();
		
		((TextView)findViewById(R.id.head_title)).setText("修改生日");
		
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_modify_birthday_solar_layout).setOnClickListener(this);
		findViewById(R.id.id_modify_birthday_lunar_layout).setOnClickListener(this);
		findViewById(R.id.id_modify_birthday_confirm).setOnClickListener(this);
		
		solarText=(TextView)findViewById(R.id.id_modify_birthday_solar_text);
		lunarText=(TextView)findViewById(R.id.id_modify_birthday_lunar_text);
		
		// Inflated once, and the single dialog built from it is reused on every tap of the lunar
		// row.
		lunarPickerLayout=getLayoutInflater().inflate(R.layout.dialog_lunar_picker, null);
		lunarPicker=(LunarPicker)lunarPickerLayout.findViewById(R.id.citypicker);
		
		if(mList!=null)
			lunarPicker.refreshListDate(mList);
		
		lunarDialog=new AlertDialog.Builder(this).setView(lunarPickerLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If reading the picker throws, a toast is shown and the previous
						// selection is left as it was.
						try {
							birthdate=lunarPicker.getDateId();
							lunarText.setText(lunarPicker.getDateName());
							solarText.setText("");
							birthdatetype=BIRTHDAY_TYPE_LUNAR;
						} 
						catch (Exception ex) 
						{
							AppToast.show("数据异常，请重新操作");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Cancel discards the current selection, so confirm will refuse until a
						// new date is picked.
						birthdate="";
						lunarText.setText(birthdate);
						birthdatetype="";
					}
				}).create();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId())
		{
		case R.id.navBack:
			finish();
			break;
		case R.id.id_modify_birthday_solar_layout:
			solarDateChoose();
			break;
		case R.id.id_modify_birthday_lunar_layout:
			// With no cached list the request opens the dialog itself on success, so a second tap
			// is not needed.
			if(mList==null)
				getLunarTask();
			else
				lunarDateChoose();
			break;
		case R.id.id_modify_birthday_confirm:
			confirmDate();
			break;
		}
	}
	
	private void confirmDate()
	{
		// Blocks a confirm before any pick, or after the lunar dialog was cancelled.
		if(StringUtil.isBlank(birthdate)||StringUtil.isBlank(birthdatetype))
		{
			AppToast.show("请选择日期");
			
			return;
		}
		
		Intent mIntent=new Intent();
		mIntent.putExtra("birthdate", birthdate);
		mIntent.putExtra("birthdatetype", birthdatetype);
		// The caller reads the "birthdate" and "birthdatetype" extras from this result.
		setResult(172,mIntent);
		finish();
	}
	
	private void solarDateChoose()
	{
		// The dialog opens on today's date.
		Calendar calendar=Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero-based, so year 1990, monthOfYear 2, day 5 becomes
				// "1990-3-5", with no zero padding.
				birthdate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				solarText.setText(birthdate);
				lunarText.setText("");
				birthdatetype=BIRTHDAY_TYPE_SOLAR;
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setCancelable(true);
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();
	}
	
	private void lunarDateChoose()
	{
		lunarDialog.show();
	}

	private void getLunarTask() {
		String token = AppContext.getContext().getToken();

		if (loading == null) {
			// The wait dialog is created once and reused when the fetch is repeated after a
			// failure.
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this, loading);
		
		HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_LUNAR,new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String request) {
				TypeToken<List<LunarInfoVO>> typeToken=new TypeToken<List<LunarInfoVO>>(){};
				// The response body is parsed as a JSON array of LunarInfoVO, replacing the null
				// list.
				mList=new Gson().fromJson(request, typeToken.getType());
				
				// Cached so that later openings in the same year skip this request.
				saveLunarData(mList);
				
				lunarPicker.refreshListDate(mList);
				lunarDateChoose();
				loading.dismiss(ModifyBirthdayActivity.this, loading);
			}

			// mList stays null on failure, so the next tap on the lunar row retries the request.
			@Override
			public void doFail(String request) {
				loading.dismiss(ModifyBirthdayActivity.this, loading);
			}
		});
	}
	
	/**
	 * Stores the list as JSON together with the year it was saved, which getLunarData compares
	 * against.
	 */
	private void saveLunarData(List<LunarInfoVO> list)
	{
		Calendar calendar=Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		Gson gson=new Gson();
		
		String mData=gson.toJson(list);
		
		SharedPreferences sp=getSharedPreferences("lunar", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("date", mData);
		
		editor.putInt("year", calendar.get(Calendar.YEAR));
		
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	private List<LunarInfoVO> getLunarData()
	{
		List<LunarInfoVO> list=null;
		Calendar calendar=Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		SharedPreferences sp=getSharedPreferences("lunar", Context.MODE_PRIVATE);
		
		// Defaults to 0 when nothing was saved, and since any current year is greater than 0 the
		// method then returns null.
		int dataYear=sp.getInt("year", 0);
		
		// cached data is only used while the current year is not past the year it was saved in
		if(calendar.get(Calendar.YEAR)<=dataYear)
		{
			String mDate=sp.getString("date", null);
			TypeToken<List<LunarInfoVO>> typeToken=new TypeToken<List<LunarInfoVO>>(){};
			list=new Gson().fromJson(mDate, typeToken.getType());
		}
		
		return list;
	}
}
