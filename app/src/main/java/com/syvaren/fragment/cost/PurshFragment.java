/*
 * Shows a paged list of order records fetched from the server, with the order type chosen by the
 * second factory argument. onCreateView inflates the layout, and init wires the list to an adapter
 * over the shared cpostListInfoVos list and loads page 1. Pull-to-refresh and reaching the list
 * bottom each schedule queryCostListTask after two seconds. That method posts page and rows and
 * merges the parsed reply into the shared list. The page and isfresh fields carry state between
 * requests, and tapping a row opens a detail screen for a result.
 */
package com.syvaren.fragment.cost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.job.approval.PurshDetailActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.cost.PurshBeanVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进货单
 *
 */
public class PurshFragment extends BaseFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam2 is compared with equals when building each request and on each row click, so it must
     * be non-null by then.
     */
    private String mParam1;
    private String mParam2;


    /**
     * The adapter holds this same list, so it is only cleared or appended in place, never
     * reassigned.
     */
    private List<PurshBeanVo> cpostListInfoVos = new ArrayList<PurshBeanVo>();

    private MyAdapter mAdapter;
    private ListView mListView;
    /**
     * Page size sent with every request; page is the 1-based page last requested.
     */
    private int rows = 10;
    private int page = 1;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;

    public PurshFragment() {
        // Required empty public constructor
    }

    public static PurshFragment newInstance(String param1, String param2) {
        PurshFragment fragment = new PurshFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        // Kept in a field because the request callbacks look up the empty-state view through it.
        view = inflater.inflate(R.layout.fragment_pursh, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.swrl);
        TextView note = (TextView) view.findViewById(R.id.id_nothing);
        mListView = (ListView) view.findViewById(R.id.id_cost_list_xListView);
        // The ListView shows the note instead of rows while the adapter is empty.
        mListView.setEmptyView(note);
        mAdapter = new MyAdapter(getActivity(), cpostListInfoVos);
        mListView.setAdapter(mAdapter);

        queryCostListTask();

        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After two seconds this resets to page 1 and clears isfresh so the no-more-data
                // toast can appear again; the spinner is hidden at once, not when the reply
                // arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        isfresh = false;
                        queryCostListTask();
                    }
                }, 2000);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only a return to idle at the bottom of the list schedules the next page after
                    // two seconds. An empty reply on a page above 1 leaves the list as it is and
                    // lowers page back.
                    case SCROLL_STATE_IDLE:
                        // The list is at the bottom when the last visible position is count minus
                        // one, e.g. position 9 of 10 rows triggers a request for the next page.
                        if (view.getLastVisiblePosition() != view.getCount() - 1) {
                            break;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                page++;
                                queryCostListTask();
                            }
                        }, 2000);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            //在滚动过程中调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


    }

    /**
     * Reloads from page 1 but leaves isfresh as it is, so the no-more-data toast stays suppressed
     * if it was already shown.
     */
    public void realUpdate() {
        page = 1;
        queryCostListTask();
    }

    public void queryCostListTask() {
        // The requested page is captured now so the reply is judged against it, even if page
        // changes while the request is in flight.
        final int reqPage = page;
        String token = AppContext.getContext().getToken();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page + "");
        params.put("rows", rows + "");
        // "1" selects one order type; any other value selects the other.
        if (mParam2.equals("1")) {
            params.put("ordertype", "KCDDLX02");
        } else {
            params.put("ordertype", "KCDDLX03");
        }
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_PURSH_DETAIL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                view.findViewById(R.id.id_nothing).setVisibility(View.VISIBLE);
                TypeToken<List<PurshBeanVo>> typeToken = new TypeToken<List<PurshBeanVo>>() {
                };
                Gson gson = new Gson();
                // The reply is parsed as a JSON array of PurshBeanVo; an empty reply can parse to
                // null, which the next check treats like an empty list.
                List<PurshBeanVo> list = gson.fromJson(result, typeToken.getType());
                if (list != null && list.size() > 0) {
                    // Page 1 replaces the rows and later pages append, e.g. a second page of 10
                    // grows the list from 10 to 20.
                    if (reqPage == 1)
                        cpostListInfoVos.clear();
                    cpostListInfoVos.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (reqPage == 1) {
                        cpostListInfoVos.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty later page steps page back, so from page 3 it returns to 2 and
                        // the next bottom scroll asks for 3 again.
                        page--;
                    }
                    // The toast shows once, until a pull-to-refresh clears isfresh.
                    if (!isfresh) {
                        AppToast.show("暂无更多数据！");
                        isfresh = true;
                    }
                }
            }

            @Override
            public void doFail(String request) {
                // Failure steps back the current page field, not reqPage, so the next scroll
                // retries that page.
                if (page > 1) {
                    page--;
                }
                view.findViewById(R.id.id_nothing).setVisibility(View.VISIBLE);
            }
        });
    }

    private class MyAdapter extends SimpleBaseAdapter<PurshBeanVo> {

        public MyAdapter(Context context, List<PurshBeanVo> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_purshreport;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final PurshBeanVo vo = getItem(position);
            ((TextView) holder.getView(R.id.ordno)).setText("订单编号     "+vo.orderno);

            ((TextView) holder.getView(R.id.reason)).setText(vo.statusname);
            ((TextView) holder.getView(R.id.name)).setText(vo.disamount + "元");
            ((TextView) holder.getView(R.id.change)).setText(vo.orderdate);

            // The listener is set on every bind so a recycled row opens the item now at this
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PurshDetailActivity.class);
                    // The detail flag follows the same mParam2 split as the request's order type.
                    if (mParam2.equals("1")) {
                        intent.putExtra("flag", "3");
                    } else {
                        intent.putExtra("flag", "4");
                    }
                    intent.putExtra("dismount", vo.disamount);
                    intent.putExtra("status", vo.status);
                    intent.putExtra("orderid", vo.orderid);
                    intent.putExtra("fragment", "PurshFragment");
                    // Started through the host activity with request code 10040, so the result
                    // goes to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 10040);
                }
            });
            return convertView;
        }
    }

    /**
     * True once the no-more-data toast has been shown; it starts false and only a pull-to-refresh
     * sets it false again.
     */
    private boolean isfresh;
}
