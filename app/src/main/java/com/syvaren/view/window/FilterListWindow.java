/*
 * Shows a full-screen popup with a two-level filter menu: a group page of up to four rows, each
 * opening a list page of choices, and reports the picked choice through ItemClickListener before
 * closing. The storeid given to the constructor picks the mode: "Pursh1" fills product category,
 * warehouse, product type and product status rows; "Pursh0" keeps only product category; any other
 * value is posted as a store id for beautician, consultant and state rows. Network-fed rows are
 * loaded by asynchronous posts during construction, and each success callback parses JSON with
 * Gson into a member list, builds an adapter and wires its row through setItemCilck. The listener
 * must be set before the user taps a choice or the all button, since those call it directly.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.baseinfo.BeauticianInfoVO;
import com.syvaren.vo.cost.PurshTaVo;
import com.syvaren.vo.price.ItemTypeGroupVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click handler for the fixed buttons, while rows and list items get anonymous
 * listeners built in getListTask.
 */
public class FilterListWindow extends PopupWindow implements View.OnClickListener {

    /**
     * mView is the inflated root that every lookup in this class searches; groupLayout and
     * childLayout are the two pages, and only one is shown at a time.
     */
    private View mView, groupLayout, childLayout;
    private ListView mListView;
    /**
     * Each list backs one adapter and only grows, through addAll in the matching success callback;
     * nothing here clears them.
     */
    private List<BeauticianInfoVO> beauticianList = new ArrayList<BeauticianInfoVO>();
    private List<BeauticianInfoVO> consultantList = new ArrayList<BeauticianInfoVO>();
    private List<BaseKeyValueInfoVO> stateList = new ArrayList<BaseKeyValueInfoVO>();
    private List<PurshTaVo> purshTaVos = new ArrayList<>();
    private List<PurshTaVo> productTaVos = new ArrayList<>();
    private List<ItemTypeGroupVO> itemTypeGroupVOs = new ArrayList<>();
    /**
     * Kept for the adapters and for HttpClientBase.postAsyn, which run after the constructor
     * returns.
     */
    private Context context;
    /**
     * Chooses the mode in getListTask and, outside the two "Pursh" values, is sent to the server
     * as the storeid parameter.
     */
    private String storeid;

    /**
     * Builds the whole window and starts all requests at once, so the caller only needs to set the
     * listener and show the popup.
     */
    public FilterListWindow(Context context, String storeid) {
        super(context);
        this.context = context;
        this.storeid = storeid;
        // Inflated with no parent, so the popup's own width and height set in init decide the
        // size.
        mView = LayoutInflater.from(context).inflate(R.layout.window_filter_list, null);
        init();
    }


    /**
     * Views are looked up before getListTask, because its callbacks and setItemCilck use
     * groupLayout, childLayout and mListView.
     */
    private void init() {
        mView.findViewById(R.id.window_background).setOnClickListener(this);
        mView.findViewById(R.id.window_cancel).setOnClickListener(this);
        mView.findViewById(R.id.window_all).setOnClickListener(this);
        mView.findViewById(R.id.navBack).setOnClickListener(this);
        groupLayout = mView.findViewById(R.id.window_group);
        childLayout = mView.findViewById(R.id.window_child);
        mListView = (ListView) mView.findViewById(R.id.window_listView);
        setContentView(mView);
        // Focusable lets the popup take key events such as back, which dismisses it.
        setFocusable(true);
        // Both dimensions match the parent, so the dimmed background fills the screen and taps on
        // it reach window_background.
        setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(android.view.WindowManager.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        // 0x50000000 is ARGB: alpha 0x50 (80 of 255, about 31%) over black, giving a translucent
        // dim behind the menu.
        setBackgroundDrawable(new ColorDrawable(0x50000000));

        // Requests go out only after the view setup above, since the Pursh1 branch and the
        // callbacks change row visibility and text in mView.
        getListTask();

    }

    @Override
    public void onClick(View v) {
        // The background and cancel cases share one branch, so tapping outside the menu closes it
        // like cancel.
        switch (v.getId()) {
            case R.id.window_background:
            case R.id.window_cancel:
                dismiss();
                break;
            case R.id.window_all:
                // Passing null for all three arguments is how the listener learns that no filter
                // is picked; the window then closes.
                itemClickListener.onClick(null, null, null);
                dismiss();
                break;
            // Back returns from a list page to the group page without closing the window or
            // dropping the adapter already set.
            case R.id.navBack:
                groupLayout.setVisibility(View.VISIBLE);
                childLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Turns the group row with the given id into an entry for one list: its label is set now, and
     * a tap swaps to the list page, puts the title in the header and shows the given adapter.
     * Network-fed rows call this only on success, so until then the row keeps its layout text and
     * does nothing when tapped.
     */
    private void setItemCilck(final String title, int id, final BaseAdapter adapter) {
        View view = mView.findViewById(id);
        TextView textView = (TextView) view.findViewById(R.id.window_item_text);
        textView.setText(title);
        // The adapter is attached only when the row is tapped, so several rows can share the one
        // ListView and each tap swaps in its own list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupLayout.setVisibility(View.GONE);
                childLayout.setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.head_title)).setText(title);
                mListView.setAdapter(adapter);
            }
        });
    }


    /**
     * Called once per pick, just before dismiss. In the "Pursh" modes the second argument holds a
     * key ("classid", "houseid", "prodtype" or "prodtime") and the third its value; in the default
     * mode the position of the non-null argument tells which filter was picked.
     */
    public interface ItemClickListener {
        void onClick(String beautId, String staus, String detailStaus);
    }

    /**
     * Not set by the constructor; setItemClickListener must run before any pick reaches it.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Uses the session token for every request. Row ids are reused across modes with different
     * meanings, for example window_item_state holds product type in "Pursh1" but the state list in
     * the default mode.
     */
    private void getListTask() {
        final String token = AppContext.getContext().getToken();

        // "Pursh1" is the only mode that shows window_item_stock; the other two branches hide it.
        if (storeid.equals("Pursh1"))
        {
            //产品分类
            mView.findViewById(R.id.window_item_stock).setVisibility(View.VISIBLE);
            // Product categories come from PRODUCT_TYPE with no parameters and fill the
            // window_item_beautician row.
            HttpClientBase.postAsyn(context, token, BeauticianCommand.PRODUCT_TYPE, new HttpClientBase.ResultCallback() {
                @Override
                public void doSuccess(String request) {
                    Type type = new TypeToken<List<ItemTypeGroupVO>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to rebuild the generic element type, since a raw
                    // List class would give untyped maps.
                    final List<ItemTypeGroupVO> list = gson.fromJson(request, type);
                    itemTypeGroupVOs.addAll(list);
                    // The adapter wraps the member list, not the local one, so it shows whatever
                    // itemTypeGroupVOs holds.
                    final SimpleBaseAdapter adapter = new SimpleBaseAdapter<ItemTypeGroupVO>(context, itemTypeGroupVOs) {
                        @Override
                        public View getItemView(int position, View convertView, ViewHolder holder) {
                            final ItemTypeGroupVO vo = getItem(position);
                            TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                            nameText.setText(vo.name);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sends the key "classid" with the chosen group's classid as
                                    // the value, leaving the first argument null.
                                    itemClickListener.onClick(null, "classid", vo.classid);
                                    dismiss();
                                }
                            });
                            return convertView;
                        }

                        @Override
                        public int getItemResource() {
                            return R.layout.item_window_filter;
                        }
                    };
                    // Category choices go in the window_item_beautician row, whose label is
                    // replaced here.
                    setItemCilck("产品分类", R.id.window_item_beautician, adapter);
                }

                @Override
                public void doFail(String request) {

                }
            });
            //所属仓库
            if (!(AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())))
            {
                // Reached only when the user type differs from AppConst.UserType.Amaldar; for that
                // type the warehouse row is hidden and no request is sent.
                HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_CHECK_DETAIL, new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String request) {
                        Type type = new TypeToken<List<PurshTaVo>>() {
                        }.getType();
                        Gson gson = new Gson();
                        final List<PurshTaVo> list = gson.fromJson(request, type);
                        purshTaVos.addAll(list);
                        final SimpleBaseAdapter adapter = new SimpleBaseAdapter<PurshTaVo>(context, purshTaVos) {
                            @Override
                            public View getItemView(int position, View convertView, ViewHolder holder) {
                                final PurshTaVo vo = getItem(position);
                                TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                                nameText.setText(vo.name);
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The warehouse pick sends the key "houseid" with the
                                        // item's houseid.
                                        itemClickListener.onClick(null, "houseid", vo.houseid);
                                        dismiss();
                                    }
                                });
                                return convertView;
                            }

                            @Override
                            public int getItemResource() {
                                return R.layout.item_window_filter;
                            }
                        };
                        // Warehouse choices take over the window_item_consultant row.
                        setItemCilck("所属仓库", R.id.window_item_consultant, adapter);
                    }

                    @Override
                    public void doFail(String request) {

                    }
                });
            } else
                mView.findViewById(R.id.window_item_consultant).setVisibility(View.GONE);

            //产品类型
            HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_PRUD_SALESSTATUS, new HttpClientBase.ResultCallback() {
                @Override
                public void doSuccess(String request) {
                    // Product types from QUERY_PRUD_SALESSTATUS are parsed into PurshTaVo, the
                    // same type as warehouses, but labelled by codename and keyed by id.
                    Type type = new TypeToken<List<PurshTaVo>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final List<PurshTaVo> list = gson.fromJson(request, type);
                    productTaVos.addAll(list);
                    final SimpleBaseAdapter adapter = new SimpleBaseAdapter<PurshTaVo>(context, productTaVos) {
                        @Override
                        public View getItemView(int position, View convertView, ViewHolder holder) {
                            final PurshTaVo vo = getItem(position);
                            TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                            nameText.setText(vo.codename);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sends "prodtype" with the item's id.
                                    itemClickListener.onClick(null, "prodtype", vo.id);
                                    dismiss();
                                }
                            });
                            return convertView;
                        }

                        @Override
                        public int getItemResource() {
                            return R.layout.item_window_filter;
                        }
                    };
                    // Product types take over the window_item_state row.
                    setItemCilck("产品类型", R.id.window_item_state, adapter);
                }

                @Override
                public void doFail(String request) {

                }
            });
            //产品状态
            final List<String> strings = new ArrayList<>();
            // Product status needs no request: the three labels are built locally and the picked
            // label itself is sent as the value.
            strings.add("未过期");
            strings.add("快过期");
            strings.add("已过期");
            // Unlike the others, this row is wired right away, so it works even if every request
            // fails.
            final SimpleBaseAdapter adapter = new SimpleBaseAdapter<String>(context, strings) {
                @Override
                public View getItemView(int position, View convertView, ViewHolder holder) {
                    final String vo = getItem(position);
                    TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                    nameText.setText(vo);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends "prodtime" with the label text, such as "快过期", as the value.
                            itemClickListener.onClick(null, "prodtime", vo);
                            dismiss();
                        }
                    });
                    return convertView;
                }

                @Override
                public int getItemResource() {
                    return R.layout.item_window_filter;
                }
            };
            // Uses window_item_stock, made visible at the start of this branch.
            setItemCilck("产品状态", R.id.window_item_stock, adapter);
        } else if (storeid.equals("Pursh0"))
        {
            // "Pursh0" hides every row but window_item_beautician, so product category is the only
            // filter on the group page.
            mView.findViewById(R.id.window_item_state).setVisibility(View.GONE);
            mView.findViewById(R.id.window_item_consultant).setVisibility(View.GONE);
            mView.findViewById(R.id.window_item_stock).setVisibility(View.GONE);
            //产品分类
            HttpClientBase.postAsyn(context, token, BeauticianCommand.PRODUCT_TYPE, new HttpClientBase.ResultCallback() {
                @Override
                public void doSuccess(String request) {
                    // Same parsing, adapter and "classid" key as the category list in the "Pursh1"
                    // branch.
                    Type type = new TypeToken<List<ItemTypeGroupVO>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final List<ItemTypeGroupVO> list = gson.fromJson(request, type);
                    itemTypeGroupVOs.addAll(list);
                    final SimpleBaseAdapter adapter = new SimpleBaseAdapter<ItemTypeGroupVO>(context, itemTypeGroupVOs) {
                        @Override
                        public View getItemView(int position, View convertView, ViewHolder holder) {
                            final ItemTypeGroupVO vo = getItem(position);
                            TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                            nameText.setText(vo.name);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    itemClickListener.onClick(null, "classid", vo.classid);
                                    dismiss();
                                }
                            });
                            return convertView;
                        }

                        @Override
                        public int getItemResource() {
                            return R.layout.item_window_filter;
                        }
                    };
                    // Only after this success does the single group row become tappable.
                    setItemCilck("产品分类", R.id.window_item_beautician, adapter);
                }

                @Override
                public void doFail(String request) {

                }
            });

        } else {
            // Every other storeid value falls here and is treated as a real store id, not a mode
            // name.
            mView.findViewById(R.id.window_item_stock).setVisibility(View.GONE);
            Map<String, Object> params = new HashMap<String, Object>();
            // params goes with the beautician and consultant requests only; the state request
            // below sends no store id.
            params.put("storeid", storeid);
            // Consultants (per AppUtil.isConsultant) get neither the beautician nor the consultant
            // row, only the state row.
            if (!AppUtil.isConsultant()) {
                // 获取专属美容师
                HttpClientBase.postAsyn(context, token, BeauticianCommand.GET_BEAUTICIAN_LIST, params,
                        new HttpClientBase.ResultCallback() {
                            // Beauticians for the store come from GET_BEAUTICIAN_LIST and fill the
                            // window_item_beautician row.
                            @Override
                            public void doSuccess(String request) {
                                Type type = new TypeToken<List<BeauticianInfoVO>>() {
                                }.getType();
                                Gson gson = new Gson();
                                final List<BeauticianInfoVO> list = gson.fromJson(request, type);
                                beauticianList.addAll(list);
                                final SimpleBaseAdapter adapter = new SimpleBaseAdapter<BeauticianInfoVO>(context, beauticianList) {
                                    @Override
                                    public View getItemView(int position, View convertView, ViewHolder holder) {
                                        final BeauticianInfoVO vo = getItem(position);
                                        TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                                        nameText.setText(vo.beautname);
                                        convertView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A beautician pick goes in the first argument,
                                                // beautId, with the other two null.
                                                itemClickListener.onClick(vo.beautid, null, null);
                                                dismiss();
                                            }
                                        });
                                        return convertView;
                                    }

                                    @Override
                                    public int getItemResource() {
                                        return R.layout.item_window_filter;
                                    }
                                };
                                // The header shown on the list page reads "专属美容师" after this row
                                // is tapped.
                                setItemCilck("专属美容师", R.id.window_item_beautician, adapter);
                            }

                            @Override
                            public void doFail(String request) {

                            }
                        });

                // 获取专属顾问
                HttpClientBase.postAsyn(context, token, BeauticianCommand.GET_ADVISER_LIST, params,
                        new HttpClientBase.ResultCallback() {
                            // Consultants are parsed into BeauticianInfoVO too, showing beautname
                            // and using beautid as the id.
                            @Override
                            public void doSuccess(String request) {
                                Type type = new TypeToken<List<BeauticianInfoVO>>() {
                                }.getType();
                                Gson gson = new Gson();
                                final List<BeauticianInfoVO> list = gson.fromJson(request, type);
                                consultantList.addAll(list);
                                final SimpleBaseAdapter adapter = new SimpleBaseAdapter<BeauticianInfoVO>(context, consultantList) {
                                    @Override
                                    public View getItemView(int position, View convertView, ViewHolder holder) {
                                        final BeauticianInfoVO vo = getItem(position);
                                        TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                                        nameText.setText(vo.beautname);

                                        convertView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // A consultant's beautid goes in the second
                                                // argument, so the listener tells it from a
                                                // beautician pick only by position.
                                                itemClickListener.onClick(null, vo.beautid, null);
                                                dismiss();
                                            }
                                        });
                                        return convertView;
                                    }

                                    @Override
                                    public int getItemResource() {
                                        return R.layout.item_window_filter;
                                    }
                                };
                                // Wires the consultant list into window_item_consultant.
                                setItemCilck("专属顾问", R.id.window_item_consultant, adapter);
                            }

                            @Override
                            public void doFail(String request) {

                            }
                        });
            } else {
                // Both hidden rows are set GONE before any request, so the group page starts with
                // only the state row.
                mView.findViewById(R.id.window_item_beautician).setVisibility(View.GONE);
                mView.findViewById(R.id.window_item_consultant).setVisibility(View.GONE);
            }

            // 获取客户信息
            HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, new HttpClientBase.ResultCallback() {
                // Sent in every default-mode case whether or not the user is a consultant, so the
                // state row is always offered there.
                @Override
                public void doSuccess(String request) {
                    Type type = new TypeToken<List<BaseKeyValueInfoVO>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final List<BaseKeyValueInfoVO> list = gson.fromJson(request, type);
                    stateList.addAll(list);
                    final SimpleBaseAdapter adapter = new SimpleBaseAdapter<BaseKeyValueInfoVO>(context, stateList) {
                        @Override
                        public View getItemView(int position, View convertView, ViewHolder holder) {
                            final BaseKeyValueInfoVO vo = getItem(position);
                            TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                            nameText.setText(vo.name);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A state pick goes in the third argument as the item's id,
                                    // with the first two null.
                                    itemClickListener.onClick(null, null, vo.id);
                                    dismiss();
                                }
                            });
                            return convertView;
                        }

                        @Override
                        public int getItemResource() {
                            return R.layout.item_window_filter;
                        }
                    };
                    // Wires the state list into window_item_state under the header "六期状态".
                    setItemCilck("六期状态", R.id.window_item_state, adapter);
                }

                @Override
                public void doFail(String request) {
                }
            });
        }
    }
}
