/*
 * Lets the user replace the head image by picking from the album or taking a photo, and counts
 * taps on the current image. init loads the current image with a timestamp query, requests
 * phone-state, storage and camera permissions and builds a CheckPermission that opens the camera
 * once granted. Results come back through onActivityResult to CropImageUtils; the album and camera
 * callbacks both compress the chosen file with Compressor and hand it to saveFile. saveFile
 * uploads through UploadHeadImgReader and, on success, reloads the image with a fresh timestamp so
 * the new picture replaces the cached one.
 */
package com.syvaren.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.UploadHeadImgReader;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.view.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

/**
 * 修改头像界面
 */
public class ModifyHeadActivity extends MPermissionsActivity {
    private UserInfoVO userInfo;
    private CircleImageView headImage;
    /**
     * Number of taps on the head image since this screen opened; it is never reset, so only the
     * tenth tap triggers the switch below.
     */
    private int flag = 0;
    /**
     * Set in init; the take-photo branch reads it on Android N and later.
     */
    private CheckPermission checkPermission;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_head;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        SPApplication app = AppContext.getContext();
        this.userInfo = app.getUserVO();

        findViewById(R.id.navBack).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.head_title)).setText("个人信息");
        headImage = (CircleImageView) this.findViewById(R.id.id_info_head);
        headImage.setOnClickListener(this);

        Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);

        findViewById(R.id.id_choose_from_album).setOnClickListener(this);
        findViewById(R.id.id_take_photos).setOnClickListener(this);
        // Request code 1 is not checked anywhere in this class; the camera path uses its own check
        // through checkPermission.
        requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
        // Anonymous subclass: permissionSuccess opens the camera, negativeButton shows a toast and
        // does nothing else.
        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess() {
                CropImageUtils.getInstance().takePhoto(ModifyHeadActivity.this);
            }

            @Override
            public void negativeButton() {
                Toast.makeText(ModifyHeadActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                this.finish();
                break;
            case R.id.id_info_head:
                this.flag++;
                // tapping the avatar ten times switches to the test server
                if (flag == 10) {
                    AppToast.show("测试模式开启");
                    // Assigns a static field, so every later reader of DOMAIN in this process sees
                    // the new value; taps after the tenth leave flag above 10 and do not repeat
                    // this.
                    GlobalConstant.DOMAIN = "http://mt.vendor.example:8082/";
                }
                break;
            case R.id.id_choose_from_album:
                CropImageUtils.getInstance().openAlbum(ModifyHeadActivity.this);
                break;
            case R.id.id_take_photos:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On N and later the camera opens only after CheckPermission reports success
                    // under code 101; return here ends the method just as break would.
                    checkPermission.permission(101);
                    return;
                } else {
                    CropImageUtils.getInstance().takePhoto(ModifyHeadActivity.this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to CropImageUtils, which picks the callback; take and select do
        // the same work, and crop results are ignored.
        CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String path) {
                try {
                    if (path != null) {
                        File myCaptureFile = new File(path);
                        File compressedImageFile = null;
                        try {
                            // If compression throws IOException the file stays null and null is
                            // still passed to saveFile.
                            compressedImageFile = new Compressor(ModifyHeadActivity.this).compressToFile(myCaptureFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        saveFile(compressedImageFile);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void selectPictureFinish(String path) {
                try {
                    if (path != null) {
                        File myCaptureFile = new File(path);
                        File compressedImageFile = null;
                        try {
                            compressedImageFile = new Compressor(ModifyHeadActivity.this).compressToFile(myCaptureFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        saveFile(compressedImageFile);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void cropPictureFinish(String path) {

            }
        });
    }

    /**
     * Declared to throw Exception, which is why both callers wrap the call in try.
     */
    public void saveFile(File myCaptureFile) throws Exception {
        new UploadHeadImgReader(new UploadHeadImgReader.UploadSuccessListen() {
            @Override
            public void onSuccess() {
                AppToast.show("上传头像成功");
                // A new timestamp makes Picasso load the just-uploaded image instead of the
                // previous cached one.
                Picasso.with(ModifyHeadActivity.this).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);
            }
        }).uploadNewPhoto(ModifyHeadActivity.this, myCaptureFile, BeauticianCommand.SAVE_HEADIAMGE);
    }
}
