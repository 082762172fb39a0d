/*
 * Shows one chat conversation and lets the user reply with text, photos, voice clips, videos or
 * filled-in templates. Messages for the Intent's chatId are read from the local database first and
 * then refreshed by a polling request. Messages pushed over the shared hub connection arrive
 * through handler. Every server call goes through ShopPresenter and comes back in
 * onLoadResultSuccess or onLoadListResultSuccess with a flag string; the field message keeps the
 * flag of the latest request for showEmpty and showError. Media is sent in steps: sendInfo uploads
 * the file, the upload_* result calls initSend with the returned URL, and the "send" result stores
 * the new message in the database and in shopContents, the list InfoAdapter shows.
 */
package com.syvaren.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.adapter.InfoChildAdapter;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.help.Constants;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ShopPresenter;
import com.microsoft.signalr.Action1;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.OnClosedCallback;
import com.microsoft.signalr.Subscription;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.DateUtils;
import com.syvaren.utils.MediaPlayerManager;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.view.ImagePopWindow;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.webutils.BridgeWebView;
import com.syvaren.vo.ChatBean;
import com.syvaren.vo.InfoChildVo;
import com.syvaren.vo.ModeBean;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 消息详述page
 */
public class InfoActivity extends BaseActivity implements ShopContract.View {

    /**
     * File of the most recent recording; start sets it once the recorder has started, and stop
     * uploads it.
     */
    private File audioFile;//语音录制
    /**
     * Non-null from start until it is released by stop, the cancel path in the touch handler, the
     * recorder's error listener or onDestroy.
     */
    private MediaRecorder mediaRecorder;//语音录制
    /**
     * True only while the recorder is running; stop and onDestroy check it before calling stop on
     * the recorder.
     */
    private boolean isRecording;//语音录制
    /**
     * Shared by the recording indicator and the voice rows of InfoAdapter. Binding a row, the
     * voice button's press and move handling, and a permission grant each replace it with the
     * drawable they have just set.
     */
    private AnimationDrawable animationDrawable;//语音录制
    /**
     * True while the finger rests over the indicator icon; releasing then cancels the clip instead
     * of sending it.
     */
    private boolean isSound;
    /**
     * Bounds of soundImage, captured on the first press while top is still zero or less and
     * compared with the touch point while the finger moves.
     */
    private int top;//语音录制
    private int left;//图标位置
    private int bottom;
    private int right;

    /**
     * Recording indicator; while the finger moves its image switches between the sound animation
     * and the cancel animation.
     */
    private ImageView soundImage;//语音录制

    private ListView listView;
    private ExtendedEditText editContext;
    private ImageView voiceImage;
    private Button voiceBtn;
    private ImageView morelogo;
    private ImageView linklogo;
    private ImageView back;
    private GridView gridView;
    private TextView overContext;

    private CheckPermission checkPermission;
    private ImagePopWindow imagePopWindow;
    private DbUtils dbUtils;
    private InfoAdapter infoAdapter;

    /**
     * Messages of this chat, ordered by id, and the list InfoAdapter was built with. After the
     * adapter exists the list is only cleared and refilled, never replaced, so the adapter keeps
     * seeing it.
     */
    private List<ShopContent> shopContents = new ArrayList<>();//数据源
    /**
     * Tiles of the "more" grid: two fixed tiles, followed by one tile for each template whose
     * usage is 2.
     */
    private List<InfoChildVo> infoChildVos = new ArrayList<>();//数据源
    /**
     * Fields of the template being filled in; ModeAdapter writes each entry's value, and confirm
     * requires every value to be non-empty.
     */
    private List<ShopContent> strings =new ArrayList<>();//数据源
    /**
     * Templates behind the extra grid tiles, in the same order as the tiles that follow the two
     * fixed ones.
     */
    private List<ShopContent> shopContents2=new ArrayList<>();//数据源

    private InfoChildAdapter infoChildAdapter;
    /**
     * Latest text of the input box, kept up to date by its text watcher.
     */
    private String infoContext;//发送的值
    private ModeAdapter stringAdapter;

    private ListView itemList;
    private View view;

    private ImageView closeImage;
    private TextView titleName;
    private TextView titleTime;
    private RelativeLayout linearLayout;

    /**
     * Message type of the latest initSend call; the "send" result copies it onto the stored
     * message. It stays -1 until something is sent.
     */
    private int sendKind=-1;
    private TextView titleContext;
    private TextView textName;
    /**
     * Taken from the Intent. The literal text "null" means no chat exists yet, and the "chatId",
     * "send" and "sendMode" results replace it with the server's value.
     */
    private String chatId;
    /**
     * Id of the last sent message as returned by the server, used to build its local copy.
     */
    private String msgId;
    /**
     * Creation time and content of the pending send, kept until the result arrives so that the
     * local copy shows what was sent.
     */
    private String sendTime;
    private String sendContent;
    /**
     * Id of the message whose deletion is pending; the "delete" result removes the row with this
     * id from the database.
     */
    private String deleteId;
    private Button confirmBtn;

    /**
     * videoFile and thumbFile are set in onResume; videoPath keeps the uploaded video's URL while
     * the thumbnail upload runs.
     */
    private File videoFile;
    private String videoPath;
    private String thumbPath;
    private File thumbFile;
    /**
     * In start this first holds the cache directory and then the full path of the new recording;
     * the "upload_audio" result opens that path to measure the clip.
     */
    private String path;

    /**
     * Delay before the next poll: -1 for an immediate first poll, 10000 ms between later ones.
     */
    private int time;
    /**
     * Flag of the request started most recently. The same text is passed to ShopPresenter with the
     * request, the result handlers compare getFlag() with these values, and the error callbacks
     * pick their toast by it.
     */
    private String message;
    private ShopPresenter shopPresenter;
    /**
     * Set in onDestroy, so a poll runnable that still runs returns without making a request.
     */
    private boolean destroyed;
    /**
     * Registration of this screen's "NewMsg" handler on the shared hub connection; onDestroy
     * removes it.
     */
    private Subscription newMsgSubscription;
    /**
     * Receives messages pushed over the hub connection (what == 2) on the main thread. Every
     * message that has a chatId is saved to the database, but it is appended to the screen only
     * when it belongs to this chat and this activity is in the foreground.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    // Messages with what 2 are only sent by the hub handler in initUpdate(String),
                    // so msg.obj is always a ShopContent here.
                    if (((ShopContent)msg.obj).chatId!=null) {
                        try {
                            AppContext.getContext().getDatabase().saveOrUpdate(((ShopContent) msg.obj));
                            if (((ShopContent) msg.obj).chatId.equals(chatId) && HttpClientBase.isForeground(InfoActivity.this, "com.syvaren.activity.InfoActivity")) {
                                boolean flag = false;
                                if (shopContents == null) {
                                    AppToast.show("数据异常，请重新加载");
                                    break;
                                } else {
                                    // An id that is already in the list, for example one added by
                                    // a poll or by this screen's own send, is not added a second
                                    // time.
                                    for (int i = 0; i < shopContents.size(); i++) {
                                        if (shopContents.get(i).id.equals(((ShopContent) msg.obj).id)) {
                                            flag = true;
                                        }
                                    }
                                    if (!flag) {
                                        shopContents.add(((ShopContent) msg.obj));
                                        infoAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            SPApplication.hubConnection.start().blockingAwait();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Single wait dialog for the screen. It is created in showDialog before any request, and
     * WaitDialog.show and dismiss are called on it around each request.
     */
    private WaitDialog loading=null;
    /**
     * Used only to read the length of a recorded clip before it is sent.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView needs the content view first, because it looks up every widget. checkPermission
        // is created afterwards and is first used from the photo chooser.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initView();
        // The permission request made from imageChooseItem reports back here. On success the
        // camera opens through CropImageUtils, and the photo comes back in onActivityResult.
        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess() {
                CropImageUtils.getInstance().takePhoto(InfoActivity.this);
            }

            @Override
            public void negativeButton() {
                Toast.makeText(InfoActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void initView() {
        // Creates the wait dialog first, because initUpdate and initMode, called later in this
        // method, show it.
        showDialog();
        titleContext=(TextView)findViewById(R.id.title_context);
        overContext=(TextView)findViewById(R.id.over_context);
        confirmBtn=(Button)findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);
        linearLayout=(RelativeLayout)findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(this);
        titleName=(TextView)findViewById(R.id.title_name);
        titleTime=(TextView)findViewById(R.id.time);
        closeImage=(ImageView)findViewById(R.id.close_image);
        soundImage=(ImageView)findViewById(R.id.sound_voice);
        closeImage.setOnClickListener(this);
        itemList=(ListView)findViewById(R.id.itemList);
        // Flag 0 keeps each field's input visible; the list stays empty until showData fills
        // strings.
        stringAdapter=new ModeAdapter(strings,this,0);
        itemList.setAdapter(stringAdapter);
        // Stored for the poll, the sends and the push handler; the database query below reads the
        // extra again.
        chatId=getIntent().getStringExtra("chatId");
        back=(ImageView)findViewById(R.id.navBack);
        textName=(TextView)findViewById(R.id.head_title);
        view=(View)findViewById(R.id.view);
        listView=(ListView)findViewById(R.id.listView);
        voiceImage=(ImageView)findViewById(R.id.voice);
        editContext=(ExtendedEditText)findViewById(R.id.edit_context);
        //长按说话
        voiceBtn=(Button)findViewById(R.id.edit_voice);
        morelogo=(ImageView)findViewById(R.id.morelogo);
        linklogo=(ImageView)findViewById(R.id.linklogo);
        gridView=(GridView)findViewById(R.id.gridview);

        // The first two grid tiles are fixed; template tiles are appended after them when the
        // "template" list arrives.
        InfoChildVo infoChildVo1=new InfoChildVo();
        infoChildVo1.imageId=R.drawable.shooting_icon;
        InfoChildVo infoChildVo2=new InfoChildVo();
        infoChildVo1.titleName="图片照相";
        infoChildVo2.imageId=R.drawable.video_icon;
        infoChildVo2.titleName="视频录制";
        infoChildVos.add(infoChildVo1);
        infoChildVos.add(infoChildVo2);
        // The grid adapter also receives the template list, which onLoadListResultSuccess fills
        // later.
        infoChildAdapter=new InfoChildAdapter(infoChildVos,this, shopContents2);
        gridView.setAdapter(infoChildAdapter);

        back.setOnClickListener(this);
        morelogo.setOnClickListener(this);
        voiceImage.setOnClickListener(this);
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing the voice button starts a recording through Accessibility, which checks
                // permissions first.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Accessibility();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //滑到图标区域时松手取消发送
                        if (event.getX() > left && event.getX() < right && 0 - event.getY() > top && 0 - event.getY() < bottom) {
                            soundImage.setImageResource(R.drawable.button_play_close);
                            isSound=true;
                        } else {
                            soundImage.setImageResource(R.drawable.button_play_sound);
                            isSound=false;
                        }
                        // setImageResource installs a new drawable, so the animation is fetched
                        // again after each switch before it is started.
                        animationDrawable = (AnimationDrawable) soundImage.getDrawable();
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                        break;
                    // With no recorder, for example when the press only opened the permission
                    // dialog, releasing does nothing.
                    case MotionEvent.ACTION_UP:
                        if (mediaRecorder != null) {
                            // On a cancel, the animation is stopped and hidden and the recorder is
                            // released. stop() is not called on this path, so sendInfo is not
                            // reached and nothing is uploaded.
                            if (isSound){
                                animationDrawable.stop();
                                soundImage.setVisibility(View.GONE);
                                try {
                                    mediaRecorder.stop();
                                } catch (Exception e) {
                                }
                                mediaRecorder.release();
                                mediaRecorder = null;
                                isRecording = false;
                            }else {
                                stop();
                            }
                        }
                        break;
                }
                // Returning true keeps the button receiving the move and up events of the same
                // gesture.
                return true;
            }
        });
        linklogo.setOnClickListener(this);

        // The presenter must be attached before any of the loads below, since their results come
        // back to this view.
        shopPresenter=new ShopPresenter(this);
        shopPresenter.attachView(this);
        // The nickname extra, when present, becomes the screen title.
        if (getIntent().getStringExtra("fromUserNickName")!=null){
            textName.setText(getIntent().getStringExtra("fromUserNickName"));
        }

        try {
            dbUtils=AppContext.getContext().getDatabase();
            // Local messages of this chat are shown at once, ordered by id, before any network
            // reply. An exception leaves the list empty and is only printed.
            shopContents= dbUtils.findAll(Selector.from(ShopContent.class).where("chatId","=",getIntent().getStringExtra("chatId")).orderBy("id"));
            initTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null query result is replaced with an empty list, so the adapter and later add calls
        // always have a list.
        if (shopContents == null) {
            shopContents = new ArrayList<>();
        }
        infoAdapter=new InfoAdapter(shopContents,this);
        listView.setAdapter(infoAdapter);

        // Switches the "more" icon to the send icon while the text holds any non-space character;
        // updateUi recognises that icon and sends the text.
        editContext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                infoContext=s.toString();
                if (isTextUtil(infoContext)){
                    morelogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.send_bg_icon));
                }else {
                    morelogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.more_icon));
                }
            }
        });
        // The chatId extra must be present. Without a chat, the server is first asked for one by
        // openid and polling starts when the "chatId" result arrives; otherwise polling starts
        // now.
        if (getIntent().getStringExtra("chatId").equals("null")){
            WaitDialog.show(this,loading);
            initData(getIntent().getStringExtra("openid"));
        }else {
            initUpdate(false);
        }
        // Loads the template list that fills the extra grid tiles.
        initMode();

        // The hub listener is registered after onCreate returns, by posting to the main thread's
        // queue; the same call is repeated once if the first one throws.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    initUpdate(SPUtiles.getString(InfoActivity.this,"accessToken"));
                } catch (Exception e) {
                    initUpdate(SPUtiles.getString(InfoActivity.this,"accessToken"));
                }
            }
        });
    }

    private void showDialog() {
        // The dialog is created once and reused for every request on this screen.
        if (loading==null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
    }

    private void initMode() {
        WaitDialog.show(this,loading);
        Map<String,Object> map=new HashMap<>();
        // Requests the first page of up to 20 templates; the list comes back with the "template"
        // flag.
        map.put("startPage",1);
        map.put("pageSize",20);
        message="template";
        shopPresenter.loadObjectData(this, new ShopApi().getShopApi().getTelistResult(map),message );
    }

    /**
     * The reply, flagged "chatId", carries the chat for this openid and starts polling.
     */
    private void initData(String openId) {
        Map<String,Object> map=new HashMap<>();
        map.put("openId",openId);
        message="chatId";
        shopPresenter.loadData(this,new ShopApi().getShopApi().getChatResult(map),message);
    }

    /**
     * Sets isShow on each message. The first message always shows its time; later ones show it
     * only when created more than five minutes after the one before. With 10:00:00 followed by
     * 10:05:01, subtracting five minutes gives 10:00:01, which is later than 10:00:00, so the time
     * shows; at exactly 10:05:00 it does not. A parse error ends the loop and leaves the remaining
     * flags as they were.
     */
    private void initTime() {
        try {
            for (int i=0;i<shopContents.size();i++){
                if (i==0){
                    shopContents.get(i).isShow=true;
                }else {
                    if ((DateUtils.stringToLong(shopContents.get(i).createTime, "yyyy-MM-dd HH:mm:ss") - 5 * 60 * 1000) > DateUtils.stringToLong(shopContents.get(i - 1).createTime, "yyyy-MM-dd HH:mm:ss")) {
                        shopContents.get(i).isShow=true;
                    } else {
                        shopContents.get(i).isShow=false;
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Polls the message list. false polls at once behind the wait dialog; true waits 10 s and
     * hides the dialog. Only a "curmessage" reply with at least one message schedules the next
     * poll, so an empty reply or a failure stops the loop until delete or the "chatId" result
     * calls this again.
     */
    private void initUpdate(boolean inflag) {
        if (inflag){
            time=10000;
            WaitDialog.dismiss(this,loading);
        }else {
            time=-1;
            WaitDialog.show(this,loading);
        }
        // Posted on handler so that onDestroy's removeCallbacksAndMessages drops a poll that has
        // not run yet; destroyed covers a runnable that is already running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Map<String,Object> map=new HashMap<>();
                // Asks for up to 100 messages of this chat, with byAsc false, from a fixed start
                // value.
                map.put("start","2016-01-12");
                map.put("byAsc",false);
                map.put("flags",0);
                map.put("client",0);
                map.put("chatId",chatId);
                map.put("count",100);
                message="curmessage";
                shopPresenter.loadObjectData(InfoActivity.this,new ShopApi().getShopApi().getMsResult(map),message);
            }
        },time);
    }

    /**
     * Posts one message. A String is sent as the content unchanged; any other object, such as the
     * audio or video map, is serialized to JSON text with fastjson. With an openid in the Intent
     * the request goes to the open endpoint; otherwise it goes to the send endpoint, with the
     * Intent's toUserName as sender and its fromUserName as recipient.
     */
    private void initSend(Object title,int sendType) {
        sendKind=sendType;
        // Uses the same pattern that initTime parses and InfoAdapter cuts, so the local copy's
        // createTime is handled like the server's.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date curDate = new Date(System.currentTimeMillis());
        String timeText = formatter.format(curDate);
        Map<String,Object> map=new HashMap<>();
        sendTime = timeText;

        map.put("createTime",sendTime);
        map.put("type",sendType);
        map.put("title","");
        if (title instanceof String ){
            map.put("content",title);
            sendContent=(String)title;
        }else {

            map.put("content",""+ JSON.toJSONString(title));
            sendContent=""+JSON.toJSONString(title);
        }
        map.put("remark","");
        map.put("client",0);
        // The chatId is left out while the chat does not exist yet.
        if (!chatId.equals("null")) {
            map.put("chatId", chatId);
        }
        if (getIntent().getStringExtra("openid")!=null){
            map.put("toOpenId",getIntent().getStringExtra("openid"));
        }
        message="send";
        WaitDialog.show(this,loading);
        if (getIntent().getStringExtra("openid")!=null){
            map.put("wxAppId",getIntent().getStringExtra("wxAppId"));
            String dataString  = new Gson().toJson(map);
            // This local MediaType named JSON hides the fastjson JSON class for the rest of its
            // block.
            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            RequestBody body = RequestBody.create(JSON, dataString);
            shopPresenter.loadData(this,new ShopApi().getShopApi().getOpenResult(body),message);
        }else {
            map.put("wxAppId",getIntent().getStringExtra("wxAppId"));
            map.put("fromUserName",getIntent().getStringExtra("toUserName"));
            map.put("toUserName",getIntent().getStringExtra("fromUserName"));
            String dataString  = new Gson().toJson(map);
            MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            RequestBody body = RequestBody.create(JSON, dataString);
            shopPresenter.loadData(this,new ShopApi().getShopApi().getMsSendResult(body),message);
        }
    }

    /**
     * Returns true as soon as one byte of the text, in the platform's default encoding, is not a
     * space. "" and "   " give false. "a b" gives true, and so does any multi-byte character or a
     * tab, because none of their bytes is a space.
     */
    private Boolean isTextUtil(String inContext) {
        byte[] bytes=inContext.getBytes();
        for (int i=0;i<bytes.length;i++){
            if (("" + (char) bytes[i]).equals(" ")){
            }else {
                return true;
            }
        }
        return false;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.voice:
                updateUi(2);
                break;
            case R.id.linklogo:
                updateUi(0);
                break;
            case R.id.edit_voice:
                gridView.setVisibility(View.GONE);
                break;
            case R.id.morelogo:
                updateUi(1);
                break;
            case R.id.confirm:
                // Every template field must have a value; the first empty one shows a toast and
                // nothing is sent.
                for (int i=0;i<strings.size();i++){
                    if ((strings.get(i).value==null)||(strings.get(i).value.equals(""))){
                        AppToast.show("请输入正确的信息");
                        return;
                    }
                }
                // Each field becomes a key/value pair of its name and its entered value, in field
                // order.
                List<ModeBean> modeBeans=new ArrayList<>();
                for (int i=0;i<strings.size();i++){
                    ModeBean modeBean=new ModeBean();
                    modeBean.key=strings.get(i).name;
                    modeBean.value=strings.get(i).value;
                    modeBeans.add(modeBean);
                }
                sendMode(modeBeans);
                break;
            case R.id.close_image:
                // Hides the template panel without clearing its fields.
                linearLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called by a template tile (InfoChildAdapter): fills the template panel with the title, the
     * first item as the opening text, the last as the closing text and the items between as the
     * fields to fill in, which confirm then sends with the template's typeId.
     */
    public void showData(ShopContent content) {
        // With exactly two items, strings ends up empty, because the loop starts at 1 and stops
        // before the last item.
        if (content.items == null || content.items.size() == 0) {
            return;
        }
        // Fields of a previously opened template are dropped first.
        strings.clear();
        titleName.setText(content.title);
        titleContext.setText(content.items.get(0).value);
        overContext.setText(content.items.get(content.items.size() - 1).value);
        for (int i = 1; i < content.items.size() - 1; i++) {
            ShopContent field = new ShopContent();
            field.title = content.items.get(i).label + ":";
            field.name = content.items.get(i).name;
            // A missing alias becomes "", since ModeAdapter calls equals on it for every row.
            field.alias = content.items.get(i).alias == null ? "" : content.items.get(i).alias;
            field.typeId = content.typeId;
            strings.add(field);
        }
        stringAdapter.notifyDataSetChanged();
        // The header shows the current day in month-and-day form.
        titleTime.setText(new SimpleDateFormat("M月d号").format(new Date()));
        gridView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the photo tile (InfoChildAdapter): item 0 opens the album, item 1 takes a photo
     * once checkPermission has the camera and storage permissions.
     */
    public void imageChooseItem(CharSequence[] items) {
        // Only indexes 0 and 1 are handled; any other choice does nothing.
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    CropImageUtils.getInstance().openAlbum(InfoActivity.this);
                } else if (item == 1) {
                    checkPermission.permission(101);
                }
            }
        }).create().show();
    }

    /**
     * Sends the filled template. strings must hold at least one field, because the template's
     * typeId is read from its first entry. The reply is flagged "sendMode" and becomes a type 7
     * message.
     */
    private void sendMode(List<ModeBean> modeBeans) {
        WaitDialog.show(this,loading);
        message="sendMode";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowTime = formatter.format(curDate);
        // Kept for the local copy built in onLoadResultSuccess.
        sendTime = nowTime;
        Map<String,Object> map=new HashMap<>();
        map.put("typeId",strings.get(0).typeId);
        if (!chatId.equals("null")) {
            map.put("chatId", chatId);
        }
        if (getIntent().getStringExtra("openid")!=null){
            map.put("toOpenId",getIntent().getStringExtra("openid"));
        }
        map.put("wxAppId",getIntent().getStringExtra("wxAppId"));
        // The merchant id comes from stored preferences.
        map.put("mchId", SPUtiles.getString(this,"mchId"));
        map.put("keyValues",modeBeans);
        String dataString  = new Gson().toJson(map);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, dataString);
        shopPresenter.loadData(this,new ShopApi().getShopApi().getsendModeResult(body),message);
    }

    /**
     * The icons hold the input state. Each branch compares the current drawable with a resource by
     * constant state, which drawables loaded from the same resource share. Flag 0 toggles linklogo
     * and returns to text input. Flag 1 opens or closes the grid, or sends the typed text as type
     * 0 when the send icon shows. Flag 2 switches between text input and the hold-to-talk button.
     */
    private void updateUi(int flag) {
        // Hidden on every call; only the branch that switches "more" to its open icon shows it
        // again.
        gridView.setVisibility(View.GONE);
        if (flag==0) {
            voiceBtn.setVisibility(View.GONE);
            editContext.setVisibility(View.VISIBLE);
            voiceImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.voice_icon));
            morelogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.more_icon));
            if (linklogo.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.expression_icon).getConstantState()){
                linklogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.voice2_icon));
            }else if (linklogo.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.voice2_icon).getConstantState()){
                linklogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.expression_icon));
            }
        }else if (flag==1){
            if (morelogo.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.more_icon).getConstantState()) {
                morelogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.more2_icon));
                editContext.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.GONE);
                linklogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.expression_icon));
                voiceImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.voice_icon));
                gridView.setVisibility(View.VISIBLE);
            }else if (morelogo.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.more2_icon).getConstantState()) {
                morelogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.more_icon));
                editContext.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.GONE);
                linklogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.expression_icon));
                voiceImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.voice_icon));
            }else if (morelogo.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.send_bg_icon).getConstantState()) {
                // The send icon shows only while the text holds a non-space character, so this
                // branch sends the box's current text as a type 0 message.
                initSend(editContext.getText().toString(),0);
            }
        }else if (flag==2){
            morelogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.more_icon));
            if (voiceImage.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.voice_icon).getConstantState()) {
                voiceImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.voice2_icon));
                editContext.setVisibility(View.GONE);
                voiceBtn.setVisibility(View.VISIBLE);
                linklogo.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.expression_icon));
            }else if (voiceImage.getDrawable().getConstantState()==AppContext.getContext().getResources().getDrawable(R.drawable.voice2_icon).getConstantState()) {
                voiceImage.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.voice_icon));
                editContext.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadResultSuccess(ShopBean result) {
        WaitDialog.show(this,loading);
        // The wait dialog is shown for every result and is dismissed only in the "send" path that
        // has a chatId and the "sendMode" path that has a msgId. Other flags leave it open unless
        // a later call closes it.
        if (result.getFlag().equals("send")){
            if (result.getContent().chatId!=null) {
                WaitDialog.dismiss(this,loading);
                msgId = result.getContent().msgId;
                chatId = result.getContent().chatId;
                ShopContent shopContent = new ShopContent();
                shopContent.id = msgId;
                shopContent.chatId = chatId;
                shopContent.createTime = sendTime;
                shopContent.fromUserName = SPUtiles.getString(this, "nickname");
                shopContent.content = sendContent;
                // sendKind values 0, 2, 3 and 4 are copied; any other value leaves type unset
                // here.
                if (sendKind==0 ) {
                    shopContent.type = 0;
                }else if (sendKind==2){
                    shopContent.type = 2;
                }else if (sendKind==3) {
                    shopContent.type = 3;
                }else if (sendKind==4) {
                    shopContent.type = 4;
                }
                try {
                    // Stored before it is listed, so the next poll's reload from the database
                    // still contains it.
                    dbUtils.saveOrUpdate(shopContent);
                    shopContents.add(shopContent);
                    infoAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // The box is cleared after every send result, media sends included; the clearing is
            // posted to run after this callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    editContext.setText("");
                }
            });
        }else if (result.getFlag().equals("delete")) {
            // The local row is removed first, and the list is then refreshed by a new poll, so the
            // screen changes only once that poll returns at least one message.
            try {
                dbUtils.delete(ShopContent.class, WhereBuilder.b("id", "=", deleteId));
            } catch (DbException e) {
                e.printStackTrace();
            }
            initUpdate(false);
        }else if (result.getFlag().equals("chatId")) {
            // Polling starts only when the server returned a chat; otherwise the screen stays
            // without one.
            if (result.getContent().chatId != null) {
                chatId = result.getContent().chatId;
                initUpdate(false);
            }
        }else if(result.getFlag().equals("sendMode")){
            // The panel closes on every "sendMode" result. chatId is replaced before the msgId
            // check, so a reply without msgId still changes it.
            linearLayout.setVisibility(View.GONE);
            msgId=result.getContent().msgId;
            chatId=result.getContent().chatId;
            if (msgId!=null) {
                WaitDialog.dismiss(this,loading);
                ShopContent shopContent = new ShopContent();
                shopContent.id = msgId;
                shopContent.createTime = sendTime;
                shopContent.fromUserName = SPUtiles.getString(this, "nickname");
                shopContent.chatId = chatId;
                // The msgContent returned by the server is stored as the content; InfoAdapter
                // parses type 7 content as a ChatBean.
                sendContent = result.getContent().msgContent;
                shopContent.content = sendContent;
                shopContent.type = 7;
                try {
                    dbUtils.saveOrUpdate(shopContent);
                    shopContents.add(shopContent);
                    infoAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }else if (result.getFlag().equals("upload_img")){
            // Second step of a photo send: the uploaded image's URL is posted as a type 2 message.
            initSend(result.getContent().url,2);
        }else if (result.getFlag().equals("upload_audio")){
            Map<String,Object> audiomap=new HashMap<>();
            try {
                // reset returns the reused player to its idle state, so that a new data source can
                // be set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                int duration = mediaPlayer.getDuration();//获得录音总时长, 单位为ms
                // The duration is stored as whole seconds in text form, so 42300 ms gives "42".
                audiomap.put("duration",""+updateCurrentTimeText(duration));
                mediaPlayer.stop();
                // A 75 s clip is refused; a 59.9 s clip yields 59 and passes.
                if (updateCurrentTimeText(duration)<=59) {
                    audiomap.put("source", result.getContent().url);
                    initSend(audiomap,3);
                }else {
                    AppToast.show("录制时间超过一分钟，无法发送");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (result.getFlag().equals("upload_video")){
            // Second of three video steps: the video URL is kept, and the thumbnail is uploaded
            // next.
            videoPath=result.getContent().url;
            sendInfo("thumb",thumbFile);
        }else if (result.getFlag().equals("upload_thumb")){
            // Last video step: the source URL, the thumbnail URL and the stored video length form
            // the type 4 content.
            Map<String,Object> map=new HashMap<>();
            map.put("source",videoPath);
            thumbPath=result.getContent().url;
            map.put("thumb",thumbPath);
            map.put("duration",SPUtiles.getString(this,"videoTime"));
            initSend(map,4);
        }
    }

    @Override
    public void onLoadListResultSuccess(ShopListBean result) {
        if (result.getFlag().equals("curmessage")) {
            if (result.getContent().size()>0) {
                try {
                    for( int i=0;i<result.getContent().size();i++){
                        // Server messages are saved only when the Intent has an openid, and they
                        // are tagged with it first.
                        if (getIntent().getStringExtra("openid")!=null){
                            result.getContent().get(i).openid=getIntent().getStringExtra("openid");
                            dbUtils.saveOrUpdate(result.getContent().get(i));
                        }
                    }
                    // The list is rebuilt from the database rather than from the reply, so pushed
                    // messages saved by handler appear in id order as well; clear and addAll keep
                    // the instance InfoAdapter holds.
                    shopContents.clear();
                    shopContents.addAll(dbUtils.findAll(Selector.from(ShopContent.class).where("chatId","=",chatId).orderBy("id")));
                    initTime();
                    infoAdapter.notifyDataSetChanged();
                    // Schedules the next poll in 10 s.
                    initUpdate(true);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }else if (result.getFlag().equals("template")){
            shopContents2.clear();
            // The "activity" extra must be present; when it equals ChatFragment, no template tiles
            // are added.
            if (result.getContent().size()>0 && !getIntent().getStringExtra("activity").equals("ChatFragment")) {
                for (int i = 0; i < result.getContent().size(); i++) {
                    // Only templates with usage 2 become tiles; each one gets imageId 0 in place
                    // of a drawable.
                    if (result.getContent().get(i).usage==2) {
                        InfoChildVo infoChildVo2 = new InfoChildVo();
                        infoChildVo2.titleName = result.getContent().get(i).title;
                        infoChildVo2.imageId = 0;
                        infoChildVos.add(infoChildVo2);
                        shopContents2.add(result.getContent().get(i));
                    }
                }
                infoChildAdapter.notifyDataSetChanged();
            }
        }
        WaitDialog.dismiss(this,loading);
    }

    @Override
    public void showLoading() {
        // Shows the same shared dialog that the request paths use.
        WaitDialog.show(this,loading);
    }

    @Override
    public void showEmpty() {
        // message is the flag of the request started last, so with several requests in flight the
        // toast follows that one. Only "send" and "delete" show a toast; every other flag is only
        // logged.
        if (message.equals("send")){
            AppToast.show("发送失败,请检查网络的流畅");
        }else if (message.equals("delete")){
            AppToast.show("删除失败,请检查网络的流畅");
        }else {
            Log.e("toast","数据刷新失败");
        }
        WaitDialog.dismiss(this,loading);
    }

    @Override
    public void showError() {
        // Same handling as showEmpty.
        if (message.equals("send")){
            AppToast.show("发送失败,请检查网络的流畅");
        }else if (message.equals("delete")){
            AppToast.show("删除失败,请检查网络的流畅");
        }else {
            Log.e("toast","数据刷新失败");
        }
        WaitDialog.dismiss(this,loading);
    }


    /**
     * Draws each message as a bubble: on the right when its fromUserName equals the stored
     * nickname, otherwise on the left with the sender's avatar. The type decides the content: 0 is
     * text, 2 an image URL, 3 voice JSON, 4 video JSON and 7 template JSON.
     */
    private class InfoAdapter extends ConnAdapter<ShopContent> {

        public InfoAdapter(List<ShopContent> list, Context context) {
            super(list, context);
        }

        @SuppressLint("NewApi")
        @Override
        public View createView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are recycled: a new row gets a ViewHolder as its tag, and a reused row
                // returns its tag.
                convertView = inflater.inflate(R.layout.item_info, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // createTime must follow "yyyy-MM-dd HH:mm:ss": the first 11 characters are the date
            // and the space, and characters 11 to 18 are the time. When the previous message has
            // the same date only the time is shown; otherwise date and time are shown.
            if (list.get(position).isShow){
                if (position!=0&&(position-1)>=0) {
                    if (list.get(position).createTime.substring(0, 11).equals(list.get(position - 1).createTime.substring(0, 11))) {
                        viewHolder.time.setText("" + list.get(position).createTime.substring(11, 19));
                    } else {
                        viewHolder.time.setText("" + list.get(position).createTime.substring(0, 19));
                    }
                }else {
                    viewHolder.time.setText("" + list.get(position).createTime.substring(0, 19));
                }
                viewHolder.time.setVisibility(View.VISIBLE);
            }else {
                // Rows without a shown time keep the label visible but empty.
                viewHolder.time.setText("");
                viewHolder.time.setVisibility(View.VISIBLE);
            }
            // Every optional view is hidden first, so a recycled row keeps nothing from the
            // message it showed before.
            viewHolder.bridgeWebView.setVisibility(View.GONE);
            viewHolder.leftSound.setVisibility(View.GONE);
            viewHolder.rightSound.setVisibility(View.GONE);
            viewHolder.leftLogo.setVisibility(View.GONE);
            viewHolder.rightLogo.setVisibility(View.GONE);
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.lefttime.setVisibility(View.GONE);
            viewHolder.righttime.setVisibility(View.GONE);

            // fromUserName must not be null, since equals is called on it.
            if (!list.get(position).fromUserName.equals(SPUtiles.getString(InfoActivity.this,"nickname"))) {
                viewHolder.openRight.setVisibility(View.GONE);
                viewHolder.rightText.setVisibility(View.GONE);
                // Type 2 content is the image URL itself.
                if (list.get(position).type==2){
                    viewHolder.openLeft.setVisibility(View.GONE);
                    viewHolder.leftLogo.setVisibility(View.VISIBLE);
                        viewHolder.leftText.setVisibility(View.GONE);
                        Picasso.with(context).load(list.get(position).content).error(R.drawable.and).into(viewHolder.leftLogo);
                }else if(list.get(position).type==0){
                    viewHolder.openLeft.setVisibility(View.GONE);
                    viewHolder.leftLogo.setVisibility(View.GONE);
                        // Text is padded with one space on each side.
                        viewHolder.leftText.setText(" " + list.get(position).content + " ");
                    viewHolder.leftText.setVisibility(View.VISIBLE);
                }else if (list.get(position).type== 4) {
                    JSONObject jsonObject= null;
                    try {
                        // Type 4 content is JSON with "thumb" and "source"; the thumbnail is shown
                        // and openLeft is made visible. A parse error leaves the views as they
                        // were set above.
                        jsonObject = new JSONObject(list.get(position).content);
                        viewHolder.leftLogo.setVisibility(View.VISIBLE);
                            viewHolder.leftText.setVisibility(View.GONE);
                            Picasso.with(context).load(jsonObject.getString("thumb")).error(R.drawable.and).into(viewHolder.leftLogo);
                        viewHolder.openLeft.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (list.get(position).type==3){
                    viewHolder.openLeft.setVisibility(View.GONE);
                    viewHolder.leftLogo.setVisibility(View.GONE);
                    // Voice rows show blank text to give the bubble its width, plus the sound icon
                    // and the length.
                    viewHolder.leftText.setText("                 ");
                    viewHolder.leftText.setVisibility(View.VISIBLE);
                    viewHolder.leftSound.setVisibility(View.VISIBLE);
                    viewHolder.lefttime.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject=new JSONObject(list.get(position).content);
                        // A length of "00:00:42" loses its prefix and shows as 42"; a length
                        // stored as "42" by this screen shows the same.
                        viewHolder.lefttime.setText(jsonObject.getString("duration").replace("00:00:","")+"\"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (list.get(position).type==7) {
                    viewHolder.openLeft.setVisibility(View.GONE);
                    viewHolder.leftLogo.setVisibility(View.GONE);
                    viewHolder.leftText.setVisibility(View.VISIBLE);
                    // Type 7 content is a ChatBean. It is shown as the title, then "label:value"
                    // for each item, or only the value when the label is null, with items that
                    // have neither skipped, and finally a fixed closing line.
                    TypeToken<ChatBean> typeToken = new TypeToken<ChatBean>(){};
                    ChatBean infoVo=new Gson().fromJson(list.get(position).content,typeToken.getType());
                    String items="";
                    for (int i=0;i<infoVo.items.size();i++){
                        if (infoVo.items.get(i).label!=null) {
                            items = items + infoVo.items.get(i).label + ":" + infoVo.items.get(i).value + "\n\n";
                        }else if (infoVo.items.get(i).value!=null){
                            items = items + infoVo.items.get(i).value + "\n\n";
                        }
                    }
                    viewHolder.leftText.setText(infoVo.title+"\n\n"+items+"查看详情");
                }
                viewHolder.rightImage.setVisibility(View.GONE);
                viewHolder.leftImage.setVisibility(View.VISIBLE);
                if (list.get(position).fromUserHeadImgUrl == null || list.get(position).fromUserHeadImgUrl.equals("")) {
                    Picasso.with(context).load("https://main.example/images/header/default.png").error(R.drawable.head).into(viewHolder.leftImage);
                } else if (list.get(position).fromUserHeadImgUrl != null || !list.get(position).fromUserHeadImgUrl.equals("")) {
                    //若头像包含http://或者https://
                    if (list.get(position).fromUserHeadImgUrl.contains("http://")||list.get(position).fromUserHeadImgUrl.contains("https://")){
                        Picasso.with(context).load(list.get(position).fromUserHeadImgUrl).error(R.drawable.head).into(viewHolder.leftImage);
                    }else {
                        Picasso.with(context).load(Constants.SHOPURL + list.get(position).fromUserHeadImgUrl).error(R.drawable.head).into(viewHolder.leftImage);
                    }
                }
            } else {
                viewHolder.leftText.setVisibility(View.GONE);
                viewHolder.openLeft.setVisibility(View.GONE);
                if (list.get(position).type==2) {
                    viewHolder.openRight.setVisibility(View.GONE);
                    viewHolder.rightLogo.setVisibility(View.VISIBLE);
                    viewHolder.rightText.setVisibility(View.GONE);
                    Picasso.with(context).load(list.get(position).content).error(R.drawable.and).into(viewHolder.rightLogo);
                }else if(list.get(position).type==0){
                    viewHolder.openRight.setVisibility(View.GONE);
                    viewHolder.rightLogo.setVisibility(View.GONE);
                    viewHolder.rightText.setVisibility(View.VISIBLE);
                    viewHolder.rightText.setText(" " + list.get(position).content + " ");
                }else if (list.get(position).type== 4) {
                    JSONObject jsonObject= null;
                    try {
                        jsonObject = new JSONObject(list.get(position).content);
                        viewHolder.rightLogo.setVisibility(View.VISIBLE);
                        viewHolder.rightText.setVisibility(View.GONE);
                        Picasso.with(context).load(jsonObject.getString("thumb")).error(R.drawable.and).into(viewHolder.rightLogo);
                        viewHolder.openRight.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (list.get(position).type== 3) {
                    viewHolder.openRight.setVisibility(View.GONE);
                    viewHolder.rightLogo.setVisibility(View.GONE);
                    viewHolder.rightText.setVisibility(View.VISIBLE);
                    viewHolder.rightText.setText("                 ");
                    viewHolder.rightText.setVisibility(View.VISIBLE);
                    viewHolder.rightSound.setVisibility(View.VISIBLE);
                    viewHolder.righttime.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject=new JSONObject(list.get(position).content);
                        viewHolder.righttime.setText(jsonObject.getString("duration").replace("00:00:","")+"\"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (list.get(position).type==7){
                    viewHolder.openRight.setVisibility(View.GONE);
                    viewHolder.rightLogo.setVisibility(View.GONE);
                    viewHolder.rightText.setVisibility(View.VISIBLE);
                    TypeToken<ChatBean> typeToken = new TypeToken<ChatBean>(){};
                    ChatBean infoVo=new Gson().fromJson(list.get(position).content,typeToken.getType());
                    String items="";
                    for (int i=0;i<infoVo.items.size();i++){
                        if (infoVo.items.get(i).label!=null) {
                            items = items + infoVo.items.get(i).label + ":" + infoVo.items.get(i).value + "\n\n";
                        }else if (infoVo.items.get(i).value!=null){
                            items = items + infoVo.items.get(i).value + "\n\n";
                        }
                    }
                    viewHolder.rightText.setText(infoVo.title+"\n\n"+items+"查看详情");
                }
                viewHolder.rightImage.setVisibility(View.VISIBLE);
                viewHolder.leftImage.setVisibility(View.GONE);
                if (list.get(position).fromUserHeadImgUrl == null || list.get(position).fromUserHeadImgUrl.equals("")) {
                    // For own messages without an avatar, the stored fromUserHeadImgUrl preference
                    // is used, with the same prefix rule.
                    if (!SPUtiles.getString(InfoActivity.this,"fromUserHeadImgUrl").contains("http://")&&!SPUtiles.getString(InfoActivity.this,"fromUserHeadImgUrl").contains("https://")){
                        Picasso.with(context).load(Constants.SHOPURL+SPUtiles.getString(InfoActivity.this,"fromUserHeadImgUrl")).error(R.drawable.head).into(viewHolder.rightImage);
                    }else {
                        Picasso.with(context).load(SPUtiles.getString(InfoActivity.this,"fromUserHeadImgUrl")).error(R.drawable.head).into(viewHolder.rightImage);
                    }
                }else if (list.get(position).fromUserHeadImgUrl != null || !list.get(position).fromUserHeadImgUrl.equals("")) {
                    //若头像包含http://或者https://
                    if (list.get(position).fromUserHeadImgUrl.contains("http://")||list.get(position).fromUserHeadImgUrl.contains("https://")){
                        Picasso.with(context).load(list.get(position).fromUserHeadImgUrl).error(R.drawable.head).into(viewHolder.rightImage);
                    }else {
                            Picasso.with(context).load(Constants.SHOPURL + list.get(position).fromUserHeadImgUrl).error(R.drawable.head).into(viewHolder.rightImage);
                    }
                }
            }
            // A long press on the row or on its image offers to delete that message.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    detele(position);
                    return true;
                }
            });
            viewHolder.leftLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    detele(position);
                    return true;
                }
            });
            viewHolder.rightLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    detele(position);
                    return true;
                }
            });

            // Tapping an image opens a type 2 message in a popup. For type 4 the thumbnail is
            // loaded first so that its width and height can go to VideoActivity, which starts only
            // once that bitmap arrives.
            viewHolder.leftLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).type==2) {
                        showIamge(context,list.get(position).content);
                    }else if (list.get(position).type==4) {
                        final Intent intent = new Intent(context, VideoActivity.class);
                        JSONObject jsonObject=null;
                        try {
                            jsonObject = new JSONObject(list.get(position).content);
                            intent.putExtra("url", jsonObject.getString("source"));
                            Glide.with(context).load(jsonObject.getString("thumb")).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    intent.putExtra("width", resource.getWidth());
                                    intent.putExtra("height", resource.getHeight());
                                    context.startActivity(intent);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            viewHolder.rightLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).type==2) {
                        showIamge(context, list.get(position).content);
                    }else if (list.get(position).type==4) {
                        final Intent intent = new Intent(context, VideoActivity.class);
                        JSONObject jsonObject=null;
                        try {
                            jsonObject = new JSONObject(list.get(position).content);
                            intent.putExtra("url", jsonObject.getString("source"));
                            Glide.with(context).load(jsonObject.getString("thumb")).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    intent.putExtra("width", resource.getWidth());
                                    intent.putExtra("height", resource.getHeight());
                                    context.startActivity(intent);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The play icon for this row's side is set, and its drawable is stored in the
            // activity-wide animationDrawable field, which the row click below starts.
            if (!list.get(position).fromUserName.equals(SPUtiles.getString(InfoActivity.this,"nickname"))) {
                finalViewHolder.leftSound.setImageResource(R.drawable.button_play_left);
                animationDrawable = (AnimationDrawable)finalViewHolder.leftSound.getDrawable();
            } else {
                finalViewHolder.rightSound.setImageResource(R.drawable.button_play_right);
                animationDrawable = (AnimationDrawable)finalViewHolder.rightSound.getDrawable();
            }

                // Tapping a voice message (type 3) plays its "source" URL through the
                // MediaPlayerManager instance; on completion the icons are reset and the player is
                // stopped and released. Tapping a template message (type 7) opens its url in
                // WmdWebActivity with isShare set to "No".
                convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).type==3) {
                        animationDrawable.start();
                        playerManager=MediaPlayerManager.getInstance(context);
                        try {
                            JSONObject jsonObject=new JSONObject(list.get(position).content);
                            playerManager.startMediaPlayer(jsonObject.getString("source"));
                        } catch (Exception e) {
                        }
                        playerManager.setPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                finalViewHolder.leftSound.setImageResource(R.drawable.left_three);
                                finalViewHolder.rightSound.setImageResource(R.drawable.right_three);
                                animationDrawable.stop();
                                if (!list.get(position).fromUserName.equals(SPUtiles.getString(InfoActivity.this,"nickname"))) {
                                    finalViewHolder.leftSound.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.left_three));
                                } else {
                                    finalViewHolder.rightSound.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.right_three));
                                }
                                playerManager.cancelTask();
                                playerManager.stopMediaPlayer();
                                playerManager.releaseMediaPlayer();
                            }
                        });
                    }else if (list.get(position).type==7){
                        TypeToken<ChatBean> typeToken = new TypeToken<ChatBean>() {
                        };
                        ChatBean infoVo = new Gson().fromJson(list.get(position).content, typeToken.getType());
                        Intent intent = new Intent(context, WmdWebActivity.class);
                        intent.putExtra("url", infoVo.url);
                        intent.putExtra("isShare", "No");
                        InfoActivity.this.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        /**
         * Shows a single menu entry; choosing it posts the message id as the only entry of "ids".
         * The "delete" result then uses deleteId to remove the local row.
         */
        private void detele(final int position) {
            List<String> strings=new ArrayList<>();
            strings.add("删除");
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setAdapter(new SimpleBaseAdapter<String>(context, strings) {
                                    @Override
                                    public int getItemResource() {
                                        return android.R.layout.simple_list_item_1;
                                    }

                                    @Override
                                    public View getItemView(int position, View convertView, ViewHolder holder) {
                                        String vo = getItem(position);
                                        TextView nameText = holder.getView(android.R.id.text1);
                                        nameText.setText(vo);
                                        return convertView;
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        List<String> idsString=new ArrayList<>();
                                        Map<String, Object> map = new HashMap<>();
                                        idsString.add(list.get(position).id);
                                        map.put("ids", idsString);
                                        message="delete";
                                        deleteId=list.get(position).id;
                                        String dataString  = new Gson().toJson(map);
                                        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                                        RequestBody body = RequestBody.create(JSON, dataString);
                                        shopPresenter.loadData(context, new ShopApi().getShopApi().getDeleteMuResult(body),message);
                                    }
                                }
                    )
                    .create();
            dialog.show();
        }

        /**
         * Holds the row widgets, looked up once for each inflated row; the web view is hidden on
         * every bind.
         */
        private class ViewHolder {
            private BridgeWebView bridgeWebView;
            private ImageView leftLogo;
            private ImageView rightLogo;
            private TextView time;
            private ImageView leftImage;
            private TextView leftText;
            private ImageView rightImage;
            private TextView rightText;
            private ImageView leftSound;
            private ImageView rightSound;

            private ImageView openRight;
            private ImageView openLeft;
            private TextView lefttime;
            private TextView righttime;

            public ViewHolder(View view) {
                bridgeWebView = (BridgeWebView) view.findViewById(R.id.rightweb);
                leftSound=(ImageView) view.findViewById(R.id.leftsound);
                rightSound=(ImageView) view.findViewById(R.id.rightsound);
                time=(TextView) view.findViewById(R.id.time);
                leftImage = (ImageView) view.findViewById(R.id.headImage);
                leftText = (TextView) view.findViewById(R.id.left);
                rightImage = (ImageView) view.findViewById(R.id.headImage2);
                rightText = (TextView) view.findViewById(R.id.right);

                leftLogo=(ImageView)view.findViewById(R.id.leftimage);
                rightLogo=(ImageView)view.findViewById(R.id.rightimage);

                openRight=(ImageView)view.findViewById(R.id.openRight);
                openLeft=(ImageView)view.findViewById(R.id.openLeft);
                lefttime=(TextView)view.findViewById(R.id.lefttime);
                righttime=(TextView)view.findViewById(R.id.righttime);
            }

        }
    }
    private MediaPlayerManager playerManager;
    /**
     * The popup is anchored below view; tapping its image closes it.
     */
    private void showIamge(Context context, String content) {
        imagePopWindow = new ImagePopWindow((Activity) context, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.itemimage:
                        imagePopWindow.dismiss();
                        break;
                }
            }
        });
        imagePopWindow.showAsDropDown(view);
    }

    /**
     * Renders one input row for each template field and writes what the user enters into that
     * field's value. Flag 1 hides the inputs and 0 shows them. Fields with alias address,
     * fromUserName or itemName can be prefilled, in which case they pass confirm's check without
     * typing.
     */
    private class ModeAdapter extends ConnAdapter<ShopContent> {
        private int flag;
        public ModeAdapter(List<ShopContent> list, Context context,int flag) {
            super(list, context);
            this.flag=flag;
        }

        @Override
        public View createView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mode, parent, false);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder finalViewHolder = viewHolder;
            if (flag==1){
                viewHolder.editText.setVisibility(View.GONE);
            }else {
                viewHolder.editText.setVisibility(View.VISIBLE);
            }
            // alias must not be null; showData sets "" for a missing one.
            if (list.get(position).alias.equals("address")){

                viewHolder.editText.setEnabled(true);
                // An address extra prefills the field; otherwise only a hint is shown and the
                // value stays empty.
                if ((getIntent().getStringExtra("address")!=null)&&(!getIntent().getStringExtra("address").equals(""))){
                    list.get(position).value=getIntent().getStringExtra("address");
                    viewHolder.editText.setText(getIntent().getStringExtra("address"));
                }else {
                    viewHolder.editText.setHint("请填写地址信息");
                }
            }

            if (list.get(position).alias.equals("fromUserName")){
                viewHolder.editText.setEnabled(true);
                // The sender field is filled from the current user's beautname.
                list.get(position).value= AppContext.getContext().getUserVO().beautname;
                viewHolder.editText.setText(AppContext.getContext().getUserVO().beautname);
            }

            // The project field cannot be focused, so it is set only through the dialog below. The
            // "items" extra must be present. It is a comma-separated list whose first entry is
            // preselected, so "a,b" selects "a". An empty extra shows a notice and leaves the
            // value unset.
            if (list.get(position).alias.equals("itemName")) {
                viewHolder.editText.setFocusable(false);
                Drawable nav_up = getResources().getDrawable(R.drawable.btn_icon01);
                nav_up.setBounds(0, 0,nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                viewHolder.editText.setCompoundDrawables(null,null,nav_up,null);
                if (getIntent().getStringExtra("items").equals("")) {
                    finalViewHolder.editText.setText("暂无项目可选");
                }else {
                    List<String> listString=new ArrayList<>();
                    String[] items=getIntent().getStringExtra("items").split(",");
                    listString.addAll(Arrays.asList(items));
                    list.get(position).value=listString.get(0);
                    finalViewHolder.editText.setText(listString.get(0));
                }
            }

            viewHolder.textName.setText(list.get(position).title);
            // A new watcher is added each time the field gains focus, and
            // clearTextChangedListeners is called when it loses focus. While the field has focus,
            // each change is copied into its value.
            viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        finalViewHolder.editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                list.get(position).value=s.toString();
                            }
                        });
                    }else {
                        finalViewHolder.editText.clearTextChangedListeners();
                    }
                }
            });


            viewHolder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the project field opens the chooser, and only when the items extra is
                    // not empty; the chosen entry becomes both the value and the shown text.
                    if (list.get(position).alias.equals("itemName")){
                        if (!getIntent().getStringExtra("items").equals("")) {
                            final List<String> listString=new ArrayList<>();
                            String[] items=getIntent().getStringExtra("items").split(",");
                            listString.addAll(Arrays.asList(items));
                            final AlertDialog dialog = new AlertDialog.Builder(InfoActivity.this)
                                    .setAdapter(new SimpleBaseAdapter<String>(InfoActivity.this, listString) {
                                                    @Override
                                                    public int getItemResource() {
                                                        return android.R.layout.simple_list_item_1;
                                                    }

                                                    @Override
                                                    public View getItemView(int position, View convertView, ViewHolder holder) {
                                                        String vo = getItem(position);
                                                        TextView nameText = holder.getView(android.R.id.text1);
                                                        nameText.setText(vo);
                                                        return convertView;
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        list.get(position).value=listString.get(which);
                                                        finalViewHolder.editText.setText(listString.get(which));
                                                    }
                                                }
                                    )
                                    .create();
                            dialog.show();
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView textName;
            private ExtendedEditText editText;
            public ViewHolder(View view) {
                textName=(TextView)view.findViewById(R.id.mode_type);
                editText=(ExtendedEditText)view.findViewById(R.id.editview);
            }
        }
    }

    //开始录制
    protected void start() {
        // Records from the microphone into an AMR-NB 3GPP file under a "sound" folder of the
        // external cache, named by the current time in milliseconds. MediaRecorder needs the
        // source, format, encoder and output file set in this order before prepare and start.
        // isRecording is set only after start succeeds, so after any failure stop does nothing.
        try {
            path = getExternalCacheDir().getPath();
            File dir = new File(path + "/sound");
            if (!dir.exists()) {
                dir.mkdir();
            }
            path = dir + "/" + System.currentTimeMillis() + ".amr";
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            // On a recorder error the indicator is hidden through a posted runnable, and the
            // recorder is stopped and released; if stopping throws, a toast asks the user to
            // record again.
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder recorder, int what, int extra) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            animationDrawable.stop();
                            soundImage.setVisibility(View.GONE);
                        }
                    });
                    try {
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        isRecording = false;
                    } catch (Exception e) {
                        AppToast.show("录制时间过短，请重新录制");
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            // Set only once recording has really begun, so that stop uploads this clip.
            audioFile = new File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //停止录制
    protected void stop() {
        // Upload happens only after a successful stop and release. Any exception skips the upload;
        // the recorder is then released, the animation hidden and the user told.
        if (isRecording) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;
                if (audioFile!=null) {
                    sendInfo("audio",audioFile);
                }
                // The indicator is stopped and hidden after the upload has been started.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.stop();
                        soundImage.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                isRecording = false;
                animationDrawable.stop();
                soundImage.setVisibility(View.GONE);
                AppToast.show("录制时间过短，请重新录制");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A recording in progress is stopped and released; any error is ignored because the screen
        // is closing.
        if (isRecording) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
            }
        }
        destroyed = true;
        // Drops pending polls and unhandled pushed messages, and the hub handler is removed next,
        // so nothing touches the views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (newMsgSubscription != null) {
            newMsgSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CropImageUtils decides which result this is. Photos from the camera or the album are
        // compressed with Compressor and uploaded with the "img" flag, whose result posts them as
        // type 2; crop results are not used.
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String photoPath) {
                try {
                if (photoPath != null) {
                    File imgFile = new File(photoPath);
                    File imageFile=null;
                    try {
                        imageFile = new Compressor(InfoActivity.this).compressToFile(imgFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendInfo("img",imageFile);
                }
                } catch (Exception e) {
                }
            }
            @Override
            public void selectPictureFinish(String albumPath) {
                try {
                    if (albumPath != null) {
                        File imgFile = new File(albumPath);
                        File compressedImageFile=null;
                        try {
                            compressedImageFile = new Compressor(InfoActivity.this).compressToFile(imgFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        sendInfo("img",compressedImageFile);
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void cropPictureFinish(String photoPath) {

            }
        });
    }

    /**
     * Request code for the permissions asked for when the voice button is pressed;
     * onRequestPermissionsResult matches it.
     */
    static final int REQUEST_CODE_ASK_RECORD = 122;

    public void Accessibility() {
        // From API 23 on, camera, storage and audio must all be granted. If any is missing, all
        // three are requested and this press records nothing; recording then starts in
        // onRequestPermissionsResult once they are granted.
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED || audioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_RECORD);
            } else {
                start();
                soundImage.setVisibility(View.VISIBLE);
                // The bounds are taken once, on the first press where top is still zero or less,
                // and reused afterwards.
                if (top <= 0) {
                    top = soundImage.getTop();
                    bottom = soundImage.getBottom();
                    left = soundImage.getLeft();
                    right = soundImage.getRight();
                }
                soundImage.setImageResource(R.drawable.button_play_sound);
                animationDrawable = (AnimationDrawable) soundImage.getDrawable();
                animationDrawable.start();
            }
        } else {
            // Below API 23 permissions are granted at install time, so recording starts right
            // away.
            start();
            if (top <= 0) {
                top = soundImage.getTop();
                bottom = soundImage.getBottom();
                left = soundImage.getLeft();
                right = soundImage.getRight();
            }
            soundImage.setVisibility(View.VISIBLE);
            soundImage.setImageResource(R.drawable.button_play_sound);
            animationDrawable = (AnimationDrawable) soundImage.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_RECORD:
                // All three results (CAMERA, WRITE_EXTERNAL_STORAGE and RECORD_AUDIO) must be
                // granted before recording starts.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, recording starts at once; the touch bounds are not captured
                    // here.
                    start();
                    soundImage.setVisibility(View.VISIBLE);
                    soundImage.setImageResource(R.drawable.button_play_sound);
                    animationDrawable = (AnimationDrawable) soundImage.getDrawable();
                    animationDrawable.start();
                } else {
                    AppToast.show("CALL_PHONE Denied");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //上传文件
    private void sendInfo(String flag, File myCaptureFile) {
        // Uploads one file as the multipart field "file" under its own name. The flag picks the
        // endpoint and the result flag: img, audio, video and thumb map to upload_img,
        // upload_audio, upload_video and upload_thumb, which onLoadResultSuccess continues.
        // myCaptureFile must not be null.
        WaitDialog.show(this,loading);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), myCaptureFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", myCaptureFile.getName(), requestFile);
        Call<ShopBean> call = null;
        String key = null;
        if (flag.equals("img")) {
            call = new ShopApi().getShopApi().getSendImgResult(body);
            key="upload_img";
        } else if (flag.equals("audio")) {
            call = new ShopApi().getShopApi().getSendAudioResult(body);
            key="upload_audio";
        } else if (flag.equals("video")){
            call = new ShopApi().getShopApi().getSendVideoResult(body);
            key="upload_video";
        } else if (flag.equals("thumb")){
            call = new ShopApi().getShopApi().getSendThumbResult(body);
            key="upload_thumb";
        }
        shopPresenter.loadData(this,call,key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A recorded video is waiting when the "filename" preference is set. It is uploaded with
        // the "thumbname" file as its thumbnail, and the name is cleared so the video is sent only
        // once.
        if (!SPUtiles.getString(this,"filename").equals("")){
            videoFile=new File(SPUtiles.getString(this,"filename"));
            thumbFile=new File(SPUtiles.getString(this,"thumbname"));
            sendInfo("video",videoFile);
            SPUtiles.setString(this,"filename","");
        }
    }

    private void initUpdate(String accessToken) {
        // The shared connection is created only once per application. Each call registers this
        // screen's own "NewMsg" handler on it, which onDestroy removes.
        if (SPApplication.hubConnection==null) {
            SPApplication.updateInit(accessToken);
        }
        // Each pushed "NewMsg" is read as a ShopContent and forwarded to handler with what 2, so
        // list changes happen on the main thread.
        newMsgSubscription = SPApplication.hubConnection.on("NewMsg",new Action1<ShopContent>(){
            @Override
            public void invoke(ShopContent param){
                Message message=new Message();
                message.obj=param;
                message.what=2;
                handler.sendMessage(message);
            }
        },ShopContent.class);
        // A close caused by an error only prints the error.
        SPApplication.hubConnection.onClosed(new OnClosedCallback() {
            @Override
            public void invoke(Exception exception) {
                if(exception != null)
                    System.out.printf("There was an error: %s", exception.getMessage());
            }
        });
        // blockingAwait waits on the calling thread, so the start of this connection is awaited
        // on a background thread.
        final HubConnection connection = SPApplication.hubConnection;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.start().blockingAwait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Converts a length in milliseconds into whole seconds and returns the total. For example,
     * 42000 ms gives 42 and 75000 ms gives 75. The formatted text built in each branch is not
     * returned. If an exception is thrown, the result is 0.
     */
    public Integer updateCurrentTimeText(int mediaPlayer) {
        int currentPosition = 0;
        Integer second = 0;
        try {
            currentPosition = mediaPlayer / 1000;
            if (currentPosition >= 3600) {
                //时长超过1小时
                int hour = currentPosition / 3600;
                int minute = currentPosition / 60 % 60;
                second = currentPosition % 60;
                String currentTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
            } else {
                //时长未超过1小时
                int minute = currentPosition / 60;
                second = currentPosition % 60;
                String currentTimeText = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentPosition = 0;
        }
        // The result is the total number of seconds, not the seconds within the minute: 3725000 ms
        // returns 3725, while second holds 5.
        return currentPosition;
    }

}
