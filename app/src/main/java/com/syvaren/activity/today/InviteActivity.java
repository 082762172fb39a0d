/*
 * Follow-up screen for one day's invite and return-visit records. The chosen day lives in
 * sendDate; the previous, next and date-picker controls all change it and go through setDate,
 * which reformats it into sendtime and reloads the list from QUERY_INVITE_LIST (with storeid for
 * the master role). A separate QUERY_INVITE_INFO request fetches the day's pending tasks, whose
 * presence picks the invite_list button's background and whose raw JSON is forwarded to
 * InviteNextActivity. Rows support liking, commenting, editing and, for the sender, long-press
 * deletion, each followed by a list reload. Every request shares the one WaitDialog, and onResume
 * reloads both the list and the task info.
 */
package com.syvaren.activity.today;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.job.daily.DailyEvaluateActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.invite.InviteDetailVo;
import com.syvaren.vo.invite.InviteInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀约回访
 */

public class InviteActivity extends BaseActivity {

    private TextView dateText;
    /**
     * Unpadded year-month-day text built from the date picker, kept only long enough to be parsed
     * into sendDate.
     */
    private String date;
    /**
     * The selected day, and the only source used to derive both the displayed date and sendtime.
     */
    private Date sendDate;
    private TextView mInvite;
    private ListView mListView;
    /**
     * sendDate formatted as yyyy-MM-dd; sent as contactdate in the list request and passed on to
     * SelectCustomActivity.
     */
    private String sendtime;
    private MyAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; reloads clear and refill this same instance so the
     * adapter never needs a new list.
     */
    private List<InviteInfoVO> mList = new ArrayList<>();

    private TextView storeText;
    /**
     * Null for every role except master; master starts at "" alongside the "全部门店" label and then
     * takes the id of the store picked in showWindow.
     */
    private String storeid;
    private UserInfoVO userInfo;
    /**
     * Filled from the user profile only for the master role, and only read by showWindow, which
     * only master can open.
     */
    private List<StoreInfoVO> storeList;
    private Drawable drawable;

    /**
     * Null until a task-info response has arrived; the invite_list click uses null to show the
     * no-task message.
     */
    private List<InviteDetailVo> list;
    /**
     * The raw task-info JSON, forwarded unchanged to InviteNextActivity instead of serializing
     * list again.
     */
    private String inviteResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);


        userInfo = AppContext.getContext().getUserVO();

        storeText = (TextView) findViewById(R.id.id_custom_store);
        TextView note = (TextView) findViewById(R.id.id_nothing);
        dateText = (TextView) findViewById(R.id.id_invite_date);
        dateText.setOnClickListener(this);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("邀约回访");
        findViewById(R.id.id_invite_last).setOnClickListener(this);
        findViewById(R.id.id_invite_next).setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);

        findViewById(R.id.invite_list).setOnClickListener(this);

        mInvite = (TextView) findViewById(R.id.head_more);
        // Every role gets the same visible head_more icon; only master additionally gets the store
        // selector and an initial storeid of "".
        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
            mInvite.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.invite_more_icon);
        } else if (AppUtil.isMaster()) {
            mInvite.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.invite_more_icon);
            storeList = userInfo.storeList;
            storeid = "";
            storeText.setText("全部门店");
            storeText.setVisibility(View.VISIBLE);
            storeText.setOnClickListener(this);
        } else {
            mInvite.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.invite_more_icon);
        }
        // Bounds are required for setCompoundDrawables to draw; drawable is assigned in every
        // branch above, so it is never null here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        mInvite.setCompoundDrawables(drawable, null, null, null);
        mInvite.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.id_invite_listView);
        // The ListView switches to the note view by itself whenever the adapter is empty.
        mListView.setEmptyView(note);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // initDate ends in setDate, which fires the first list request; the task-info request
        // follows, and both show the shared loading dialog.
        initDate();
        getInviteInfoTask();
    }


    /**
     * 获取当前日期
     */
    private void initDate() {
        // sendDate starts at the current moment including its time of day; only the date part is
        // ever formatted, so the time has no effect.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        sendDate = ca.getTime();
        setDate();
    }

    /**
     * Created lazily by whichever request runs first and reused afterwards; overlapping requests
     * share it, so the first response to arrive dismisses it.
     */
    public WaitDialog loading = null;

    /**
     * 获得邀约回访总数
     */
    private void getInviteInfoTask() {

        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);

        String token = AppContext.getContext().getToken();
        // This request sends no date or store, unlike the list request.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_INVITE_INFO,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {

                        loading.dismiss(InviteActivity.this, loading);
                        TypeToken<List<InviteDetailVo>> typeToken = new TypeToken<List<InviteDetailVo>>() {
                        };

                        // A null or empty result picks the invite_no background and a non-empty
                        // one picks invite_in.
                        list = new Gson().fromJson(result, typeToken.getType());
                        if (list != null && list.size() > 0) {
                            findViewById(R.id.invite_list).setBackgroundResource(
                                    R.drawable.invite_in);
                        } else {
                            findViewById(R.id.invite_list).setBackgroundResource(
                                    R.drawable.invite_no);
                        }
                        inviteResult=result;

                    }

                    @Override
                    public void doFail(String request) {
                        loading.dismiss(InviteActivity.this, loading);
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
            // Opens customer selection for the displayed day; storeid is only added when it is
            // non-null, which happens only for the master role.
            case R.id.head_more:
                Intent intent = new Intent();
                intent.putExtra("sendtime", sendtime);
                if (storeid != null) {
                    intent.putExtra("storeid", storeid);
                }
                intent.setClass(this, SelectCustomActivity.class);
                this.startActivity(intent);
                break;
            case R.id.id_custom_store:
                showWindow();
                break;

            case R.id.invite_list:
                // A null list means no task info has arrived yet; an empty list does nothing and
                // shows no message.
                if(list==null){
                    AppToast.show("当日无回访任务");
                    return;
                }
                if(list.size()>0){
                    Intent inviteIntent=new Intent(this,InviteNextActivity.class);
                    inviteIntent.putExtra("result",inviteResult);
                    startActivity(inviteIntent);
                }
                break;
            case R.id.id_invite_last:
                setLastDate();
                break;
            case R.id.id_invite_date:
                DateChoose();
                break;
            case R.id.id_invite_next:
                setNextDate();
                break;
            default:
                break;
        }
    }

    private void showWindow() {
        // The click handler reads from this final copy of storeList, so the index it gets from the
        // dialog always matches the rows shown.
        final List<StoreInfoVO> list = new ArrayList<StoreInfoVO>();
        list.addAll(storeList);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(
                        new SimpleBaseAdapter<StoreInfoVO>(this, list) {
                            @Override
                            public int getItemResource() {
                                return android.R.layout.simple_list_item_1;
                            }

                            @Override
                            public View getItemView(int position,
                                                    View convertView, ViewHolder holder) {
                                StoreInfoVO vo = getItem(position);
                                TextView nameText = holder
                                        .getView(android.R.id.text1);
                                nameText.setText(vo.storename);
                                return convertView;
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a store overwrites storeid and the label, then reloads the list
                        // for the same day with that store.
                        storeid = list.get(which).storeid;
                        storeText.setText(list.get(which).storename + "");
                        getInviteListTask();
                    }
                }).create();

        dialog.show();
    }

    /**
     * Calendar.add rolls across month and year ends, so the first day of a month minus one gives
     * the last day of the month before.
     */
    private void setLastDate() {
        Calendar ca = Calendar.getInstance();
        ca.setTime(sendDate);
        ca.add(Calendar.DATE, -1);
        sendDate = ca.getTime();
        setDate();
    }

    private void setNextDate() {
        Calendar ca = Calendar.getInstance();
        ca.setTime(sendDate);
        ca.add(Calendar.DATE, 1);
        sendDate = ca.getTime();
        setDate();
    }

    /**
     * Every date change goes through here, so the header text, sendtime and the list request
     * always refer to the same day.
     */
    private void setDate() {
        dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate)
                .toString());
        //获取点击选定的日期 ，用于查询
        sendtime = DateFormat.format("yyyy-MM-dd", sendDate).toString();

        getInviteListTask();
    }

    private void DateChoose() {
        // The picker always opens on today, not on the day currently shown in sendDate.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence the +1; unpadded single-digit
                        // months and days still parse with yyyy-MM-dd because parsing accepts
                        // fewer digits.
                        date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            sendDate = dateFmt.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        setDate();
                    }
                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                ca.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);

        datePickerDialog.show();
    }

    /**
     * Binds one InviteInfoVO per row: text, type label, like count and icon, comment count, head
     * image and the tap and long-press actions.
     */
    private class MyAdapter extends SimpleBaseAdapter<InviteInfoVO> {

        public MyAdapter(Context context, List<InviteInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_invite_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final InviteInfoVO vo = getItem(position);

            ImageView headImage = holder.getView(R.id.id_custom_head);
            TextView customName = holder.getView(R.id.id_invite_custom_name);
            TextView contactDate = holder.getView(R.id.id_item_invite_date);
            EmojiconTextView content = holder.getView(R.id.id_invite_content);
            TextView typename = holder.getView(R.id.id_invite_typename);

            TextView support = holder.getView(R.id.id_invite_support);
            TextView comment = holder.getView(R.id.id_invite_comment);

            // For roles other than beauty the content is prefixed with the contactor's name, and
            // the yellow span covers only the name's characters.
            if (!AppUtil.isBeauty()) {
                SpannableString ss = new SpannableString(vo.contactorname + ":  " + vo.content);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_color)), 0, vo.contactorname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(ss);
            } else {
                content.setText(vo.content);
            }

            customName.setText(vo.custname);
            // Only the text after the first space is shown; with no space indexOf gives -1, so the
            // substring starts at 0 and the whole value appears.
            contactDate.setText(vo.contactdate.substring(vo.contactdate.indexOf(" ") + 1));
            if (vo.typename != null && !vo.typename.equals("")) {
                typename.setVisibility(View.VISIBLE);
                String sendTypeName = "";
                // A sendType of 1 or 2 adds a channel prefix to the type name; any other value
                // leaves no prefix.
                if (vo.sendType == 1) {
                    sendTypeName = "短信";
                } else if (vo.sendType == 2) {
                    sendTypeName = "微信";
                }
                typename.setText(sendTypeName + vo.typename);
                if (vo.typename.equals("邀约")) {
                    typename.setTextColor(0xfff46076);
                } else if (vo.typename.equals("回访")) {
                    typename.setTextColor(0xff87c637);
                }
            } else {
                typename.setVisibility(View.INVISIBLE);
            }

            support.setText(String.valueOf(vo.support));
            // An issupport value of "Y" shows the liked icon and clears the listener so a recycled
            // row cannot like again; otherwise a tap sends saveSupportTask for this record.
            if (vo.issupport.equals("Y")) {
                Drawable drawable1 = getResources().getDrawable(
                        R.drawable.daily_evaluate_is_support);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                support.setCompoundDrawables(drawable1, null, null, null);
                support.setOnClickListener(null);
            } else {
                Drawable drawable2 = getResources().getDrawable(
                        R.drawable.daily_evaluate_support);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                support.setCompoundDrawables(drawable2, null, null, null);
                support.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveSupportTask(vo.cid);
                    }
                });
            }
            comment.setText(String.valueOf(vo.comment));


            // The timestamp query parameter changes the URL on every bind, so Picasso does not
            // reuse a cached copy and a changed head image shows up.
            Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(String.valueOf(vo.custid)) + "?ramdom=" + System.currentTimeMillis())
                    .error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);

            if (userInfo.beautid != null) {
                // Because && binds tighter than ||, the edit screen opens for the beauty role
                // whenever the record has no comments, or for the consultant role when it has no
                // comments and the user is the contactor; every other row opens the comment
                // screen.
                if ((AppUtil.isBeauty() && vo.comment == 0) || (AppUtil.isConsultant() && vo.comment == 0) && (userInfo.beautid.equals(String.valueOf(vo.contactor)))) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ModifyContentActivity.class);
                            intent.putExtra("content", vo.content);
                            intent.putExtra("cid", vo.cid);
                            intent.putExtra("title", "修改邀约");
                            startActivity(intent);
                        }
                    });
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DailyEvaluateActivity.class);
                            intent.putExtra("title", "邀约回访评论");
                            intent.putExtra("objid", vo.cid);
                            startActivity(intent);
                        }
                    });
                }
                // Only the sender can long-press to delete. Other rows have the listener cleared,
                // since convertView may be reused.
                if (userInfo.beautid.equals(String.valueOf(vo.contactor))) {
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            chooseItem(vo.cid);
                            return false;
                        }
                    });
                } else {
                    convertView.setOnLongClickListener(null);
                }
            }
            return convertView;
        }
    }

    /**
     * Index 0 is delete and starts the delete request; index 1 only closes the dialog.
     */
    private void chooseItem(final long cid) {

        final AlertDialog dialog = new AlertDialog.Builder(InviteActivity.this).
                setItems(new String[]{"删除", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            queryDeleteInviteTask(cid);
                        }
                    }
                }).create();

        dialog.show();
    }

    /**
     * 获得当前日期下的邀约回访列表
     */
    private void getInviteListTask() {

        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        // contactdate always comes from sendtime; storeid is added only for the master role, where
        // "" stands for the initial all-stores choice.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("contactdate", sendtime);
        if (AppUtil.isMaster()) {
            params.put("storeid", storeid);
        }

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_INVITE_LIST,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        loading.dismiss(InviteActivity.this, loading);
                        TypeToken<List<InviteInfoVO>> typeToken = new TypeToken<List<InviteInfoVO>>() {
                        };
                        // Rows are replaced in place on mList and the adapter is then notified, so
                        // the ListView redraws from the same list object.
                        List<InviteInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void doFail(String request) {
                        loading.dismiss(InviteActivity.this, loading);
                    }
                });
    }

    /**
     * 删除邀约
     */
    private void queryDeleteInviteTask(long cid) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_INVITE,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {

                        loading.dismiss(InviteActivity.this, loading);
                        // After a successful delete the list is fetched again rather than removing
                        // the row locally, so the screen reflects the server state.
                        getInviteListTask();
                    }

                    @Override
                    public void doFail(String request) {
                        loading.dismiss(InviteActivity.this, loading);
                    }
                });
    }

    /**
     * Sends a like for record cid to EXAM_DAILY with no wait dialog; a failure is ignored, and
     * success reloads the list so the new count and icon appear.
     */
    private void saveSupportTask(long cid) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objid", cid);
        params.put("type", 1);
        params.put("module", 1);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.EXAM_DAILY,
                params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        getInviteListTask();
                    }

                    @Override
                    public void doFail(String request) {

                    }
                });
    }
    @Override
    protected void onResume() {
        // Reloads both the list and the task info so edits, comments and selections made in
        // screens opened from here show on return.
        super.onResume();

        getInviteListTask();

        getInviteInfoTask();

    }
}
