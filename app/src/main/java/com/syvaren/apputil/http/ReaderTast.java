/*
 * Runs a subclass's doReader on a background thread and routes the ReaderBase result on the UI
 * thread. onPreExecute clears hasException, and doInBackground sets it when doReader throws.
 * onPostExecute calls doComplete, then doException if the flag is set, doSuccess when
 * getErrorCode() is true, or doFail otherwise, and it dismisses the wait dialog after each branch.
 * Subclasses show the dialog by calling showWaitDialog themselves.
 */
package com.syvaren.apputil.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.syvaren.apputil.toast.AppToast;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

/**
 * 后台读取数据并按结果回调的异步任务
 */
public abstract class ReaderTast extends AsyncTask<String, Integer, ReaderBase> {
    protected WaitDialog mWaitDialog;
    protected Activity activity;
    /**
     * When true, doException finishes the owning activity after a background failure or a failure
     * in the result handlers.
     */
    private boolean isFinish; // 是否是需要结束上层 actvity
    boolean hasException = false;

    public ReaderTast(Activity activity, boolean isFinish) {
        this.activity = activity;
        this.isFinish = isFinish;
    }

    public ReaderTast(Activity activity) {
        this(activity, false);
    }

    /**
     * 是否使用toast 提示
     * 
     * @return
     */
    protected boolean UseToast() {
        return true;
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        if (activity != null && mWaitDialog != null)
            hideWaitDialog(activity);

    }

    /**
     * 提前处理的业务
     * 
     * @param readerBase
     */
    public void doComplete(ReaderBase readerBase) {

    }

    /**
     * 上层开发需要实现该方法
     * 
     * @param readerBase
     */
    public abstract void doSuccess(ReaderBase readerBase);

    public void doException() {
        cancel(true);
        if (isFinish) {
            if (activity != null)
                activity.finish();
        }

        if (UseToast()) {
        }
    }

    /**
     * 默认 cmd = 错误码
     */
    public void doFail(ReaderBase readerBase) {
        // A toast appears only when the activity, the result and its message are all non-null; the
        // code 001 is shown as a fixed login-expired message, and any other message is shown as it
        // is.
        if (activity != null && readerBase != null && readerBase.getErrorMsg() != null) {
            if(readerBase.getErrorMsg().equals("001")){
                AppToast.show("登录已过期，请重新登录");
           }else{
           AppToast.show(readerBase.getErrorMsg());
           };
        }
    }

    /**
     * 后台调用的方法
     */
    @Override
    public ReaderBase doInBackground(String... params) {
        ReaderBase info = null;
        try {
            info = doReader(params);
        } catch (Exception e) {
            e.printStackTrace();
            // The flag, not a null result, marks failure; a doReader that returns null without
            // throwing reaches onPostExecute with the flag still false.
            hasException = true;
        }
        return info;
    }

    /**
     * 在后台读取数据，结果交给 doSuccess 或 doFail 处理
     * 
     * @param params 任务参数
     */
    public abstract ReaderBase doReader(String... params) throws Exception;

    @Override
    protected void onPostExecute(ReaderBase readerBase) {

        try {
            doComplete(readerBase);
            if (hasException) {
                doException();
                dismiss();
            } else {
                // With a null result this call throws a NullPointerException, which the catch
                // below turns into doException and dismiss.
                if (readerBase.getErrorCode()) {
                    doSuccess(readerBase);
                } else {
                    doFail(readerBase);
                }
                dismiss();
            }

        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
            doException();
            dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        hasException = false;

    }

    public WaitDialog showWaitDialog(Context context, String message) {
        // The dialog is created once and reused; later calls only replace its message before
        // showing it.
        if (mWaitDialog == null)
            mWaitDialog = DialogHelper.getWaitDialog(context, mWaitDialog, message);
        mWaitDialog.setMessage(message);



        mWaitDialog.show(context, mWaitDialog);
        return mWaitDialog;
    }

    public void hideWaitDialog(Context context) {
        if (mWaitDialog != null) {
            try {
                mWaitDialog.dismiss(context, mWaitDialog);
                // Clearing the field makes the next showWaitDialog build a new dialog; if dismiss
                // throws, the old one stays in the field.
                mWaitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
