/*
 * Shows a paged, filterable grid of price entries loaded from the server, with pull-to-refresh and
 * load-more on scroll. A pull-to-refresh, a scroll to the end of the grid and a DesignVo filter
 * event all go through loadPictures, which sets page and isRefresh before execAsynQueryTypeTask
 * posts the request. The response callback reads those same fields to decide whether to replace or
 * append rows and whether more pages may follow. Filter fields persist between requests, so a
 * scroll load keeps the filters of the last filter event. The EventBus registration made in
 * onCreateView is released in onDestroy.
 */
package com.syvaren.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.ManagerInfoActivity;
import com.syvaren.adapter.ManagerReAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.DesignPopWindow;
import com.syvaren.view.MerPopWindow;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.DesignVo;
import com.syvaren.vo.price.PriceInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemMaFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Gates scroll-triggered loads; the response callback sets it to false when a page is empty or
     * shorter than row, and to true when a page is full.
     */
    private boolean canLoadMore = true;
    /**
     * Page size sent as "rows"; a response with fewer items is taken as the last page, e.g. 37 of
     * 50 sets canLoadMore to false.
     */
    private int row = 50;
    /**
     * One-based page number: reset to 1 by refresh and filter events, incremented by each
     * load-more, and decremented again when a load-more fails.
     */
    private int page = 1;
    private View view;
    private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();
    private ManagerReAdapter managerReAdapter;
    private TextView checkText;
    private TextView designText;

    /**
     * Filter values for the request; a null field is left out of the request parameters entirely.
     */
    private String name;
    private String classid;
    private String brandid;
    private String childclassid;
    private String status;
    private String type;
    private DesignPopWindow designPopWindow;
    private MerPopWindow merPopWindow;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Created lazily on the first request and reused for every later one.
     */
    public WaitDialog loading = null;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_item_ma, container, false);
        // Without this registration onEventMainThread never receives DesignVo events; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        checkText = (TextView) view.findViewById(R.id.checkText);
        checkText.setOnClickListener(this);
        designText = (TextView) view.findViewById(R.id.designText);
        designText.setOnClickListener(this);
        view.findViewById(R.id.inText).setOnClickListener(this);
        designPopWindow = new DesignPopWindow(getActivity(), 1);
        // Only traff1 acts, opening ManagerInfoActivity with extra "type" set to 0; the other
        // listed ids do nothing, and any unlisted id dismisses the popup.
        merPopWindow = new MerPopWindow(getActivity(), 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.traff1:
                        Intent intent = new Intent(getActivity(), ManagerInfoActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        break;
                    case R.id.traff2:
                        break;
                    case R.id.traff3:
                        break;
                    case R.id.traff4:
                        break;
                    case R.id.traff5:
                        break;
                    case R.id.traff6:
                        break;
                    case R.id.traff7:
                        break;
                    case R.id.traff8:
                        break;
                    case R.id.traff9:
                        break;
                    case R.id.traff10:
                        break;
                    default:
                        merPopWindow.dismiss();
                        break;
                }

            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(R.color.text_bk);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastChildBottom;
                int recyclerBottom;
                int lastPosition;    //判断什么时候加载更多
                // The last child the layout manager currently holds; it is null when no rows are
                // laid out, e.g. before the first response.
                View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChildView != null) {
                    lastChildBottom = lastChildView.getBottom();
                    recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
                    // Both checks are needed: the last child must sit exactly on the inner bottom
                    // edge (bottom minus padding), and it must be the adapter's final item, e.g.
                    // position 119 of 120 items.
                    if (lastChildBottom == recyclerBottom && lastPosition
                            == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (canLoadMore) {
                            loadPictures(false);
                        }
                    }
                }
            }
        });
        // The adapter shares mList, so the callback's clear/addAll followed by
        // notifyDataSetChanged is what updates the grid.
        managerReAdapter = new ManagerReAdapter(getActivity(), mList, 0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(managerReAdapter);
        // First load runs with page 1, isRefresh true and no filters set.
        execAsynQueryTypeTask();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkText:
                designPopWindow.showAsDropDown(checkText);
                break;
            case R.id.designText:
                merPopWindow.showAsDropDown(designText);
                break;
        }
    }

    /**
     * Always sends page and rows, plus each filter that is non-null.
     */
    private void execAsynQueryTypeTask() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("rows", row);
        if (name != null) params.put("name", name);
        if (classid != null) params.put("classid", classid);
        if (childclassid != null) params.put("childclassid", childclassid);
        if (brandid != null) params.put("brandid", brandid);
        if (status != null) params.put("status", status);
        if (type != null) params.put("type", type);
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(getActivity(), loading);
        // The callback runs after the request completes and reads page and isRefresh at that
        // moment, not as they were when the request was sent.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.ITEM_PRICE, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                if (loading != null) loading.dismiss(getActivity(), loading);
                swipeRefreshLayout.setRefreshing(false);
                TypeToken<List<PriceInfoVO>> typeToken = new TypeToken<List<PriceInfoVO>>() {
                };
                // The whole response body is parsed as a JSON array of PriceInfoVO.
                List<PriceInfoVO> list = new Gson().fromJson(request, typeToken.getType());
                // Page 1 replaces the grid's content; later pages append to it.
                if (page == 1) mList.clear();
                if (list.size() > 0) {
                    if (list.size() < row) {
                        canLoadMore = false;
                        managerReAdapter.canLoad(false);
                    } else {
                        canLoadMore = true;
                        managerReAdapter.canLoad(true);
                    }
                    // Only for a refresh: stop the spinner and return to the top so the new first
                    // page is visible.
                    if (isRefresh) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        recyclerView.smoothScrollToPosition(0);
                    }

                    mList.addAll(list);
                    managerReAdapter.notifyDataSetChanged();

                } else {
                    if (mList != null && mList.size() == 0) {
                    }
                    // An empty page ends load-more, though rows from earlier pages stay shown.
                    canLoadMore = false;
                    managerReAdapter.canLoad(false);
                    managerReAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void doFail(String request) {
                // Undoes the increment made by loadPictures(false), so the next scroll retries the
                // same page; a failed refresh keeps page at 1.
                if (!isRefresh) page--;
                loading.dismiss(getActivity(), loading);
                swipeRefreshLayout.setRefreshing(false);
                managerReAdapter.canLoad(false);
            }
        });
    }

    /**
     * Tells the callback whether the request was a refresh or a load-more; it starts as true so
     * the first load behaves like a refresh.
     */
    boolean isRefresh = true;

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadPictures(true);
    }

    /**
     * true restarts at page 1, false advances one page; the state must be set before the request
     * because the callback depends on it.
     */
    private void loadPictures(boolean isRresh) {
        if (isRresh) {
            page = 1;
            isRefresh = true;
        } else {
            page++;
            isRefresh = false;
        }
        execAsynQueryTypeTask();
    }


    /**
     * Under greenrobot EventBus's naming convention this method receives posted DesignVo events on
     * the main thread; only intype 1 changes anything.
     */
    public void onEventMainThread(DesignVo info) {
        switch (info.intype) {
            case 1:
                designPopWindow.dismiss();
                page = 1;
                // A null or empty keyword clears the name filter. A null brandid, classid or
                // childid, however, leaves the previous value in place; only an empty string
                // clears those.
                if (info.keyWord != null) {
                    if (!info.keyWord.equals("")) name = info.keyWord;
                    else name = null;
                } else {
                    name = null;
                }
                if (info.brandid != null) {
                    if (!info.brandid.equals("")) brandid = info.brandid;
                    else brandid = null;
                }
                if (info.classid != null) {
                    if (!info.classid.equals("")) classid = info.classid;
                    else classid = null;
                }
                if (info.childid != null) {
                    if (!info.childid.equals("")) childclassid = info.childid;
                    else childclassid = null;
                }
                // -1 means no status filter; any other value is sent as its decimal string, e.g. 2
                // becomes "2".
                if (info.status == -1) status = null;
                else status = info.status + "";
                // The string "-1" removes the type filter; any other value is sent as given.
                if (info.type.equals("-1")) type = null;
                else type = info.type;
                // Reloads from page 1 with the updated filters.
                loadPictures(true);
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
