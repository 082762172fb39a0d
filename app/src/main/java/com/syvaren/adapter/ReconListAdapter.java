/*
 * Binds a list of staff commission records to editable rows, one row per record, and writes values
 * typed into the rows back into those records. The host activity passes in its list and itself.
 * getView formats each record's amounts, maps code fields to display labels, enables fields
 * according to per-record flags, and picks label text from the host activity's concrete type. Each
 * row's holder keeps the record it currently shows, and focus listeners attach text watchers that
 * parse a field and store the number in that record. A delete icon removes the record from the
 * shared list and refreshes the view.
 */
package com.syvaren.adapter;

import android.app.Activity;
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
import com.syvaren.activity.job.cashier.CommissionActivity;
import com.syvaren.activity.job.cashier.childcashier.ReFundActivity;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.util.ArrayList;
import java.util.List;

public class ReconListAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced in the constructor, so it is only used if that assignment
     * is skipped.
     */
    private List<CommitStaffInfoVO> commissionLists = new ArrayList<>();
    private Activity activity;

    /**
     * The caller's list object itself is stored, not copied, so deletions made through a row's
     * delete icon remove entries from that same list, and values edited in rows end up in the
     * caller's record objects.
     */
    public ReconListAdapter(List<CommitStaffInfoVO> list, Activity activity) {
        this.commissionLists = list;
        this.activity = activity;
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
        // Row ids are positions, so an id follows the slot in the list rather than a particular
        // record once rows are deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row view is inflated only when there is none to reuse; its holder is stored as the
        // view's tag so a later reuse gets its child views back from getTag without more lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_recon_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebinding the holder to this position's record on every call makes the watchers below,
        // which read finalViewHolder.item when text changes, write into the record the row shows
        // now and not into a record it showed before it was reused.
        viewHolder.item = commissionLists.get(position);
        viewHolder.typeLayout.setVisibility(View.GONE);
        viewHolder.delete.setVisibility(View.VISIBLE);
        // The click handler captures this call's position; after the removal, notifyDataSetChanged
        // makes the list call getView again, so the remaining rows are rebound with their new
        // positions.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commissionLists.remove(position);
                ReconListAdapter.this.notifyDataSetChanged();
            }
        });
        // String.format with "%.2f" rounds to two decimals in the default locale; a commission of
        // 3.456 is shown as "3.46".
        viewHolder.achievementContext.setText("" + String.format("%.2f",commissionLists.get(position).commission));
        viewHolder.extractContext.setText("" + String.format("%.2f",commissionLists.get(position).amount));
        viewHolder.additionalContext.setText("" + String.format("%.2f",commissionLists.get(position).handwork));
        // Only codes 0 and 2 set a label here; for any other commtype the type text keeps whatever
        // it held before. Its layout is hidden above in any case.
        if (commissionLists.get(position).commtype == 0) {
            viewHolder.typeContext.setText("现金");
        } else if (commissionLists.get(position).commtype == 2) {
            viewHolder.typeContext.setText("划卡");
        }
        // positionType codes "0" to "3" each map to a post label. An unknown code leaves post
        // null, and setText(null) on a TextView shows an empty field, the same as the null branch
        // below.
        if (commissionLists.get(position).positionType != null) {
            String post = null;
            if (commissionLists.get(position).positionType.equals("0")) {
                post = "美容师";
            } else if (commissionLists.get(position).positionType.equals("1")) {
                post = "顾问";
            } else if (commissionLists.get(position).positionType.equals("2")) {
                post = "店长";
            } else if (commissionLists.get(position).positionType.equals("3")) {
                post = "经理";
            }
            viewHolder.postContext.setText(post);
        } else {
            viewHolder.postContext.setText("");
        }
        viewHolder.staffContext.setText("" + commissionLists.get(position).beautname);
        // Anonymous listener classes can only capture effectively final locals, and viewHolder is
        // assigned in two branches, so a final copy is made for the listeners.
        final ViewHolder finalViewHolder = viewHolder;
        // operability "0" makes both the amount and commission fields editable and any other value
        // locks them; when the flag is null their enabled state is not touched here.
        if (commissionLists.get(position).operability != null) {
            if (commissionLists.get(position).operability.equals("0")) {
                viewHolder.achievementContext.setEnabled(true);
                viewHolder.extractContext.setEnabled(true);
            } else {
                viewHolder.achievementContext.setEnabled(false);
                viewHolder.extractContext.setEnabled(false);
            }
        }
        // operability2 controls the third amount field in the same way: "0" enables it, anything
        // else disables it.
        if (commissionLists.get(position).operability2 != null) {
            if (commissionLists.get(position).operability2.equals("0")) {
                viewHolder.additionalContext.setEnabled(true);
            } else {
                viewHolder.additionalContext.setEnabled(false);
            }
        }
        // A watcher is added when the field gains focus and clearTextChangedListeners is called
        // when it loses focus, so the number is written back while the user is editing that field.
        viewHolder.achievementContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String temp = s.toString();
                                // An empty field is skipped, so clearing the text keeps the
                                // record's last value. Text that does not parse as a number, such
                                // as a lone "-", makes Double.valueOf throw; the exception is
                                // caught and the value is left unchanged, while "12.5" is stored
                                // as 12.5.
                                if (!TextUtils.isEmpty(temp)) {
                                    finalViewHolder.item.commission = Double.valueOf(temp);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    finalViewHolder.achievementContext.clearTextChangedListeners();
                }
            }
        });
        // Same focus-bound watcher pattern as above, writing the second field into the record's
        // amount.
        viewHolder.extractContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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
                                String temp = s.toString();
                                if (!TextUtils.isEmpty(temp)) {
                                    finalViewHolder.item.amount = Double.valueOf(temp);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    finalViewHolder.extractContext.clearTextChangedListeners();
                }
            }
        });
        // Same pattern again for the third field, stored in handwork.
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
                                String temp = s.toString();
                                if (!TextUtils.isEmpty(temp)) {
                                    finalViewHolder.item.handwork = Double.valueOf(temp);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    finalViewHolder.additionalContext.clearTextChangedListeners();
                }
            }
        });
        // The host activity's concrete type decides the label texts and which sections are
        // visible. A CommissionActivity shows the item count row and all three amount labels; a
        // ReFundActivity relabels the first two fields and hides the item count and third amount
        // sections; any other host only hides the item count row.
        if (activity instanceof CommissionActivity) {
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
            viewHolder.achievement.setText("消耗金额");
            viewHolder.extract.setText("消耗提成");
            viewHolder.additional.setText("手工费");
        } else if (activity instanceof ReFundActivity) {
            viewHolder.achievement.setText("扣除业绩");
            viewHolder.extract.setText("应退金额");
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.additionalLayout.setVisibility(View.GONE);
        } else {
            viewHolder.itemLayout.setVisibility(View.GONE);
        }
        // The count is concatenated as a float, so a count of 2 is shown as "2.0".
        viewHolder.itemContext.setText(""+commissionLists.get(position).itemcount);
        // The item count field follows the same watcher pattern. Float.valueOf parses "2.0" or "2"
        // to 2.0f, and input that cannot be parsed is ignored.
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
                                String temp = s.toString();
                                if (!TextUtils.isEmpty(temp)) {
                                    finalViewHolder.item.itemcount = Float.valueOf(temp);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }else{
                    finalViewHolder.itemContext.clearTextChangedListeners();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated, together with the record
     * the row is currently bound to.
     */
    public class ViewHolder {
        private TextView achievement;
        private TextView extract;
        private TextView additional;
        private ExtendedEditText itemContext;
        private RelativeLayout itemLayout;
        private RelativeLayout typeLayout;
        private RelativeLayout postLayout;
        private RelativeLayout staffLayout;
        private RelativeLayout additionalLayout;
        private ImageView delete;
        private ExtendedEditText achievementContext;
        private ExtendedEditText extractContext;
        private ExtendedEditText additionalContext;
        private TextView staffContext;
        private TextView postContext;
        private TextView typeContext;
        /**
         * Set on every getView call and read by the text watchers when they store parsed input, so
         * it must always point at the record the row displays.
         */
        private CommitStaffInfoVO item;

        /**
         * Each lookup casts to the widget type the adapter expects, so the item layout must
         * declare these ids with matching view classes or the cast throws a ClassCastException.
         */
        public ViewHolder(View view) {
            achievement = (TextView) view.findViewById(R.id.achievement);
            extract = (TextView) view.findViewById(R.id.extract);
            additional = (TextView) view.findViewById(R.id.additional);
            itemContext=(ExtendedEditText)view.findViewById(R.id.item_context);
            itemLayout=(RelativeLayout)view.findViewById(R.id.itemLayout);
            typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
            postLayout = (RelativeLayout) view.findViewById(R.id.postLayout);
            staffLayout = (RelativeLayout) view.findViewById(R.id.staffLayout);
            additionalLayout = (RelativeLayout) view.findViewById(R.id.additionalLayout);
            delete = (ImageView) view.findViewById(R.id.delete);
            achievementContext = (ExtendedEditText) view.findViewById(R.id.achievement_context);
            extractContext = (ExtendedEditText) view.findViewById(R.id.extract_context);
            additionalContext = (ExtendedEditText) view.findViewById(R.id.additional_context);
            staffContext = (TextView) view.findViewById(R.id.staff_context);
            postContext = (TextView) view.findViewById(R.id.post_context);
            typeContext = (TextView) view.findViewById(R.id.type_context);
        }
    }
}
