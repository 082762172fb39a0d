/*
 * Shows a paged, filterable list of cost report entries fetched from the server, and opens a
 * detail screen when a row is tapped. The filter fields and the page counter are shared state:
 * refreshList and changeStore rewrite the filters and reset to page 1, while pull-to-refresh,
 * reaching the bottom of the list and an EventBus "1" event each trigger a reload.
 * queryCostListTask builds the request from that state and picks its endpoint from the fragment
 * arguments. Its callback replaces or appends rows, depending on the page it asked for, and undoes
 * a page increment that brought nothing back.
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

public class CpostMineFragment extends Fragment {

    /**
     * Backing list shared with the adapter; it is changed in place so that notifyDataSetChanged
     * shows the new rows.
     */
    private List<CpostListInfoVo> cpostListInfoVos = new ArrayList<>();
    private ListView mListView;
    /**
     * Page size sent with every request; page counts from 1.
     */
    private int rows = 10;
    private int page = 1;
    private MyAdapter mAdapter;
    private String startcDate;
    private String endcDate;
    private String cname;
    /**
     * -1 means no type filter, so queryCostListTask leaves "types" out of the request.
     */
    private int types = -1;
    private String cexamstatus;
    private TextView storeText;
    private String storeid = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Records whether the empty-result toast has already been shown; pull-to-refresh clears it.
     */
    private boolean isfresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpost_mine, container, false);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        init(view);
        return view;
    }

    /**
     * Needs init to have run first, because storeText is assigned there; a blank store id hides
     * the store label.
     */
    public void changeStore(String storeied, String storeName) {
        this.storeid = storeied;
        if (StringUtil.isBlank(storeid)) {
            storeText.setVisibility(View.GONE);
        } else {
            storeText.setVisibility(View.VISIBLE);
        }
        storeText.setText(storeName);
        // Empty strings clear every other filter; the chosen store id is passed through.
        refreshList("", "", "", "", "", storeied);
    }

    /**
     * A null argument keeps the previous filter value, while an empty string overwrites it and so
     * clears it. ctypes behaves differently: null and "" both reset types to -1. A non-numeric
     * ctypes makes parseInt throw NumberFormatException. Example: refreshList(null, null, "abc",
     * null, "2", null) keeps the dates, status and store, sets the name to "abc" and sets types to
     * 2.
     */
    public void refreshList(String startDate, String endDate, String name, String examstatus, String ctypes, String cstoreid) {
        // Resetting to page 1 makes the callback replace the list instead of appending to it.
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

        if (ctypes != null && !ctypes.equals("")) {
            this.types = Integer.parseInt(ctypes);
        } else {
            this.types = -1;
        }

        queryCostListTask();
    }

    public void init(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swrl);
        // Starts from the logged-in user's store before the first query runs.
        storeid = AppContext.getContext().getUserVO().storeid;
        TextView note = (TextView) view.findViewById(R.id.id_nothing);

        storeText = (TextView) view.findViewById(R.id.id_cost_list_store);
        storeText.setVisibility(View.GONE);
        mListView = (ListView) view.findViewById(R.id.id_cost_list_xListView);
        // The note view is shown whenever the adapter has no rows.
        mListView.setEmptyView(note);
        mAdapter = new MyAdapter(getActivity(), cpostListInfoVos);
        mListView.setAdapter(mAdapter);

        queryCostListTask();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; the reload itself runs two seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // Lets an empty first page show the toast again after a manual refresh.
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
                        // Only an idle state at the bottom of the list requests the next page
                        // after two seconds. An empty page lowers page back.
                        if (view.getLastVisiblePosition() != view.getCount() - 1) {
                            break;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page is raised before the query so that the request carries
                                // it. Example: page 1 becomes 2, and if page 2 comes back empty
                                // the callback lowers it to 1 again.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void queryCostListTask() {
        // Snapshot of the requested page, so the callback's replace-or-append choice does not
        // depend on later changes to page. doFail reads the live field instead.
        final int reqPage = page;
        String token = AppContext.getContext().getToken();
        Map<String, Object> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("rows", "" + rows);
        // The date range is sent only when both ends are non-empty; a lone start or end date is
        // dropped.
        if (startcDate != null && endcDate != null) {
            if (!startcDate.equals("") && !endcDate.equals("")) {
                params.put("startDate", startcDate);
                params.put("endDate", endcDate);
            }
        }
        if (cname != null && !cname.equals("")) {
            params.put("name", cname);
        }
        if (types != -1) {
            params.put("types", types);
        }
        // The status is remapped before sending: "1" is sent as "2" and "2" as "3", and any other
        // value is passed unchanged.
        if (cexamstatus != null && !cexamstatus.equals("")) {
            String status = cexamstatus;
            if (cexamstatus.equals("1")) {
                status = "2";
            } else if (cexamstatus.equals("2")) {
                status = "3";
            }
            params.put("estatus", status);
        }
        // The store filter is sent only for a master user or for user type "S1213".
        if (AppUtil.isMaster() || AppContext.getContext().getUserType().equals("S1213")) {
            params.put("storeid", storeid);
        }

        // With no arguments, the QUERY_CPOST_LIST command is used. With queryToday "Y",
        // queryToday=YES is added, and QUERY_UPPIC_DETAIL is used if "cs" is present, otherwise
        // QUERY_CPOST_LIST. With "N", QUERY_UPPIC_DETAIL is used without the flag. Any other value
        // leaves url at 0.
        int url = 0;

        if (getArguments() != null) {
            // When arguments are present, "queryToday" must be set, since equals is called on it
            // directly.
            if (getArguments().getString("queryToday").equals("Y")) {
                if (getArguments().getString("cs") != null) {
                    params.put("queryToday", "YES");
                    url = BeauticianCommand.QUERY_UPPIC_DETAIL;
                } else {
                    params.put("queryToday", "YES");
                    url = BeauticianCommand.QUERY_CPOST_LIST;
                }

            } else if (getArguments().getString("queryToday").equals("N")) {
                url = BeauticianCommand.QUERY_UPPIC_DETAIL;
            }
        } else {
            url = BeauticianCommand.QUERY_CPOST_LIST;
        }

        HttpClientBase.postAsyn(getActivity(), token,url, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<CpostListInfoVo>> token = new TypeToken<List<CpostListInfoVo>>() {
                };
                // The response is parsed as a JSON array of entries; a null result yields a null
                // list, which the check below handles.
                List<CpostListInfoVo> list = new Gson().fromJson(result, token.getType());
                if (list != null && list.size() > 0) {
                    // Page 1 replaces the list and later pages append, by the page requested.
                    if (reqPage == 1) {
                        cpostListInfoVos.clear();
                    }
                    cpostListInfoVos.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page clears the old rows so the empty view appears; an empty
                    // later page undoes the increment.
                    if (reqPage == 1) {
                        cpostListInfoVos.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        page--;
                    }
                    // The toast is shown only once until isfresh is cleared again.
                    if (!isfresh) {
                        AppToast.show("暂无更多数据！");
                        isfresh = true;
                    }
                }
            }

            @Override
            public void doFail(String request) {
                // A failed request lowers page unless it is already 1, so the next scroll retries
                // the same page.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Called on the main thread for posted String events; only "1" reloads page 1 with the current
     * filters, and every other string is ignored.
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds each entry of the shared list into an item_minereport row.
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

            // Rows are recycled, so both branches are needed: the tex view is hidden only on the
            // first row and shown on every other.
            if (position == 0) {
                holder.getView(R.id.tex).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tex).setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind so that a recycled row opens its current
            // entry, passing its rid, its applicant name and this fragment's name to the detail
            // screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CpostDetailActivity.class);
                    intent.putExtra("id", vo.rid);
                    intent.putExtra("applicantname", vo.applicantname);
                    intent.putExtra("fragment", "CpostMineFragment");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
