/*
 * Shows a customer's invitation and return-visit records as a paged list, fetched with the
 * customer id from the arguments, the shared page counter and a page size of 10. Gson parses the
 * reply into mList, where a page-1 reply replaces the rows and a later page appends. Reloads come
 * from init, the swipe gesture and an EventBus String event. Further pages load when scrolling
 * stops at the last row, until an empty reply sets isfresh. Each row opens either
 * ModifyContentActivity to edit its text or DailyEvaluateActivity to comment, chosen from the
 * user's role, the comment count and who posted it.
 */
package com.syvaren.fragment.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.job.daily.DailyEvaluateActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.invite.InviteInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀约回访列表
 */
public class InviteFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Set once the "no more data" toast has been shown. It stays true until the list is
     * reloaded from page 1, which keeps repeated idle scrolls quiet and stops further paging.
     */
    private boolean isfresh;

    /**
     * One-based page number. It is reset to 1 on swipe and on the event, and raised by one for
     * each idle scroll at the end. After a failed request it is lowered, but never below 1.
     */
    private int page = 1;
    private int rows = 10;
    //数据集合
    private List<InviteInfoVO> mList = new ArrayList<>();
    /**
     * Customer id from the arguments, left null if the key is absent.
     */
    private String custid;
    /**
     * Current user, read once in init. The adapter compares its beautid with each record's
     * contactor.
     */
    private UserInfoVO userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_invite_list, container, false);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events from
        // view creation until the fragment is destroyed.
        EventBus.getDefault().register(this);
        if (getArguments().getString("custid") != null) {
            custid = getArguments().getString("custid");
        }
        init(view);
        return view;
    }

    private void init(View view) {
        userInfo = AppContext.getContext().getUserVO();

        //初始化 SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swrl);
        TextView note = (TextView) view.findViewById(R.id.id_nothing);
        mListView = (ListView) view.findViewById(R.id.id_xlistView);
        //关联view
        mListView.setEmptyView(note);
        //初始化listView
        mAdapter = new MyAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        // First page-1 request, issued once the list and its adapter exist.
        execAsynQueryInfoTask();
        //刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing isfresh right away lets idle scrolling page again and the toast show
                // again.
                page = 1;
                isfresh = false;
                // The reload sets page back to 1 when it runs, and the spinner is hidden once the
                // reload has been issued.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        execAsynQueryInfoTask();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        //监听滚动，停止滚动时加载下一页
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When resting on the last row and more data may remain, fetch the next
                        // page after two seconds.
                        if (isfresh || view.getLastVisiblePosition() < view.getCount() - 1)
                            break;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                page++;
                                execAsynQueryInfoTask();
                            }
                        }, 2000);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * 根据custid分页查询邀约信息
     */
    private void execAsynQueryInfoTask() {
        // Snapshot of page for the callback, since the shared field can change before the reply
        // arrives. Example: with reqPage 1, the 10 old rows are cleared before the new ones are
        // added; with reqPage 2, the new rows are appended.
        final int reqPage = page;
        Map<String, Object> params = new HashMap<>();
        params.put("custid", custid);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_INVITE_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<InviteInfoVO>> token = new TypeToken<List<InviteInfoVO>>() {
                };
                List<InviteInfoVO> list = new Gson().fromJson(result, token.getType());
                if (list != null && list.size() > 0) {
                    if (reqPage == 1 && mList != null && mList.size() != 0)
                        mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    //清理数据
                    if (reqPage == 1) {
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
            public void doFail(String request) {
                // Steps back the shared field rather than reqPage, so a retry at the next idle
                // scroll asks for the same page.
                if (page > 1)
                    page--;
            }
        });
    }

    /**
     * EventBus calls this on the main thread for any String event. Only the exact text "邀约回访评论"
     * reloads. It reloads from page 1.
     */
    public void onEventMainThread(String info) {
        //刷新界面
        if (info.equals("邀约回访评论")) {
            page = 1;
            // Clearing isfresh re-enables paging for the refreshed list.
            isfresh = false;
            execAsynQueryInfoTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView. Without it, the bus would keep a reference to
        // this fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    private class MyAdapter extends SimpleBaseAdapter<InviteInfoVO> {

        public MyAdapter(Context context, List<InviteInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_fragment_invite_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Views are reused, so each bind sets the text, type, support icon and click target
            // for this record.
            final InviteInfoVO vo = getItem(position);
            TextView contactDate = holder.getView(R.id.id_invite_date);
            EmojiconTextView content = holder.getView(R.id.id_invite_content);
            TextView typename = holder.getView(R.id.id_invite_typename);
            TextView support = holder.getView(R.id.id_invite_support);
            TextView comment = holder.getView(R.id.id_invite_comment);
            contactDate.setText(vo.contactdate);
            // For users who are not beauticians, the contactor's name prefixes the text in yellow.
            // For example, a 3-letter name colors span 0 to 3, covering only the name.
            if (!AppUtil.isBeauty()) {
                SpannableString ss = new SpannableString(vo.contactorname + ":  " + vo.content);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow_color)), 0, vo.contactorname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(ss);
            } else
                content.setText(vo.content);
            // A non-empty type shows pink for "邀约" or green for "回访". An empty type is INVISIBLE,
            // which keeps its space in the layout.
            if (vo.typename != null && !vo.typename.equals("")) {
                typename.setVisibility(View.VISIBLE);
                typename.setText(vo.typename);
                if (vo.typename.equals("邀约"))
                    typename.setTextColor(0xFFF46076);
                else if (vo.typename.equals("回访"))
                    typename.setTextColor(0xFF87C637);
            } else
                typename.setVisibility(View.INVISIBLE);

            support.setText(String.valueOf(vo.support));
            // issupport "Y" picks the filled support icon; any other value picks the plain one.
            if (vo.issupport.equals("Y")) {
                Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_is_support);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                support.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.daily_evaluate_support);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                support.setCompoundDrawables(drawable, null, null, null);
            }
            comment.setText(String.valueOf(vo.comment));
            /*
            * 美容师查看没有人评论的 OR 顾问查看自己发布且没有人评论的
            * 可以修改，其余的只能评论
            */
            if ((AppUtil.isBeauty() && vo.comment == 0) || (AppUtil.isConsultant() && vo.comment == 0 && userInfo.beautid.equals(String.valueOf(vo.contactor)))) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ModifyContentActivity.class);
                        intent.putExtra("content", vo.content);
                        intent.putExtra("cid", vo.cid);
                        intent.putExtra("title", "修改邀约");
                        startActivity(intent);
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DailyEvaluateActivity.class);
                        // The title passed here is the same text onEventMainThread listens for.
                        intent.putExtra("title", "邀约回访评论");
                        intent.putExtra("objid", vo.cid);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
}
