/*
 * Shows the options passed in the "value" extra as checkable rows, pre-checking those whose ids
 * appear in the comma-separated "checked" extra. Type "1" allows one checked row and type "2"
 * allows several. The confirm button sends back the row's "id" extra and the list of checked
 * option ids with result code 192.
 */
package com.syvaren.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PrivacyItemActivity extends BaseActivity {

	private List<BaseKeyValueInfoVO> mList=new ArrayList<BaseKeyValueInfoVO>();
	
	/**
	 * All three come from the launching intent, and type decides how a tap changes the checks.
	 */
	private String id,type,checked;
	
	private ListView mListView;
	private MyAdapter mAdapter;
	
	/**
	 * Maps row position to its checked state. init puts a key for every row, so lookups by
	 * position never miss.
	 */
	private HashMap<Integer,Boolean> checkedMap=new HashMap<Integer, Boolean>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		if(getIntent()!=null)
		{
			id=getIntent().getStringExtra("id");
			
			type=getIntent().getStringExtra("type");
			
			checked=getIntent().getStringExtra("checked");
			
			List<BaseKeyValueInfoVO> list=(List<BaseKeyValueInfoVO>)getIntent().getSerializableExtra("value");
			
			mList.addAll(list);
		}
		
		checked=StringUtil.isBlank(checked)?"":checked;
		for(int i=0;i<mList.size();i++)
		{
			// With checked "a,c" and option ids a, b, c, rows 0 and 2 start checked and row 1
			// unchecked.
			checkedMap.put(i, Arrays.asList(checked.split(",")).contains(mList.get(i).id));
		}
		
		findViewById(R.id.navBack).setOnClickListener(this);
		
		TextView confirmText=(TextView)findViewById(R.id.head_more);
		confirmText.setText("确定");
		confirmText.setVisibility(View.VISIBLE);
		confirmText.setOnClickListener(this);
		
		mListView=(ListView)findViewById(R.id.id_listView);
		mAdapter=new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId())
		{
		case R.id.navBack:
			
			finish();
			break;
		case R.id.head_more:
			
			ArrayList<String> values=new ArrayList<String>();
			// Keys run from 0 to size minus one, so the ids are collected in row order.
			for(int i=0;i<checkedMap.size();i++)
			{
				if(checkedMap.get(i))
					values.add(mList.get(i).id);
			}
			
			// An empty selection is sent as one blank string, so the caller still gets an entry
			// for this id.
			if(values.size()==0)
				values.add("");
			
			Intent mIntent=new Intent();
			mIntent.putExtra("id", id );
			mIntent.putStringArrayListExtra("value", values);
			setResult(192,mIntent);
			finish();
			break;
		}
	}
	
	private class MyAdapter extends SimpleBaseAdapter<BaseKeyValueInfoVO>
	{

		public MyAdapter(Context context, List<BaseKeyValueInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_privacy_item;
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewHolder holder) {
			final BaseKeyValueInfoVO vo=getItem(position);
			CheckedTextView checkedText=(CheckedTextView)holder.getView(R.id.id_privacy_item);
			checkedText.setText(vo.name);
			// The check comes from checkedMap rather than the ListView's choice state, so recycled
			// rows always show the right state.
			checkedText.setChecked(checkedMap.get(position));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For type "1", tapping the checked row unchecks everything, and tapping any
					// other row unchecks all and then checks that one. Other type values leave the
					// checks unchanged.
					if(type.equals("1"))
					{
						if(checkedMap.get(position))
						{
							for(int i=0;i<mList.size();i++)
								checkedMap.put(i, false);
						}
						else
						{
							for(int i=0;i<mList.size();i++)
								checkedMap.put(i, false);
							
							// The clear above made this entry false, so the toggle always sets it
							// to true.
							checkedMap.put(position, !checkedMap.get(position));
						}
					}
					else if(type.equals("2"))
						checkedMap.put(position, !checkedMap.get(position));
					
					// Redraws every row, so the rows that were unchecked by this tap also update.
					mAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
	}
}
