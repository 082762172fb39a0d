/*
 * Builds the rows of a list of service entries, each holding a chosen project, its consumed
 * amount, commission, handwork fee, item count, position and staff member. The adapter keeps the
 * list and activity passed to its constructor, so deleting a row or editing a field changes the
 * caller's CommitStaffInfoVO objects directly. getView binds one entry to a recycled row,
 * recalculates the commission from type and typeCommission, and attaches TextWatchers that write
 * typed values back into the entry while a field has focus. Tapping the name opens a picker built
 * from deTailListInfos, and tapping position or staff calls activity.staffwindow.
 */
package com.syvaren.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.job.cashier.childcashier.InConSutionActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.vo.baseinfo.DeTailListInfo;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 处理方收银--消费项目  服务的adapter
 */
public class ServiceListAdapter extends BaseAdapter {
    /**
     * The empty list is replaced in the constructor by the caller's list, so every remove and
     * field write below acts on that caller-owned list.
     */
    private List<CommitStaffInfoVO> commissionLists = new ArrayList<>();
    private InConSutionActivity activity;
    /**
     * Source for the project picker; each entry's classtype must be non-null, since the filter
     * calls equals on it.
     */
    private List<DeTailListInfo> deTailListInfos;

    public ServiceListAdapter(List<CommitStaffInfoVO> commissionLists,InConSutionActivity activity,List<DeTailListInfo> deTailListInfos) {
        this.commissionLists = commissionLists;
        this.activity=activity;
        this.deTailListInfos = deTailListInfos;
    }

    @Override
    public int getCount() {
        return commissionLists.size();
    }

    @Override
    public Object getItem(int position) {
        return commissionLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different entry once an earlier row is
        // deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Standard holder reuse: a new row is inflated only when no recycled view is offered, and
        // the holder travels with the view through its tag.
        if(convertView == null){
            convertView= LayoutInflater.from(activity).inflate(R.layout.item_service_card,parent,false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Rebinding item to the current entry makes the focus watchers, which write through the
        // holder, update the entry now shown rather than the one the recycled view showed before.
        viewHolder.item = commissionLists.get(position);
        // The type row is hidden and the item row shown on every bind, so a recycled view never
        // keeps another visibility.
        viewHolder.typeLayout.setVisibility(View.GONE);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
		// 职位
        viewHolder.postLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commissionLists.get(position).itemname!=null) {
                    activity.staffwindow(0, position, 2);
                }else{
                    AppToast.show("请选择项目");
                }
            }
        });
        // 美容师
        viewHolder.staffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commissionLists.get(position).itemname!=null) {
                    activity.staffwindow(1, position, 2);
                }else{
                    AppToast.show("请选择项目");
                }
            }
        });
        // Removes by the position captured at bind time; notifyDataSetChanged rebinds every row,
        // so the following entries move up one and get listeners with their new positions.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commissionLists.remove(position);
                notifyDataSetChanged();
                // listView is read from the activity and may still be null, so it is checked
                // before postInvalidate.
                if(activity.listView != null){
                    activity.listView.postInvalidate();
                }
            }
        });

        // 业绩金额
        viewHolder.achievementContext.setText("" + commissionLists.get(position).commission);
        // With a type set, the commission is recalculated on every bind: type "0" is a percentage
        // of the consumed amount (commission 200 and typeCommission 15 give 200 * 0.15 = 30.00),
        // type "1" is a fixed sum per unit (typeCommission 12 and itemcount 3 give 36.00). Any
        // other type leaves amount at 0.
        if (commissionLists.get(position).type!=null) {
            double amount=0;
            if (commissionLists.get(position).type.equals("0")) {
                // Dividing by 100.0 keeps the percentage in floating point even when
                // typeCommission is an integer.
                amount=commissionLists.get(position).commission * (commissionLists.get(position).typeCommission / 100.0);
            }else if(commissionLists.get(position).type.equals("1")){
                amount=commissionLists.get(position).typeCommission*commissionLists.get(position).itemcount;
            }
            // The stored amount is rounded to two places through format and parse, so the model
            // matches the text shown. The format for parsing uses Locale.US, so a default locale
            // that writes a decimal comma does not break parseDouble.
            commissionLists.get(position).amount= Double.parseDouble(String.format(Locale.US, "%.2f",amount));
            // 提成
            viewHolder.extractContext.setText("" + String.format("%.2f",amount));
        } else {
            // 提成
            viewHolder.extractContext.setText("" + String.format("%.2f", commissionLists.get(position).amount));
        }
        // 手工费
        viewHolder.additionalContext.setText("" + String.format("%.2f", commissionLists.get(position).handwork));
        // The float count goes through its string form into a Double so it always shows a decimal
        // part, e.g. 3 becomes "3.0".
        viewHolder.itemContext.setText("" + Double.valueOf(commissionLists.get(position).itemcount + ""));
        // 实耗金额
        viewHolder.achievement.setText("实耗金额");
        // 手工费
        viewHolder.additional.setText("手工费");
        // 类型
        if (commissionLists.get(position).commtype == 0) {
            viewHolder.typeContext.setText("现金");
        } else if (commissionLists.get(position).commtype == 2) {
            viewHolder.typeContext.setText("划卡");
        }
        // 职位
        if (commissionLists.get(position).positionType != null) {
            String type = null;
            if (commissionLists.get(position).positionType.equals("0")) {
                type = "美容师";
            } else if (commissionLists.get(position).positionType.equals("1")) {
                type = "顾问";
            } else if (commissionLists.get(position).positionType.equals("2")) {
                type = "店长";
            } else if (commissionLists.get(position).positionType.equals("3")) {
                type = "经理";
            }
            viewHolder.postContext.setText(type);
        } else {
            viewHolder.postContext.setText("");
        }
        // 美容师
        if (commissionLists.get(position).beautname != null) {
            if (commissionLists.get(position).positionType.equals(commissionLists.get(position).beautType)) {
                viewHolder.staffContext.setText(commissionLists.get(position).beautname);
            } else {
                commissionLists.get(position).beautid = 0;
                viewHolder.staffContext.setText("");
            }
        } else {
            viewHolder.staffContext.setText("");
        }
        // 是否可编辑
        final ViewHolder finalViewHolder = viewHolder;
        // operability "0" makes the consumed amount and commission fields editable, any other
        // value locks them; operability2 below does the same for the handwork fee.
        if (commissionLists.get(position).operability != null) {
            if (commissionLists.get(position).operability.equals("0")) {
                viewHolder.achievementContext.setEnabled(true);
                viewHolder.extractContext.setEnabled(true);
            } else {
                viewHolder.achievementContext.setEnabled(false);
                viewHolder.extractContext.setEnabled(false);
            }
        }

        //是否可以手工费编辑
        if(commissionLists.get(position).operability2!=null){
            if(commissionLists.get(position).operability2.equals("0")){
                viewHolder.additionalContext.setEnabled(true);
            }else{
                viewHolder.additionalContext.setEnabled(false);
            }
        }

        // 实耗金额
        viewHolder.achievementContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // A watcher exists only while the field has focus, so the setText calls made during
            // binding do not write into the entry.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    finalViewHolder.achievementContext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        // Empty text leaves the stored value unchanged, and text that
                        // Double.valueOf cannot parse, such as a lone ".", throws and is ignored,
                        // so commission keeps its last valid number.
                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String content = s.toString();
                                if (!TextUtils.isEmpty(content)) {
                                    finalViewHolder.item.commission = Double.valueOf(content);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    // 失去焦点时移除已添加的监听
                    finalViewHolder.achievementContext.clearTextChangedListeners();
                }
            }
        });
        // 提成
        viewHolder.extractContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus removes the added watchers; gaining focus adds a watcher that
                // writes the typed text into amount.
                if (!hasFocus) {
                    finalViewHolder.extractContext.clearTextChangedListeners();
                    return;
                }
                finalViewHolder.extractContext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            String content = s.toString();
                            if (!TextUtils.isEmpty(content)) {
                                // A typed commission is stored in amount, but the next bind
                                // recomputes amount whenever type is non-null, replacing what was
                                // typed.
                                finalViewHolder.item.amount = Double.valueOf(content);
                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        // 手工费
        viewHolder.additionalContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    finalViewHolder.additionalContext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String content = s.toString();
                                if (!TextUtils.isEmpty(content)) {
                                    // Same pattern as the consumed amount: the handwork fee keeps
                                    // its last valid number when the text is empty or unparseable.
                                    finalViewHolder.item.handwork = Double.valueOf(content);
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    // 失去焦点时移除已添加的监听
                    finalViewHolder.additionalContext.clearTextChangedListeners();
                }
            }
        });
        //项目数量
        viewHolder.itemContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    finalViewHolder.itemContext.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String content = s.toString();
                                if (!TextUtils.isEmpty(content)) {
                                    // itemcount is a float; a new count only changes a type "1"
                                    // commission at the next bind, since this watcher does not
                                    // refresh the list.
                                    finalViewHolder.item.itemcount = Float.valueOf(content);
                                }

                            } catch (Exception e) {}
                        }
                    });
                } else {
                    // 失去焦点时移除已添加的监听
                    finalViewHolder.itemContext.clearTextChangedListeners();
                }
            }
        });
        // 请选择项目
        viewHolder.itemName.setVisibility(View.VISIBLE);
        final ViewHolder itemNameViewHolder = viewHolder;
        // Two trailing spaces follow a chosen name; with no project yet the prompt text is shown,
        // and the position and staff taps stay blocked.
        if (commissionLists.get(position).itemname != null) {
            viewHolder.itemName.setText(commissionLists.get(position).itemname + "  ");
        } else {
            viewHolder.itemName.setText("请选择项目：");
        }

        viewHolder.itemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker list is filtered again on each tap, so changes to deTailListInfos
                // show up the next time it opens.
                final List<DeTailListInfo> deTailListInfo=new ArrayList<>();
                // 筛选出 classtype = "项目" 的条目放入集合 deTailListInfo
                for(int i=0;i<ServiceListAdapter.this.deTailListInfos.size();i++){
                    if(ServiceListAdapter.this.deTailListInfos.get(i).classtype.equals("项目")){
                        deTailListInfo.add(ServiceListAdapter.this.deTailListInfos.get(i));
                    }
                }
                // With no entries of classtype "项目" the dialog is not shown and a toast asks for a
                // consumption project first.
                if(deTailListInfo.size()>0){
                    AlertDialog dialog=new AlertDialog.Builder(activity)
                            .setAdapter(new SimpleBaseAdapter<DeTailListInfo>(activity,deTailListInfo){

                                @Override
                                public int getItemResource() {
                                    return android.R.layout.simple_list_item_1;
                                }

                                @Override
                                public View getItemView(int position, View convertView, ViewHolder holder) {
                                    // This position parameter shadows the row position and indexes
                                    // the filtered dialog list.
                                    DeTailListInfo vo = getItem(position);
                                    TextView nameText = (TextView) holder.getView(android.R.id.text1);
                                    nameText.setText(vo.name);
                                    return convertView;
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing a project resets the entry: its name, disprice as
                                    // the consumed amount, times as the count, and zero commission
                                    // and handwork fee; detail goes to the activity and the rebind
                                    // recalculates any typed commission.
                                    itemNameViewHolder.itemName.setText(deTailListInfo.get(which).name);
                                    commissionLists.get(position).itemname = deTailListInfo.get(which).name;
                                    commissionLists.get(position).commission = deTailListInfo.get(which).disprice;
                                    commissionLists.get(position).amount = 0;
                                    commissionLists.get(position).handwork = 0;
                                    commissionLists.get(position).itemcount=(float) deTailListInfo.get(which).times;
                                    activity.staffwindow(deTailListInfo.get(which).detail);
                                    notifyDataSetChanged();
                                }
                            }).create();
                    dialog.show();
                }else{
                    AppToast.show("请选择消费项目之后，再点击");
                }
            }
        });
        return convertView;
    }
    /**
     * Holds a row's views plus the entry now bound to it; the focus watchers read item at the
     * moment text changes, so rebinding always redirects them.
     */
    public class ViewHolder{
        private TextView itemName;
        private RelativeLayout itemLayout,typeLayout;
        private RelativeLayout postLayout, staffLayout;
        private ImageView delete;
        private TextView additional, achievement;
        private ExtendedEditText achievementContext, extractContext;
        private ExtendedEditText additionalContext,itemContext;
        private TextView postContext, typeContext,staffContext;
        private CommitStaffInfoVO item;

        public ViewHolder(View view) {
            itemName= (TextView) view.findViewById(R.id.itemName);
            itemLayout= (RelativeLayout) view.findViewById(R.id.itemLayout);
            typeLayout= (RelativeLayout) view.findViewById(R.id.typeLayout);
            postLayout = (RelativeLayout) view.findViewById(R.id.postLayout);
            staffLayout = (RelativeLayout) view.findViewById(R.id.staffLayout);
            delete = (ImageView) view.findViewById(R.id.delete);
            additional = (TextView) view.findViewById(R.id.additional);
            achievement = (TextView) view.findViewById(R.id.achievement);
            achievementContext = (ExtendedEditText) view.findViewById(R.id.achievement_context);
            extractContext = (ExtendedEditText) view.findViewById(R.id.extract_context);
            additionalContext = (ExtendedEditText) view.findViewById(R.id.additional_context);
            itemContext= (ExtendedEditText) view.findViewById(R.id.item_context);
            staffContext = (TextView) view.findViewById(R.id.staff_context);
            postContext = (TextView) view.findViewById(R.id.post_context);
            typeContext = (TextView) view.findViewById(R.id.type_context);
        }
    }

}
