/*
 * Shows one submitted report (subject, department, content, date, type, approval chain, copied
 * recipients and images) and, when opened from CpostWaitFragment, lets the user record an agree or
 * disagree opinion on it. init reads the intent extras, picks a layout mode from the "fragment"
 * extra, sets flag to 1 and calls queryCostListTask, whose success callback fills the text views
 * and appends to the lists shared with the three adapters. The confirm button either sets flag to
 * 2 and calls the same method again to submit the opinion, or, in delete mode, calls
 * queryDetailTask. After either of those succeeds, an EventBus string is posted and the activity
 * finishes.
 */
package com.syvaren.activity.job.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.MyListView;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;
import com.syvaren.vo.cost.ApproveListVo;
import com.syvaren.vo.cost.CcListVo;
import com.syvaren.vo.cost.CpostDetailVo;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout mode is fixed once in init, and the detail request runs once per activity instance,
 * so the shared lists start empty and are filled a single time.
 */
public class CpostDetailActivity extends BaseActivity {
    private RadioButton otherBt, leaveBt, relaxBt;
    /**
     * id is sent as "rid" in every request, and aid is sent only with the opinion submission.
     * applicantname is shown directly as the applicant's name.
     */
    private String aid, id, applicantname;
    private EmojiconEditText remarkText;
    private NoScrollGridView myGridView, downGridview, csongGridView;
    // flag: 1 = load the report details, 2 = submit the approval opinion
    private int flag, opinion = 1, command;
    /**
     * Created lazily by whichever request runs first, then reused, so both requests show and
     * dismiss the same dialog.
     */
    public WaitDialog loading = null;
    private TextView reportText, issuetimeText, themeText, departText, approvalName, timeContext;
    private Button confimBtn;
    private EditText remarkEdit;
    private MyListAdapter myListAdapter;
    private CSAdapter csAdapter;
    private MyAdapter mAdapter;
    private MyListView myListView, myDetailListView;
    /**
     * The adapters keep a reference to this list rather than a copy, so adding to it and then
     * calling notifyDataSetChanged is how the approval rows appear.
     */
    private List<ApproveListVo> approveList = new ArrayList<ApproveListVo>();
    /**
     * Backs the image grid through MyAdapter. It is filled only when the detail response has at
     * least one image.
     */
    private List<ImageURLInfoVO> mList = new ArrayList<>();
    /**
     * Backs whichever grid CSAdapter is attached to in init, depending on the mode.
     */
    private List<CcListVo> ccListVos = new ArrayList<CcListVo>();
    // 1 when the confirm button acts as "delete" for the applicant's own pending report
    private int isdetele = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cpost_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The base class is called first, before any views are looked up here.
        super.init(savedInstanceState);

        findViewById(R.id.navBack).setOnClickListener(this);
        confimBtn = (Button) findViewById(R.id.id_cost_report_confirm);
        myListView = (MyListView) findViewById(R.id.listView);
        myDetailListView = (MyListView) findViewById(R.id.listdetailView);
        // When the extra is absent, id stays null and the requests send a null "rid".
        if (getIntent().getStringExtra("id") != null) {
            id = getIntent().getStringExtra("id");
        }
        aid = getIntent().getStringExtra("aid");
        applicantname = getIntent().getStringExtra("applicantname");
        downGridview = (NoScrollGridView) findViewById(R.id.id_down_csong_photo_grid);
        csongGridView = (NoScrollGridView) findViewById(R.id.id_cost_csong_photo_grid);
        otherBt = (RadioButton) findViewById(R.id.other);
        leaveBt = (RadioButton) findViewById(R.id.leave);
        relaxBt = (RadioButton) findViewById(R.id.relax);
        timeContext = (TextView) findViewById(R.id.timeContext);
        // Approval mode is chosen only when the extra exactly equals "CpostWaitFragment". Any
        // other value, or none, falls through to the report-view branch.
        if (getIntent().getStringExtra("fragment") != null && getIntent().getStringExtra("fragment").equals("CpostWaitFragment")) {
            // A status extra of 2 hides the confirm button and the opinion input layouts, so the
            // approver sees the details read-only. Any other status, including the default 0 when
            // the extra is missing, leaves them visible.
            if (getIntent().getIntExtra("status", 0) == 2) {
                confimBtn.setVisibility(View.GONE);
                findViewById(R.id.id_cost_report_photo_layout).setVisibility(View.GONE);
                findViewById(R.id.downLayout).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.head_title)).setText("审批详情");
            findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
            // In approval mode, approval rows go into myDetailListView and copied recipients go
            // into csongGridView.
            myListAdapter = new MyListAdapter(this, approveList);
            myDetailListView.setAdapter(myListAdapter);
            csAdapter = new CSAdapter(this, ccListVos);
            csongGridView.setAdapter(csAdapter);
        } else {
            ((TextView) findViewById(R.id.head_title)).setText("呈报详情");
            findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);
            confimBtn.setVisibility(View.GONE);
            findViewById(R.id.downLayout).setVisibility(View.GONE);
            findViewById(R.id.id_cost_report_photo_layout).setVisibility(View.GONE);
            findViewById(R.id.id_cost_csong_photo_layout).setVisibility(View.GONE);
            findViewById(R.id.id_down_csong_photo_layout).setVisibility(View.VISIBLE);
            myDetailListView.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);
            myListAdapter = new MyListAdapter(this, approveList);
            myListView.setAdapter(myListAdapter);
            csAdapter = new CSAdapter(this, ccListVos);
            downGridview.setAdapter(csAdapter);
        }
        issuetimeText = (TextView) findViewById(R.id.id_cost_report_type);
        approvalName = (TextView) findViewById(R.id.id_cost_report_confirmtime);
        reportText = (TextView) findViewById(R.id.id_cost_report_amount);
        themeText = (TextView) findViewById(R.id.id_cost_report_name);
        departText = (TextView) findViewById(R.id.id_cost_report_producetime);
        remarkText = (EmojiconEditText) findViewById(R.id.id_cost_report_remark);
        remarkEdit = (EditText) findViewById(R.id.remark);


        // The applicant name comes from the intent, not from the detail response.
        approvalName.setText(applicantname);
        ((RadioButton) findViewById(R.id.agree)).setChecked(true);
        ((RadioGroup) findViewById(R.id.group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two buttons leaves opinion unchanged.
                switch (checkedId) {
                    case R.id.agree:
                        opinion = 1;
                        break;
                    case R.id.deagree:
                        opinion = 2;
                        break;
                }
            }

        });

        confimBtn.setOnClickListener(this);
        // flag must be 1 before the first request, because both the parameter building and the
        // success callback branch on it.
        flag = 1;
        myGridView = (NoScrollGridView) findViewById(R.id.id_billdetail_grid);
        mAdapter = new MyAdapter(this, mList);
        myGridView.setAdapter(mAdapter);
        queryCostListTask();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_cost_report_confirm:
                // isdetele is set only by the detail callback, so a tap before the details arrive
                // follows the submit path instead.
                if (isdetele == 1) {
                    queryDetailTask();
                } else {

                    // Switching flag to 2 makes the shared request method send the opinion and
                    // makes its callback close the screen instead of filling views.
                    flag = 2;
                    queryCostListTask();

                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the parameters and command from the current flag, posts asynchronously, and handles
     * the response in a callback that reads flag again. flag is not changed in between, so both
     * reads agree. When flag is neither 1 nor 2, the parameters stay empty and the previous
     * command is reused.
     */
    private void queryCostListTask() {
        String token = AppContext.getContext().getToken();
        // A dialog that cannot be dismissed by touching outside keeps the user on the screen while
        // the request runs.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        Map<String, Object> params = new HashMap<String, Object>();
        if (flag == 1) {
            params.put("rid", id);
            // A detail query needs only the report id.
            command = BeauticianCommand.QUERY_ADD_DETAIL;
        } else if (flag == 2) {
            // The approval date is today's local date as a four-digit year, then a two-digit month
            // and day, joined by hyphens.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            params.put("rid", id);
            params.put("aid", aid);
            params.put("approvedate", str);
            params.put("approver", AppContext.getContext().getUserVO().beautid);
            // opinion is sent as text, so 1 becomes "1" and 2 becomes "2".
            params.put("opinion", "" + opinion);
            // The remark is taken from the plain EditText, not from the read-only emoji field that
            // shows the report content.
            params.put("remark", remarkEdit.getText().toString());
            command = BeauticianCommand.QUERY_POST_DETAIL;
        }
        // The result arrives later in one of the two callbacks. The dialog is dismissed in both so
        // it never stays open.
        HttpClientBase.postAsyn(this, token, command, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(CpostDetailActivity.this, loading);
                if (flag == 1) {
                    TypeToken<CpostDetailVo> typeToken = new TypeToken<CpostDetailVo>() {
                    };
                    Gson gson = new Gson();
                    // The whole response is parsed as one CpostDetailVo holding the report,
                    // approveList, ccList and imgList.
                    CpostDetailVo reportVo = gson.fromJson(result,
                            typeToken.getType());
                    // Delete mode is offered only outside approval mode, and only when the
                    // report's applicant name equals the current user's name and its status string
                    // is "0". For example, the user's own report with status "1" keeps the button
                    // hidden.
                    if (getIntent().getStringExtra("fragment") == null || !getIntent().getStringExtra("fragment").equals("CpostWaitFragment")) {
                        if (reportVo.report.applicantname.equals(AppContext.getContext().getUserVO().beautname) && reportVo.report.status.equals("0")) {
                            confimBtn.setVisibility(View.VISIBLE);
                            confimBtn.setText("删除");
                            isdetele = 1;
                        }

                    }
                    // A null subject becomes an empty string instead of leaving the view's
                    // previous text.
                    if (reportVo.report.subject != null) {
                        themeText.setText(reportVo.report.subject);
                    }else
                        themeText.setText("");
                    departText.setText(reportVo.report.dept);
                    remarkText.setText(reportVo.report.content);
                    issuetimeText.setText(reportVo.report.reportdate);
                    // Appends the approval chain. The adapter is refreshed a few lines later,
                    // after the type handling.
                    approveList.addAll(reportVo.approveList);
                    // Type 0 selects "other" and hides the time line. Type 1 selects leave. Every
                    // other value, for example 2, selects relax. Each branch also unchecks the
                    // other two buttons, because they are set directly rather than through a
                    // group.
                    if (reportVo.report.type == 0) {
                        otherBt.setChecked(true);
                        leaveBt.setChecked(false);
                        relaxBt.setChecked(false);
                        timeContext.setVisibility(View.GONE);

                    } else if (reportVo.report.type == 1) {
                        leaveBt.setChecked(true);
                        otherBt.setChecked(false);
                        relaxBt.setChecked(false);

                        // The time range is shown only when both ends are present. Otherwise the
                        // time view keeps the visibility it had from the layout.
                        if (reportVo.report.timefirst != null && reportVo.report.timesecord != null) {
                            timeContext.setVisibility(View.VISIBLE);
                            timeContext.setText("请假时间：" + reportVo.report.timefirst + " 至 " + reportVo.report.timesecord);
                        }
                    } else {
                        relaxBt.setChecked(true);
                        leaveBt.setChecked(false);
                        otherBt.setChecked(false);
                        if (reportVo.report.timefirst != null && reportVo.report.timesecord != null) {
                            timeContext.setVisibility(View.VISIBLE);
                            timeContext.setText("休息时间：" + reportVo.report.timefirst + " 至 " + reportVo.report.timesecord);
                        }
                    }
                    myListAdapter.notifyDataSetChanged();
                    ccListVos.addAll(reportVo.ccList);
                    // An empty copied-recipient list hides both copy layouts, whichever mode is
                    // active.
                    if (reportVo.ccList.size() == 0) {
                        findViewById(R.id.id_cost_csong_photo_layout).setVisibility(View.GONE);
                        findViewById(R.id.id_down_csong_photo_layout).setVisibility(View.GONE);
                    }
                    csAdapter.notifyDataSetChanged();

                    // A null or empty image list hides the whole detail layout, not just the grid.
                    if (reportVo.imgList != null && reportVo.imgList.size() > 0) {
                        mList.addAll(reportVo.imgList);
                    } else {
                        findViewById(R.id.detailLayout).setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Only the opinion submission reaches this branch. It posts the string "1" on
                    // the default EventBus for subscribers that react to it, then closes the
                    // screen.
                    String string = "1";
                    EventBus.getDefault().post(string);
                    finish();
                }

            }

            @Override
            public void doFail(String request) {
                loading.dismiss(CpostDetailActivity.this, loading);
            }
        });
    }

    /**
     * Sent only when the confirm button is in delete mode. It posts just the report id, and on
     * success sends the same EventBus string and finishes, just like a submitted opinion.
     */
    private void queryDetailTask() {
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("rid", id);
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_DETAIL_DETAIL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(CpostDetailActivity.this, loading);
                String string = "1";
                EventBus.getDefault().post(string);
                finish();
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(CpostDetailActivity.this, loading);
            }
        });
    }

    /**
     * Binds each image URL into the grid cell's ImageView and opens it full-screen on tap.
     */
    private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO> {

        public MyAdapter(Context context, List<ImageURLInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_filedetail_image;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final ImageURLInfoVO vo = getItem(position);
            ImageView image = (ImageView) holder.getView(R.id.item_filedetail_img);
            // Picasso loads the image asynchronously into the view, so the cell may briefly show
            // its previous content.
            Picasso.with(context).load(vo.url).into(image);
            // The listener is replaced on every bind, so a recycled cell always opens the URL of
            // the item it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FileImageActivity receives the URL and a "req" extra of "1". The system fade
                    // animations replace the default transition.
                    Intent intent = new Intent(CpostDetailActivity.this, FileImageActivity.class);
                    intent.putExtra("url", vo.url);
                    intent.putExtra("req", "1");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
            return convertView;
        }

    }

    /**
     * Shows each copied recipient's name and round head image.
     */
    private class CSAdapter extends SimpleBaseAdapter<CcListVo> {


        public CSAdapter(Context context, List<CcListVo> data) {

            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_cpostreport;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {

            CcListVo vo = getItem(position);
            CircleImageView image = (CircleImageView) holder.getView(R.id.iamge);
            TextView bgView = (TextView) holder.getView(R.id.name);
            bgView.setText(vo.ccname);
            // This layout's extra text view is always hidden in this list.
            holder.getView(R.id.textv).setVisibility(View.GONE);
            // The head image URL is built from the recipient id converted to a string. The default
            // head drawable is shown while it loads and when loading fails.
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.cc)).error(R.drawable.my_head)
                    .placeholder(R.drawable.my_head).into(image);
            return convertView;

        }

    }

    /**
     * A hand-written adapter for the approval chain, one row per approver, reading from the list
     * it was given.
     */
    private class MyListAdapter extends BaseAdapter {

        private Context context;
        private List<ApproveListVo> approvList;

        public MyListAdapter(Context context, List<ApproveListVo> approvList) {
            this.context = context;
            this.approvList = approvList;
        }


        @Override
        public int getCount() {
            return approvList.size();
        }

        @Override
        public Object getItem(int position) {
            return approvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle. The holder stored in
            // the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_card_cpost_, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + approvList.get(position).approver)).error(R.drawable.my_head)
                    .placeholder(R.drawable.my_head).into(viewHolder.circleImageView);
            viewHolder.nameText.setText(approvList.get(position).approvername);
            // Opinion 1 shows a blue agreed state and 0 shows a pending state. Any other value,
            // such as 2 from a disagree submission, shows the red disagreed state.
            if (approvList.get(position).opinion == 1) {
                viewHolder.imageView.setBackgroundResource(R.drawable.gou);
                viewHolder.flagText.setText("同意");
                viewHolder.flagText.setTextColor(getResources().getColor(R.color.blue));
            } else if (approvList.get(position).opinion == 0) {
                viewHolder.flagText.setText("未审批");
                viewHolder.imageView.setBackgroundResource(R.drawable.ungou);
                viewHolder.flagText.setTextColor(getResources().getColor(R.color.booked_text_color));
            } else {
                viewHolder.flagText.setText("不同意");
                viewHolder.imageView.setBackgroundResource(R.drawable.nogou);
                viewHolder.flagText.setTextColor(getResources().getColor(R.color.text_red_color));
            }
            // The date is written only when the approver has one.
            if (approvList.get(position).approvedate != null) {
                viewHolder.dateText.setText(approvList.get(position).approvedate);
            }
            // The remark and its separator view are made visible only for a non-empty remark.
            if (!approvList.get(position).remark.equals("")) {
                viewHolder.viewtext.setVisibility(View.VISIBLE);
                viewHolder.remark.setVisibility(View.VISIBLE);
                viewHolder.remark.setText(approvList.get(position).remark);
            }

            return convertView;
        }

        /**
         * Holds the row's child views so each bind can reach them without looking them up again.
         */
        private class ViewHolder {
            private ImageView imageView;
            private CircleImageView circleImageView;
            private TextView nameText, flagText, dateText, remark;
            private View viewtext;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.imageView);
                circleImageView = (CircleImageView) view.findViewById(R.id.photos);
                nameText = (TextView) view.findViewById(R.id.nameText);
                flagText = (TextView) view.findViewById(R.id.flag);
                dateText = (TextView) view.findViewById(R.id.date);
                remark = (TextView) view.findViewById(R.id.remark);
                viewtext = view.findViewById(R.id.view);
            }
        }
    }
}
