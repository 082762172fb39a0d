/*
 * A full-screen popup listing stores. Tapping a store passes its storeid and storename to
 * ItemClickListener and closes the popup. The "all stores" entry passes an empty id with a fixed
 * label. The background and cancel views only close the popup. A non-null title hides the "all"
 * entry, and the public setters can change the layout further after construction.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.ui.vo.StoreInfoVO;

import java.util.List;

/**
 * 门店列表
 */
public class StoreListWindow extends PopupWindow implements View.OnClickListener {


    private Context context;

    private View mView;

    private ListView mListView;

    private ItemClickListener itemClickListener;

    /**
     * Passed directly to the adapter, so its order is the order shown on screen.
     */
    private List<StoreInfoVO> storeList;

    //记录的标题
    private String title;

    /**
     * title decides only whether the "all" entry is shown; the code here never displays its text.
     */
    public StoreListWindow(Context context, List<StoreInfoVO> storeList, String title) {
        super(context);
        this.context = context;
        this.storeList = storeList;
        this.title = title;
        mView = LayoutInflater.from(context).inflate(R.layout.window_store_list, null);
        init();
    }

    private void init() {
        mView.findViewById(R.id.window_background).setOnClickListener(this);
        mView.findViewById(R.id.window_cancel).setOnClickListener(this);
        mView.findViewById(R.id.window_all).setOnClickListener(this);

        // With a title, only specific stores can be picked.
        if (title != null) {
            mView.findViewById(R.id.window_all).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.window_all).setVisibility(View.VISIBLE);
        }

        mListView = (ListView) mView.findViewById(R.id.window_listView);

        // Each row reports its own store through the listener captured at click time, so the
        // listener must be set before the popup is shown.
        mListView.setAdapter(new SimpleBaseAdapter<StoreInfoVO>(context, storeList) {
            @Override
            public int getItemResource() {
                return R.layout.item_window_filter;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                final StoreInfoVO vo = getItem(position);
                TextView nameText = holder.getView(R.id.window_item_text);
                nameText.setText(vo.storename);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called before dismiss, while the popup is still showing.
                        itemClickListener.onClick(vo.storeid, vo.storename);
                        dismiss();
                    }
                });

                return convertView;
            }
        });

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的动画和背景
        this.setAnimationStyle(R.style.FilterWindowAnim);
        // The translucent background fills the area around the list, and window_background closes
        // the popup when tapped.
        this.setBackgroundDrawable(new ColorDrawable(0x50000000));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background and tapping cancel both just close the popup without
            // notifying the listener.
            case R.id.window_background:
            case R.id.window_cancel:
                this.dismiss();
                break;
            case R.id.window_all:
                // The empty id marks the "all stores" choice for the listener.
                itemClickListener.onClick("", "全部门店");
                this.dismiss();
                break;
        }
    }

    /**
     * Hides the "all" entry even when no title was given.
     */
    public void setAllTextGONE() {
        mView.findViewById(R.id.window_all).setVisibility(View.GONE);
    }

    /**
     * Removes the background view, so tapping outside the list no longer closes the popup through
     * it.
     */
    public void setBackgroundViewGONE() {
        mView.findViewById(R.id.window_background).setVisibility(View.GONE);
    }

    /**
     * Replaces the cancel text with a left arrow drawable; setBounds is needed because
     * setCompoundDrawables uses the drawable's bounds as they are.
     */
    public void setCancelTextTONav() {
        ((TextView) mView.findViewById(R.id.window_cancel)).setText("");
        Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_left);
        //通过这个方法给Drawable设置大小，如果否则不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        //设置TextView的Drawable
        ((TextView) mView.findViewById(R.id.window_cancel)).setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Every row click and the "all" entry call this listener without a null check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        public void onClick(String storeId, String storeName);
    }

}
