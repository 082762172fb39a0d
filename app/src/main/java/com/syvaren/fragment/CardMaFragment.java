/*
 * Shows a four-column grid of price records fetched page by page from the card-price endpoint,
 * with pull-to-refresh, loading of the next page when scrolled to the end, and filters set through
 * EventBus. onCreateView wires the views and makes the first request. A refresh, a scroll to the
 * end or a filter event goes through loadPictures, which sets page and isRefresh before
 * execAsynQueryTypeTask sends the request. The success callback then fills mList, which the
 * adapter displays. page, canLoadMore, isRefresh and the filter fields are shared across these
 * callbacks, so they must be set before each request is sent.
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

public class CardMaFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	private View view;
	private TextView checkText;
    private TextView designText;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	/**
	 * Page size sent as "rows". A reply shorter than this is taken as the last page.
	 */
	private int row=50;
	/**
	 * One-based page number. loadPictures sets it before each request, and doFail rolls it back
	 * after a failed load-more.
	 */
	private int page = 1;
	/**
	 * Blocks the scroll trigger once a short or empty page has arrived.
	 */
	private boolean canLoadMore = true;
    private ManagerReAdapter managerReAdapter;
    private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();
    private DesignPopWindow designPopWindow;
    private MerPopWindow merPopWindow;
    public WaitDialog loading = null;
    /**
     * Filter values. Any that is null is left out of the request parameters entirely.
     */
    private String name,classid,childclassid,status,type;
    /**
     * True while the current request reloads from page 1. It decides whether the grid scrolls to
     * the top and whether a failure rolls page back.
     */
    boolean isRefresh = true;
    @SuppressLint("ResourceAsColor")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_card_ma, container, false);
        // Needed for onEventMainThread to receive filter events. It is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
        checkText = (TextView) this.view.findViewById(R.id.checkText);
        // The fragment itself is the click listener, so taps on both labels go to onClick below.
        checkText.setOnClickListener(this);
        designText = (TextView) this.view.findViewById(R.id.designText);
        designText.setOnClickListener(this);
        designPopWindow = new DesignPopWindow(getActivity(),3);
        merPopWindow = new MerPopWindow(getActivity(), 3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only traff1 does anything: it opens ManagerInfoActivity with type 2. The other
                // traff ids are ignored, and any other id dismisses the pop-up.
                switch (v.getId()) {
                    case R.id.traff1:
                        Intent intent = new Intent(getActivity(), ManagerInfoActivity.class);
                        intent.putExtra("type", 2);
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
                    default:
                        merPopWindow.dismiss();
                        break;
                }
            }

        });
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeColors(R.color.text_bk);
		recyclerView = (RecyclerView) this.view.findViewById(R.id.recycleView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Load the next page once the last item sits flush with the bottom of the list
				View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
				if (null != lastChildView) {
					int lastChildBottom = lastChildView.getBottom();
					int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
					int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);

					// Loads more only when the last child's bottom exactly meets the padded
					// bottom, it is the adapter's last item, and canLoadMore is still true.
					if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount()-1 && canLoadMore){
						loadPictures(false);
					}
				}
			}
		});
        // The adapter is handed mList itself, so the callbacks change that list in place and then
        // call notifyDataSetChanged.
        managerReAdapter = new ManagerReAdapter(getActivity(), mList,2);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
		recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(managerReAdapter);
        // First load uses page 1 and no filters.
        execAsynQueryTypeTask();
        return this.view;
    }

	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.checkText:
			   designPopWindow.showAsDropDown(checkText);
			   break;
		   case R.id.designText:
               merPopWindow.showAsDropDown(designText);
			break;

		default:
			break;
		}
	}
    

    private void execAsynQueryTypeTask(){
		// Always sends page and rows; the filter keys are added only when set.
		Map<String, Object> params = new HashMap<>();
        params.put("page",page);
		params.put("rows",row);
		if(name!=null) {
			params.put("name", name);
		}
		if(classid!=null) {
			params.put("classid", classid);
		}
		if(childclassid!=null) {
			params.put("childclassid", childclassid);
		}
        if(status!=null) {
			params.put("status", status);
		}
        if(type!=null) {
			params.put("type", type);
		}
		String token= AppContext.getContext().getToken();
      // The wait dialog is created once and reused by every later request.
      if (this.loading == null) {

            this.loading = DialogHelper.getWaitDialog(getActivity(), this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), this.loading);
        HttpClientBase.postAsyn(getActivity(),token, BeauticianCommand.CARD_PRICE,params,new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
				if (CardMaFragment.this.loading != null) {
					WaitDialog.dismiss(getActivity(), CardMaFragment.this.loading);
				}
                swipeRefreshLayout.setRefreshing(false);
                TypeToken<List<PriceInfoVO>> token = new TypeToken<List<PriceInfoVO>>(){};
                List<PriceInfoVO> list = new Gson().fromJson(result, token.getType());
                // Page 1 replaces the grid contents, while later pages are appended.
                if(page==1){
                    mList.clear();

                }
                if (list.size() > 0) {
					// With row 50, a page of 50 items keeps loading enabled, while a page of 23
					// marks it as the last one and stops scroll loading.
					if(list.size()<row){
						canLoadMore = false;
                        managerReAdapter.canLoad(false);
					}else{
						canLoadMore = true;
                        managerReAdapter.canLoad(true);
					}
					if(isRefresh){
						if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
                        }
						// A refresh or filter change jumps back to the first item.
						recyclerView.smoothScrollToPosition(0);
					}
					mList.addAll(list);
                    managerReAdapter.notifyDataSetChanged();
				} else {
                    if(mList!=null&&mList.size()==0){
                   
                    }
					// An empty page also ends loading; the grid is redrawn, so a page-1 reply with
					// no records leaves it empty.
					canLoadMore = false;
                    managerReAdapter.canLoad(false);
                    managerReAdapter.notifyDataSetChanged();
				}
            }

            @Override
            public void doFail(String request) {
				WaitDialog.dismiss(getActivity(), CardMaFragment.this.loading);
                swipeRefreshLayout.setRefreshing(false);
                managerReAdapter.canLoad(false);
                // After a failed load-more, page is decremented so the next scroll asks for the
                // same page again. A failed refresh leaves page at 1.
                if (!isRefresh) page--;
            }
        });

	}


	@Override
	public void onRefresh() {
		// Keeps the spinner showing until doSuccess or doFail clears it.
		swipeRefreshLayout.setRefreshing(true);
		loadPictures(true);
	}
	/**
	 * True restarts from page 1; false moves to the next page. Either way isRefresh is recorded
	 * for the callbacks.
	 */
	private void loadPictures(boolean isRresh) {
		if(isRresh) {
			page = 1;
			isRefresh = true;
		}else{
			page = page + 1;
			isRefresh = false;
		}
     execAsynQueryTypeTask();
	}
    public void onEventMainThread(DesignVo info) {
        // Only events with intype 3 are handled; all others are ignored.
        switch (info.intype) {
            case 3:
                designPopWindow.dismiss();
                page = 1;
                // A null keyword keeps the previous name filter, while an empty string clears it.
                // classid and childid below follow the same rule.
                if (info.keyWord != null) {
                    if (!info.keyWord.equals("")) {
                        name = info.keyWord;
                    }else{
                        name=null;
                    }
                }
                if (info.classid != null) {
                    if (!info.classid.equals("")) {
                        classid = info.classid;
                    }else{
                        classid=null;
                    }
                }
                if (info.childid != null) {
                    if (!info.childid.equals("")) {
                        childclassid = info.childid;
                    }else{
                        childclassid=null;
                    }
                }
                // Status -1 removes the filter, 0 maps to SYZT02, and any other value maps to
                // SYZT03.
                if (info.status ==-1) {
                    status = null;
                } else if(info.status == 0){
                    status = "SYZT02";
                }else{
                    status = "SYZT03";
                }
                // A type of "-1" means no type filter.
                if (info.type.equals("-1")) {
                    type = null;
                } else{
                    type =  info.type;
                }
                // Reloads from page 1 with the new filters.
                loadPictures(true);
                break;

            default:
                break;
        }



    }
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
