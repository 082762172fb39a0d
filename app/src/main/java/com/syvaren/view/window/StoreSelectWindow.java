/*
 * Shows a full-screen popup that lists stores. In single mode, tapping a row reports that store
 * and closes the window. In multi mode, row taps toggle checkboxes and the confirm button reports
 * every checked store, joined with commas. Selection is held in each StoreInfoVO's isCheck flag,
 * which the adapter, getCheckedStore, setChecked and cleanChedk all share. isSingle controls both
 * how rows are drawn and whether confirm is visible, and results go to the ItemClickListener.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.vo.StoreInfoVO;

import java.util.List;

public class StoreSelectWindow extends PopupWindow implements View.OnClickListener {

	private View mView;
	private Context context;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * This is the caller's list, and its StoreInfoVO objects are changed here through isCheck, so
	 * the selection made in this window is also seen on the caller's objects.
	 */
	private List<StoreInfoVO> storeList;
	private ItemClickListener itemClickListener; // 点击事件

	/**
	 * Read on every row bind and every row tap, so changing it needs a redraw, which setSelectType
	 * performs.
	 */
	private boolean isSingle = true; // 是否单选  默认单选

	public StoreSelectWindow(Context context, List<StoreInfoVO> storeList) {
		super(context);
		this.context = context;
		this.storeList = storeList;
		// Inflated with no parent, so the root layout params from the XML are not applied; init
		// sets the popup to match the parent in both directions instead.
		mView = LayoutInflater.from(context).inflate(R.layout.window_store_select, null);
		init();
	}

	private void init() {

		((TextView) mView.findViewById(R.id.head_title)).setText("选择门店");

		mView.findViewById(R.id.navBack).setOnClickListener(this);
		mView.findViewById(R.id.window_store_confirm).setOnClickListener(this);

		mListView = (ListView) mView.findViewById(R.id.window_listView);
		mAdapter = new MyAdapter(context, storeList);
		mListView.setAdapter(mAdapter);
		// 设置window
		setContentView(mView);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//动画
		setAnimationStyle(R.style.FilterWindowAnim);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0x50000000));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.navBack:
				dismiss();
				break;
			case R.id.window_store_confirm:
				getCheckedStore();
				break;
		}
	}

	// 获取选中的门店
	private void getCheckedStore(){
		// Joins the ids and names of the checked stores in list order with commas. For example,
		// stores 3 and 8 checked with 5 unchecked give "3,8". Names are joined the same way, so
		// the two strings line up by position.
		String storeid = "";
		String storename = "";
		for(StoreInfoVO storeInfoVO : storeList){
			if(storeInfoVO.isCheck){
				if(StringUtil.isBlank(storeid)){
					storeid = storeInfoVO.storeid;
					storename = storeInfoVO.storename;
				}else{
					storeid = storeid + "," + storeInfoVO.storeid;
					storename = storename + "," + storeInfoVO.storename;
				}
			}
		}

		// With no store checked the id string stays empty, so a toast asks for a store and the
		// window stays open; otherwise the listener gets both strings and the window closes.
		if(StringUtil.isBlank(storeid)){
			AppToast.show("请选择门店");
		}else{
			itemClickListener.onClick(storeid, storename);
			dismiss();
		}
	}

	/**
	 * Rows are redrawn first because getItemView picks its icon from isSingle; confirm is shown
	 * only in multi mode, since single mode reports on a row tap.
	 */
	public void setSelectType(boolean isSingle){
		this.isSingle = isSingle;
		mAdapter.notifyDataSetChanged();
		if(isSingle){
			mView.findViewById(R.id.window_store_confirm).setVisibility(View.GONE);
		}else{
			mView.findViewById(R.id.window_store_confirm).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A store is checked when its id is one of the comma-separated ids in storeid, so a comma-joined
	 * result of getCheckedStore can be passed back. All other stores are unchecked.
	 */
	public void setChecked(String storeid){
		for(StoreInfoVO storeInfoVO : storeList){
			// Both sides are wrapped in commas so that only whole ids match. For "3,18" the search
			// text is ",3,18,", which contains ",18," but not ",1,", so a store with id 1 stays
			// unchecked.
			if(("," + storeid + ",").indexOf("," + storeInfoVO.storeid + ",") != -1){
				storeInfoVO.isCheck = true;
			}else{
				storeInfoVO.isCheck = false;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Unchecks every store and redraws, leaving isSingle and the listener as they were.
	 */
	public void cleanChedk(){
		for(StoreInfoVO storeInfoVO : storeList){
			storeInfoVO.isCheck = false;
		}
		mAdapter.notifyDataSetChanged();
	}

	// 设置点击事件监听
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener{
		public void onClick(String storeId, String storeName);
	}

	private class MyAdapter extends SimpleBaseAdapter<StoreInfoVO>{

		public MyAdapter(Context context, List<StoreInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_store;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {

			final StoreInfoVO vo = getItem(position);
			TextView nameText = (TextView) holder.getView(R.id.window_item_text);
			ImageView checkImg = (ImageView) holder.getView(R.id.window_item_check);

			nameText.setText(vo.storename);
			// In single mode every row shows the same icon whatever its isCheck value.
			if(isSingle){
				checkImg.setImageResource(R.drawable.result_right);
			}else{
				if(vo.isCheck){
					checkImg.setImageResource(android.R.drawable.checkbox_on_background);
				}else{
					checkImg.setImageResource(android.R.drawable.checkbox_off_background);
				}

			}

			// Set on every bind, so a reused row view acts on the store that is bound to it now.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isSingle){
						itemClickListener.onClick(vo.storeid, vo.storename);
						dismiss();
					}else{
						// Multi mode only toggles the flag here; nothing is reported until confirm
						// runs getCheckedStore.
						vo.isCheck = !vo.isCheck;
						mAdapter.notifyDataSetChanged();
					}

				}
			});
			return convertView;
		}
	}
}
