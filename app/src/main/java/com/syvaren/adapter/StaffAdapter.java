/*
 * Fills a ranked list of staff evaluation results: each row shows its rank from the position, a
 * head image, the name, the number of evaluations, and total and average scores for profession and
 * attitude. Rows come from the StaffBean list handed to SimpleBaseAdapter, which supplies the
 * inflated view and the holder. Tapping a row with evaluations opens ReviewActivity for that staff
 * member and period; a count of "0" shows a toast instead.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.staff.ReviewActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.view.CircleImageView;
import com.syvaren.vo.staff.StaffBean;

import java.util.List;

public class StaffAdapter extends SimpleBaseAdapter<StaffBean> {

    public StaffAdapter(Context context, List<StaffBean> data) {
        super(context, data);
    }

    /**
     * Every row reports type 1; with a type count of 2 the valid types are 0 and 1, so 1 stays
     * within the range the list view accepts.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_staff_stats_detail;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final StaffBean vo = getItem(position);
        CircleImageView headImage = (CircleImageView) holder.getView(R.id.id_staff_stats_head);
        TextView ranking = (TextView) holder.getView(R.id.id_staff_stats_ranking);
        // Rank is position plus one, so the first row reads "NO.1".
        ranking.setText("NO." + (position + 1));
        // The current time added as a query value makes each URL differ, so Picasso's cache does
        // not match it and the head image is fetched again on each bind; my_head shows while
        // loading and on error.
        Picasso.with(context)
                .load(AppUtil.getBeautyHeadImgUrl(vo.beautId) + "?ramdom=" + System.currentTimeMillis())
                .error(R.drawable.my_head)
                .placeholder(R.drawable.my_head)
                .into(headImage);

        //1行 2行
        LinearLayout layout1 = (LinearLayout) holder.getView(R.id.staffLayout1);
        // Both layouts, the count and the "(总)" labels are set visible on every bind, so a
        // recycled row always shows them.
        layout1.setVisibility(View.VISIBLE);
        LinearLayout layout2 = (LinearLayout) holder.getView(R.id.staffLayout2);
        layout2.setVisibility(View.VISIBLE);


        TextView name = (TextView) holder.getView(R.id.id_staff_stats_name);
        TextView value = (TextView) holder.getView(R.id.id_staff_stats_value);
        TextView number = (TextView) holder.getView(R.id.id_staff_stats_number);
        number.setVisibility(View.VISIBLE);
        TextView type2 = (TextView) holder.getView(R.id.id_staff_stats_type);
        TextView project = (TextView) holder.getView(R.id.id_staff_stats_project);
        TextView provalue = (TextView) holder.getView(R.id.id_staff_stats_provalue);
        TextView equally = (TextView) holder.getView(R.id.id_staff_stats_equally);
        TextView equallyValue= (TextView) holder.getView(R.id.id_staff_equally_value);
        TextView atti= (TextView) holder.getView(R.id.id_staff_atti_equally);
        TextView attivalue= (TextView) holder.getView(R.id.id_atti_equally_value);

        TextView avgp= (TextView) holder.getView(R.id.id_staff_stats_all);
        avgp.setVisibility(View.VISIBLE);
        TextView avga= (TextView) holder.getView(R.id.id_staff_stats_avga);
        avga.setVisibility(View.VISIBLE);

        //添加现有字段

        type2.setText("专业");
        type2.setTextSize(13);
        project.setText("态度");
        project.setTextSize(13);

        // Concatenating with "" turns a null field into the text "null" rather than throwing.
        name.setText(""+vo.beautName);

        number.setText(""+vo.evaluationCount);
        number.setTextSize(13);

        avga.setText("(总)");
        avgp.setText("(总)");

        value.setText(""+vo.profession);
        value.setTextSize(13);

        provalue.setText(""+vo.attitude);
        provalue.setTextSize(13);

        equally.setText("(平均)");
        atti.setText("(平均)");


        equallyValue.setText(""+vo.avgProfession);
        equallyValue.setTextSize(13);


        attivalue.setText(""+vo.avgAttitude);
        attivalue.setTextSize(13);

        // Only the attitude total gets the state color.
        provalue.setTextColor(AppContext.getContext().getResources().getColor(R.color.state));



        // A new listener replaces the old one on each bind and captures this row's StaffBean.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // evaluationCount is a String compared with "0", so it must be non-null; any other
                // text, even "00", opens the review screen.
                if(vo.evaluationCount.equals("0")){
                    AppToast.show("暂无评价");
                }else{
                    Intent intent = new Intent(context, ReviewActivity.class);
                    // ReviewActivity reads these under the keys beautid, startStr and endStr.
                    intent.putExtra("beautid", vo.beautId);
                    intent.putExtra("startStr", vo.evaluationStartDate);
                    intent.putExtra("endStr", vo.evaluationEndDate);
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }
}
