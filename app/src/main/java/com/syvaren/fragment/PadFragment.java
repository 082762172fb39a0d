/*
 * Inflates one of several layouts, chosen by the "param1" argument string. For "item" and
 * "product" it fetches type groups with the matching command and shows them as a horizontal strip
 * of tabs. The strip gets a leading entry named 全部 unless "param2" is "card". Tapping a tab makes
 * it the single highlighted entry and may post a QUERY_DEFAULT request with "param2" as queryType.
 * Arguments must be set by newInstance before creation, because onCreate reads them and
 * onCreateView calls equals on mParam1.
 */
package com.syvaren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.adapter.BaseReAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.price.ItemTypeGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PadFragment extends BaseFragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mParam1 picks the layout; mParam2 decides whether the 全部 entry is added and is sent as
     * queryType when a tab is tapped.
     */
    private String mParam1;
    private String mParam2;
    private View view;
    private RecyclerView recyclerView;
    private ListView listView;
    private ReconAdapter reconAdapter;
    private List<ItemTypeGroupVO> mList = new ArrayList<ItemTypeGroupVO>();
    public WaitDialog loading = null;

    public PadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PadFragment.
     */
    public static PadFragment newInstance(String param1, String param2) {
        PadFragment fragment = new PadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Values stored with setArguments are restored by the framework when the fragment is
        // recreated, which is why onCreate reads them from there.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mParam1.equals("item")) {
            // "item" and "product" share one layout and setup, differing only in the command id
            // that loads their groups.
            view = inflater.inflate(R.layout.fragment_pad, container, false);
            init(view, BeauticianCommand.ITEM_TYPE);
        } else if (mParam1.equals("product")) {
            view = inflater.inflate(R.layout.fragment_pad, container, false);
            init(view, BeauticianCommand.PRODUCT_TYPE);
        } else if (mParam1.equals("zh")) {
            view = inflater.inflate(R.layout.fragment_padcard, container, false);
            initCard(view);
        } else if (mParam1.equals("cz")) {
            view = inflater.inflate(R.layout.fragment_padcard, container, false);
            initCard(view);
        } else if (mParam1.equals("cx")) {
            view = inflater.inflate(R.layout.fragment_pad_cx, container, false);
            initcx(view);
        }
        // When mParam1 matches none of the five values, the view field keeps its previous value,
        // which is null on first creation.
        return view;
    }


    /*
    营销页脸
     */
    private void initcx(View view) {

    }

    /*
    会员卡
     */
    private void initCard(View view) {


    }

    /*
    初始化小header项目与产品
     */
    private void init(View view, int type) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        reconAdapter = new ReconAdapter(getActivity(), mList);
        // Tabs scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(reconAdapter);
        listView = (ListView) view.findViewById(R.id.listview);
        // The initial group load runs as soon as the views are bound.
        execAsynQueryTypeTask(type);
    }


    /**
     * Posts to the given command id with no parameter map and rebuilds the whole tab list from the
     * result.
     */
    public void execAsynQueryTypeTask(int type) {
        String token = AppContext.getContext().getToken();
        // The dialog is created once and shared by both query methods.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(getActivity(), loading);
        HttpClientBase.postAsyn(getActivity(), token, type, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                loading.dismiss(getActivity(), loading);
                // Each success discards the previous tabs, so repeated loads do not accumulate
                // entries.
                mList.clear();
                // The synthetic entry starts with isCheck true, so the first tab is highlighted
                // before any tap.
                if (!mParam2.equals("card")) {
                    ItemTypeGroupVO itemTypeGroupVO = new ItemTypeGroupVO();
                    itemTypeGroupVO.name = "全部";
                    itemTypeGroupVO.isCheck = true;
                    mList.add(itemTypeGroupVO);
                }
                TypeToken<List<ItemTypeGroupVO>> typeToken = new TypeToken<List<ItemTypeGroupVO>>() {
                };
                List<ItemTypeGroupVO> list = new Gson().fromJson(request, typeToken.getType());
                // Server entries are appended after any synthetic entry, so server item i sits at
                // index i+1 when 全部 is present.
                mList.addAll(list);
                reconAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(getActivity(), loading);
            }
        });
    }


    /**
     * Only queryType goes into the request map. A success or a failure only dismisses the dialog.
     */
    public void execAsynQueryTypeTask(String queryType, String classid, String childclassid) {
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(getActivity(), loading);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("queryType", queryType);
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_DEFAULT, map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                loading.dismiss(getActivity(), loading);
            }

            @Override
            public void doFail(String request) {
                loading.dismiss(getActivity(), loading);
            }
        });
    }


    private class ReconAdapter extends BaseReAdapter<ItemTypeGroupVO, ReconAdapter.ViewHolder> {
        public ReconAdapter(Context mContext, List<ItemTypeGroupVO> mList) {
            super(mContext, mList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Forces view type 0 for every row, whatever type the caller asked for.
            return super.onCreateViewHolder(parent, 0);
        }

        @Override
        public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pad_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onViewHolder(final ViewHolder viewHolder, final int position) {
            // The label is the group name followed by a down-arrow marker.
            viewHolder.padName.setText(mList.get(position).name + "  ▼");
            if (mList.get(position).isCheck) {
                viewHolder.padName.setTextColor(AppContext.getContext().getResources().getColor(R.color.tcolor));
            } else {
                viewHolder.padName.setTextColor(AppContext.getContext().getResources().getColor(R.color.decolor));
            }
            viewHolder.padName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single selection: after the loop, only the tapped position has isCheck true.
                    for (int i = 0; i < mList.size(); i++) {
                        if (i == position) mList.get(i).isCheck = true;
                        else mList.get(i).isCheck = false;
                    }
                    // Every row is rebound so the colors of the previous and new selections both
                    // change.
                    ReconAdapter.this.notifyDataSetChanged();
                    // Entries with a null name send nothing. A null child list queries with an
                    // empty classid, and an empty child list queries with this entry's classid. A
                    // non-empty child list sends no request.
                    if (mList.get(position).name != null) {
                        if (mList.get(position).list == null) {
                            execAsynQueryTypeTask(mParam2, "", "");
                        } else if (mList.get(position).list.size() <= 0) {
                            execAsynQueryTypeTask(mParam2, mList.get(position).classid, "");
                        }

                    }
                }
            });

        }

        /**
         * Holds the tab label and the "view" child found in each row's layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView padName;
            private View view;

            public ViewHolder(View itemView) {
                super(itemView);
                view = itemView.findViewById(R.id.view);
                padName = (TextView) itemView.findViewById(R.id.pad_name);
            }
        }
    }


}
