/*
 * Backs an ExpandableListView of members grouped under index letters. Each CustomGroup is a header
 * showing its pinyin, and its inner list holds the CustomInfoVO rows. getGroupView and
 * getChildView reuse inflated rows through holders kept in the view tag. Each member row gets a
 * short avatar text, one of seven background colours and a Picasso-loaded head image. Tapping a
 * row either hands the member back to the calling Activity or opens BirthdayMessageActivity,
 * depending on req, and getAssort rebuilds the letter index from the same group list.
 */
package com.syvaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.today.SelectCustomActivity;
import com.syvaren.activity.today.birthday.BirthdayMessageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.view.crop.RoundedCornersTransformation;
import com.syvaren.vo.custom.CustomGroup;
import com.syvaren.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员列表适配器
 */
public class InviteCustomListAdapter extends BaseExpandableListAdapter {

	public Context context;

	public List<CustomGroup> list;

	/**
	 * Filled only by sort(), so it stays null until sort() or getAssort() has run.
	 */
	public List<String> firstList;// 首字母集合

	private ItemClickListener itemClickListener;

	/**
	 * Seven backgrounds; getColorNum returns 0 to 6 as an index into this array, so its modulus
	 * has to match the array length.
	 */
	private int[] colors = { R.drawable.background_corners_head0, R.drawable.background_corners_head1,
			R.drawable.background_corners_head2, R.drawable.background_corners_head3,
			R.drawable.background_corners_head4, R.drawable.background_corners_head5,
			R.drawable.background_corners_head6, };

	/**
	 * Chooses what a row tap does: 1 returns the picked member as a result, and any other value
	 * opens the message screen. The three-argument constructor leaves it at 0.
	 */
	private int req;

	public String storeid;

	public InviteCustomListAdapter(Context context, List<CustomGroup> list, int req, String storeid) {
		super();
		this.context = context;
		this.list = list;
		this.req = req;
		this.storeid = storeid;
	}

	public InviteCustomListAdapter(Context context, List<CustomGroup> list, String storeid) {
		super();
		this.context = context;
		this.list = list;
		this.storeid = storeid;
	}

	/**
	 * Copies each group's pinyin in group order, so entry i of firstList names group i. A null
	 * list gives an empty index, and repeated letters are kept.
	 */
	public void sort() {
		firstList = new ArrayList<String>();
		if (list != null) {
			for (CustomGroup c : list) {
				firstList.add(c.pinyin);
			}
		}
	}

	/**
	 * Total member rows across all groups, found by summing the size of each group's inner list.
	 */
	public int getAllChildrenCount() {
		int count = 0;
		for (CustomGroup i : list) {
			count += i.list.size();
		}
		return count;
	}

	/**
	 * 首字母索引
	 * 
	 * @return
	 */
	public List<String> getAssort() {
		sort();
		return firstList;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return list.get(groupPosition).list.get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false, so they shift when
	 * groups are inserted or reordered.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		HeadViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.custom_group_item, null);
			viewHolder = new HeadViewHolder();
			viewHolder.charText = (TextView) convertView.findViewById(R.id.id_custom_group_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeadViewHolder) convertView.getTag();
		}

		final CustomGroup group = (CustomGroup) getGroup(groupPosition);

		viewHolder.charText.setText(group.pinyin);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		RowViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.invite_custom_child_item, null);
			viewHolder = new RowViewHolder();
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.id_custom_child_head);
			viewHolder.headText = (TextView) convertView.findViewById(R.id.id_custom_child_head_text);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.id_custom_child_name);
			viewHolder.cardText = (TextView) convertView.findViewById(R.id.id_custom_child_card);

			viewHolder.layoutView = convertView.findViewById(R.id.id_custom_child_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RowViewHolder) convertView.getTag();
		}

		final CustomInfoVO infoVO = (CustomInfoVO) getChild(groupPosition, childPosition);

		viewHolder.nameText.setText(infoVO.name);
		viewHolder.cardText.setText("会员卡号:" + infoVO.accountno);
		// Avatar text: a name longer than two characters shows the characters at index 1 and 2, so
		// a four-character name shows its second and third. Shorter names and null are passed
		// through as they are.
		String nameStr = infoVO.name;
		if (nameStr != null && infoVO.name.length() > 2) {
			nameStr = infoVO.name.substring(1, 3);
		}
		viewHolder.headText.setText(nameStr);
		// The colour follows the member's running position across the whole list, so neighbouring
		// rows differ even across a group boundary.
		viewHolder.headText.setBackgroundResource(colors[getColorNum(groupPosition, childPosition)]);

		String url = AppUtil.getCustomHeadImgUrl(String.valueOf(infoVO.custid));
		// The head image is fetched by customer id and drawn with rounded corners.
		Picasso.with(context).load(url).transform(new RoundedCornersTransformation(20, 0)).into(viewHolder.headImage);

		// A new listener is set on every bind because a reused convertView may now show a
		// different member; the final infoVO captures the member shown at this bind.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With req 1 the caller gets result code 790 with the name, id and tel extras, and
				// this screen closes, so context has to be an Activity.
				if (req == 1) {
					Intent intent = new Intent();
					intent.putExtra("name", infoVO.name);
					intent.putExtra("id", infoVO.custid);
					intent.putExtra("tel", infoVO.mobile);
					((Activity) context).setResult(790, intent);
					((Activity) context).finish();

				} else {
					// Otherwise a follow-up message screen opens for this member, passing the send
					// time from SelectCustomActivity, the store id and the mobile number.
					Intent intent = new Intent(context, BirthdayMessageActivity.class);
					intent.putExtra("sendtime", SelectCustomActivity.SENDTIME);
					intent.putExtra("custid", String.valueOf(infoVO.custid));
					intent.putExtra("title", "邀约回访");
					intent.putExtra("storeid", storeid);
					intent.putExtra("mobile", infoVO.mobile);

					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns false; taps are handled by the listener set on each row view in getChildView.
		return false;
	}

	/**
	 * 获取颜色标识 第childPosition个标识颜色
	 * 
	 * @return
	 */
	private int getColorNum(int groupPosition, int childPosition) {
		// Counts the children of all earlier groups, adds childPosition and wraps by 7. For
		// example, with groups of sizes 3 and 5, child 2 of group 1 gives (3 + 2) % 7 = 5, and
		// group 0 uses childPosition alone.
		int colorNum = 0;

		if (groupPosition == 0) {
			colorNum = childPosition % 7;
		} else {

			int sum = 0;
			for (int i = 0; i < groupPosition; i++) {
				sum += getChildrenCount(i);
			}

			colorNum = (sum + childPosition) % 7;

		}
		return colorNum;
	}

	/** 首字母索引视图 */
	public class HeadViewHolder {
		public TextView charText; // 首字母索引
	}

	/** 列表行视图 */
	public class RowViewHolder {
		public ImageView headImage; // 用户头像
		public TextView headText; // 头像文字
		public TextView nameText; // 名字
		public TextView cardText; // 卡号

		public View layoutView; // 布局
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		public void onClick(String custid, String mobile);
	}

}
