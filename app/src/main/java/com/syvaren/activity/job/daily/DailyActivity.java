/*
 * Shows one day's daily reports: the user's own report with its likes and threaded comments, a
 * list of each staff member's report state for a store, and a pager of target fragments whose date
 * range covers the chosen day. Every date change goes through setDate, which rewrites sendtime and
 * starts the own-report, target and, for non-beauticians, staff-list queries. Each network
 * callback refills a shared list and notifies its adapter. Writes go through the two saveDailyTask
 * overloads, whose success handlers query again so the screen matches the server. The reply target
 * cid is set by a comment's reply icon and cleared when the keyboard closes or a comment is saved.
 */
package com.syvaren.activity.job.daily;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.daily.DailyCommentInfoVO;
import com.syvaren.vo.daily.DailyDetailInfoVO;
import com.syvaren.vo.daily.StaffStateInfoVO;
import com.syvaren.vo.target.TargetListInfoVO;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 功能说明：日报
 */
public class DailyActivity extends BaseActivity {

    /**
     * modifyText is the header's head_more view and has two roles: on the staff tab it is the
     * store chooser, with an icon and no text; on the mine tab it is the edit button.
     */
    private TextView dateText, modifyText, supportText;
    private RadioGroup mRadioGroup;
    private RadioButton staffButton, mineButton;
    private View layoutView; // 我的日报
    private ListView mListView; // 员工日报;

    /**
     * A NoScrollListView is used because the comment list sits inside mScrollView and must lay out
     * all its rows.
     */
    private NoScrollListView commentListView;

    private EmojiconEditText commentEdit;

    private MyAdapter mAdapter;

    private ScrollView mScrollView;

    public static final String INTENT_WRID = "wrid"; // 日报id
    public static final String INTENT_SENDTIME = "sendtime"; // 发布时间

    private static final int TYPE_EVALUATE = 0; // 点评
    private static final int TYPE_SUPPORT = 1; // 点赞

    private StoreListWindow mWindow = null;

    /**
     * sendDate is the selected day. sendtime is the same day as yyyy-MM-dd text, and every request
     * and every screen started from here reads it, so it must be refreshed before any query runs.
     */
    private Date sendDate;
    private String sendtime;
    private String storeid;
    /**
     * date holds the picker's text. modify_content is the own report's text passed to the edit
     * screen; it is set to null once the report has comments.
     */
    private String date, modify_content;
    private List<StaffStateInfoVO> mList = new ArrayList<StaffStateInfoVO>();
    private List<StoreInfoVO> storeList;
    /**
     * showModify becomes true only when the user's own report for the day exists and has no
     * comments yet. It decides whether the mine tab shows the edit button.
     */
    private boolean isBeautician, showModify = false;
    /**
     * Id of the own report from the last successful query. Likes and comments send it as objid,
     * and edits send it as wrid; it stays null until a report has been loaded.
     */
    private String wrid;
    private CommentAdapter commentAdapter;
    /**
     * Id of the comment being replied to. Zero means a new top-level comment, and in that case the
     * cid parameter is left out of the request.
     */
    private long cid = 0;
    private List<DailyCommentInfoVO> commentList = new ArrayList<>();

    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter2;

    /**
     * mList2 keeps every target returned for the day. fragmentList holds one page only for each
     * target whose date range contains sendtime.
     */
    private List<TargetListInfoVO> mList2 = new ArrayList<>(); // 目标列表
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<Boolean> fragmentflag = new ArrayList<>();

    /**
     * Wait dialog shared by the query and save methods. Whichever of them runs first creates it,
     * and the others reuse it.
     */
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        // ADJUST_RESIZE makes the window shrink while the soft keyboard is shown. The global
        // layout listener below relies on that shrinking to tell when the keyboard is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return R.layout.activity_daily;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The registration lets onEventMainThread receive posted Strings; it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        isBeautician = AppUtil.isBeauty();
        TextView note = (TextView) findViewById(R.id.id_nothing);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_daily_last).setOnClickListener(this);
        findViewById(R.id.id_daily_next).setOnClickListener(this);
        findViewById(R.id.id_daily_write).setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.id_daily_date);
        dateText.setOnClickListener(this);
        modifyText = (TextView) findViewById(R.id.head_more);
        modifyText.setOnClickListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.id_daily_radioGroup);
        staffButton = (RadioButton) findViewById(R.id.id_daily_radio_staff);
        mineButton = (RadioButton) findViewById(R.id.id_daily_radio_mine);
        layoutView = (View) findViewById(R.id.id_daily_layout_isBeauty);
        mListView = (ListView) findViewById(R.id.id_daily_listView);
        // The note view replaces the staff list whenever mList is empty.
        mListView.setEmptyView(note);

        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        // Switching tabs swaps the own-report section and the staff list, then reconfigures the
        // shared header button. On the staff tab only masters see it, as a store icon. On the mine
        // tab it follows showModify and reads 修改.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == staffButton.getId()) {
                    layoutView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    if (AppUtil.isMaster()) {
                        modifyText.setVisibility(View.VISIBLE);
                    } else {
                        modifyText.setVisibility(View.GONE);
                    }
                    Drawable drawable1 = getResources().getDrawable(R.drawable.store_choose);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    modifyText.setCompoundDrawables(drawable1, null, null, null);
                    modifyText.setText("");
                } else if (checkedId == mineButton.getId()) {
                    layoutView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    if (showModify) {
                        modifyText.setVisibility(View.VISIBLE);
                    } else {
                        modifyText.setVisibility(View.GONE);
                    }
                    modifyText.setCompoundDrawables(null, null, null, null);
                    modifyText.setText("修改");
                }
            }
        });
        // The staff tab is the default. Beauticians and reception users are moved to the mine tab
        // and lose the tab bar, so they can only see their own report.
        staffButton.setChecked(true);
        if (isBeautician || AppUtil.isReception()) {
            mRadioGroup.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.head_title)).setText("我的日报");
            mineButton.setChecked(true);
        } else {
            // A Master user type also loses the tab bar but keeps the staff list under a fixed
            // title. Other users keep the tabs and have no title.
            if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                mRadioGroup.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.head_title)).setText("员工日报");
            }else{
                findViewById(R.id.head_title).setVisibility(View.GONE);
            }
        }
        // Only masters get the store list that feeds the chooser window. In both branches the
        // staff query starts from the user's own storeid.
        if (AppUtil.isMaster()) {
            Drawable drawable1 = getResources().getDrawable(R.drawable.store_choose);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            modifyText.setCompoundDrawables(drawable1, null, null, null);
            modifyText.setText("");
            storeList = AppContext.getContext().getUserVO().storeList;
            storeid = AppContext.getContext().getUserVO().storeid;
        } else {
            storeid = AppContext.getContext().getUserVO().storeid;
        }
        findViewById(R.id.id_daily_evaluate_confirm).setOnClickListener(this);

        supportText = (TextView) findViewById(R.id.id_daily_evaluate_support);
        supportText.setOnClickListener(this);

        mScrollView = (ScrollView) findViewById(R.id.id_daily_evaluate_scroll);

        commentListView = (NoScrollListView) findViewById(R.id.id_daily_evaluate_comment_list);
        commentAdapter = new CommentAdapter(this, commentList);
        commentListView.setAdapter(commentAdapter);

        commentEdit = (EmojiconEditText) findViewById(R.id.id_daily_evaluate_evaluate);

        // 软键盘收起时清除回复对象和输入框焦点
        final View rootView = findViewById(R.id.id_daily_layout);
        // The listener treats the keyboard as closed when the window's root view and this layout
        // differ by at most 100 pixels. For example, a 1920-high root with an 1800-high layout
        // gives 120, so the keyboard counts as open and nothing is reset.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff <= 100) {
                    cid = 0;
                    commentEdit.clearFocus();
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.id_daily_viewpager);
        // The pager adapter serves fragmentList directly, and queryTargetList rebuilds that list
        // for each day.
        mAdapter2 = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return fragmentList.get(arg0);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the ViewPager drop and re-instantiate every page
                // on notifyDataSetChanged. Without it, a date change would not replace the pages
                // already shown.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter hands back a fragment already held by the FragmentManager
                // under this page's tag, which may belong to the previous day. When the flag is
                // set and it is not the current list's fragment, it is removed and the new one is
                // added under the same tag, so later lookups by tag find the new fragment.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String fragmentTag = fragment.getTag();
                boolean needRecreate = fragmentflag.get(position % fragmentflag.size()) // 一定要取余
                        && fragment != fragmentList.get(position % fragmentList.size());
                if (needRecreate) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(fragment);
                    fragment = fragmentList.get(position % fragmentList.size()); // 一定要取余
                    ft.add(container.getId(), fragment, fragmentTag);
                    ft.attach(fragment);
                    ft.commit();
                }
                return fragment;
            }
        };
        viewPager.setAdapter(mAdapter2);

        initDate();

    }

    /**
     * The screen starts on today, and the first setDate call triggers all the initial loads.
     */
    private void initDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        sendDate = instance.getTime();
        setDate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more: // 切换门店 / 修改
                // What the header button does depends on the tab. On the staff tab it opens the
                // store chooser. On the mine tab it opens the editor with the current report text,
                // and the result comes back under request code 131.
                if (mRadioGroup.getCheckedRadioButtonId() == staffButton.getId()) {
                    showWindow();
                } else {
                    Intent intent = new Intent(DailyActivity.this, ModifyContentActivity.class);
                    intent.putExtra("title", "修改日报");
                    intent.putExtra("content", modify_content);
                    intent.putExtra("sendtime", sendtime);
                    startActivityForResult(intent, 131);
                }
                break;
            case R.id.id_daily_last:
                setLastDate();
                break;
            case R.id.id_daily_date:
                DateChoose();
                break;
            case R.id.id_daily_next:
                setNextDate();
                break;
            case R.id.id_daily_evaluate_support:
                // A like carries no content and never sends a cid.
                saveDailyTask(TYPE_SUPPORT, null);
                break;
            case R.id.id_daily_evaluate_confirm:
                confirmEvaluate();
                break;
            // Opens the editor for a new report for sendtime. Request code 121 routes its result
            // to the submit branch in onActivityResult.
            case R.id.id_daily_write: // 日报
                Intent intent2 = new Intent(DailyActivity.this, ModifyContentActivity.class);
                intent2.putExtra("title", "日报");
                intent2.putExtra("sendtime", sendtime);
                startActivityForResult(intent2, 121); // 请求码：日报
                break;
            default:
                break;
        }
    }

    /**
     * The window is built once, holding the store list as it was at that time, and later calls
     * reuse it. Picking a store only changes storeid and reloads the staff list for the same
     * sendtime.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList, null);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
                @Override
                public void onClick(String store, String storeName) {//门店切换
                    storeid = store;
                    getStaffDailyTask();
                }
            });
        }
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * A blank comment is rejected before any request is made. Otherwise the current cid decides
     * whether the comment is sent as a reply or as a new comment.
     */
    private void confirmEvaluate() {
        String evaluate = commentEdit.getText().toString();
        if (StringUtil.isBlank(evaluate)) {
            AppToast.show("评论内容不能为空白");
        } else {
            saveDailyTask(TYPE_EVALUATE, evaluate);
        }
    }

    /**
     * Calendar.add rolls across month and year ends, so stepping back from the first day of a
     * month lands on the last day of the previous month.
     */
    private void setLastDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(sendDate);
        instance.add(Calendar.DAY_OF_MONTH, -1);
        sendDate = instance.getTime();
        setDate();
    }

    private void setNextDate() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(sendDate);
        instance.add(Calendar.DAY_OF_MONTH, +1);
        sendDate = instance.getTime();
        setDate();
    }

    /**
     * sendtime is written before the queries because each of them reads it when building its
     * parameters. The header shows the yyyy年MM月dd日 form, while requests use yyyy-MM-dd.
     */
    private void setDate() {
        dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
        sendtime = DateFormat.format("yyyy-MM-dd", sendDate).toString();
        queryDailyTask(false);
        if (!isBeautician) {
            getStaffDailyTask();
        }
        queryTargetList();
    }

    /* 选择日期 */
    private void DateChoose() {
        // The picker always opens on today, not on the day currently shown.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1. The text is not zero-padded, and
                // SimpleDateFormat still parses single-digit months and days under yyyy-MM-dd. If
                // parsing fails, sendDate keeps its old value and setDate reloads that day.
                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    sendDate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                setDate();
            }
        }, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // The reply data is read only together with result code 161. Code 121 submits a new report
        // as type 0 for sendtime, and code 131 edits the loaded report by wrid. Result 111 from
        // the evaluate screen (request 101) reloads the staff list.
        if (req == 121 && res == 161) {
            String content = data.getStringExtra("content");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", "0");
            params.put("content", content);
            params.put("sendtime", sendtime);
            saveDailyTask(params);
        }
        if (req == 131 && res == 161) {
            String content = data.getStringExtra("content");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("wrid", wrid);
            params.put("content", content);
            saveDailyTask(params);
        }
        if (req == 101 && res == 111) {
            getStaffDailyTask();
        }
    }

    /**
     * Each row is one staff member's report state for sendtime, showing their head image, name,
     * content, time and two counters.
     */
    private class MyAdapter extends SimpleBaseAdapter<StaffStateInfoVO> {
        public MyAdapter(Context mContext, List<StaffStateInfoVO> mList) {
            super(mContext, mList);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_daily_staff;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final StaffStateInfoVO vo = getItem(position);
            final CircleImageView headImage = (CircleImageView) holder.getView(R.id.id_daily_staff_head);
            TextView nameText = (TextView) holder.getView(R.id.id_daily_staff_name);
            TextView content = (TextView) holder.getView(R.id.id_daily_staff_content);
            TextView mTime = (TextView) holder.getView(R.id.id_daily_staff_time);
            TextView good = (TextView) holder.getView(R.id.id_daily_staff_evaluate_good);
            TextView judge = (TextView) holder.getView(R.id.id_daily_staff_evaluate_judge);

            nameText.setText(vo.beautname);
            content.setText(vo.content);
            mTime.setText(vo.sendtime);
            good.setText(vo.good);
            judge.setText(vo.judge);
            // Picasso shows my_head both while the image loads and when it fails.
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.beautid)).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);

            // The listener is reattached on each bind so that it captures this row's vo. Status -1
            // shows a toast, status 0 and 1 open the same evaluate screen with the same extras,
            // and any other status does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vo.status.equals("-1")) {
                        AppToast.show("员工还没有提交日报");
                    } else if (vo.status.equals("0")) {
                        Intent intent = new Intent(DailyActivity.this, DailyEvaluateActivity.class);
                        intent.putExtra("title", "日报评论");
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra("wrid", vo.wrid);
                        intent.putExtra("beautid", vo.beautid);
                        startActivityForResult(intent, 101);
                    } else if (vo.status.equals("1")) {
                        Intent intent = new Intent(DailyActivity.this, DailyEvaluateActivity.class);
                        intent.putExtra("title", "日报评论");
                        intent.putExtra("sendtime", sendtime);
                        intent.putExtra("wrid", vo.wrid);
                        intent.putExtra("beautid", vo.beautid);
                        startActivityForResult(intent, 101);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Fills the own-report section from the detail and keeps its wrid for later likes, comments
     * and edits.
     */
    private void updateView(DailyDetailInfoVO vo) {
        wrid = vo.wrid;
        CircleImageView headImage = (CircleImageView) findViewById(R.id.id_daily_evaluate_head);
        Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(vo.beautid)).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);
        TextView nameText = (TextView) findViewById(R.id.id_daily_evaluate_name);
        nameText.setText(vo.beautname);
        TextView sendtimeText = (TextView) findViewById(R.id.id_daily_evaluate_sendtime);
        sendtimeText.setText(vo.sendtime);
        EmojiconTextView contentText = (EmojiconTextView) findViewById(R.id.id_daily_evaluate_content);
        contentText.setText(vo.content);

        supportText.setText(String.valueOf(vo.support));
        // Once the user has liked the report, the liked icon is shown and the click listener is
        // removed so it cannot be liked again. The other branch restores the listener, because an
        // earlier update may have removed it.
        if (vo.issupport.equals("Y")) {
            Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            supportText.setCompoundDrawables(drawable, null, null, null);
            supportText.setOnClickListener(null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_support);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            supportText.setCompoundDrawables(drawable, null, null, null);
            supportText.setOnClickListener(this);
        }

        ((TextView) findViewById(R.id.id_daily_evaluate_comment)).setText(String.valueOf(vo.comment.size()));

        // The adapter was built over this same list object, so the list is refilled in place
        // instead of being replaced, and a notify is enough to redraw.
        commentList.clear();
        commentList.addAll(vo.comment);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Each row is a top-level comment. Its replies in vo.list are shown in a nested list with its
     * own adapter.
     */
    private class CommentAdapter extends SimpleBaseAdapter<DailyCommentInfoVO> {
        public CommentAdapter(Context mContext, List<DailyCommentInfoVO> mList) {
            super(mContext, mList);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_daily_evaluate;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final DailyCommentInfoVO vo = getItem(position);
            CircleImageView headImage = (CircleImageView) holder.getView(R.id.id_daily_comment_head);
            Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.commentator)).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(headImage);
            TextView nameText = (TextView) holder.getView(R.id.id_daily_comment_name);
            EmojiconTextView contentText = (EmojiconTextView) holder.getView(R.id.id_daily_comment_content);
            TextView timeText = (TextView) holder.getView(R.id.id_daily_comment_time);
            ImageView replyImage = (ImageView) holder.getView(R.id.id_daily_comment_reply);
            NoScrollListView mListView = (NoScrollListView) holder.getView(R.id.id_daily_comment_list);

            // A new inner adapter is created on each bind, because a recycled row may still hold
            // the previous comment's replies.
            mListView.setAdapter(new SimpleBaseAdapter<DailyCommentInfoVO>(context, vo.list) {
                @Override
                public int getItemResource() {
                    return R.layout.item_daily_evaluate_reply;
                }

                @Override
                public View getItemView(int position, View convertView, ViewHolder holder) {
                    DailyCommentInfoVO vo = getItem(position);
                    EmojiconTextView contentText = (EmojiconTextView) holder.getView(R.id.id_daily_comment_reply_content);
                    TextView timeText = (TextView) holder.getView(R.id.id_daily_comment_reply_time);

                    // The commenter's name and a colon prefix the reply text, and the span below
                    // colors just that prefix.
                    String contentStr = vo.commentatorname + ": ";

                    SpannableStringBuilder builder = new SpannableStringBuilder(ToDBC(contentStr + vo.content) );
                    ForegroundColorSpan yellowSpan = new ForegroundColorSpan(0xffd7a544);
                    builder.setSpan(yellowSpan, 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setText(builder);

                    timeText.setText(vo.commenttime);
                    return convertView;
                }
            });

            nameText.setText(vo.commentatorname);
            contentText.setText(vo.content);
            timeText.setText(vo.commenttime);
            // Tapping reply records this comment's cid, focuses the input and forces the keyboard
            // open. The next comment sent is then submitted as a reply to it.
            replyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cid = vo.cid;
                    commentEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            });

            return convertView;
        }
    }

    /**
     * 获取我的日报信息
     */
    private void queryDailyTask(final boolean isBottom) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(DailyActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        if (mineButton.isChecked()) {
            loading.show(DailyActivity.this, loading);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "0"); // 类型 0：标准
        params.put("sendtime", sendtime);
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_DAILY, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(DailyActivity.this, loading);
                TypeToken<DailyDetailInfoVO> typeToken = new TypeToken<DailyDetailInfoVO>() {
                };
                // Gson returns null for an empty or "null" body. This branch treats that as no
                // report for the day and shows the empty layout.
                DailyDetailInfoVO vo = new Gson().fromJson(result, typeToken.getType());
                if (vo == null) {
                    showModify = false;
                    findViewById(R.id.id_daily_layout_nodaily).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_daily_layout_haddaily).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.id_daily_layout_nodaily).setVisibility(View.GONE);
                    findViewById(R.id.id_daily_layout_haddaily).setVisibility(View.VISIBLE);
                    // An own report can only be edited while it has no comments. Once one exists,
                    // the edit text and the button are withdrawn.
                    if (vo.comment.size() > 0) {
                        modify_content = null;
                        showModify = false;
                    } else {
                        modify_content = vo.content;
                        showModify = true;
                    }
                    updateView(vo);
                }
                // Visibility is worked out again here because showModify may have changed after
                // the tab listener last ran. The button shows when the mine section is visible and
                // editable, or when a master is on the staff tab.
                if ((showModify && layoutView.getVisibility() == View.VISIBLE)
                        || (AppUtil.isMaster() && mRadioGroup.getCheckedRadioButtonId() == staffButton.getId())) {
                    modifyText.setVisibility(View.VISIBLE);
                } else {
                    modifyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(DailyActivity.this, loading);
            }
        });
    }

    /**
     * 获取员工日报状态列表
     */
    private void getStaffDailyTask() {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(DailyActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        if (staffButton.isChecked()) {
            loading.show(DailyActivity.this, loading);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "0"); // 类型 0：标准
        params.put("storeid", storeid);
        params.put("sendtime", sendtime);
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STAFF_DAILY, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(DailyActivity.this, loading);
                TypeToken<List<StaffStateInfoVO>> typeToken = new TypeToken<List<StaffStateInfoVO>>() {
                };
                List<StaffStateInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(DailyActivity.this, loading);
            }
        });
    }

    /**
     * 提交日报
     */
    private void saveDailyTask(Map<String, Object> params) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(DailyActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        if (staffButton.isChecked()) {
            loading.show(DailyActivity.this, loading);
        }
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_DAILY, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(DailyActivity.this, loading);
                AppToast.show("提交成功!");
                queryTargetList();
                queryDailyTask(false);
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(DailyActivity.this, loading);
                AppToast.show(request);
            }
        });
    }

    /**
     * 点评：0 ； 点赞：1
     */
    private void saveDailyTask(final int type, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objid", wrid); // 日报ID
        params.put("type", type); // 评论/点赞
        params.put("module", 0); // 类型 ：0：标准
        if (type == TYPE_EVALUATE) {
            params.put("content", content); // 内容
            if (cid != 0) {
                params.put("cid", cid); // 评论ID
            }
        }
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.EXAM_DAILY, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                commentEdit.setText("");
                commentEdit.clearFocus();
                cid = 0;
                queryDailyTask(type == TYPE_EVALUATE);
            }

            @Override
            public void doFail(String request) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//获取当前获得焦点的控件
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Only a focused EditText is checked, and only the touch's Y is compared with the input's top
     * and bottom in the window. For example, an input at top 1500 with height 120 keeps the
     * keyboard for touches with Y strictly between 1500 and 1620.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] -= 65248;
            }
        }
        return stringFilter(new String(c));
    }

    /**
     * 字符过滤
     */
    public static String stringFilter(String str) {
        // Replaces four fullwidth punctuation marks with ASCII, removes 『 and 』, and trims. When
        // called from ToDBC, ！ and ： are already converted, but 【 and 】 lie outside the shifted
        // range and are handled only here.
        String out = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
        String regEx = "[『』]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(out);
        return m.replaceAll("").trim();
    }


    /***
     * 获取目标列表
     */
    private void queryTargetList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("curdate", sendtime);
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_TARGET_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<TargetListInfoVO>> typeToken = new TypeToken<List<TargetListInfoVO>>() {
                };
                List<TargetListInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                mList2.clear();
                mList2.addAll(list);
                fragmentList.clear();
                for (int i = 0; i < mList2.size(); i++) {
                    // The dates are compared as strings, and both ends of the range are inclusive.
                    // Because sendtime is zero-padded yyyy-MM-dd, string order matches day order
                    // when the start and end dates use the same format.
                    if (sendtime.compareTo(mList2.get(i).startdate) >= 0 && sendtime.compareTo(mList2.get(i).enddate) <= 0) {
                        // One flag is added per page built here, always true, so a fragment
                        // kept under the page's tag is swapped for the new one. Flags are only
                        // appended and never cleared, so the modulo in instantiateItem is what
                        // keeps lookups in range.
                        fragmentflag.add(true);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("tid", mList2.get(i).tid);
                        SPApplication.sendtime = sendtime;
                        bundle1.putInt("toModify", 1);
                        TargetGridFragment fragment1 = new TargetGridFragment();
                        fragment1.setArguments(bundle1);
                        fragmentList.add(fragment1);
                    }
                }
                // The pager is shown only after targets arrive. notifyDataSetChanged, together
                // with POSITION_NONE, then rebuilds its pages.
                if (mAdapter2 != null) {
                    viewPager.setVisibility(View.VISIBLE);
                    mAdapter2.notifyDataSetChanged();
                }
            }

            @Override
            public void doFail(String request) {

            }
        });
    }

    // 收到日报评论事件时刷新员工日报列表
    public void onEventMainThread(String info) {
        // Any other String posted on the bus is ignored here.
        if (info.equals("日报评论")) {
            getStaffDailyTask();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in init, so the bus stops delivering events to
        // this finished activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
