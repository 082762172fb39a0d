/*
 * Runs a banner carousel whose pages are ready-made ImageViews kept in imageViews. Tapping page n
 * opens WmdWebActivity with the URL at index n of dataUrls, so the two lists must line up index by
 * index. setImage rebuilds the pages from a ProBean and adds one indicator dot per page to a given
 * layout. It then calls notifyDataSetChanged, after which the pager asks getItemPosition where
 * each old page went.
 */
package com.syvaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvaren.R;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.help.contract.ProBean;
import com.syvaren.utils.GlideUtils;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {



    private List<ImageView> imageViews;
    private List<String> dataUrls;
    private Context context;

    public ImagePagerAdapter(List<ImageView> imageViews, List<String> dataUrls, Context context) {
        this.imageViews = imageViews;
        this.dataUrls = dataUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count follows imageViews, not dataUrls.
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the ImageView itself.
        return view==object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
    }

    @Override
    public int getItemPosition(Object object) {
        // Views still in imageViews keep their index, while views dropped by setImage get
        // POSITION_NONE so the pager removes them.
        int index = imageViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        container.addView(imageViews.get(position));
        // The listener is set again on each instantiation; it captures position and reads the URL
        // only when tapped.
        imageViews.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, WmdWebActivity.class);

                intent.putExtra("isShare", "Yes");
                intent.putExtra("url", dataUrls.get(position));

                context.startActivity(intent);

            }
        });
        return imageViews.get(position);
    }

    public void setImage(Context context, ProBean result,List<String> dataUrl,LinearLayout relativeLayout){
        // Decoded only to size the dots to banner_no's pixel dimensions.
        Bitmap bitma = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_no);

        // Only imageViews is cleared; URLs are appended to dataUrl and dots to the layout. context
        // must be an Activity, or the cast for GlideUtils throws.
        imageViews.clear();
        for (int i = 0; i < result.getContent().size(); i++) {

            dataUrl.add(result.getContent().get(i).getHyperlink());

            ImageView im = new ImageView(context);
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            GlideUtils.loadImage((Activity) context, result.getContent().get(i).getImageUrl(), im, 1);
            imageViews.add(im);

            ImageView bt = new ImageView(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(bitma.getWidth(), bitma.getHeight());
            param.rightMargin = 15;
            bt.setLayoutParams(param);
            // The first dot uses banner_up and the rest banner_no, each with a right margin of 15.
            if (i == 0) {
                bt.setBackgroundResource(R.drawable.banner_up);
            } else {
                bt.setBackgroundResource(R.drawable.banner_no);
            }
            relativeLayout.addView(bt);
        }
        notifyDataSetChanged();
    }
}
