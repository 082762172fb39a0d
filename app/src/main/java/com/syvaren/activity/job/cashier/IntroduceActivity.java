/*
 * Lets the user search customers by name and pick one as the introducer, handing the chosen name
 * back to the screen that opened this one. A search starts from either the search button or the
 * keyboard's search action, and both go through getText, which drops blank input. queryCustomTask
 * then posts the name with the queryIntroduce flag and refills mList from the JSON reply. The
 * adapter reads that same list, so each successful search replaces the rows on screen, and a row
 * tap sets the result and closes the activity.
 */
package com.syvaren.activity.job.cashier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.crop.RoundedCornersTransformation;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntroduceActivity extends BaseActivity {

    /**
     * Key under which the chosen name is put into the result Intent, so the caller must read it
     * with this same key.
     */
    public static final String INTRODUCE_NAME = "name";

    private ListView mListView;
    private MyAdapter mAdapter;
    private TextView numberText;
    private EditText searchText;

    /**
     * Shared with the adapter by reference, so it is always cleared and refilled in place rather
     * than replaced with a new list.
     */
    private List<CustomInfoVO> mList = new ArrayList<>();

    /**
     * Created on the first search and reused by every later search.
     */
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_introduce;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("介绍人");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_introduce_searchButton).setOnClickListener(this);

        numberText = (TextView) findViewById(R.id.number);
        searchText = (EditText) findViewById(R.id.id_introduce_searchText);
        // Returning false leaves the editor action unhandled, so the keyboard's default handling
        // still runs after the search has started.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getText();
                }
                return false;
            }
        });
        mListView = (ListView) findViewById(R.id.id_introduce_listView);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_introduce_searchButton:
                getText();
                break;
        }
    }

    /**
     * Input is trimmed first, so whitespace-only text counts as blank and sends no request; the
     * list then keeps its earlier rows.
     */
    private void getText() {
        String name = searchText.getText().toString().trim();
        if (StringUtil.isBlank(name)) {
            return;
        }
        queryCustomTask(name);
    }

    private void queryCustomTask(String name) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        // Shows the dialog through WaitDialog's helper, which takes the activity along with the
        // dialog.
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<>();
        // The trimmed name is sent as entered, so matching rules such as partial names are left to
        // the server.
        params.put("name", name);
        params.put("queryIntroduce", "Y");

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_LIST, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(IntroduceActivity.this, loading);
                TypeToken<List<CustomInfoVO>> typeToken = new TypeToken<List<CustomInfoVO>>() {
                };
                // Gson returns null for an empty body, which is why addAll is guarded; mList is
                // cleared first, so a null reply shows an empty list and hides the total.
                List<CustomInfoVO> list = new Gson().fromJson(result, typeToken.getType());
                mList.clear();
                if (list != null) {
                    mList.addAll(list);
                }
                // An empty result hides the total line instead of showing a stale number.
                if (mList.size() == 0) {
                    numberText.setVisibility(View.GONE);
                } else {
                    numberText.setVisibility(View.VISIBLE);
                    // The total is read from the first row's count field, so every row of the
                    // response is expected to carry the same overall count.
                    numberText.setText("总人数：" + mList.get(0).count);
                }
                // Called after both the list and the total line are updated, so the rows and the
                // count are redrawn from the same data.
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void doFail(String request) {
                // A failed request only closes the dialog; the rows and the total from the
                // previous search stay on screen.
                WaitDialog.dismiss(IntroduceActivity.this, loading);
            }
        });

    }

    private class MyAdapter extends SimpleBaseAdapter<CustomInfoVO> {

        public MyAdapter(Context context, List<CustomInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.custom_child_item;
        }

        /**
         * Holds exactly seven backgrounds, which matches the modulus of 7 used when each row is
         * bound.
         */
        private int[] colors = {R.drawable.background_corners_head0, R.drawable.background_corners_head1,
                R.drawable.background_corners_head2, R.drawable.background_corners_head3, R.drawable.background_corners_head4,
                R.drawable.background_corners_head5, R.drawable.background_corners_head6};

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Declared final so that the click listener below returns this row's customer, not
            // whichever row the recycled view showed before.
            final CustomInfoVO infoVO = getItem(position);
            ImageView headImage = holder.getView(R.id.id_custom_child_head);
            TextView headText = holder.getView(R.id.id_custom_child_head_text);
            TextView nameText = holder.getView(R.id.id_custom_child_name);
            TextView cardText = holder.getView(R.id.id_custom_child_card);
            ImageView view = holder.getView(R.id.id_custom_child_detail);

            nameText.setText(infoVO.name);
            // A missing lasttoshop is joined into the text by string concatenation, so it shows as
            // the word "null".
            cardText.setText("上次到店时间：" + infoVO.lasttoshop);

            String nameStr = infoVO.name;
            // The avatar shows at most the first two characters of the name; shorter or null names
            // are used as they are.
            if (nameStr != null && nameStr.length() > 2) {
                nameStr = nameStr.substring(0, 2);
            }

            headText.setText(nameStr);
            // Cycles through the seven background drawables by position, e.g. row 9 uses
            // colors[2].
            headText.setBackgroundResource(colors[position % 7]);

            // Loads the avatar from a URL built from the customer id, with rounded corners; on a
            // recycled row, Picasso cancels any earlier load still targeting the same ImageView.
            Picasso.with(context)
                    .load(AppUtil.getCustomHeadImgUrl(String.valueOf(infoVO.custid)))
                    .transform(new RoundedCornersTransformation(20, 0))
                    .into(headImage);

            // Tapping a row returns the chosen name under INTRODUCE_NAME with result code 206,
            // which the caller must check for, and closes the screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on every bind, so a recycled row view always returns the
                // customer it currently shows.
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra(INTRODUCE_NAME, infoVO.name);
                    setResult(206, data);
                    finish();
                }
            });

            return convertView;
        }
    }

}
