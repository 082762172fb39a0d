/*
 * Binds customer rows in a RecyclerView and wires each row's actions: expand or collapse a detail
 * strip, book an appointment, call, chat, send a message and open the customer's detail screen.
 * The key passed in at construction picks the row texts and the message target: one value adds an
 * arrears label, another switches to birthday wording and hides booking. The expand state lives in
 * each CustomInfoVO's showDetail flag, and every change is followed by notifyDataSetChanged so all
 * rows rebind. The chat action first queries the customer's cards over HTTP and then starts the
 * chat screen with their names joined into one string.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.AppointActivity;
import com.syvaren.activity.InfoActivity;
import com.syvaren.activity.custom.CustomDetailActivity;
import com.syvaren.activity.today.birthday.BirthdayMessageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.crop.RoundedCornersTransformation;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.card.CardInfoVO;
import com.syvaren.vo.custom.CustomEvent;
import com.syvaren.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCustomAdapter extends BaseUpAdapter<CustomInfoVO, NewCustomAdapter.ViewHolder> {
    
    private int        drawableBg;                                            //  流程背景设置
    private String     key;                                                   //  判断是哪种类型的我的客户
    /**
     * Adapter-wide arrow animations shared by every row; createView rebuilds them each time, so
     * the last created pair is the one used.
     */
    private Animation  mRotateUpAnim;
    private Animation  mRotateDownAnim;
    /**
     * Static and shared by all instances: 0 loads avatars through Picasso's caches, 1 makes the
     * next bound row skip both memory and network caches, after which the bind resets it to 0.
     */
    public static int  flag              = 0;                                 // 刷新头像
    
    private final int  ROTATE_ANIM_DURATION = 100;
    /**
     * Seven background drawables for the initials badge, chosen by position modulo 7.
     */
    private int[]      colors               = { R.drawable.background_corners_head0, R.drawable.background_corners_head1,
            R.drawable.background_corners_head2, R.drawable.background_corners_head3, R.drawable.background_corners_head4,
            R.drawable.background_corners_head5, R.drawable.background_corners_head6 };
    
    /**
     * Lazily created by execAsynQueryInfoTask and then reused for every later query from this
     * adapter.
     */
    public WaitDialog  loading              = null;
    
    /**
     * The key is compared with equals in onViewHolder and in click handlers, so it must not be
     * null.
     */
    public NewCustomAdapter(Context mContext, List<CustomInfoVO> mList, String key)
    {
        super(mContext, mList);
        this.key = key;
    }
    
    /**
     * Inflates one row and rebuilds the two 180-degree, 100 ms arrow rotations about the view
     * centre; setFillAfter keeps the arrow in its end angle after the animation.
     */
    @Override
    public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_new_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // 向上旋转动画
        mRotateUpAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        // 向下旋转动画
        mRotateDownAnim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
        return viewHolder;
    }
    
    /**
     * Fills one row from mList at this position and installs all its click listeners; listeners
     * capture this position, so they read whatever item sits there when tapped.
     */
    @Override
    public void onViewHolder(final ViewHolder viewHolder, final int position)
    {
        if (key.equals("欠款"))
        {
            viewHolder.nameText.setText(mList.get(position).name);
            // Arrears always show with two decimals through formatFloatNumber, e.g. 12.5 becomes
            // "[欠款:12.50]".
            viewHolder.arrearText.setVisibility(View.VISIBLE);
            viewHolder.arrearText.setText("[欠款:" + formatFloatNumber(mList.get(position).arrears) + "]");
        }
        else
        {
            viewHolder.nameText.setText(mList.get(position).name);
            viewHolder.arrearText.setVisibility(View.GONE);
        }
        
        if (key.equals("客户关怀"))
        {
            viewHolder.phoneText.setText("电话祝福");
            viewHolder.mobileText.setText("聊天祝福");
            viewHolder.messageText.setText("短信祝福");
            viewHolder.bookView.setVisibility(View.GONE);
            // A non-null days value means a birthday record: "0" shows the today text, any other
            // value is shown as a day count; with no days the last shop visit is shown instead.
            if (mList.get(position).days != null)
            {
                if (mList.get(position).days.equals("0"))
                {
                    viewHolder.cardText.setText("今天是该客户生日");
                }
                else
                {
                    viewHolder.cardText.setText("距离生日还有" + mList.get(position).days + "天");
                }
            }
            else
            {
                viewHolder.cardText.setText("上次到店时间：" + mList.get(position).lasttoshop);
            }
        }
        else
        {
            viewHolder.phoneText.setText("电话");
            viewHolder.mobileText.setText("聊天");
            viewHolder.messageText.setText("回访");
            viewHolder.bookView.setVisibility(View.VISIBLE);
            viewHolder.cardText.setText("上次到店时间：" + mList.get(position).lasttoshop);
        }
        
        // Initials badge text: names longer than two characters show characters 1 and 2, e.g.
        // "ABCD" shows "BC"; shorter names are shown whole and a null name sets null text.
        String str = mList.get(position).name;
        if (str != null && mList.get(position).name.length() > 2)
        {
            str = mList.get(position).name.substring(1, 3);
        }
        // A codename matching none of the six stages leaves drawableBg at 0 and the stage button
        // gets no background.
        if (mList.get(position).codename != null)
        {
            // Reset per row because drawableBg is a field shared across binds; without it a row
            // would keep the previous row's stage background.
            drawableBg = 0;
            if (mList.get(position).codename.equals("铺垫期"))
            {
                drawableBg = R.drawable.radio_ib_nm;
                
            }
            else if (mList.get(position).codename.equals("销售期"))
            {
                drawableBg = R.drawable.radio_six_nm1;
                
            }
            else if (mList.get(position).codename.equals("效果跟进期"))
            {
                drawableBg = R.drawable.radio_six_nm2;
                
            }
            else if (mList.get(position).codename.equals("感动期"))
            {
                drawableBg = R.drawable.radio_six_nm3;
                
            }
            else if (mList.get(position).codename.equals("问题期"))
            {
                drawableBg = R.drawable.radio_six_nm4;
                
            }
            else if (mList.get(position).codename.equals("红灯预警期"))
            {
                drawableBg = R.drawable.radio_six_nm5;
                
            }
            viewHolder.liuqiView.setVisibility(View.VISIBLE);
            viewHolder.liuqiView.setText(mList.get(position).codename);
            viewHolder.liuqiView.setBackground(drawableBg != 0 ? AppContext.getContext().getResources().getDrawable(drawableBg) : null);
        }
        else
        {
            viewHolder.liuqiView.setVisibility(View.GONE);
        }
        viewHolder.headText.setText(str);
        // Badge colour cycles by position, e.g. position 9 uses colors[2].
        viewHolder.headText.setBackgroundResource(colors[position % 7]);
        if (flag == 0)
        {
       
            String url = String.valueOf(mList.get(position).custid);
            Picasso.with(mContext)
                    .load(AppUtil.getCustomHeadImgUrl(url))
                    .transform(new RoundedCornersTransformation(20, 0))
                    .into(viewHolder.headImage);
            
        }
        else if (flag == 1)
        {
            String url = String.valueOf(mList.get(position).custid);
            // Bypassing both caches forces a fresh download for this avatar; resetting flag right
            // after means only this single bind skips the caches.
            Picasso.with(mContext).load(AppUtil.getCustomHeadImgUrl(url)).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).transform(new RoundedCornersTransformation(20, 0)).into(viewHolder.headImage);
            flag = 0;
        }
        
        // An expanded row plays the up rotation; a collapsing row plays the down rotation only if
        // its arrow still holds the up animation, otherwise the arrow is just cleared.
        if (mList.get(position).showDetail)
        {
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.detailImage.clearAnimation();
            viewHolder.detailImage.startAnimation(mRotateUpAnim);
        }
        else
        {
            viewHolder.detailView.setVisibility(View.GONE);
            if (viewHolder.detailImage.getAnimation() == mRotateUpAnim)
            {
                viewHolder.detailImage.startAnimation(mRotateDownAnim);
            }
            else
            {
                viewHolder.detailImage.clearAnimation();
            }
        }
        
        // Keeps at most one row expanded: tapping the open row closes it, tapping another closes
        // all and opens this one, then a full rebind applies the change.
        viewHolder.detailImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (mList.get(position).showDetail)
                {
                    mList.get(position).showDetail = false;
                }
                else
                {
                    for (CustomInfoVO infoVO: mList)
                    {
                        infoVO.showDetail = false;
                    }
                    mList.get(position).showDetail = true;
                }
                flag = 0;
                notifyDataSetChanged();
                
            }
        });
        
        viewHolder.detailImage.setImageResource(R.drawable.beautician_client_more);
        
        viewHolder.bookView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, AppointActivity.class);
                intent.putExtra("name", mList.get(position).name);
                intent.putExtra("mobile", mList.get(position).mobile);
                intent.putExtra("custid", mList.get(position).custid);
                mContext.startActivity(intent);
            }
        });
        final Drawable drawable1;
        // Chat looks enabled only when a non-empty wxAppId is stored and the customer has an
        // openid; otherwise the greyed icon and dark grey text are used.
        if (SPUtiles.getString(mContext, "wxAppId") != null && !SPUtiles.getString(mContext, "wxAppId").equals("") && mList.get(position).openid != null)
        {
            drawable1 = mContext.getResources().getDrawable(R.drawable.liaotian);
            viewHolder.mobileText.setTextColor(mContext.getResources().getColor(R.color.state));
        }
        else
        {
            drawable1 = mContext.getResources().getDrawable(R.drawable.liaotian2);
            viewHolder.mobileText.setTextColor(mContext.getResources().getColor(R.color.darkgray));
        }
        // setCompoundDrawables draws nothing unless bounds are set, so bounds are taken from the
        // drawable's minimum size.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        viewHolder.mobileText.setCompoundDrawables(drawable1, null, null, null);
        
        final Drawable drawable2;
        // A blank mobile number greys out the phone action; the click handler below applies the
        // same test.
        if (StringUtil.isBlank(mList.get(position).mobile))
        {
            drawable2 = mContext.getResources().getDrawable(R.drawable.custom_detail_mobile_no);
            viewHolder.phoneText.setTextColor(mContext.getResources().getColor(R.color.darkgray));
        }
        else
        {
            drawable2 = mContext.getResources().getDrawable(R.drawable.custom_detail_mobile);
            viewHolder.phoneText.setTextColor(mContext.getResources().getColor(R.color.state));
        }
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        viewHolder.phoneText.setCompoundDrawables(drawable2, null, null, null);
        
        viewHolder.mobileView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                
                // Repeats the enable check at click time and shows a toast for each blocked case,
                // account without wxAppId or customer without openid.
                if (SPUtiles.getString(mContext, "wxAppId") != null && !SPUtiles.getString(mContext, "wxAppId").equals(""))
                {
                    if (mList.get(position).openid == null)
                    {
                        AppToast.show("客户没有关注公众号，无法进行聊天");
                    }
                    else
                    {
                        // The card query is posted to the current thread's Handler, so it starts
                        // after this click callback returns.
                        new Handler().post(new Runnable() {
                            public void run() {
                                execAsynQueryInfoTask(mList.get(position));
                            }
                        });
                        
                    }
                    
                }
                else
                {
                    AppToast.show("账号没开通公众号，无法进行聊天");
                    
                }
                
            }
            
        });
        
        viewHolder.messageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // The care list sends a mobile, title and type "2"; other lists send a title, the
                // custid as a string and the mobile.
                if (key.equals("客户关怀"))
                {
                    
                    Intent intent = new Intent(mContext, BirthdayMessageActivity.class);
                    intent.putExtra("mobile", mList.get(position).mobile);
                    intent.putExtra("title", "短信祝福");
                    intent.putExtra("type", "2");
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, BirthdayMessageActivity.class);
                    intent.putExtra("title", "回访");
                    intent.putExtra("custid", String.valueOf(mList.get(position).custid));
                    intent.putExtra("mobile", mList.get(position).mobile);
                    mContext.startActivity(intent);
                }
            }
        });
        
        viewHolder.phoneView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Blank numbers get a dialog, numbers containing '*' or 'x' get a toast, and only
                // the rest are posted as a state-2 CustomEvent on the default EventBus for a
                // subscriber to handle.
                if (StringUtil.isBlank(mList.get(position).mobile))
                {
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("提示")
                            .setMessage("没有客户的联系号码！")
                            .setPositiveButton("知道了",
                                    null)
                            .create();
                    dialog.show();
                }
                else if (mList.get(position).mobile.contains("*") || mList.get(position).mobile.contains("x"))
                {
                    AppToast.show("请设置正确的电话号码");
                    
                }
                else
                {
                    CustomEvent customEvent = new CustomEvent();
                    customEvent.setState(2);
                    customEvent.mobile = mList.get(position).mobile;
                    EventBus.getDefault().post(customEvent);
                    
                }
                
            }
        });
        
        // Tapping the row body expands this row, collapsing the others, before opening the detail
        // screen for this custid.
        viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                for (CustomInfoVO infoVO: mList)
                {
                    infoVO.showDetail = false;
                }
                mList.get(position).showDetail = true;
                flag = 0;
                notifyDataSetChanged();
                Intent intent = new Intent(mContext, CustomDetailActivity.class);
                intent.putExtra("custid", String.valueOf(mList.get(position).custid));
                mContext.startActivity(intent);
            }
        });
    }
    
    /**
     * Returns "0.00" for exactly zero; other values get two decimals with no grouping, rounded by
     * DecimalFormat's default half-even mode, e.g. 1234.5 gives "1234.50" and 0.456 gives "0.46".
     */
    public static String formatFloatNumber(double value)
    {
        String fToS = "0.00";
        
        if (value != 0.00)
        {
            DecimalFormat df = new DecimalFormat("###############0.00");
            fToS = df.format(value);
        }
        return fToS;
    }
    
    /**
     * 查询客户卡项后进入聊天界面
     */
    
    public void execAsynQueryInfoTask(final CustomInfoVO infoVO)
    {
        
        // Created once on first use with outside touches disabled, so a tap outside cannot close
        // it while the request runs.
        if (loading == null)
        {
            loading = DialogHelper.getWaitDialog(mContext, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        
        WaitDialog.show(mContext, loading);
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("custid", infoVO.custid);
        
        String token = AppContext.getContext().getToken();
        // The token comes from the app context; the call posts the custid to the card list command
        // and reports back through the callback.
        HttpClientBase.postAsyn(mContext, token, BeauticianCommand.QUERY_CUSTOM_CARD_LIST, params, new HttpClientBase.ResultCallback() {
            
            @Override
            public void doSuccess(String request)
            {
                // The wait dialog is dismissed first on both success and failure.
                WaitDialog.dismiss(mContext, loading);
                final TypeToken<List<CardInfoVO>> typeToken = new TypeToken<List<CardInfoVO>>() {};
                // An empty body or a body of literal "null" parses to null, which leaves items empty.
                final List<CardInfoVO> mCardList = new Gson().fromJson(request, typeToken.getType());
                
                final Intent intent = new Intent(mContext, InfoActivity.class);
                // The chat id is passed as the literal text "null".
                intent.putExtra("chatId", "null");
                String items = "";
                // Joins card names with commas and no trailing comma, e.g. cards A, B, C give
                // "A,B,C"; an empty or null list gives "".
                for (int i = 0; mCardList != null && i < mCardList.size(); i++)
                {
                    if (i == mCardList.size() - 1)
                    {
                        items = items + mCardList.get(i).name;
                    }
                    else
                    {
                        items = items + mCardList.get(i).name + ",";
                    }
                }
                intent.putExtra("items", items);
                intent.putExtra("activity", "CustomDetailActivity");
                intent.putExtra("fromUserName", infoVO.name);
                intent.putExtra("wxAppId", SPUtiles.getString(mContext, "wxAppId"));
                intent.putExtra("toUserName", AppContext.getContext().getUserVO().beautname);
                intent.putExtra("fromUserNickName", infoVO.name);
                intent.putExtra("address", infoVO.storeAddress);
                intent.putExtra("openid", infoVO.openid);
                mContext.startActivity(intent);
            }
            
            @Override
            public void doFail(String request)
            {
                // Failure only dismisses the dialog; no message is shown and the chat screen is
                // not opened.
                WaitDialog.dismiss(mContext, loading);
                
            }
        });
        
    }
    
    /**
     * Looks up every row view once so binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        private LinearLayout linearLayout;
        private TextView     phoneText;
        private View         phoneView;
        private ImageView    headImage;
        private TextView     headText;
        private TextView     nameText;
        private TextView     arrearText;
        private TextView     cardText;
        private ImageView    detailImage;
        private View         detailView;
        private View         bookView;
        private View         mobileView;
        private View         messageView;
        private TextView     mobileText;
        private TextView     messageText;
        private Button       liuqiView;
        
        public ViewHolder(View itemView)
        {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.cus_layout);
            phoneText = (TextView) itemView.findViewById(R.id.id_custom_child_detail_phone_text);
            phoneView = itemView.findViewById(R.id.id_custom_child_detail_phone);
            
            headImage = (ImageView) itemView.findViewById(R.id.id_custom_child_head);
            headText = (TextView) itemView.findViewById(R.id.id_custom_child_head_text);
            
            nameText = (TextView) itemView.findViewById(R.id.id_custom_child_name);
            arrearText = (TextView) itemView.findViewById(R.id.id_custom_arrear);
            cardText = (TextView) itemView.findViewById(R.id.id_custom_child_card);
            detailImage = (ImageView) itemView.findViewById(R.id.id_custom_child_detail);
            detailView = itemView.findViewById(R.id.id_custom_child_detail_layout);
            bookView = itemView.findViewById(R.id.id_custom_child_detail_book);
            mobileView = itemView.findViewById(R.id.id_custom_child_detail_mobile);
            messageView = itemView.findViewById(R.id.id_custom_child_detail_message);
            
            mobileText = (TextView) itemView.findViewById(R.id.id_custom_child_detail_mobile_text);
            messageText = (TextView) itemView.findViewById(R.id.id_custom_child_detail_message_text);
            
            liuqiView = (Button) itemView.findViewById(R.id.liuqi);
            
        }
        
    }
}
