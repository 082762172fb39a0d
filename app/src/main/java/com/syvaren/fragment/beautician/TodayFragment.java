/*
 * Builds a staff workbench screen with a header showing the signed-in user's name, position and
 * avatar, a looping banner pager, four stat text views and four grids of feature tiles. The tiles
 * are chosen by role, by stored hide toggles and by a server permission list. Creating the view
 * and every resume post a login request through ShopPresenter. The "loginMr" reply starts
 * GetMessServices and asks ProPresenter and ShopPresenter for slides, features and user info,
 * whose replies come back through the contract callbacks below. Each resume also posts a
 * ClassifyEvent on the fragment's own EventBus, which runs execAsynQueryInfoTask to fill the stat
 * texts and the badge counts in todayInfoVo; the static KEYWORD decides whether that reply only
 * rebinds the grids or rebuilds them from getTodaySetting.
 */
package com.syvaren.fragment.beautician;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.materialshowcaseview.uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.AppointActivity;
import com.syvaren.activity.CustomListActivity;
import com.syvaren.activity.MercharActivity;
import com.syvaren.activity.MissionActivity;
import com.syvaren.activity.SixStatusActivity;
import com.syvaren.activity.StudyActivity;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.activity.common.StoreListActivity;
import com.syvaren.activity.custom.QueryAllCustomActivity;
import com.syvaren.activity.custom.QueryCustomCardActivity;
import com.syvaren.activity.custom.QueryNewCustomActivity;
import com.syvaren.activity.job.CashierActivity;
import com.syvaren.activity.job.NewStatsActivity;
import com.syvaren.activity.job.PerformanceActivity;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.activity.job.approval.CostActivity;
import com.syvaren.activity.job.approval.CpostActivity;
import com.syvaren.activity.job.cashier.ConsumeBillActivity;
import com.syvaren.activity.job.cashier.CustomActivity;
import com.syvaren.activity.job.cashier.OpenAccountActivity;
import com.syvaren.activity.job.cashier.childcashier.InConSutionActivity;
import com.syvaren.activity.job.daily.DailyActivity;
import com.syvaren.activity.job.sign.SigninActivity;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.activity.job.stats.StaffStatsDetailActivity;
import com.syvaren.activity.job.stats.StatsGridActivity;
import com.syvaren.activity.job.stock.StockActivity;
import com.syvaren.activity.job.target.TargetListActivity;
import com.syvaren.activity.mine.SettingTodayActivity;
import com.syvaren.activity.mine.UserInfoActivity;
import com.syvaren.activity.today.InviteActivity;
import com.syvaren.activity.today.MineActivity;
import com.syvaren.activity.today.TodayFilesActivity;
import com.syvaren.activity.today.news.TodayNewsActivity;
import com.syvaren.adapter.ImagePagerAdapter;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.DeviceUtils;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.help.ListApi;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ProBean;
import com.syvaren.help.contract.ProContract;
import com.syvaren.help.contract.ProObjectBean;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ProPresenter;
import com.syvaren.help.presenter.ShopPresenter;
import com.syvaren.service.GetMessServices;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AutoScrollViewPager;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.MyGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.UpEvent;
import com.syvaren.vo.price.ClassifyEvent;
import com.syvaren.vo.stats.StatsInfoVO;
import com.syvaren.vo.today.TodayFragmentInfoVO;
import com.syvaren.vo.today.TodayGridItemVo;
import com.syvaren.vo.today.TodayStatInfoVo;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as the click listener for the header views and as the view side of both presenters; every
 * result, empty and error callback dismisses the shared wait dialog, while showLoading does
 * nothing.
 */
public class TodayFragment extends Fragment implements View.OnClickListener, ProContract.View, ShopContract.View {
    /**
     * Root view inflated in onCreateView; init and the later findViewById calls all read from it.
     */
    private View view;
    /**
     * A private bus rather than the default one, so the ClassifyEvent posts from onResume reach
     * only this instance, while UpEvent results go out on EventBus.getDefault().
     */
    private EventBus eventBus;
    /**
     * Key passed to MaterialShowcaseView.resetSingleUse in init.
     */
    private final static String SHOWCASE_ID = "Boss_first";
    /**
     * Avatar view; it is the same id_today_face view that receives taps, so image loads and clicks
     * target one widget.
     */
    private CircleImageView headImage;
    /**
     * addText opens SettingTodayActivity after marking KEYWORD for a rebuild; textName is the
     * shared header title.
     */
    private TextView textName, addText;
    /**
     * mPreSelectedBt is the indicator highlighted by the last page selection and is null until the
     * first one; firstBt and currentBt are reassigned on every selection; nacBack is only hidden.
     */
    private ImageView mPreSelectedBt, nacBack, firstBt, designIcon, currentBt;
    /**
     * Kept as fields so the rebuild path in execAsynQueryInfoTask can swap fresh adapters into the
     * same grids.
     */
    private MyGridView toolbarGridView, adminGridView, manageGridView, dataGridView;
    /**
     * Replaced with new instances when KEYWORD is "update" and only notified otherwise, so any
     * other reference to an old adapter stops matching the grid after a rebuild.
     */
    private ToolbarAdapter toolbarAdapter, adminAdapter, manageAdapter, dataAdapter;
    /**
     * Read from AppContext in init and again on each resume; its beautid feeds the avatar URL and
     * the stats query, so it must be non-null before either runs.
     */
    private UserInfoVO userInfo;
    /**
     * Starts as a default object so badge checks and count reports can read it before the first
     * reply; execAsynQueryInfoTask replaces it with each parsed reply.
     */
    private TodayFragmentInfoVO todayInfoVo = new TodayFragmentInfoVO();
    /**
     * Built over the imageViews and dataUrl lists declared below, which are passed to it in
     * initViewPager.
     */
    private ImagePagerAdapter padapter;
    /**
     * Banner container, shown only when the slides reply has at least one entry and hidden
     * otherwise.
     */
    private AutoRelativeLayout relative;
    /**
     * Indicator row for the banner; page selection looks up its children by page position.
     */
    private AutoLinearLayout relativeLayout;
    private AutoScrollViewPager aviewPager;
    /**
     * Copies of the admin, manage and data tile lists, refreshed each time getTodaySetting builds
     * those grids.
     */
    private List<TodayGridItemVo> adminlist = new ArrayList<>();
    private List<TodayGridItemVo> managelist = new ArrayList<>();
    private List<TodayGridItemVo> datalist = new ArrayList<>();
    /**
     * Created after init and attached to this fragment, so its replies arrive in the ProContract
     * callbacks here.
     */
    private ProPresenter proPresenter;
    /**
     * Wait dialog built once by showDialog and dismissed by the result, empty and error callbacks.
     */
    private WaitDialog loading = null;
    private ShopPresenter shopPresenter;
    /**
     * stat0Text to stat3Text show the entries of types "0" to "3" from the GET_STATS_INFO reply.
     */
    private TextView stat0Text, stat1Text, stat2Text, stat3Text;
    /**
     * Static flag read by onResume and execAsynQueryInfoTask: "old" only rebinds the grids, while
     * "update" rebuilds them and then resets itself to "old".
     */
    public static String KEYWORD = "old";
    /**
     * Type values sent to QUERY_TODAY_COUNT; each one selects which todayInfoVo count is reported
     * with it.
     */
    private static final String COUNT_TYPE_ARTICLE = "article";
    private static final String COUNT_TYPE_APPRO = "approve";
    private static final String COUNT_TYPE_CARES = "cares";
    private static final String COUNT_TYPE_CONSUME = "consume";
    /**
     * Also used as the badge key of the invite tile in getTodaySetting.
     */
    private static final String COUNT_TYPE_INVITE = "invite";
    private static final String COUNT_TYPE_APPOINTMENT = "appointment";
    /**
     * Passed to the banner adapter and not otherwise touched in this class.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Cleared before each non-empty slide load so slide URLs do not accumulate across reloads.
     */
    private List<String> dataUrl = new ArrayList<>();
    /**
     * userType is cached in init and read by the admin grid's role checks; shopUrl and buyUrl come
     * from the features reply and stay null until it arrives.
     */
    private String userType, shopUrl, buyUrl;
    /**
     * Stored merchant id, read once in init.
     */
    private String mchId;
    /**
     * Extra key under which a StatsInfoVO is handed to the stats detail and query screens.
     */
    public static final String STATS_INTENT = "stats";

    /**
     * Order matters here: init needs the inflated view, initLogin needs shopPresenter, and
     * relative must be found before the slides reply can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            view = inflater.inflate(R.layout.fragment_beautician_today, container, false);
        } catch (Exception e) {
            Log.e("info", e.getMessage());
        }
        // register EventBus
        if (eventBus == null) {
            // The null check means a view recreated on the same instance reuses the bus and does
            // not register twice; onDestroy unregisters it.
            eventBus = new EventBus();
            eventBus.register(this);
        }
        // Creates the wait dialog before any request starts, so the callbacks always have a dialog
        // to dismiss.
        showDialog();
        // init UI
        init(view);
        // Each presenter gets the activity for its requests and this fragment as the view that
        // receives its replies.
        proPresenter = new ProPresenter(getActivity());
        proPresenter.attachView(this);
        shopPresenter = new ShopPresenter(getActivity());
        shopPresenter.attachView(this);
        relative = (AutoRelativeLayout) view.findViewById(R.id.relative);
        // First login request; its success path loads slides, features and user info.
        initLogin(true);
        return view;
    }

    /**
     * Looks up the header, banner, stat and grid views, fills the header from the stored user and
     * builds the four grids; it runs before the presenters exist, so nothing in it starts a
     * presenter request.
     */
    private void init(View view) {
        //设置
        addText = (TextView) view.findViewById(R.id.add_text);
        // Taps on addText go through onClick, which sets KEYWORD before opening settings.
        addText.setOnClickListener(this);
        nacBack = (ImageView) view.findViewById(R.id.navBack);
        // The back arrow in the shared header is hidden on this screen.
        nacBack.setVisibility(View.GONE);
        textName = (TextView) view.findViewById(R.id.head_title);
        textName.setText("工作台");
        // getTodaySetting(3) reads the stored mchId again on its own rather than using this field.
        mchId = SPUtiles.getString(getActivity(), "mchId");
        // Looked up before initViewPager so the page listener can find the indicator row.
        relativeLayout = (AutoLinearLayout) view.findViewById(R.id.mall_group);
        initViewPager(view);
        designIcon = (ImageView) view.findViewById(R.id.design_icon);
        designIcon.setOnClickListener(this);
        // userInfo must be non-null here, since its name, position and beautid are read without
        // checks.
        userInfo = AppContext.getContext().getUserVO();
        ((TextView) view.findViewById(R.id.name)).setText(userInfo.beautname);
        ((TextView) view.findViewById(R.id.id_mine_type)).setText(userInfo.positionname);
        //点击小人提示
        MaterialShowcaseView.resetSingleUse(getActivity(), SHOWCASE_ID);
        // today Face
        view.findViewById(R.id.id_today_face).setOnClickListener(this);
        // The avatar is the click target for UserInfoActivity, and bringToFront draws it above
        // overlapping siblings in its parent so taps land on it.
        view.findViewById(R.id.id_today_face).bringToFront();
        // today stats textView
        stat0Text = (TextView) view.findViewById(R.id.id_today_stat0);
        stat1Text = (TextView) view.findViewById(R.id.id_today_stat1);
        stat2Text = (TextView) view.findViewById(R.id.id_today_stat2);
        stat3Text = (TextView) view.findViewById(R.id.id_today_stat3);
        // Must be set before getTodaySetting(1) below, whose role checks call userType.equals
        // directly.
        userType = AppContext.getContext().getUserType();//get type
        //头像
        headImage = (CircleImageView) view.findViewById(R.id.id_today_face);
        // Appending the current time makes every load a new URL, so Picasso's URL-keyed cache
        // never serves an older avatar; a failed load shows my_head instead.
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);
        //////////////////////美容师和前台主要功能/// 菜单
        toolbarGridView = (MyGridView) view.findViewById(R.id.id_today_gridView);
        toolbarGridView.setFocusable(false);
        // Each grid gets its own adapter over its own list from getTodaySetting; the same four
        // calls run again when KEYWORD triggers a rebuild.
        toolbarAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(0));
        toolbarGridView.setAdapter(toolbarAdapter);
        //////////////////////管理信息
        adminGridView = (MyGridView) view.findViewById(R.id.id_admin_gridView);
        adminAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(1));
        adminGridView.setAdapter(adminAdapter);
        /////////////////////////管理信息
        manageGridView = (MyGridView) view.findViewById(R.id.id_custom_gridView);
        manageAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(2));
        manageGridView.setAdapter(manageAdapter);
        /////////////////////////数据信息
        dataGridView = (MyGridView) view.findViewById(R.id.id_data_gridView);
        dataAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(3));
        dataGridView.setAdapter(dataAdapter);
    }

    // 轮播
    private void initViewPager(View view) {
        // The pager and its adapter are built before any slide data exists; slides are filled in
        // later through padapter.setImage.
        aviewPager = (AutoScrollViewPager) view.findViewById(R.id.bviewpager);
        padapter = new ImagePagerAdapter(imageViews, dataUrl, getActivity());
        aviewPager.setAdapter(padapter);
        aviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set true once the pager settles after a drag and reset at the start of each drag,
            // which tells a real page change from a drag that went nowhere.
            boolean isScrolled = false;

            @Override

            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
                        isScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
                        isScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
                        // 当前为最后一张，此时从右向左滑，则切换到第一张
                        if (aviewPager.getCurrentItem() == aviewPager.getAdapter().getCount() - 1 && !isScrolled) {
                            // Example with three pages: on index 2 a drag to the left cannot move,
                            // so the state goes DRAGGING then IDLE with no SETTLING, isScrolled
                            // stays false and the pager wraps to index 0.
                            aviewPager.setCurrentItem(0);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            // Moves the highlight by resetting the previous indicator and then highlighting the
            // one at the selected position.
            @Override
            public void onPageSelected(int position) {
                //还原上一个按钮背景
                if (mPreSelectedBt != null) {
                    mPreSelectedBt.setBackgroundResource(R.drawable.banner_no);
                }
                // Indicator views are looked up by page position, so relativeLayout must hold one
                // child per page in the same order.
                currentBt = (ImageView) relativeLayout.getChildAt(position);
                // firstBt is fetched on every selection because the first indicator is reset
                // separately from mPreSelectedBt.
                firstBt = (ImageView) relativeLayout.getChildAt(0);

                if (position == 0) {
                    currentBt.setBackgroundResource(R.drawable.banner_up);
                } else {//  如果这里不清除就会出现多张图片高亮的 现象
                    // Example: on the first selection of page 1, mPreSelectedBt is still null, so
                    // only this line clears indicator 0.
                    firstBt.setBackgroundResource(R.drawable.banner_no);
                }
                //设定当前按钮背景
                currentBt.setBackgroundResource(R.drawable.banner_up);
                // Remembered so the next selection can reset it; it points at a child of
                // relativeLayout, which each non-empty slide reload empties.
                mPreSelectedBt = currentBt;

            }
        });
    }

    // login 正式获取数据
    private void initLogin(boolean inflag) {
        // Builds a JSON login body from stored credentials and device details and sends it through
        // shopPresenter tagged "loginMr".
        Map<String, Object> params = new HashMap<>();
        // code, appId and token are sent only when an appId is stored; code and token both carry
        // the same "intoken" value.
        if(!SPUtiles.getString(getActivity(), "appId").equals("")){
            params.put("code", SPUtiles.getString(getActivity(), "intoken"));
            params.put("appId", SPUtiles.getString(getActivity(), "appId"));
            params.put("token", SPUtiles.getString(getActivity(), "intoken"));
        }
        // appVer and sysVer are sent on every call, even when no appId is stored.
        params.put("appVer", SPApplication.getAppVersionName());
        params.put("sysVer", DeviceUtils.getDeviceSDK());
        // deviceType is sent as the number 11, not a string, because Gson keeps the Integer type
        // from the map.
        params.put("deviceType", 11);
        // SPApplication.pushService must already be set, since its device id is read here without
        // a check.
        params.put("deviceId", SPApplication.pushService.getDeviceId());
        Gson gson = new Gson();
        // Gson turns the map into one JSON object whose key order follows the HashMap and is not
        // fixed.
        String data = gson.toJson(params);
        MediaType type = MediaType.parse("application/json;charset=utf-8");
        // The JSON media type with charset utf-8 makes OkHttp encode the string as UTF-8.
        RequestBody body = RequestBody.create(type, data);
        // The "loginMr" flag is what onLoadResultSuccess(ShopBean) matches to start the follow-up
        // loads.
        shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getLoginMrResult(body), "loginMr");

    }

    /**
     * Called on the main thread by EventBus for events posted on this fragment's own bus; statuses
     * 3 and 4 both start the same query, and all other statuses are ignored.
     */
    public void onEventMainThread(ClassifyEvent info) {
        switch (info.getStatus()) {
            case 3:
                execAsynQueryInfoTask(KEYWORD);
                break;
            case 4:
                execAsynQueryInfoTask(KEYWORD);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single register in onCreateView; the null check covers an instance whose
        // view was never created.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * Runs on every return to the screen: restarts the banner, loads permissions once, logs in
     * again, reloads the avatar and posts the event that refreshes stats and badges.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (aviewPager != null) {
            // Restarts the banner scrolling that onPause stopped.
            aviewPager.startAutoScroll();
        }
        try {
            // The permission list is filled from the stored LoginResult only once, while it is
            // still empty, so later logins in the same process keep the first list.
            if (SPApplication.integers.size() == 0) {
                // The stored JSON is parsed again on every pass of the loop; any parse failure or
                // missing array is swallowed by the empty catch, leaving the list empty.
                for (int i = 0; i < new JSONObject(SPUtiles.getString(getActivity(), "LoginResult")).getJSONArray("organPermissionList").length(); i++) {
                    // Each array entry is cast to String, so a numeric entry throws
                    // ClassCastException, which the empty catch swallows, keeping only the entries
                    // added before it; for example ["A","B"] gives two entries.
                    SPApplication.integers.add((String) new JSONObject(SPUtiles.getString(getActivity(), "LoginResult")).getJSONArray("organPermissionList").get(i));
                }
            }
        } catch (Exception e) {

        }
        // Login runs again on every resume, and its success handler starts the slide, feature and
        // user-info loads along with the service.
        initLogin(false);
        // userInfo and the avatar are reloaded on each resume, so changes stored in AppContext
        // while the user was away show on return.
        userInfo = AppContext.getContext().getUserVO();
        //头像
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);
        // onResume turns KEYWORD into an event: "old" posts status 4 and anything else posts
        // status 3, and both reach execAsynQueryInfoTask with the current KEYWORD.
        if (eventBus != null) {
            // KEYWORD is static, so a value set by one instance, or by the count callback, carries
            // over to every later instance of this fragment.
            if (KEYWORD.equals("old")) {
                ClassifyEvent classifyEvent = new ClassifyEvent();
                classifyEvent.setStatus(4);
                eventBus.post(classifyEvent);
            } else {
                ClassifyEvent classifyEvent = new ClassifyEvent();
                classifyEvent.setStatus(3);
                eventBus.post(classifyEvent);
            }
        }

    }

    /**
     * flag picks the grid: 0 toolbar, 1 admin, 2 manage, 3 data. A stored true under an item's id
     * hides that item, and the role checks decide the rest.
     */
    private List<TodayGridItemVo> getTodaySetting(int flag) {
        List<TodayGridItemVo> mList = new ArrayList<>();
        // The fifth argument is the badge key: in these lists only news, shenpi, book, invite and
        // file get one, and the adapter draws badges only for keyed tiles.
        if (flag == 0) {
            //资讯
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.news.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.news.getId(), SettingTodayActivity.TodayType.news.getName(), SettingTodayActivity.TodayType.news.getImage(), false, "news", SettingTodayActivity.TodayType.news.getIntegers()));
            // 签到
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.sign.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.sign.getId(), SettingTodayActivity.TodayType.sign.getName(), SettingTodayActivity.TodayType.sign.getImage(), false, null, SettingTodayActivity.TodayType.sign.getIntegers()));
            //日报
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.daily.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.daily.getId(), SettingTodayActivity.TodayType.daily.getName(), SettingTodayActivity.TodayType.daily.getImage(), false, null, SettingTodayActivity.TodayType.daily.getIntegers()));
            // 审批
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.shenpi.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.shenpi.getId(), SettingTodayActivity.TodayType.shenpi.getName(), SettingTodayActivity.TodayType.shenpi.getImage(), false, "shenpi", SettingTodayActivity.TodayType.shenpi.getIntegers()));
            // 点评
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.check.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.check.getId(), SettingTodayActivity.TodayType.check.getName(), SettingTodayActivity.TodayType.check.getImage(), false, null, SettingTodayActivity.TodayType.check.getIntegers()));
            // 目标
            if (!(AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) && !SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.target.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.target.getId(), SettingTodayActivity.TodayType.target.getName(), SettingTodayActivity.TodayType.target.getImage(), false, null, SettingTodayActivity.TodayType.target.getIntegers()));
            //学堂
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.study.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.study.getId(), SettingTodayActivity.TodayType.study.getName(), SettingTodayActivity.TodayType.study.getImage(), false, null, SettingTodayActivity.TodayType.study.getIntegers()));
            //在线
            if(AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) && !SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.online.getId())){
                // online is the only toolbar tile limited to Master, while target is hidden for
                // Master, so a Master sees online where others see target.
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.online.getId(), SettingTodayActivity.TodayType.online.getName(), SettingTodayActivity.TodayType.online.getImage(), false, null,SettingTodayActivity.TodayType.online.getIntegers()));
            }
        } else if (flag == 1) {
            //预约
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.book.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.book.getId(), SettingTodayActivity.TodayType.book.getName(), SettingTodayActivity.TodayType.book.getImage(), false, "book", SettingTodayActivity.TodayType.book.getIntegers()));
            // 邀请
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.invite.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.invite.getId(), SettingTodayActivity.TodayType.invite.getName(), SettingTodayActivity.TodayType.invite.getImage(), false, COUNT_TYPE_INVITE, SettingTodayActivity.TodayType.invite.getIntegers()));
            // file carries the key "file", which enables its cares badge in the adapter.
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.file.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.file.getId(), SettingTodayActivity.TodayType.file.getName(), SettingTodayActivity.TodayType.file.getImage(), false, "file", SettingTodayActivity.TodayType.file.getIntegers()));
            //评价
            if (!userType.equals(AppConst.UserType.Beautician.getId()) && !SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.evaluate.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.evaluate.getId(), SettingTodayActivity.TodayType.evaluate.getName(), SettingTodayActivity.TodayType.evaluate.getImage(), false, null,SettingTodayActivity.TodayType.evaluate.getIntegers()));
            // yucard and singkek appear only for Master, Amaldar and Manager users, and each still
            // obeys its own hide toggle.
            if (userType.equals(AppConst.UserType.Master.getId()) || userType.equals(AppConst.UserType.Amaldar.getId()) || userType.equals(AppConst.UserType.Manager.getId())) {
                if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.yucard.getId()))
                    mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.yucard.getId(), SettingTodayActivity.TodayType.yucard.getName(), SettingTodayActivity.TodayType.yucard.getImage(), false, null,SettingTodayActivity.TodayType.yucard.getIntegers()));
                if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.singkek.getId()))
                    mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.singkek.getId(), SettingTodayActivity.TodayType.singkek.getName(), SettingTodayActivity.TodayType.singkek.getImage(), false, null,SettingTodayActivity.TodayType.singkek.getIntegers()));
            }
            // report is always added, with no hide setting and no role check.
            mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.report.getId(), SettingTodayActivity.TodayType.report.getName(), SettingTodayActivity.TodayType.report.getImage(), false, null,SettingTodayActivity.TodayType.report.getIntegers()));

        } else if (flag == 2) {
            // open is shown only to users who are neither beauticians nor Amaldar and whose type
            // is not the literal "S1213".
            if(!AppUtil.isBeauty() && !AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())&& !AppContext.getContext().getUserType().equals("S1213"))
            mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.open.getId(),SettingTodayActivity.TodayType.open.getName(),SettingTodayActivity.TodayType.open.getImage(),false,null,SettingTodayActivity.TodayType.open.getIntegers()));
            // consultation, card and consumption are added for every role with no hide toggle;
            // their taps still check permissions.
            mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.consultation.getId(),SettingTodayActivity.TodayType.consultation.getName(),SettingTodayActivity.TodayType.consultation.getImage(),false,null,SettingTodayActivity.TodayType.consultation.getIntegers()));
            // 个人开单
            if(!AppUtil.isBeauty() && !AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())&& !AppContext.getContext().getUserType().equals("S1213")){
                // individual and cash share the role test used for open: not a beautician, not
                // Amaldar and not the literal type "S1213".
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.individual.getId(),SettingTodayActivity.TodayType.individual.getName(),SettingTodayActivity.TodayType.individual.getImage(),false,null,SettingTodayActivity.TodayType.individual.getIntegers()));
                //充值
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.cash.getId(),SettingTodayActivity.TodayType.cash.getName(),SettingTodayActivity.TodayType.cash.getImage(),false,null,SettingTodayActivity.TodayType.cash.getIntegers()));
            }
            mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.card.getId(),SettingTodayActivity.TodayType.card.getName(),SettingTodayActivity.TodayType.card.getImage(),false,null,SettingTodayActivity.TodayType.card.getIntegers()));
            // punch is the only manage tile limited to beauticians, and its tap has no permission
            // check.
            if(AppUtil.isBeauty()){
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.punch.getId(),SettingTodayActivity.TodayType.punch.getName(),SettingTodayActivity.TodayType.punch.getImage(),false,null,SettingTodayActivity.TodayType.punch.getIntegers()));

            }
            //消费
            mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.consumption.getId(),SettingTodayActivity.TodayType.consumption.getName(),SettingTodayActivity.TodayType.consumption.getImage(),false,null,SettingTodayActivity.TodayType.consumption.getIntegers()));
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.tariff.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.tariff.getId(), SettingTodayActivity.TodayType.tariff.getName(), SettingTodayActivity.TodayType.tariff.getImage(), false, null, SettingTodayActivity.TodayType.tariff.getIntegers()));
            // Example: a beautician skips performance here and gets efficiency from the else
            // branch below, while a reception user gets performance but neither count nor
            // efficiency.
            if(!AppUtil.isBeauty() && !AppUtil.isConsultant()) {
                // 业绩
                if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.performance.getId()))
                    mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.performance.getId(), SettingTodayActivity.TodayType.performance.getName(), SettingTodayActivity.TodayType.performance.getImage(), false, null, SettingTodayActivity.TodayType.performance.getIntegers()));
            }
            if(!AppUtil.isBeauty() && !AppUtil.isConsultant()) {
                // 统计
                if(!AppUtil.isReception()){
                    if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.count.getId()))
                        mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.count.getId(), SettingTodayActivity.TodayType.count.getName(), SettingTodayActivity.TodayType.count.getImage(), false, null, SettingTodayActivity.TodayType.count.getIntegers()));

                }
            }else{
                // efficiency goes to beauticians and consultants, the users left out of
                // performance, count and cost.
                if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.efficiency.getId()))
                    mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.efficiency.getId(), SettingTodayActivity.TodayType.efficiency.getName(), SettingTodayActivity.TodayType.efficiency.getImage(), false, null,SettingTodayActivity.TodayType.efficiency.getIntegers()));
            }
            //库存
            if(AppUtil.isManager() || AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                if(!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.stock.getId()))
                    mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.stock.getId(), SettingTodayActivity.TodayType.stock.getName(), SettingTodayActivity.TodayType.stock.getImage(), false, null,SettingTodayActivity.TodayType.stock.getIntegers()));
            }
            if(!AppUtil.isBeauty() && !AppUtil.isConsultant()) {
                if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.cost.getId()))
                    mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.cost.getId(), SettingTodayActivity.TodayType.cost.getName(), SettingTodayActivity.TodayType.cost.getImage(), false, null,SettingTodayActivity.TodayType.cost.getIntegers()));
            }
        }else if (flag == 3) {

            // 员工
            if(!AppUtil.isBeauty() && !AppUtil.isReception() && !AppUtil.isConsultant()){
                // staff has no hide toggle and is left out for beauticians, reception and
                // consultants.
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.staff.getId(), SettingTodayActivity.TodayType.staff.getName(), SettingTodayActivity.TodayType.staff.getImage(), false, null, SettingTodayActivity.TodayType.staff.getIntegers()));
            }
            // 排班
            if (!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.arrange.getId()))
                mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.arrange.getId(), SettingTodayActivity.TodayType.arrange.getName(), SettingTodayActivity.TodayType.arrange.getImage(), false,null,SettingTodayActivity.TodayType.arrange.getIntegers()));
            //店铺
            if(!SPUtiles.getString(getActivity(),"mchId").equals("null")) {
                // buy and shop need a stored mchId other than the literal "null" plus a Master or
                // Manager user; their taps open the URLs found in the features reply.
                if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals(AppConst.UserType.Manager.getId())) {
                    if(!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.buy.getId()))
                        mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.buy.getId(), SettingTodayActivity.TodayType.buy.getName(), SettingTodayActivity.TodayType.buy.getImage(), false,null,SettingTodayActivity.TodayType.buy.getIntegers()));
                   if(!SPUtiles.getBoolean(getActivity(), SettingTodayActivity.TodayType.shop.getId())) mList.add(new TodayGridItemVo(SettingTodayActivity.TodayType.shop.getId(), SettingTodayActivity.TodayType.shop.getName(), SettingTodayActivity.TodayType.shop.getImage(), false, null,SettingTodayActivity.TodayType.shop.getIntegers()));
               }
            }
        }
        // The item lists are also copied into the adminlist, managelist and datalist fields; flag
        // 0 has no copy.
        if (flag == 1) {
            // Clearing first keeps repeated rebuilds from doubling the stored copy.
            adminlist.clear();
            adminlist.addAll(mList);
        } else if (flag == 2) {
            managelist.clear();
            managelist.addAll(mList);
        } else if (flag == 3) {
            datalist.clear();
            datalist.addAll(mList);
        }
        // Each call returns a new list, so a rebuilt adapter never shares its items with the
        // adapter it replaces.
        return mList;
    }

    @Override
    public void onLoadResultSuccess(ProBean result) {
        // The dialog is dismissed for every reply, before the flag is checked.
        WaitDialog.dismiss(getActivity(), loading);
        // The flag is the tag given to loadData, "slides" or "features"; any other tag only
        // dismisses the dialog.
        if (result.getFlag().equals("slides")) {
            // A non-empty slide list clears the indicator row and URLs before the adapter fills
            // them again, so repeated loads do not pile up indicators.
            if (result.getContent().size() > 0) {
                relative.setVisibility(View.VISIBLE);
                relativeLayout.removeAllViews();
                dataUrl.clear();
                padapter.setImage(getActivity(), result, dataUrl, relativeLayout);
            } else {
                // An empty reply hides the banner container but leaves earlier indicators and URLs
                // in place.
                relative.setVisibility(View.GONE);

            }
        } else if (result.getFlag().equals("features")) {
            if (result.getContent().size() > 0) {
                // Every entry is checked, so if two entries share a display text, the later one's
                // page URL wins.
                for (int i = 0; i < result.getContent().size(); i++) {
                    // Matching is on display text, so the shop and buy URLs stay null if the
                    // server renames these entries, and the buy and shop tiles then open a null
                    // url.
                    if (result.getContent().get(i).getDisplayName().equals("店铺设置")) {
                        shopUrl = result.getContent().get(i).getPageUrl();
                    }

                    if (result.getContent().get(i).getDisplayName().equals("购买金币")) {
                        buyUrl = result.getContent().get(i).getPageUrl();
                    }
                }
            }
        }
    }

    @Override
    public void onLoadObjectResultSuccess(ProObjectBean result) {
        // Object results are not used here; the callback only dismisses the dialog.
        WaitDialog.dismiss(getActivity(), loading);

    }

    /**
     * Routes ShopPresenter replies by flag: "loginMr" starts the follow-up loads and "userInfo"
     * stores the nickname.
     */
    @Override
    public void onLoadResultSuccess(ShopBean result) {
        WaitDialog.dismiss(getActivity(), loading);
        // A null result is ignored once the dialog is dismissed.
        if (result != null) {
            // Only a "loginMr" reply starts the follow-up loads, so slides, features and the
            // nickname wait until login has succeeded.
            if (result.getFlag().equals("loginMr")) {
                // Started after every successful login, which includes each resume; Android hands
                // a running service another start request rather than making a second instance.
                startGetTokenServices();
                // Slides come back tagged "slides" in onLoadResultSuccess(ProBean).
                proPresenter.loadData(getActivity(), new ListApi().getDataApi().getSlideResult(), "slides");
                Map<String, Object> map = new HashMap<>();
                map.put("pageIndex", "1");
                // Features are fetched as one page of up to 50; entries past that are never
                // searched for the shop or buy URLs.
                map.put("pageSize", "50");
                map.put("clientId", "ExampleClient");
                // roles carries the user type as read when the login reply arrives.
                map.put("roles", AppContext.getContext().getUserType());
                proPresenter.loadData(getActivity(), new ListApi().getDataApi().getFeaResult(map), "features");
                // The "userInfo" reply only stores the nickname, in the branch below.
                shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getGetProResult(), "userInfo");
            } else if (result.getFlag().equals("userInfo")) {
                // getContent() is dereferenced without a check, so a "userInfo" reply must carry
                // content.
                SPUtiles.setString(getActivity(), "nickname", result.getContent().getUserName());
            }
        }

    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced; each call sends one start
     * request to GetMessServices.
     */
    public void startGetTokenServices() {
        Intent intent = new Intent(getActivity(), GetMessServices.class);
        getActivity().startService(intent);
    }

    @Override
    public void onLoadListResultSuccess(ShopListBean result) {
        WaitDialog.dismiss(getActivity(), loading);

    }

    /**
     * Left empty: the wait dialog is created in showDialog and only dismissed by the other
     * callbacks.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showEmpty() {
        // Empty and error replies only dismiss the dialog; the grids, banner and URLs keep their
        // last values.
        WaitDialog.dismiss(getActivity(), loading);
    }

    @Override
    public void showError() {
        WaitDialog.dismiss(getActivity(), loading);
    }


    //适配器Adpater
    private class ToolbarAdapter extends SimpleBaseAdapter<TodayGridItemVo> {

        /**
         * Holds the list given to the constructor, the same list passed on to SimpleBaseAdapter.
         */
        private List<TodayGridItemVo> list = new ArrayList<>();

        public ToolbarAdapter(Context context, List<TodayGridItemVo> list) {
            super(context, list);
            this.list = list;
        }

        @Override
        public int getItemResource() {
            // Each tile inflates item_today_grid, whose image, text and layout views are read
            // through the holder.
            return R.layout.item_today_grid;
        }

        /**
         * Binds one tile: picks its icon from permissions, sets its name, adds a badge for keyed
         * tiles with a non-zero count, and installs the click handler for the tile's type.
         */
        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final TodayGridItemVo vo = getItem(position);
            ImageView imageView = holder.getView(R.id.id_today_grid_image);
            TextView textView = holder.getView(R.id.id_today_grid_text);
            RelativeLayout layout = holder.getView(R.id.id_today_grid_layout);
            // A new BadgeView is made on every bind; it is attached only for items that have a key
            // and whose id matches one of the badge cases below.
            BadgeView badgeView = new BadgeView(getActivity());
            // An item with an empty permission string is always drawn with its own icon; otherwise
            // the grey icon is shown unless every listed permission is held.
            if(stringToList(vo.getIntlist()).size()>0){
                // Example: an intlist of "3,7" needs both "3" and "7" in SPApplication.integers;
                // with only "3" held, the tile shows nor_icon and its tap is refused.
                if (SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                    // arrange keeps its own icon only for managers and masters; other permitted
                    // users see the info variant.
                    if(vo.getId().equals(SettingTodayActivity.TodayType.arrange.getId())){
                        if(!AppUtil.isManager() && !AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                            // A permitted user who is neither a manager nor a Master sees
                            // arrange_info; the tap then opens a roster page or CashierActivity by
                            // role.
                            imageView.setImageResource(R.drawable.arrange_info);
                        }else{
                            imageView.setImageResource(vo.getImageId());
                        }
                    }else {
                        imageView.setImageResource(vo.getImageId());
                    }
                } else {
                    imageView.setImageResource(R.drawable.nor_icon);
                }
            }else{
                imageView.setImageResource(vo.getImageId());
            }
            textView.setText(vo.getName());
            // 预约
            if (vo.getId().equals(SettingTodayActivity.TodayType.book.getId()) && vo.getKey() != null) {
                // The badge is attached to the tile layout only when a case matches, so unkeyed
                // tiles never get one.
                badgeView.setTargetView(layout);
                // A badge shows only for a non-zero count; before the first today-info reply every
                // count is the default, 0 for int fields.
                if (todayInfoVo == null || todayInfoVo.appointment == 0)
                    badgeView.setVisibility(View.GONE);
                else {
                    // The badge shows the raw count, so a todayInfoVo.appointment of 3 shows 3.
                    badgeView.setBadgeCount(todayInfoVo.appointment);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
            // 订单报单查询
            if (vo.getId().equals(SettingTodayActivity.TodayType.bill.getId()) && vo.getKey() != null) {
                // bill uses the consume count.
                badgeView.setTargetView(layout);
                if (todayInfoVo == null || todayInfoVo.consume == 0)
                    badgeView.setVisibility(View.GONE);
                else {
                    badgeView.setBadgeCount(todayInfoVo.consume);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
            // file uses the cares count.
            if (vo.getId().equals(SettingTodayActivity.TodayType.file.getId()) && vo.getKey() != null) {
                badgeView.setTargetView(layout);
                if (todayInfoVo == null || todayInfoVo.cares == 0)
                    badgeView.setVisibility(View.GONE);
                else {
                    badgeView.setBadgeCount(todayInfoVo.cares);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
            // shenpi uses the approve count.
            if (vo.getId().equals(SettingTodayActivity.TodayType.shenpi.getId()) && vo.getKey() != null) {
                badgeView.setTargetView(layout);
                if (todayInfoVo == null || todayInfoVo.approve == 0)
                    badgeView.setVisibility(View.GONE);
                else {
                    badgeView.setBadgeCount(todayInfoVo.approve);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
            // invite uses the invite count.
            if (vo.getId().equals(SettingTodayActivity.TodayType.invite.getId()) && vo.getKey() != null) {
                badgeView.setTargetView(layout);
                if (todayInfoVo == null || todayInfoVo.invite == 0)
                    badgeView.setVisibility(View.GONE);
                else {
                    badgeView.setBadgeCount(todayInfoVo.invite);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }
            // news uses the article count.
            if (vo.getId().equals(SettingTodayActivity.TodayType.news.getId()) && vo.getKey() != null) {
                badgeView.setTargetView(layout);
                if (todayInfoVo == null || todayInfoVo.article == 0)
                    badgeView.setVisibility(View.GONE);
                else {
                    badgeView.setBadgeCount(todayInfoVo.article);
                    badgeView.setVisibility(View.VISIBLE);
                }
            }

            // A new listener is set on each bind, so a recycled view always acts for the tile it
            // now shows.
            convertView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Tiles without an id do nothing when tapped.
                    if (vo == null || vo.getId() == null)
                        return;
                    // The enum is looked up from the tile id, and adapters here are built only
                    // from getTodaySetting lists, so only the types it adds reach this switch.
                    SettingTodayActivity.TodayType type = SettingTodayActivity.TodayType.getTodayType(vo.getId());
                    switch (type) {
                        case news:
                            // Each gated tile checks the permissions again at tap time, since the
                            // list can change after binding.
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // The article count is reported before the screen opens; a zero
                                // count sends nothing.
                                queryTodayCountTask(COUNT_TYPE_ARTICLE);
                                intent.setClass(getActivity(), TodayNewsActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case bill:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                queryTodayCountTask(COUNT_TYPE_CONSUME);
                                intent.setClass(getActivity(), ConsumeBillActivity.class);
                                intent.putExtra("isToday", true);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case file:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // file reports the cares count, matching its badge.
                                queryTodayCountTask(COUNT_TYPE_CARES);
                                intent.setClass(getActivity(), TodayFilesActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case sign:
                           if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                            intent.setClass(getActivity(), SigninActivity.class);
                            startActivity(intent);
                           }else
                               AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case daily:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent.setClass(getActivity(), DailyActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");

                            break;
                        case lost:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent.setClass(getActivity(), CustomListActivity.class);
                                // This is the only handler here that reads a plain todayInfoVo
                                // field, loseday, rather than a badge count.
                                intent.putExtra("loseday", todayInfoVo.loseday);
                                intent.putExtra("key", "queryLose");
                                intent.putExtra("value", "Y");
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case birthday:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                            intent.setClass(getActivity(), CustomListActivity.class);
                            intent.putExtra("key", "queryBirthdate");
                            intent.putExtra("value", "Y");
                            startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case performance:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist())))  {
                                intent.setClass(getActivity(), NewStatsActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case book:
                           if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                            // book reports the appointment count before AppointActivity opens.
                            queryTodayCountTask(COUNT_TYPE_APPOINTMENT);
                            intent.setClass(getActivity(), AppointActivity.class);
                            startActivity(intent);
                           }else
                               AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case shenpi:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist())))  {
                            // shenpi reports the approve count before CpostActivity opens.
                            queryTodayCountTask(COUNT_TYPE_APPRO);
                            intent.setClass(getActivity(), CpostActivity.class);
                            startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case invite:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                            // invite reports the invite count before InviteActivity opens.
                            queryTodayCountTask(COUNT_TYPE_INVITE);
                            intent.setClass(getActivity(), InviteActivity.class);
                            startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case merchar:
                            // merchar opens without any permission check.
                            intent.setClass(getActivity(), MercharActivity.class);
                            startActivity(intent);
                            break;
                        case check:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // Managers and Master users get CashierActivity in check mode;
                                // everyone else gets the fixed web page in WmdWebActivity with
                                // sharing off.
                                if (AppUtil.isManager() || AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                                    intent = new Intent();
                                    intent.setClass(getActivity(), CashierActivity.class);
                                    intent.putExtra("type", "check");
                                } else {
                                    intent = new Intent(getActivity(), WmdWebActivity.class);
                                    intent.putExtra("isShare", "No");
                                    intent.putExtra("url", "http://portal.vendor.example:8009/Check/Result");
                                }
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case arrange:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // Consultants are tested first, so a user matching both roles gets
                                // the consultant roster page; users of neither role open
                                // CashierActivity in arrange mode.
                                if (AppUtil.isConsultant() || AppUtil.isBeauty()) {
                                    if(AppUtil.isConsultant()) {
                                        intent = new Intent(getActivity(), WmdWebActivity.class);
                                        intent.putExtra("isShare", "No");
                                        intent.putExtra("url", "http://portal.vendor.example:8009/Roster/RosterDetailLIst");
                                    }else{
                                        intent = new Intent(getActivity(), WmdWebActivity.class);
                                        intent.putExtra("isShare", "No");
                                        intent.putExtra("url", "http://portal.vendor.example:8009/Roster/RosterDetail");
                                    }
                                } else {
                                    intent = new Intent(getActivity(), CashierActivity.class);
                                    intent.putExtra("type", "arrange");
                                }
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case tariff:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent.putExtra("activity", "JobFragment");
                                intent.setClass(getActivity(), PriceListActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case six:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent.setClass(getActivity(), SixStatusActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case clients:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // Master users first pick from the store list with source "0";
                                // others go straight to QueryAllCustomActivity.
                                if(AppUtil.isMaster()){
                                    intent.putExtra("source", "0");
                                    intent.setClass(getActivity(), StoreListActivity.class);
                                    startActivity(intent);
                                }else {
                                    intent.setClass(getActivity(), QueryAllCustomActivity.class);
                                    startActivity(intent);
                                }
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case evaluate:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                            // The detail screen gets a StatsInfoVO built here with type 4 and a
                            // fixed title rather than one fetched from the server.
                            StatsInfoVO statsVO = new StatsInfoVO();
                            statsVO.title = "顾客评价";
                            statsVO.type = 4;
                            intent.putExtra(STATS_INTENT, statsVO);
                            // context is the one the adapter was built with, which was
                            // getActivity() at that time.
                            intent.setClass(context, StaffStatsDetailActivity.class);
                            startActivity(intent);
                            }
                            // evaluate, cash, individual, card, consultation, open and consumption
                            // do nothing when permission is missing, with no toast.
                            break;
                        case yucard:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // The screen opens only from the request callback once
                                // GET_STATS_LIST answers; a failed request opens nothing.
                                queryCustomCardListTask();
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case singkek:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                // Same pattern as yucard: the query runs first and its callback
                                // opens QueryNewCustomActivity.
                                queryNewCustomListTask();
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case efficiency:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent.setClass(getActivity(), PerformanceActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case cashier:
                            // cashier opens without a permission check.
                            intent.setClass(getActivity(), CashierActivity.class);
                            startActivity(intent);
                            break;
                        case staff:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent = new Intent(getActivity(), StaffActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case target:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent = new Intent(getActivity(), TargetListActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case stock:
                            // stock relies on the role filter in getTodaySetting and has no
                            // tap-time check.
                            intent.setClass(getActivity(), StockActivity.class);
                            startActivity(intent);
                            break;
                        case arrears:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent.setClass(getActivity(), CustomListActivity.class);
                                intent.putExtra("key", "queryArrear");
                                intent.putExtra("value", "Y");
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case count:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent.setClass(getActivity(), StatsGridActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case cost:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))) {
                                intent.setClass(getActivity(), CostActivity.class);
                                startActivity(intent);
                            }else
                                AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                            break;
                        case study:
                            // study, mission, online, punch and report all open without a
                            // permission check.
                            intent = new Intent(context, StudyActivity.class);
                            startActivity(intent);
                            break;
                        case mission:
                            intent = new Intent(context, MissionActivity.class);
                            startActivity(intent);
                            break;
                        case online:
                            intent = new Intent(getActivity(), WmdWebActivity.class);
                            intent.putExtra("isShare", "No");
                            intent.putExtra("url", "https://stream.vendor.example/app/@talent/home/index?env=1");
                            startActivity(intent);
                            break;
                        case cash:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent = new Intent(getActivity(), CustomActivity.class);
                                intent.putExtra("isShare", "No");
                                // CustomActivity serves cash, card, punch and consultation, which
                                // differ only in the type extra.
                                intent.putExtra("type","recharge");
                                startActivity(intent);
                            }
                            break;
                        case individual:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent = new Intent(getActivity(), InConSutionActivity.class);
                                intent.putExtra("isShare", "No");
                                // Masters first pick a store from storeWindow, which adds storeid;
                                // others start the activity without one.
                                if(AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
                                    storeWindow(context, intent);
                                }else
                                    startActivity(intent);
                            }
                            break;
                        case card:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent = new Intent(getActivity(), CustomActivity.class);
                                intent.putExtra("isShare", "No");
                                intent.putExtra("type","use_card");
                                startActivity(intent);
                            }
                            break;
                        case punch:
                            intent = new Intent(getActivity(), CustomActivity.class);
                            intent.putExtra("isShare", "No");
                            intent.putExtra("type","punch");
                            startActivity(intent);
                            break;
                        case consultation:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent = new Intent(getActivity(), CustomActivity.class);
                                intent.putExtra("isShare", "No");
                                intent.putExtra("type","consultation");
                                startActivity(intent);
                            }
                            break;
                        case open:
                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent = new Intent(getActivity(), OpenAccountActivity.class);
                                intent.putExtra("isShare", "No");
                                startActivity(intent);
                            }
                            break;
                        case consumption:

                            if(SPApplication.integers.containsAll(stringToList(vo.getIntlist()))){
                                intent = new Intent(getActivity(), ConsumeBillActivity.class);
                                intent.putExtra("isShare", "No");
                                startActivity(intent);
                            }
                            break;
                        case report:
                            intent = new Intent(getActivity(), WmdWebActivity.class);
                            intent.putExtra("isShare", "No");
                            intent.putExtra("url", "https://reports.vendor.example/app/reporting" );
                            startActivity(intent);
                            break;
                        case buy:
                            intent = new Intent(getActivity(), WmdWebActivity.class);
                            intent.putExtra("isShare", "No");
                            intent.putExtra("url", buyUrl );
                            startActivity(intent);
                            break;
                        case shop:
                            intent = new Intent(getActivity(), WmdWebActivity.class);
                            intent.putExtra("isShare", "No");
                            intent.putExtra("url", shopUrl );
                            startActivity(intent);
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Shows the user's stores as a list dialog; picking one adds its storeid to the given intent
     * and starts it.
     */
    private void storeWindow(final Context context,final Intent intent) {
        // storeList must be non-null; an empty one shows a dialog with no rows, so nothing can be
        // picked.
        final List<StoreInfoVO> list = new ArrayList<>();
        list.addAll(AppContext.getContext().getUserVO().storeList);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setAdapter(new SimpleBaseAdapter<StoreInfoVO>(getActivity(), list) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        final StoreInfoVO vo = getItem(position);
                        TextView nameText = holder.getView(android.R.id.text1);
                        nameText.setText(vo.storename);
                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // which is an index into list, the copy taken when the dialog was built,
                        // so it matches the rows the adapter shows.
                        intent.putExtra("storeid", list.get(which).storeid);
                        // The activity starts through the context the caller passed, and the
                        // dialog closes as AlertDialog item lists do after a pick.
                        context.startActivity(intent);

                    }
                })
                .create();


        // Cancelling the dialog starts nothing, so the individual tile then has no effect.
        dialog.show();
    }

    // stirng to List
    private List<String> stringToList(String strs) {
        // Empty pieces are dropped, so "1,,2" or a trailing comma gives only the real ids; a null
        // string throws here.
        String[] str = strs.split(",");
        List<String> integers = new ArrayList<>();
        for (int i = 0; i < str.length; i++) {
            if(!str[i].equals("")) {
                integers.add(str[i]);
            }
        }
        return integers;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the avatar, the design icon and the settings text register this listener; any other
        // id falls through with no action.
        switch (v.getId()) {
            case R.id.id_today_face:
                intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.design_icon:
                intent = new Intent(getActivity(), MineActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.add_text:
                // Setting "update" before opening settings makes the next resume rebuild the grids
                // so changed toggles show up.
                KEYWORD = "update";
                intent = new Intent(getActivity(), SettingTodayActivity.class);
                startActivity(intent);
                break;
        }
    }

    //查询云店数据
    public void execAsynQueryInfoTask(String keyWord) {
        final String keyword = keyWord;
        Map<String, Object> paramsMap = null;
        // Both requests below use the same session token from AppContext.
        String token = AppContext.getContext().getToken();
        paramsMap = new HashMap<>();
        // Only beautid is sent for the stats; the today-info request below sends no parameters.
        paramsMap.put("beautid", userInfo.beautid);
        // The two requests run independently, so their replies can arrive in either order.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_INFO, paramsMap, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<TodayStatInfoVo>> type = new TypeToken<List<TodayStatInfoVo>>() {
                };
                Log.e("stat", result);
                // The reply must be a JSON array of stat entries; an empty array leaves the four
                // texts unchanged.
                List<TodayStatInfoVo> infoList = new Gson().fromJson(result, type.getType());
                if (infoList != null && infoList.size() > 0) {
                    for (TodayStatInfoVo todayStatInfoVo : infoList) {
                        // Types "0" to "3" map to stat0Text to stat3Text and other types are
                        // skipped; each text is the value, a line break and the title, e.g. value
                        // 12 and title T give "12\nT", and a repeated type overwrites the earlier
                        // one.
                        if (todayStatInfoVo.getType().equals("0")) {
                            stat0Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        } else if (todayStatInfoVo.getType().equals("1")) {
                            stat1Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        } else if (todayStatInfoVo.getType().equals("2")) {
                            stat2Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        } else if (todayStatInfoVo.getType().equals("3")) {
                            stat3Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        }
                    }
                }
            }

            // Failures are ignored, leaving the previous stat texts on screen.
            @Override
            public void doFail(String request) {

            }
        });

        // Fetches the badge counts that getItemView reads from todayInfoVo.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<TodayFragmentInfoVO> type = new TypeToken<TodayFragmentInfoVO>() {
                };
                // Gson returns null for an empty body, and the next lines then dereference
                // todayInfoVo, so an empty reply throws here rather than leaving the old counts.
                todayInfoVo = new Gson().fromJson(result, type.getType());
                // Status 11 carries the badge total to listeners on the default bus, not to this
                // fragment's private bus.
                UpEvent upEvent = new UpEvent();
                upEvent.setStatus(11);
                // The sum leaves out consume, so the upward badge count can be lower than the sum
                // of the grid badges; adding consume changes what listeners of status 11 receive.
                int count = todayInfoVo.cares + todayInfoVo.appointment + todayInfoVo.article + todayInfoVo.approve + todayInfoVo.invite;
                // Example: cares 1, appointment 2, article 0, approve 3 and invite 0 give a count
                // of 6.
                upEvent.setCount(count);
                EventBus.getDefault().post(upEvent);
                // The keyword is captured when the request starts, so a KEYWORD change made while
                // the request is in flight only takes effect on the next query.
                if (keyword.equals("old")) {
                    // Rebinding makes getItemView read the new todayInfoVo, updating the badges on
                    // the existing tiles.
                    toolbarAdapter.notifyDataSetChanged();
                    adminAdapter.notifyDataSetChanged();
                    manageAdapter.notifyDataSetChanged();
                    dataAdapter.notifyDataSetChanged();

                } else if (keyword.equals("update")) {
                    // Resetting to "old" before rebuilding means the next resume only refreshes
                    // badges instead of rebuilding all four grids again.
                    KEYWORD = "old";
                    // Rebuilding with fresh adapters is what picks up visibility toggles changed
                    // in SettingTodayActivity; notifyDataSetChanged alone would keep the old item
                    // lists.
                    toolbarAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(0));
                    toolbarGridView.setAdapter(toolbarAdapter);
                    adminAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(1));
                    adminGridView.setAdapter(adminAdapter);
                    manageAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(2));
                    manageGridView.setAdapter(manageAdapter);
                    dataAdapter = new ToolbarAdapter(getActivity(), getTodaySetting(3));
                    dataGridView.setAdapter(dataAdapter);
                }

            }

            @Override
            public void doFail(String request) {

            }
        });
    }

    /**
     * Reports the current count of one badge type to QUERY_TODAY_COUNT; it reads todayInfoVo,
     * which must be non-null when it runs.
     */
    public void queryTodayCountTask(String type) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Example: an article count of 5 sends type "article" with count 5.
        paramsMap.put("type", type);
        // No request is sent when the matching count is zero or negative; an unknown type sends
        // only the type, with no count.
        if (type.equals(COUNT_TYPE_ARTICLE)) {
            if (todayInfoVo.article <= 0) {
                return;
            }
            paramsMap.put("count", todayInfoVo.article);
        } else if (type.equals(COUNT_TYPE_APPRO)) {
            if (todayInfoVo.approve <= 0)
                return;
            paramsMap.put("count", todayInfoVo.approve);
        } else if (type.equals(COUNT_TYPE_CARES)) {
            if (todayInfoVo.cares <= 0)
                return;
            paramsMap.put("count", todayInfoVo.cares);

        } else if (type.equals(COUNT_TYPE_CONSUME)) {
            if (todayInfoVo.consume <= 0)
                return;
            paramsMap.put("count", todayInfoVo.consume);

        } else if (type.equals(COUNT_TYPE_APPOINTMENT)) {
            if (todayInfoVo.appointment <= 0)
                return;
            paramsMap.put("count", todayInfoVo.appointment);

        } else if (type.equals(COUNT_TYPE_INVITE)) {
            if (todayInfoVo.invite <= 0)
                return;
            paramsMap.put("count", todayInfoVo.invite);
        }
        String token = AppContext.getContext().getToken();
        // The reply body is not read; only success matters.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_COUNT, paramsMap, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // Any success marks the grids for a rebuild on the next resume, so the read badge
                // clears.
                KEYWORD = "update";
            }

            @Override
            public void doFail(String request) {
            }
        });
    }

    /**
     * 查询店务信息
     */
    private void queryNewCustomListTask() {
        Map<String, Object> paramsMap;
        paramsMap = new HashMap<>();
        //获取数基指标
        paramsMap.put("id", "4.1");
        // Requests the stats entry for the fixed id above from GET_STATS_LIST.
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_LIST, paramsMap, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // Dismisses the shared wait dialog, which this path does not show itself.
                WaitDialog.dismiss(getActivity(), loading);
                TypeToken<StatsInfoVO> type = new TypeToken<StatsInfoVO>() {
                };
                // The parsed StatsInfoVO is passed whole under STATS_INTENT to
                // QueryNewCustomActivity.
                StatsInfoVO statsVO = new Gson().fromJson(result, type.getType());
                Intent intent = new Intent();
                intent.setClass(getActivity(), QueryNewCustomActivity.class);
                intent.putExtra(STATS_INTENT, statsVO);
                startActivity(intent);
            }

            @Override
            public void doFail(String request) {
                // A failure opens no screen and shows no message.
                WaitDialog.dismiss(getActivity(), loading);

            }
        });
    }

    /**
     * 查询店务信息
     */
    private void queryCustomCardListTask() {
        Map<String, Object> paramsMap;
        paramsMap = new HashMap<>();
        //获取数基指标
        paramsMap.put("id", "5.1");
        // Same flow as queryNewCustomListTask but with its own id, opening
        // QueryCustomCardActivity.
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_LIST, paramsMap, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(getActivity(), loading);
                TypeToken<StatsInfoVO> type = new TypeToken<StatsInfoVO>() {
                };
                StatsInfoVO statsVO = new Gson().fromJson(result, type.getType());
                Intent intent = new Intent();
                intent.setClass(getActivity(), QueryCustomCardActivity.class);
                intent.putExtra(STATS_INTENT, statsVO);
                startActivity(intent);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(getActivity(), loading);
            }
        });
    }

    // loading dialog
    private void showDialog() {
        // The wait dialog is created once and reused; every success, empty and error callback
        // dismisses it.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            // Touches outside the dialog do not cancel it.
            loading.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto scroll stops on pause and starts again in onResume, so the pager does not advance
        // while the fragment is hidden.
        if (aviewPager != null) {
            aviewPager.stopAutoScroll();
        }
    }
}
