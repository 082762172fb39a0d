/*
 * Shows a price catalogue screen with two lists: category groups on the left and, on the right,
 * sections that each hold a grid of priced entries. At start, and whenever the user picks items,
 * products or cards from a dialog, one request fetches the category groups and then starts a
 * second request for price entries. That second request is filtered by the current search text and
 * class filter. The price entries are sorted into sections by matching their classid and
 * childclassid against the groups, and both adapters are refreshed. Shared fields (type1,
 * listtype, name, classType, classId) carry the current selection from the listeners to the
 * callbacks, and an unfiltered price response is cached in preferences under "newData" for later
 * use by the "其他" group.
 */
package com.syvaren.activity.job;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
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
import com.syvaren.NewDialogFragment;
import com.syvaren.R;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.NewPriceVo;
import com.syvaren.vo.price.ItemTypeGroupVO;
import com.syvaren.vo.price.PriceInfoVO;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewPriceActivity extends BaseActivity {

    private TextView textName;
    /**
     * Search text, sent as "prodname" for the product catalogue and as "name" otherwise. Switching
     * catalogue and tapping a category or sub-category clear it to "".
     */
    private String name = "";
    private NewPriceAdapter newPriceAdapter;
    /**
     * Category groups shown in the left list through NewPriceAdapter. The type request refills
     * this list, and the price request walks it to build the sections.
     */
    private List<ItemTypeGroupVO> mList = new ArrayList<>();

    /**
     * type1 selects the category request, drives the card-specific matching and picks the type
     * string passed to the detail dialog. listtype is the request code for price entries; it
     * starts at 0 and init sets it to ITEM_PRICE before the first request.
     */
    private int type1, listtype = 0;
    /**
     * classType is the name of the filter parameter ("classid", "type" or "childclassid") and
     * classId is its value. An empty classId means no category filter, and only then is the price
     * response cached.
     */
    private String classType = "", classId = "";
    private TextView allChat;
    /**
     * Despite its name, gridView is a ListView with one row per section; each row holds its own
     * MyGridView.
     */
    private ListView listView, gridView;
    private EditText searchText;
    /**
     * Flat list of the latest price entries. It is the source for sorting entries into sections
     * and is refilled from the cache by the "其他" handler.
     */
    private List<PriceInfoVO> priceInfoVOS = new ArrayList<>();
    private NewPAdapter newAdapter;
    private NewDialogFragment newDialogFragment;
    /**
     * Sections shown by NewPAdapter; each one pairs a class id (and possibly a child class id)
     * with the entries matched to it.
     */
    private List<NewPriceVo> newPriceVos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_price;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        textName = (TextView) findViewById(R.id.head_title);
        textName.setText("项目手册");

        // Opens on the item catalogue; the matching listtype is set further down.
        type1 = BeauticianCommand.ITEM_TYPE;

        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.topLayout).setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.new_price));

        allChat = (TextView) findViewById(R.id.allChat);
        allChat.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        gridView = (ListView) findViewById(R.id.gridview);
        searchText = (EditText) findViewById(R.id.id_custom_searchText);
        // On the keyboard search action, only the price query is re-run with the current listtype;
        // the category list is kept. Returning false leaves the event unconsumed.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    name = v.getText().toString();
                    // Clearing the filter makes the search span the whole catalogue. Because
                    // classId is then empty, this result also overwrites the "newData" cache.
                    classType = "classid";
                    classId = "";
                    execAsynQueryTypeTask(listtype, classType, classId);
                }
                return false;
            }
        });

        // Each adapter wraps a list instance that is created once. Later code must change these
        // lists in place (clear, add, addAll) and never assign new lists, or the adapters would
        // keep showing the old data.
        newPriceAdapter = new NewPriceAdapter(this, mList);
        newAdapter = new NewPAdapter(this, newPriceVos);

        listView.setAdapter(newPriceAdapter);
        gridView.setAdapter(newAdapter);

        // Must be set before the request below, because the chained price query in its success
        // callback reads this field.
        listtype = BeauticianCommand.ITEM_PRICE;
        classType = "classid";
        // The two-argument overload loads the groups first and then chains the price query.
        execAsynQueryTypeTask(type1, listtype);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();   // 返回上一页
                break;
            case R.id.allChat:
                // Opens the picker for items, products or cards.
                chatWindow(allChat.getText().toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 分类选择窗口
    private void chatWindow(String classifyname) {
        // The labels carry leading and trailing spaces. The same strings are compared in the click
        // handler, written into allChat and compared again in the price query to choose
        // "prodname". All of these must stay identical, spaces included.
        List<String> list1 = new ArrayList<>();
        list1.add(" 全部项目 ");
        list1.add(" 全部产品 ");
        list1.add(" 全部卡项 ");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(
                        new SimpleBaseAdapter<String>(this, list1) {
                            @Override
                            public int getItemResource() {
                                return android.R.layout.simple_list_item_1;
                            }

                            @Override
                            public View getItemView(int position, View convertView,
                                    ViewHolder holder) {
                                String vo = getItem(position);
                                TextView nameText = (TextView) holder.getView(android.R.id.text1);
                                nameText.setText(vo);
                                return convertView;
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's index in list1, so the label tells
                                // which pair of type and price request codes to store.
                                if (list1.get(which).equals(" 全部项目 ")) {
                                    type1 = BeauticianCommand.ITEM_TYPE;
                                    listtype = BeauticianCommand.ITEM_PRICE;
                                } else if (list1.get(which).equals(" 全部产品 ")) {
                                    type1 = BeauticianCommand.PRODUCT_TYPE;
                                    listtype = BeauticianCommand.PRODUCT_PRICE;
                                } else if (list1.get(which).equals(" 全部卡项 ")) {
                                    type1 = BeauticianCommand.CARD_TYPE;
                                    listtype = BeauticianCommand.CARD_PRICE;
                                }

                                // Resets the search and the filter so the new catalogue loads
                                // unfiltered, which also refreshes the cache.
                                name = "";
                                classType = "classid";
                                classId = "";
                                // The chained price query reads this text to decide between
                                // "prodname" and "name".
                                allChat.setText(list1.get(which));
                                execAsynQueryTypeTask(type1, listtype);
                            }
                        }).create();
        dialog.show();
    }

    /**
     * One wait dialog shared by both requests. It is built lazily on first use and then reused,
     * and each callback dismisses it.
     */
    public WaitDialog loading = null;

    // 网络请求
    public void execAsynQueryTypeTask(final int type, final int listtype1) {
        // Fetches the category groups for request code type. The price query chained from its
        // success callback takes listtype, classType and classId from the fields as they are when
        // the response arrives.
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(NewPriceActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(NewPriceActivity.this, token, type, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(NewPriceActivity.this, loading);
                // The list is cleared before parsing so groups from the previous catalogue don't
                // remain. If the body parses to null, only the extra "其他" group (for non-card
                // catalogues) is left.
                mList.clear();
                TypeToken<List<ItemTypeGroupVO>> typeToken = new TypeToken<List<ItemTypeGroupVO>>() {
                };
                List<ItemTypeGroupVO> list = new Gson().fromJson(result, typeToken.getType());

                if (list != null) {
                    mList.addAll(list);
                }
                // Checks the field type1 at response time. Cards get no "其他" group. For example,
                // three groups returned for the item catalogue leave four rows, the last named
                // "其他".
                if (type1 != BeauticianCommand.CARD_TYPE) {
                    ItemTypeGroupVO itemTypeGroupVO = new ItemTypeGroupVO();
                    itemTypeGroupVO.name = "其他";
                    mList.add(itemTypeGroupVO);
                }
                newPriceAdapter.notifyDataSetChanged();
                listView.postInvalidate();
                // The price query is chained here rather than run in parallel, because sorting its
                // entries into sections walks mList, which must already be filled.
                execAsynQueryTypeTask(listtype, classType, classId);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(NewPriceActivity.this, loading);
            }
        });
    }

    /**
     * Fetches price entries for request code listtype, filtered by search text and one class
     * parameter. On success it rebuilds newPriceVos from mList and the returned entries.
     */
    private void execAsynQueryTypeTask(final int listtype, String classtype, String classid) {
        Map<String, Object> params = new HashMap<>();
        // The product catalogue filters by "prodname"; the other catalogues filter by "name".
        if (allChat.getText().toString().equals(" 全部产品 ")) {
            params.put("prodname", String.valueOf(name));
        } else {
            params.put("name", String.valueOf(name));
        }
        params.put("showItemManualStatus", "1");
        // The filter key is always sent, even with an empty value when no category is chosen.
        params.put(classtype, classid);

        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(NewPriceActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        HttpClientBase.postAsyn(NewPriceActivity.this, token, listtype, params, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(NewPriceActivity.this, loading);

                TypeToken<List<PriceInfoVO>> typeToken = new TypeToken<List<PriceInfoVO>>() {
                };
                List<PriceInfoVO> list = new Gson().fromJson(result, typeToken.getType());

                // Reads the field classId, not the classid parameter. Only responses without a
                // category filter are cached, for the "其他" handler.
                if (classId.equals("")) {
                    SPUtiles.setString(NewPriceActivity.this, "newData", result);
                }

                // Sections and the flat entry list are rebuilt from scratch on every response.
                newPriceVos.clear();
                priceInfoVOS.clear();
                priceInfoVOS.addAll(list);
                // With no entries, newPriceVos stays empty and a toast shows. The adapter is still
                // notified below, so the previous sections disappear.
                if (list.size() > 0) {

                    // First pass: each group adds one section, followed by one section per child.
                    // A parent section uses the group's type if set, else its classid. A child
                    // section keeps the parent classid, takes the child's classid as childclassid,
                    // and is named parent-child. A group 美容 with children 面部 and 身体 yields 美容,
                    // 美容-面部, 美容-身体.
                    for (ItemTypeGroupVO itemTypeGroupVO1 : mList) {
                        NewPriceVo newPriceVo = new NewPriceVo();
                        if (itemTypeGroupVO1.type == null) {
                            newPriceVo.classid = itemTypeGroupVO1.classid;
                        } else {
                            newPriceVo.classid = itemTypeGroupVO1.type;
                        }
                        newPriceVo.className = itemTypeGroupVO1.name;
                        newPriceVo.priceInfoVOList = new ArrayList<>();
                        newPriceVos.add(newPriceVo);

                        if (itemTypeGroupVO1.list != null) {
                            for (int i = 0; i < itemTypeGroupVO1.list.size(); i++) {
                                NewPriceVo newPriceVo1 = new NewPriceVo();
                                newPriceVo1.priceInfoVOList = new ArrayList<>();
                                newPriceVo1.classid = itemTypeGroupVO1.classid;
                                newPriceVo1.childclassid = itemTypeGroupVO1.list.get(i).classid;
                                newPriceVo1.className = itemTypeGroupVO1.name + "-" + itemTypeGroupVO1.list.get(i).name;

                                newPriceVos.add(newPriceVo1);
                            }
                        }
                    }

                    // Second pass: each section collects every entry that matches it. An entry
                    // with classid A and an empty childclassid goes to section A. An entry with
                    // classid A and child B goes only to section A-B. An entry with a classid but
                    // a null childclassid matches no section.
                    for (NewPriceVo newPriceVo : newPriceVos) {
                        for (int i = 0; i < priceInfoVOS.size(); i++) {
                            if (priceInfoVOS.get(i).classid == null) {
                                // Card entries carry no classid, so fixed section codes are paired
                                // with fixed entry type codes. A card entry whose type is in none
                                // of the three pairs joins no section.
                                if (type1 == BeauticianCommand.CARD_TYPE) {
                                    if (newPriceVo.classid.equals("KLX02") && priceInfoVOS.get(i).type.equals("S2002")) {
                                        newPriceVo.priceInfoVOList.add(priceInfoVOS.get(i));
                                    } else if (newPriceVo.classid.equals("KLX03") && priceInfoVOS.get(i).type.equals("S2007")) {
                                        newPriceVo.priceInfoVOList.add(priceInfoVOS.get(i));
                                    } else if (newPriceVo.classid.equals("KLX04") && priceInfoVOS.get(i).type.equals("S2006")) {
                                        newPriceVo.priceInfoVOList.add(priceInfoVOS.get(i));
                                    }
                                } else {
                                    // For the other catalogues, entries without a classid go to
                                    // sections whose classid is null.
                                    if (newPriceVo.classid == null) {
                                        newPriceVo.priceInfoVOList.add(priceInfoVOS.get(i));
                                    }
                                }
                            } else {
                                if (newPriceVo.classid != null) {
                                    if (newPriceVo.childclassid != null && priceInfoVOS.get(i).childclassid != null) {
                                        if (!priceInfoVOS.get(i).childclassid.equals("") && newPriceVo.classid.equals(priceInfoVOS.get(i).classid) && newPriceVo.childclassid.equals(priceInfoVOS.get(i).childclassid)) {
                                            newPriceVo.priceInfoVOList.add(priceInfoVOS.get(i));
                                        }
                                    } else if (newPriceVo.childclassid == null && priceInfoVOS.get(i).childclassid != null && priceInfoVOS.get(i).childclassid.equals("")) {
                                        if (newPriceVo.classid.equals(priceInfoVOS.get(i).classid)) {
                                            newPriceVo.priceInfoVOList.add(priceInfoVOS.get(i));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    AppToast.show("暂无数据");
                }
                // The refresh runs for both the empty and the non-empty result.
                newAdapter.notifyDataSetChanged();
                gridView.postInvalidate();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(NewPriceActivity.this, loading);
            }
        });
    }

    /**
     * One row per section. The header and grid are hidden when the section has no entries, so
     * empty sections take no space while staying in the list.
     */
    private class NewPAdapter extends SimpleBaseAdapter<NewPriceVo> {

        public NewPAdapter(Context context, List<NewPriceVo> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.activity_new_p;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            NewPriceVo newPriceVo = getItem(position);
            TextView name = (TextView) holder.getView(R.id.titleName);
            MyGridView myGridView = (MyGridView) holder.getView(R.id.gridview);
            if (newPriceVo.priceInfoVOList.size() > 0) {
                name.setVisibility(View.VISIBLE);
                myGridView.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
                myGridView.setVisibility(View.GONE);
            }
            name.setText(newPriceVo.className);
            // A fresh inner adapter is built on each bind, so a recycled row always shows the
            // entries of its current section.
            myGridView.setAdapter(new NewAdapter(context, newPriceVo.priceInfoVOList));

            return convertView;
        }
    }

    /**
     * Builds the entry tiles inside a section's grid. Tapping a tile opens the detail dialog for
     * that entry.
     */
    private class NewAdapter extends SimpleBaseAdapter<PriceInfoVO> {

        public NewAdapter(Context context, List<PriceInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_new;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final PriceInfoVO priceInfoVO = getItem(position);
            TextView nameText = (TextView) holder.getView(R.id.new_name);
            TextView priceText = (TextView) holder.getView(R.id.new_price);
            ImageView newImage = (ImageView) holder.getView(R.id.new_image);
            // Loads the remote image when a URL is present and falls back to the bundled default
            // drawable otherwise.
            if (priceInfoVO.imageUrl != null) {
                Picasso.with(context).load(priceInfoVO.imageUrl).into(newImage);
            } else {
                Picasso.with(context).load(R.drawable.new_default).into(newImage);
            }

            nameText.setText(StringUtil.handleStartListTextView(priceInfoVO.name, 20, 140));
            // The price is prefixed with the ￥ sign before being formatted.
            priceText.setText(StringUtil.handleStartListTextView("￥" + priceInfoVO.price, 20, 260));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the catalogue selected when the tile is tapped to the type string the
                    // dialog expects. The string stays "" if type1 matches none of the three.
                    String type = "";
                    if (type1 == BeauticianCommand.ITEM_TYPE) {
                        type = "item";
                    } else if (type1 == BeauticianCommand.PRODUCT_TYPE) {
                        type = "product";
                    } else if (type1 == BeauticianCommand.CARD_TYPE) {
                        type = "card";
                    }

                    // itemid is turned into a string by concatenating it with "".
                    newDialogFragment = NewDialogFragment.newInstance("" + priceInfoVO.itemid, type, priceInfoVO.type, priceInfoVO.name, priceInfoVO.price);
                    newDialogFragment.show(getSupportFragmentManager(), "NewPrice");
                }
            });
            return convertView;
        }
    }

    /**
     * Builds the left-hand category rows. Each row is a tappable group header, optionally followed
     * by a vertical list of tappable sub-categories.
     */
    private class NewPriceAdapter extends SimpleBaseAdapter<ItemTypeGroupVO> {

        public NewPriceAdapter(Context context, List<ItemTypeGroupVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_new_price;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final ItemTypeGroupVO itemTypeGroupVO = getItem(position);
            AutoLinearLayout autoRelativeLayout = (AutoLinearLayout) holder.getView(R.id.relative);
            // A recycled convertView still holds the previous row's added views, so they are
            // removed before this row's views are added.
            autoRelativeLayout.removeAllViews();

            TextView textView = new TextView(context);
            textView.setText(itemTypeGroupVO.name);
            textView.setTextSize(12);
            textView.setTextColor(AppContext.getContext().getResources().getColor(R.color.white));
            textView.setPadding(10, 10, 10, 10);
            textView.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.btn_bg_new));
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A group with neither classid nor type only reacts when it is the "其他" group;
                    // tapping any other such group does nothing.
                    if (itemTypeGroupVO.classid == null && itemTypeGroupVO.type == null) {
                        if (itemTypeGroupVO.name.equals("其他")) {
                            TypeToken<List<PriceInfoVO>> typeToken = new TypeToken<List<PriceInfoVO>>() {};
                            // The cache is written only after an unfiltered price query has
                            // returned; until then list is null and only the toast shows.
                            List<PriceInfoVO> list = new Gson().fromJson(SPUtiles.getString(NewPriceActivity.this, "newData"), typeToken.getType());
                            // Replaces the shared entry list with the cached entries that have no
                            // classid. No request is sent.
                            priceInfoVOS.clear();
                            for (int i = 0; list != null && i < list.size(); i++) {
                                if (list.get(i).classid == null) {
                                    priceInfoVOS.add(list.get(i));
                                }
                            }

                            // Shows a single "其他" section holding those entries, or a toast if
                            // there are none.
                            newPriceVos.clear();
                            if(priceInfoVOS.size() == 0) {
                                AppToast.show("暂无数据");
                            } else {
                                NewPriceVo newPriceVo = new NewPriceVo();
                                newPriceVo.className = "其他";
                                newPriceVo.priceInfoVOList = new ArrayList<>();
                                newPriceVo.priceInfoVOList.addAll(priceInfoVOS);
                                newPriceVos.add(newPriceVo);
                            }
                            newAdapter.notifyDataSetChanged();
                            gridView.postInvalidate();
                        }
                    } else {
                        // Clears the search text. Card groups filter by the "type" parameter with
                        // the group's type; the other catalogues filter by "classid".
                        name = "";
                        if (type1 == BeauticianCommand.CARD_TYPE) {
                            classType = "type";
                            classId = itemTypeGroupVO.type;
                        } else {
                            classType = "classid";
                            classId = itemTypeGroupVO.classid;
                        }
                        // Only the price query runs, so the category list stays as it is.
                        execAsynQueryTypeTask(listtype, classType, classId);
                    }
                }
            });
            autoRelativeLayout.addView(textView);

            // Sub-category rows are stacked vertically under the group header.
            if (itemTypeGroupVO.list != null && itemTypeGroupVO.list.size() > 0) {
                AutoLinearLayout autoLinearLayout = new AutoLinearLayout(context);
                autoLinearLayout.setOrientation(AutoLinearLayout.VERTICAL);

                for (int i = 0; i < itemTypeGroupVO.list.size(); i++) {
                    final TextView textView1 = new TextView(context);
                    textView1.setText(itemTypeGroupVO.list.get(i).name);
                    // Because the loop index changes, an anonymous listener cannot capture it. The
                    // child classid is therefore stored in the tag and read back on click.
                    textView1.setTag(itemTypeGroupVO.list.get(i).classid);
                    textView1.setTextSize(12);
                    textView1.setGravity(Gravity.CENTER);
                    textView1.setPadding(10, 15, 10, 15);
                    textView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            name = "";
                            // Filters by "childclassid". The returned entries then land in the
                            // matching parent-child section.
                            classType = "childclassid";
                            classId = (String) textView1.getTag();
                            execAsynQueryTypeTask(listtype, classType, classId);
                        }
                    });
                    autoLinearLayout.addView(textView1);
                }
                autoRelativeLayout.addView(autoLinearLayout);
            }
            return convertView;
        }
    }
}
