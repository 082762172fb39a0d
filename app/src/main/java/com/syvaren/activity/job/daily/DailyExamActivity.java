/*
 * Lets a reviewer read one daily report and submit an evaluation of it. On start it takes the
 * report id and send time from the launching intent, queries the server and fills in the content,
 * submission time and any stored evaluation. Confirm posts the trimmed, non-blank evaluation with
 * the report id. On success it sets result code 111 and closes, so a caller that started it for a
 * result can react. Both requests share one wait dialog, created the first time either request
 * runs.
 */
package com.syvaren.activity.job.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.daily.DailyDetailInfoVO;

import java.util.HashMap;
import java.util.Map;

public class DailyExamActivity extends BaseActivity {
    /**
     * Report id from the intent, sent by both the query and the save request.
     */
    private String wrid;
    private EditText evaluateEdit;
    /**
     * Send time from the intent, used only by the query.
     */
    private String sendtime;
    /**
     * Stays null until the first request creates it; later requests reuse the same dialog.
     */
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_exam;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_daily_exam_confirm).setOnClickListener(this);
        findViewById(R.id.id_daily_exam_cancel).setOnClickListener(this);
        Intent intent = getIntent();
        // The report ids and the edit box are set only when an intent is present, and the query
        // runs after them because it sends both ids.
        if(intent != null){
            wrid = intent.getStringExtra("wrid");
            sendtime = intent.getStringExtra("sendtime");
            evaluateEdit = (EditText) findViewById(R.id.id_daily_exam_evaluate);
            queryDailyTask();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_daily_exam_confirm:
                // Trimming makes whitespace-only input count as blank, so it is rejected with a
                // toast and no request is sent.
                String evaluate = evaluateEdit.getText().toString().trim();
                if (StringUtil.isBlank(evaluate)) {
                    AppToast.show("请填上你的意见");
                    return;
                }
                saveDailyTask(evaluate);

                break;
            case R.id.id_daily_exam_cancel:
                finish();

                break;
            default:
                break;
        }
    }

    private void updateView(DailyDetailInfoVO dailyDetailInfo) {
        ((TextView) findViewById(R.id.id_daily_exam_content)).setText(dailyDetailInfo.content);
        ((TextView) findViewById(R.id.id_daily_exam_sendtime)).setText("提交时间：" + dailyDetailInfo.sendtime);
        // Pre-fills any evaluation the server already holds, so pressing confirm without editing
        // sends that same text again.
        evaluateEdit.setText(dailyDetailInfo.evaluate);
    }


    //从服务器查询日报详情
    private void queryDailyTask() {
        // 显示进度条
        if (this.loading == null) {
            // Touching outside does not close the dialog, so the user waits for the response; the
            // dialog is closed in both callbacks.
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, this.loading);
        // 数据
        Map<String, Object> params = new HashMap<>();
        // Query parameters are a fixed type value plus the send time and report id read in init.
        params.put("type", "0");
        params.put("sendtime", sendtime);
        params.put("wrid", wrid);
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token,
                BeauticianCommand.QUERY_DAILY, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyExamActivity.this, loading);
                        // 解析json
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the target type for Gson, which
                        // parses the whole response as one report object.
                        TypeToken<DailyDetailInfoVO> type = new TypeToken<DailyDetailInfoVO>() {
                        };

                        DailyDetailInfoVO dailyDetailInfo = gson.fromJson(result, type.getType());

                        updateView(dailyDetailInfo);
                    }

                    // On failure only the dialog closes; the fields keep whatever they showed
                    // before and no message appears.
                    @Override
                    public void doFail(String error) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyExamActivity.this, loading);
                    }
                });
    }




    private void saveDailyTask(String evaluate) {
        // 显示进度条
        if (this.loading == null) {
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, this.loading);
        // 数据
        Map<String, Object> params = new HashMap<>();
        params.put("wrid", wrid);
        params.put("evaluate", evaluate);
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token,
                BeauticianCommand.EXAM_DAILY, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyExamActivity.this, loading);
                        // The success toast, result code 111 and finish happen only after the
                        // server accepts the evaluation.
                        AppToast.show("审核成功!");
                        setResult(111);
                        finish();
                    }

                    // On failure the activity stays open with the text still in the box, so
                    // confirm can be pressed again.
                    @Override
                    public void doFail(String error) {
                        // 关闭进度条
                        WaitDialog.dismiss(DailyExamActivity.this, loading);
                    }
                });
    }
}
