/*
 * Fetches review details for the beautid and date range the caller passes in, and lists them.
 * onCreate sets the layout and calls init, which reads the three intent extras, binds
 * ReviewAdapter to staffDetailBeans and starts getReviewInfo. That method shows a wait dialog and
 * posts an async request. Its success callback parses the JSON reply into StaffDetailBean rows,
 * refills the shared list and tells the adapter to redraw. ReviewAdapter turns each bean into a
 * row with a name, item text, date, comment and two five-star ratings, reusing rows through a
 * ViewHolder stored as the view tag.
 */
package com.syvaren.activity.job.staff;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.staff.StaffDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功    能：点评明细
 */

public class ReviewActivity extends BaseActivity {

    /**
     * This instance is built once and handed to ReviewAdapter in init. The shown code never
     * reassigns it, and a new list assigned here would not reach the adapter's rows.
     */
    private List<StaffDetailBean> staffDetailBeans = new ArrayList<StaffDetailBean>();
    private ListView listView;
    private ReviewAdapter reviewAdapter;
    /**
     * The start, end and beautid strings are filled only from intent extras in init and are sent
     * unchanged as request parameters.
     */
    private String startStr;
    private String endStr;
    private String beautid;
    /**
     * This stays null until the first getReviewInfo call creates the dialog. Later calls reuse the
     * same dialog.
     */
    public WaitDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run before the content view is set, as Activity requires.
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up navBack, head_title and
        // listView by id; with no layout those lookups return null and the first
        // setOnClickListener throws.
        setContentView(R.layout.activity_review);
        init();
    }


    /**
     * The steps run in a set order. The adapter is built and attached before getReviewInfo starts,
     * so reviewAdapter is not null when the async success callback calls notifyDataSetChanged.
     */
    private void init() {
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("点评明细");

        // getStringExtra returns null for a missing key, so any of these three fields may be null.
        startStr = getIntent().getStringExtra("startStr");
        endStr = getIntent().getStringExtra("endStr");
        beautid = getIntent().getStringExtra("beautid");
        listView = (ListView) findViewById(R.id.listView);
        reviewAdapter = new ReviewAdapter(staffDetailBeans, this);
        // The list is empty at this point, so the ListView shows no rows until the first
        // successful response.
        listView.setAdapter(reviewAdapter);
        // The request is sent once per activity creation. No other shown code calls it, so the
        // list does not refresh while the screen stays open.
        getReviewInfo();
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first. The switch below handles only navBack and ignores
        // every other view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;

        }

    }

    /**
     * 功    能：请求点评明细
     */
    private void getReviewInfo() {
        // The wait dialog is created on the first request only, then reused.
        if (loading == null) {
            // The current loading value, null on this first pass, is handed to DialogHelper, and
            // its result becomes the shared dialog.
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            // A tap outside the dialog will not close it, so it stays up until doSuccess or doFail
            // dismisses it.
            loading.setCanceledOnTouchOutside(false);
        }
        // The dialog is shown before the request is posted, so each path back from HttpClientBase
        // must dismiss it. Both callbacks below do this.
        WaitDialog.show(this, loading);
        // The values are typed Object so that strings and nulls from the extras can go into one
        // map.
        Map<String, Object> params = new HashMap<String, Object>();

        // The server picks the query by sqlId. The three filters come straight from the intent
        // extras and may be null if the caller omitted them.
        params.put("sqlId", "BsaAccountMapper.queryEvaluationDetail");
        params.put("beautId", beautid);
        params.put("evaluationStartDate", startStr);
        params.put("evaluationEndDate", endStr);

        // The token comes from the application object at call time and is passed with the request.
        String token = AppContext.getContext().getToken();
        // The request goes through BeauticianCommand.SAVE_PRO_INFO; the sqlId above selects the
        // evaluation-detail query.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_PRO_INFO, params,
                new HttpClientBase.ResultCallback() {

                    @Override
                    public void doSuccess(String result) {
                        // The dialog is dismissed before parsing, so it is already closed if
                        // fromJson throws on a malformed reply.
                        WaitDialog.dismiss(ReviewActivity.this, loading);
                        // The anonymous TypeToken subclass keeps the full List<StaffDetailBean>
                        // type, which Gson needs to build StaffDetailBean elements and not generic
                        // maps.
                        TypeToken<List<StaffDetailBean>> tt = new TypeToken<List<StaffDetailBean>>() {
                        };
                        // result must be a JSON array of StaffDetailBean. An empty body gives null
                        // from Gson, and the list is then left empty.
                        List<StaffDetailBean> beans = new Gson().fromJson(result, tt.getType());

                        // The list is cleared and refilled in place rather than replaced. The
                        // adapter holds this same instance, so notifyDataSetChanged shows the new
                        // rows.
                        staffDetailBeans.clear();
                        if (beans != null) {
                            staffDetailBeans.addAll(beans);
                        }
                        // This redraw also runs when beans is null, and then the list shows as
                        // empty.
                        reviewAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void doFail(String request) {
                        // On failure only the dialog is closed; any rows already shown stay as
                        // they were.
                        WaitDialog.dismiss(ReviewActivity.this, loading);
                    }
                });
    }


    /**
     * 功    能：点评明细适配器
     */
    private class ReviewAdapter extends ConnAdapter<StaffDetailBean> {

        /**
         * The list and context go to ConnAdapter. createView reads rows through the inherited list
         * field and inflates with the inherited inflater.
         */
        public ReviewAdapter(List<StaffDetailBean> list, Context context) {
            super(list, context);
        }

        /**
         * Each call binds one row from list.get(position). For example, a bean with profession "2"
         * and attitude "4" lights imageView1 and 2 plus imageView6 to 9, and shows no_star on the
         * other four images.
         */
        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new row is inflated only when convertView is null.
            // Otherwise the cached holder is read from the tag.
            ViewHolder viewHolder = null;
            View view = convertView;

            if (view == null) {
                // Passing parent with false takes layout params from the ListView without
                // attaching the row, because the ListView attaches the returned view itself.
                view = inflater.inflate(R.layout.item_review, parent, false);

                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                // The cast holds only because every row inflated above gets a ViewHolder tag
                // before it is returned. A convertView from any other source would fail here.
                viewHolder = (ViewHolder) view.getTag();
            }

            // Concatenating with "" makes a null customerName show as the text "null" instead of
            // throwing.
            viewHolder.name.setText("" + list.get(position).customerName);
            // Commas are stripped from itemName before it is passed to handleStartListTextView
            // with 20 and 220. A null itemName throws here.
            viewHolder.proname.setText("" + StringUtil.handleStartListTextView(list.get(position).itemName.replace(",", ""), 20, 220));
            // Only the first ten characters of caretime are shown. A shorter or null value throws.
            viewHolder.time.setText("" + list.get(position).caretime.substring(0, 10));
            // Null or empty content shows a placeholder text instead.
            if (list.get(position).content == null || list.get(position).content.equals("")) {
                // Because a recycled row is passed in, both branches set the text. Dropping the
                // else would leave an old review's comment on a row whose comment is empty.
                viewHolder.context.setText("暂无评价");
            } else {
                // Concatenating with "" turns the CharSequence argument into a String. Content
                // here is already known to be non-null and non-empty.
                viewHolder.context.setText("" + list.get(position).content);
            }


            // profession "1" to "5" lights that many of the first five stars; for example, "3"
            // gives three star and two no_star images. Any other value skips every branch and
            // leaves images from a recycled row unchanged. A null profession throws.
            if (list.get(position).profession.equals("1")) {
                // The drawables are read through the application context's resources, not the
                // adapter's context. Each branch sets all five images so that a recycled row loses
                // its old stars.
                viewHolder.imageView1.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView2.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView3.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView4.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView5.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).profession.equals("2")) {
                viewHolder.imageView1.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView2.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView3.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView4.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView5.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).profession.equals("3")) {
                viewHolder.imageView1.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView2.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView3.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView4.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView5.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).profession.equals("4")) {
                viewHolder.imageView1.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView2.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView3.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView4.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView5.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).profession.equals("5")) {
                viewHolder.imageView1.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView2.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView3.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView4.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView5.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
            }
            // attitude uses the same rule on imageView6 to imageView10: "n" lights the first n of
            // those five.
            if (list.get(position).attitude.equals("1")) {
                // For example, attitude "1" gives one star on imageView6 and no_star on imageView7
                // to 10. A null attitude throws at the equals call above.
                viewHolder.imageView6.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView7.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView8.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView9.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView10.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).attitude.equals("2")) {
                viewHolder.imageView6.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView7.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView8.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView9.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView10.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).attitude.equals("3")) {
                viewHolder.imageView6.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView7.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView8.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView9.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
                viewHolder.imageView10.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).attitude.equals("4")) {
                viewHolder.imageView6.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView7.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView8.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView9.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView10.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.no_star));
            } else if (list.get(position).attitude.equals("5")) {
                viewHolder.imageView6.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView7.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView8.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView9.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
                viewHolder.imageView10.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.star));
            }

            // The returned view is either the newly inflated row or the recycled convertView, and
            // in both cases it carries the holder tag.
            return view;
        }


        /**
         * This holder caches the row's child views so findViewById runs once per inflated row.
         * imageView1 to 5 hold profession stars and imageView6 to 10 hold attitude stars.
         */
        private class ViewHolder {
            /**
             * These fields are set once in the constructor and never reassigned. createView only
             * changes what the cached views show.
             */
            private ImageView imageView1;
            private ImageView imageView2;
            private ImageView imageView3;
            private ImageView imageView4;
            private ImageView imageView5;
            private ImageView imageView6;
            private ImageView imageView7;
            private ImageView imageView8;
            private ImageView imageView9;
            private ImageView imageView10;
            /**
             * The name, time, proname and context text views show customerName, caretime, itemName
             * and content in that order.
             */
            private TextView name;
            private TextView time;
            private TextView proname;
            private TextView context;

            /**
             * Each lookup searches the inflated item_review row. An id missing from that layout
             * leaves its field null, and the first setText or setImageDrawable on it in createView
             * throws.
             */
            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.name);
                time = (TextView) view.findViewById(R.id.time);
                proname = (TextView) view.findViewById(R.id.proname);
                context = (TextView) view.findViewById(R.id.context);
                // The ten image ids are read in order. createView relies on 1 to 5 being the
                // profession row and 6 to 10 being the attitude row.
                imageView1 = (ImageView) view.findViewById(R.id.imageView1);
                imageView2 = (ImageView) view.findViewById(R.id.imageView2);
                imageView3 = (ImageView) view.findViewById(R.id.imageView3);
                imageView4 = (ImageView) view.findViewById(R.id.imageView4);
                imageView5 = (ImageView) view.findViewById(R.id.imageView5);
                imageView6 = (ImageView) view.findViewById(R.id.imageView6);
                imageView7 = (ImageView) view.findViewById(R.id.imageView7);
                imageView8 = (ImageView) view.findViewById(R.id.imageView8);
                imageView9 = (ImageView) view.findViewById(R.id.imageView9);
                imageView10 = (ImageView) view.findViewById(R.id.imageView10);
            }
        }
    }
}
