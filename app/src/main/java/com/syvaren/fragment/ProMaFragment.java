/*
 * Shows a paged, four-column grid of product prices fetched from the server, with pull-to-refresh,
 * scroll-to-bottom paging and filter popups. Every load goes through loadPictures, which sets page
 * and isRefresh, then execAsynQueryTypeTask, which posts page, rows and any non-null filter fields
 * and merges the JSON reply into mList, the list the adapter shows. Filter choices arrive as
 * DesignVo events over EventBus; they update the filter fields and reload from page 1. The page
 * number, the isRefresh flag and canLoadMore are shared by the scroll listener, the refresh
 * handler and the network callbacks, and they must stay consistent with what mList holds.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProMaFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private View view;
    private RecyclerView recyclerView;
    /**
     * Gates scroll-triggered paging: set false once a reply is shorter than a full page or empty,
     * and set true again only when a full page comes back.
     */
    private boolean canLoadMore = true;
    /**
     * Sent as "rows" and also used as the full-page test: a reply of fewer than 50 items is
     * treated as the last page.
     */
    private int row = 50;
    /**
     * One-based page number sent with each request; reset to 1 by refresh and filter changes,
     * advanced only by loadPictures.
     */
    private int page = 1;
    private ManagerReAdapter managerReAdapter;
    /**
     * The adapter holds this same list, so it is changed in place (clear, addAll) and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<PriceInfoVO> mList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created lazily on the first request and reused for every later one.
     */
    public WaitDialog loading = null;
    /**
     * True for the first load, pull-to-refresh and filter reloads; it decides whether a reply
     * scrolls the grid to the top and whether a failure rolls page back.
     */
    boolean isRefresh = true;
    private MerPopWindow merPopWindow;
    private DesignPopWindow designPopWindow;
    private TextView checkText;
    private TextView designText;

    //条件
    private String name,classid,childclassid,brandid,status,type;
    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pro_ma, container, false);
        // Must be registered before any filter event can reach onEventMainThread; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        checkText = (TextView)view.findViewById(R.id.checkText);
        // Clicks go to this fragment's onClick, which opens the popup that matches the clicked
        // text.
        checkText.setOnClickListener(this);
        designText = (TextView)view.findViewById(R.id.designText);
        designText.setOnClickListener(this);

        view.findViewById(R.id.inText).setOnClickListener(this);
        //筛选POP
        designPopWindow= new DesignPopWindow(getActivity(),2);
        //商品筛选
        merPopWindow = new MerPopWindow(getActivity(), 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only traff1 takes an action, opening ManagerInfoActivity with type 1; any id not
                // listed here dismisses the popup.
                switch (v.getId()){
                    case R.id.traff1://进入商品管理
                        Intent intent=new Intent(getActivity(), ManagerInfoActivity.class);
                        intent.putExtra("type", 1);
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
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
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
                // The last child currently laid out, not the last adapter item; it is null when
                // the grid has no children.
                View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChildView != null) {
                    int lastChildBottom = lastChildView.getBottom();
                    int recyclerBottom = recyclerView.getBottom() -recyclerView.getPaddingBottom();
                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
                    // Next page loads only when the last child's bottom edge sits exactly on the
                    // list's inner bottom, that child is the final adapter item, and canLoadMore
                    // is set. For example, with 50 items the child at position 49 must be fully
                    // scrolled into view.
                    if (lastChildBottom == recyclerBottom && lastPosition ==  recyclerView.getLayoutManager().getItemCount()-1&&canLoadMore) {
                        loadPictures(false);
                    }
                }
            }
        });
        managerReAdapter = new ManagerReAdapter(getActivity(), mList, 1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(managerReAdapter);
        // First load with isRefresh still true and page 1, so no filters are sent and the reply
        // replaces the empty list.
        execAsynQueryTypeTask();


        return view; 
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.checkText:
                designPopWindow.showAsDropDown(checkText);
                break;
            case R.id.designText:
                merPopWindow.showAsDropDown(designText);
                break;
        }
    }

    /**
     * 商品价格列表
     */
    private void execAsynQueryTypeTask() {
        // page and rows are always sent; each filter is added only when non-null, so null means
        // that filter is not applied.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("rows", row);
        if(name!=null){
            params.put("name", name);
        }
        if(classid!=null){
            params.put("classid", classid);
        }
        if(childclassid!=null){
            params.put("childclassid", childclassid);
        }
        if(brandid!=null){
            params.put("brandid", brandid);
        }
        if(status!=null){
            params.put("status", status);
        }
        if (type!=null){
            params.put("type", type);
        }

        final String token = AppContext.getContext().getToken();
        // Built once and kept, so repeated loads show the same dialog instead of creating a new
        // one.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), loading);

        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.PRODUCT_PRICE,
                params, new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        if (loading != null)
                            WaitDialog.dismiss(getActivity(), loading);
                        swipeRefreshLayout.setRefreshing(false);
                        // Gson needs the TypeToken to keep the element type when it parses the
                        // JSON array into a List of PriceInfoVO.
                        Type typeToken = new TypeToken<List<PriceInfoVO>>() {}.getType();
                        List<PriceInfoVO> list = new Gson().fromJson(result, typeToken);
                        // Page 1 replaces the current rows; any later page appends to them.
                        if (page == 1){
                            mList.clear();
                        }
                        if (list.size() > 0) {
                            // For example, a reply of 50 items keeps paging on, while a reply of
                            // 23 items marks it as the last page.
                            if (list.size() < row) {
                                canLoadMore = false;
                                managerReAdapter.canLoad(false);
                            } else {
                                canLoadMore = true;
                                managerReAdapter.canLoad(true);
                            }
                            // Only refresh and filter loads jump back to the top; appended pages
                            // keep the scroll position.
                            if (isRefresh){
                                if(swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                recyclerView.smoothScrollToPosition(0);
                            }
                            mList.addAll(list);
                            managerReAdapter.notifyDataSetChanged();

                        } else {
                            if ((mList != null) && (mList.size() == 0)) {
                            }
                            // An empty reply ends paging. On page 1 the list was already cleared
                            // above, so the grid shows as empty.
                            canLoadMore = false;
                            managerReAdapter.canLoad(false);
                            managerReAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(getActivity(), loading);
                        swipeRefreshLayout.setRefreshing(false);
                        // Only the adapter's load flag is turned off; canLoadMore keeps its value,
                        // so a later scroll to the bottom can try again.
                        managerReAdapter.canLoad(false);
                        // Undoes the increment from loadPictures so a retry asks for the same
                        // page. For example, if page 3 fails, page drops to 2 and the next scroll
                        // raises it back to 3. A refresh is already at page 1, so it is left as
                        // is.
                        if (!isRefresh && page > 1) {
                            page--;
                        }

                    }
                });
    }
    @Override
    public void onRefresh() {
        // Shows the spinner, which both reply paths turn off again.
        swipeRefreshLayout.setRefreshing(true);
        loadPictures(true);
    }
    /**
     * Passing true restarts from page 1. Passing false advances one page, so page must only move
     * through here, or back one step after a failed load, to stay in step with mList.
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
     * greenrobot EventBus calls this method on the main thread because of its name. Only events
     * with intype 2 change the filters; all other values are ignored.
     */
    public void onEventMainThread(DesignVo info) {
        switch (info.intype) {
            case 2:
                designPopWindow.dismiss();
                page=1;

                // A null keyword keeps the previous name filter, and an empty string clears it.
                // The brand, class and child fields below follow the same rule.
                if(info.keyWord!=null){
                    if(!info.keyWord.equals("")){
                        name=info.keyWord;
                    }else{
                        name=null;
                    }


                }
                //品牌
                if(info.brandid!=null){
                    if(!info.brandid.equals("")){
                        brandid=info.brandid;
                    }else{
                        brandid=null;
                    }
                }

                //父类
                if(info.classid!=null){
                    if(!info.classid.equals("")){
                        classid=info.classid;
                    }else{
                        classid=null;
                    }
                }
                //子类
                if(info.childid!=null){
                    if(!info.childid.equals("")){
                        childclassid=info.childid;
                    }else{
                        childclassid=null;
                    }
                }
                //状态
                if(info.status==-1){
                    status=null;
                }else {
                    status = info.status+"";
                }
                //类型
                if(info.type.equals("-1")){
                    type=null;
                }else {
                    type=info.type;
                }
                // Reloads from page 1 with the new filters and scrolls back to the top when the
                // reply arrives.
                loadPictures(true);


                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView, so no more filter events reach this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
