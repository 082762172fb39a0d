/*
 * Binds ProContent items into article rows for a ConnAdapter, which supplies list, context and
 * inflater and asks createView for each position. Each row shows a trimmed title and description,
 * the begin date, the read count and a logo loaded with Picasso. Tapping a row opens
 * WmdWebActivity with the item's access URL and isShare set to "Yes".
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.help.contract.ProContent;
import com.syvaren.utils.StringUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

public class IndexAdapter extends ConnAdapter<ProContent> {
     private int flag;

    public IndexAdapter(List<ProContent> list, Context context,int flag) {
        super(list, context);
        this.flag=flag;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // Inflates item_infoma once and keeps its subviews in a ViewHolder on the tag; recycled
        // rows reuse it.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_infoma, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        (viewHolder.name).setText(StringUtil.handleStartListTextView(list.get(position).getTitle(),60,1660));

        (viewHolder.nameTitles).setText("      "+StringUtil.handleStartListTextView(list.get(position).getDescription(),20,1660));
        // beginTime must be null or at least ten characters long, since only its first ten
        // characters are shown; when it is null the date text is not set.
        if (list.get(position).getBeginTime()!=null) {
            viewHolder.date.setText(  "" + list.get(position).getBeginTime().substring(0,10));
        }
        viewHolder.read.setText(  ""+list.get(position).getReadNum());
        // Picasso loads the logo straight into the row's ImageView.
        Picasso.with(context).load(list.get(position).getLogo())
                .into(viewHolder.imageView);
        // position is captured, so the URL is read from the list at tap time.
        viewHolder.autoRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WmdWebActivity.class);

                intent.putExtra("isShare", "Yes");
                intent.putExtra("url",  list.get(position).getAccessUrl());

                context.startActivity(intent);
            }
        });
        return view;
    }




    /**
     * Holds the row's subviews, found once by id when the row is inflated.
     */
    public static class ViewHolder {
        private AutoRelativeLayout autoRelativeLayout;
        private TextView time,date,name,nameTitles,read;
        private ImageView imageView;

        public ViewHolder(View view) {
            autoRelativeLayout = (AutoRelativeLayout) view.findViewById(R.id.relative);
            time=(TextView)view.findViewById(R.id.time);
            date=(TextView)view.findViewById(R.id.date);
            name=(TextView)view.findViewById(R.id.nameTitle);
            nameTitles=(TextView)view.findViewById(R.id.nameTitles);
            read=(TextView)view.findViewById(R.id.readNum);
            imageView=(ImageView)view.findViewById(R.id.imageView);
        }
    }
}
