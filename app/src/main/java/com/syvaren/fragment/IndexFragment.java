/*
 * Shows a home dashboard for the signed-in user: a header with name, store, position and avatar,
 * four stat boxes, a score badge, a scrolling article line and a grid of tiles. Two asynchronous
 * server requests fill these views, and their callbacks write into views that init looks up. The
 * detail callback refills the indexChildVos list, which IndexChildAdapter draws, and then notifies
 * the adapter. Both requests run when the view is created and again on every resume, and only the
 * first detail request creates a wait dialog. Clicks open other activities, and some of them first
 * check that SPApplication.integers holds a required feature name.
 */
package com.syvaren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.activity.job.NewStatsActivity;
import com.syvaren.activity.job.PerformanceActivity;
import com.syvaren.activity.mine.UserInfoActivity;
import com.syvaren.activity.today.MineActivity;
import com.syvaren.activity.today.news.TodayNewsActivity;
import com.syvaren.adapter.IndexChildAdapter;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.IndexChildVo;
import com.syvaren.vo.IndexInfoVo;
import com.syvaren.vo.UpEvent;
import com.syvaren.vo.today.TodayStatInfoVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link IndexFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IndexFragment extends BaseFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView beatyName, beatyOrigin, beatypPosition;
    private ImageView messageIcon;
    private View view;
    private ImageView moreImage;

    private TextView marquee;
    private GridView gridView;
    /**
     * Tile data that indexChildAdapter draws; the detail callback clears and refills this same
     * list instead of reassigning it, then notifies the adapter.
     */
    private List<IndexChildVo> indexChildVos = new ArrayList<>();
    private IndexChildAdapter indexChildAdapter;
    private TextView stat0Text, stat1Text, stat2Text, stat3Text;
    private CircleImageView headImage;
    private UserInfoVO userInfo;
    /**
     * Wait dialog, created only by a detail request with inflag true while this is still null;
     * every detail response, success or failure, dismisses whatever it holds.
     */
    public WaitDialog loading = null;
    private ImageView scoreImage;
    private TextView scoreText;
    private RelativeLayout checkLayout;
    private TextView indexContext;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IndexFragment.
     */
    public static IndexFragment newInstance(String param1, String param2) {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance, and the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_index, container, false);
        // init must run first, because the request callbacks write into views that it looks up.
        // Passing true lets the first detail load create the wait dialog.
        init();
        execAsynQueryInfoTask();
        execAsynIndexInfoTask(true);
        return view;
    }


    private void init() {
        view.findViewById(R.id.newLayout).setOnClickListener(this);
        checkLayout= (RelativeLayout) view.findViewById(R.id.checkLayout);
        checkLayout.setOnClickListener(this);
        indexContext= (TextView) view.findViewById(R.id.indexContext);
        // Masters and managers see a heading meaning organisation/store average score; every other
        // role sees a heading meaning personal score.
        if (AppUtil.isMaster()||AppUtil.isManager()){
            indexContext.setText("机构/门店平均分");
        }else {
            indexContext.setText("个人得分");
        }
        scoreImage = (ImageView) view.findViewById(R.id.scoreImage);
        scoreText = (TextView) view.findViewById(R.id.score);
        // The user object from the app context is dereferenced below without a null check, so a
        // signed-in user must already be stored.
        userInfo = AppContext.getContext().getUserVO();
        beatyName = (TextView) view.findViewById(R.id.beatyName);
        beatyOrigin = (TextView) view.findViewById(R.id.orginName);
        beatypPosition = (TextView) view.findViewById(R.id.beatypostion);

        headImage = (CircleImageView) view.findViewById(R.id.id_today_face);
        // Raises the avatar above any overlapping siblings so it stays visible and clickable.
        headImage.bringToFront();
        headImage.setOnClickListener(this);
        // A null store name shows the text "全部" instead. Every header text passes through
        // StringUtil.handleStartListTextView with the same arguments, 20 and 100.
        if (userInfo.storename == null) {
            beatyOrigin.setText(StringUtil.handleStartListTextView("全部", 20, 100));
        } else {
            beatyOrigin.setText(StringUtil.handleStartListTextView(userInfo.storename, 20, 100));
        }
        beatyName.setText(StringUtil.handleStartListTextView(userInfo.beautname, 20, 100));
        beatypPosition.setText(StringUtil.handleStartListTextView(userInfo.positionname, 20, 100));

        // Adding the current time as a query makes each load a new URL, so Picasso does not serve
        // a cached avatar after the picture changes. If the load fails, my_head is shown.
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);

        messageIcon = (ImageView) view.findViewById(R.id.message_icon);
        messageIcon.setOnClickListener(this);
        marquee = (TextView) view.findViewById(R.id.marquee);
        gridView = (GridView) view.findViewById(R.id.gridview);

        stat0Text = (TextView) view.findViewById(R.id.id_today_stat0);
        stat1Text = (TextView) view.findViewById(R.id.id_today_stat1);
        stat2Text = (TextView) view.findViewById(R.id.id_today_stat2);
        stat3Text = (TextView) view.findViewById(R.id.id_today_stat3);
        moreImage = (ImageView) view.findViewById(R.id.more_image);
        moreImage.setOnClickListener(this);
        // The adapter starts over the still-empty list; tiles appear only after the detail
        // callback fills it.
        indexChildAdapter = new IndexChildAdapter(indexChildVos, getActivity());
        gridView.setAdapter(indexChildAdapter);

    }

    private void execAsynQueryInfoTask() {

        // Only beautid is sent. Inside doSuccess, the TypeToken local named token hides this
        // string.
        final String token = AppContext.getContext().getToken();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("beautid", AppContext.getContext().getUserVO().beautid);
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_INFO, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                TypeToken<List<TodayStatInfoVo>> token = new TypeToken<List<TodayStatInfoVo>>() {
                };
                List<TodayStatInfoVo> resultList = new Gson().fromJson(result, token.getType());
                // Each item's type picks one of four boxes, and types other than "0" to "3" are
                // ignored. If two items share a type, the later one wins. Value and title are
                // joined by a newline, so value 12 with title T shows "12" above "T". A null or
                // empty list leaves earlier text in place.
                if (resultList != null && resultList.size() > 0) {
                    for (TodayStatInfoVo todayStatInfoVo : resultList) {
                        if (todayStatInfoVo.getType().equals("0")) {
                            stat0Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        } else if (todayStatInfoVo.getType().equals("1")) {
                            stat1Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        } else if (todayStatInfoVo.getType().equals("2")) {
                            stat2Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        } else if (todayStatInfoVo.getType().equals("3")) {
                            stat3Text.setText(todayStatInfoVo.getValue() + "\n" + todayStatInfoVo.getTitle());
                        }
                    }
                }
            }

            // Failures are ignored, so the stat boxes keep whatever they showed before.
            @Override
            public void doFail(String request) {
            }
        });

    }

    private void execAsynIndexInfoTask(boolean inflag) {
        // Resume calls pass false, so refreshes never create a dialog themselves.
        if (inflag && loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.GET_STATS_DETAIL, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                // The dialog is dismissed before parsing, so it still closes if the parsing below
                // throws.
                WaitDialog.dismiss(getActivity(), loading);
                // The list is cleared before parsing, but the adapter is notified only at the end
                // of this method.
                indexChildVos.clear();
                TypeToken<IndexInfoVo> typeToken = new TypeToken<IndexInfoVo>() {
                };
                IndexInfoVo infoVo = new Gson().fromJson(result, typeToken.getType());

                // A score of exactly "0" is matched as text before any parsing. Nonzero scores are
                // parsed as a decimal number, truncated to int and bucketed by integer division by
                // 100: for example, 150 / 100 = 1 selects circle_bg2, scores above 0 and below 100
                // select circle_bg3, and -250 / 100 = -2 selects
                // circle_bg4. Scores that match no branch keep whatever image was set before. A
                // non-numeric score throws NumberFormatException.
                if (infoVo.score.equals("0")) {
                    scoreImage.setImageResource(R.drawable.circle_bg);
                } else if ((int) Double.parseDouble(infoVo.score) / 100 < 0) {
                    scoreImage.setImageResource(R.drawable.circle_bg4);

                } else if (Double.parseDouble(infoVo.score) > 0 && (int) Double.parseDouble(infoVo.score) / 100 < 1) {
                    scoreImage.setImageResource(R.drawable.circle_bg3);

                } else if ((int) Double.parseDouble(infoVo.score) / 100 == 1) {
                    scoreImage.setImageResource(R.drawable.circle_bg2);
                }

                scoreText.setText(infoVo.score);

                // Entries are numbered from 1 in parentheses and separated by four spaces, with no
                // spacer after the last. For example, ["a","b"] gives "(1)a    (2)b".
                String articleString = "";
                if (infoVo.article.size() > 0) {
                    for (int i = 0; i < infoVo.article.size(); i++) {
                        if (i == infoVo.article.size() - 1) {
                            articleString = articleString + "(" + (i + 1) + ")" + infoVo.article.get(i);
                        } else {
                            articleString = articleString + "(" + (i + 1) + ")" + infoVo.article.get(i) + "    ";
                        }
                    }
                }
                // An empty article list leaves the marquee's earlier text in place.
                if (!articleString.equals("")) {
                    marquee.setText(articleString);
                }
                // Beautician users get every tile except those titled "顾客评价"; all other user types
                // get every tile in server order.
                if (AppContext.getContext().getUserType().equals(AppConst.UserType.Beautician.getId())) {
                    for (int i = 0; i < infoVo.list.size(); i++) {
                        if (!infoVo.list.get(i).title.equals("顾客评价")) {
                            indexChildVos.add(infoVo.list.get(i));
                        }
                    }

                } else {
                    indexChildVos.addAll(infoVo.list);
                }
                // Maps icoType "0" to "8" onto drawables ("4" maps to icon51). Any other value
                // leaves reId as it came from parsing.
                for (int i = 0; i < indexChildVos.size(); i++) {
                    if (indexChildVos.get(i).icoType.equals("0")) {
                        indexChildVos.get(i).reId = R.drawable.icon1;
                    } else if (indexChildVos.get(i).icoType.equals("1")) {
                        indexChildVos.get(i).reId = R.drawable.icon2;
                    } else if (indexChildVos.get(i).icoType.equals("2")) {
                        indexChildVos.get(i).reId = R.drawable.icon3;
                    } else if (indexChildVos.get(i).icoType.equals("3")) {
                        indexChildVos.get(i).reId = R.drawable.icon4;
                    } else if (indexChildVos.get(i).icoType.equals("4")) {
                        indexChildVos.get(i).reId = R.drawable.icon51;
                    } else if (indexChildVos.get(i).icoType.equals("5")) {
                        indexChildVos.get(i).reId = R.drawable.icon6;
                    } else if (indexChildVos.get(i).icoType.equals("6")) {
                        indexChildVos.get(i).reId = R.drawable.icon7;
                    } else if (indexChildVos.get(i).icoType.equals("7")) {
                        indexChildVos.get(i).reId = R.drawable.icon8;
                    } else if (indexChildVos.get(i).icoType.equals("8")) {
                        indexChildVos.get(i).reId = R.drawable.icon9;
                    }
                }

                indexChildAdapter.notifyDataSetChanged();
            }


            @Override
            public void doFail(String request) {
                // On failure only the dialog closes; the score, marquee and grid are not cleared
                // and keep the last successful response.
                WaitDialog.dismiss(getActivity(), loading);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // BaseFragment's handler runs for every click before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_today_face:
                //打开个人中心
                Intent intentUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intentUserInfo);
                break;
            case R.id.message_icon:
                //消息界面
                Intent intent = new Intent(getActivity(), MineActivity.class);
                getActivity().startActivity(intent);
                break;

            // Both roles open the web screen with isShare "No". Only the url extra differs:
            // masters and managers get the result-list page, and other roles get the single result
            // page.
            case R.id.checkLayout:
                Intent intent1 = new Intent(getActivity(), WmdWebActivity.class);

                if (AppUtil.isManager() || AppUtil.isMaster()){
                    intent1.putExtra("isShare", "No");
                    intent1.putExtra("url", "http://app.example:8009/check/resultlist");

                }else {
                    intent1.putExtra("isShare", "No");
                    intent1.putExtra("url", "http://app.example:8009/Check/Result");
                }
                getActivity().startActivity(intent1);
                break;

            case R.id.newLayout:
                //今日动态


                if (SPApplication.integers.containsAll(StringUtil.stringToList("今日动态"))) {
                    UpEvent upEvent = new UpEvent();
                    upEvent.setStatus(20);
                    EventBus.getDefault().post(upEvent);
                    Intent intent4 = new Intent();
                    intent4.setClass(getActivity(), TodayNewsActivity.class);
                    startActivity(intent4);
                } else {
                    AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
                }

                break;
            case R.id.more_image:

                // Beauty and consultant roles go to PerformanceActivity, gated by "绩效". Every
                // other role goes to NewStatsActivity, gated by "业绩看板".
                if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
                    //判断是否含有绩效

                    if (SPApplication.integers.containsAll(StringUtil.stringToList("绩效"))) {
                        Intent intentJob = new Intent(getActivity(), PerformanceActivity.class);
                        startActivity(intentJob);
                    } else {
                        AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");

                    }
                } else {
                    //判断是否含有业绩看板

                    if (SPApplication.integers.containsAll(StringUtil.stringToList("业绩看板"))) {
                        Intent intentJob = new Intent(getActivity(), NewStatsActivity.class);
                        startActivity(intentJob);
                    } else {
                        AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");

                    }
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reread on every resume. A null beautid is filled from the value stored under
        // "beautid", and this writes it into the shared user object that both the avatar URL and
        // the stats request read.
        userInfo = AppContext.getContext().getUserVO();
        if (userInfo.beautid == null) {
            userInfo.beautid = SPUtiles.getString(getActivity(), "beautid");
        }
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);

        // On first display this runs right after onCreateView, so both requests are sent twice.
        // These resume calls pass false and never create the dialog.
        execAsynQueryInfoTask();
        execAsynIndexInfoTask(false);
    }
}
