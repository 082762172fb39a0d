/*
 * Lets the user pick staff for a service and works out each picked person's commission share,
 * handing the result back through the shared SPApplication.commitStaffInfoVOS list. init sends one
 * or two commission-rule queries. Rules from a transtype 2 query go to mList; the other rules go
 * to mList, and each such rule's positionType starts a staff query whose rows fill typeList, which
 * the adapter shows. Tapping a row toggles that staff member's ischeck flag. On confirm, the
 * picked staff are grouped by position, money and usetimes are split evenly within each group, and
 * the activity finishes with result code 2.
 */
package com.syvaren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.usecard.CommissionInfoVO;
import com.syvaren.vo.usecard.CommissionStaffInfoVO;
import com.syvaren.vo.usecard.CommitStaffInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommissChildActivity extends BaseActivity
{

    private ListView listView;

    private ChildAdapter childAdapter;

    /**
     * Number of uses taken from the "usetimes" extra when a serviceid is given; otherwise it stays
     * 1. It scales the fixed-rate amounts, the handwork and itemcount.
     */
    private int usetimes = 1;

    /**
     * Rules from every query whose transtype is not 2. Each rule's positionType decides which
     * staff are loaded, and on confirm it supplies commission, type and operability.
     */
    private List<CommissionInfoVO> mList = new ArrayList();

    /**
     * Rules from the transtype 2 query, looked up by findRule2. When one matches a positionType,
     * it moves that group's pay from amount into handwork.
     */
    private List<CommissionInfoVO> mList2 = new ArrayList();

    /**
     * Staff rows shown in the list. The adapter holds this same list object, so changes appear
     * after notifyDataSetChanged.
     */
    private List<CommissionStaffInfoVO> typeList = new ArrayList<CommissionStaffInfoVO>();

    /**
     * Created once on first use and then shared by every rule and staff request; each success or
     * failure callback dismisses it.
     */
    public WaitDialog loading = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commiss_child;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_commission_confirm:
            {
                // The shared result list is emptied first, so each confirm replaces any earlier
                // picks instead of adding to them.
                if(SPApplication.commitStaffInfoVOS!=null) {
                    SPApplication.commitStaffInfoVOS.clear();
                }

                // count is the total picked. counts1 counts MRZW03 and MRZW07 (positionType "0"),
                // counts2 counts MRZW04 ("1"), counts3 counts MRZW02 ("2"), and counts4 counts
                // MRZW14 ("3"). Each group's share is divided by its own count.
                int count=0;

                int counts1=0;
                int counts2=0;
                int counts3=0;
                int counts4=0;

                // Three parallel lists, where index i in each describes the same picked staff
                // member.
                List<Integer> beatyids = new ArrayList();
                List<String> beatyNames = new ArrayList();
                List<String> positions = new ArrayList();
                //判断选中人数
                for(int i=0;i<typeList.size();i++){
                    if(typeList.get(i).ischeck==true){
                        count ++;
                        beatyids.add(typeList.get(i).beautid);
                        beatyNames.add(typeList.get(i).beautname);
                        positions.add(typeList.get(i).position);
                        //判断该人岗位
                        if(typeList.get(i).position.equals("MRZW04"))
                            counts2++;
                        if(typeList.get(i).position.equals("MRZW02"))
                            counts3++;
                        if(typeList.get(i).position.equals("MRZW03")||typeList.get(i).position.equals("MRZW07"))
                            counts1++;
                        if(typeList.get(i).position.equals("MRZW14"))
                            counts4++;
                    }
                }
                // With nobody picked, a toast is shown and the activity stays open, leaving the
                // result list empty.
                if(count==0){
                    AppToast.show("请选择员工！");
                    break;
                }

                // Builds one result entry per picked staff member, in list order.
                for(int i=0;i<positions.size();i++){
                    CommitStaffInfoVO commitStaffInfoVO = new CommitStaffInfoVO();
                    // Maps the position code to the positionType used by the rules: MRZW04 to "1",
                    // MRZW03 or MRZW07 to "0", MRZW14 to "3", MRZW02 to "2".
                    if(positions.get(i).equals("MRZW04"))
                        commitStaffInfoVO.positionType = "1";
                    else if(positions.get(i).equals("MRZW03")||positions.get(i).equals("MRZW07"))
                        commitStaffInfoVO.positionType = "0";
                    else if(positions.get(i).equals("MRZW14"))
                        commitStaffInfoVO.positionType = "3";
                    else if(positions.get(i).equals("MRZW02"))
                        commitStaffInfoVO.positionType = "2";

                    commitStaffInfoVO.beautid = beatyids.get(i);
                    commitStaffInfoVO.beautname = beatyNames.get(i);
                    // handwork is reset to 0 only when no transtype 2 rules were loaded.
                    if(mList2.size()==0)
                        commitStaffInfoVO.handwork = 0;
                    // Both fields are 0 for every entry built here.
                    commitStaffInfoVO.commtype = 0;
                    commitStaffInfoVO.typeCommission = 0;
                    commitStaffInfoVO.position = positions.get(i);

                    // The amount to split, 0 when the extra is absent.
                    double money = this.getIntent().getDoubleExtra("money",0);
                    // Every rule whose positionType matches is applied, so when several rules
                    // match, the last one in mList wins. An entry with no matching rule keeps only
                    // the fields set above.
                    for (int y = 0; y < this.mList.size(); y = y+1)
                    {
                        if ((this.mList.get(y).positionType.equals("0")) && (commitStaffInfoVO.positionType.equals("0")))
                        {
                            // Example: money 300 with two picked MRZW03/MRZW07 staff gives counts1
                            // = 2, so each commission is 150.00. Formatting to two decimals and
                            // parsing back rounds the share.
                            commitStaffInfoVO.commission = Double.parseDouble(String.format("%.2f",money/counts1));
                            if (this.getIntent().getStringExtra("serviceid") != null){
                                // Example: usetimes 3 split between counts1 = 2 staff gives
                                // itemcount 1.50 each. Without a serviceid, every entry counts
                                // 1.0.
                                commitStaffInfoVO.itemcount = Float.parseFloat(String.format("%.2f",(usetimes*1f)/counts1));
                            } else {
                                commitStaffInfoVO.itemcount = 1.0F;
                            }
                            // Type "0" is a percentage of the share: a 150.00 share at rule
                            // commission 10 gives amount 15.0. This product is not rounded again.
                            if (this.mList.get(y).type.equals("0")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",money/counts1)) * (this.mList.get(y).commission / 100.0D);

                            } else if (this.mList.get(y).type.equals("1")) {
                                // Type "1" is a fixed rate per use, split across the group:
                                // usetimes 3 at commission 20 over 2 staff gives 30.00 each.
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",this.usetimes * this.mList.get(y).commission/counts1));
                            }
                            // When mList2 has a rule of the same positionType, its fixed per-use
                            // rate replaces amount and goes into handwork.
                            if(findRule2(commitStaffInfoVO.positionType)!=null){
                                commitStaffInfoVO.amount = 0.0D;
                                commitStaffInfoVO.handwork = Double.parseDouble(String.format("%.2f",this.usetimes * findRule2(commitStaffInfoVO.positionType).commission/counts1));

                                commitStaffInfoVO.operability2 = findRule2(commitStaffInfoVO.positionType).operability;
                            }
                            commitStaffInfoVO.operability = this.mList.get(y).operability;
                        }
                        // Same steps for advisers (positionType "1"), divided by counts2.
                        if ((this.mList.get(y).positionType.equals("1")) && (commitStaffInfoVO.positionType.equals("1")))
                        {
                            commitStaffInfoVO.commission = Double.parseDouble(String.format("%.2f",money/counts2));
                            if (this.getIntent().getStringExtra("serviceid") != null){
                                commitStaffInfoVO.itemcount = Float.parseFloat(String.format("%.2f",(usetimes*1f)/counts2));
                            } else {
                                commitStaffInfoVO.itemcount = 1.0F;
                            }
                            if (this.mList.get(y).type.equals("0")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",money/counts2)) * (this.mList.get(y).commission / 100.0D);

                            } else if (this.mList.get(y).type.equals("1")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",this.usetimes * this.mList.get(y).commission/counts2));
                            }

                            if(findRule2(commitStaffInfoVO.positionType)!=null){
                                commitStaffInfoVO.amount = 0.0D;
                                commitStaffInfoVO.handwork = Double.parseDouble(String.format("%.2f",this.usetimes * findRule2(commitStaffInfoVO.positionType).commission/counts2));

                                commitStaffInfoVO.operability2 = findRule2(commitStaffInfoVO.positionType).operability;
                            }
                            commitStaffInfoVO.operability = this.mList.get(y).operability;
                        }
                        // Same steps for positionType "2" (MRZW02), divided by counts3.
                        if ((this.mList.get(y).positionType.equals("2")) && (commitStaffInfoVO.positionType.equals("2")))
                        {
                            commitStaffInfoVO.commission = Double.parseDouble(String.format("%.2f",money/counts3));
                            if (this.getIntent().getStringExtra("serviceid") != null){
                                commitStaffInfoVO.itemcount = Float.parseFloat(String.format("%.2f",(usetimes*1f)/counts3));
                            } else {
                                commitStaffInfoVO.itemcount = 1.0F;
                            }
                            if (this.mList.get(y).type.equals("0")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",money/counts3)) * (this.mList.get(y).commission / 100.0D);

                            } else if (this.mList.get(y).type.equals("1")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",this.usetimes * this.mList.get(y).commission/counts3));
                            }
                            if(findRule2(commitStaffInfoVO.positionType)!=null){
                                commitStaffInfoVO.amount = 0.0D;
                                commitStaffInfoVO.handwork = Double.parseDouble(String.format("%.2f",this.usetimes * findRule2(commitStaffInfoVO.positionType).commission/counts3));

                                commitStaffInfoVO.operability2 = findRule2(commitStaffInfoVO.positionType).operability;
                            }
                            commitStaffInfoVO.operability = this.mList.get(y).operability;
                        }
                        // Same steps for positionType "3" (MRZW14), divided by counts4.
                        if ((this.mList.get(y).positionType.equals("3")) && (commitStaffInfoVO.positionType.equals("3")))
                        {
                            commitStaffInfoVO.commission = Double.parseDouble(String.format("%.2f",money/counts4));
                            if (this.getIntent().getStringExtra("serviceid") != null){
                                commitStaffInfoVO.itemcount = Float.parseFloat(String.format("%.2f",(usetimes*1f)/counts4));
                            } else {
                                commitStaffInfoVO.itemcount = 1.0F;
                            }
                            if (this.mList.get(y).type.equals("0")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",money/counts4)) * (this.mList.get(y).commission / 100.0D);

                            } else if (this.mList.get(y).type.equals("1")) {
                                commitStaffInfoVO.amount = Double.parseDouble(String.format("%.2f",this.usetimes * this.mList.get(y).commission/counts4));
                            }
                            if(findRule2(commitStaffInfoVO.positionType)!=null){
                                commitStaffInfoVO.amount = 0.0D;
                                commitStaffInfoVO.handwork = Double.parseDouble(String.format("%.2f",this.usetimes * findRule2(commitStaffInfoVO.positionType).commission/counts4));

                                commitStaffInfoVO.operability2 = findRule2(commitStaffInfoVO.positionType).operability;
                            }
                            commitStaffInfoVO.operability = this.mList.get(y).operability;
                        }
                    }
                    // The entry is added even if no rule matched its positionType.
                    SPApplication.commitStaffInfoVOS.add(commitStaffInfoVO);
                }


                if ((SPApplication.commitStaffInfoVOS != null) && (SPApplication.commitStaffInfoVOS.size() > 0))
                {
                    // The caller reads result code 2 together with the shared list; it is only set
                    // when at least one entry was built.
                    this.setResult(2);//resultCode=2
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ((TextView)findViewById(R.id.head_title)).setText("业绩提成设置");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_commission_confirm).setOnClickListener(this);
        // A serviceid switches to service-based rule queries; without one, the generic type 1
        // rules are used.
        if (this.getIntent().getStringExtra("serviceid") != null)
        {

            this.usetimes = this.getIntent().getIntExtra("usetimes",1);
            // For a gift purchase, a transtype 2 query is sent as well, to fill mList2. Both
            // requests share the one wait dialog.
            if ((this.getIntent().getStringExtra("buytype2") != null) && (this.getIntent().getStringExtra("buytype2").equals("赠送")))
            {
                this.queryUseCardTask(2, this.getIntent().getStringExtra("serviceid"), this.getIntent().getIntExtra("objtype",0), 2);
            }

            // The main rule query uses the caller's transtype. If that is also 2, this response
            // also goes to mList2 and no staff are loaded.
            this.queryUseCardTask(2, this.getIntent().getStringExtra("serviceid"), this.getIntent().getIntExtra("objtype",0), this.getIntent().getIntExtra("transtype",0));
        }
        else
        {
            //没有serviceid，按type==1查询提成信息
            this.queryUseCardTask(1, null, 0, 0);
        }
        //设置业绩提成界面
        listView = (ListView)findViewById(R.id.listView);
        // The adapter shares typeList, so the staff query callbacks only need to add rows and
        // notify it.
        childAdapter = new ChildAdapter(typeList,this);
        listView.setAdapter(childAdapter);

    }
    //查询提成岗位信息
    private void queryUseCardTask(int type,String serviceid,int objtype,int transtype)
    {
        // Type 2 sends the service fields; any other type sends only type = 1.
        Map params = new HashMap();
        if(type==2)
        {
            params.put("serviceid",serviceid);
            params.put("objtype",objtype);
            params.put("transtype",transtype);
        }else{
            params.put("type",1);
        }

        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);
        //post异步请求service
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_INFO,params,  new HttpClientBase.ResultCallback()
        {
            public void doSuccess(String result)
            {
                loading.dismiss(CommissChildActivity.this, loading);

                TypeToken<List<CommissionInfoVO>> typeToken = new TypeToken<List<CommissionInfoVO>>() {};

                List<CommissionInfoVO> list = new Gson().fromJson(result, typeToken.getType());

                // Routing is decided by the transtype passed in, not by the response, so the same
                // parsed list shape serves both rule sets.
                if (transtype==2)
                {
                    mList2.clear();
                    mList2.addAll(list);
                }
                else
                {
                    // typeList is cleared together with mList, so a new rule set drops the staff
                    // rows loaded for the old one.
                    mList.clear();
                    typeList.clear();

                    mList.addAll(list);
                    if (mList.size() > 0)
                    {
                        for (int i = 0; i <mList.size(); i++)
                        {
                            //按岗位类型查询员工
                            CommissionInfoVO commissionInfoVO = mList.get(i);

                            // One staff request is sent per rule, so two rules with the same
                            // positionType load, and list, those staff twice.
                            queryStaffTask(commissionInfoVO.positionType);
                        }
                    }else if (type == 2) {
                        // An empty rule list for the service falls back to the type 1 query. If
                        // that also comes back empty, no further query is made.
                        queryUseCardTask(1,null,0,0);
                    }
                }
            }

            public void doFail(String request)
            {
                loading.dismiss(CommissChildActivity.this, loading);
            }
        });

    }

    /**
     * Linear search that returns the first mList2 rule with the given positionType, or null when
     * none matches or mList2 is empty.
     */
    private CommissionInfoVO findRule2(String positionType)
    {
        for (CommissionInfoVO vo : mList2) {
            if (positionType.equals(vo.positionType)) {
                return vo;
            }
        }
        return null;
    }

    //查询员工岗位提成信息
    private void queryStaffTask(String positionType)
    {
        Map params = new HashMap();
        params.put("positionType",positionType);
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show(this, loading);

        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COMMISSION_STAFF,params,  new HttpClientBase.ResultCallback()
        {
            public void doSuccess(String result)
            {
                loading.dismiss(CommissChildActivity.this, loading);

                TypeToken<List<CommissionStaffInfoVO>> typeToken = new TypeToken<List<CommissionStaffInfoVO>>() {};
                List<CommissionStaffInfoVO> list = new Gson().fromJson(result, typeToken.getType());

                // Every loaded staff member starts unpicked.
                for(int i = 0;i<list.size();i++){
                    list.get(i).ischeck = false;
                }
                // Rows are appended, because each positionType's staff arrive in a separate
                // response and build up typeList together.
                typeList.addAll(list);

                childAdapter.notifyDataSetChanged();
            }

            public void doFail(String request) {
                loading.dismiss(CommissChildActivity.this, loading);
            }
        });

    }

    /**
     * Binds each CommissionStaffInfoVO to a row with its name, a position label and a checkbox
     * that mirrors ischeck.
     */
    private class ChildAdapter extends SimpleBaseAdapter<CommissionStaffInfoVO>
    {
        public ChildAdapter(List<CommissionStaffInfoVO> list, Context context)
        {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.child_commission;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            final CommissionStaffInfoVO vo = getItem(position);
            TextView name = (TextView)convertView.findViewById(R.id.beautyname);
            final CheckBox isCheck = (CheckBox)convertView.findViewById(R.id.iscommission);
            String positionName = "";
            // Codes with no label here show the bare name.
            if(vo.position.equals("MRZW04")){
                positionName = "(顾问)";
            }
            if(vo.position.equals("MRZW02")){
                positionName = "(店长)";
            }
            if(vo.position.equals("MRZW14")){
                positionName = "(经理)";
            }
            if(vo.position.equals("MRZW03")||vo.position.equals("MRZW07")){
                positionName = "(美容美发(理疗)师)";
            }
            name.setText(vo.beautname+positionName);
            isCheck.setTag(position);
            // Rows are recycled, so the checkbox is reset from the item's flag on every bind
            // instead of keeping a previous row's state.
            isCheck.setChecked(vo.ischeck);

            // The whole row toggles the pick. The flag on the item, not the checkbox, is what
            // confirm reads.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (!vo.ischeck)
                    {
                        vo.ischeck=true;
                        isCheck.setChecked(true);
                    }
                    else{
                        vo.ischeck=false;
                        isCheck.setChecked(false);
                    }


                }
            });

            return convertView;
        }
    }
}
