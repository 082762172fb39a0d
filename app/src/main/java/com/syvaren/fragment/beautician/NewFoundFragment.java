/*
 * Shows a fragment that logs in, then builds up to three web pages as tabs from a server list.
 * When the view is created it makes a wait dialog and posts a JSON login through ShopPresenter.
 * The "loginMr" reply starts a background service and asks for a "features" list and "userInfo".
 * The features reply fills the shared fragments list, whose order is the page order, and sets up a
 * ViewPager whose radio tabs follow page changes both ways. Replies are routed by the flag string
 * given to loadData and read back from the result bean.
 */
package com.syvaren.fragment.beautician;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.DeviceUtils;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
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
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Both presenters attach to this one fragment, so ProBean replies and ShopBean replies arrive at
 * different overloads of onLoadResultSuccess.
 */
public class NewFoundFragment extends BaseFragment implements ProContract.View,ShopContract.View {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewFoundFragment.
     */
    public static NewFoundFragment newInstance(String param1, String param2) {
        NewFoundFragment fragment = new NewFoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // These arguments are read back into mParam1 and mParam2 in onCreate.
        fragment.setArguments(args);
        return fragment;
    }
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private RadioGroup radioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private TextView onlyText;
    private ImageView emptyPic;
    private ProPresenter proPresenter;
    private ShopPresenter shopPresenter;
    private WaitDialog loading=null;
    private WmdWebFragment wmdWebFragment1;
    private WmdWebFragment wmdWebFragment2;
    private WmdWebFragment wmdWebFragment3;
    /**
     * Pages in page-index order; filled only by a "features" reply, holding zero to three
     * WmdWebFragments, and read live by the adapter and both listeners.
     */
    private List<Fragment> fragments=new ArrayList<Fragment>();
    public NewFoundFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_new_found, container, false);
        // Only creates the wait dialog here; each result, empty and error callback later dismisses
        // it.
        showDialog();
        // init must run before initLogin, because the login call uses shopPresenter and its reply
        // touches views that init looks up.
        init(view);//初始化
        initLogin();//登录
        return view;
    }

    /**
     * 显示dialog
     */
    private void showDialog(){
        // The null check makes a recreated view reuse the existing dialog instead of building a
        // second one.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * 初始化界面
     */
    private void init(View view){
        proPresenter=new ProPresenter(getActivity());
        proPresenter.attachView(this);
        shopPresenter=new ShopPresenter(getActivity());
        shopPresenter.attachView(this);
        onlyText= (TextView) view.findViewById(R.id.onlyText);
        emptyPic= (ImageView) view.findViewById(R.id.emptyPic);
        radioGroup=(RadioGroup) view.findViewById(R.id.id_cost_radioGroup);
        radioButton1=(RadioButton)view.findViewById(R.id.id_cost_radio_first);
        radioButton2=(RadioButton)view.findViewById(R.id.id_cost_radio_second);
        radioButton3=(RadioButton)view.findViewById(R.id.id_cost_radio_third);
        // Checked before the listener is attached, so this does not call setCurrentItem while the
        // pager has no adapter.
        radioButton1.setChecked(true);
        viewPager=(ViewPager) view.findViewById(R.id.id_cost_viewPager);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.id_cost_radio_first:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.id_cost_radio_second:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.id_cost_radio_third:
                        // With two entries the second one sits behind button 3 at page index 1
                        // (button 2 is hidden); with three entries button 3 maps to page 2.
                        if(fragments.size() ==2){
                            viewPager.setCurrentItem(1);
                        }else{
                            viewPager.setCurrentItem(2);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 登录
     */
    private void initLogin() {
        Map<String, Object> params = new HashMap<String, Object>();
        // With no stored appId only the app and device fields are sent; otherwise "code" and
        // "token" both carry the same stored "intoken" value.
        if(!SPUtiles.getString(getActivity(),"appId").equals("")){
            params.put("code",SPUtiles.getString(getActivity(),"intoken"));
            params.put("appId", SPUtiles.getString(getActivity(),"appId"));
            params.put("token",SPUtiles.getString(getActivity(),"intoken"));
        }
        params.put("appVer", SPApplication.getAppVersionName());
        params.put("sysVer",  DeviceUtils.getDeviceSDK());
        params.put("deviceType", 11);
        params.put("deviceId", SPApplication.pushService.getDeviceId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, strEntity);
        // The "loginMr" flag sends the reply to the matching branch of
        // onLoadResultSuccess(ShopBean).
        shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getLoginMrResult(body), "loginMr");
    }


    @Override
    public void onLoadResultSuccess(ProBean result) {
        WaitDialog.dismiss(getActivity(),loading);
        // Only the "features" flag fills pages, but the adapter and page listener below are set up
        // for any flag.
        if(result.getFlag().equals("features")){
            if(result.getContent().size() > 0){
                // A single entry shows its name as a plain title with the tabs hidden, and gives
                // one page.
                if(result.getContent().size() ==1){
                    radioGroup.setVisibility(View.GONE);
                    onlyText.setText(result.getContent().get(0).getName());
                    onlyText.setVisibility(View.VISIBLE);
                    wmdWebFragment1= WmdWebFragment.newInstance("",result.getContent().get(0).getPageUrl());
                    fragments.add(wmdWebFragment1);
                }else if(result.getContent().size() ==2){
                    radioButton1.setText(result.getContent().get(0).getName());
                    wmdWebFragment1= WmdWebFragment.newInstance("",result.getContent().get(0).getPageUrl());
                    fragments.add(wmdWebFragment1);
                    radioButton2.setVisibility(View.GONE);
                    radioButton3.setText(result.getContent().get(1).getName());
                    wmdWebFragment3= WmdWebFragment.newInstance("",result.getContent().get(1).getPageUrl());
                    fragments.add(wmdWebFragment3);
                }else if(result.getContent().size() ==3){
                    radioButton1.setText(result.getContent().get(0).getName());
                    wmdWebFragment1= WmdWebFragment.newInstance("",result.getContent().get(0).getPageUrl());
                    fragments.add(wmdWebFragment1);
                    radioButton2.setText(result.getContent().get(1).getName());
                    wmdWebFragment2= WmdWebFragment.newInstance("",result.getContent().get(1).getPageUrl());
                    fragments.add(wmdWebFragment2);
                    radioButton3.setText(result.getContent().get(2).getName());
                    wmdWebFragment3= WmdWebFragment.newInstance("",result.getContent().get(2).getPageUrl());
                    fragments.add(wmdWebFragment3);
                }

                // When the stored mchId is the text "null", the fixed title and empty picture
                // replace the tabs, though the pages just added stay in fragments.
                if(SPUtiles.getString(getActivity(),"mchId").equals("null")){
                    onlyText.setText("商城");
                    onlyText.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                    emptyPic.setVisibility(View.VISIBLE);
                }
            }else{
                onlyText.setText("商城");
                onlyText.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.GONE);
                emptyPic.setVisibility(View.VISIBLE);
            }
        }
        // The adapter reads fragments on each call rather than taking a copy, so its count is
        // whatever the list holds when the pager asks.
        mAdapter=new FragmentPagerAdapter(getFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return fragments.get(arg0);
            }
        };

        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Reverses the tab mapping: page 1 checks button 3 when there are two pages and
                // button 2 when there are three.
                if(arg0 ==0){
                    radioButton1.setChecked(true);
                }else if(arg0 ==1){
                    if(fragments.size()==2){
                        radioButton3.setChecked(true);
                    }else{
                        radioButton2.setChecked(true);
                    }
                }else if(arg0 ==2){
                    radioButton3.setChecked(true);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // Keeps every page alive off screen, so a swipe does not rebuild its web content;
        // ViewPager raises values below 1 to 1 when the list is empty.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    public void onLoadObjectResultSuccess(ProObjectBean result) {
        // Object results only close the dialog; no page or tab state changes.
        WaitDialog.dismiss(getActivity(),loading);
    }

    @Override
    public void onLoadResultSuccess(ShopBean result) {
        WaitDialog.dismiss(getActivity(),loading);
        if(result !=null){
            // A successful login starts the token service, then sends two requests whose replies
            // come back as "features" and "userInfo".
            if(result.getFlag().equals("loginMr")){
                startGetTokenServices();
                Map<String, Object> map=new HashMap<String, Object>();
                // The features request is scoped by the stored mchId and the current user type.
                map.put("mchId", SPUtiles.getString(getActivity(),"mchId"));
                map.put("role", AppContext.getContext().getUserType() );
                proPresenter.loadData(getActivity(),new ListApi().getDataApi().getComResult(map),"features");
                shopPresenter.loadData(getActivity(),new ShopApi().getShopApi().getGetProResult(),"userInfo");
            } else if(result.getFlag().equals("userInfo")){
                // The server user name is stored under "nickname" for other screens to read.
                SPUtiles.setString(getActivity(),"nickname",result.getContent().getUserName());//保存用户名
            }
        }
    }

    @Override
    public void onLoadListResultSuccess(ShopListBean result) {
        // List results only close the dialog.
        WaitDialog.dismiss(getActivity(),loading);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showEmpty() {
        // An empty reply closes the dialog but leaves the pager without an adapter, since only the
        // ProBean callback sets one.
        WaitDialog.dismiss(getActivity(),loading);
    }

    @Override
    public void showError() {
        // On error the dialog is closed and nothing is retried.
        WaitDialog.dismiss(getActivity(),loading);
    }

    /**
     * 开启后台服务
     */
    public void startGetTokenServices(){
        // Called on each "loginMr" reply; if the service is already running, Android delivers
        // another start command to it.
        Intent intent=new Intent(getActivity(), GetMessServices.class);
        getActivity().startService(intent);
    }
}
