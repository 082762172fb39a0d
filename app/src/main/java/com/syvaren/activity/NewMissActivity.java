/*
 * Runs the screen for creating a daily task: a horizontal list of mission types, start and end
 * date pickers, two person grids (one filled from listVos1, one from listVos2) and a three-slot
 * photo grid. Photos come from the album or camera through CropImageUtils, are compressed and
 * uploaded, and the server's reply fills the first empty slot. Deleting a photo starts in
 * FileImageActivity, returns through onActivityResult, and is removed on the server before the
 * local list changes. People picked in StaffActivity come back with a flag of 1 or 2 and are
 * inserted just before the trailing add-button entry of the matching list.
 */
package com.syvaren.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.adapter.NewMissAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.StringUtil;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.MissionVo;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;
import com.syvaren.vo.cost.CpostListVo;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from getLayoutId and the views are wired in init. Results from the staff
 * picker, the photo viewer and the camera or album all arrive through onActivityResult.
 */
public class NewMissActivity extends MPermissionsActivity {

    private RecyclerView recyclerView;
    /**
     * Backs newMissAdapter. It starts with one entry added in init and gains one entry each time
     * head_more is tapped.
     */
    private List<MissionVo> missionVos = new ArrayList<>();
    private NewMissAdapter newMissAdapter;
    private NoScrollGridView mGridView, csGridView;
    private TextView startText, endText;
    private MyAdapter mAdapter;
    private NoScrollGridView myGridView;
    /**
     * Holds the photo slots. init adds three blank entries, and both addImageList and
     * deleteImageList remove one entry and add one, so the list keeps three slots. A slot is empty
     * when its id is blank.
     */
    private List<ImageURLInfoVO> mList = new ArrayList<>();
    private CheckPermission checkPermission;
    private ImageAdapter imageAdapter1, imageAdapter2;
    /**
     * Each person list ends with a placeholder CpostListVo that ImageAdapter draws as the add
     * button. Picked people are inserted before it, so it stays last.
     */
    private List<CpostListVo> listVos1 = new ArrayList<>();
    private List<CpostListVo> listVos2 = new ArrayList<>();
    /**
     * Created on the first upload or delete and reused by later calls.
     */
    public WaitDialog loading = null;
    /**
     * Rebuilt on each staff-picker result from the ids already in the affected list. For flag 2 it
     * is used to reject a duplicate cc.
     */
    private List<String> arrayString;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_miss;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
            // Appends a new mission type with a fixed name. notifyDataSetChanged makes the
            // RecyclerView rebind and show it.
            case R.id.head_more:
                MissionVo missionVo = new MissionVo();
                missionVo.name = "推广";
                missionVos.add(missionVo);
                newMissAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                break;
            // Both date fields share one picker, and the flag argument picks which TextView
            // receives the chosen date.
            case R.id.starttime:
                confirmtimeChooseItem(0);
                break;
            case R.id.endtime:
                confirmtimeChooseItem(1);
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.head_title)).setText("日常任务");
        startText = (TextView) findViewById(R.id.starttime);
        endText = (TextView) findViewById(R.id.endtime);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        mGridView = (NoScrollGridView) findViewById(R.id.id_cost_report_photo_grid1);
        csGridView = (NoScrollGridView) findViewById(R.id.id_cost_report_photo_grid2);
        TextView textView = (TextView) findViewById(R.id.head_more);
        textView.setOnClickListener(this);
        textView.setText("新增类型");
        textView.setVisibility(View.VISIBLE);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        MissionVo missionVo = new MissionVo();
        missionVo.name = "学习";
        missionVos.add(missionVo);
        //创建并设置Adapter
        newMissAdapter = new NewMissAdapter(NewMissActivity.this,missionVos);
        // The mission types scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NewMissActivity.this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(newMissAdapter);
        newMissAdapter.setItemClickListener(new NewMissAdapter.ItemClickListener() {
            @Override
            public void onClick(int initId, String name) {

            }
        });
        // This first entry of listVos1 is the add-button placeholder. The next entry plays the
        // same role for listVos2.
        CpostListVo cpostListVo2 = new CpostListVo();
        listVos1.add(cpostListVo2);
        //添加按钮
        CpostListVo cpostListVo = new CpostListVo();
        listVos2.add(cpostListVo);
        imageAdapter1 = new ImageAdapter(this, listVos1, 1);
        imageAdapter2 = new ImageAdapter(this, listVos2, 2);
        mGridView.setAdapter(imageAdapter1);
        csGridView.setAdapter(imageAdapter2);

        myGridView = (NoScrollGridView) findViewById(R.id.id_billdetail_grid);
        // Three blank slots let the photo grid show three tap targets before any upload.
        for (int i=0;i<3;i++) {
            mList.add(new ImageURLInfoVO());
        }
        mAdapter = new MyAdapter(this, mList);
        myGridView.setAdapter(mAdapter);

        // Asks for phone-state, storage and camera access under request code 1 as soon as the
        // screen opens.
        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        // Used only on API 24 and above when the camera is chosen. Once permission is granted it
        // opens the camera, and if it is refused it shows a failure toast.
        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess() {
                CropImageUtils.getInstance().takePhoto(NewMissActivity.this);
            }

            @Override
            public void negativeButton() {
                Toast.makeText(NewMissActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * Handles three kinds of result: a delete from FileImageActivity (request 3261, result 3262),
     * a person picked in StaffActivity (result 10031), and, for every result, the camera or album
     * result passed on to CropImageUtils.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3261 && resultCode == 3262) {
            final String deleteId = data.getStringExtra("deleteId");
            deleteImageTask(deleteId);
        } else if (resultCode == 10031 && data!=null){
            if (data.getIntExtra("flag", 0)==1) {
                arrayString = new ArrayList<>();
                CpostListVo cpostListVo = new CpostListVo();
                // listorder is 1-based and counts the placeholder. With [A, B, placeholder] the
                // size is 3, so the new person gets "3". With only the placeholder present it gets
                // "1".
                if(listVos1.size() == 1){
                    cpostListVo.listorder = String.valueOf(1);
                }else{
                    cpostListVo.listorder = String.valueOf(listVos1.size());
                }
                cpostListVo.name = data.getStringExtra("beautname");
                cpostListVo.approver = String.valueOf(data.getIntExtra("beautid",0));
                for(int i = 0;i < listVos1.size(); i++){
                    arrayString.add(listVos1.get(i).approver);
                }
                // A person whose position extra is MRZW03 or MRZW07 is not added. Anyone else is
                // inserted at size-1, which keeps the placeholder in the last position.
                if(data.getStringExtra("position").equals("MRZW03") || data.getStringExtra("position").equals("MRZW07")){
                }else{
                    listVos1.add(listVos1.size()-1,cpostListVo);
                }
                imageAdapter1.notifyDataSetChanged();
            }else if (data.getIntExtra("flag", 0)==2){
                arrayString = new ArrayList<>();
                CpostListVo cpostListVo = new CpostListVo();
                if(listVos2.size() == 1){
                    cpostListVo.listorder = String.valueOf(1);
                }else{
                    cpostListVo.listorder = String.valueOf(listVos2.size());
                }
                cpostListVo.ccname = data.getStringExtra("beautname");
                cpostListVo.cc = String.valueOf(data.getIntExtra("beautid",0));
                for(int i = 0;i < listVos2.size(); i++){
                    arrayString.add(listVos2.get(i).cc);
                }
                // A cc is added only when its id is not already in the list and differs from the
                // logged-in user's beautid.
                if(arrayString.contains(cpostListVo.cc)){
                }else if(cpostListVo.cc.equals(AppContext.getContext().getUserVO().beautid)){
                }else{
                    listVos2.add(listVos2.size()-1,cpostListVo);
                }
                imageAdapter2.notifyDataSetChanged();
            }
        }
        // Called for every result, including the staff and delete results above. CropImageUtils
        // decides from requestCode and resultCode whether a photo or album result is present.
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String file) {
                if (file != null) {
                    File compressedImageFile = null;
                    File file1 = new File(file);
                    try {
                        // The picture is compressed before upload so that a smaller file is sent.
                        compressedImageFile = new Compressor(NewMissActivity.this).compressToFile(file1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveImageTask(compressedImageFile);
                }
            }

            @Override
            public void selectPictureFinish(String file) {
                if (file != null) {
                    File compressedImageFile = null;
                    File file1 = new File(file);
                    try {
                        compressedImageFile = new Compressor(NewMissActivity.this).compressToFile(file1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveImageTask(compressedImageFile);
                }
            }

            @Override
            public void cropPictureFinish(String file) {
            }

        });

    }

    /**
     * Item 0 opens the album and item 1 opens the camera. On API 24 and above the camera first
     * goes through checkPermission with code 101, and on older versions it opens directly.
     */
    private void imageChooseItem(CharSequence[] items){
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片")
                .setIcon(android.R.drawable.ic_menu_gallery)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if(item==0){
                            CropImageUtils.getInstance().openAlbum(NewMissActivity.this);
                        } else if(item==1){
                            if (Build.VERSION.SDK_INT >= 24) {
                                checkPermission.permission(101);
                            } else {
                                CropImageUtils.getInstance().takePhoto(NewMissActivity.this);
                            }
                        }
                    }
                }).create();
        imageDialog.show();
    }

    /**
     * Shows the wait dialog and posts the image as the multipart field "file", tagged with uptype
     * NEWMISS. On success the JSON reply is parsed into an ImageURLInfoVO and placed into a slot.
     * On failure the dialog is closed and a toast is shown.
     */
    private void saveImageTask(File img){
        if(loading == null){
            loading = DialogHelper.getWaitDialog(this,loading,"正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this,loading);
        Map<String,Object> map = new HashMap<>();
        map.put("uptype", "NEWMISS");
        String token = AppContext.getContext().getToken();
        HttpClientBase.postFileAsyn(this,token, BeauticianCommand.COST_UPLOAD_PHOTO, map,"file",img, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(NewMissActivity.this, loading);
                TypeToken<ImageURLInfoVO> type = new TypeToken<ImageURLInfoVO>() { };
                ImageURLInfoVO vo = new Gson().fromJson(result, type.getType());
                addImageList(vo);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(NewMissActivity.this, loading);
                // A read timeout shows a different toast from any other failure.
                if(request!=null && request.equals("Read timed out")){
                    AppToast.show("");
                }else{
                    AppToast.show("上传图片失败！");
                }
            }

        });
    }

    /**
     * Replaces the first slot whose id is blank. [A, blank, blank] becomes [A, vo, blank]. If all
     * three slots already have ids, nothing is replaced and vo is dropped.
     */
    private void addImageList(ImageURLInfoVO vo){
        for(int i=0; i<mList.size(); i++){
            if(StringUtil.isBlank(mList.get(i).id)){
                mList.remove(i);
                mList.add(i, vo);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The server is asked to delete first, and the local slot is cleared only in doSuccess. After
     * a failure the grid keeps the photo.
     */
    private void deleteImageTask(final String deleteId){
        if(loading == null){
            loading = DialogHelper.getWaitDialog(this,loading,"正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this,loading);
        Map<String,Object> params = new HashMap<>();
        params.put("deleteId",deleteId);
        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this,token, BeauticianCommand.COST_DELETE_PHOTO,params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(NewMissActivity.this, loading);
                deleteImageList(deleteId);
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(NewMissActivity.this, loading);
                AppToast.show("删除失败！");
            }
        });
    }

    /**
     * Removes the matching slot and appends a blank one at the end, so later photos shift left.
     * Deleting A from [A, B, C] gives [B, C, blank].
     */
    private void deleteImageList(String deleteId){
        for(int i=0; i<mList.size(); i++){
            if(mList.get(i).id.equals(deleteId)){
                mList.remove(i);
                mList.add(new ImageURLInfoVO());
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the ids of filled slots with commas and skips blank slots. Slots with ids 12 and 15
     * and one blank slot give "12,15".
     */
    private String getPhotoids(){
        String photoids = "";
        for(ImageURLInfoVO i : mList){
            if(!StringUtil.isBlank(i.id)){
                photoids += (StringUtil.isBlank(photoids) ? "" : ",") + i.id;
            }
        }
        return photoids;
    }

     /**
     * 起止日期选择框
     */
    private void confirmtimeChooseItem(final int flag){

        // The picker opens on the current date.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(NewMissActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1. Month and day are padded to two
                // digits, so monthOfYear 2 and dayOfMonth 5 give "-03" and "-05", and the text
                // reads year-03-05.
                String month = "";
                String day = "";
                if(monthOfYear + 1>9){
                    month = "-" + (monthOfYear + 1);
                }else{
                    month = "-0" + (monthOfYear + 1);
                }
                if(dayOfMonth > 9){
                    day = "-" + dayOfMonth;
                }else{
                    day = "-0" + dayOfMonth;
                }
                if(flag==0){
                    startText.setText(year + month + day);
                }else if(flag==1){
                    endText.setText(year + month + day);
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Only passes the granted request code on to the base class.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
    }

    /**
     * Draws the photo slots in mList. Tapping a blank slot opens the album or camera chooser.
     * Tapping a filled slot opens FileImageActivity with request code 3261, and a 3262 result from
     * it carries the deleteId handled in onActivityResult.
     */
    private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO>{

        public MyAdapter(Context context, List<ImageURLInfoVO> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_filedetail_image;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final ImageURLInfoVO vo = getItem(position);

            ImageView image = (ImageView) holder.getView(R.id.item_filedetail_img);
            View bgView = (View) holder.getView(R.id.item_filedetail_bg);

            Picasso.with(context).load(vo.url).into(image);

            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtil.isBlank(vo.id)) {
                        CharSequence[] items = {"手机相册", "手机拍照"};
                        imageChooseItem(items);
                    } else {
                        Intent intent = new Intent(NewMissActivity.this, FileImageActivity.class);
                        intent.putExtra("vo", vo);
                        startActivityForResult(intent,3261);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Draws one person list. A flag of 1 shows name and approver from listVos1, and a flag of 2
     * shows ccname and cc from listVos2.
     */
    private class ImageAdapter extends SimpleBaseAdapter<CpostListVo> {
        private int flag;  // 1 为 listVos1，2 为 listVos2
        /**
         * Recomputed from the backing list on every getItemView call and used only to detect the
         * last position.
         */
        private int size;

        public ImageAdapter(Context context, List<CpostListVo> list, int flag) {
            super(context, list);
            this.flag = flag;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_cpostreport;
        }

        @Override
        public View getItemView(final int position, View convertView, final ViewHolder holder) {

            final CpostListVo vo = getItem(position);
            final CircleImageView image = (CircleImageView) holder.getView(R.id.iamge);
            final TextView name = (TextView) holder.getView(R.id.name);
            if(flag==1){
                name.setText(vo.name);
                size=listVos1.size();
            }else{
                name.setText(vo.ccname);
                size=listVos2.size();
            }
            // The last position is the add button. It shows the my_default image and opens
            // StaffActivity with request code 10030 and this adapter's flag. The pick comes back
            // as result 10031 and is handled in onActivityResult.
            if (position == size - 1){
                holder.getView(R.id.textv).setVisibility(View.GONE);
                if (flag == 1) {
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.approver +"")).error(R.drawable.my_default)
                            .placeholder(R.drawable.my_default).into(image);
                }else{
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.cc +"")).error(R.drawable.my_default)
                            .placeholder(R.drawable.my_default).into(image);
                }
                holder.getView(R.id.iamge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent intent = new Intent(context, StaffActivity.class);
                            intent.putExtra("activity", "CpostReActivity");
                            intent.putExtra("flag",flag);
                            startActivityForResult(intent, 10030);
                    }
                });
            }else {
                holder.getView(R.id.textv).setVisibility(View.GONE);
                if (flag == 1) {
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.approver +"")).error(R.drawable.my_head)
                            .placeholder(R.drawable.my_head).into(image);
                }else{
                    Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl(vo.cc +"")).error(R.drawable.my_head)
                            .placeholder(R.drawable.my_head).into(image);
                }
                holder.getView(R.id.iamge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag == 1) {
                            listVos1.remove(listVos1.get(position));
                            // After a removal, listorder is renumbered 1..n over the remaining
                            // entries, placeholder included. [A, B, C, placeholder] with B removed
                            // becomes A=1, C=2, placeholder=3. When only the placeholder is left,
                            // nothing is renumbered.
                            for(int i = 0;i < listVos1.size(); i++){
                                if(listVos1.size() == 1){
                                }else{
                                    listVos1.get(i).listorder = String.valueOf(i+1);
                                }
                            }

                        } else {
                            listVos2.remove(listVos2.get(position));
                            for(int i = 0;i < listVos2.size(); i++){
                                if(listVos2.size() == 1){
                                }else {
                                    listVos2.get(i).listorder = String.valueOf(i+1);
                                }
                            }
                        }
                        // Rebinds the grid so that positions, and the add button at the new last
                        // index, match the shortened list.
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

    }

}
