/*
 * Two-pane picker of service items for the current beautician. init starts ItemClassTast with
 * AppUtil.getBeautyId(), and its reader result becomes dataList and fills the left list of item
 * classes. Tapping a class stores its classid and loads that class's items into the right list.
 * Tapping an item stores its itemid, which the right adapter uses to show a check image on the
 * matching row. Both adapters are created on first use and later refilled with replaceAll.
 */
package com.syvaren.ui.activity.appointment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.http.ReaderTast;
import com.syvaren.reader.appoint.ItemClassReader;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.item.ItemClassVO;
import com.syvaren.ui.vo.appoint.item.ItemInfoVO;

import java.util.List;

public class ItemActivity extends BaseActivity {

	private ListView leftList;
	private ListView rightList;
	private TextView confirmText;
	private ItemClassListAdapter itemClassListAdapter;
	private ItemInfoListAdapter itemInfoListAdapter;
	/**
	 * Class list from the last successful read; the left list's click handler indexes into it by
	 * row position, so it must stay the same list the left adapter shows.
	 */
	private List<ItemClassVO> dataList;
	private String mItemClassSelect;
	private String mItemSelect;

	@Override
	public int getLayoutId() {
		return R.layout.activity_appoint_item;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("项目");
		confirmText = (TextView) findViewById(R.id.head_more);
		confirmText.setText("确定");
		confirmText.setVisibility(View.VISIBLE);
		confirmText.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		leftList = (ListView) findViewById(R.id.id_project_list_left);
		rightList = (ListView) findViewById(R.id.id_project_list_right);
		String beautyId = AppUtil.getBeautyId();
		// The beautician id arrives as params[0] in doReader.
		new ItemClassTast(this).execute(beautyId);
	}

	private class ItemClassTast extends ReaderTast {

		public ItemClassTast(Activity activity) {
			super(activity);
		}

		@Override
		public void doFail(ReaderBase readerBase) {
			// Parent failure handling runs first, then the wait dialog is closed.
			super.doFail(readerBase);
			hideWaitDialog(activity);
		}

		@Override
		public ReaderBase doReader(String[] params) throws Exception {
			// Reads the classes for the beautician id passed to execute.
			return new ItemClassReader(params[0]);
		}

		@Override
		public void doSuccess(ReaderBase readerBase) {
			ItemClassReader reader = (ItemClassReader) readerBase;
			dataList = reader.getClassInfor();
			updateItemClass(dataList);
		}

	}

	private void updateItemClass(List<ItemClassVO> classVOList) {
		// The first call creates the adapter and the click handler; later calls only swap the
		// rows, so the handler is attached once.
		if (itemClassListAdapter == null) {
			itemClassListAdapter = new ItemClassListAdapter(this, classVOList);
			leftList.setAdapter(itemClassListAdapter);
			leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ignores taps that arrive before any read result.
					if (dataList != null) {
						ItemClassVO classVO = dataList.get(position);
						mItemClassSelect = classVO.classid;
						updateItemInfo(classVO.list);
					}
				}
			});
		} else {
			itemClassListAdapter.replaceAll(classVOList);
		}
	}

	private void updateItemInfo(List<ItemInfoVO> itemInfoList) {
		// A class with no item list leaves the right pane showing the previous class's items.
		if (itemInfoList != null) {
			if (itemInfoListAdapter == null) {
				itemInfoListAdapter = new ItemInfoListAdapter(this, itemInfoList);
				rightList.setAdapter(itemInfoListAdapter);
				rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Reads the row from the adapter rather than a field, so the tapped item
						// matches whatever list replaceAll last put in.
						SimpleBaseAdapter<ItemInfoVO> baseAdapter = (SimpleBaseAdapter<ItemInfoVO>) parent.getAdapter();
						ItemInfoVO infoVO = baseAdapter.getData().get(position);
						// Only the stored id changes here; the check image follows it when rows
						// are next bound.
						mItemSelect = infoVO.itemid;
					}
				});
			} else {
				itemInfoListAdapter.replaceAll(itemInfoList);
			}
		}

	}

	public class ItemClassListAdapter extends SimpleBaseAdapter<ItemClassVO> {

		public ItemClassListAdapter(Context context, List<ItemClassVO> data) {
			super(context, data);
		}

		public int getItemResource() {
			return R.layout.item_list_left_item;
		}

		/**
		 * convertView is returned as is; only the text of the holder's view is set.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public View getItemView(int position, View convertView, ViewHolder holder) {

			TextView leftText = (TextView) holder.getView(R.id.id_project_item_left);
			leftText.setText(getItem(position).classname);
			return convertView;
		}
	}

	public class ItemInfoListAdapter extends SimpleBaseAdapter<ItemInfoVO> {

		public ItemInfoListAdapter(Context context, List<ItemInfoVO> data) {
			super(context, data);
		}

		public int getItemResource() {
			return R.layout.item_list_right_item;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public View getItemView(int position, View convertView, ViewHolder holder) {

			ItemInfoVO itemInfoVO = getItem(position);
			TextView rightText = (TextView) holder.getView(R.id.id_project_item_right);
			rightText.setText(itemInfoVO.itemname);

			ImageView image = (ImageView) holder.getView(R.id.id_project_item_image);
			// Both branches are needed because rows reuse views. INVISIBLE keeps the image's space
			// so the row layout does not shift, and a null mItemSelect means no row is checked.
			if (mItemSelect != null && itemInfoVO.itemid.equals(mItemSelect)) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}
	}
}
