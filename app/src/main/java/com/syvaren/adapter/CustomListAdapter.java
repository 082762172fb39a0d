/*
 * Binds customer groups to an ExpandableListView, with each CustomGroup row showing its pinyin
 * heading. Each CustomInfoVO child row shows the name, the last shop visit, an optional codename
 * badge, a coloured initials tile, a head image and an action panel that opens and closes. Child
 * rows read and write the showDetail flag on each item, and a tap that opens one panel first
 * clears every other item's flag and then rebinds. The static flag is shared by all instances and
 * decides, per bind, whether a head image skips Picasso's caches. The panel's buttons start
 * AppointActivity or BirthdayMessageActivity, post a CustomEvent on EventBus, or call the
 * registered ItemClickListener.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.AppointActivity;
import com.syvaren.activity.today.birthday.BirthdayMessageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.view.crop.RoundedCornersTransformation;
import com.syvaren.vo.custom.CustomEvent;
import com.syvaren.vo.custom.CustomGroup;
import com.syvaren.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseExpandableListAdapter {
    /**
     * Static, so it is shared by every adapter instance. 0 loads head images with normal caching,
     * 1 makes the next bound child reload without Picasso's memory or network cache, and any other
     * value loads no image.
     */
    public static int flag = 0;
    /**
     * Length in milliseconds of both arrow rotations.
     */
    private final int ROTATE_ANIM_DURATION = 100;
    /**
     * Backing data; group and child positions index straight into it, and every count and lookup
     * except sort() assumes it is non-null.
     */
    public List<CustomGroup> list;
    /**
     * Heading labels rebuilt by sort(); null until sort() or getAssort() first runs.
     */
    public List<String> firstList;
    public Context context;
    /**
     * One instance of each rotation is shared by all rows; getChildView compares a row's current
     * animation to mRotateUpAnim by reference to decide whether to play the reverse turn.
     */
    public Animation mRotateUpAnim;
    public Animation mRotateDownAnim;
    /**
     * When true, the arrow opens and closes the detail panel; when false it shows result_right and
     * has no click handler.
     */
    private boolean hadDetail;

    /**
     * Seven tile backgrounds, picked by getColorNum so consecutive children cycle through them.
     */
    private int[] colors = new int[] {
            R.drawable.background_corners_head0,
            R.drawable.background_corners_head1,
            R.drawable.background_corners_head2,
            R.drawable.background_corners_head3,
            R.drawable.background_corners_head4,
            R.drawable.background_corners_head5,
            R.drawable.background_corners_head6
    };
    /**
     * Set through setItemClickListener; the row click calls it without a null check, so it must be
     * set before a row can be tapped.
     */
    private ItemClickListener itemClickListener;

    public CustomListAdapter(Context context, List<CustomGroup> list,boolean hadDetail) {
        this.context = context;
        this.list = list;
        this.hadDetail = hadDetail;
        // Pivots at half the view's own width and height so the arrow turns in place; setFillAfter
        // keeps the end angle, leaving the arrow at 180 degrees after the up turn and at 0 after
        // the down turn.
        mRotateUpAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * Collects each group's pinyin, in list order, into a fresh firstList; with a null list the
     * result is empty rather than null.
     */
    public void sort() {

        firstList = new ArrayList<>();

        if (list != null) {
            for (CustomGroup c : list) {

                firstList.add(c.pinyin);

            }
        }
    }

    /**
     * Sums the children of all groups; unlike sort(), it throws if list is null.
     */
    public int getAllChildrenCount() {
        int count = 0;
        for (CustomGroup i : list) {
            count += i.list.size();
        }

        return count;
    }

    /**
     * Rebuilds firstList on each call, so the result matches list as it is at that moment.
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
     * Ids are plain positions and change whenever the data shifts, which is why hasStableIds
     * reports false.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        HeadViewHolder viewHolder;
        // Inflates the heading once and caches its TextView in a holder on the view's tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.custom_group_item, null);
            viewHolder = new HeadViewHolder();
            viewHolder.charText = (TextView) convertView.findViewById(R.id.id_custom_group_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeadViewHolder) convertView.getTag();
        }
        CustomGroup group = (CustomGroup) getGroup(groupPosition);
        viewHolder.charText.setText(group.pinyin);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        RowViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.custom_child_item, null);
            viewHolder = new RowViewHolder();
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.id_custom_child_head);
            viewHolder.headText = (TextView) convertView.findViewById(R.id.id_custom_child_head_text);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.id_custom_child_name);
            viewHolder.cardText = (TextView) convertView.findViewById(R.id.id_custom_child_card);
            viewHolder.detailImage = (ImageView) convertView
                    .findViewById(R.id.id_custom_child_detail);
            viewHolder.detailView = convertView.findViewById(R.id.id_custom_child_detail_layout);
            viewHolder.layoutView = convertView.findViewById(R.id.id_custom_child_layout);
            viewHolder.liuqiView=(Button)convertView.findViewById(R.id.liuqi);
            viewHolder.bookView = convertView.findViewById(R.id.id_custom_child_detail_book);
            viewHolder.mobileView = convertView.findViewById(R.id.id_custom_child_detail_mobile);
            viewHolder.mobileText = (TextView) convertView
                    .findViewById(R.id.id_custom_child_detail_mobile_text);
            viewHolder.messageView = convertView.findViewById(R.id.id_custom_child_detail_message);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RowViewHolder) convertView.getTag();
        }
        // Every click listener below captures this final item, so a tap always acts on the item
        // bound last, not on whatever the recycled view showed before.
        final CustomInfoVO infoVO = (CustomInfoVO) getChild(groupPosition, childPosition);
        viewHolder.nameText.setText(infoVO.name);
        viewHolder.cardText.setText("上次到店时间：" + infoVO.lasttoshop);
        // Tile text: a name of three or more characters shows the characters at index 1 and 2 (a
        // three-character name keeps its last two), while shorter or null names are used as they
        // are.
        String nameStr = infoVO.name;
        if (nameStr != null && infoVO.name.length() > 2) {
            nameStr = infoVO.name.substring(1, 3);
        }
        // The badge shows only when codename is set, and its background comes from an exact match
        // against six fixed labels.
        if(infoVO.codename != null){
            // An unmatched codename leaves this 0, and the button is then shown with no
            // background.
            int drawableBg=0;
            viewHolder.liuqiView.setVisibility(View.VISIBLE);
            viewHolder.liuqiView.setText(infoVO.codename);
            if(infoVO.codename.equals("铺垫期")){
                drawableBg=R.drawable.radio_ib_nm;
            }else if(infoVO.codename.equals("销售期")){
                drawableBg=R.drawable.radio_six_nm1;
            }else if(infoVO.codename.equals("效果跟进期")){
                drawableBg=R.drawable.radio_six_nm2;
            }else if(infoVO.codename.equals("感动期")){
                drawableBg=R.drawable.radio_six_nm3;
            }else if(infoVO.codename.equals("问题期")){
                drawableBg=R.drawable.radio_six_nm4;
            }else if(infoVO.codename.equals("红灯预警期")){
                drawableBg=R.drawable.radio_six_nm5;
            }
            viewHolder.liuqiView.setBackground(drawableBg == 0 ? null : AppContext.getContext().getResources().getDrawable(drawableBg));
        }else{
            // Hidden explicitly so a recycled view that showed a badge does not keep it.
            viewHolder.liuqiView.setVisibility(View.GONE);
        }
        viewHolder.headText.setText(nameStr);
        viewHolder.headText.setBackgroundResource(colors[getColorNum(groupPosition, childPosition)]);
        // The head image URL comes from custid passed through AppUtil.getCustomHeadImgUrl, and the
        // image is drawn with rounded corners.
        if(flag==0) {
            String imageUrl = String.valueOf(infoVO.custid);
            Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(imageUrl)).transform(new RoundedCornersTransformation(20, 0))
                    .into(viewHolder.headImage);
        }else if(flag==1){
                String imageUrl = String.valueOf(infoVO.custid);
                Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(imageUrl)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).transform(new RoundedCornersTransformation(20, 0))
                        .into(viewHolder.headImage);
            // Reset after one uncached load, so only the first child bound after flag becomes 1
            // bypasses the caches.
            flag=0;
        }
        // Keeps the arrow in step with showDetail on every bind. An open panel plays the up turn.
        // A closed panel plays the down turn only if the arrow still holds the up turn; otherwise
        // any animation is cleared so a recycled arrow starts unrotated.
        if (infoVO.showDetail) {
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.detailImage.clearAnimation();
            viewHolder.detailImage.startAnimation(mRotateUpAnim);
        } else {
            viewHolder.detailView.setVisibility(View.GONE);
            if (viewHolder.detailImage.getAnimation() == mRotateUpAnim) {
                viewHolder.detailImage.startAnimation(mRotateDownAnim);
            } else {
                viewHolder.detailImage.clearAnimation();
            }
        }
        if(hadDetail){
            // Closing affects only this item. Opening first clears showDetail on every item in
            // every group, leaving the tapped one as the only open panel. flag is set to 0 so that
            // the rebind from notifyDataSetChanged loads images from cache.
            viewHolder.detailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (infoVO.showDetail) {
                        infoVO.showDetail = false;
                    } else {
                        for (CustomGroup g : list) {
                            for (CustomInfoVO c : g.list) {
                                c.showDetail = false;
                            }
                        }
                        infoVO.showDetail = true;
                    }
                    flag=0;
                    notifyDataSetChanged();
                }
            });
            viewHolder.detailImage.setImageResource(R.drawable.beautician_client_more);
        }else{
            viewHolder.detailImage.setOnClickListener(null);
            viewHolder.detailImage.setImageResource(R.drawable.result_right);
        }
        // A row tap passes custid as a string together with the name.
        viewHolder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(String.valueOf(infoVO.custid), infoVO.name);
            }
        });
        viewHolder.bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // custid keeps its own type here, while the message button passes it as a string.
                Intent intent = new Intent(context, AppointActivity.class);
                intent.putExtra("name", infoVO.name);
                intent.putExtra("mobile", infoVO.mobile);
                intent.putExtra("custid", infoVO.custid);
                context.startActivity(intent);
            }
        });
        Drawable drawable;
        // No number gives a grey icon and darkgray text, otherwise the state colour. setBounds is
        // required because setCompoundDrawables draws nothing for a drawable without bounds.
        if (StringUtil.isBlank(infoVO.mobile)) {
            drawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile_no);
            viewHolder.mobileText.setTextColor(context.getResources().getColor(R.color.darkgray));
        } else {
            drawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile);
            viewHolder.mobileText.setTextColor(context.getResources().getColor(R.color.state));
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.mobileText.setCompoundDrawables(drawable, null, null, null);
        // A blank number disables the mobile view.
        viewHolder.mobileView.setEnabled(!StringUtil.isBlank(infoVO.mobile));
        viewHolder.mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: a blank number shows a notice dialog; a number containing '*' or
                // 'x' shows a toast and places no call; any other number opens a confirm dialog
                // whose positive button posts a CustomEvent with state 2 and that number to the
                // default EventBus, leaving the call itself to whatever subscribes.
                if (StringUtil.isBlank(infoVO.mobile)) {

                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("提示").setMessage("没有客户的联系号码！")
                            .setPositiveButton("知道了", null).create();

                    dialog.show();
                } else if (infoVO.mobile.contains("*")|| infoVO.mobile.contains("x")) {


                    AppToast.show("请设置正确的电话号码");
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setMessage(infoVO.mobile)
                            .setPositiveButton("通话", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CustomEvent customEvent = new CustomEvent();
                                    customEvent.setState(2);
                                    customEvent.mobile = infoVO.mobile;
                                    EventBus.getDefault().post(customEvent);
                                }
                            }).setNegativeButton("取消", null).create();

                    dialog.show();
                }
            }
        });
        viewHolder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are a fixed title, custid as a string, and the mobile number.
                Intent intent = new Intent(context, BirthdayMessageActivity.class);
                intent.putExtra("title", "回访");
                intent.putExtra("custid", String.valueOf(infoVO.custid));
                intent.putExtra("mobile", infoVO.mobile);
                context.startActivity(intent);
            }
        });

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; taps are handled by the listeners set on views inside the
        // row.
        return false;
    }

    /**
     * Colours by a child's index across all groups: the children of earlier groups plus
     * childPosition, mod 7. With group sizes 3 and 5, group 1 child 2 gives (3+2)%7 = 5. Group 0
     * needs no sum, so it is childPosition % 7. Earlier groups are counted again on every bind.
     */
    private int getColorNum(int groupPosition, int childPosition) {
        int i;
        if (groupPosition == 0) {
            i = childPosition % 7;
        } else {
            int sum = 0;
            for (int g = 0; g < groupPosition; g++) {
                sum += getChildrenCount(g);
            }
            i = (sum + childPosition) % 7;
        }
        return i;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped row's custid as a string and its name.
     */
    public interface ItemClickListener {

        void onClick(String custId, String name);
    }

    public class HeadViewHolder {
        public TextView charText;
    }

    /**
     * Child subviews looked up once at inflation and kept on the view's tag.
     */
    public class RowViewHolder {
        public ImageView headImage;
        public TextView headText;
        public TextView nameText;
        public TextView cardText;
        public ImageView detailImage;
        public View detailView;
        public View layoutView;
        public View bookView;
        public View mobileView;
        public TextView mobileText;
        public View messageView;
        public Button liuqiView;
    }
}
