/*
 * Shows a home screen with an auto-scrolling banner, a grid of featured items and a product list,
 * all filled from server replies delivered through two presenters. Building the view attaches both
 * presenters and sends a device login. Every successful ShopBean reply then requests the banner,
 * grid and list data; the login reply also starts the message service and asks for user info.
 * ProBean replies are routed by their flag string to the matching list and adapter.
 * Pull-to-refresh logs in again with stored credentials, saves the new token, app id, merchant id
 * and permissions, and repeats the device login so the whole chain reloads.
 */
package com.syvaren.fragment.beautician;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.adapter.ImagePagerAdapter;
import com.syvaren.adapter.IndexAdapter;
import com.syvaren.adapter.IndexGAdapter;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.DeviceUtils;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.help.Constants;
import com.syvaren.help.ListApi;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ProBean;
import com.syvaren.help.contract.ProContent;
import com.syvaren.help.contract.ProContract;
import com.syvaren.help.contract.ProObjectBean;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ProPresenter;
import com.syvaren.help.presenter.ShopPresenter;
import com.syvaren.service.GetMessServices;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AutoScrollViewPager;
import com.syvaren.view.MyGridView;
import com.syvaren.view.MyListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for both presenters; each loadData call passes a flag string that comes back
 * on the result, so one callback method can handle several requests.
 */
public class FoundFragment extends Fragment implements ProContract.View,ShopContract.View {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private IndexAdapter indexAdapter;
    private IndexGAdapter indexGAdapter;
    private AutoLinearLayout relativeLayout;
    private AutoScrollViewPager aviewPager;
    /**
     * Banner images and their URLs are handed to ImagePagerAdapter; dataUrl is cleared before each
     * non-empty slides reply refills it.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<String> dataUrl = new ArrayList<String>();
    private View view;
    private ImagePagerAdapter padapter;
    private ImageView currentBt,firstBt;
    private ProPresenter proPresenter;
    private ShopPresenter shopPresenter;
    /**
     * Grid rows from the features reply are cleared and refilled in place before
     * notifyDataSetChanged, so the instance passed to IndexGAdapter is the one that gets updated.
     */
    private List<ProContent> proContents = new ArrayList<>();
    /**
     * Product rows from the list reply follow the same rule: this instance is refilled in place
     * for IndexAdapter.
     */
    private List<ProContent> stringList = new ArrayList<>();
    private MyListView myListView;
    private ImageView bottomImg;
    private MyGridView gridView;
    private View lineView;
    /**
     * Created on the first initPagerData call and reused for every later request.
     */
    public WaitDialog loading = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Merchant id read from preferences in initView and overwritten by each refresh login reply.
     */
    private String mchId;

    /**
     * Puts both parameters in the argument bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static FoundFragment newInstance(String param1, String param2) {
        FoundFragment fragment = new FoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FoundFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_found, container, false);
        initView(view);
        return view;
    }

    /**
     * 启动消息服务
     */
    public void startGetTokenServices(){
        // Called on every loginMr reply, so each refresh login starts the service again.
        Intent intent = new Intent(getActivity(), GetMessServices.class);
        getActivity().startService(intent);
    }

    private void initView(View view) {
        mchId = SPUtiles.getString(getActivity(),"mchId");
        relativeLayout = (AutoLinearLayout) view.findViewById(R.id.mall_group);
        lineView = view.findViewById(R.id.lineView);
        bottomImg = (ImageView) view.findViewById(R.id.bottomImg);
        // Both presenters are attached before any request is sent; initLogin at the end of this
        // method needs shopPresenter to exist already.
        proPresenter = new ProPresenter(getActivity());
        proPresenter.attachView(this);
        shopPresenter = new ShopPresenter(getActivity());
        shopPresenter.attachView(this);
        /**
         * 轮播图
         */
        initViewPager(view);
        /**
         * grid数据
         */
        initGrid(view);
        /**
         * list数据
         */
        initList(view);
        /**
         * 重新请求登录
         */
        initLogin();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_custom_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**
                 * 重新登录
                 */
                SPApplication app = (SPApplication) AppContext.getContext();
                // Rebuilds the login request from the stored login name, saved password and
                // current token; the token is sent both in the map and as the call's token
                // argument.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(DataModel.UserInfoModel.LoginName.getId(), app.getLoginName());
                map.put(DataModel.UserInfoModel.Password.getId(), SPUtiles.getString(getActivity(),"loginPass"));
                map.put("command", "getUserInfo");
                String token = SPUtiles.getString(getActivity(),"intoken");
                map.put("token", token );
                HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GO_LOGIN, map, new HttpClientBase.ResultCallback(){
                    @Override
                    public void doSuccess(String result) {
                        // The raw reply is saved and the spinner is stopped before parsing, so
                        // both happen even when a missing field throws JSONException and skips the
                        // rest.
                        SPUtiles.setString(getActivity(),"LoginResult",result);
                        refreshLayout.setRefreshing(false);
                        try {
                            // Clearing first makes repeated refreshes replace the permissions
                            // rather than append to them; a reply whose organPermissionList holds
                            // two strings leaves integers with exactly those two.
                            SPApplication.integers.clear();
                            for (int i = 0; i < new JSONObject(result).getJSONArray("organPermissionList").length(); i++) {
                                SPApplication.integers.add((String) new JSONObject(result).getJSONArray("organPermissionList").get(i));
                            }
                            /**
                             * 保存token
                             */
                            SPUtiles.setString(getActivity(), "intoken", new JSONObject(result).getString("token"));
                            SPUtiles.setString(getActivity(), "appId", new JSONObject(result).getString("appId"));
                            SPUtiles.setString(getActivity(), "mchId", new JSONObject(result).getString("mchId"));
                            // Prefixing with an empty string always yields a String; a JSON null
                            // read through getString comes back as the text "null", which the
                            // check below rejects along with the empty string.
                            mchId = "" + new JSONObject(result).getString("mchId");
                            if(!mchId.equals("") && mchId != null && !mchId.equals("null")){
                                // The product list base address is rebuilt from the merchant id
                                // and saved under PROURL; when the id is empty or "null", the
                                // previous address stays in place.
                                Constants.PROLISTURL = "http://"+mchId+".shop.mallhost.example/";
                                SPUtiles.setString(getActivity(),"PROURL",Constants.PROLISTURL);
                            }
                            // Repeating the device login with the fresh token and appId triggers
                            // the ShopBean callback, which reloads the banner, grid and list.
                            initLogin();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void doFail(String request) {
                        // On failure only the spinner stops; stored credentials and shown data are
                        // left as they were.
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void initGrid(View view) {
        gridView = (MyGridView)view.findViewById(R.id.gridview);
        // The adapter receives mchId as it was read in initView.
        indexGAdapter = new IndexGAdapter(proContents,getActivity(),mchId);
        gridView.setAdapter(indexGAdapter);
    }

    private void initList(View view) {
        myListView = (MyListView) view.findViewById(R.id.mylistView);
        indexAdapter = new IndexAdapter(stringList, getContext(),1);
        myListView.setAdapter(indexAdapter);
    }

    private void initViewPager(View view) {
        aviewPager= (AutoScrollViewPager)view.findViewById(R.id.bviewpager);
        padapter = new ImagePagerAdapter(imageViews,dataUrl,getActivity());
        aviewPager.setAdapter(padapter);
        aviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Records whether the last drag went on to settle, so the idle state can tell a real
            // page change from a drag that went nowhere.
            boolean isScrolled=false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Only one indicator dot is lit at a time: the previously lit dot is reset, then
                // the dot at the same index as the page is lit. The dots are children of
                // relativeLayout in page order.
                if (mPreSelectedBt != null) {
                    mPreSelectedBt.setBackgroundResource(R.drawable.banner_no);
                }
                currentBt = (ImageView) relativeLayout.getChildAt(position);
                firstBt = (ImageView) relativeLayout.getChildAt(0);
                // Before any selection mPreSelectedBt is still null, so when another page is
                // chosen the first dot is cleared directly.
                if(position==0){
                    currentBt.setBackgroundResource(R.drawable.banner_up);
                }else{
                    firstBt.setBackgroundResource(R.drawable.banner_no);
                }
                currentBt.setBackgroundResource(R.drawable.banner_up);
                mPreSelectedBt = currentBt;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // 停在尾页且未滑动时回到首页，模拟无限循环
                        // A drag on the last page that never settles means the user pushed past
                        // the end; with four pages the current item is 3, so the pager jumps back
                        // to 0 to loop.
                        if (aviewPager.getCurrentItem() == aviewPager.getAdapter().getCount() - 1&&!isScrolled) {
                            aviewPager.setCurrentItem(0);
                        }

                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:// 拖动中
                        isScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 滑动了
                        isScrolled = true;
                        break;
                }
            }
        });

    }
    /**
     * Dot lit by the previous onPageSelected call; null until the first selection.
     */
    private ImageView mPreSelectedBt;
    private void initLogin() {
        Map<String, Object> params = new HashMap<>();
        // Credentials are sent only after a refresh login has stored an appId, and code and token
        // both carry the stored intoken; the device fields are always sent.
        if(!SPUtiles.getString(getActivity(),"appId").equals("")){
            params.put("code", SPUtiles.getString(getActivity(),"intoken"));
            params.put("appId", SPUtiles.getString(getActivity(),"appId"));
            params.put("token", SPUtiles.getString(getActivity(),"intoken"));
        }
        params.put("appVer", SPApplication.getAppVersionName());
        params.put("sysVer", DeviceUtils.getDeviceSDK());
        params.put("deviceType", 11);
        params.put("deviceId", SPApplication.pushService.getDeviceId());
        // The parameters are serialized to JSON as the request body; the reply arrives in
        // onLoadResultSuccess(ShopBean) with the flag loginMr.
        String data = new Gson().toJson(params);
        //json为String类型的json数据
        MediaType type = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(type, data);
        shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getLoginMrResult(body), "loginMr");
    }
    public void initPagerData() {
        // The dialog is built once, and touching outside it does not cancel it.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(),
                    loading, "正在处理...");
            /**
             * 点击界面的时候，无效
             */
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), loading);
        /**
         * 轮播图
         */
        proPresenter.loadData(getActivity(), new ListApi().getDataApi().getSlideResult(),"slides");
        Map<String, Object> map = new HashMap<>();
        // Asks for the first page only, with up to 50 entries, filtered by the current user's
        // type.
        map.put("pageIndex", "1");
        map.put("pageSize", "50");
        map.put("clientId","Meiruan");
        map.put("roles",AppContext.getContext().getUserType());
        proPresenter.loadData(getActivity(), new ListApi().getDataApi().getFeaResult(map),"features");
    }
    public void initListData(){
        /**
         * 商品列表
         */
        Map<String, Object> map1 = new HashMap<>();
        // First page of ten products; this reply, not slides or features, is the one that closes
        // the waiting dialog.
        map1.put("pageIndex", "1");
        map1.put("pageSize", "10");
        proPresenter.loadData(getActivity(), new ListApi().getDataApi().getListResult(map1),"list");

    }
    /**
     * 商城
     * @param result 返回结果
     */
    @Override
    public void onLoadResultSuccess(ProBean result) {
        // An empty slides reply leaves the current banner and dots untouched; a non-empty one
        // clears the dots and URLs before the adapter rebuilds them.
        if(result.getFlag().equals("slides")){
            if (result.getContent().size() > 0) {
                relativeLayout.removeAllViews();
                dataUrl.clear();
                padapter.setImage(getActivity(),result,dataUrl,relativeLayout);
            }
        }else if(result.getFlag().equals("features")){
            // Features always replace the grid contents, so an empty reply empties the grid;
            // lineView is shown here but never hidden.
            if(proContents.size()>0){
                proContents.clear();
            }
            if(result.getContent().size()>0){
                proContents.addAll(result.getContent());
                lineView.setVisibility(View.VISIBLE);
            }
            indexGAdapter.notifyDataSetChanged();
        }else if(result.getFlag().equals("list")){
            WaitDialog.dismiss(getActivity(), loading);
            bottomImg.setVisibility(View.VISIBLE);
            // The list is cleared on every reply, so an empty reply empties it, and the bottom
            // image is shown either way.
            stringList.clear();
            if(result.getContent().size()>0){
                stringList.addAll(result.getContent());
            }
            indexAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadObjectResultSuccess(ProObjectBean result) {

    }

    /**
     * 登录用户
     * @param result 返回结果
     */
    @Override
    public void onLoadResultSuccess(ShopBean result) {
        // Any non-null reply reloads the banner, grid and list whatever its flag, so a loginMr
        // reply reloads once and the userInfo reply it triggers reloads again.
        WaitDialog.dismiss(getActivity(), loading);
        if(result!=null){
            initPagerData();
            initListData();
            if(result.getFlag().equals("loginMr")) {
                // The dialog is shown again right after being dismissed, to cover the user info
                // request.
                WaitDialog.show(getActivity(), loading);
                startGetTokenServices();
                shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getGetProResult(),"userInfo");
            }else if(result.getFlag().equals("userInfo")){
                // Stores the user name from the user info reply as the nickname.
                SPUtiles.setString(getActivity(),"nickname",result.getContent().getUserName());
            }
        }
    }

    @Override
    public void onLoadListResultSuccess(ShopListBean result) {

    }

    @Override
    public void showLoading() {
        WaitDialog.show(getActivity(), loading);

    }

    @Override
    public void showEmpty() {
        WaitDialog.dismiss(getActivity(), loading);
        // Toasts appear only while the fragment is attached to an activity that is not finishing;
        // getActivity() returns null after detach.
        if (getActivity() != null && getActivity() instanceof Activity) {
            Activity activity = getActivity();
            if (!activity.isFinishing()) {
                Toast.makeText(getActivity(),"没有数据了",Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void showError() {
        WaitDialog.dismiss(getActivity(), loading);
        if (getActivity() != null && getActivity() instanceof Activity) {
            Activity activity = getActivity();
            if (!activity.isFinishing()) {
                Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The pager exists only after onCreateView, so auto-scroll runs only while the fragment is
        // resumed and is stopped in onPause.
        if(aviewPager != null) {
            aviewPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(aviewPager != null) {
            aviewPager.stopAutoScroll();
        }
    }

}
