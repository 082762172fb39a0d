/*
 * Lets the user pick one item from a list passed in through the launching Intent, and hands the
 * choice back to the caller. init reads the "title" and "infoList" extras, and updateItemInfo then
 * builds the adapter and a click listener. A tap stores the item's id, name and total time in
 * three fields and highlights that row. The header's right-hand text acts as the confirm button:
 * onClick will not finish until a row has been tapped, then returns the three values as result
 * extras. The adapter reads mItemSelect, so recycled rows redraw the check image for the current
 * choice.
 */
package com.syvaren.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.item.ItemInfoVO;

import java.util.List;

public class ItemInfoActivity extends BaseActivity implements View.OnClickListener{
    private ListView rightList;
    private List<ItemInfoVO> dataList;
    private TextView confirmText;
    private ItemInfoListAdapter itemInfoListAdapter;
    /**
     * Id of the tapped item. It stays null until the first tap, and both onClick and getItemView
     * treat null as nothing chosen.
     */
    private String mItemSelect;
    private String useTime;
    private String mItemName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_item_info);
        init();
    }

    private void init(){
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText(getIntent().getStringExtra("title"));
        confirmText = (TextView) findViewById(R.id.head_more);
        confirmText.setText("确定");
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
        rightList = (ListView) findViewById(R.id.id_item_info_list);
        // If the extra is absent this is null, updateItemInfo does nothing, and the list stays
        // without an adapter.
        dataList = getIntent().getParcelableArrayListExtra("infoList");
        updateItemInfo(dataList);
    }

    private void updateItemInfo(List<ItemInfoVO> itemInfoList){
        if (itemInfoList!=null) {
            // The first call builds the adapter and attaches the click listener once. Later calls
            // only swap the data, so no second listener is added.
            if (itemInfoListAdapter == null) {
                itemInfoListAdapter = new ItemInfoListAdapter(ItemInfoActivity.this, itemInfoList);
                rightList.setAdapter(itemInfoListAdapter);
                rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the row from the adapter's own data rather than dataList, so it
                        // still matches after replaceAll has swapped the list.
                        SimpleBaseAdapter<ItemInfoVO> baseAdapter = (SimpleBaseAdapter<ItemInfoVO>) parent.getAdapter();
                        ItemInfoVO infoVO = baseAdapter.getData().get(position);
                        mItemSelect = infoVO.itemid;
                        mItemName = infoVO.itemname;
                        useTime = infoVO.totaltimes;
                        // Only rows currently on screen are children of the list, so this loop
                        // clears the check image and text colour of visible rows alone. Rows
                        // scrolled back into view get their image from getItemView, which compares
                        // each row against mItemSelect.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            parent.getChildAt(i).findViewById(R.id.id_project_item_image).setVisibility(View.INVISIBLE);
                            ((TextView) parent.getChildAt(i).findViewById(R.id.id_project_item_right)).setTextColor(0xff7e7e7e);
                        }
                        // After the reset, only the tapped row shows the check image and the
                        // selected text colour.
                        view.findViewById(R.id.id_project_item_image).setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.id_project_item_right)).setTextColor(0xfffe4b75);
                    }
                });
            } else {
                itemInfoListAdapter.replaceAll(itemInfoList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                // The break leaves the switch without finishing, so the activity stays open until
                // a row is chosen.
                if (mItemSelect==null){
                    AppToast.show("亲，还没选择项目哟");
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("item_name",mItemName);
                intent.putExtra("item_time",useTime);
                intent.putExtra("item_id",mItemSelect);
                // The caller receives result code 880 with the name, time and id extras. Leaving
                // through navBack finishes without setting any result.
                setResult(880,intent);
                finish();
                break;

        }
    }

    public class ItemInfoListAdapter extends SimpleBaseAdapter<ItemInfoVO>{

        public ItemInfoListAdapter(Context con, List<ItemInfoVO> data) {
            super(con, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.project_list_right_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            ItemInfoVO itemInfoVO = getItem(position);
            TextView text = (TextView) holder.getView(R.id.id_project_item_right);
            text.setText(itemInfoVO.itemname);
            ImageView imageView = (ImageView) holder.getView(R.id.id_project_item_image);
            // mItemSelect is tested first because it is null before any tap, and in that case
            // every row hides its image.
            if (mItemSelect!=null&&( itemInfoVO.itemid.equals(mItemSelect))){
                imageView.setVisibility(View.VISIBLE);
            }else {
                imageView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
