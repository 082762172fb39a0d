/*
 * Shows a ranked, horizontally scrollable table of card-holding query results for the report
 * config passed in the "stats" extra. The header is built from a column spec of "header:field"
 * pairs, and each row is built by reading the named fields of a StatsDetailInfoVO through
 * reflection. Every user choice (store, filter option, tab, date step) updates shared fields (id,
 * startStr, endStr, storeid, sytimes, syamount) and then calls getstatsListTask, which posts them
 * and refills the adapter's list in place. For config type 2, each child config becomes a tab, and
 * changeTab swaps the config id, the header, the detail flag and the filter options. Touches on
 * the header and the list are passed to the header scroll view, whose scroll listeners move every
 * row's scroll view to the same offset.
 */
package com.syvaren.activity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.stats.StatsDetailListActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyHScrollView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.stats.StatsDetailInfoVO;
import com.syvaren.vo.stats.StatsInfoVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 持卡查询
 */
public class QueryCustomCardActivity extends BaseActivity {

    /**
     * Cache from a class to its declared fields by name, filled by setMap and read by get; being
     * static, it is shared by every instance of this activity and lasts as long as the class stays
     * loaded.
     */
    public static Map<Class, Map<String, Field>> map = new HashMap<>();

    private ListView mListView;
    private LinearLayout mLinearLayout;
    private LinearLayout mHead ;
    private LinearLayout mHead2;
    private MyAdapter mAdapter;
    private List<StoreInfoVO> storeList;
    private StoreListWindow mWindow = null;
    private BillDateWindow dateWindow = null;
    /**
     * Report config from the "stats" extra; when it is null, init wires only the back button and
     * builds nothing else.
     */
    private StatsInfoVO infoVO = null;

    private Date todayDate;
    private Date startDate;
    private Date endDate;
    /**
     * startStr and endStr are the yyyy-MM-dd strings sent as startDate and endDate; initDate sets
     * both to today, and setDate or the custom date window replace them.
     */
    private String startStr;
    private String endStr;
    /**
     * Sent as configId; it comes from infoVO.id for types 1 and 3, or from the selected child in
     * changeTab.
     */
    private String id;
    /**
     * Empty for master users, whose label reads "全部门店", otherwise the user's own store id; a pick
     * in the store window replaces it.
     */
    private String storeid;
    private TextView dateText,
                     storeText,
                     beforeText,
                     afterText;
    /**
     * Column spec entries in "header:field" form; MyAdapter reads this on every bind, and when it
     * is null rows show only the rank cell.
     */
    private String[] title;
    private String col;
    /**
     * "0" sends the chosen filter value into sytimes and "1" into syamount; changeTab sets it from
     * the tab label.
     */
    private String flag = "0";
    /**
     * texts and lines hold one tab label and one underline per tab, in the same order as
     * infoVO.child, so changeTab can index both with the tab position.
     */
    private List<TextView> texts = new ArrayList<TextView>();
    private List<View> lines = new ArrayList<View>();
    /**
     * Chooses the step unit in setBeforeDate and setAfterDate: 0 day, 1 week, 2 month, 3 quarter,
     * 4 year.
     */
    private int type = 0;
    /**
     * Backing list for mAdapter; requests clear and refill this same list so the adapter keeps its
     * reference.
     */
    private List<StatsDetailInfoVO> mList=new ArrayList<>();
    /**
     * When true, rows whose detailId is not blank open StatsDetailListActivity on click.
     */
    private boolean hadDetail=false;
    /**
     * Created lazily on the first request and reused for every later one.
     */
    public WaitDialog loading = null;

    /**
     * 按字段名取对象的字段值（需先用 setMap 注册该类）
     * @param o 目标对象
     * @param fieldName 字段名
     * @return 字段值
     * @throws Exception
     */
    public static <T> T get(Object o, String fieldName) throws Exception {

        // Throws NullPointerException if the object's class was never passed to setMap or the name
        // is not one of its declared fields; the unchecked cast fails only where the caller
        // assigns the result to a wrong type.
        Field f = map.get( o.getClass() ).get(fieldName);
        return (T) f.get( o );
    }

    /**
     * 缓存类的全部声明字段
     * @param clazz 要注册的类
     */
    public static void setMap(Class<?> clazz) {

        Map<String, Field> temp = new HashMap<String, Field>();
        // getDeclaredFields covers only fields declared by this class, not inherited ones;
        // registering the same class again replaces its entry.
        Field[] fs = clazz.getDeclaredFields();
        for (Field f : fs) {
            // Lets get read private fields without an IllegalAccessException.
            f.setAccessible( true );
            temp.put( f.getName(), f );
        }
        map.put( clazz, temp );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stats_detail_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Default filter options; the last entry must stay the custom one, because ListBaseAdapter
        // treats the final position as the free-text row.
        typeItem1.add("10次以内");
        typeItem1.add("5次以内");
        typeItem1.add("3次以内");
        typeItem1.add("自定义");

        findViewById(R.id.navBack).setOnClickListener(this);
        infoVO = (StatsInfoVO)getIntent().getSerializableExtra("stats");
        if(infoVO!=null){
            ((TextView) findViewById(R.id.head_title)).setText("持卡查询");
            mLinearLayout = (LinearLayout)findViewById(R.id.id_stats_layout);
            mListView = (ListView) findViewById(R.id.id_stats_listView);

            mAdapter = new MyAdapter(this, mList);
            mListView.setAdapter(mAdapter);

            storeText = (TextView)findViewById(R.id.id_performance_store);
            mHead = (LinearLayout) findViewById(R.id.head);
            mHead2 = (LinearLayout) mHead.findViewById(R.id.id_stats_head);
            // Assumes the context returned here is the SPApplication, since its user data supplies
            // the store list or store id.
            SPApplication app=(SPApplication)AppContext.getContext();

            // Master users get a store picker and start on all stores; other users are fixed to
            // their own store and the store label is hidden.
            if(AppUtil.isMaster()){
                TextView moreText = (TextView)findViewById(R.id.head_more);
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
                // minimum size first or the icon would not show.
                Drawable drawable= getResources().getDrawable(R.drawable.store_choose);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                moreText.setCompoundDrawables(drawable, null, null, null);
                moreText.setVisibility(View.VISIBLE);
                moreText.setOnClickListener(this);
                storeList = app.getUserVO().storeList;
                storeid = "";
                storeText.setVisibility(View.VISIBLE);
                storeText.setText("全部门店");
            }else{
                storeid = app.getUserVO().storeid;
                storeText.setVisibility(View.GONE);
            }
            // Must run before the switch, because the queries send startStr and endStr and
            // changeTab writes to dateText.
            initDate();

            // Types 1 and 3 query one config and differ only in whether rows open details; type 2
            // builds a tab per child and selects the first, which runs the query; any other type
            // sends no request.
            switch (infoVO.type) {
                case 1:
                    hadDetail=false;
                    mLinearLayout.setVisibility(View.GONE);
                    id=infoVO.id;
                    getstatsListTask();
                    break;
                case 2:
                    addTabView();
                    changeTab(0);
                    break;
                case 3:
                    hadDetail=true;
                    mLinearLayout.setVisibility(View.GONE);
                    id=infoVO.id;
                    getstatsListTask();
                    break;
                default:
                    break;
            }
            mHead.setFocusable(true);
            mHead.setClickable(true);
            // The same kind of listener goes on the header and the list, so a horizontal swipe on
            // either one scrolls the header, and the header then scrolls the rows.
            mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
            mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
            // Builds the header from col, written as "header:field" pairs split by ";". For
            // example "姓名:name;余额:amount" gives the columns 排名, 姓名 and 余额. The rank column is
            // narrower, at 250 px against 350. Type 2 builds its header in changeTab.
            if (infoVO.type != 2 && infoVO.col!=null) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
                LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(350, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
                TextView title2=new TextView(this);
                title2.setGravity(Gravity.CENTER);
                title2.setText("排名");
                title2.setTextColor(Color.BLACK);
                mHead2.addView(title2, params1);
                title=infoVO.col.split(";");
                for(int i=0;i<title.length;i++){
                    String[] titleDetail=title[i].split(":");
                    TextView title1 = new TextView(this);
                    title1.setGravity(Gravity.CENTER);
                    mHead2.addView(title1, params);
                    title1.setText(titleDetail[0]);
                    title1.setTextColor(Color.BLACK);
                }
            }
        }
    }

    private void initDate(){

        // The date label opens the filter picker (onClick sends this id to chooseItems); the
        // before and after arrows are hidden, so stepping is not offered at first.
        findViewById(R.id.id_performance_date).setOnClickListener(this);
        beforeText =(TextView)findViewById(R.id.id_performance_before);
        afterText = (TextView)findViewById(R.id.id_performance_after);
        beforeText.setVisibility(View.GONE);
        afterText.setVisibility(View.GONE);
        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);
        dateText = (TextView)findViewById(R.id.id_performance_date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayDate=calendar.getTime();
        startDate = todayDate;
        endDate = todayDate;
        // The label reads "全部" while startStr and endStr still carry today's date, and those dates
        // are sent with each query.
        dateText.setText("全部");
        /**
         * 当前日期转为查询用的字符串
         */
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Sends each clickable view id to its handler; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                showWindow();
                break;
            case R.id.id_performance_before:
                setBeforeDate();
                break;
            case R.id.id_performance_date:
                chooseItems();
                break;
            case R.id.id_performance_after:
                setAfterDate();
                break;
            default:
                break;
        }
    }
    private void chooseItems() {
        // Opens a dialog listing typeItem1 through the shared listBaseAdapter, so option lists
        // swapped in by changeTab show up here.
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_gs, null);
        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(listBaseAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A new dialog replaces mAlertDialog each time, and the row click handlers dismiss
        // whichever dialog is stored there.
        mAlertDialog = builder.create();
        mAlertDialog.show();
        // Shows first and then sets the content view on the window; clearing FLAG_ALT_FOCUSABLE_IM
        // lets the EditText in the custom row bring up the soft keyboard.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setContentView(view);
    }
    /**
     * A single instance serves every dialog, so notifyDataSetChanged from changeTab reaches it.
     */
    private ListBaseAdapter listBaseAdapter = new ListBaseAdapter();
    private List<String> typeItem1 = new ArrayList<String>();
    /**
     * Latest text typed in the custom row; null until something has been typed, and read by that
     * row's confirm button.
     */
    private String word;

    /**
     * Adapter for the filter options: plain rows apply their own label as the filter value, and
     * the last row takes typed text.
     */
    private class ListBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeItem1.size();
        }

        @Override
        public Object getItem(int position) {
            return typeItem1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and tags a holder only for new views; recycled views reuse the holder from
            // their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(QueryCustomCardActivity.this).inflate(R.layout.item_add_card, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.textName.setText(typeItem1.get(position));

            // Position 0 hides the text field and button, and the last position shows them.
            if (position ==0){
                viewHolder.ziName.setVisibility(View.GONE);
                viewHolder.btnText.setVisibility(View.GONE);
            }
            if (position == typeItem1.size() - 1) {
                viewHolder.ziName.setVisibility(View.VISIBLE);
                viewHolder.btnText.setVisibility(View.VISIBLE);
                // Custom row: the button puts the typed word into sytimes or syamount, depending
                // on flag, shows it on the date label and queries only if word is non-null.
                viewHolder.btnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag .equals("0")){
                            sytimes = word;
                        }else{
                            syamount = word;
                        }
                        dateText.setText(typeItem1.get(position));
                        dateText.setText(word);
                        mAlertDialog.dismiss();
                        if (word!=null)
                            getstatsListTask();
                    }
                });
            } else {
                // Option row: tapping anywhere on it uses the label itself, for example "5次以内", as
                // the filter value and queries at once.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag .equals("0")){
                            sytimes = typeItem1.get(position);
                        }else{
                            syamount = typeItem1.get(position);
                        }
                        dateText.setText(typeItem1.get(position));
                        mAlertDialog.dismiss();
                        getstatsListTask();
                    }
                });
            }
            final ViewHolder finalViewHolder = viewHolder;
            // Each bind adds another watcher to this field; every one copies the field's current
            // text into word.
            viewHolder.ziName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    word = finalViewHolder.ziName.getText().toString();
                }

            });
            return convertView;
        }

        private class ViewHolder {
            private TextView textName;//项目文字
            private EditText ziName;
            private TextView btnText;//选取按钮文字
            public ViewHolder(View view) {
                textName = (TextView)view.findViewById(R.id.textName);
                ziName= (EditText)view.findViewById(R.id.ziName);
                btnText = (TextView)view.findViewById(R.id.btnName);
            }
        }
    }

    private AlertDialog mAlertDialog;
    /**
     * syamount and sytimes are the filter values sent with each query; they are null until chosen,
     * and changeTab sets the other one to "" when a tab switches the filter kind.
     */
    private String syamount;
    private String sytimes;
    /**
     * Builds the store window once from storeList; picking a store sets storeid and the label,
     * then queries again.
     */
    private void showWindow() {
        if (mWindow == null) {
            mWindow = new StoreListWindow(this, storeList, null);
            mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {
                @Override
                public void onClick(String store, String storeName) {
                    storeid=store;
                    storeText.setText(storeName);
                    getstatsListTask();
                }
            });
        }
        // Shown over the whole decor view at the top-left corner with no gravity.
        mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Posts the current config id, date range, store and filter values, and replaces the rows with
     * the parsed reply.
     */
    private void getstatsListTask() {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(QueryCustomCardActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);//设置点击屏幕不会取消dialog
        }
        // The wait dialog is shown before the request and dismissed in both the success and the
        // failure callbacks.
        loading.show(QueryCustomCardActivity.this, loading);

        // Any of these values may be null (for example, sytimes before a choice), and HashMap
        // accepts null values.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( "configId", id);
        params.put("startDate",startStr);
        params.put("endDate",endStr);
        params.put("storeid",storeid);
        params.put("sytimes",sytimes);
        params.put("syamount",syamount);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss(QueryCustomCardActivity.this, loading);
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // StatsDetailInfoVO objects instead of maps.
                TypeToken<List<StatsDetailInfoVO>> typeToken = new TypeToken<List<StatsDetailInfoVO>>() {
                };
                List<StatsDetailInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                // Clears and refills the list the adapter already holds, then notifies it so the
                // ListView redraws.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void doFail(String request) {
                // On failure only the dialog is closed, and the rows from the previous result stay
                // on screen.
                loading.dismiss(QueryCustomCardActivity.this, loading);
            }
        });
    }

    /**
     * Adds one 320 px, weight 1 tab per child config; index i ties each tab view to child i
     * through setTab.
     */
    private void addTabView(){
        for(int i=0;i<infoVO.child.size();i++){
            View view = getLayoutInflater().inflate(R.layout.tab_item,null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
            mLinearLayout.addView(view,params);
            setTab(view,i);
        }
    }
    /**
     * Click sends this tab's index to changeTab; the label and underline are added to texts and
     * lines at the same index.
     */
    private void setTab(View view,final int i){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(i);
            }
        });
        TextView tabText = (TextView)view.findViewById(R.id.id_tab_text);
        tabText.setText(infoVO.child.get(i).title);
        View lineView = view.findViewById(R.id.id_tab_line);
        texts.add(tabText);
        lines.add(lineView);
    }
    /**
     * Greys out every tab and hides every underline, then highlights tab i and shows its
     * underline.
     */
    private void changeTab(int i){
        for(TextView text:texts){
            text.setTextColor(getResources().getColor(R.color.text_grey_color));
        }
        for(View view:lines){
            view.setVisibility(View.INVISIBLE);
        }
        texts.get(i).setTextColor(getResources().getColor(R.color.state));
        lines.get(i).setVisibility(View.VISIBLE);
        // The selected child decides the config id, and child type 3 turns on row details.
        id = infoVO.child.get(i).id;
        if(infoVO.child.get(i).type==3){
            hadDetail=true;
        }else{
            hadDetail=false;
        }
          // The header is rebuilt from the child's col, with the same layout as in init: a 250 px
          // rank column, then a 350 px column per spec entry.
          mHead2.removeAllViews();
          col = infoVO.child.get(i).col;
          LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(350, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
          LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
          TextView title2=new TextView(this);
          title2.setGravity(Gravity.CENTER);
          title2.setText("排名");
          title2.setTextColor(Color.BLACK);
          mHead2.addView(title2, params1);
          title = col.split(";");
        // An exception while building the header cells is only logged under the tag "col".
        try {
            for(int j=0;j<title.length;j++){
                String[] titleDetail=title[j].split(":");
                TextView title1 = new TextView(this);
                title1.setGravity(Gravity.CENTER);
                title1.setText(titleDetail[0]);
                title1.setTextColor(Color.BLACK);
                mHead2.addView(title1,params);
            }
        } catch (Exception e) {
            Log.e("col",e.getMessage());
        }
        // A "余额" tab switches the picker to amount thresholds and sends choices to syamount; a
        // "余次" tab switches back to count thresholds and sytimes; any other label leaves the
        // options, flag and filters unchanged.
        if (texts.get(i).getText().toString().equals("余额")){
            sytimes = "";
            flag = "1";
            typeItem1.clear();

            typeItem1.add("10000以内");
            typeItem1.add("5000以内");
            typeItem1.add("1000以内");
            typeItem1.add("自定义");
            // Resets the label to "全部", because the options now differ, and refreshes any open
            // picker.
            dateText.setText("全部");
            listBaseAdapter.notifyDataSetChanged();
        }else if(texts.get(i).getText().equals("余次")) {
            syamount = "";
            flag = "0";
            typeItem1.clear();
            typeItem1.add("10次以内");
            typeItem1.add("5次以内");
            typeItem1.add("3次以内");
            typeItem1.add("自定义");
            dateText.setText("全部");
            listBaseAdapter.notifyDataSetChanged();
        }
        // Each tab change queries again with the new id.
        getstatsListTask();

    }

    /**
     * Turns startDate and endDate into the yyyy-MM-dd request strings and queries; both step
     * methods finish here.
     */
    private void setDate(){
        startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
        endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
        getstatsListTask();
    }

    /**
     * Moves the range back by one unit of type, starting from startDate; Calendar clamps month
     * steps to the month's length, so 31 Mar minus one month gives 28 or 29 Feb.
     */
    private void setBeforeDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        switch (type) {
            case 0://日
                calendar.add(Calendar.DATE, -1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1://周
                calendar.add(Calendar.DATE, -7);
                // A week runs Sunday to Saturday. For example,
                // stepping back from Wed 10th gives Sun 1st to Sat 7th.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 6);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 2://月
                // Month: from startDate 15 Mar this gives 15 Feb to 14 Mar (start plus one month,
                // minus one day).
                calendar.add(Calendar.MONTH, -1);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3://季度
                // Quarter: three months back to three months ahead minus a day; the label's
                // quarter is MONTH/3+1 of the end date, so an end in May (MONTH 4) shows quarter
                // 2.
                calendar.add(Calendar.MONTH, -3);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf((calendar.get(Calendar.MONTH) / 3) + 1) + "季度");
                break;
            case 4://年
                // Year: the first to the last day of the previous year, found by setting
                // DAY_OF_YEAR to 1, then adding a year and taking away a day.
                calendar.add(Calendar.YEAR, -1);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    /**
     * Moves the range forward by one unit of type, mirroring setBeforeDate; for example, a month
     * step from 10 Jan gives 10 Feb to 9 Mar.
     */
    private void setAfterDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        switch (type) {
            case 0://日
                calendar.add(Calendar.DATE, 1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
                break;
            case 1://周
                calendar.add(Calendar.DATE, 7);
                // Setting DAY_OF_WEEK picks the Sunday inside the Calendar's current week, and
                // where that week starts depends on the Calendar's first day of week for the
                // default locale.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                startDate = calendar.getTime();
                calendar.add(Calendar.DATE, 6);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
                break;
            case 2://月
                calendar.add(Calendar.MONTH, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年MM月", startDate));
                break;
            case 3://季度
                calendar.add(Calendar.MONTH, 3);
                startDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                calendar.add(Calendar.DATE, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年第", endDate) + String.valueOf((calendar.get(Calendar.MONTH) / 3) + 1) + "季度");
                break;
            case 4://年
                calendar.add(Calendar.YEAR, 1);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endDate = calendar.getTime();
                dateText.setText(DateFormat.format("yyyy年", startDate));
                break;
        }
        setDate();
    }

    /**
     * The window is built once; the strings it returns go straight into startStr and endStr
     * without reformatting, and the step arrows are hidden.
     */
    private void showDateWindow(){
        if (dateWindow == null) {
            dateWindow = new BillDateWindow(this);
            dateWindow.setWindowTitle("自定义日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String startDate, String endDate) {
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    startStr = startDate;
                    endStr = endDate;
                    dateText.setText(startDate + "至" + endDate);
                    getstatsListTask();
                }
            });
        }
        dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Builds each row's cells from title on every bind, so a new header spec changes the rows on
     * the next refresh.
     */
    private class MyAdapter extends SimpleBaseAdapter<StatsDetailInfoVO> {

        public MyAdapter(Context context, List<StatsDetailInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_stats_detail_new;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final StatsDetailInfoVO vo=getItem(position);
            MyHScrollView scrollView1 = (MyHScrollView) holder.getView(R.id.listHorizontalScrol);
            LinearLayout mDetail = (LinearLayout) holder.getView(R.id.detail);

            // Recycled rows still hold cells from their last binding, so they are cleared before
            // the rank and field cells are added.
            mDetail.removeAllViews();
            TextView numText=new TextView(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(350, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
            numText.setGravity(Gravity.CENTER);
            // Rank is position plus one, so the first row reads 1 and rank follows the order of
            // the server's list.
            numText.setText((position+1)+"");
            mDetail.addView(numText, params1);
            for(int i=0;title!=null&&i<title.length;i++){
                try {
                    TextView textViewDetail=new TextView(context);
                    textViewDetail.setGravity(Gravity.CENTER);
                    // Looks up the field named after the colon among StatsDetailInfoVO's declared
                    // fields; "余额:amount" reads vo.amount, and a null value prints as "null".
                    Class<StatsDetailInfoVO> c = StatsDetailInfoVO.class;
                    String[] titleDetail=title[i].split(":");
                    Field f = c.getDeclaredField(titleDetail[1]);
                    f.setAccessible(true);
                    Object obj = f.get(vo);
                    textViewDetail.setText(String.valueOf(obj));
                    // Cells whose value prints as "-1" are shown blank; every column still gets a
                    // cell, so the row keeps as many cells as the header has columns.
                    if(textViewDetail.getText().toString().equals("-1")){
                        textViewDetail.setText("");
                    }
                    mDetail.addView(textViewDetail, params);
                } catch (Exception e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.alerttitle_error)
                            .setMessage(e.getMessage())
                            .setPositiveButton("确定", null).create();
                    alert.show();
                }
            }
            // Click opens details only when hadDetail is set and detailId is not blank, passing
            // the row's ids with the current date range and store; otherwise the listener is
            // cleared, since a recycled view may still carry an old one.
            if(hadDetail&&!StringUtil.isBlank(vo.detailId)){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(QueryCustomCardActivity.this, StatsDetailListActivity.class);
                        intent.putExtra("id",vo.id);
                        intent.putExtra("detailId",vo.detailId);
                        intent.putExtra("startStr",startStr);
                        intent.putExtra("endStr",endStr);
                        intent.putExtra("store",storeid);
                        startActivity(intent);
                    }
                });
            }else{
                convertView.setOnClickListener(null);
            }

            // The header scroll view is looked up on each bind; the tag on the row scroll view
            // records that it already has a listener.
            MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
            // One listener is added to the header scroll view per row scroll view, the first
            // time that row view is bound; it moves its row's scroll view to the header's offset.
            if (scrollView1.getTag(R.id.listHorizontalScrol) == null) {
                headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));
                scrollView1.setTag(R.id.listHorizontalScrol, Boolean.TRUE);
            }
            return convertView;
        }

        /**
         * Moves one row's scroll view to the header's offset with smoothScrollTo on each header
         * scroll change.
         */
        class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
            MyHScrollView mScrollViewArg;

            public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
                mScrollViewArg = scrollViewar;
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                mScrollViewArg.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * Passes every touch to the header scroll view and returns false, so the touched view still
     * handles the event itself.
     */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {

            try {
                HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
                headSrcrollView.onTouchEvent(arg1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
