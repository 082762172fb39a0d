/*
 * Lists message templates and previews the tapped one in an overlay. initView wires two ListViews
 * to ModeAdapter: one in mode 1 for the templates, and one in mode 0 for the preview's middle
 * fields. It then attaches a ShopPresenter and calls initMode, which shows a wait dialog and
 * requests the first 20 templates under the tag "template". onLoadListResultSuccess replaces the
 * template list only when the result carries that tag and has content. The success, empty and
 * error callbacks dismiss the wait dialog, and showLoading shows it again.
 */
package com.syvaren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ShopPresenter;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModeActivity extends BaseActivity implements ShopContract.View {

    private ImageView back, closeImage;
    private TextView textName;
    private ListView listView;
    private ModeAdapter modeAdapter;
    private Button confirmBtn;
    private TextView titleName, titleContext, overContext, titleTime;
    private RelativeLayout linearLayout;
    /**
     * shopContents backs the template list. strings backs the preview's middle-field rows and is
     * rebuilt on each template tap.
     */
    private List<ShopContent> shopContents = new ArrayList<>();
    /**
     * Tag sent with the request and compared against result.getFlag(), so only "template" results
     * fill the list.
     */
    private String message;
    private ShopPresenter shopPresenter;
    /**
     * Created lazily once in initMode and reused by every show and dismiss call.
     */
    public WaitDialog loading = null;
    private List<ShopContent> strings = new ArrayList<>();
    private ListView itemList;
    private ModeAdapter stringAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        initView();
    }

    private void initView() {
        titleContext = (TextView) findViewById(R.id.title_context);
        overContext = (TextView) findViewById(R.id.over_context);
        confirmBtn = (Button) findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);
        linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        titleName = (TextView) findViewById(R.id.title_name);
        titleTime = (TextView) findViewById(R.id.time);
        closeImage = (ImageView) findViewById(R.id.close_image);
        closeImage.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.navBack);
        back.setOnClickListener(this);
        textName = (TextView) findViewById(R.id.head_title);
        textName.setText("模板类型");
        listView = (ListView) findViewById(R.id.listView);
        modeAdapter = new ModeAdapter(shopContents, this, 1);
        listView.setAdapter(modeAdapter);
        itemList = (ListView) findViewById(R.id.itemList);
        stringAdapter = new ModeAdapter(strings, this, 0);
        itemList.setAdapter(stringAdapter);
        shopPresenter = new ShopPresenter(this);
        // The view is attached before initMode so the presenter's callbacks reach this activity.
        shopPresenter.attachView(this);
        initMode();
    }

    private void initMode() {
        if (this.loading == null) {
            this.loading = DialogHelper.getWaitDialog(this, this.loading, "正在处理...");
            this.loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, this.loading);
        Map<String, Object> map = new HashMap<>();
        // Asks for page 1 with 20 templates; no later page is requested.
        map.put("startPage", 1);
        map.put("pageSize", 20);
        message = "template";
        shopPresenter.loadObjectData(this, new ShopApi().getShopApi().getTelistResult(map), message);
    }

    @Override
    public void onLoadResultSuccess(ShopBean result) {
        WaitDialog.dismiss(this, this.loading);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.close_image:
                linearLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onLoadListResultSuccess(ShopListBean result) {
        WaitDialog.dismiss(this, this.loading);
        if (result.getFlag().equals("template")) {
            // An empty result leaves the current template list unchanged.
            if (result.getContent().size() > 0) {
                shopContents.clear();
                shopContents.addAll(result.getContent());
                modeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showLoading() {
        WaitDialog.show(this, this.loading);
    }

    @Override
    public void showEmpty() {
        WaitDialog.dismiss(this, this.loading);
    }

    @Override
    public void showError() {
        WaitDialog.dismiss(this, this.loading);
    }

    private class ModeAdapter extends ConnAdapter<ShopContent> {


        /**
         * Mode 1 rows hide the edit field, and tapping one fills the overlay. Mode 0 rows show the
         * edit field, and their taps do nothing.
         */
        private int flag;


        public ModeAdapter(List<ShopContent> list, Context context, int flag) {
            super(list, context);
            this.flag = flag;
        }

        @Override
        public View createView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mode, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (flag == 1) {
                viewHolder.editText.setVisibility(View.GONE);
            } else {
                viewHolder.editText.setVisibility(View.VISIBLE);
            }
            viewHolder.textName.setText(list.get(position).title);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a template fills the overlay. The first item's value becomes the
                    // title text, the last item's value becomes the closing text, and the middle
                    // items become "label:" rows. With no items, both texts are left empty.
                    // With exactly one item, that item is both the first and the last.
                    if (flag == 1) {
                        // Clears the previous template's rows first so a second tap does not stack
                        // fields.
                        strings.clear();
                        titleName.setText(list.get(position).title);
                        titleContext.setText(list.get(position).items.isEmpty() ? "" : list.get(position).items.get(0).value);
                        overContext.setText(list.get(position).items.isEmpty() ? "" : list.get(position).items.get(list.get(position).items.size() - 1).value);
                        // With four items, only indexes 1 and 2 become rows such as "label:". With
                        // one or two items, no rows are added.
                        for (int i = 0; i < list.get(position).items.size(); i++) {
                            // the first and last items are shown separately above
                            if (i == 0 || i == list.get(position).items.size() - 1) {

                            } else {
                                ShopContent shopContent = new ShopContent();
                                shopContent.title = list.get(position).items.get(i).label + ":";
                                strings.add(shopContent);
                            }
                        }
                        // The preview list is refreshed before the overlay is made visible.
                        stringAdapter.notifyDataSetChanged();
                        titleTime.setText("9月12号");
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            return convertView;
        }


        private class ViewHolder {
            private TextView textName;
            private EditText editText;

            /**
             * Finds the title and edit views once per inflated row.
             */
            public ViewHolder(View view) {
                textName = (TextView) view.findViewById(R.id.mode_type);
                editText = (EditText) view.findViewById(R.id.editview);
            }
        }
    }
}
