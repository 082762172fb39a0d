/*
 * Fetches pages of cost items awaiting approval from the wait-list command and shows them in a
 * ListView. The adapter wraps the shared cpostListInfoVos list. Tab switches, refreshList,
 * changeStore, pull-to-refresh, scrolling to the end and EventBus event "1" all set page and then
 * call queryCostListTask, which builds its parameters from the current tab, filter and store
 * fields. The response callback replaces the rows for page 1, appends them for later pages, and
 * steps page back when a later page comes back empty or the request fails. onCreateView runs init,
 * which assigns storeText and the adapter, so changeStore depends on init having run first.
 */
package com.syvaren.fragment.cost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.job.approval.CpostDetailActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.cost.CpostListInfoVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of cost items awaiting approval, with two tabs selecting status 1 or 2 and the same
 * filter handling as the personal list.
 */
public class CpostWaitFragment extends Fragment {
    private RadioGroup radioGroup;
    /**
     * Tab status: 1 for the first tab, 2 for the second. It is sent with every request and handed
     * to the detail screen on a row click.
     */
    private int status = 1;
    private List<CpostListInfoVo> cpostListInfoVos = new ArrayList<>();
    private View view;
    private ListView mListView;
    private int rows = 10;
    /**
     * One-based page counter. Scrolling increments it before the request, and the callbacks roll
     * it back when nothing new arrives.
     */
    private int page = 1;
    private MyAdapter mAdapter;
    /**
     * Starts empty, but init overwrites it with the logged-in user's store before the first query.
     */
    private String storeid = "";
    private String startcDate;
    private String endcDate;
    private String cname;
    /**
     * -1 is the sentinel meaning no type filter, so the "types" parameter is left out.
     */
    private int types = -1;
    private String cexamstatus;
    private TextView storeText;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true once the empty-result toast has shown. Only pull-to-refresh sets it back to
     * false, so the toast shows again after a pull.
     */
    private boolean isfresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cpost_wait, container, false);
        // Registration lets onEventMainThread receive String events. onDestroy unregisters.
        EventBus.getDefault().register(this);
        init(view);
        return view;
    }

    /**
     * A blank id hides the store label. The trailing null keeps the storeid set just above, while
     * the empty strings clear the dates, name, exam status and type filter.
     */
    public void changeStore(String storeied, String storeName) {
        this.storeid = storeied;
        if (StringUtil.isBlank(storeid)) {
            storeText.setVisibility(View.GONE);
        } else {
            storeText.setVisibility(View.VISIBLE);
        }
        storeText.setText(storeName);
        refreshList("", "", "", "", "", null);
    }

    /**
     * The fifth parameter sets the type filter, not the tab status. Null leaves other filters
     * unchanged, "" clears them, and a non-numeric value throws NumberFormatException.
     */
    public void refreshList(String startDate, String endDate, String name, String examstatus, String cstatus, String cstoreid) {
        // Any filter change restarts at page 1, so the callback replaces the list instead of
        // appending.
        page = 1;
        if (startDate != null) {
            this.startcDate = startDate;
        }
        if (endDate != null) {
            this.endcDate = endDate;
        }
        if (name != null) {
            this.cname = name;
        }
        if (examstatus != null) {
            this.cexamstatus = examstatus;
        }
        if (cstoreid != null) {
            this.storeid = cstoreid;
        }
        // For example, cstatus "3" sets types to 3 and sends types=3, while "" sets -1 and sends
        // no type.
        if (cstatus != null && !cstatus.equals("")) {
            this.types = Integer.parseInt(cstatus);
        } else {
            this.types = -1;
        }

        queryCostListTask();
    }

    public void init(final View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swrl);

        // This store is sent only for masters or user type "S1213", as checked in
        // queryCostListTask.
        storeid = AppContext.getContext().getUserVO().storeid;

        radioGroup = (RadioGroup) view.findViewById(R.id.custGroup);
        TextView note = (TextView) view.findViewById(R.id.id_nothing);

        storeText = (TextView) view.findViewById(R.id.id_cost_list_store);
        storeText.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.id_cost_list_xListView);

        mListView.setEmptyView(note);
        mAdapter = new MyAdapter(getActivity(), cpostListInfoVos);
        mListView.setAdapter(mAdapter);

        // The first tab is checked before the listener is attached, so this initial check triggers
        // no duplicate request. Only the explicit call below runs.
        RadioButton bt = (RadioButton) view.findViewById(R.id.birth);
        bt.setChecked(true);
        view.findViewById(R.id.birthview).setVisibility(View.VISIBLE);
        queryCostListTask();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Switching tabs restarts at page 1 and swaps which underline view shows.
                // INVISIBLE keeps the layout space of the hidden one.
                switch (checkedId) {
                    case R.id.birth:
                        status = 1;
                        page = 1;
                        view.findViewById(R.id.birthview).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.dateview).setVisibility(View.INVISIBLE);
                        queryCostListTask();
                        break;
                    case R.id.date:
                        status = 2;
                        page = 1;
                        view.findViewById(R.id.birthview).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.dateview).setVisibility(View.VISIBLE);
                        queryCostListTask();
                        break;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs two seconds after the pull while the spinner is cleared at once.
                // isfresh is reset so the empty-result toast can show again.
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
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // An idle scroll state at the list end advances one page after a delay.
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
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }


    private void queryCostListTask() {
        // The page is captured at request time, so the callback chooses between replacing and
        // appending by what this request asked for, even if page changes before the response
        // arrives.
        final int reqPage = page;
        String token = AppContext.getContext().getToken();
        Map<String, Object> params = new HashMap<>();
        // Page and rows go into the map as strings, while status and types go in as boxed
        // integers.
        params.put("page", "" + page);
        params.put("rows", "" + rows);
        // The tab status is always sent, unlike the optional filters below.
        params.put("status", status);
        if (types != -1) {
            params.put("types", types);
        }
        if (startcDate != null && endcDate != null) {
            if (!startcDate.equals("") && !endcDate.equals("")) {
                params.put("startDate", startcDate);
                params.put("endDate", endcDate);
            }
        }
        if (cname != null && !cname.equals("")) {
            params.put("name", cname);
        }
        if (cexamstatus != null && !cexamstatus.equals("")) {
            // This local shadows the tab field status. The exam filter maps "1" to "2" and "2" to
            // "3", and other values are sent unchanged.
            String status = cexamstatus;
            if (cexamstatus.equals("1")) {
                status = "2";
            } else if (cexamstatus.equals("2")) {
                status = "3";
            }
            params.put("estatus", status);
        }

        // Other users send no storeid, so for them changeStore only changes the label and clears
        // the filters.
        if (AppUtil.isMaster() || AppContext.getContext().getUserType().equals("S1213")) {
            params.put("storeid", storeid);
        }
        // Only queryToday "Y" adds a flag here. A missing "queryToday" argument with non-null
        // arguments throws.
        if (getArguments() != null) {
            if (getArguments().getString("queryToday").equals("Y")) {
                params.put("queryToday", "YES");
            }
        }


        // The command is fixed here and never depends on the arguments; only the queryToday flag
        // does.
        HttpClientBase.postAsyn(getActivity(),token,BeauticianCommand.QUERY_WAIT_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<CpostListInfoVo>> token = new TypeToken<List<CpostListInfoVo>>() {
                };
                // Gson returns null for an empty response body, which falls into the empty branch
                // below.
                List<CpostListInfoVo> list = new Gson().fromJson(result, token.getType());
                if (list != null && list.size() > 0) {
                    // The first page replaces the data and later pages append, by the page
                    // requested.
                    if (reqPage == 1) {
                        cpostListInfoVos.clear();
                    }
                    cpostListInfoVos.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty page 1 clears stale rows from an earlier filter or tab. An empty
                    // later page undoes the scroll increment: if page 3 is empty, page returns to
                    // 2 and the next scroll asks for page 3 again.
                    if (reqPage == 1) {
                        cpostListInfoVos.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        page--;
                    }
                    // The toast fires for an empty page 1 as well as for an empty later page, but
                    // only once per pull-to-refresh.
                    if (!isfresh) {
                        AppToast.show("暂无更多数据！");
                        isfresh = true;
                    }
                }
            }

            @Override
            public void doFail(String request) {
                // This steps back from the current page rather than reqPage, so a failed next-page
                // request is retried on the next scroll. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * String event "1" reloads page 1 of the current tab.
     */
    public void onEventMainThread(String event) {
        if (event.equals("1")) {
            page = 1;
            queryCostListTask();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so a destroyed fragment stops receiving
        // reload events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The adapter holds the same list that the callbacks clear and fill, so notifyDataSetChanged
     * is all that is needed to show new rows.
     */
    private class MyAdapter extends SimpleBaseAdapter<CpostListInfoVo> {

        public MyAdapter(Context context, List<CpostListInfoVo> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_minereport;
        }

        @Override
        public View getItemView(int position, View convertView,
                                ViewHolder holder) {

            final CpostListInfoVo vo = getItem(position);
            TextView name = holder.getView(R.id.name);
            name.setText(vo.applicantname);

            TextView theme = holder.getView(R.id.reason);
            theme.setText(vo.subject);

            TextView department = holder.getView(R.id.department);
            department.setText(vo.dept);

            TextView date = holder.getView(R.id.date);
            date.setText(vo.reportdate);

            TextView statusname = holder.getView(R.id.change);
            statusname.setText(vo.statusname);

            // Both branches are needed because convertView may be recycled from another position
            // and still carry the other visibility.
            if (position == 0) {
                holder.getView(R.id.tex).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tex).setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled row opens the record now at
            // this position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CpostDetailActivity.class);
                    // The tab status read at click time is passed along, so the detail screen sees
                    // the current tab even if the row was loaded under the other one.
                    intent.putExtra("aid", vo.aid);
                    intent.putExtra("id", vo.rid);
                    intent.putExtra("status", status);
                    intent.putExtra("applicantname", vo.applicantname);
                    intent.putExtra("fragment", "CpostWaitFragment");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
