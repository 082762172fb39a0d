/*
 * Shows the message inbox as one row per conversation, built from locally stored ShopContent rows,
 * and lets the user mark conversations read or delete them through ShopPresenter. chanFun reloads
 * and deduplicates the rows into dbShopContent, and each caller then copies them into
 * shopContents, the list handed to NewsAdapter. Server replies arrive through the
 * ShopContract.View callbacks: onLoadResultSuccess handles "read", "read2" and "delete", and
 * onLoadListResultSuccess handles "curmessage" pages. Each successful change updates the database,
 * rebuilds the list and starts GetMessServices. onResume marks the conversation the user last
 * tapped, using the time range of its unread messages.
 */
package com.syvaren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.InfoActivity;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.help.Constants;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ShopPresenter;
import com.syvaren.service.GetMessServices;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.utils.StringUtil;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChatFragment extends BaseFragment implements ShopContract.View {
    /**
     * Argument keys for newInstance; onCreate copies their values into mParam1 and mParam2, which
     * nothing else in this class reads.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View view;
    /**
     * Hidden at the start of every chanFun reload and shown again by showDialog only when the list
     * is empty.
     */
    AutoRelativeLayout relativeLayout;
    ImageView back;
    TextView textName,change;
    /**
     * Shown only in edit mode; the head_more toggle in onClick switches it together with each
     * row's open flag.
     */
    AutoRelativeLayout relative;
    CheckBox allCheck;
    Button readBtn,deleteBtn;
    ListView listView;
    private NewsAdapter newsAdapter;//创建自定义的adapter
    private ShopPresenter shopPresenter;
    /**
     * Holds message ids for the "read" request, but chatIds when onResume fills it for "read2";
     * onLoadResultSuccess reads it again when the reply arrives, so it must not be cleared in
     * between.
     */
    private List<String> readString = new ArrayList<>();
    /**
     * Paired index by index with readString in onResume; its first and last entries bound the read
     * window.
     */
    private List<String> timeString = new ArrayList<>();
    /**
     * Ids sent with the delete request; kept until onLoadResultSuccess so the same rows can be
     * removed locally.
     */
    private List<String> deleteString = new ArrayList<>();
    /**
     * Backing rows for NewsAdapter; every reload refills it with clear (inside chanFun) plus
     * addAll and then calls notifyDataSetChanged, never by building a new adapter.
     */
    public List<ShopContent> shopContents = new ArrayList<>();
    /**
     * Reassigned on every chanFun call to the deduplicated query result.
     */
    private List<ShopContent> dbShopContent = new ArrayList<>();
    /**
     * Row index of the last tapped conversation; -1 means none, and onResume consumes it and
     * resets it to -1.
     */
    private int newPosition = -1;
    private String curmessage;
    public WaitDialog loading = null;//等待进度条
    /**
     * Stores both strings in the argument bundle so they survive re-creation of the fragment;
     * onCreate reads them back.
     */
    public static ChatFragment newInstance(String param1, String param2) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_new, container, false);
        // The presenter reports back through this fragment's ShopContract.View methods, so it is
        // attached before any request is sent.
        shopPresenter = new ShopPresenter(getActivity());
        shopPresenter.attachView(this);
        // Created only once; the delete branch of onClick repeats this check before showing it.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);//拒绝点击屏幕的时候取消WaitDialog。
        }
        initView(view);
        // Runs after initView has loaded the list, so it can tell whether the inbox is empty.
        showDialog();
        return view;
    }
    /**
     * Dismisses the wait dialog in both branches; with no rows it also re-shows relativeLayout,
     * which chanFun hid.
     */
    public void showDialog(){
        if (shopContents.size() > 0){
            WaitDialog.dismiss(getActivity(), loading);
        }else{
            if (relativeLayout != null){
                relativeLayout.setVisibility(View.VISIBLE);
            }
            WaitDialog.dismiss(getActivity(), loading);
        }
    }
    /**
     * Binds the header, list and edit-bar views, routes their clicks to onClick, fills the list
     * from the database and installs the select-all handler.
     */
    private void initView(View view) {
        relativeLayout = (AutoRelativeLayout) view.findViewById(R.id.relativeLayout);
        back = (ImageView) view.findViewById(R.id.navBack);
        textName = (TextView) view.findViewById(R.id.head_title);
        change = (TextView) view.findViewById(R.id.head_more);
        listView = (ListView) view.findViewById(R.id.listView);
        relative = (AutoRelativeLayout) view.findViewById(R.id.relative);
        allCheck = (CheckBox) view.findViewById(R.id.allCheck);
        readBtn = (Button) view.findViewById(R.id.read);
        deleteBtn = (Button) view.findViewById(R.id.delete);
        back.setVisibility(View.GONE);//取消返回按钮
        back.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        change.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // chanFun clears shopContents itself, so the addAll below leaves exactly the deduplicated
        // rows.
        chanFun();
        shopContents.addAll(dbShopContent);

        textName.setText("消息");
        change.setText("编辑");
        change.setVisibility(View.VISIBLE);
        change.setCompoundDrawables(null,null,null,null);
        // Built after the list is filled so the adapter's initCheck(false) covers every current
        // row.
        newsAdapter = new NewsAdapter(shopContents, getActivity());
        listView.setAdapter(newsAdapter);

        // Decides the new state from the checkbox's current background drawable, not from
        // isChecked, and toggles it between nor_btn_bg and sel_icon.
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Backgrounds are compared by ConstantState; for example a nor_btn_bg background
                // becomes sel_icon and initCheck(true) marks positions 0 to size-1.
                if (allCheck.getBackground().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.nor_btn_bg).getConstantState()) {
                    allCheck.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon));
                    newsAdapter.initCheck(true);//设置所有的checkbox为选中状态
                } else if (allCheck.getBackground().getConstantState() == AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon).getConstantState()) {
                    allCheck.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.nor_btn_bg));
                    newsAdapter.initCheck(false);//设置所有的checkbox为未选中状态
                }
                // Redraw so createView applies the new map to each row's checkbox and copies it
                // into each ShopContent's check flag.
                newsAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Rebuilds dbShopContent from every stored message in three passes: one row per sender and
     * chat, then no rows sent by the stored nickname, then one row per group.
     */
    private void chanFun(){
        dbShopContent.clear();
        shopContents.clear();
        // Rows come back sorted by createTime descending, so each dedupe pass keeps the newest row
        // of a conversation and drops the older ones.
        dbShopContent = findAll(ShopContent.class);
        if (relativeLayout != null){
            relativeLayout.setVisibility(View.GONE);
        }
        // The inner loop walks down from the end, so removing index j only shifts rows it has
        // already checked; for rows A (x, chat 1), B (y, chat 1), C (x, chat 1), C is removed and
        // A and B stay.
        for (int i = 0 ;i < dbShopContent.size();i++){//按照收发人进行去重,区分群聊
            for (int j = dbShopContent.size() -1;j > i;j--){
                // On a null sender the method returns at once, so the own-message and group passes
                // are skipped and callers copy whatever is in dbShopContent at that point.
                if (dbShopContent.get(i).fromUserName == null || dbShopContent.get(j).fromUserName == null){
                    AppToast.show("读取数据异常，请刷新");
                    return;
                }
                if (dbShopContent.get(i).fromUserName.equals(dbShopContent.get(j).fromUserName) && dbShopContent.get(i).chatId.equals(dbShopContent.get(j).chatId)){
                    dbShopContent.remove(j);
                }
            }
        }
        // Removal goes through the iterator, which avoids the ConcurrentModificationException a
        // for-each loop would raise.
        Iterator<ShopContent> it = dbShopContent.iterator();//去除自己发送的消息
        while (it.hasNext ()) {
            ShopContent info = it.next();
            if (info.fromUserName.equals(SPUtiles.getString(getActivity(),"nickname"))) {
                it.remove();
            }
        }
        // Rows from different senders in the same group collapse to the newest one; rows with a
        // null groupId are never merged by this pass.
        for (int i = 0 ;i < dbShopContent.size();i++){//按照群Id进行去重群聊
            for (int j = dbShopContent.size() -1;j > i;j--){
                if (dbShopContent.get(i).groupId != null && dbShopContent.get(j).groupId != null){
                    if (dbShopContent.get(i).groupId.equals(dbShopContent.get(j).groupId)){
                        dbShopContent.remove(j);
                    }
                }

            }
        }

    }
    /**
     * 查找所有
     *
     * @param paramClass
     * @return 按创建时间排序的消息列表
     */
    public <T> List<T> findAll(Class<T> paramClass) {
        List items = null;
        try {
            items = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).orderBy("createTime",true));
            if (items == null)
                items = new ArrayList();
        } catch (Exception e) {
            e.printStackTrace();
            items = new ArrayList();
        }
        return items;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The mode is read from the label text; entering edit mode sets every row's open flag,
            // which createView uses to show the row checkboxes.
            case R.id.head_more:
                if (change.getText().toString().equals("编辑")){
                    change.setText("取消");
                    relative.setVisibility(View.VISIBLE);
                    for (int i = 0;i < shopContents.size();i ++){
                        shopContents.get(i).setOpen(true);
                    }
                }else{
                    change.setText("编辑");
                    relative.setVisibility(View.GONE);
                    for (int i = 0;i < shopContents.size();i ++){
                        shopContents.get(i).setOpen(false);
                    }
                }
                newsAdapter.notifyDataSetChanged();
                break;
            // For each checked row, collects the ids of that chat's messages whose flags is
            // neither 17 nor 16, the same filter used for the unread count.
            case R.id.read:
                readString.clear();
                // An empty list also falls through to the else branch below, so a second toast
                // follows this one.
                if (shopContents.size() == 0){
                    AppToast.show("请选择标记的消息");
                }
                for (int i = 0;i < shopContents.size();i ++){
                    if (shopContents.get(i).isCheck()){
                        List<ShopContent> data = null;
                        try {
                            data = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).where("chatId","=",shopContents.get(i).chatId).and("flags","!=",17).and("flags","!=",16));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        for (int y = 0;y < data.size();y ++){
                            readString.add(data.get(y).id);
                        }
                    }
                }
                if (readString.size() > 0){
                    Map<String, Object> map = new HashMap<>();
                    map.put("ids", readString);
                    // The body is a JSON object with a single "ids" array of message ids.
                    String data = new Gson().toJson(map);//这里封装成map的形式
                    MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                    RequestBody requestBody = RequestBody.create(mediaType, data);
                    // The "read" tag selects the id-based branch of onLoadResultSuccess.
                    shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getReadFlagResult(requestBody), "read");
                }else{
                    WaitDialog.dismiss(getActivity(), loading);
                    AppToast.show("请选择标记的信息");
                }
                break;
            // Collects every message id in the checked conversations, matching by chatId or by the
            // nickname pair reversed (this row's sender as recipient and its recipient as sender).
            case R.id.delete:
                deleteString.clear();
                for (int i = 0;i < shopContents.size();i ++){
                    if (shopContents.get(i).isCheck()){
                        List<ShopContent> data = null;
                        try {
                            data = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).
                                    where("chatId","=",shopContents.get(i).chatId).
                                    or(WhereBuilder.b("toUserNickName","=",shopContents.get(i).fromUserNickName)
                                            .and("fromUserNickName","=",shopContents.get(i).toUserNickName)).orderBy("id"));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        for (int y = 0;y < data.size();y ++){
                            deleteString.add(data.get(y).id);
                        }

                    }
                }
                if (deleteString.size() > 0){
                    if (loading == null) {
                        loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
                        loading.setCanceledOnTouchOutside(false);//拒绝点击屏幕的时候取消WaitDialog。
                    }
                    // Only the delete path shows the wait dialog; the presenter callbacks dismiss
                    // it.
                    WaitDialog.show(getActivity(), loading);
                    Map<String, Object> map = new HashMap<>();
                    map.put("ids", deleteString);
                    String data = new Gson().toJson(map);//这里封装成map的形式

                    MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                    RequestBody requestBody = RequestBody.create(mediaType, data);
                    // deleteString is reused in onLoadResultSuccess to remove the same rows from
                    // the database.
                    shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getDeleteMuResult(requestBody), "delete");
                }else{
                    WaitDialog.dismiss(getActivity(), loading);
                    AppToast.show("请选择删除的信息");
                }
                break;
        }
    }

    @Override
    public void showLoading() {

    }

    /**
     * Both failure callbacks close the wait dialog; only this one tells the user the request
     * failed.
     */
    @Override
    public void showEmpty() {
        WaitDialog.dismiss(getActivity(), loading);
        AppToast.show("网络请求失败");
    }

    @Override
    public void showError() {
        WaitDialog.dismiss(getActivity(), loading);
    }

    @Override
    public void onLoadResultSuccess(ShopBean result) {
        if (result.getValue()== 0 ){
            WaitDialog.dismiss(getActivity(), loading);
            // contains matches both "read" from the mark button and "read2" from onResume.
            if (result.getFlag().contains("read")){
                try {
                    // This local variable hides the field shopContents, so the field is not
                    // touched until the reload below.
                    // "read" sent the ids of the marked messages, "read2" one conversation's chatId.
                    List<ShopContent> shopContents = new ArrayList<>();
                    // With "read2", every entry in readString is the same chatId, so querying the
                    // first one is enough; for example [c7, c7, c7] yields one query that loads
                    // every row of chat c7.
                    for (String key : result.getFlag().equals("read") ? readString : readString.subList(0, 1)) {
                        shopContents.addAll(AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).where(result.getFlag().equals("read") ? "id" : "chatId","=",key)));
                    }
                    for (int i = 0;i < shopContents.size();i ++) {
                        // 17 is one of the two flag values the unread queries exclude, so these
                        // rows stop counting as unread.
                        shopContents.get(i).flags = 17;
                    }
                    AppContext.getContext().getDatabase().updateAll(shopContents);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (result.getFlag().equals("read")){
                    AppToast.show("修改成功");
                }
            }
            else if (result.getFlag().equals("delete")){
                // Deletes one id at a time; a failure on one id is printed and the loop goes on
                // with the rest.
                for (int i = 0;i < deleteString.size();i ++){
                    try {
                        AppContext.getContext().getDatabase().delete(ShopContent.class, WhereBuilder.b("id", "=", deleteString.get(i)));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Deleted rows shift the others up, so the position-keyed checks start over.
                newsAdapter.isCheck.clear();
                AppToast.show("删除成功");
            }
            // Both branches end by reloading the list and leaving edit mode, with every row's open
            // flag reset.
            chanFun();
            shopContents.addAll(dbShopContent);
            change.setText("编辑");
            relative.setVisibility(View.GONE);
            for (int i = 0;i < shopContents.size();i ++){
                shopContents.get(i).setOpen(false);
            }
            newsAdapter.notifyDataSetChanged();
            //启动服务
            Intent intent = new Intent(getActivity(), GetMessServices.class);
            getActivity().startService(intent);
        }
    }
    @Override
    public void onLoadListResultSuccess(ShopListBean result) {
        // Each reply is one page of at most 50 messages, the count updateInfo asks for.
        if (result.getFlag().equals("curmessage")){
            if (result.getContent().size()>0){
                try {
                    for (int i = 0;i < result.getContent().size();i++){
                        // saveOrUpdate keys on the entity id, so a message sent twice is not
                        // stored twice; an exception stops the rest of the page from being saved.
                        AppContext.getContext().getDatabase().saveOrUpdate(result.getContent().get(i));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }else{
                WaitDialog.dismiss(getActivity(), loading);
            }
            // A full page asks for another one and a shorter page ends the chain; pages of 50, 50
            // and 20 give two more requests and then one list rebuild.
            if (result.getContent().size() == 50){
                updateInfo();
            }else if (result.getContent().size() < 50){
                chanFun();
                shopContents.addAll(dbShopContent);
                newsAdapter.notifyDataSetChanged();
                WaitDialog.dismiss(getActivity(), loading);
            }
        }
    }

    /**
     * Renders one conversation per row and keeps selection state by row position.
     */
    private class NewsAdapter extends ConnAdapter<ShopContent> {
        /**
         * Position-to-checked map; because it is keyed by index, it is cleared after a delete in
         * onLoadResultSuccess.
         */
        private Map<Integer, Boolean> isCheck = new HashMap<>();
        public NewsAdapter(List<ShopContent> list, Context context) {
            super(list, context);
            initCheck(false);//初始化状态
        }

        /**
         * Sets the same value for every position from 0 to list.size()-1.
         */
        public void initCheck(boolean flag) {
            for (int i = 0; i < list.size(); i++) {
                isCheck.put(i, flag);
            }
        }
        @Override
        public View createView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_news, parent, false);//加载自定义的布局文件
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (list.get(position).isOpen()){
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            //判断红点颜色
            try {
                // Counts this chat's messages from other users whose flags is neither 17 nor 16
                // and shows the number in brackets in the state color; zero or null shows no count
                // and the normal text color.
                List<ShopContent> data = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).where("fromUserName","!=",SPUtiles.getString(getActivity(),"nickname")).
                        and("chatId","=",list.get(position).chatId).and("flags","!=",17).and("flags","!=",16));
                if (data != null){
                    if (data.size()>0){
                        viewHolder.numCount.setText("[ " + data.size() + " ]");
                        viewHolder.numCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
                        viewHolder.titleContents.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));
                    }else{
                        viewHolder.numCount.setText("");
                        viewHolder.numCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                        viewHolder.titleContents.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                    }
                }else{
                    viewHolder.numCount.setText("");
                    viewHolder.numCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                    viewHolder.titleContents.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            //群聊头像
            if (list.get(position).groupLogo  != null){
                if (list.get(position).groupLogo.equals("")){
                    Picasso.with(context).load("https://main.shop.example/images/header/merchant.png").error(R.drawable.head).into(viewHolder.imageView);
                }else{
                    if (list.get(position).groupLogo.contains("http://") || list.get(position).groupLogo.contains("https://")){
                        Picasso.with(context).load(list.get(position).groupLogo).error(R.drawable.head).into(viewHolder.imageView);
                    }else{
                        Picasso.with(context).load(Constants.SHOPURL + list.get(position).groupLogo).error(R.drawable.head).into(viewHolder.imageView);//图片
                    }
                }
            }else {//单聊
                // Single chats use the sender's avatar, with the same absolute-or-relative rule
                // and a default image when the URL is null or empty; any load failure shows
                // R.drawable.head.
                if (list.get(position).fromUserHeadImgUrl != null && !list.get(position).fromUserHeadImgUrl.equals("")){
                    if (list.get(position).fromUserHeadImgUrl.contains("http://") || list.get(position).fromUserHeadImgUrl.contains("https://")){
                        Picasso.with(context).load(list.get(position).fromUserHeadImgUrl).error(R.drawable.head).into(viewHolder.imageView);//单聊
                    }else{
                        Picasso.with(context).load(Constants.SHOPURL + list.get(position).fromUserHeadImgUrl).error(R.drawable.head).into(viewHolder.imageView);//单聊
                    }
                }else{
                    Picasso.with(context).load("https://main.shop.example/images/header/default.png").error(R.drawable.head).into(viewHolder.imageView);
                }
            }
            // An empty or null group name falls back to the sender's nickname.
            if (list.get(position).groupName == null){
                if (list.get(position).fromUserNickName != null){
                    viewHolder.title.setText("" + list.get(position).fromUserNickName);
                }
            }else{
                if (!list.get(position).groupName.equals("")){
                    viewHolder.title.setText("" + list.get(position).groupName);
                }else{
                    viewHolder.title.setText("" + list.get(position).fromUserNickName);
                }
            }
            // Keeps at most the first 19 characters, which covers a yyyy-MM-dd HH:mm:ss value and
            // drops any fraction of a second.
            if (list.get(position).createTime.length() >= 19){
                viewHolder.time.setText(""+list.get(position).createTime.substring(0,19));
            }else{
                viewHolder.time.setText(""+list.get(position).createTime);
            }
            // Type 0 shows a shortened text preview, 2, 3 and 4 show fixed image, voice and video
            // labels, and 7 shows the title field; other types leave whatever text the recycled
            // view held.
            if (list.get(position).type == 0){
                viewHolder.titleContents.setText(" " + StringUtil.handleStartListTextView(list.get(position).content, 20, 260));
            }else if (list.get(position).type == 2){
                viewHolder.titleContents.setText(" [图片]");
            }else if (list.get(position).type == 3){
                viewHolder.titleContents.setText(" [语音]");
            }else if (list.get(position).type == 4){
                viewHolder.titleContents.setText(" [视频]");
            }else if (list.get(position).type == 7){
                viewHolder.titleContents.setText(""+ list.get(position).title);
            }
//       CheckBox的点击事件
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCheck.put(position, isChecked);
                    notifyDataSetChanged();
                }
            });
            // Positions added after initCheck default to unchecked.
            if (isCheck.get(position) == null) {
                isCheck.put(position, false);
            }
            viewHolder.checkBox.setChecked(isCheck.get(position));
            // Copies the checkbox state into the row's check flag, which the read and delete
            // actions read; a checked row re-evaluates select-all, and an unchecked one clears it
            // at once.
            if (viewHolder.checkBox.isChecked()) {
                viewHolder.checkBox.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon));
                list.get(position).setCheck(true);
                update();
            }else{
                viewHolder.checkBox.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.nor_btn_bg));
                list.get(position).setCheck(false);
                allCheck.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.nor_btn_bg));
            }
            // Records the tapped position for onResume, then opens InfoActivity with the
            // conversation's keys; a non-empty group name is sent as the display name in place of
            // the sender's nickname.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newPosition = position;
                    Intent intent = new Intent(context, InfoActivity.class);
                    intent.putExtra("activity", "ChatFragment");
                    intent.putExtra("wxAppId", SPUtiles.getString(getActivity(),"wxAppId"));
                    intent.putExtra("fromUserName", list.get(position).fromUserName);
                    intent.putExtra("toUserName", list.get(position).toUserName);
                    intent.putExtra("chatId", list.get(position).chatId);
                    if (list.get(position).groupName != null && !list.get(position).groupName.equals("")){
                        intent.putExtra("fromUserNickName", list.get(position).groupName);  //群名
                    }else{
                        intent.putExtra("fromUserNickName", list.get(position).fromUserNickName);  //对方昵称
                    }
                    intent.putExtra("toUserNickName", list.get(position).toUserNickName);   //我方昵称
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView numCount;
            private CheckBox checkBox;
            private TextView title;
            private TextView time;
            private TextView titleContents;
            private ImageView imageView;
            public ViewHolder(View view) {
                numCount = (TextView) view.findViewById(R.id.numCount);
                checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                title = (TextView) view.findViewById(R.id.title);
                titleContents = (TextView)view.findViewById(R.id.titleContents);
                time = (TextView) view.findViewById(R.id.time);
                imageView = (ImageView) view.findViewById(R.id.image);
            }
        }
    }
    /**
     * Shows select-all as checked only if every row is checked, stopping at the first unchecked
     * one; with an empty list the background is left as it was.
     */
    private void update(){
        for (ShopContent user : shopContents) {
            if (!user.isCheck()) {
                allCheck.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.nor_btn_bg));
                break;//只要一个按钮没有选中，全选按钮就不选中
            }else{
                allCheck.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon));
            }
        }
    }

    /**
     * 拉取消息
     */
    public void updateInfo(){
        new Handler().post(new Runnable() {
            public void run() {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date curDate    =   new Date(System.currentTimeMillis());//获取当前时间
                String dateString  =   formatter.format(curDate);
                Map<String, Object> map = new HashMap<>();
                try {
                    if (AppContext.getContext().getDatabase() != null){
                        List<ShopContent> dataContent = new ArrayList<>();
                        dataContent.addAll(AppContext.getContext().getDatabase().findAll(ShopContent.class));
                        map.put("start", dataContent.get(dataContent.size() -1).createTime);//起始时间
                    }else{
                        map.put("start", "2016-01-12");//起始时间
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("end", dateString);
                map.put("byAsc", true);//升序
                map.put("flags", 0);
                map.put("count", 50);//默认50
                map.put("client", 0);
                // The "curmessage" tag routes the reply to onLoadListResultSuccess, which calls
                // this method again while full pages keep arriving.
                curmessage = "curmessage";
                // Recreated here only if missing, so an update can still be sent before
                // onCreateView has run.
                if (shopPresenter == null){
                    shopPresenter = new ShopPresenter(getActivity());
                }
                shopPresenter.loadObjectData(getActivity(), new ShopApi().getShopApi().getMsResult(map), curmessage);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        new Handler().post(new Runnable() {
            public void run() {
                //标记消息
                if (newPosition != -1){
                    readString.clear();
                    timeString.clear();
                    List<ShopContent> data = null;
                    try {
                        // newPosition indexes shopContents as it was at tap time; the same flags
                        // filter as the unread count picks the messages.
                        data = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).where("chatId","=",shopContents.get(newPosition).chatId).and("flags","!=",17).and("flags","!=",16));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    for (int y = 0;y < data.size();y ++){
                        readString.add(data.get(y).chatId);
                        timeString.add(data.get(y).createTime);
                    }
                    if (readString.size() > 0){
                        Map<String, Object> map = new HashMap<>();
                        map.put("chatId", readString.get(0));
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        try {
                            // The first and last createTimes are widened by 100 ms each side and
                            // sent in ISO form; for example 10:00:00.500 becomes a start of
                            // 10:00:00.400 with a T separator and a trailing Z.
                            Date startTime = formatter.parse(timeString.get(0));
                            Calendar calendarEnd = Calendar.getInstance();
                            calendarEnd.setTime(startTime);
                            calendarEnd.add(Calendar.MILLISECOND, -100);
                            String startDate  =   formatter.format(calendarEnd.getTime()).replace(" ","T") + "Z";

                            Date endTime = formatter.parse(timeString.get(timeString.size()-1));
                            Calendar calendarEnd2 = Calendar.getInstance();
                            calendarEnd2.setTime(endTime);
                            calendarEnd2.add(Calendar.MILLISECOND, 100);
                            String endDate  =   formatter.format(calendarEnd2.getTime()).replace(" ","T") + "Z";

                            map.put("start", startDate);
                            map.put("end",endDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        map.put("forceUpdate", true);
                        String data2 = new Gson().toJson(map);//这里封装成map的形式
                        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                        RequestBody requestBody = RequestBody.create(mediaType, data2);
                        shopPresenter.loadData(getActivity(), new ShopApi().getShopApi().getReadFlagResult(requestBody), "read2");
                    }else{
                        chanFun();
                        shopContents.addAll(dbShopContent);
                        newsAdapter.notifyDataSetChanged();
                        WaitDialog.dismiss(getActivity(), loading);
                    }
                    // Reset so later resumes do not repeat the mark until another row is tapped.
                    newPosition = -1;
                }
            }
        });

    }
}
