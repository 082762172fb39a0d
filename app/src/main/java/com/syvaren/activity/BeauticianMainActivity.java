/*
 * Runs the beautician home screen: five tabs, each a page in a ViewPager kept in step with a row
 * of tab views whose icon, text colour and unread badge changeTab switches together. On creation
 * it registers with EventBus, posts a login request through ShopPresenter and builds the tabs. The
 * presenter's callbacks store the access token, load a web fragment into the loginWeb container,
 * start a token service and then request user info, whose name and avatar go to preferences.
 * UpEvent posts either update a tab badge or ask TodayFragment to re-query a count. When the user
 * token contains "try", a floating-button service may also be started, after overlay permission on
 * newer releases.
 */
package com.syvaren.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syvaren.MainService;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.DeviceUtils;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.fragment.ChatFragment;
import com.syvaren.fragment.IndexFragment;
import com.syvaren.fragment.beautician.NewCustomFragment;
import com.syvaren.fragment.beautician.NewFoundFragment;
import com.syvaren.fragment.beautician.TodayFragment;
import com.syvaren.fragment.beautician.WmdWebFragment;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ShopPresenter;
import com.syvaren.service.GetMessServices;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.NotificationsUtils;
import com.syvaren.view.DragFloatActionButton;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.UpEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Implements ShopContract.View so that ShopPresenter reports results back through
 * onLoadResultSuccess, showEmpty and showError; the static instance field points at the most
 * recently created activity.
 */
public class BeauticianMainActivity extends BaseActivity implements ShopContract.View {

    public ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Filled by getFragment in tab order (today, customers, index, chat, found), so list index
     * equals tab position and adapter page.
     */
    private List<Fragment> fragmentList;

    /**
     * Count types passed to TodayFragment.queryTodayCountTask, chosen by UpEvent status in
     * onEventMainThread.
     */
    private static final String COUNT_TYPE_APPOINTMENT = "appointment";// 预约
    private static final String COUNT_TYPE_INVITE = "invite";//服务邀请
    private static final String COUNT_TYPE_CARES = "cares";
    private static final String COUNT_TYPE_ARTICLE = "article";
    private static final String COUNT_TYPE_APPRO = "approve";//审核
    private static final String COUNT_TYPE_CONSUME = "consume";//消费信息

    /**
     * Entry i is the icon for tab i; changeTab indexes both arrays with imageList indices, so each
     * needs one entry per tab.
     */
    private int[] normalImageIDs = {R.drawable.nor_home_icon, R.drawable.nor_cut_icon, R.drawable.iconh, R.drawable.con_icon, R.drawable.found_nor};
    private int[] selectedImageIDs = {R.drawable.sel_home_icon, R.drawable.sel__cut_icon, R.drawable.iconh,R.drawable.con_icon2, R.drawable.found_sel};
    /**
     * imageList, textList and badgeViews are appended by setTab in the order it is called, so
     * index i in each belongs to tab i.
     */
    private List<ImageView> imageList = new ArrayList<ImageView>();
    public List<BadgeView> badgeViews = new ArrayList<BadgeView>();//消息红点
    private List<TextView> textList = new ArrayList<TextView>();

    private ImageView indexImage;
    public LinearLayout linearLayout;
    private String userType;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long mExitTime;
    private DragFloatActionButton dragFloatActionButton;
    /**
     * Request code that lets onActivityResult recognise the return from the overlay-permission
     * settings screen.
     */
    private static int ALERT_WINDOW_PERMISSION_CODE = 2;
    private ChatFragment chatFragment;
    public static BeauticianMainActivity instance;
    private TodayFragment today;

    private ShopPresenter shopPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive UpEvent posts; onDestroy undoes it.
        EventBus.getDefault().register(this);
        instance = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_beautician_main);
        // The presenter must exist and have its view attached before initLogin calls loadData on
        // it.
        shopPresenter = new ShopPresenter(this);
        shopPresenter.attachView(this);
        initLogin();

        init();
        // The notification prompt is offered only while the stored "isFirst" flag is "Yes";
        // setting it to "No" afterwards means it is offered once.
        if (SPUtiles.getString(this, "isFirst").equals("Yes")) {

            initFun();//开启通知
            SPUtiles.setString(this, "isFirst", "No");
        }
    }

    private void initFun() {
        // Asks only when notifications are disabled; the positive button opens this app's system
        // settings page, and cancel does nothing.
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示")
                    .setMessage("开启通知，时刻关注工作进度")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent localIntent = new Intent();
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // SDK 9 and later use the application-details settings action with a
                            // package URI; older releases open the settings app's
                            // InstalledAppDetails class with the package name as an extra.
                            if (Build.VERSION.SDK_INT >= 9) {
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", BeauticianMainActivity.this.getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                localIntent.setAction(Intent.ACTION_VIEW);
                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName", BeauticianMainActivity.this.getPackageName());
                            }
                            startActivity(localIntent);

                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            alert.show();
        }

    }


    public void init() {

        // The loginWeb container gets an empty click listener so it consumes taps instead of
        // passing them to views beneath; onLoadResultSuccess later places the web fragment in it.
        linearLayout = (LinearLayout) findViewById(R.id.loginWeb);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        indexImage = (ImageView) findViewById(R.id.index_image);
        indexImage.setOnClickListener(this);
        userType = AppContext.getContext().getUserType();
        SPUtiles.setString(this, "beautid", AppContext.getContext().getUserVO().beautid);
        // Must run before the adapter is created, because getCount and getItem read fragmentList.
        getFragment(userType);


        dragFloatActionButton = (DragFloatActionButton) findViewById(R.id.change);


        // A token containing "try" replaces SPApplication.integers with the stored JSON permission
        // list, when one is stored, and then starts the floating-button service; any other token
        // posts "close". A null token does neither.
        if (AppContext.getContext().getUserVO().token != null) {
            if (AppContext.getContext().getUserVO().token.contains("try")) {
                if (!SPUtiles.getString(this, "PermissionList").equals("")) {

                    SPApplication.integers.clear();
                    Gson gson = new Gson();
                    SPApplication.integers.addAll(gson.fromJson(SPUtiles.getString(this, "PermissionList"), new TypeToken<List<String>>() {
                    }.getType()));
                }
                // From API 23 the overlay permission is granted at runtime, so sdk23Permission
                // checks it first; older releases start MainService directly.
                if (Build.VERSION.SDK_INT > 22) {

                    sdk23Permission();
                } else {

                    startService(new Intent(this, MainService.class));
                    EventBus.getDefault().post("open");

                }
            } else {
                EventBus.getDefault().post("close");
            }
        }
        dragFloatActionButton.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.id_beautician_main_viewpager);
        /**
         * 设置viewpager
         */
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };
        // With five pages, a limit of 4 keeps every page attached whichever page is current.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // A nonzero badge is passed back to changeTab unchanged, so selecting a page moves
                // the highlight without clearing its count; the message tab (3) keeps its badge
                // visible only while chatFragment has contents.
                if (badgeViews.get(position).getBadgeCount() != 0) {
                    changeTab(position, badgeViews.get(position).getBadgeCount(), false);
                    if (position == 3) {
                        if (chatFragment.shopContents.size() > 0 && badgeViews.get(position).getBadgeCount() > 0) {
                            badgeViews.get(position).setVisibility(View.VISIBLE);
                        } else {
                            badgeViews.get(position).setVisibility(View.GONE);
                        }
                    }
                } else {
                    changeTab(position, 0, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // setTab appends to the three lists, so these calls must stay in 0 to 4 order to match the
        // icon arrays and fragment list.
        View view = findViewById(R.id.id_beautician_main_item_today);
        setTab(view, 0, "工作台");
        view = findViewById(R.id.id_beautician_main_item_job);
        setTab(view, 1, "客户");
        view = findViewById(R.id.id_beautician_main_item_index);
        setTab(view, 2, "美软"); // 美软
        view = findViewById(R.id.id_beautician_main_item_custom);
        setTab(view, 3, "消息"); // 会话
        view = findViewById(R.id.id_beautician_main_item_study);
        setTab(view, 4, "商城");
        // Opens on the centre tab, position 2.
        changeTab(2, 0, false);


    }

    /**
     * Without overlay permission it opens the system overlay settings for this package and waits
     * for the result; with it, MainService starts and "open" is posted, and a start failure only
     * shows a toast.
     */
    @SuppressLint("NewApi")
    public void sdk23Permission() {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ALERT_WINDOW_PERMISSION_CODE);
        } else {
            try {

                startService(new Intent(this, MainService.class));
                EventBus.getDefault().post("open");
            } catch (Exception e) {
                AppToast.show("悬浮按钮异常...");
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not read; the permission is checked again with canDrawOverlays to
        // decide between a failure toast and starting MainService.
        if (requestCode == ALERT_WINDOW_PERMISSION_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
            } else {
                startService(new Intent(this, MainService.class));
                EventBus.getDefault().post("open");
            }
        }
    }


    private void getFragment(String userType) {
        fragmentList = new ArrayList<>();
        // Kept in a field so onEventMainThread can ask it to re-query counts; chatFragment is kept
        // for the same reason.
        today = new TodayFragment();
        fragmentList.add(today);

        if (userType.equals(AppConst.UserType.Master.getId()) || userType.equals(AppConst.UserType.Amaldar.getId()) || userType.equals(AppConst.UserType.Manager.getId())) {
            fragmentList.add(new NewCustomFragment());
        } else {
            fragmentList.add(new NewCustomFragment());
        }
        fragmentList.add(new IndexFragment());
        chatFragment = new ChatFragment();
        fragmentList.add(chatFragment);
        fragmentList.add(new NewFoundFragment());
    }

    /**
     * Binds one tab view's icon, label and badge, appends them to the index-aligned lists and adds
     * a click handler for the captured position.
     */
    private void setTab(View view, final int position, String name) {
        ImageView imageView = (ImageView) view.findViewById(R.id.id_main_item_imageView);
        TextView textView = (TextView) view.findViewById(R.id.id_main_item_textView);
        BadgeView badgeView = (BadgeView) view.findViewById(R.id.badgeView);
        badgeView.setTextSize(7);

        textView.setText(name);
        imageList.add(imageView);
        textList.add(textView);
        badgeViews.add(badgeView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap with a nonzero badge keeps the count. On the message tab it counts stored
                // ShopContent rows not sent by the stored nickname and whose flags are neither 17
                // nor 16; the badge stays visible only when that count equals the badge count,
                // otherwise it is hidden. A DbException leaves visibility as it was.
                if (badgeViews.get(position).getBadgeCount() != 0) {
                    changeTab(position, badgeViews.get(position).getBadgeCount(), false);
                    if (position == 3) {
                        try {
                            List<ShopContent> data = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).where("fromUserName", "!=", SPUtiles.getString(BeauticianMainActivity.this, "nickname")).and("flags", "!=", Integer.valueOf(17)).and("flags", "!=", Integer.valueOf(16)));
                            if (data != null) {

                                if (data.size() == badgeViews.get(position).getBadgeCount()) {
                                    badgeViews.get(3).setVisibility(View.VISIBLE);
                                } else {
                                    badgeViews.get(position).setVisibility(View.GONE);
                                }
                            } else {
                                badgeViews.get(position).setVisibility(View.GONE);
                            }

                        } catch (DbException e) {

                            e.printStackTrace();
                        }

                    }
                } else {
                    changeTab(position, 0, false);
                }
            }
        });
    }

    /**
     * Clamps the badge at 99, so a tag of 150 shows 99. With action false it resets every icon and
     * label to normal, highlights the chosen tab, switches page without animation and, for tab 3,
     * calls chatFragment.showDialog. With action true only the badge changes, so event updates
     * never move the selection.
     */
    private void changeTab(int position, int tag, boolean action) {

        if (tag > 99) {
            badgeViews.get(position).setBadgeCount(99);
        } else {
            badgeViews.get(position).setBadgeCount(tag);
        }

        if (!action) {
            for (int i = 0; i < imageList.size(); i++) {
                imageList.get(i).setImageResource(normalImageIDs[i]);
                textList.get(i).setTextColor(getResources().getColor(R.color.darkgray));

            }
            imageList.get(position).setImageResource(selectedImageIDs[position]);
            textList.get(position).setTextColor(getResources().getColor(R.color.state));
            mViewPager.setCurrentItem(position, false);
            if (position == 3) {
                chatFragment.showDialog();
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. Example: a press at t=10000 records the time and
        // shows the hint; a press at 11500 (1500 apart) resets GlobalConstant.DOMAIN, finishes
        // each activity in activityList and clears the stored mchId; a press at 12500 instead
        // would show the hint again. The back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                AppToast.show("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            }
            else {
                GlobalConstant.DOMAIN = "http://m.app.example/";
                for (Activity activity : activityList) {
                    activity.finish();
                }
                SPUtiles.setString(this, "mchId", "");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its clicks first; here only index_image is handled, and it
        // selects tab 2.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.index_image:
                changeTab(2, 0, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts "close" before unregistering.
        EventBus.getDefault().post("close");
        EventBus.getDefault().unregister(this);//解除监听

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Dispatches by UpEvent status. 4 updates the message badge without switching tabs and
     * refreshes the chat list if it is showing; 11 sets the badge on tab 0; 1, 2, 3, 10 and 20
     * re-query the matching TodayFragment count; 16 asks TodayFragment for an "update" query.
     * Other statuses are ignored, and any exception is swallowed, which can leave a partial
     * update.
     */
    public void onEventMainThread(UpEvent info) {
        try {
            if (info.getStatus() == 4) {
                changeTab(3, info.getCount(), true);
                // The badge stays visible only when the chat list is not empty, the count is
                // positive and it equals the number of stored messages from others with flags
                // other than 16 and 17; otherwise it is hidden.
                if (chatFragment.shopContents.size() > 0 && info.getCount() > 0) {
                    try {
                        List<ShopContent> data = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).where("fromUserName", "!=", SPUtiles.getString(this, "nickname")).and("flags", "!=", Integer.valueOf(17)).and("flags", "!=", Integer.valueOf(16)));
                        if (data != null) {

                            if (data.size() == info.getCount()) {
                                badgeViews.get(3).setVisibility(View.VISIBLE);
                            } else {
                                badgeViews.get(3).setVisibility(View.GONE);
                            }
                        } else {
                            badgeViews.get(3).setVisibility(View.GONE);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    badgeViews.get(3).setVisibility(View.GONE);
                }

                if (chatFragment.isVisible()) {

                    chatFragment.updateInfo();
                }
            } else if (info.getStatus() == 11) {
                changeTab(0, info.getCount(), true);

            } else if (info.getStatus() == 1) {
                today.queryTodayCountTask(COUNT_TYPE_APPOINTMENT);
            } else if (info.getStatus() == 2) {
                today.queryTodayCountTask(COUNT_TYPE_INVITE);

            } else if (info.getStatus() == 3) {
                today.queryTodayCountTask(COUNT_TYPE_CARES);

            } else if (info.getStatus() == 10) {
                today.queryTodayCountTask(COUNT_TYPE_APPRO);

            } else if (info.getStatus() == 20) {
                today.queryTodayCountTask(COUNT_TYPE_ARTICLE);

            } else if (info.getStatus() == 16) {
                today.execAsynQueryInfoTask("update");

            }
        } catch (Exception e) {
        }
    }

    /**
     * Created lazily in initLogin and dismissed by its two-second timer and by every presenter
     * callback except showLoading, each dismiss wrapped in a try so a failed dismiss is ignored.
     */
    public WaitDialog loading = null;

    /**
     * Shows a wait dialog for two seconds while it posts the login request. The app id, code and
     * token fields are added only when an appId is stored; the version, device and push id fields
     * are always sent.
     */
    private void initLogin() {
        // The dialog is built once and reused if initLogin runs again.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        // The Handler is created on the main thread in onCreate, so the dismiss runs there after
        // 2000 ms whether or not the login has answered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading.dismiss(BeauticianMainActivity.this, loading);
            }
        }, 2000);
        Map<String, Object> params = new HashMap<String, Object>();
        // The stored "intoken" value is sent as both code and token.
        if (!SPUtiles.getString(this, "appId").equals("")) {
            params.put("code", SPUtiles.getString(this, "intoken"));
            params.put("appId", SPUtiles.getString(this, "appId"));
            params.put("token", SPUtiles.getString(this, "intoken"));
        }

        params.put("appVer", SPApplication.getAppVersionName());
        params.put("sysVer", DeviceUtils.getDeviceSDK());
        params.put("deviceType", 11);
        params.put("deviceId", SPApplication.pushService.getDeviceId());

        // The map is serialised with Gson and sent as a JSON request body.
        String data = new Gson().toJson(params);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, data);

        // The tag "loginMr" is what onLoadResultSuccess matches to store the access token and
        // chain the user-info request.
        shopPresenter.loadData(this, new ShopApi().getShopApi().getLoginMrResult(requestBody), "loginMr");

    }

    /**
     * Binds the push device to the given account string; success and failure are only logged.
     */
    private void initBind(String bindString) {
        SPApplication.pushService.bindAccount(bindString, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("onSuccess", "绑定成功" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("onFailed", "绑定失败" + errorCode);

            }
        });
    }


    /**
     * Started from onLoadResultSuccess once the login result arrives.
     */
    public void startGetTokenServices() {
        Intent intent = new Intent(this, GetMessServices.class);
        startService(intent);
    }

    @Override
    public void onLoadResultSuccess(ShopBean result) {
        try {
            loading.dismiss(this, loading);
        } catch (Exception e) {

        }
        // Runs for every successful result, so the push account is bound on both the login and the
        // user-info responses.
        initBind(AppContext.getContext().getToken());
        if (result.getFlag().equals("loginMr")) {
            SPUtiles.setString(this, "accessToken", result.getContent().accessToken);
            // Adds WmdWebFragment to the loginWeb container with a URL made from the
            // "syvaren.partnerurl" system property (or its default), a login path and the new
            // access token.
            getSupportFragmentManager().beginTransaction().add(R.id.loginWeb, WmdWebFragment.newInstance("", System.getProperty("syvaren.partnerurl", "https://main.partner.example/") + "account/login-test?access_token=" + result.getContent().accessToken)).commit();
            startGetTokenServices();
            // Chains the second request; its "userInfo" tag routes the answer to the branch below.
            shopPresenter.loadData(this, new ShopApi().getShopApi().getGetProResult(), "userInfo");

        } else if (result.getFlag().equals("userInfo")) {
            // This nickname is what the message-badge queries exclude as the sender.
            SPUtiles.setString(this, "nickname", result.getContent().getUserName());
            SPUtiles.setString(this, "fromUserHeadImgUrl", result.getContent().getHeadImgUrl());
        }
    }

    @Override
    public void onLoadListResultSuccess(ShopListBean result) {
        try {
            loading.dismiss(this, loading);
        } catch (Exception e) {

        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showEmpty() {
        try {
            loading.dismiss(this, loading);
        } catch (Exception e) {

        }
        AppToast.show("网络异常，查看网络是否正常");
    }

    @Override
    public void showError() {
        try {
            loading.dismiss(this, loading);
        } catch (Exception e) {

        }
        AppToast.show("网络异常，查看网络是否正常");
    }
}
