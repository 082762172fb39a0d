/*
 * Builds a full-screen contact picker from the device's phone contacts. Contacts are grouped by
 * the first letter of their sort key, with "#" for anything that is not a letter. Each group row
 * holds a nested list of its contacts, and each contact gets a colored avatar showing the first
 * two characters of the name. A letter index beside the list scrolls to the matching group.
 * Tapping a contact passes its name and digits-only number to the ItemClickListener and closes the
 * window.
 */
package com.syvaren.view.window;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.view.AssortView;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.NoScrollListView;
import com.syvaren.vo.staff.StaffChildVO;
import com.syvaren.vo.staff.StaffGroupVO;

import java.util.ArrayList;
import java.util.List;

public class ContactsListWindow extends PopupWindow implements OnClickListener{
	/**
	 * Keeps the query cursor, and is set only when the query returned at least one row.
	 */
	Cursor c;
	private Context context;
	private View mView;
	private ListView mListView;
	private List<StaffGroupVO> mList;
	private GroupAdapter mAdapter;
	private ItemClickListener itemClickListener;
	
	public ContactsListWindow(Context context) {
		super(context);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.window_contacts_list, null);
		init();
	}
	
	private void init(){
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) mView.findViewById(R.id.head_title)).setText("通讯录");
		// The contacts are read synchronously during construction, before the adapter and the
		// letter index are built from the same list.
		mList = getContact(context);
		mListView = (ListView) mView.findViewById(R.id.window_contacts_listView);
		mAdapter = new GroupAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		setAssortView(mList);
		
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
			ContactsListWindow.this.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * 监听点击事件，name代表选中的名称
	 */
	public interface ItemClickListener{
		public void onClick(String name, String phone);
	}
	/**
	 * 设置监听
	 */
	public void setItemClickListener(ItemClickListener i){
		itemClickListener = i;
	}
	
	/**
	 * Works out a running index across all groups so that avatar colors cycle through seven
	 * entries without restarting in each group. For example, with group sizes 3 and 2, group 1
	 * child 1 gives (3 + 1) % 7 = 4. Group 0 uses childPosition directly, which is the same as a
	 * sum of zero.
	 */
	private int getColorNum(int groupPosition, int childPosition){//根据group号及child号确定对应的颜色
		int colorNum = 0;
		if(groupPosition == 0)
			colorNum = childPosition % 7;
		else{
			int sum = 0;
			for(int i=0;i<groupPosition;i++){
				sum += mList.get(i).list.size();
			}
			colorNum = (sum + childPosition) % 7;
		}
		
		return colorNum;
	}
	
	private class GroupAdapter extends SimpleBaseAdapter<StaffGroupVO>{

		public GroupAdapter(Context context, List<StaffGroupVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_staff_group;
		}

		@Override
		public View getItemView(int position, View convertView,
				SimpleBaseAdapter<StaffGroupVO>.ViewHolder holder) {
			StaffGroupVO vo = getItem(position);
			TextView pinyinText = (TextView) holder.getView(R.id.staff_group_pinyin);
			pinyinText.setText(vo.pinyin);
			NoScrollListView listView = (NoScrollListView) holder.getView(R.id.staff_group_listView);
			// Every bind of a group row creates a new child adapter for the nested list, passing
			// the group position so that the children can work out their color offset.
			listView.setAdapter(new ChildAdapter(context, vo.list, position));
			return convertView;
		}
		
	}
	
	private class ChildAdapter extends SimpleBaseAdapter<StaffChildVO>{
		
		private int groupPosition;
		public ChildAdapter(Context context, List<StaffChildVO> data, int groupPosition) {
			super(context, data);
			this.groupPosition = groupPosition;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_staff_child;
		}

		@Override
		public View getItemView(int position, View convertView,
				SimpleBaseAdapter<StaffChildVO>.ViewHolder holder) {
			final StaffChildVO vo = getItem(position);
			CircleImageView headImage = (CircleImageView) holder.getView(R.id.staff_child_head);
			TextView headText = (TextView) holder.getView(R.id.staff_child_head_text);
			TextView beautname = (TextView) holder.getView(R.id.staff_child_beautname);
			TextView positionname = (TextView) holder.getView(R.id.staff_child_positionname);
			
			String nameStr = vo.beautname;
			// Names longer than two characters are cut to their first two for the avatar text.
			// Shorter names are shown whole.
			if(vo.beautname.length() > 2)
				nameStr = vo.beautname.substring(0, 2);
			headText.setText(nameStr);
			beautname.setText(vo.beautname);
			positionname.setText(vo.positionname);
			// 设置背景资源
			headImage.setImageResource(colors[getColorNum(groupPosition, position)]);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemClickListener.onClick(vo.beautname, vo.positionname);
					ContactsListWindow.this.dismiss();
				}
			});
			return convertView;
		}
		
		/**
		 * Seven entries, to match the % 7 in getColorNum.
		 */
		private int[] colors = new int[] {R.color.head_background0,
				R.color.head_background1, R.color.head_background2,
				R.color.head_background3, R.color.head_background4,
				R.color.head_background5, R.color.head_background6 
		};
		
	}
	/**
	 * The letters are collected in the same order as the groups, so a letter's index in firstList
	 * is also its group's position in mListView. A null list leaves the index view without letters
	 * or a listener.
	 */
	private void setAssortView(List<StaffGroupVO> list){
		final List<String> firstList = new ArrayList<String>();
		if(list == null)
			return;
		for(StaffGroupVO vo:list){
			firstList.add(vo.pinyin);
		}
		AssortView assortView = (AssortView) mView.findViewById(R.id.window_contacts_assort);
		assortView.setAssort(firstList);
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			
			@Override
			public void onTouchAssortUP() {
				
			}
			
			@Override
			public void onTouchAssortListener(String str) {
				// A letter with no group gives -1, and the list is then left where it is.
				int position = firstList.indexOf(str);
				if(position != -1)
					mListView.setSelection(position);
			}
		});
	}
	
	/**
	 * Queries phone numbers sorted by SORT_KEY_PRIMARY, so rows sharing a first letter arrive next
	 * to each other and groups are created in sorted order. The phone table has one row per
	 * number, so a contact with two numbers appears twice.
	 */
	public List<StaffGroupVO> getContact(Context context) {
        List<StaffGroupVO> groupList = new ArrayList<StaffGroupVO>();
        try {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;//联系人的Uri
                Cursor cursor = context.getContentResolver().query(uri, new String[]{
                		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                		ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                if(cursor.moveToFirst()){
                	do{
                		// Columns 0 and 1 are DISPLAY_NAME and SORT_KEY_PRIMARY, as placed in the
                		// projection above.
                		String pinyin = ContactsListWindow.getSortKey(cursor.getString(1));
                        String name = cursor.getString(0);
                        String contact_phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        StaffChildVO childVO = new StaffChildVO();
                        childVO.beautname = name;
                        // Strips every non-digit character, so "12-34 56" becomes "123456".
                        childVO.positionname = contact_phone.replaceAll("\\D", "");
                        boolean isFound = false;
                        // Linear search for this row's letter group. A matching group receives the
                        // child, and otherwise a new group is appended.
                        for(StaffGroupVO staffGroupVO:groupList){
                        	if(staffGroupVO.pinyin.equals(pinyin)){
                        		staffGroupVO.list.add(childVO);
                        		isFound = true;
                        		break;
                        	}
                        }
                        if(!isFound){
                        	StaffGroupVO groupVO = new StaffGroupVO();
                        	groupVO.pinyin = pinyin;
                        	groupVO.list = new ArrayList<StaffChildVO>();
                        	groupVO.list.add(childVO);
                        	groupList.add(groupVO);
                        }
                	}while(cursor.moveToNext());
                	c = cursor;
                }
                
        } catch (Exception e) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context); 
        		alert.setTitle(R.string.alerttitle_error)
        			 .setMessage(R.string.error_addresslisterror)
        			 .setPositiveButton("确定", null).create();
        	    alert.show();
        }
        return groupList;
	}
	
	/**
	 * Takes the first character of the sort key in upper case. It keeps A to Z and maps anything
	 * else to "#", so "zhang" gives "Z" and "3abc" gives "#".
	 */
	private static String getSortKey(String sortKeyString) { 
        String key = sortKeyString.substring(0, 1).toUpperCase(); 
        
        if (key.matches("[A-Z]")) { 
        } else { 
            key = "#";
         } 

        return key; 
	}
}
