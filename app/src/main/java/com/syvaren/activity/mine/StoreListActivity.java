/*
 * Shows the name of each store in the logged-in user's store list, one per row, in a plain
 * one-line list; the back button closes the screen.
 */
package com.syvaren.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;

import java.util.List;

public class StoreListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        // The list is taken from the current user VO at init and is not reloaded, so later changes
        // to the user's stores do not show here.
        List<StoreInfoVO> storeList = AppContext.getContext().getUserVO().storeList;
        ListView mListView = (ListView) findViewById(R.id.id_listView);
        mListView.setAdapter(new SimpleBaseAdapter<StoreInfoVO>(this, storeList) {
            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder) {
                StoreInfoVO vo = getItem(position);
                TextView nameText = (TextView) holder.getView(android.R.id.text1);
                nameText.setText(vo.storename);
                return convertView;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }
}
