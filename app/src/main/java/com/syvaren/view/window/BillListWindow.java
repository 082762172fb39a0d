/*
 * Shows a full-screen popup listing bill filter entries and reports the tapped entry back to the
 * caller. The constructor inflates the layout and init wires it up: it sets the title from intype,
 * binds each BillFilterInfoVO to a text row with a left icon, and sets the popup's size, focus,
 * animation and background. Tapping a row passes its id and name to the ItemClickListener and
 * closes the popup, and the back button only closes it.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.vo.bill.BillFilterInfoVO;

import java.util.List;

public class BillListWindow extends PopupWindow implements OnClickListener{
	private Context context;
	private View mView;
	private ListView mListView;
	private String intype;
	private ItemClickListener itemClickListener;
	
	public BillListWindow(Context context, List<BillFilterInfoVO> list, String intype) {
		super(context);
		this.context = context;
		this.intype = intype;
		mView = LayoutInflater.from(context).inflate(R.layout.window_bill_list, null);
		init(list);
	}
	
	private void init(List<BillFilterInfoVO> list){
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		// An intype of exactly "2" selects the first title, and any other value selects the
		// second.
		if(intype.equals("2"))
			((TextView) mView.findViewById(R.id.head_title)).setText("呈报审批");
		else
			((TextView) mView.findViewById(R.id.head_title)).setText("消费单");
		mListView = (ListView) mView.findViewById(R.id.window_bill_listView);
		mListView.setAdapter(new SimpleBaseAdapter<BillFilterInfoVO>(context, list){

			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}

			@Override
			public View getItemView(int position, View convertView,
					SimpleBaseAdapter<BillFilterInfoVO>.ViewHolder holder) {
				final BillFilterInfoVO vo = getItem(position);
				TextView nameText = (TextView) holder.getView(android.R.id.text1);
				nameText.setText(vo.name);
				nameText.setBackgroundColor(BillListWindow.this.context.getResources().getColor(R.color.white));
				Drawable drawable = context.getResources().getDrawable(vo.imageId);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set here to the drawable's minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				nameText.setCompoundDrawables(drawable, null, null, null);
				// Rows are recycled, so the click listener is replaced on every bind to make sure
				// it captures the vo now shown in this row rather than an earlier one.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// setItemClickListener must have been called before any row is tapped,
						// because itemClickListener is called here without a null check.
						itemClickListener.onClick(vo.id, vo.name);
						BillListWindow.this.dismiss();
					}
				});
				return convertView;
			}
			
		});
		
		// The window fills its parent and is focusable, and a ColorDrawable is used as the
		// background behind the inflated content.
		this.setContentView(mView);
		this.setFocusable(true);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.FilterWindowAnim);
		this.setBackgroundDrawable(new ColorDrawable(0x50000000));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			BillListWindow.this.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 监听点击事件，name代表选中的名称
	 */
	public interface ItemClickListener{
		public void onClick(String id, String name);
	}
	/**
	 * 设置监听
	 */
	public void setItemClickListener(ItemClickListener i){
		itemClickListener = i;
	}
}
