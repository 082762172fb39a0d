/*
 * Shows the staff of one store given by the caller, loaded from the server, and lets the user open
 * a staff member's details, delete one with a long press, or accept a pending one into a chosen
 * store. init reads the store and the queryManager flag from the Intent, binds an adapter to the
 * shared mList, then calls queryStaffTask. Every request shows the shared loading dialog and hides
 * it in both the success and failure callbacks. A successful delete and a result code 7052 from a
 * started screen both reload the list, while accepting a join only shows a toast.
 */
package com.syvaren.activity.job.staff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.StoreSelectWindow;
import com.syvaren.vo.staff.StaffChildVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店下员工列表
 */
public class StaffListActivity extends BaseActivity {

    private ListView mListView = null;
    private MyAdapter mAdapter = null;
    private List<StaffChildVO> mList = new ArrayList<>();
    private StoreInfoVO vo = null;
    private String queryManager;
    private List<StoreInfoVO> storeList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The caller must put a StoreInfoVO under "vo": the title reads its storename and every
        // staff query sends its storeid.
        vo = (StoreInfoVO) getIntent().getSerializableExtra("vo");
        queryManager = getIntent().getStringExtra("queryManager");
        findViewById(R.id.navBack).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText(vo.storename);

        mListView = (ListView) findViewById(R.id.id_listView);
        // The adapter keeps a reference to mList, which queryStaffTask refills in place, so
        // notifyDataSetChanged is enough to redraw the rows.
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        // The logged-in user's stores are read once here and given to the store picker when a
        // pending staff member is accepted.
        storeList = AppContext.getContext().getUserVO().storeList;
        queryStaffTask();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only the result code is checked, so any screen started from here that returns 7052
        // triggers a reload, whatever request code it was started with.
        if (res == 7052) {
            queryStaffTask();
        }
    }

    /**
     * Item 0 is the delete entry; picking item 1 only closes the dialog.
     */
    private void chooseItem(final int beautid) {
        AlertDialog dialog = new AlertDialog.Builder(StaffListActivity.this).
        setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    deleteStaffTask(beautid);
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Created lazily on first use and then reused, so it keeps the store list it was built with.
     */
    private StoreSelectWindow mWindow = null;

    private void chooseStore(String position, final int beautid) {
        if (mWindow == null) {
            mWindow = new StoreSelectWindow(this, storeList);
        }
        // The listener is replaced on every call so that picking a store accepts the staff member
        // whose button was pressed this time, not an earlier one.
        mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {
            @Override
            public void onClick(String store, String storeName) {
                agreeStaffJoinTask(beautid, store);
            }
        });
        // Positions MRZW13 and MRZW14 put the picker in setSelectType(false); every other position
        // uses true.
        if (position.equals("MRZW13") || position.equals("MRZW14")) {
            mWindow.setSelectType(false);
        } else {
            mWindow.setSelectType(true);
        }
        mWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack: {
                this.finish();
                break;
            }
        }
    }

    /**
     * One dialog is shared by the query, accept and delete requests and is built only on the first
     * request that finds it null.
     */
    public WaitDialog loading = null;

    private void queryStaffTask() {
        //加载状态
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        //POST提交信息
        Map<String, Object> params = new HashMap<>();
        // The request filters by the store from the Intent and passes through the queryManager
        // flag the caller supplied.
        params.put("queryPinyin", "N");
        params.put("queryManager", queryManager);
        params.put("storeid", vo.storeid);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STAFF_LIST, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                //初始化一个TypeToken的子类对象
                TypeToken<List<StaffChildVO>> typeToken = new TypeToken<List<StaffChildVO>>() {
                };
                // The response body is read as a JSON array of staff objects.
                List<StaffChildVO> list = new Gson().fromJson(result, typeToken.getType());
                //添加信息
                mList.clear();
                // Clearing and refilling, rather than assigning a new list, keeps the adapter and
                // this activity pointing at the same list.
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                //取消状态
                WaitDialog.dismiss(StaffListActivity.this, loading);
            }

            // On failure the rows already shown stay as they were.
            @Override
            public void doFail(String request) {
                //取消状态
                WaitDialog.dismiss(StaffListActivity.this, loading);
            }
        });

    }

    /**
     * Sends the staff id with the store picked in the window; success only shows a toast and does
     * not reload, so the row keeps its old status and agree button until the next reload.
     */
    private void agreeStaffJoinTask(int beautid, String storeid) {
        //加载状态
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        //POST提交信息
        Map<String, Object> params = new HashMap<>();
        params.put("beautid", beautid);
        params.put("storeid", storeid);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.AGREE_JOIN, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                //取消状态
                WaitDialog.dismiss(StaffListActivity.this, loading);
                AppToast.show("接受成功");
            }

            @Override
            public void doFail(String request) {
                //取消状态
                WaitDialog.dismiss(StaffListActivity.this, loading);
            }
        });

    }

    /**
     * Only the staff id is sent; on success the dialog is hidden and the list is queried again,
     * which shows the dialog once more.
     */
    private void deleteStaffTask(int beautid) {
        //加载状态
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        //POST提交信息
        Map<String, Object> params = new HashMap<>();
        params.put("beautid", beautid);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_STAFF_INFO, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                //取消状态
                WaitDialog.dismiss(StaffListActivity.this, loading);
                queryStaffTask();
            }

            @Override
            public void doFail(String request) {
                //取消状态
                WaitDialog.dismiss(StaffListActivity.this, loading);
            }
        });

    }

    /**
     * Binds one staff member per row from mList and attaches the row's click, long-press and
     * agree-button handlers.
     */
    private class MyAdapter extends SimpleBaseAdapter<StaffChildVO> {

        public MyAdapter(Context context, List<StaffChildVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_staff_child;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final StaffChildVO vo = getItem(position);
            //找到布局
            CircleImageView headImage = (CircleImageView) holder.getView(R.id.staff_child_head);
            TextView beautname = (TextView) holder.getView(R.id.staff_child_beautname);
            TextView positionname = (TextView) holder.getView(R.id.staff_child_positionname);
            TextView agreeButton = (TextView) holder.getView(R.id.staff_child_agree);
            //设置布局
            beautname.setText(vo.beautname);
            // Status 0 gets normal colours; any other status adds the [已离职] suffix and pink text,
            // so status 2 shows that suffix together with the agree button.
            if (vo.status == 0) {
                positionname.setText(vo.positionname);
                beautname.setTextColor(context.getResources().getColor(R.color.black));
                positionname.setTextColor(context.getResources().getColor(R.color.darkgray));
            } else {
                positionname.setText(vo.positionname + "[已离职]");
                beautname.setTextColor(context.getResources().getColor(R.color.text_pink_color));
                positionname.setTextColor(context.getResources().getColor(R.color.text_pink_color));
            }
            //设置布局
            if (vo.status == 2) {
                // The agree button appears only for status 2 and opens the store picker for that
                // row.
                agreeButton.setVisibility(View.VISIBLE);
            } else {
                agreeButton.setVisibility(View.GONE);
            }
            //设置图片
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.beautid + ""))
                    .error(R.drawable.my_head)
                    .placeholder(R.drawable.my_head)
                    .into(headImage);

            // Listeners are set again on every bind because recycled rows would otherwise keep the
            // handlers of the staff member they showed before.
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseStore(vo.position, vo.beautid);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StaffListActivity.this, StaffInfoActivity.class);
                    intent.putExtra("beautid", String.valueOf(vo.beautid));
                    // The details screen is started with request code 7051; onActivityResult
                    // reloads only if it returns result 7052.
                    startActivityForResult(intent, 7051);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chooseItem(vo.beautid);
                    //返回true，不会再走onClick()方法
                    return true;
                }
            });
            //返回数据
            return convertView;
        }
    }

}
