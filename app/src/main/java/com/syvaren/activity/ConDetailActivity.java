/*
 * Shows the consumption records of one card item. It reads a "detailid" from the launching intent,
 * posts it with the session token to the card-consume query, and parses the JSON reply into
 * ComeDetailVo records shown through the inner adapter. The record list is shared with the
 * adapter, so results are appended to it and the adapter is notified rather than given a new list.
 * A missing id, or an empty or null reply, leads to a no-data message instead of rows.
 */
package com.syvaren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.ComeDetailVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡项详情
 */
public class ConDetailActivity extends BaseActivity {

    /**
     * Handed to the adapter by reference; getData appends into it, so this must stay the same list
     * instance.
     */
    private List<ComeDetailVo> comeDetailVos = new ArrayList<>();
    private ListView listView;
    private ComeListAdapter comeListAdapter;
    private String detailid;
    private TextView textContext;
    /**
     * Created lazily on the first getData call and reused on later calls.
     */
    public WaitDialog loading = null;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_con_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((TextView)findViewById(R.id.head_title)).setText("卡项消费明细");
        //获取消费id
        detailid = getIntent().getStringExtra("detailid");
        textContext = (TextView) findViewById(R.id.text_context);
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.navBack).setOnClickListener(this);
        comeListAdapter = new ComeListAdapter(this, comeDetailVos);
        listView.setAdapter(comeListAdapter);
        // Without an id no request is sent; the list stays visible but empty under the message.
        if (detailid == null) {
            textContext.setText("暂无数据查询！！");
        } else {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; here only navBack is acted on, by closing the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                this.finish();
                break;
            default:
                break;
        }
    }


    public class ComeListAdapter extends SimpleBaseAdapter<ComeDetailVo> {

        public ComeListAdapter(Context mContext, List<ComeDetailVo> mData) {
            super(mContext, mData);
        }


        @Override
        public int getItemResource() {
            return R.layout.item_comedetail;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<ComeDetailVo>.ViewHolder holder) {
            ComeDetailVo vo = getItem(position);
            TextView name = (TextView) holder.getView(R.id.name);
            TextView date = (TextView) holder.getView(R.id.date);
            TextView type = (TextView) holder.getView(R.id.type);
            TextView times = (TextView) holder.getView(R.id.times);
            name.setText(vo.goodName + "");
            type.setText("消费类型 : " + vo.type);
            date.setText("消费日期 : " + vo.startdate);
            times.setText("消费次数 : " + vo.times + "次");
            return convertView;
        }
    }


    /**
     * 获取数据
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("detailid", detailid);
        String token = AppContext.getContext().getToken();
        // The dialog is built only once so repeated loads reuse the same instance.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_CARD_CONSUME, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                // Dismissed before parsing so the dialog closes whatever the reply contains.
                WaitDialog.dismiss(ConDetailActivity.this, loading);
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ComeDetailVo objects instead of generic maps.
                TypeToken<List<ComeDetailVo>> token = new TypeToken<List<ComeDetailVo>>() {
                };
                // Gson returns null for an empty reply string, which falls into the outer else
                // branch below.
                List<ComeDetailVo> vo = new Gson().fromJson(request, token.getType());
                if (vo != null) {
                    if (vo.size() == 0) {
                        listView.setVisibility(View.GONE);
                        textContext.setText("暂无数据查询！！");
                    } else {
                        textContext.setText("");
                        // Rows are appended, not replacing earlier content; the message text is
                        // cleared first.
                        comeDetailVos.addAll(vo);
                        comeListAdapter.notifyDataSetChanged();
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    textContext.setText("暂无数据查询！！");
                }
            }

            @Override
            public void doFail(String request) {
                // On failure only the dialog closes; the list and message are left as they were.
                WaitDialog.dismiss(ConDetailActivity.this, loading);
            }
        });
    }

}
