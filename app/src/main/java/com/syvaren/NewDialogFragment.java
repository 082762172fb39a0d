/*
 * Shows a full-width dialog that describes one item, card or product. The factory packs five
 * strings into the arguments, onCreate reads them back, and onCreateView builds the views and
 * starts a query right away. The async callback fills in the header image, price and name, drops
 * hidden detail rows, and appends the rest to dataLists, which the inner adapter shares. An empty
 * response shows a toast and closes the dialog, while a failure only hides the wait dialog.
 */
package com.syvaren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.NewBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link NewDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Argument keys; each one pairs with the mParam field of the same number below.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    private String mParam1;//项目或者商品id 比如 101
    private String mParam2;//查询的类型 比如 item;card;product
    private String mParam3;//因为卡分三种，用卡id区分S2002,S2006,S2007 比如类型为card的时候的id S2002
    private String mParam4;//名称
    private String mParam5;//商品的原价或者现价

    /**
     * The adapter is built over this same list object in init, so rows appear only through addAll
     * on it followed by notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<NewBean.DataList> dataLists = new ArrayList<>();

    private TextView priceT;//价格
    private ImageView imageview;//图片
    private TextView nameText;//名称
    private MyListView myListView;
    private View view;
    private NewDiaAdpter newDiaAdpter;
    /**
     * Created on the first query and reused by any later call, so the touch-outside setting is
     * applied only once.
     */
    public WaitDialog loading = null;//等待
    @Override
    public void onStart() {
        super.onStart();

        // Makes the window as wide as the screen in pixels while keeping whatever height the
        // window attributes already hold. This runs on every onStart, when the dialog window
        // exists.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width,height);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewDialogFragment.
     */
    public static NewDialogFragment newInstance(String param1, String param2,String param3,String param4,String param5) {
        // The values are passed as arguments so they survive re-creation, which goes through the
        // empty constructor and then onCreate.
        NewDialogFragment fragment = new NewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        args.putString(ARG_PARAM5, param5);
        fragment.setArguments(args);
        return fragment;
    }

    public NewDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all five fields stay null, and execAsynQueryTypeTask would then throw
        // on mParam2.equals.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
            mParam4 = getArguments().getString(ARG_PARAM4);
            mParam5 = getArguments().getString(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_dialog, container, false);
        // This is requested before the view is returned, so the dialog is shown without a title
        // bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(view);
        // The query starts as soon as the layout is inflated. init must run first, because the
        // callback writes to priceT, imageview, nameText and the adapter.
        execAsynQueryTypeTask();
        return view;
    }

    private void init(View view) {
        priceT = (TextView) view.findViewById(R.id.price);
        imageview = (ImageView) view.findViewById(R.id.imageview);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        nameText = (TextView) view.findViewById(R.id.name);
        myListView = (MyListView) view.findViewById(R.id.listview);
        newDiaAdpter = new NewDiaAdpter(getActivity(), dataLists);
        myListView.setAdapter(newDiaAdpter);
    }


    public void execAsynQueryTypeTask(){
        String token = AppContext.getContext().getToken();
        if(loading == null){
            loading = DialogHelper.getWaitDialog(getActivity(),loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);//默认触摸外层不会结束
        }
        WaitDialog.show(getActivity(), loading);
        // The request sends id and queryType from param1 and param2, and list is always "l". For
        // cards, param3 is mapped to a type code: S2002 gives KLX02, S2007 gives KLX03 and S2006
        // gives KLX04. Any other card id sends no type at all.
        Map<String, Object> map = new HashMap<>();
        map.put("id",mParam1);
        map.put("queryType",mParam2);
        map.put("list","l");
        if(mParam2.equals("card")){
            if(mParam3.equals("S2002")){//次卡
                map.put("type","KLX02");
            }else if(mParam3.equals("S2007")){//3次
                map.put("type","KLX03");
            }else if(mParam3.equals("S2006")){//无限次
                map.put("type","KLX04");
            }
        }
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_DEFAULT, map, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(getActivity(), loading);
                // The response is parsed as a JSON array of NewBean, and only the first element is
                // read.
                TypeToken<List<NewBean>> token = new TypeToken<List<NewBean>>(){};
                List<NewBean> list = new Gson().fromJson(result,token.getType());

                // An empty array is treated as the goods being off the shelf: a toast shows
                // "该商品已下架" and the dialog closes.
                if(list.size() > 0){
                    if(mParam2.equals("item")){//项目

                    }else if(mParam2.equals("product")){//商品

                    }
                    // The bundled drawable is shown when there is no image URL, and it also serves
                    // as the error image if loading the URL fails.
                    if(list.get(0).imageUrl != null){
                        Picasso.with(getActivity()).load(list.get(0).imageUrl).error(R.drawable.and).into(imageview);
                    }else {
                        Picasso.with(getActivity()).load(R.drawable.and).into(imageview);
                    }
                    // Price and name come from the caller's arguments, not from the response. The
                    // name goes through StringUtil.handleStartListTextView with 20 and 260.
                    priceT.setText(""+mParam5);
                    nameText.setText(""+ StringUtil.handleStartListTextView(mParam4,20,260));

                    // 去掉不显示的条目
                    Iterator<NewBean.DataList> dataListIterator = list.get(0).dataList.iterator();
                    // Removing through the iterator drops rows whose isShow is 0 in place without
                    // a ConcurrentModificationException. For example, three rows flagged 1, 0, 1
                    // leave two rows.
                    while (dataListIterator.hasNext()){
                        NewBean.DataList dataList = dataListIterator.next();
                        if(dataList.isShow == 0){
                            dataListIterator.remove();
                        }
                    }
                    // Rows are appended, not replaced, so calling execAsynQueryTypeTask a second
                    // time adds them after any rows already shown.
                    dataLists.addAll(list.get(0).dataList);
                    newDiaAdpter.notifyDataSetChanged();
                }else{
                    AppToast.show("该商品已下架");
                    dismiss();
                }
            }

            @Override
            public void doFail(String request) {
                // On failure only the wait dialog closes; the dialog itself stays open with its
                // fields empty.
                WaitDialog.dismiss(getActivity(), loading);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // In init, only the cancel view is registered with this listener.
        switch (v.getId()){
            case R.id.cancel://退出
                dismiss();
                break;
        }
    }

    /**
     * Fills each new_dialog row with a title label and then either an image or a text detail,
     * taken from one DataList.
     */
    public class NewDiaAdpter extends SimpleBaseAdapter<NewBean.DataList> {
        public NewDiaAdpter(Context context, List<NewBean.DataList> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.new_dialog;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            NewBean.DataList dataList = getItem(position);

            TextView nameTitle = (TextView) holder.getView(R.id.nametitle);
            TextView nameContext = (TextView) holder.getView(R.id.titlec);
            ImageView pic = (ImageView) holder.getView(R.id.pic);

            // A null or empty title shows "暂无"; otherwise a colon is added, so "Size" becomes
            // "Size:".
            if(dataList.title != null && !dataList.title.equals("")){
                nameTitle.setText(dataList.title+":");
            }else{
                nameTitle.setText("暂无");
            }

            if(dataList.detail != null && !dataList.detail.equals("")){
                // The detail counts as an image URL if it contains jpg, png, jpeg or bmp anywhere
                // in the string. In every branch exactly one of pic and nameContext is made
                // visible, which also resets a recycled row.
                if(dataList.detail.contains("jpg") || dataList.detail.contains("png") || dataList.detail.contains("jpeg") || dataList.detail.contains("bmp")){
                    pic.setVisibility(View.VISIBLE);
                    nameContext.setVisibility(View.GONE);
                    Picasso.with(context).load(dataList.detail).error(R.drawable.and).into(pic);
                }else{
                    pic.setVisibility(View.GONE);
                    nameContext.setVisibility(View.VISIBLE);
                    nameContext.setText(dataList.detail);
                }
            }else{
                pic.setVisibility(View.GONE);
                nameContext.setVisibility(View.VISIBLE);
                nameContext.setText("暂无");
            }

            // Returns the convertView that SimpleBaseAdapter passed in, after its holder views
            // have been filled.
            return convertView;
        }
    }

}
