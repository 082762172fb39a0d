/*
 * Builds the beautician's "mine" screen: it fills the header from the logged-in user object and
 * routes each row click to another screen, a dialog, a share or logout. onCreateView registers the
 * WeChat API before init wires the views, so api is ready before any click arrives. The logout
 * paths share one order: mark the user as logged out, persist that state, drop cached shop rows,
 * unbind the device, clear the app context, clear web cookies and then open a login screen while
 * finishing the host activity. A granted permission with request code 1 renders the shop QR code
 * into an overlay that a tap hides again.
 */
package com.syvaren.fragment.beautician;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.CodeActivity;
import com.syvaren.activity.FoundActivity;
import com.syvaren.activity.WebTestActivity;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.activity.mine.AboutActivity;
import com.syvaren.activity.mine.FeedbackActivity;
import com.syvaren.activity.mine.ModifyPasswordActivity;
import com.syvaren.activity.mine.SettingActivity;
import com.syvaren.activity.mine.UserInfoActivity;
import com.syvaren.activity.probation.LoginProbationActivity;
import com.syvaren.activity.today.MineActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.MPermissionsFragment;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself, so every clickable view set up in init passes through onClick and is told
 * apart by its view id.
 */
public class MineFragment extends MPermissionsFragment implements View.OnClickListener {

    private View mView;
    private ImageView navIcon, codeImage;
    private CircleImageView headImage;
    /**
     * Title shown on the web page card shared to WeChat from sendToWx.
     */
    private static final String RECOMMEND_TITEL = "我向您推荐【美业最专业、最智能化店务系统】，点击即可下载！";
    private static final String RECOMMEND_URL = "http://www.salonapp.example";

    /**
     * Read once in init and used again in onResume; it must be non-null because init dereferences
     * it without a check.
     */
    private UserInfoVO userInfo;
    /**
     * Read from shared preferences in init; the QR code button and permissionSuccess both depend
     * on it.
     */
    private String mchId;

    /**
     * Overlay holding the QR image; permissionSuccess shows it and tapping it hides it.
     */
    private RelativeLayout codeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in mView so that freshenUserInfoTask can call init on it again
        // after a refresh.
        mView = inflater.inflate(R.layout.fragment_beautician_mine,container,false);
        regToWx();
        init(mView);
        return mView;
    }

    private void init(View view) {


        // The test entry is shown only when the configured domain contains "mt"; in every other
        // case it is removed from the layout.
        if (GlobalConstant.DOMAIN.contains("mt")){
            view.findViewById(R.id.id_mine_test).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.id_mine_test).setVisibility(View.GONE);
        }

        navIcon = (ImageView)view.findViewById(R.id.nav_icon);
        navIcon.setOnClickListener(this);

        codeImage = (ImageView)view.findViewById(R.id.codeImage);
        mchId = SPUtiles.getString(getActivity(), "mchId");

        userInfo = AppContext.getContext().getUserVO();

        codeLayout = (RelativeLayout)view.findViewById(R.id.codeLayout);
        codeLayout.setOnClickListener(this);
        view.findViewById(R.id.id_mine_layout).setOnClickListener(this);
        view.findViewById(R.id.id_mine_modifyPsw).setOnClickListener(this);
        view.findViewById(R.id.id_mine_feedback).setOnClickListener(this);
        view.findViewById(R.id.id_mine_about).setOnClickListener(this);
        view.findViewById(R.id.id_mine_logout).setOnClickListener(this);
        view.findViewById(R.id.id_mine_recommend).setOnClickListener(this);
        view.findViewById(R.id.id_mine_setting).setOnClickListener(this);
        view.findViewById(R.id.id_mine_change).setOnClickListener(this);
        view.findViewById(R.id.id_mine_code).setOnClickListener(this);
        view.findViewById(R.id.id_mine_shop).setOnClickListener(this);
        view.findViewById(R.id.id_mine_test).setOnClickListener(this);

        headImage = (CircleImageView)view.findViewById(R.id.id_mine_image);
        // The current time is appended as a query string so the URL differs on every load and the
        // image cache cannot serve an old avatar; a failed load falls back to the default head
        // drawable.
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);
        TextView name = (TextView)view.findViewById(R.id.id_mine_name);
        name.setText(userInfo.username);
        TextView num = (TextView)view.findViewById(R.id.id_mine_num);
        // The account label is the fixed prefix followed by the login name.
        num.setText("帐号:"+userInfo.loginname);
        TextView type = (TextView)view.findViewById(R.id.id_mine_type);
        type.setText(userInfo.positionname);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar with a fresh timestamp whenever the fragment resumes, so a photo
        // changed on another screen shows up on return.
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);
    }

    /**
     * 退出当前帐号
     */
    private void logout() {
        SharedPreferences sp = getActivity().getSharedPreferences("logonContext", Context.MODE_PRIVATE);
        final SPApplication app = (SPApplication)getActivity().getApplication();
        // The logged-out flag is set on the application before the logon context is saved, so the
        // persisted copy records the logout.
        app.setHasLogon(AppConst.HasLogonStatus.NO.getId());
        AppHelper.saveLogonContext(app.getLogonContext(), sp, getActivity());
        // Cached shop rows are dropped so the next account does not see them; a DbException is
        // only printed and logout carries on.
        try {
            if (AppContext.getContext().getDatabase() != null) {
                AppContext.getContext().getDatabase().dropTable(ShopContent.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Trial accounts, whose isTry equals the YES id, go back to the trial login screen; a
        // blank or other value takes the full gotoLoginPage path, which also unbinds the push
        // account and clears cookies.
        if(!StringUtil.isBlank(app.getIsTry()) && app.getIsTry().equals(AppConst.HasLogonStatus.YES.getId())){
            unbindToken();
            app.clearContext();
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginProbationActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            getActivity().finish();
        }else{
            gotoLoginPage();
        }
    }

    //注销devicetoken
    private void unbindToken() {
        // Fire-and-forget: the token is read when the method is called and the server's reply is
        // ignored on success and on failure. Both callers call it before clearContext.
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.UNBIND_TOKEN, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
            }

            @Override
            public void doFail(String request) {
            }
        });
    }

    private void gotoLoginPage() {
        // Unbinding from the push service is asynchronous; the outcome is only logged and does not
        // hold up the rest of the logout.
        SPApplication.pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("onSuccess", "解绑成功" + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.e("onFailed", "解绑失败" + s);
            }
        });
        SPApplication app = (SPApplication)getActivity().getApplication();
        unbindToken();
        app.clearContext();
        // Clearing this flag marks the user as logged out in shared preferences.
        SPUtiles.setBoolean(getActivity(),"isLogin",false);

        // Below Lollipop the older cookie methods are used; from Lollipop on, the versions that
        // take a callback are used, here with empty callbacks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        }

        Intent intent = new Intent();

        // The login screen receives the action_account string under the "action" extra.
        String actionStr = getResources().getString(R.string.action_account);
        //要跳转的页面和跳转的页面需要传递的数据
        intent.putExtra("action", actionStr);

        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_mine_layout: {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.nav_icon:
                getActivity().finish();
                break;
            case R.id.id_mine_change: {
                // Finishes every tracked activity except MineActivity instances; logout then
                // finishes the activity that hosts this fragment itself.
                for (Activity activity : BaseActivity.activityList) {
                    if (!(activity instanceof MineActivity)) {
                        activity.finish();
                    }
                }
                logout();
            }
            break;

            case R.id.id_mine_modifyPsw: {
                Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.id_mine_recommend:
                // Without WeChat installed the user gets a toast and the share dialog never opens.
                if (!this.api.isWXAppInstalled()) {
                    AppToast.show("未安装微信");
                    return;
                }
                sendToWx();
                break;
            case R.id.id_mine_setting: {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
            break;
                case R.id.id_mine_feedback: {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.id_mine_shop:{
                Intent intent = new Intent(getActivity(), FoundActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.id_mine_code:{
                // A shop counts as opened only when mchId is non-null, non-empty and not the
                // literal text "null"; otherwise the user is told no QR code can be made and is
                // sent to the merchant registration web page.
                if(mchId != null && !mchId.equals("") && !mchId.equals("null")){
                    Intent intent = new Intent(getActivity(),CodeActivity.class);
                    intent.putExtra("mchId",mchId);
                    getActivity().startActivity(intent);
                }else {
                    Toast.makeText(getActivity(),"你还没开通店铺，二维码无法生成！",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), WmdWebActivity.class);
                    // "No" in isShare is passed on to the web screen, which opens the registration
                    // address given in url.
                    intent.putExtra("isShare","No");
                    intent.putExtra("url","http://shop.storefront.example/register/merchant/index");
                    getActivity().startActivity(intent);
                }
            }break;
            case R.id.id_mine_about: {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.id_mine_test:{
                Intent intent = new Intent(getActivity(), WebTestActivity.class);
                startActivity(intent);
            }break;
            case R.id.id_mine_logout:
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("提示")
                        .setMessage("您确定要退出美软吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; cancelling just dismisses the
                                // dialog. It follows the same sequence as the switch-account row.
                                for (Activity activity : BaseActivity.activityList) {
                                    if (!(activity instanceof MineActivity)) {
                                        activity.finish();
                                    }
                                }
                                logout();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alert.show();
                break;
            case R.id.codeLayout:
                // Tapping the overlay hides it again after permissionSuccess has shown it.
                codeLayout.setVisibility(View.GONE);
                break;

        }
    }

    //返回code
    public Bitmap createCode(String msg) {
        // Encodes msg as a 500 by 500 pixel QR matrix and turns it into a bitmap; when encoding
        // throws WriterException, the error is printed and null is returned.
        MultiFormatWriter mFormatWriter = new MultiFormatWriter();
        Bitmap mBitmap = null;
        try {
            BitMatrix mMatrix = mFormatWriter.encode(msg, BarcodeFormat.QR_CODE, 500, 500);
            BarcodeEncoder mEncoder = new BarcodeEncoder();
            mBitmap = mEncoder.createBitmap(mMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    private void regToWx() {
        // The API object is created and registered under the same app id; the share code relies on
        // api being set here.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Assigned in regToWx from onCreateView, so it is non-null by the time any click handler uses
     * it.
     */
    private IWXAPI api;
    private void sendToWx() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://m.salonapp.example/download.htm";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = RECOMMEND_TITEL;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction tag lets replies be matched to this request; see buildTransaction.
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        // 推荐app
        AlertDialog imageDialog = new AlertDialog.Builder(getActivity())
                .setItems(new String[] {"分享到微信会话", "分享到微信朋友圈"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Item 0 sends to a chat and item 1 to the timeline. The request
                                // object is built once and captured by the listener, which sets
                                // only its scene before sending.
                                if(item == 0) {
                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                    api.sendReq(req);
                                }else if(item == 1){
                                    // Timeline sharing needs a newer WeChat API level; below the
                                    // compared constant, the user is asked to update WeChat and
                                    // nothing is sent.
                                    if (api.getWXAppSupportAPI() < 0x21020001) {
                                        AppToast.show("微信版本4.2以上支持，请更新微信版本");
                                    } else {
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        api.sendReq(req);
                                    }
                                }
                            }
                        }).create();
        imageDialog.show();
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" at 12345 ms gives
        // "webpage12345"; a null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void freshenUserInfoTask() {
        String token = AppContext.getContext().getToken();
        // Asks the server for fresh user data and, on success, stores it before checking the
        // account type; failures are ignored.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.FRESHEN_USER_INFO, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                saveLoginInfo(result);
                String userType = AppContext.getContext().getUserType();
                // Only the six listed user types may keep using this screen; each is compared
                // against the type held in AppContext after saveLoginInfo has run.
                if(userType.equals(AppConst.UserType.Master.getId())
                        || userType.equals(AppConst.UserType.Amaldar.getId())
                        || userType.equals(AppConst.UserType.Manager.getId())
                        || userType.equals(AppConst.UserType.Beautician.getId())
                        || userType.equals(AppConst.UserType.Consultant.getId())
                        || userType.equals(AppConst.UserType.Reception.getId())) {
                    // Rebinds the whole screen on the existing root view, so the name, account,
                    // position and avatar pick up the refreshed data.
                    init(mView);
                } else {
                    // Unsupported account types get a toast, have their context cleared and are
                    // sent to the login screen.
                    AppToast.show("美软当前版本暂不支持您的账号类型,请更换帐号或者联系客服");
                    SPApplication app = (SPApplication)getActivity().getApplication();
                    app.clearContext();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void doFail(String request) {
            }
        });
    }

    /**
     * Stores the refreshed user and marks the session as logged in, then persists it the same way
     * logout does. A JSONException only prints the error, leaving the earlier user data in place.
     */
    private void saveLoginInfo(String result) {
        try {
            SPApplication app = (SPApplication)getActivity().getApplication();
            JSONObject json = new JSONObject(result);
            // getString followed by a new parse accepts the field whether it holds nested JSON or
            // JSON text, because the JSON library turns a nested object into its text.
            String userInfo = json.getString("userInfo");
            app.setUserInfo(new JSONObject(userInfo));
            app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
            SharedPreferences sp = getActivity().getSharedPreferences("logonContext", Context.MODE_PRIVATE);
            AppHelper.saveLogonContext(app.getLogonContext(), sp, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //重写权限返回方法
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Only request code 1 leads to any action here; every other granted code is passed to the
        // parent and otherwise ignored.
        switch (requestCode){
            case 1:
                // The QR payload is an https address whose first host label is the merchant id, so
                // mchId "42" encodes a link beginning with "42." followed by the shop domain.
                codeImage.setImageBitmap(createCode("https://"+mchId+".shop.storefront.example/"));
                codeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
