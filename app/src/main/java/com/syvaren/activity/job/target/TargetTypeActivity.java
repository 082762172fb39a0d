/*
 * Lets the user tick target types for TargetActivity from a list loaded from the server plus
 * custom names kept in SPApplication.itemList. The choices do not travel in the result Intent.
 * Each checkbox change adds to or removes from the static TargetActivity.mList directly and sets
 * RESULT_OK with an empty Intent. Both the header button and back just finish. Types and picks are
 * matched on id and name together, since every custom type has id -1 and only its name tells it
 * apart. Tapping the row whose id is -1 and whose name contains 自定义 opens a dialog that inserts a
 * new custom type into the list.
 */
package com.syvaren.activity.job.target;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.vo.target.AddTargetInfoVO;
import com.syvaren.vo.target.TargetTypeInfoVO;

import java.util.ArrayList;
import java.util.List;

public class TargetTypeActivity extends BaseActivity {
    private ListView mListView;
    private List<TargetTypeInfoVO> mList = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((TextView) findViewById(R.id.head_title)).setText("目标类型");
        findViewById(R.id.navBack).setOnClickListener(this);

        TextView confirm = (TextView) findViewById(R.id.head_more);
        confirm.setText("确定");
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.id_listView);
        mAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        queryTargetTypeTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.head_more:
                // Confirm only closes the screen; the choices were already written to
                // TargetActivity.mList as each box changed.
                finish();
                break;
        }
    }

    private void queryTargetTypeTask(){
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_TARGET_TYPE, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<TargetTypeInfoVO>> typeToken = new TypeToken<List<TargetTypeInfoVO>>(){};
                List<TargetTypeInfoVO> vo = new Gson().fromJson(result,typeToken.getType());
                mList.addAll(vo);
                // Each saved name becomes a type with id -1, inserted before the current last
                // entry, so the server list's last item stays at the end; e.g. server items s1,
                // s2, s3 plus saved names A, B give s1, s2, A, B, s3.
                if (SPApplication.itemList != null) {
                    for (int i = 0; i < SPApplication.itemList.size(); i++) {
                        TargetTypeInfoVO typeInfoVO = new TargetTypeInfoVO();
                        typeInfoVO.codename = SPApplication.itemList.get(i);
                        typeInfoVO.id = -1;
                        mList.add(mList.size() - 1, typeInfoVO);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void doFail(String request) {

            }
        });
    }

    private class MyAdapter extends SimpleBaseAdapter<TargetTypeInfoVO> {
        public MyAdapter(Context context, List<TargetTypeInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_target_type;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final TargetTypeInfoVO infoVO = getItem(position);

            TextView codename = (TextView) holder.getView(R.id.id_target_codename);
            codename.setText(infoVO.codename);

            final CheckBox checkBtn = (CheckBox) holder.getView(R.id.id_target_type_checkbox);
            // The previous listener is detached before the reset, otherwise setChecked on a
            // recycled row would fire the earlier item's listener and add or remove a pick in
            // TargetActivity.mList.
            checkBtn.setOnCheckedChangeListener(null);
            checkBtn.setChecked(false);
            // The box is ticked when some pick in TargetActivity.mList has this item's id as its
            // type and the same name; for id -1 custom types only the name can match.
            if (TargetActivity.mList.size() > 0) {
                for (int i = 0; i < TargetActivity.mList.size(); i++) {
                    if (TargetActivity.mList.get(i).type == infoVO.id && TargetActivity.mList.get(i).typename.equals(infoVO.codename)) {
                        checkBtn.setChecked(true);
                    }
                }
            }

            // The item that opens the naming dialog gets no checkbox, so it can never be recorded
            // as a pick.
            if (infoVO.id == -1 && infoVO.codename.contains("自定义")) {
                checkBtn.setVisibility(View.GONE);
            } else {
                checkBtn.setVisibility(View.VISIBLE);
            }

            checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A tick adds a pick with target value 0.0; an untick removes picks with
                    // matching type and name. Either way the result is RESULT_OK with an empty
                    // Intent, so the picks themselves are read from TargetActivity.mList.
                    AddTargetInfoVO vo = new AddTargetInfoVO();
                    Intent intent = new Intent();
                    if (isChecked){
                        vo.type = infoVO.id;
                        vo.typename = infoVO.codename;
                        vo.targetvalue = 0.0;
                        TargetActivity.mList.add(vo);
                        TargetTypeActivity.this.setResult(RESULT_OK,intent);
                    }else {
                        for (int i = 0;i < TargetActivity.mList.size(); i++) {
                            if (TargetActivity.mList.get(i).type == infoVO.id && TargetActivity.mList.get(i).typename.equals(infoVO.codename)) {
                                TargetActivity.mList.remove(i);
                            }
                        }
                        TargetTypeActivity.this.setResult(RESULT_OK,intent);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Other rows have no click action; they are chosen only through their
                    // checkbox.
                    if (infoVO.id == -1 && infoVO.codename.contains("自定义")) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_target, null, false);
                        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
                        final ExtendedEditText itemEdit = (ExtendedEditText) view.findViewById(R.id.itemName);
                        Button confirmBtn = (Button) view.findViewById(R.id.confirm);
                        Button closeBtn = (Button) view.findViewById(R.id.closeBtn);
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A name containing 自定义 is refused, because with id -1 it would be
                                // treated as another dialog-opening item and would lose its
                                // checkbox.
                                if (itemEdit.getText().toString().contains("自定义")) {
                                    AppToast.show("请输入正确的名字!");
                                } else {
                                    TargetTypeInfoVO targetTypeInfoVO = new TargetTypeInfoVO();
                                    targetTypeInfoVO.codename = itemEdit.getText().toString();
                                    targetTypeInfoVO.id = -1;
                                    // Inserted before the last entry in the same way as the saved
                                    // names. It goes into this screen's list, not into
                                    // SPApplication.itemList or TargetActivity.mList, and becomes
                                    // a pick only once its box is ticked.
                                    mList.add(mList.size() - 1, targetTypeInfoVO);
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            }
                        });

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            });
            return convertView;
        }

    }
}
