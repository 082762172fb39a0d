/*
 * Shows one target in a fragment: its name, a date bar running from start to end date, two marker
 * dates at one third and two thirds of the span, and a grid of per-type finished and target values
 * with arc gauges. The target id and a modify flag come from the fragment arguments, and the
 * reference date comes from the application-wide SPApplication.sendtime. The view is inflated
 * first, the detail request starts, and the callback looks up views in that saved view and refills
 * the list the grid adapter shares. When the flag is 0, tapping a grid cell opens
 * FinishTargetActivity with the send time, target id and the current items.
 */
package com.syvaren.activity.job.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.draratix.framework.common.util.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.target.FinishTargetActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ArcProgressbar;
import com.syvaren.vo.target.AddTargetInfoVO;
import com.syvaren.vo.target.TargetDetailInfoVO;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetGridFragment extends Fragment{
    private MyAdapter mAdapter;
    private List<AddTargetInfoVO> mList = new ArrayList<AddTargetInfoVO>();
    private GridView mGridView;
    /**
     * Target id from the arguments, used both in the request and in the intent sent on cell taps.
     */
    private String tid;
    /**
     * Reference date: sent as the end date and used as "today" when the date progress is computed.
     */
    private String sendtime;
    private View mView;
    /**
     * 0 makes grid cells open the finish screen; any other value leaves them without a click
     * action.
     */
    private int toModify;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.item_viewpager_gridview, container, false);
        // Arguments must have been set by the creator; getInt returns 0 when "toModify" is absent,
        // which enables cell taps.
        tid = getArguments().getString("tid");
        sendtime = SPApplication.sendtime;
        toModify = getArguments().getInt("toModify");
        mGridView = (GridView) mView.findViewById(R.id.id_target_fragment_gv);
        mAdapter = new MyAdapter(getActivity(), mList);
        mGridView.setAdapter(mAdapter);
        // mView is assigned above, so the callback can find the header views in it whenever the
        // response arrives.
        queryTargetDetail(tid, sendtime);
        Log.e("tid", tid);
        return  mView;
    }


    private void queryTargetDetail(String tid, String sendtime) {


        Map<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        // The reference date is sent under the "enddate" key.
        params.put("enddate", sendtime);

        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(getActivity(), token,
                BeauticianCommand.QUERY_TARGET_DETAIL, params, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {

                        // 解析json
                        Gson gson = new Gson();
                        TypeToken<TargetDetailInfoVO> type = new TypeToken<TargetDetailInfoVO>() {
                        };
                        TargetDetailInfoVO vo = gson.fromJson(result, type.getType());
                        TextView targetName = (TextView) mView.findViewById(R.id.id_tatget_fragment_targetname);
                        targetName.setText(vo.targetname);
                        //时间进度条
                        TextView startDate = (TextView) mView.findViewById(R.id.id_target_fragment_startdate);
                        TextView endDate = (TextView) mView.findViewById(R.id.id_target_fragment_enddate);
                        TextView beforeDate = (TextView) mView.findViewById(R.id.id_target_fragment_before);
                        TextView afterDate = (TextView) mView.findViewById(R.id.id_target_fragment_after);
                        startDate.setText(vo.startdate);
                        endDate.setText(vo.enddate);
                        ProgressBar dateProgress = (ProgressBar) mView.findViewById(R.id.id_target_date_progress);
                        dateProgress.setMax(100);
                        Date startDay = DateUtils.getDate(vo.startdate);
                        Date endDay = DateUtils.getDate(vo.enddate);
                        // The start, end and reference dates must all be present; if any is
                        // missing the grid is not refilled and a toast asks the user to refresh.
                        if(startDay != null && endDay != null && sendtime != null){
                            Date nowDay = DateUtils.getDate(sendtime);
                            int startToNow = DateUtils.daysBetween(startDay, nowDay);
                            int day = DateUtils.daysBetween(startDay, endDay);
                            // Markers use integer division of the span. For example, a 31-day span
                            // gives 10 and 20 days after the start date.
                            beforeDate.setText(getDateStr(vo.startdate, day/3));//根据开始时间获取前进度条时间
                            afterDate.setText(getDateStr(vo.startdate, (day/3)*2));//根据开始时间获取后进度条时间
                            // Casting to double before dividing keeps the fraction; the result is
                            // then truncated. For example, 12 days into a 30-day span gives 40.
                            dateProgress.setProgress((int) (((double)startToNow/day)*100));
                            mList.clear();
                            // The adapter's own list is cleared and refilled, and
                            // notifyDataSetChanged redraws the cells.
                            mList.addAll(vo.list);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            AppToast.show("数据解析异常，请重新刷新界面");
                        }
                    }

                    @Override
                    public void doFail(String error) {

                    }
                });
    }
    /**
     * Parses a yyyy-MM-dd date, adds dayAddNum whole 24-hour periods in milliseconds and formats
     * the result back to yyyy-MM-dd. Because dayAddNum is long, the product is computed in long
     * arithmetic. For example, adding 10 days adds 864,000,000 ms.
     */
    public static String getDateStr(String day, long dayAddNum){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date newDate = new Date(nowDate.getTime()+(dayAddNum * 24*60*60*1000));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String dateOk = sdf2.format(newDate);
        return dateOk;
    }
    /**
     * Fills each grid cell with a type name, the finished share as a percentage, the target value
     * and an arc gauge scaled to the screen width.
     */
    private class MyAdapter extends SimpleBaseAdapter<AddTargetInfoVO> {
        public MyAdapter(Context context, List<AddTargetInfoVO> listDate) {
            super(context, listDate);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_viewpager_gridview_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final AddTargetInfoVO vo = getItem(position);
            TextView typeName = (TextView) holder.getView(R.id.id_target_typename);
            TextView finishValue = (TextView) holder.getView(R.id.id_target_finishvalue);
            TextView targetValue = (TextView) holder.getView(R.id.id_target_targetvalue);
            // Screen metrics are read on each bind to size the gauge. For example, a
            // 1080-pixel-wide screen gives a diameter of 1080 / 3.5 = 308 after truncation.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            ArcProgressbar  arcProgressBar = (ArcProgressbar)holder.getView(R.id.id_target_circlebar);
            typeName.setText(vo.typename);
            finishValue.setText(getFinishValue(vo.finishvalue, vo.targetvalue));
            // The target value is shown with one decimal place.
            targetValue.setText(String.format("%.1f", vo.targetvalue));
            // A finished value equal to the target maps to 260. For example, 45 of 60 gives 195;
            // values above the target go past 260.
            arcProgressBar.addProgress((int) ((260*vo.finishvalue)/(vo.targetvalue)));//完成进度
            arcProgressBar.setShowMoveCircle(false);
            arcProgressBar.setDiameter((int)(dm.widthPixels/3.5));
            // Listeners are set or cleared on every bind because cells are recycled.
            if(toModify == 0){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FinishTargetActivity.class);
                        intent.putExtra("sendtime",sendtime);
                        intent.putExtra("tid",tid );
                        // The field is an ArrayList, so the cast to Serializable holds and the
                        // whole current item list is passed as an extra.
                        intent.putExtra("mList",(Serializable) mList);
                        startActivity(intent);
                    }
                });
            }else{
                convertView.setOnClickListener(null);
            }


            return convertView;
        }
    }
    /**
     * Divides finished by target and formats the result times 100 with one decimal and a percent
     * sign. For example, 45 of 60 gives "75.0%" and 90 of 60 gives "150.0%".
     */
    private String getFinishValue(double finishvalue, double targetvalue ){
        String temp = "";
        double db = (double)finishvalue/(double)targetvalue;
        if(db >= 1) {
            temp = String.format("%.1f", db*100) + "%";
        } else {
            temp = String.format("%.1f", db*100)+"%";
        }
        return temp;
    }
}
