/*
 * Lists message templates for one module and returns the tapped template's text to the caller. The
 * module is chosen by matching the title string passed in the intent, which also becomes the
 * screen heading. Tapping a row sends its content back with result code 2 and closes. Rows of type
 * 1 can be long-pressed to open a delete/cancel menu; a delete posts the template id and then
 * reloads the whole list from the server. The adapter and the query callback share one list
 * instance, which the callback clears and refills in place, and one wait dialog serves both
 * requests.
 */
package com.syvaren.activity.job.daily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.today.birthday.MessageListInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyTempleteActivity extends BaseActivity {

    /**
     * Handed to the adapter by reference; its contents are replaced but the field is never
     * reassigned, so the adapter always sees the current data.
     */
    private List<MessageListInfoVO> mList = new ArrayList<MessageListInfoVO>();
    private MyAdapter mAdapter;
    private ListView mListView;
    /**
     * Serves both as the heading text and as the key that picks the module code for the query.
     */
    private String title;
    public static final String TITLE = "title";

    /**
     * Module codes sent as the "module" parameter; queryMessageGroupTask picks one by exact match
     * of the title against fixed labels.
     */
    public static final int MODULE_DAILY = 1;
    public static final int MODULE_INVITE = 2;
    public static final int FILE_DAILY = 3;
    public static final int CPY_DAILY = 4;
    public static final int DPY_DAILY = 5;
    public static final int JPY_DAILY = 6;
    public static final int LPY_DAILY = 7;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        // Read before queryMessageGroupTask runs, because that method compares it against the
        // labels.
        title = getIntent().getStringExtra(TITLE);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(title);
        mListView = (ListView) findViewById(R.id.id_listView);
        // The adapter holds this same list, so the later clear/addAll plus notifyDataSetChanged
        // updates the rows.
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        queryMessageGroupTask();
    }

    /**
     * Binds each template's content into a row and sets the row's click and long-click behaviour
     * on every bind.
     */
    private class MyAdapter extends SimpleBaseAdapter<MessageListInfoVO> {
        public MyAdapter(Context context, List<MessageListInfoVO> listDate) {
            super(context, listDate);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_birthday_message;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final MessageListInfoVO messageListInfoVO = getItem(position);
            // Captured as a final local so the long-click callback can pass it to the delete menu.
            final int mid = messageListInfoVO.mid;
            TextView item_birthday_message_text = holder.getView(R.id.item_birthday_message_text);
            item_birthday_message_text.setText(messageListInfoVO.content);
            // Any row, whatever its type, returns its content under the "content" extra with
            // result code 2.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("content", messageListInfoVO.content);
                    DailyTempleteActivity.this.setResult(2, intent);
                    DailyTempleteActivity.this.finish();
                }
            });
            // Only type 1 rows can be deleted by long press.
            if (messageListInfoVO.type == 1) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chooseItem(mid);
                        return true;
                    }
                });
            } else {
                // Cleared because rows are recycled: a view last bound to a type 1 row would
                // otherwise still open the delete menu.
                convertView.setOnLongClickListener(null);
            }
            return convertView;
        }
    }


    // 选择条目操作
    private void chooseItem(final int mid) {
        // Item indexes follow the array order: 0 runs the delete request, 1 only closes the menu.
        AlertDialog dialog = new AlertDialog.Builder(this).setItems(
                new String[]{"删除", "取消"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                deleteMessageTask(mid);
                                break;
                            case 1:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    // 加载对话框
    public WaitDialog loading = null;

    //删除模板
    private void deleteMessageTask(int mid) {
        // 显示进度条
        if (this.loading == null) {
            // Created once and shared with the list query; touches outside do not cancel it.
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, this.loading);
        // 数据
        Map<String, Object> params = new HashMap<>();
        // The template id is sent as an integer under "mid".
        params.put("mid", mid);
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token,
                BeauticianCommand.DELETE_MESSAGE, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyTempleteActivity.this, loading);
                        // The list is reloaded from the server instead of removing the row
                        // locally; the reload shows the shared dialog again until it returns.
                        queryMessageGroupTask();
                        // Records that at least one delete succeeded while this screen was open.
                        isDelete = true;
                        AppToast.show("删除成功！");
                    }

                    @Override
                    public void doFail(String error) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyTempleteActivity.this, loading);
                    }
                });
    }

    /**
     * Starts false and becomes true only in the delete success callback.
     */
    private boolean isDelete = false;

    //从服务器查询模板消息
    private void queryMessageGroupTask() {
        // 显示进度条
        if (this.loading == null) {
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, this.loading);
        // 数据
        Map<String, Object> params = new HashMap<>();
        // Matching is exact and case-sensitive. If the title matches none of the labels, the
        // request goes out with no module parameter. For example, the first label sends module 1
        // and the last sends module 7.
        if (title.equals("日报模版")) {
            params.put("module", MODULE_DAILY);
        } else if (title.equals("邀约模版")) {
            params.put("module", MODULE_INVITE);
        } else if (title.equals("护理模版")) {
            params.put("module", FILE_DAILY);
        }else if (title.equals("顾问批阅")) {
            params.put("module", CPY_DAILY);
        } else if (title.equals("店长批阅")) {
            params.put("module", DPY_DAILY);
        } else if (title.equals("经理批阅")) {
            params.put("module", JPY_DAILY);
        } else if (title.equals("老板批阅")) {
            params.put("module", LPY_DAILY);
        }

        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token,
                BeauticianCommand.QUERY_MESSAGE_LIST, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyTempleteActivity.this, loading);
                        // 解析json
                        Gson gson = new Gson();
                        // The response is parsed as a JSON array of templates.
                        TypeToken<List<MessageListInfoVO>> type = new TypeToken<List<MessageListInfoVO>>() {
                        };
                        List<MessageListInfoVO> list = gson.fromJson(result, type.getType());
                        // Clearing and refilling keeps the instance the adapter holds, and
                        // notifyDataSetChanged redraws the rows.
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();

                    }

                    // On failure the previous list stays on screen and only the dialog closes.
                    @Override
                    public void doFail(String error) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyTempleteActivity.this, loading);
                    }
                });
    }

}
