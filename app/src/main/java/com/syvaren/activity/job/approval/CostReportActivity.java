/*
 * Lets a user create or edit one income or expense record and post it to the server. The record
 * has a type, a category, a payment mode, two dates, an amount, a remark, up to four photos and,
 * for master users, a store. init wires the views and starts loading payment modes; when a
 * CostListInfoVO arrives in the intent, it also loads the existing record and fills the form
 * through updateVO. Each picker writes its choice into fields such as type, flowname, codeid and
 * storeid, which modifyCostTask validates and sends. Photos are uploaded one by one as soon as
 * they are picked, and only their returned ids travel with a new record. All requests share one
 * lazily created loading dialog.
 */
package com.syvaren.activity.job.approval;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.CostWayVo;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;
import com.syvaren.vo.cost.CostDetailInfoVO;
import com.syvaren.vo.cost.CostListInfoVO;
import com.syvaren.vo.cost.CostTypeInfoVO;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form screen for one cash-flow record. Every network call goes asynchronously through
 * HttpClientBase and changes this activity's fields only inside its callbacks.
 */
public class CostReportActivity  extends MPermissionsActivity
{
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static String photoNAME; // 照片名称

    private NoScrollGridView mGridView;
    private EmojiconEditText remarkText;
    private EditText amountText;
    private TextView typeText, nameText, producetimeText,confirmtimeText,wayText;
    private TextView storeName;
    /**
     * Id of the chosen payment mode. It is set by waywindow or matched from payMode in updateVO,
     * and it is sent only when not null.
     */
    private String codeid;
    /**
     * Store the record belongs to. It is only set for master users, either from the intent extra
     * or from storewindow. When null it is left out of the request; when empty the submit is
     * refused.
     */
    private String storeid;
    /**
     * The user's stores, copied in init and offered by storewindow.
     */
    private List<StoreInfoVO> storeInfoVOs = new ArrayList<StoreInfoVO>();

    private CostListInfoVO listVO; //传入的列表值
    private CostDetailInfoVO vo; //修改时查询到的详情
    private ImageAdapter imageAdapter;
    /**
     * Payment modes filled by initVoid. updateVO also uses them to turn the loaded record's
     * payMode name back into a codeid.
     */
    private List<CostWayVo> costWayVos = new ArrayList<>();
    //     0：收入  1：支出
    private int type = -1;
    /**
     * flowid identifies the record being edited and is null for a new one. producetime and
     * confirmtime hold dates as text, from a picker or the loaded record. payMode is the mode name
     * from the loaded record.
     */
    private String flowid,producetime,confirmtime,payMode;
    /**
     * Chosen category id (CostTypeInfoVO.tid); -1 means none. It is reset to -1 when the
     * income/expense type changes.
     */
    private int flowname = -1;

    /**
     * Always four slots backing the photo grid. A slot with a blank id is a placeholder that opens
     * the image picker; a filled slot holds an uploaded image.
     */
    private List<ImageURLInfoVO> imageList = new ArrayList<ImageURLInfoVO>();
    /**
     * Categories of both types, fetched on first need and then filtered by the current type each
     * time the picker opens.
     */
    private List<CostTypeInfoVO> typeNameList = null;
    private boolean isModify = false; //判断是否为修改页面
    private boolean hadPass = false; //当前记录是否已经被审批
    // 加载框
    public WaitDialog loading = null;
    /**
     * Runtime-permission helper whose success callback opens the camera. imageChooseItem uses it
     * only on API 24 and above.
     */
    private CheckPermission checkPermission;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cost_report;
    }

    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);

        ((TextView) findViewById(R.id.head_title)).setText("收支报备");
        findViewById(R.id.navBack).setOnClickListener(this);
        //设置管理员的选择门店
        if (AppUtil.isMaster()){
            findViewById(R.id.id_cost_store_type_layout).setVisibility(View.VISIBLE);
            storeName = ((TextView) findViewById(R.id.id_cost_store_type));
            findViewById(R.id.id_cost_store_type_layout).setOnClickListener(this);

            storeid=getIntent().getStringExtra("storeid");
            if (AppContext.getContext().getUserVO().storeList.size() > 0) {
                storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
            }
            // A storeid that matches no store leaves the row clickable with no text, but still
            // keeps the field set for submit.
            if (storeid != null && !storeid.equals("")) {
                for (int i = 0; i < storeInfoVOs.size(); i++) {
                    if (storeid.equals(storeInfoVOs.get(i).storeid)){
                        storeName.setText(storeInfoVOs.get(i).storename);
                        findViewById(R.id.id_cost_store_type_layout).setOnClickListener(null);
                        ((TextView) findViewById(R.id.id_cost_store_type)).setCompoundDrawables(null, null, null, null);
                    }
                }

            }
        } else {
            findViewById(R.id.id_cost_store_type_layout).setVisibility(View.GONE);
        }

        listVO = (CostListInfoVO) getIntent().getSerializableExtra("vo");
        // The serialized list item in the intent is the only signal for edit mode. Its flowid
        // drives both the detail query and the later submit.
        isModify = (listVO != null);
        if (isModify) {
            flowid = listVO.flowid;
            // hadPass is true only when examstatus equals 1; it blocks filling empty photo slots
            // and ignores deletions.
            hadPass = (listVO.examstatus == 1);
        }
        typeText = (TextView) findViewById(R.id.id_cost_report_type);
        nameText = (TextView) findViewById(R.id.id_cost_report_name);
        amountText=(EditText)findViewById(R.id.id_cost_report_amount);
        wayText=(TextView)findViewById(R.id.id_cost_report_way);
        //限制金额输入格式
        amountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most two decimals. For example, "12.345" has its dot at index 2 and 6 -
                // 1 - 2 = 3 digits after it, so it is cut to subSequence(0, 5) = "12.34" and the
                // cursor moves to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountText.setText(s);
                        amountText.setSelection(s.length());
                    }
                } else {
                    // Without a dot, input is capped at eight characters, so "123456789" becomes
                    // "12345678".
                    if (s.length() > 8) {
                        s = s.toString().subSequence(0, 8);
                        amountText.setText(s);
                        amountText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountText.setText(s);
                    amountText.setSelection(2);
                }

                // A leading zero may only be followed by a dot. "05" is cut back to "0", while
                // "0.5" passes because the second character is ".".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountText.setText(s.subSequence(0, 1));
                        amountText.setSelection(1);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        producetimeText = (TextView) findViewById(R.id.id_cost_report_producetime);
        confirmtimeText=(TextView)findViewById(R.id.id_cost_report_confirmtime);
        // The report date starts as today in yyyy-MM-dd. modifyCostTask reads it back from this
        // view, because confirmtime itself is only set by the picker or by updateVO.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String today = formatter.format(curDate);
        confirmtimeText.setText(today);
        remarkText = (EmojiconEditText) findViewById(R.id.id_cost_report_remark);

        // In edit mode the type row gets no click listener, so an existing record's income/expense
        // type cannot be changed.
        if (isModify) {
            // 修改状态隐藏item箭头并设置不可用
            typeText.setCompoundDrawables(null, null, null, null);
        } else {
            findViewById(R.id.id_cost_report_type_layout).setOnClickListener(this);
        }
        findViewById(R.id.id_cost_report_name_layout).setOnClickListener(this);
        findViewById(R.id.id_cost_report_producetime_layout).setOnClickListener(this);
        findViewById(R.id.id_cost_report_confirmtime_layout).setOnClickListener(this);
        findViewById(R.id.id_cost_report_way_layout).setOnClickListener(this);
        findViewById(R.id.id_cost_report_confirm).setOnClickListener(this);
        // Four empty placeholders give the grid its fixed four slots. updateVO, addImageList and
        // deleteImageList replace entries in place and never change this count.
        imageList.add(new ImageURLInfoVO());
        imageList.add(new ImageURLInfoVO());
        imageList.add(new ImageURLInfoVO());
        imageList.add(new ImageURLInfoVO());
        mGridView = (NoScrollGridView) findViewById(R.id.id_cost_report_photo_grid);
        imageAdapter = new ImageAdapter(this, imageList);
        mGridView.setAdapter(imageAdapter);
        // initVoid starts before queryCostTask, but both are asynchronous. updateVO can therefore
        // match payMode to a codeid only if the payment modes arrived first.
        initVoid();
        if (isModify) {
            queryCostTask();
        }

        // Asks for phone-state, storage and camera permissions up front with request code 1.
        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess() {
                // Called once permission is granted through checkPermission.permission(101); opens
                // the camera through CropImageUtils.
                CropImageUtils.getInstance().takePhoto(CostReportActivity.this );
            }

            @Override
            public void negativeButton() {
                // 权限拒绝的处理
                Toast.makeText(CostReportActivity.this,"权限申请失败！",Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void initVoid() {
        if (loading == null) {
            // The loading dialog is created on first use and then reused by every request in this
            // activity.
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
        Map<String, Object> params = new HashMap<>();
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COST_WAY, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        TypeToken<List<CostWayVo>> typeToken = new TypeToken<List<CostWayVo>>() {
                        };
                        List<CostWayVo> list = new Gson().fromJson(result, typeToken.getType());
                        // Parsed modes are appended to costWayVos without clearing it, so repeated
                        // calls would duplicate entries.
                        costWayVos.addAll(list);
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.navBack:
                finish();
                break;
            case R.id.id_cost_store_type_layout:
                storewindow();
                break;
            case R.id.id_cost_report_type_layout:
                typeChooseItem();
                break;
            case R.id.id_cost_report_name_layout:
                // A type must be chosen first, because the category list is filtered by type.
                if (type == -1) {
                    AppToast.show("请先选择收支类型");
                    return;
                }
                // The first tap fetches the categories. The fetch callback opens the picker
                // itself, and later taps reuse the cached list.
                if (typeNameList == null) {
                    queryCostTypeTask();
                } else {
                    typeNameChooseItem();
                }
                break;
            case R.id.id_cost_report_way_layout:
                waywindow();
                break;

            case R.id.id_cost_report_producetime_layout:
                producetimeChooseItem();
                break;
            case R.id.id_cost_report_confirmtime_layout:
                confirmtimeChooseItem();
                break;
            case R.id.id_cost_report_confirm:
                modifyCostTask();
                break;
            default:
                break;
        }
    }
    /**
     * 报销方式
     */
    private void waywindow() {
        // The dialog works on a snapshot of the modes, so the index "which" always refers to the
        // list that was shown.
        final List<CostWayVo> wayList = new ArrayList<>();
        wayList.addAll(costWayVos);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<CostWayVo>(this, wayList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        CostWayVo vo = getItem(position);

                        TextView nameText = holder.getView(android.R.id.text1);
                        nameText.setText(vo.codename);

                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeps the id for the request and shows the name.
                        codeid = wayList.get(which).codeid;
                        wayText.setText(""+wayList.get(which).codename);
                    }
                })

                .create();
        dialog.show();

    }
    /**
     * 门店选择
     */
    private void storewindow() {
        final List<StoreInfoVO> storeList = new ArrayList<>();
        storeList.addAll(storeInfoVOs);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<StoreInfoVO>(this, storeList) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        StoreInfoVO vo = getItem(position);

                        TextView nameText = holder.getView(android.R.id.text1);
                        nameText.setText(vo.storename);

                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the store id for the request and shows the store name.
                        storeid = storeList.get(which).storeid;
                        storeName.setText(""+storeList.get(which).storename);
                    }
                })

                .create();
        dialog.show();

    }
    /**
     * 选择支出或收入
     */
    private void typeChooseItem() {
        final CharSequence[] flowTypes = {"收入", "支出"};
        AlertDialog dialog = new AlertDialog.Builder(this, 3).setItems(flowTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Changing to a different type clears the chosen category, since categories belong
                // to one type. The first pick, or picking the same type again, keeps it.
                if (type != -1) {
                    if (type != item) {
                        flowname = -1;
                        nameText.setText("");
                    }
                }
                type = item;
                typeText.setText(flowTypes[item]);
            }
        }).create();
        dialog.show();
    }

    /**
     * 选择具体分类
     */
    private void typeNameChooseItem() {
        final List<CostTypeInfoVO> list = new ArrayList<>();
        // Only categories whose type equals the current selection (0 or 1) are offered; the
        // filtered list is what "which" indexes.
        for (CostTypeInfoVO costTypeInfoVO : typeNameList) {
            if (costTypeInfoVO.type == type) {
                list.add(costTypeInfoVO);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(new SimpleBaseAdapter<CostTypeInfoVO>(this, list) {
                    @Override
                    public int getItemResource() {
                        return android.R.layout.simple_list_item_1;
                    }

                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        CostTypeInfoVO vo = getItem(position);

                        TextView nameText = holder.getView(android.R.id.text1);
                        nameText.setText(vo.name);

                        return convertView;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the category's tid, which modifyCostTask sends as flowname.
                        flowname = list.get(which).tid;
                        nameText.setText(list.get(which).name);
                    }
                })

                .create();
        dialog.show();

    }


    /**
     * 报备日期选择
     */
    private void confirmtimeChooseItem() {
        // The picker always opens at the current date, not at the date already shown.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added: month 0 is written as 1. Month and day
                // are not zero-padded, unlike the initial yyyy-MM-dd text.
                confirmtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                confirmtimeText.setText(confirmtime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
    /**
     * 产生日期选择
     */
    private void producetimeChooseItem() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Same format as the report date. producetime has no default, so modifyCostTask
                // refuses to submit until this picker or updateVO sets it.
                producetime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                producetimeText.setText(producetime);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 图片选择相册/拍照
     */
    private void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片").setIcon(android.R.drawable.ic_menu_gallery).setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        //这里item是根据选择的方式，
                        // 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
                        if (item == 0) {
                            CropImageUtils.getInstance().openAlbum(CostReportActivity.this);
                        } else if (item==1) {
                            // From API 24 the camera goes through checkPermission with request
                            // code 101, whose success callback takes the photo; older versions
                            // take it directly.
                            if (Build.VERSION.SDK_INT >= 24) {
                                checkPermission.permission(101);
                            } else {
                                CropImageUtils.getInstance().takePhoto(CostReportActivity.this);
                            }
                        }
                    }
                }

        ).create();

        imageDialog.show();
    }
    /**
     * 查询收支名称分类
     */
    private void queryCostTypeTask() {
        // Fetches all categories for the record. The request carries flowid, which is null for a
        // new record.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("flowid", flowid);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COST_TYPE, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        TypeToken<List<CostTypeInfoVO>> typeToken = new TypeToken<List<CostTypeInfoVO>>() {
                        };
                        // Caches the list for later taps and opens the category picker right away.
                        typeNameList = new Gson().fromJson(result, typeToken.getType());
                        typeNameChooseItem();
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                    }
                });
    }

    /**
     * 查询收支详情并填充到当前编辑页面
     */
    private void queryCostTask() {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("flowid", flowid);
        String token = AppContext.getContext().getToken();
        // Loads the full record for edit mode; the parsed detail replaces vo and is copied into
        // the form by updateVO.
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_COST, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        Log.e("result", result);
                        TypeToken<CostDetailInfoVO> typeToken = new TypeToken<CostDetailInfoVO>() {
                        };
                        vo = new Gson().fromJson(result, typeToken.getType());
                        updateVO();
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                    }
                });
    }

    /**
     * Copies the loaded record into the form fields and the state used by modifyCostTask, so an
     * unchanged edit resubmits the same values.
     */
    private void updateVO() {
        type = vo.type;
        flowname = vo.flowname;
        producetime=vo.flowtime;
        confirmtime=vo.confirmtime;
         payMode=vo.payMode;
        if (payMode!=null){

            // Matches the record's payMode name against the loaded modes by codename. The last
            // match wins, and with no match codeid keeps its earlier value.
            for(int i=0;i<costWayVos.size();i++){
                if(payMode.equals(costWayVos.get(i).codename)){

                    codeid=costWayVos.get(i).codeid;
                }

            }
            wayText.setText(payMode);
        }else {
            wayText.setText("");
        }

        typeText.setText((vo.type==0) ? "收入":"支出");
        nameText.setText(vo.name);
        // Shows the amount with exactly two decimals using HALF_UP, so 3 becomes "3.00" and 12.5
        // becomes "12.50". The amount watcher then sees this text too.
        amountText.setText(new BigDecimal(vo.amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        producetimeText.setText(vo.flowtime);
        confirmtimeText.setText(vo.confirmtime);
        remarkText.setText(vo.remark);
        // Loaded images replace placeholders in order. The break at i == 3 caps them at four: with
        // two images, slots 0 and 1 are filled and slots 2 and 3 stay empty.
        if (vo.list != null && vo.list.size() > 0) {
            for (int i = 0; i < vo.list.size(); i++) {
                imageList.remove(i);
                imageList.add(i, vo.list.get(i));
                if ((i == 3)) {
                    break;
                }
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 提交或修改
     */

    private void modifyCostTask() {
        // Checks run in this order: type, category, report date, amount, then production date
        // further down. Each failure shows a toast and sends nothing.
        if (type == -1) {
            AppToast.show("请选择收支类型");
            return;
        }
        if (flowname == -1) {
            AppToast.show("请选择收支名称");
            return;
        }
        // Read from the view because the default "today" text is never stored in confirmtime.
        confirmtime=confirmtimeText.getText().toString();
        if (StringUtil.isBlank(confirmtime)) {
            AppToast.show("请选择报备日期");
            return;
        }
        // The amount is sent as the typed string, already limited by the watcher.
        String amount=amountText.getText().toString();
        if (StringUtil.isBlank(amount)) {
            AppToast.show("请填写金额");
            return;
        }
        String remark = remarkText.getText().toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("flowname", flowname);
        params.put("type", type);
        params.put("amount", amount);
        if (codeid!=null){
            params.put("codeid", codeid);
        }
        // All remaining fields and the request itself depend on a production date; without one,
        // the final branch only shows a toast.
        if (producetime != null) {
            params.put("flowtime", producetime);
            params.put("confirmtime", confirmtime);
            params.put("remark", remark);
            // An edit sends flowid and no photo ids, because uploads in edit mode already carry
            // the record id. A new record sends the comma-joined ids of its uploaded images.
            if (isModify) { // 修改
                params.put("flowid", flowid);
            } else {
                params.put("photoids", getPhotoids());
            }
            //设置门店id
            if (storeid != null) {
                if (storeid.equals("")) {
                    AppToast.show("请选择门店！");
                    return;
                }
                params.put("storeid", storeid);
            }
            if (loading == null) {
                loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
                loading.setCanceledOnTouchOutside(false);
            }
            WaitDialog.show(this, loading);
            String token = AppContext.getContext().getToken();
            HttpClientBase.postAsyn(this, token, BeauticianCommand.MODIFY_COST, params,
                    new HttpClientBase.ResultCallback() {
                        @Override
                        public void doSuccess(String result) {
                            WaitDialog.dismiss(CostReportActivity.this, loading);
                            AppToast.show("提交成功");
                            // Reports result code 10011 to the caller and closes the screen.
                            setResult(10011);
                            finish();
                        }

                        @Override
                        public void doFail(String request) {
                            WaitDialog.dismiss(CostReportActivity.this, loading);
                        }
                    });
        } else {
            AppToast.show("请填写产生时间");
        }

    }
    /**
     * 获取图片集的photoids
     */
    private String getPhotoids() {
        // Joins non-blank ids with commas and skips placeholders: slots holding ids a, blank, b
        // give "a,b".
        String photoids = "";
        for (ImageURLInfoVO i : imageList) {
            if (StringUtil.isBlank(i.id)) {
                continue;
            }
            photoids = photoids + (StringUtil.isBlank(photoids) ? "" : ",") + i.id;
        }
        return photoids;
    }


    /**
     * 上传图片
     */
    private void saveImageTask(File file) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> map = new HashMap<>();
        // Uploads are tagged with uptype CASHFLOW. In edit mode the record id goes along, linking
        // the image to the existing record directly.
        map.put("uptype", "CASHFLOW");
        if (isModify) {
            map.put("id", flowid);
        }
        String token = AppContext.getContext().getToken();
        HttpClientBase.postFileAsyn(this, token, BeauticianCommand.COST_UPLOAD_PHOTO, map, "file", file,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        Log.e("1101result", result);
                        TypeToken<ImageURLInfoVO> typeToken = new TypeToken<ImageURLInfoVO>() {
                        };
                        // The server's ImageURLInfoVO, with its id and url, goes into the first
                        // empty grid slot.
                        ImageURLInfoVO vo = new Gson().fromJson(result, typeToken.getType());
                        addImageList(vo);
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        AppToast.show("上传图片失败！");
                    }
                });
    }

    private void addImageList(ImageURLInfoVO vo) {
        // Fills the first slot with a blank id. If all four are filled, the uploaded image is not
        // added to the grid.
        for (int i = 0; i < imageList.size(); i++) {
            if (StringUtil.isBlank(imageList.get(i).id)) {
                imageList.remove(i);
                imageList.add(i, vo);
                break;
            }
        }
        imageAdapter.notifyDataSetChanged();
    }


    private void deleteImageTask(final String deleteId) {
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);

        Map<String, Object> params = new HashMap<String, Object>();
        // Asks the server to delete the image; the local slot is cleared only after success.
        params.put("deleteId", deleteId);

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.COST_DELETE_PHOTO, params,
                new HttpClientBase.ResultCallback() {
                    @Override
                    public void doSuccess(String result) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        deleteImageList(deleteId);
                    }

                    @Override
                    public void doFail(String request) {
                        WaitDialog.dismiss(CostReportActivity.this, loading);
                        AppToast.show("删除失败！");
                    }
                });
    }

    private void deleteImageList(String deleteId) {
        // Removes the matching slot and appends a new placeholder at the end. The grid stays at
        // four and later images shift forward one place.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).id.equals(deleteId)) {
                imageList.remove(i);
                imageList.add(new ImageURLInfoVO());
                break;
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delete requests from FileImageActivity (request code 3261, result code 3262) are acted
        // on only while the record is not approved.
        if (!hadPass) {
            if (requestCode == 3261 && resultCode == 3262) {
                String deleteId = data.getStringExtra("deleteId");
                deleteImageTask(deleteId);
            }
        }
        // CropImageUtils interprets album and camera results; each finished path is compressed and
        // then uploaded.
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String outputPath) {
                if (outputPath != null) {
                    File dir = new File(outputPath);
                    File updateFile = null;
                    try {
                        // The picture is compressed with Compressor before upload; an IOException
                        // is only printed.
                        updateFile = new Compressor(CostReportActivity.this).compressToFile(dir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveImageTask(updateFile);
                }
            }

            @Override
            public void selectPictureFinish(String outputPath) {
                if (outputPath != null) {
                    File dir = new File(outputPath);
                    File updateFile = null;
                    try {
                        updateFile = new Compressor(CostReportActivity.this).compressToFile(dir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveImageTask(updateFile);
                }
            }

            // Cropping is not used by this screen.
            @Override
            public void cropPictureFinish(String outputPath) {
            }
        });
    }

    /**
     * 图片的adapter
     */
    private class ImageAdapter extends SimpleBaseAdapter<ImageURLInfoVO> {

        public ImageAdapter(Context context, List<ImageURLInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_filedetail_image;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // One grid cell per slot. A filled slot shows its url through Picasso and opens a
            // preview; an empty slot opens the album/camera chooser.
            final ImageURLInfoVO vo = getItem(position);
            ImageView image = holder.getView(R.id.item_filedetail_img);
            final View bgView = holder.getView(R.id.item_filedetail_bg);
            Picasso.with(context).load(vo.url).into(image);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A filled slot opens FileImageActivity with request code 3261, which can
                    // return a deleteId. An empty slot opens the picker only while the record is
                    // unapproved.
                    if (!StringUtil.isBlank(vo.id)) {
                        Intent intent = new Intent(CostReportActivity.this, FileImageActivity.class);
                        intent.putExtra("req", "2");
                        intent.putExtra("vo", vo);
                        startActivityForResult(intent, 3261);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (!hadPass) {
                        final CharSequence[] items = {"手机相册", "手机拍照"};// 创建一个items对象，该item选项即在AlertDialog中显示的item
                        imageChooseItem(items);
                    }
                }
            });

            return convertView;
        }
    }
}
