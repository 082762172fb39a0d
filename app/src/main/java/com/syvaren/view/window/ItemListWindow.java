/*
 * Shows a popup with a two-level expandable list of item categories loaded from the server, and
 * reports the chosen category to an ItemClickListener. execAsynQueryTypeTask posts the request and
 * parses the JSON reply into groups. It then inserts a synthetic first group, plus a synthetic
 * first child in each group that has children, selects the first entry and fires the listener
 * once. The adapter draws rows straight from mList, and the check state lives in the isCheck flags
 * of the value objects. groupCheckPosition and childCheckPosition remember which flag is set so
 * that setIsCheck can clear it. The listener must be set before the reply arrives or a row is
 * tapped, since it is called without a null check.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.price.ItemTypeChildVO;
import com.syvaren.vo.price.ItemTypeGroupVO;

import java.util.ArrayList;
import java.util.List;

public class ItemListWindow extends PopupWindow {

    /**
     * Keys passed as the first argument of ItemClickListener.onClick, telling the listener whether
     * the id is a card type, a group classid or a child classid.
     */
    public static final String CARD_CLASS_TYPE = "type";
    public static final String GROUP_CLASS_TYPE = "classid";
    public static final String CHILD_CLASS_TYPE = "childclassid";

    private MyAdapter mAdapter;
    private ExpandableListView mListView;
    private View mView;
    /**
     * Groups in display order, with index 0 holding the synthetic group once data has loaded; the
     * adapter reads this list directly, so every change must be followed by notifyDataSetChanged.
     */
    private List<ItemTypeGroupVO> mList = new ArrayList<ItemTypeGroupVO>();
    private Context context;
    private String typeName;
    /**
     * Request code sent to the server, also compared with BeauticianCommand.CARD_TYPE to decide
     * whether a leaf group reports its type field or its classid.
     */
    private int type;
    /**
     * Location of the single checked entry; childCheckPosition -1 means the group row itself is
     * checked. Both start at 0, which setIsCheck can only read safely once mList has been filled.
     */
    private int groupCheckPosition = 0, childCheckPosition = 0;
    private ItemClickListener itemClickListener;
    /**
     * Wait dialog, created on the first query and reused by later ones.
     */
    public WaitDialog loading = null;

    public ItemListWindow(Context context, String typeName, int type, int width, int height) {
        super(context);
        this.context = context;
        this.typeName = typeName;
        this.type = type;
        this.mView = LayoutInflater.from(context).inflate(R.layout.window_price_item, null);
        // Tapping the area around the list closes the popup.
        this.mView.findViewById(R.id.window_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mListView = (ExpandableListView) mView.findViewById(R.id.window_listView);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        setContentView(mView);
        setFocusable(true);
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.WindowAnim);
        // Translucent black background (ARGB 0x50000000) behind the inflated layout.
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }

    /**
     * Moves the single check mark: it clears the flag at the remembered position, sets it at the
     * new one, stores the new position and redraws. A childPosition of -1 addresses the group
     * itself; for example, moving from (0,0) to (3,-1) clears child 0 of group 0 and checks group
     * 3. Both positions must exist in mList, or get throws IndexOutOfBoundsException.
     */
    public void setIsCheck(int groupPosition, int childPosition) {
        if (childCheckPosition == -1) {
            mList.get(groupCheckPosition).isCheck = false;
        } else {
            mList.get(groupCheckPosition).list.get(childCheckPosition).isCheck = false;
        }
        if (childPosition == -1) {
            mList.get(groupPosition).isCheck = true;
        } else {
            mList.get(groupPosition).list.get(childPosition).isCheck = true;
        }
        groupCheckPosition = groupPosition;
        childCheckPosition = childPosition;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the wait dialog and posts the token and type. On success it fills mList and selects
     * its first entry; on failure only the dialog is dismissed and the list stays as it was.
     */
    public void execAsynQueryTypeTask() {
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this.context, loading, "\u6b63\u5728\u5904\u7406...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(context, loading);
        HttpClientBase.postAsyn(this.context, token, type, new HttpClientBase.ResultCallback() {
            public void doSuccess(String result) {
                WaitDialog.dismiss(context, loading);
                // The anonymous TypeToken subclass keeps the generic List<ItemTypeGroupVO> type,
                // so Gson builds ItemTypeGroupVO elements rather than maps.
                TypeToken<List<ItemTypeGroupVO>> token = new TypeToken<List<ItemTypeGroupVO>>() {
                };
                Gson gson = new Gson();
                List<ItemTypeGroupVO> list = gson.fromJson(result, token.getType());
                // Gson gives null for an empty or "null" body, so nothing is added then.
                if (list != null) {
                    mList.addAll(list);
                }
                // 添加全部项目分类
                ItemTypeGroupVO common = new ItemTypeGroupVO();
                common.name = "\u5168\u90e8" + typeName;
                common.classid = "";
                mList.add(0, common);
                // Each group with at least one child gets a synthetic child at index 0 carrying
                // the group's own classid, so picking it filters by the whole group; getChildView
                // reports that position as GROUP_CLASS_TYPE. Groups with a null or empty list get
                // no synthetic child and stay leaf rows.
                for (ItemTypeGroupVO vo : mList) {
                    if (vo.list != null && vo.list.size() > 0) {
                        ItemTypeChildVO childVO = new ItemTypeChildVO();
                        childVO.name = "\u5168\u90e8" + vo.name;
                        childVO.classid = vo.classid;
                        vo.list.add(0, childVO);
                    }
                }
                // Selects the first entry, which is the group itself when it has no child list and
                // otherwise its first child, and reports that choice once so the caller's starting
                // filter matches the check mark.
                final ItemTypeGroupVO vo = mList.get(0);
                if (vo.list == null) {
                    vo.isCheck = true;
                    groupCheckPosition = 0;
                    childCheckPosition = -1;
                    // 回调
                    if (type == BeauticianCommand.CARD_TYPE) {
                        // Card requests identify a leaf group by its type field, all other
                        // requests by classid.
                        itemClickListener.onClick(CARD_CLASS_TYPE, vo.type, vo.name);
                    }else {
                        itemClickListener.onClick(GROUP_CLASS_TYPE, vo.classid, vo.name);
                    }
                } else {
                    // The first child's classid is reported under CHILD_CLASS_TYPE, together with
                    // the group's name rather than the child's.
                    vo.list.get(0).isCheck = true;
                    groupCheckPosition = 0;
                    childCheckPosition = 0;
                    // 回调
                    itemClickListener.onClick(CHILD_CLASS_TYPE, vo.list.get(0).classid, vo.name);
                }
                mAdapter.notifyDataSetChanged();
            }

            public void doFail(String request) {
                WaitDialog.dismiss(context, loading);
            }
        });

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        // type:type,classid,childclassid; id:type,classid,childclassid; name:classname , childclassname
        void onClick(String type, String id, String name);
    }

    /**
     * Adapter over mList. Ids are plain positions and hasStableIds is false, so rows are rebound
     * by position after each notifyDataSetChanged.
     */
    public class MyAdapter extends BaseExpandableListAdapter {

        /**
         * Caches the name and check views in the row's tag, so recycled rows skip findViewById.
         */
        public class Holder {
            TextView nameText;
            ImageView checkImage;
        }

        @Override
        public int getGroupCount() {
            return mList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose list is null counts as having no children, which makes it a selectable
            // leaf in getGroupView.
            return mList.get(groupPosition).list == null ? 0 : mList.get(groupPosition).list.size();
        }

        @Override
        public ItemTypeGroupVO getGroup(int groupPosition) {
            return mList.get(groupPosition);
        }

        @Override
        public ItemTypeChildVO getChild(int groupPosition, int childPosition) {
            return mList.get(groupPosition).list == null ? null : mList.get(groupPosition).list.get(childPosition);
        }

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
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // getChildrenCount picks one of two modes for each group row. A leaf group shows its
            // check image only while checked and selects itself on tap. A group with children
            // always shows the arrow image and toggles expansion on tap.
            Holder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_price_item, null);
                viewHolder = new Holder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.id_price_item_name);
                viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.id_price_item_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            final ItemTypeGroupVO vo = getGroup(groupPosition);
            viewHolder.nameText.setText(vo.name);
            if (getChildrenCount(groupPosition) == 0) {
                viewHolder.checkImage.setImageResource(R.drawable.ti);
                if (vo.isCheck) {
                    viewHolder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkImage.setVisibility(View.GONE);
                }
                final Holder holder = viewHolder;
                // Reports the group (its type for card requests, classid otherwise), shows the
                // check at once, moves the stored check to (groupPosition, -1) and closes the
                // popup.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == BeauticianCommand.CARD_TYPE) {
                            itemClickListener.onClick(CARD_CLASS_TYPE, vo.type, vo.name);
                        }else {
                            itemClickListener.onClick(GROUP_CLASS_TYPE, vo.classid, vo.name);
                        }
                        holder.checkImage.setVisibility(View.VISIBLE);
                        setIsCheck(groupPosition, -1);
                        dismiss();
                    }
                });
            } else {
                viewHolder.checkImage.setImageResource(R.drawable.ic_switch_week_arrow_down_normal);
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                // The row's own click listener takes the tap, so expansion is toggled here using
                // the isExpanded value captured when the row was last bound.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExpanded) {
                            mListView.collapseGroup(groupPosition);
                        } else {
                            mListView.expandGroup(groupPosition);
                        }
                    }
                });
            }
            return convertView;
        }

        // groupPosition:父ListView的第几项，childPosition:子ListView的第几项
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Child rows inflate the same layout and use the same Holder as group rows; the indent
            // and the click handling are what set them apart.
            Holder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_price_item, null);
                viewHolder = new Holder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.id_price_item_name);
                viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.id_price_item_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            final ItemTypeChildVO vo = getChild(groupPosition, childPosition);
            viewHolder.nameText.setText(vo.name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
            // Indents the child name by 48 pixels, since LayoutParams margins are in pixels, so
            // children sit visibly under their group.
            params.leftMargin = 48;
            viewHolder.nameText.setLayoutParams(params);
            if (vo.isCheck) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImage.setVisibility(View.GONE);
            }

            final Holder holder = viewHolder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the synthetic child holding the group's classid, so it is
                    // reported as a group filter; later positions are real children.
                    if (childPosition == 0) {
                        itemClickListener.onClick(GROUP_CLASS_TYPE, vo.classid, vo.name);
                    } else {
                        itemClickListener.onClick(CHILD_CLASS_TYPE, vo.classid, vo.name);
                    }
                    holder.checkImage.setVisibility(View.VISIBLE);
                    setIsCheck(groupPosition, childPosition);
                    dismiss();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

}
