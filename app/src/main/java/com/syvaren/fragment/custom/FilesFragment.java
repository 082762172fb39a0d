/*
 * Shows one customer's file records as a paged list, each with photo thumbnails and up to seven
 * labelled remarks. The customer id from the fragment arguments is sent to HttpClientBase.postAsyn
 * together with the shared page counter and a page size. The callback parses the JSON array with
 * Gson into mList, which MyAdapter renders. Loads start from init, from onResume, from the swipe
 * gesture and when scrolling stops on the last row. Each load copies page at send time, so a
 * page-1 reply replaces the rows and any later page appends. Tapping a record opens
 * FileDetailActivity, and tapping a thumbnail opens FileImageActivity.
 */
package com.syvaren.fragment.custom;

import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.today.FileDetailActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.vo.files.TodayFileInfoVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 档案文件夹
 */
public class FilesFragment extends Fragment {
    /**
     * Holds the swipe gesture only; the spinner is cleared right after a reload is started, not
     * when the reload finishes.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Set after the "no more data" toast has shown. Only the swipe gesture clears it, so the toast
     * appears once per manual reload. The scroll listener in this class does not read it, so here
     * it gates only the toast.
     */
    private boolean isfresh;
    /**
     * One-based page number sent to the server. Every reload resets it to 1, and it goes up by one
     * each time the list stops scrolling at its last row; an empty page takes it back.
     */
    private int page = 1;
    /**
     * Page size, sent as the rows parameter with every request.
     */
    private int rows = 10;
    /**
     * The list handed to MyAdapter. The query callback changes this object in place and then calls
     * notifyDataSetChanged, so it is filled and cleared rather than replaced.
     */
    private List<TodayFileInfoVO> mList = new ArrayList<>();
    /**
     * Customer id from the arguments. It stays null if the argument is absent and is then sent as
     * null.
     */
    private String custid;
    /**
     * imageAdapter and urlList are overwritten on each bind of a row that has photos, so they hold
     * only the values for the row bound last.
     */
    private ImageAdapter imageAdapter;
    private List<String> urlList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        // getArguments() must be non-null here. A missing custid key leaves the field unchanged.
        if (getArguments().getString("custid") != null) {
            custid = getArguments().getString("custid");
        }
        // init needs the inflated view because it looks up the refresh layout, the list and the
        // empty view by id.
        init(view);
        return view;
    }

    /**
     * 第一次初始化
     */
    private void init(View view) {
        //初始化 SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swrl);
        mListView = (ListView) view.findViewById(R.id.id_xlistView);
        // The empty view shows whenever the adapter reports no rows, for example after a page-1
        // reply with no records clears mList.
        mListView.setEmptyView(view.findViewById(R.id.id_nothing));
        mAdapter = new MyAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        execAsynQueryInfoTask();
        //刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and isfresh at once lets the toast show again after this reload.
                page = 1;
                isfresh = false;
                // The reload starts two seconds later and sets page back to 1 when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        execAsynQueryInfoTask();
                        // The spinner hides once the query has started.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        //监听滚动，停止滚动时加载下一页
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An idle state at the last row loads one more page.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Only continues when the last adapter position is on screen. For example,
                        // with 10 rows at positions 0 to 9, getLastVisiblePosition() must be 9.
                        if (view.getLastVisiblePosition() != view.getCount() - 1) {
                            break;
                        }
                        // The next page is requested two seconds after the list comes to rest.
                        // page is raised inside the delayed run, so the value used is the one
                        // current at that moment.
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
     * 根据custid分页查询档案信息
     */
    private void execAsynQueryInfoTask() {
        // Copies page now because the shared field can change by scroll, refresh or failure before
        // the reply arrives. The callback uses this copy to choose between replacing and
        // appending. Example: reqPage 1 with 10 old rows and 10 new rows leaves 10 rows, while
        // reqPage 2 adds 10 more to make 20.
        final int reqPage = page;
        Map<String, Object> params = new HashMap<>();
        params.put("custid", custid);
        // page and rows go out as strings, and custid is sent as held.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_TODAY_FILE_NEW, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<TodayFileInfoVO>> token = new TypeToken<List<TodayFileInfoVO>>() {
                };
                // Gson returns null for an empty body, which falls into the empty branch just like
                // an empty array.
                List<TodayFileInfoVO> list = new Gson().fromJson(result, token.getType());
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
                    } else {
                        // An empty later page gives the page number back. For example, if page 3
                        // comes back empty, page returns to 2, and the next idle scroll at the end
                        // asks for page 3 again.
                        page--;
                    }
                    // The toast shows only until the swipe gesture resets isfresh.
                    if (!isfresh) {
                        AppToast.show("暂无更多数据！");
                        isfresh = true;
                    }
                }
            }

            @Override
            public void doFail(String request) {
                // Steps back the shared page rather than reqPage, never below 1. The failed page
                // is therefore requested again on the next idle scroll at the end.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts from page 1. Because reqPage is 1, the reply replaces mList's rows
        // instead of appending to them.
        page = 1;
        execAsynQueryInfoTask();
    }

    //子列表
    private class ImageAdapter extends SimpleBaseAdapter<String> {
        /**
         * data holds the image URLs split from one record's url field.
         */
        public ImageAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_file_image_group;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            // url is final so that the click listener opens the same image that was loaded into
            // this cell.
            final String url = getItem(position);
            ImageView image = holder.getView(R.id.item_grida_image);
            // Picasso loads the URL asynchronously into this cell's ImageView.
            Picasso.with(context).load(url).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives the image URL and a req flag of "1".
                    Intent intent = new Intent(context, FileImageActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("req", "1");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * 文件夹列表
     */
    private class MyAdapter extends SimpleBaseAdapter<TodayFileInfoVO> {

        public MyAdapter(Context context, List<TodayFileInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_file_fragment;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Child views come from the holder and views are reused, so each bind sets or hides
            // every field for the record it now shows.
            final TodayFileInfoVO vo = getItem(position);
            TextView nameText = holder.getView(R.id.id_file_beautname);
            TextView timeText = holder.getView(R.id.id_file_time);
            TextView contentText = holder.getView(R.id.id_file_content);
            TextView statusName = holder.getView(R.id.id_file_statusname);
            NoScrollGridView gridView = holder.getView(R.id.id_file_group_gridView);
            nameText.setText(vo.beautname);
            timeText.setText(vo.time);
            contentText.setText(vo.content);
            statusName.setText(vo.statusname);
            // Three status codes pick a red, orange or green text color. Any other code leaves
            // this view's text color unchanged.
            if (vo.status.equals("HLDAZT02"))
                statusName.setTextColor(0xFFF46076);
            else if (vo.status.equals("HLDAZT03"))
                statusName.setTextColor(0xFFF58651);
            else if (vo.status.equals("HLDAZT04"))
                statusName.setTextColor(0xFF87C637);
            //照片
            if (vo.url != null && !vo.url.equals("")) {
                // The url field is a comma-separated list of images. For example, "a.jpg,b.jpg"
                // gives two grid cells. A null or empty field hides the grid.
                gridView.setVisibility(View.VISIBLE);
                String[] url = vo.url.split(",");
                for (int i = 0; i < url.length; i++) {
                    urlList = Arrays.asList(url);
                }
                // A fresh ImageAdapter is built on each bind and set on this row's grid.
                imageAdapter = new ImageAdapter(context, urlList);
                gridView.setAdapter(imageAdapter);
            } else
                gridView.setVisibility(View.GONE);
            //通用信息
            FrameLayout icon = holder.getView(R.id.id_file_comment_icon);
            LinearLayout comment1 = holder.getView(R.id.id_file_comment1);
            LinearLayout comment2 = holder.getView(R.id.id_file_comment2);
            LinearLayout comment3 = holder.getView(R.id.id_file_comment3);
            LinearLayout comment4 = holder.getView(R.id.id_file_comment4);
            LinearLayout comment5 = holder.getView(R.id.id_file_comment5);
            LinearLayout comment6 = holder.getView(R.id.id_file_comment6);
            LinearLayout comment7 = holder.getView(R.id.id_file_comment7);

            // Each of the seven remark rows shows only when its value is non-empty and reads
            // "title:  value". For example, title "Skin" and value "Good" give "Skin:  Good".
            if (vo.value1 != null && !vo.value1.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment1.setVisibility(View.VISIBLE);
                TextView title1 = holder.getView(R.id.id_file_title1);
                SpannableString ss = new SpannableString(vo.title1 + ":  " + vo.value1);
                // The span runs from 0 to the title's length, so only the title is pink and the
                // colon and value keep the default color. In the example the span is 0 to 4.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title1.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment1.setVisibility(View.GONE);
            }
            if (vo.value2 != null && !vo.value2.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment2.setVisibility(View.VISIBLE);
                TextView title2 = holder.getView(R.id.id_file_title2);
                SpannableString ss = new SpannableString(vo.title2 + ":  " + vo.value2);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title2.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment2.setVisibility(View.GONE);
            }
            if (vo.value3 != null && !vo.value3.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment3.setVisibility(View.VISIBLE);
                TextView title3 = holder.getView(R.id.id_file_title3);
                SpannableString ss = new SpannableString(vo.title3 + ":  " + vo.value3);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title3.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment3.setVisibility(View.GONE);
            }
            if (vo.value4 != null && !vo.value4.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment4.setVisibility(View.VISIBLE);
                TextView title4 = holder.getView(R.id.id_file_title4);
                SpannableString ss = new SpannableString(vo.title4 + ":  " + vo.value4);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title4.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment4.setVisibility(View.GONE);
            }
            if (vo.value5 != null && !vo.value5.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment5.setVisibility(View.VISIBLE);
                TextView title5 = holder.getView(R.id.id_file_title5);
                SpannableString ss = new SpannableString(vo.title5 + ":  " + vo.value5);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, vo.title5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title5.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment5.setVisibility(View.GONE);
            }
            if (vo.value6 != null && !vo.value6.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment6.setVisibility(View.VISIBLE);
                TextView title6 = holder.getView(R.id.id_file_title6);
                // Rows six and seven use these fixed labels instead of vo.title6 and vo.title7.
                String label6 = "经理批阅";
                SpannableString ss = new SpannableString(label6 + ":  " + vo.value6);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, label6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title6.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment6.setVisibility(View.GONE);
            }
            if (vo.value7 != null && !vo.value7.equals("")) {
                icon.setVisibility(View.VISIBLE);
                comment7.setVisibility(View.VISIBLE);
                TextView title7 = holder.getView(R.id.id_file_title7);
                String label7 = "老板批阅";
                SpannableString ss = new SpannableString(label7 + ":  " + vo.value7);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.file_pink)), 0, label7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title7.setText(ss);
            } else {
                icon.setVisibility(View.GONE);
                comment7.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a reused view opens the record it now
            // shows and passes that record's custid and detailid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FileDetailActivity.class);
                    intent.putExtra("custid", vo.custid);
                    intent.putExtra("detailid", vo.detailid);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
