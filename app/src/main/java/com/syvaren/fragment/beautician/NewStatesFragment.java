/*
 * Shows one category of store performance statistics and lets the user open chart and detail
 * screens for it. The third argument picks the layout and the category: "1", "2", "3" or any other
 * value. initFun parses a JSON list of GoodsInfoVO rows, keeps the rows whose parent matches the
 * category keyword, and sums value times num into a total shown in contextText. It then refreshes
 * the adapters, which share the same list objects. NewStatesVo events on the default EventBus
 * supply the period and store (state 1), ranked lists for layout "1" (states 2 to 4), and a yuan /
 * ten-thousand-yuan toggle (state 5). Taps on the total, the chart icon, the card-to-card header
 * or a row open an activity only after a period has arrived.
 */
package com.syvaren.fragment.beautician;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.stats.StatsDetailChartActivity;
import com.syvaren.activity.job.stats.StatsDetailListActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.view.MyGridView;
import com.syvaren.view.MyListView;
import com.syvaren.vo.city.NewStatesVo;
import com.syvaren.vo.performance.GoodsInfoVO;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewStatesFragment extends Fragment  implements OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * mParam3 decides the layout, the views bound in initxs, the category keyword and the chart
     * id. Every path calls equals on it, so it must be non-null.
     */
    private String mParam1, mParam2, mParam3;
    private EventBus eventBus;
    private View view;
    /**
     * Layout resource id chosen in onCreateView.
     */
    private int viewInt = 0;
    private TextView textValue2, textName2;
    private ImageView checkline, img;
    private TextView contextText, proText, ygongText, sellText, otherAll;
    private Button cmoneyText;
    private MyListView mylistView1, mylistView3, myListView4;
    private GridView myGridView, listView;
    private MyGridView gridview, listView1, myView;
    private int width;
    /**
     * Period bounds from a state 1 event. They stay null until that event arrives, and every
     * navigation path checks them first.
     */
    private String startStr, endStr;

    /**
     * The list most recently parsed, either by initFun or by events 2 to 4. It is replaced on each
     * parse, while the adapter lists below are only cleared and refilled.
     */
    private List<GoodsInfoVO> list = new ArrayList<GoodsInfoVO>();
    /**
     * Main grid rows. The list is created in initxs, so initFun depends on initxs having run.
     */
    private List<GoodsInfoVO> listdata;
    /**
     * Rows under the "other" parent, minus the staff-purchase and arrears names. They are summed
     * into otherAll.
     */
    private List<GoodsInfoVO> otherdata = new ArrayList<GoodsInfoVO>();
    /**
     * Staff-purchase and arrears rows. They are gathered apart and appended to the end of listdata
     * after the parse loop.
     */
    private List<GoodsInfoVO> ygdata = new ArrayList<GoodsInfoVO>();
    /**
     * zuidata, prodata and rmdata are filled only by events 2, 4 and 3, and only in layout "1".
     */
    private List<GoodsInfoVO> zuidata = new ArrayList<GoodsInfoVO>();
    private List<GoodsInfoVO> prodata = new ArrayList<GoodsInfoVO>();
    private List<GoodsInfoVO> rmdata = new ArrayList<GoodsInfoVO>();

    /**
     * The category keyword comes from mParam3. Only layout "1" sets other, so only that layout
     * handles "other" rows.
     */
    private String keyword, other, storeid, numString;
    /**
     * The last non-blank queryDetail2 seen in initFun. A tap on the total needs it before it opens
     * the detail list.
     */
    private String queryDetail2;
    /**
     * The card-to-card row for layout "2". It stays a blank instance until initFun finds that row.
     */
    private GoodsInfoVO goodsInfoVO = new GoodsInfoVO();
    /**
     * Number parsed back out of contextText during a state 5 unit toggle.
     */
    private double numInt = 0.00;

    /**
     * Each adapter wraps one of the list fields by reference, so refreshing means mutating that
     * list and then calling notifyDataSetChanged.
     */
    private MyAdapter adapter1, adapter2, adapter3, adapter5, adapter6;

    /**
     * Stores the three strings as arguments, which onCreate reads back after recreation. param3
     * must be non-null.
     */
    public static NewStatesFragment newInstance(String param1,
                                                String param2, String param3) {
        NewStatesFragment fragment = new NewStatesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public NewStatesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Maps "1" to fragment_new_xs, "2" to fragment_new_hk, "3" to fragment_new_kl, and any
        // other value to fragment_new_zfz.
        if (mParam3.equals("1")) {
            viewInt = R.layout.fragment_new_xs;
        } else if (mParam3.equals("2")) {
            viewInt = R.layout.fragment_new_hk;
        } else if (mParam3.equals("3")) {
            viewInt = R.layout.fragment_new_kl;
        } else {
            viewInt = R.layout.fragment_new_zfz;
        }
        // Inflate the layout for this fragment
        view = inflater.inflate(viewInt, container, false);

        // The guard registers once per fragment instance, so a recreated view does not register
        // twice. onDestroy unregisters it.
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
            eventBus.register(this);
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();

        // Must run before initFun or any event, because it creates listdata and binds the views
        // that those paths write to.
        initxs(view);

        return view;
    }

    /**
     * 销售总额
     *
     * @param view
     */
    private void initxs(View view) {
        // Layout "3" has only a grid, so it binds no total text, unit button or chart icon.
        if (mParam3.equals("3")) {
            listdata = new ArrayList<GoodsInfoVO>();
            listView = (GridView) view.findViewById(R.id.kelistView);
            adapter1 = new MyAdapter(getActivity(), listdata, 1, 0);
            listView.setAdapter(adapter1);
        } else {
            cmoneyText = (Button) view.findViewById(R.id.cmoney);
            contextText = (TextView) view.findViewById(R.id.context);

            listdata = new ArrayList<GoodsInfoVO>();

            // 图表入口
            checkline = (ImageView) view.findViewById(R.id.id_xse_chart);
            checkline.setOnClickListener(this);
            cmoneyText.setOnClickListener(this);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Layout "1" binds five adapters: main grid (listdata), other grid (otherdata), and
            // three lists for zuidata, prodata and rmdata. The lists use badge styles 1, 3 and 2.
            if (mParam3.equals("1")) {
                otherAll = (TextView) view.findViewById(R.id.otherAll);
                proText = (TextView) view.findViewById(R.id.likeproject);
                ygongText = (TextView) view.findViewById(R.id.yxyg);
                sellText = (TextView) view.findViewById(R.id.rmsp);

                myView = (MyGridView) view.findViewById(R.id.mygridview);
                myView.setFocusable(false);
                adapter1 = new MyAdapter(getActivity(), listdata, 1, 0);
                myView.setAdapter(adapter1);

                gridview = (MyGridView) view.findViewById(R.id.gridview2);
                gridview.setFocusable(false);
                adapter2 = new MyAdapter(getActivity(), otherdata, 1, 0);
                gridview.setAdapter(adapter2);

                mylistView1 = (MyListView) view.findViewById(R.id.listView);
                mylistView1.setFocusable(false);
                adapter3 = new MyAdapter(getActivity(), zuidata, 2, 1);
                mylistView1.setAdapter(adapter3);

                mylistView3 = (MyListView) view.findViewById(R.id.likeView);
                mylistView3.setFocusable(false);
                adapter5 = new MyAdapter(getActivity(), prodata, 2, 3);
                mylistView3.setAdapter(adapter5);

                myListView4 = (MyListView) view.findViewById(R.id.rmView);
                myListView4.setFocusable(false);
                adapter6 = new MyAdapter(getActivity(), rmdata, 2, 2);
                myListView4.setAdapter(adapter6);

                contextText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A total of "0.00" with either unit suffix counts as no data and shows a
                        // toast.
                        if (!contextText.getText().equals("0.00(元)")
                                && !contextText.getText().equals("0.00(万元)")) {
                            // Opens the list screen with the fixed detail id "3.1.1" and the
                            // queryDetail2 captured by initFun.
                            if (queryDetail2 != null) {
                                Intent intent = new Intent(getActivity(),
                                        StatsDetailListActivity.class);
                                intent.putExtra("detailId", "3.1.1");
                                intent.putExtra("id", queryDetail2);
                                intent.putExtra("startStr", startStr);
                                intent.putExtra("endStr", endStr);
                                intent.putExtra("store", storeid);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "暂无数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if (mParam3.equals("2")) {
                // Layout "2" adds a header for the card-to-card row, which initFun keeps out of
                // the grid.
                otherAll = (TextView) view.findViewById(R.id.otherAll);
                img = (ImageView) view.findViewById(R.id.img);
                textName2 = (TextView) view.findViewById(R.id.textName);
                textValue2 = (TextView) view.findViewById(R.id.textValue);
                listView1 = (MyGridView) view.findViewById(R.id.listView);
                adapter1 = new MyAdapter(getActivity(), listdata, 1, 0);
                listView1.setAdapter(adapter1);

                view.findViewById(R.id.layout).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Needs the period from a state 1 event first. goodsInfoVO stays a
                                // blank instance, which gotoDetail ignores, until a card-to-card
                                // row arrives.
                                if (startStr != null & endStr != null) {
                                    gotoDetail(goodsInfoVO);
                                }
                            }
                        });

            } else {
                // Any other layout shows only the main grid of category rows.
                myGridView = (GridView) view.findViewById(R.id.gridview);

                adapter1 = new MyAdapter(getActivity(), listdata, 1, 0);
                myGridView.setAdapter(adapter1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the chart icon and the unit button. Both exist only in layouts other than "3".
        switch (v.getId()) {
            case R.id.id_xse_chart:
                if (contextText.getText().equals("0.00(元)")
                        || contextText.getText().equals("0.00(万元)")) {
                    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Chart ids are "3.1.11" for layout "1" and "3.1.12" for layout "2". A value
                    // of "4" shows a toast, and any other value does nothing.
                    if (mParam3.equals("1")) {
                        inActivity("3.1.11");
                    } else if (mParam3.equals("2")) {
                        inActivity("3.1.12");
                    } else if (mParam3.equals("4")) {
                        Toast.makeText(getActivity(), "暂未开发", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case R.id.cmoney:
                // The state 5 event reaches onEventMainThread of every subscriber registered on
                // the default bus, this fragment included, and that handler flips the unit.
                NewStatesVo newStatesVo = new NewStatesVo();
                newStatesVo.state = 5;
                eventBus.post(newStatesVo);
                break;
            default:
                break;
        }
    }

    /**
     * 进入详细图表界面
     */
    private void inActivity(String detaildid) {
        // Does nothing until a state 1 event has set both period bounds.
        if (endStr != null && startStr != null) {
            Intent intent = new Intent(getActivity(),
                    StatsDetailChartActivity.class);

            intent.putExtra("detailId", detaildid);
            intent.putExtra("startStr", startStr);
            intent.putExtra("endStr", endStr);
            intent.putExtra("store", storeid);
            startActivity(intent);
        }
    }

    /**
     * 点击详情跳转到详情List界面
     */
    private void gotoDetail(GoodsInfoVO vo) {
        // Rows with this id, or with no id yet, have no detail screen.
        if (vo.id != null && !vo.id.equals("KL_KDJ")) {
            Intent intent = new Intent(getActivity(),
                    StatsDetailListActivity.class);
            // The detail id comes from the row itself, whereas the total tap uses the fixed
            // "3.1.1".
            intent.putExtra("detailId", vo.detailId);
            intent.putExtra("id", vo.id);
            intent.putExtra("startStr", startStr);
            intent.putExtra("endStr", endStr);
            intent.putExtra("store", storeid);
            startActivity(intent);
        }
    }

    /**
     * Formats with two decimals and no grouping; 12345.678 becomes "12345.68". Zero skips the
     * formatter and returns "0.00" directly.
     */
    public static String formatFloatNumber(double value) {
        String string;
        if (value != 0.00) {
            DecimalFormat df = new DecimalFormat(
                    "###############0.00");
            string = df.format(value);
        } else {
            string = "0.00";
        }
        return string;
    }

    // 判断数据状态机
    public void initFun(final String Param, final String Param2,
                        final String restoreid) {
        // new Handler() binds to the calling thread's Looper, so the caller needs one. The body
        // runs later as a posted message, not inline.
        new Handler().post(new Runnable() {
            public void run() {
                // A null Param2 is ignored, and so is any non-empty Param. Only the pair ("" ,
                // JSON array) triggers a reload.
                if (Param2 != null) {
                    if (Param.equals("")) {
                        try {
                            // Clears only the lists this method fills. zuidata, prodata and rmdata
                            // belong to events 2 to 4 and stay as they are.
                            storeid = restoreid;
                            listdata.clear();
                            otherdata.clear();
                            ygdata.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // num is the main total shown in contextText, num2 the "other" total, and
                        // num3 the card-consumption total shown in otherAll.
                        double num = 0.00, num2 = 0.00, num3 = 0.00;
                        int i;
                        TypeToken<List<GoodsInfoVO>> typeToken03 = new TypeToken<List<GoodsInfoVO>>() {
                        };
                        // Param2 must be a JSON array of GoodsInfoVO objects.
                        list = new Gson().fromJson(Param2, typeToken03.getType());
                        if (mParam3 != null) {
                            if (mParam3.equals("1")) {
                                keyword = "销售额";
                                other = "其他";
                            } else if (mParam3.equals("2")) {
                                keyword = "耗卡额";
                            } else if (mParam3.equals("3")) {
                                keyword = "客流";
                            } else {
                                keyword = "总负债";
                            }
                        }

                        for (i = 0; i < list.size(); i++) {
                            // When several rows carry queryDetail2, the last non-blank one wins.
                            if (!StringUtil.isBlank(list.get(i).queryDetail2)) {
                                queryDetail2 = list.get(i).queryDetail2;
                            }
                            // 项目
                            if (keyword != null && list.get(i).parent != null
                                    && keyword.equals(list.get(i).parent)) {
                                // num is a numeric string. A row with value 150.0 and num "2" adds
                                // 300.0. The text is rewritten on every matching row, so it ends
                                // as the full total with the last row's unit. Layout "3" has no
                                // total views and skips this.
                                if (!mParam3.equals("3")) {

                                    double dd = Double.parseDouble(list.get(i).num);
                                    num += list.get(i).value * dd;
                                    contextText.setText(formatFloatNumber(num) + "(" + list.get(i).unit
                                            + ")");
                                    cmoneyText.setText("单位：元");
                                }

                                // The card-to-card row fills the layout "2" header instead of the
                                // grid and is kept for that header's tap.
                                if (list.get(i).name.equals("卡划卡")) {
                                    textName2.setText(list.get(i).name);
                                    textValue2.setText(formatFloatNumber(list.get(i).value) + list.get(i).unit);
                                    Picasso.with(getActivity())
                                            .load(AppUtil
                                                    .getTodayPerformanceImgUrl(list.get(i).id))
                                            .into(img);
                                    goodsInfoVO = list.get(i);
                                } else {
                                    listdata.add(list.get(i));
                                    // In the card-consumption category, grid rows are also summed
                                    // into otherAll.
                                    if (keyword.equals("耗卡额")) {
                                        double dd = Double.parseDouble(list.get(i).num);
                                        num3 += list.get(i).value * dd;
                                        otherAll.setText(formatFloatNumber(num3) + "("
                                                + list.get(i).unit + ")");
                                    }
                                }
                            }
                            // 其他
                            if (other != null && list.get(i).parent != null
                                    && list.get(i).parent.equals(other)) {

                                // 其他
                                if (!list.get(i).name.equals("员工购买") && !list.get(i).name.equals("欠款")) {
                                    otherdata.add(list.get(i));

                                    double dd = Double.parseDouble(list.get(i).num);
                                    num2 += list.get(i).value * dd;
                                    otherAll.setText(formatFloatNumber(num2) + "("
                                            + list.get(i).unit + ")");
                                } else {
                                    ygdata.add(list.get(i));
                                    // Staff-purchase rows count toward the main total. Arrears
                                    // rows are listed but added to no total.
                                    if (list.get(i).name.equals("员工购买")) {
                                        double dd = Double
                                                .parseDouble(list.get(i).num);
                                        num += list.get(i).value * dd;
                                        contextText.setText(formatFloatNumber(num) + "("
                                                + list.get(i).unit + ")");
                                    }
                                }
                            }
                        }
                        // Appending after the loop places these rows after all category rows in
                        // the main grid.
                        if (ygdata.size() > 0) {
                            for (int z = 0; z < ygdata.size(); z++) {
                                listdata.add(ygdata.get(z));
                            }
                        }
                        if (adapter1 != null) {
                            adapter1.notifyDataSetChanged();
                        }

                        // otherdata fills only in layout "1", the only layout where adapter2
                        // exists.
                        if (otherdata.size() > 0) {
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * EventBus delivers methods with this name on the main thread. State 1 sets the period and
     * store, states 2 to 4 set the ranked lists, and state 5 toggles the unit.
     */
    public void onEventMainThread(NewStatesVo info) {
        switch (info.state) {
            case 1:
                startStr = info.startStr;
                endStr = info.endStr;
                storeid = info.storeid;
                break;
            case 2:// 优选员工
                // The list is cleared in every layout, but only layout "1" refills it and has
                // views for it.
                zuidata.clear();
                if (mParam3.equals("1")) {
                    TypeToken<List<GoodsInfoVO>> typeToken03 = new TypeToken<List<GoodsInfoVO>>() {
                    };
                    list = new Gson()
                            .fromJson(info.mParam, typeToken03.getType());
                    zuidata.addAll(list);

                    // The section title shows only when the list has entries, and the same holds
                    // for states 3 and 4.
                    if (zuidata.size() > 0) {
                        ygongText.setVisibility(View.VISIBLE);
                    } else {
                        ygongText.setVisibility(View.GONE);
                    }

                    adapter3.notifyDataSetChanged();
                }
                break;
            case 3:// 热卖商品
                rmdata.clear();
                if (mParam3.equals("1")) {
                    TypeToken<List<GoodsInfoVO>> typeToken03 = new TypeToken<List<GoodsInfoVO>>() {

                    };
                    list = new Gson()
                            .fromJson(info.mParam, typeToken03.getType());
                    rmdata.addAll(list);

                    if (rmdata.size() > 0) {
                        sellText.setVisibility(View.VISIBLE);
                    } else {
                        sellText.setVisibility(View.GONE);
                    }

                    adapter6.notifyDataSetChanged();
                }
                break;
            case 4:// 喜欢项目
                prodata.clear();
                if (mParam3.equals("1")) {
                    TypeToken<List<GoodsInfoVO>> typeToken03 = new TypeToken<List<GoodsInfoVO>>() {
                    };
                    list = new Gson()
                            .fromJson(info.mParam, typeToken03.getType());
                    prodata.addAll(list);

                    if (prodata.size() > 0) {
                        proText.setVisibility(View.VISIBLE);
                    } else {
                        proText.setVisibility(View.GONE);
                    }

                    adapter5.notifyDataSetChanged();
                }
                break;
            case 5:
                // The unit is read back from the displayed suffix. "12345.68(元)" becomes about
                // 1.234568 with the "(万元)" suffix, unformatted. The reverse multiplies by 10000
                // and formats to two decimals. Text with neither suffix is left as it is.
                numString = contextText.getText().toString();
                if (numString.contains("(元)")) {
                    numInt = Double.parseDouble(numString.replace("(元)", ""));
                    contextText.setText(numInt / 10000 + "(万元)");
                    // The button label follows the same unit as the total.
                    cmoneyText.setText("单位：万元");
                } else if (numString.contains("(万元)")) {
                    numInt = Double.parseDouble(numString.replace("(万元)", ""));
                    contextText.setText(formatFloatNumber((numInt * 10000))
                            + "(元)");
                    cmoneyText.setText("单位：元");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the subscription made in onCreateView so the bus stops delivering to a
        // destroyed fragment.
        super.onDestroy();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * inflag picks the item layout: 1 is a grid cell, 2 is a vertical row, and anything else gives
     * 0. onflag picks the badge style for typed rows: 1, 2 or 3, and 0 for none.
     */
    private class MyAdapter extends SimpleBaseAdapter<GoodsInfoVO> {
        private int inflag, onflag;

        public MyAdapter(Context context, List<GoodsInfoVO> data,
                         int inflag, int onflag) {
            super(context, data);
            this.inflag = inflag;
            this.onflag = onflag;
        }

        @Override
        public int getItemResource() {
            if (inflag == 1) {// grid
                return R.layout.item_states_grid;
            } else if (inflag == 2) {// 纵向
                return R.layout.item_states_list;
            } else {
                return 0;
            }
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // The item layouts must contain every id looked up here.
            final GoodsInfoVO vo = getItem(position);
            TextView typeText = holder.getView(R.id.type);
            ImageView imageView = holder.getView(R.id.img);

            TextView textName = holder.getView(R.id.textName);
            TextView textValue = holder.getView(R.id.textValue);
            TextView view = holder.getView(R.id.bootom);
            final TextView textTop = holder.getView(R.id.top);
            textName.setText(vo.name);
            textValue.setText(formatFloatNumber(vo.value) + vo.unit);
            Picasso.with(context)
                    .load(AppUtil.getTodayPerformanceImgUrl(vo.id))
                    .into(imageView);
            // 网格的前两项显示顶部标记
            if (inflag == 1

                    && (position == 0 || position == 1)) {
                textTop.setVisibility(View.VISIBLE);
            }
            // A row with a type shows a coloured text badge in place of its image, styled by
            // onflag.
            if (vo.type != null) {
                imageView.setVisibility(View.INVISIBLE);
                typeText.setVisibility(View.VISIBLE);
                if (onflag == 1) {
                    typeText.setBackgroundResource(R.drawable.text_performance_best);
                    typeText.setTextColor(getResources().getColor(R.color.best_text));
                } else if (onflag == 2) {
                    typeText.setBackgroundResource(R.drawable.text_performance_hot);
                    typeText.setTextColor(getResources().getColor(R.color.hot_text));
                } else if (onflag == 3) {
                    typeText.setBackgroundResource(R.drawable.text_performance_sell);
                    typeText.setTextColor(getResources().getColor(R.color.sell_text));
                }
                typeText.setText(vo.type);
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (inflag == 2) {
                    typeText.setVisibility(View.GONE);
                }
            }
            // Each row opens its own detail list once the period is known, and gotoDetail skips
            // rows with no id or with the excluded id.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (startStr != null & endStr != null) {
                        gotoDetail(vo);
                    }
                }
            });
            return convertView;
        }

    }

}
