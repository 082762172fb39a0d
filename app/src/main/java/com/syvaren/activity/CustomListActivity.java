/*
 * Shows a paginated customer list whose query mode comes from the intent's key/value extras, such
 * as birthdays, lost customers, new customers, arrears or a sales stage. init reads the mode, sets
 * the title and the filter panels, binds MyAdapter to the shared mList and sends the first query.
 * The radio tabs, search button, store picker, pull-to-refresh and scroll-to-end each set page,
 * storeid or key/value and call execAsynQueryTypeTask, which posts the filters and merges the
 * parsed rows into mList. Phone calls from a row depend on isflag, which permissionSuccess sets
 * after the CALL_PHONE request made in init and again in every onResume.
 */
package com.syvaren.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.custom.CustomDetailActivity;
import com.syvaren.activity.today.birthday.BirthdayMessageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.crop.RoundedCornersTransformation;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.custom.CustomInfoVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity reads the fields below as state shared by the request builder, the callbacks and
 * the row adapter, so a change to one of them affects the next query and the next render.
 */
public class CustomListActivity extends MPermissionsActivity {
    public static final String INTENT_KEY = "key";
    public static final String INTENT_VALUE = "value";
    public static final String INTENT_BIRTHDATE = "queryBirthdate";
    public static final String INTENT_LOSE = "queryLose";
    public static final String INTENT_NEW = "queryNew";
    public static final String INTENT_ARREAR = "queryArrear";
    public static final String INTENT_SALESSTATUS = "salesstatus";
    public static final String INTENT_NAME = "name";
    public static final String INTENT_YES = "Y";
    public static final String NAME = "name";
    /**
     * Created on the first tap of the store chooser and then reused, so its item listener is
     * attached once.
     */
    private StoreListWindow mWindow = null;
    /**
     * key and value are sent together as a single request parameter, so key picks which filter
     * field the server receives; MyAdapter also reads key to choose the row layout.
     */
    private String key;
    private String value;
    private ListView mListView;
    private EditText lostEdit;
    private TextView sumText;
    private TextView numberText;
    private TextView storeText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String sixName;
    /**
     * Page size sent with every request; the scroll listener compares mList.size() with page *
     * rows to decide whether more pages may exist.
     */
    private int rows = 10;
    /**
     * 1-based page number; setting it to 1 makes the next response replace mList instead of
     * appending to it.
     */
    private int page = 1;
    private MyAdapter mAdapter;
    /**
     * The same list instance is handed to MyAdapter, so the callback changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<CustomInfoVO> mList = new ArrayList<>();
    /**
     * Filled only for master users in selectStore; StoreListWindow is built from it.
     */
    private List<StoreInfoVO> storeList;
    /**
     * Empty for a master user means all stores, the user's own store for other users, and unset in
     * modes that never call selectStore.
     */
    private String storeid;
    private Intent intent;
    /**
     * Scratch field that MyAdapter reuses for each row while it picks the stage badge background.
     */
    private int drawableBg;
    /**
     * Keeps the no-more-data toast to one showing; pull-to-refresh clears it so the toast can
     * appear again.
     */
    private boolean isfresh;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_list;
    }

    /**
     * Calls must follow this order: the mode and store setup run before the adapter is bound and
     * before the first query, because execAsynQueryTypeTask reads key, value and storeid.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
        numberText = (TextView) findViewById(R.id.number);
        findViewById(R.id.navBack).setOnClickListener(this);
        lostEdit = (EditText) findViewById(R.id.loseday);
        storeText = (TextView) findViewById(R.id.id_custom_store);
        // Request code 2 is matched in permissionSuccess, which sets isflag.
        requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);

        intent = this.getIntent();
        if (intent != null) {
            key = intent.getStringExtra(INTENT_KEY);
            value = intent.getStringExtra(INTENT_VALUE);
            String title = "";
            // Each mode sets the header title and shows its own filter panel; only the birthday,
            // lost and arrears modes call selectStore and so set storeid.
            if (key.equals(INTENT_BIRTHDATE)) {
                //生日
                title = "客户关怀";
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                selectStore();
            } else if (key.equals(INTENT_LOSE)) {
                //失客
                title = "失客预警";
                findViewById(R.id.lostLayout).setVisibility(View.VISIBLE);
                // Prefills the day threshold passed by the caller and puts the cursor after it;
                // the same text is sent as loseday in every request.
                lostEdit.setText(getIntent().getStringExtra("loseday"));
                lostEdit.setSelection(lostEdit.getText().length());
                selectStore();


            } else if (key.equals(INTENT_NEW)) {

                //新客

                title = "新客查询";

            } else if (key.equals(INTENT_ARREAR)) {
                //欠款
                title = "欠款客户";
                selectStore();
            } else if (key.equals(INTENT_SALESSTATUS)) {
                // For a sales-stage list the caller's name extra becomes the title.
                sixName = intent.getStringExtra(INTENT_NAME);

                title = sixName;

            }
            final TextView title_custom = (TextView) findViewById(R.id.head_title);
            title_custom.setText(title);
            mListView = (ListView) findViewById(R.id.id_xlistView);
            LinearLayout mLayout = new LinearLayout(this);
            mLayout.setGravity(Gravity.CENTER);
            sumText = new TextView(this);
            sumText.setVisibility(View.GONE);
            sumText.setText("");
            sumText.setTextSize(18);
            sumText.setPadding(16, 16, 16, 16);
            sumText.setTextColor(getResources().getColor(R.color.state));
            mLayout.addView(sumText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The footer holding sumText is added as non-selectable, so taps on it do not count as
            // item clicks.
            mListView.addFooterView(mLayout, null, false);
            mAdapter = new MyAdapter(this, mList);
            mListView.setAdapter(mAdapter);
            ((RadioButton) findViewById(R.id.birth)).setChecked(true);
            findViewById(R.id.birthview).setVisibility(View.VISIBLE);
            ((RadioGroup) findViewById(R.id.custGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {
                        case R.id.birth:
                            findViewById(R.id.birthview).setVisibility(View.VISIBLE);
                            findViewById(R.id.dateview).setVisibility(View.INVISIBLE);
                            // The birthday tab restores the mode the activity was opened with,
                            // reading it again from the saved intent.
                            key = intent.getStringExtra(INTENT_KEY);
                            value = intent.getStringExtra(INTENT_VALUE);
                            page = 1;
                            execAsynQueryTypeTask();
                            break;
                        case R.id.date:
                            findViewById(R.id.birthview).setVisibility(View.INVISIBLE);
                            findViewById(R.id.dateview).setVisibility(View.VISIBLE);
                            // The date tab switches to a sales-stage query with a fixed value;
                            // because key is no longer the birthday key, the adapter also switches
                            // rows to the non-birthday layout.
                            key = INTENT_SALESSTATUS;
                            value = "LQGLZT05";
                            page = 1;
                            execAsynQueryTypeTask();
                            break;

                    }
                }
            });

            findViewById(R.id.searchin).setOnClickListener(this);

            execAsynQueryTypeTask();

            // The spinner is hidden at once, and the reload runs 2 seconds later from page 1 with
            // the toast guard cleared.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = 1;
                            isfresh = false;
                            execAsynQueryTypeTask();
                        }
                    },2000);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });


            // Each idle scroll state schedules a check after 2 seconds; the next page is loaded only
            // when the list is then scrolled to its end and the last page came back full.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only the idle state is handled; the scroll and fling states do nothing.
                    switch (scrollState){
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                           Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // page is bumped inside the delayed task only while the loaded
                                    // rows fill every page so far, so an idle event while a page
                                    // is pending or after a short page sends nothing.
                                    if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1
                                            && mList.size() >= page * rows) {
                                        page+=1;
                                        execAsynQueryTypeTask();
                                    }
                                }
                            },2000);
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    /**
     * A master user gets the store chooser in the header with "all stores" selected as an empty
     * storeid; any other user is fixed to the store in their user record and the store label is
     * hidden.
     */
    private void selectStore() {
        final SPApplication app = AppContext.getContext();
        if (AppUtil.isMaster()) {
            TextView moreText = (TextView) findViewById(R.id.head_more);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.store_choose);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its own minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            moreText.setCompoundDrawables(drawable, null, null, null);
            moreText.setVisibility(View.VISIBLE);
            moreText.setOnClickListener(this);
            storeList = app.getUserVO().storeList;
            storeid = "";
            storeText.setText("全部门店");
            storeText.setVisibility(View.VISIBLE);
        } else {
            storeid = app.getUserVO().storeid;
            storeText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the back button, the store chooser and the search button; other ids are ignored
     * after the base class has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
            case R.id.searchin:
                // page is reset before the check, so a rejected search still leaves page at 1 for
                // the next request.
                page = 1;
                // The day threshold must be neither empty nor the literal "0"; text such as "00"
                // passes this check.
                if (!lostEdit.getText().toString().equals("0")&&!lostEdit.getText().toString().equals("")){
                    execAsynQueryTypeTask();
                }else {
                    AppToast.show("查询时间不能为空或为0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The window is built lazily from storeList; choosing a store updates the label, restarts at
     * page 1 and queries again.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList, null);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {

                @Override
                public void onClick(String store, String storeName) {
                    storeid = store;
                    storeText.setText(storeName);
                    page = 1;
                    execAsynQueryTypeTask();
                }
            });
        }
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Builds the request from the current fields: loseday, rows, page, storeid and one extra entry
     * named by key with value, e.g. key queryBirthdate with the caller's value adds
     * queryBirthdate=value. The result arrives in doSuccess as JSON text for a list of
     * CustomInfoVO.
     */
    private void execAsynQueryTypeTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loseday",lostEdit.getText().toString());
        params.put("rows", String.valueOf(rows));
        params.put("page", String.valueOf(page));
        params.put("storeid", storeid);
        params.put(key, value);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(CustomListActivity.this, token,
                BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        // 解析
                        TypeToken<List<CustomInfoVO>> typeToken = new TypeToken<List<CustomInfoVO>>() {
                        };
                        List<CustomInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                        // A non-empty page on page 1 replaces the list and on later pages is
                        // appended; the total shown comes from the count field of the first row.
                        if (list != null && list.size() > 0) {
                            if (page == 1) {
                                if (mList != null && mList.size() != 0) {
                                    mList.clear();
                                }
                            }
                            mList.addAll(list);
                            if (mList.size() == 0) {
                                numberText.setVisibility(View.GONE);
                            } else{
                                numberText.setVisibility(View.VISIBLE);
                                numberText.setText("总人数：" + mList.get(0).count);
                            }
                            mAdapter.notifyDataSetChanged();
                            // sumText reports the rows loaded so far, not the server total, e.g.
                            // 25 after pages of 10, 10 and 5.
                            sumText.setText(mList.size() + "位客户");
                        } else {
                            // An empty answer on page 1 clears rows left from the previous filter;
                            // an empty later page leaves the loaded rows in place.
                            if (page == 1) {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                            }

                            if (!isfresh) {
                                AppToast.show("暂无更多数据！");
                                isfresh = true;
                            }
                        }
                    }

                    @Override
                    public void doFail(String str) {

                    }
                });
    }

    /**
     * Renders each CustomInfoVO row from mList; it reads the activity's key to choose between the
     * birthday layout, with an expandable action panel, and the arrears or general layout.
     */
    private class MyAdapter extends SimpleBaseAdapter<CustomInfoVO> {
        /**
         * Duration in milliseconds for the detail arrow rotation.
         */
        private final int ROTATE_ANIM_DURATION = 100;
        /**
         * Initial-badge backgrounds, picked by row position modulo the array length.
         */
        private int[] colors = new int[]{
                R.drawable.background_corners_head0,
                R.drawable.background_corners_head1,
                R.drawable.background_corners_head2,
                R.drawable.background_corners_head3,
                R.drawable.background_corners_head4,
                R.drawable.background_corners_head5,
                R.drawable.background_corners_head6};
        private Animation mRotateUpAnim;
        private Animation mRotateDownAnim;

        public MyAdapter(Context context, List<CustomInfoVO> data) {
            super(context, data);
            // The up animation turns the arrow 0 to 180 degrees about its centre and the down one
            // turns it back; setFillAfter keeps the final angle after each animation ends.
            mRotateUpAnim = new RotateAnimation(0.0f, 180.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim = new RotateAnimation(180.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        @Override
        public int getItemResource() {
            return R.layout.custom_child_item;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final CustomInfoVO infoVO = getItem(position);
            ImageView headImage = holder.getView(R.id.id_custom_child_head);
            final TextView headText = holder.getView(R.id.id_custom_child_head_text);
            TextView nameText = holder.getView(R.id.id_custom_child_name);
            TextView cardText = holder.getView(R.id.id_custom_child_card);
            ImageView detailImage = holder.getView(R.id.id_custom_child_detail);
            View detailView = holder.getView(R.id.id_custom_child_detail_layout);
            View bookView = holder.getView(R.id.id_custom_child_detail_book);
            View mobileView = holder.getView(R.id.id_custom_child_detail_mobile);
            View messageView = holder.getView(R.id.id_custom_child_detail_message);
            TextView mobileText = holder.getView(R.id.id_custom_child_detail_mobile_text);
            TextView messageText = holder.getView(R.id.id_custom_child_detail_message_text);
            // This button is looked up on convertView directly rather than through the holder.
            Button liuqiView = (Button) convertView.findViewById(R.id.liuqi);
            mobileText.setText("电话祝福");
            messageText.setText("短信祝福");
            bookView.setVisibility(View.GONE);
            Drawable drawable;
            // A blank mobile greys the call icon and text and disables the call view; a number
            // shows the active icon and colour.
            if (StringUtil.isBlank(infoVO.mobile)) {
                drawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile_no);
                mobileText.setTextColor(context.getResources().getColor(R.color.darkgray));
            } else {
                drawable = context.getResources().getDrawable(R.drawable.custom_detail_mobile);
                mobileText.setTextColor(context.getResources().getColor(R.color.state));
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mobileText.setCompoundDrawables(drawable, null, null, null);
            mobileView.setEnabled(!StringUtil.isBlank(infoVO.mobile));
            String nameStr = infoVO.name;
            // The initials badge shows at most the first two characters of the name, e.g. a
            // four-character name is cut to its first two.
            if (nameStr != null && nameStr.length() > 2) {
                nameStr = nameStr.substring(0, 2);
            }
            headText.setText(nameStr);
            // Example: position 9 with seven colours uses index 2, so neighbouring rows get
            // different badge colours.
            headText.setBackgroundResource(colors[position % colors.length]);
            // The head image URL is built from custid and loaded by Picasso with a rounded-corner
            // transformation.
            Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(String.valueOf(infoVO.custid))).transform(new RoundedCornersTransformation(20, 0)).into(headImage);
            // An expanded row shows its panel and rotates the arrow up; a collapsing row whose
            // last animation was the up rotation turns back down, and any other collapsed row has
            // its animation cleared so a recycled view does not keep a rotated arrow.
            if (infoVO.showDetail) {
                detailView.setVisibility(View.VISIBLE);
                detailImage.clearAnimation();
                detailImage.startAnimation(mRotateUpAnim);
            } else {
                detailView.setVisibility(View.GONE);
                if (detailImage.getAnimation() == mRotateUpAnim) {
                    detailImage.startAnimation(mRotateDownAnim);
                } else {
                    detailImage.clearAnimation();
                }
            }
            // Birthday mode shows the stage badge, the days to the birthday and a clickable arrow
            // that expands the action panel.
            if (key.equals(INTENT_BIRTHDATE)) {
                if (infoVO.codename != null) {
                    liuqiView.setVisibility(View.VISIBLE);
                    liuqiView.setText(infoVO.codename);
                    if (infoVO.codename != null) {
                        drawableBg = 0;
                        if (infoVO.codename.equals("铺垫期")) {
                            drawableBg = R.drawable.radio_ib_nm;
                        } else if (infoVO.codename.equals("销售期")) {
                            drawableBg = R.drawable.radio_six_nm1;
                        } else if (infoVO.codename.equals("效果跟进期")) {
                            drawableBg = R.drawable.radio_six_nm2;
                        } else if (infoVO.codename.equals("感动期")) {
                            drawableBg = R.drawable.radio_six_nm3;
                        } else if (infoVO.codename.equals("问题期")) {
                            drawableBg = R.drawable.radio_six_nm4;
                        } else if (infoVO.codename.equals("红灯预警期")) {
                            drawableBg = R.drawable.radio_six_nm5;
                        }
                        // drawableBg is reset for each row, so a codename outside the six known
                        // ones gets no background.
                        liuqiView.setBackground(drawableBg != 0 ? AppContext.getContext().getResources().getDrawable(drawableBg) : null);
                    }
                } else {
                    liuqiView.setVisibility(View.GONE);
                }
                nameText.setText(infoVO.name);
                if (infoVO.days != null) {

                    // The server sends days as a string, and "0" means the birthday is today.
                    if (infoVO.days.equals("0")) {
                        cardText.setText("今天是该客户生日");

                    } else {
                        cardText.setText("距离生日还有" + infoVO.days + "天");
                    }

                }
                detailImage.setImageResource(R.drawable.beautician_client_more);
                detailImage.setOnClickListener(new View.OnClickListener() {
                    // Only one row is expanded at a time: opening a row first collapses all rows
                    // in mList, while tapping an open row just closes it.
                    @Override
                    public void onClick(View v) {
                        if (infoVO.showDetail) {
                            infoVO.showDetail = false;
                        } else {
                            for (CustomInfoVO c : mList) {
                                c.showDetail = false;
                            }
                            infoVO.showDetail = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // In the other modes the badge starts hidden, arrears mode shows the debt next to
                // the name, and the arrow is a plain indicator with no click listener.
                liuqiView.setVisibility(View.GONE);
                if (key.equals(INTENT_ARREAR)) {
                    // The debt is formatted to two decimals by formatFloatNumber, e.g. 1234.5
                    // shows as 1234.50.
                    nameText.setText(infoVO.name + " [欠款：" + CustomListActivity.formatFloatNumber(infoVO.arrears) + "]");
                } else {
                    nameText.setText(infoVO.name);
                    // liuqiView is hidden above and shown again only for a row with a codename.
                    if (infoVO.codename != null) {
                        liuqiView.setVisibility(View.VISIBLE);
                        liuqiView.setText(infoVO.codename);
                       }
                    if (infoVO.codename != null) {
                        drawableBg = 0;
                        if (infoVO.codename.equals("铺垫期")) {
                            drawableBg = R.drawable.radio_ib_nm;
                        } else if (infoVO.codename.equals("销售期")) {
                            drawableBg = R.drawable.radio_six_nm1;
                        } else if (infoVO.codename.equals("效果跟进期")) {
                            drawableBg = R.drawable.radio_six_nm2;
                        } else if (infoVO.codename.equals("感动期")) {
                            drawableBg = R.drawable.radio_six_nm3;
                        } else if (infoVO.codename.equals("问题期")) {
                            drawableBg = R.drawable.radio_six_nm4;
                        } else if (infoVO.codename.equals("红灯预警期")) {
                            drawableBg = R.drawable.radio_six_nm5;
                        }
                        liuqiView.setBackground(drawableBg != 0 ? AppContext.getContext().getResources().getDrawable(drawableBg) : null);
                    }

                }

                // Every non-birthday row shows the last store visit in its card line.
                cardText.setText("上次到店时间：" + infoVO.lasttoshop);


                detailImage.setImageResource(R.drawable.result_right);
                detailImage.setOnClickListener(null);
            }
            // The call view has three outcomes: no number shows an information dialog, a masked
            // number containing "*" or "x" shows a toast, and otherwise a confirm dialog leads to
            // the call if isflag is set.
            mobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(StringUtil.isBlank(infoVO.mobile)){
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("没有客户的联系号码！")
                                .setPositiveButton("知道了", null)
                                .create();
                        dialog.show();

                    }else if(infoVO.mobile.contains("*")||infoVO.mobile.contains("x")){

                        AppToast.show("请设置正确的电话号码");//当拨打存在问题时

                    }else{

                        if (isflag){

                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setMessage(infoVO.mobile)
                                    .setPositiveButton("通话", new DialogInterface.OnClickListener() {
                                        @SuppressLint("MissingPermission")
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                          if (infoVO.mobile!=null&&(!infoVO.mobile.contains("*")||!infoVO.mobile.contains("x"))){
                                              // ACTION_CALL dials at once without the dialer
                                              // screen, which is why the CALL_PHONE grant tracked
                                              // by isflag is checked before this dialog is shown.
                                              Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + infoVO.mobile));
                                              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                              context.startActivity(intent);
                                          }else {
                                              AppToast.show("客户的手机号码有误,无法拨打");

                                          }
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create();
                            dialog.show();
                        }else
                        {
                            AppToast.show("查看是否开启电话权限！！！");

                        }
                    }

                }
            });
            // Opens the message screen with the customer's mobile, a title and type "2"; it starts
            // even when the mobile is blank.
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BirthdayMessageActivity.class);
                    intent.putExtra("mobile", infoVO.mobile);
                    intent.putExtra("title", "短信祝福");
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
            });
            // Tapping the row opens the customer detail screen, passing custid as a string.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CustomDetailActivity.class);
                    intent.putExtra("custid", String.valueOf(infoVO.custid));
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

    }


    /**
     * Number format
     */
    public static String formatFloatNumber(double value) {
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat("###############0.00");
            return df.format(value);
        } else {
            return "0.00";
        }
    }

    /**
     * False until permissionSuccess receives request code 2; no code in this class sets it back to
     * false.
     */
    private boolean isflag;

    @SuppressLint("MissingPermission")
    @Override
    public void permissionSuccess(int requestCode){
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 2:
                isflag = true;
                break;
            default:
                break;
        }

    }

    /**
     * Requests CALL_PHONE again each time the screen resumes, so a permission granted in system
     * settings while away still sets isflag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);

    }
}
