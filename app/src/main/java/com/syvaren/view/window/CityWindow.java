/*
 * Lets the user pick a path through a tree of CityVO entries, one level per popup. Tapping an
 * entry that has no children reports a list holding only that entry and closes the popup. Tapping
 * an entry that has children remembers it in confirmVO and opens a nested CityWindow on those
 * children. When the nested window reports its picks, this window puts confirmVO at the front,
 * passes the longer list to its own listener and closes.
 */
package com.syvaren.view.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.vo.city.CityVO;

import java.util.ArrayList;
import java.util.List;

public class CityWindow extends PopupWindow implements OnClickListener{
	private ItemClickListener itemClickListener;
	private Context context;
	private View mView;
	private ListView mListView;
	private List<CityVO> mList;
	private MyAdapter mAdapter;
	/**
	 * The entry tapped most recently at this level that has children. It is set just before the
	 * nested window opens, so the nested callback always sees it.
	 */
	private CityVO confirmVO;
	
	public CityWindow(Context context, List<CityVO> list) {
		super(context);
		this.context = context;
		mList = list;
		mView = LayoutInflater.from(context).inflate(R.layout.window_contacts_list, null);
		init();
	}
	
	private void init(){
		((TextView)mView.findViewById(R.id.head_title)).setText("");
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		mListView = (ListView) mView.findViewById(R.id.window_contacts_listView);
		mAdapter = new MyAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		
		this.setContentView(mView);
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.FilterWindowAnim);
		this.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	/**
	 * The nested window is built on the first tap and reused after that, and later taps only swap
	 * its rows through refreshList.
	 */
	private CityWindow mWindow;
	private void chooseCity(List<CityVO> list){
		if(mWindow == null){
			// the sub window works on its own copy so refreshList does not alter the city data
			mWindow = new CityWindow(context, new ArrayList<CityVO>(list));
			mWindow.setItemClickListener(new ItemClickListener() {
				
				@Override
				public void onClick(List<CityVO> confirmList) {
					// For example, if province P is tapped and then its leaf city C, the nested
					// window reports [C], and this line turns it into [P, C]. Each deeper level
					// adds its own pick in the same way.
					confirmList.add(0, confirmVO);
					itemClickListener.onClick(confirmList);
					CityWindow.this.dismiss();
				}
			});
		}else{
			mWindow.refreshList(list);
		}
		
		// The context must be an Activity, since its decor view serves as the anchor for the
		// nested popup.
		mWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			CityWindow.this.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * The rows are refilled in place rather than by assigning a new list. The argument must be a
	 * different list from mList, because clear runs first and would empty it before the copy.
	 */
	public void refreshList(List<CityVO> list){
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 监听点击事件
	 */
	public interface ItemClickListener{
		public void onClick(List<CityVO> list);
	}
	/**
	 * 设置监听
	 */
	public void setItemClickListener(ItemClickListener i){
		itemClickListener = i;
	}
	
	private class MyAdapter extends SimpleBaseAdapter<CityVO>{

		public MyAdapter(Context context, List<CityVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_store;
		}

		@Override
		public View getItemView(int position, View convertView,
				SimpleBaseAdapter<CityVO>.ViewHolder holder) {
			final CityVO vo = getItem(position);
			TextView nameText = (TextView) holder.getView(R.id.window_item_text);
			ImageView checkImg = (ImageView) holder.getView(R.id.window_item_check);
			nameText.setText(vo.name);
			checkImg.setImageResource(R.drawable.result_right);
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty child list marks a leaf, which ends the selection here. Any other
					// entry goes one level deeper.
					if(vo.list.size() == 0){
						List<CityVO> confirmList = new ArrayList<CityVO>();
						confirmList.add(vo);
						itemClickListener.onClick(confirmList);
						CityWindow.this.dismiss();
					}else{
						confirmVO = vo;
						chooseCity(vo.list);
					}
				}
			});
			
			return convertView;
		}
		
	}
}
