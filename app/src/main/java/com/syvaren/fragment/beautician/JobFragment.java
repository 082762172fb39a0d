/*
 * Builds a workbench screen: a grid of feature tiles, chosen by the user's role, where each tile
 * starts its own activity, shown over a background image. The background round-trips through the
 * "testSP" preferences under the key "image" as Base64 PNG text. init decodes it when the view is
 * created, and saveSharedPreferences rewrites it after a gallery or camera result. camera() stores
 * the generated file name in the static photoNAME before launching, and onActivityResult reads it
 * back to rebuild the photo's path, so these two calls must happen in that order.
 */
package com.syvaren.fragment.beautician;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.materialshowcaseview.uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import com.syvaren.R;
import com.syvaren.activity.job.CashierActivity;
import com.syvaren.activity.job.PerformanceActivity;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.activity.job.approval.ApprovalActivity;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.activity.job.stats.StatsGridActivity;
import com.syvaren.activity.job.stock.StockActivity;
import com.syvaren.activity.job.target.TargetListActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.vo.job.JobClassInfoVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Comments:美容师工作台
 */
public class JobFragment extends Fragment {
    /**
     * Root of the inflated layout, kept from onCreateView.
     */
    private View view;
    private GridView mGridView;
    /**
     * Set only when a camera result arrives, pointing at the file the camera was asked to write.
     */
    private File tempFile;

    /*选择图片*/
    /*请求识别码*/
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell a
     * gallery pick from a camera shot.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    // 照片名字
    private static String photoNAME;
    /**
     * Single-use key for the guide overlay; init resets the single-use state for this same ID.
     */
    private static final String SHOWCASE_ID = "Boss_first";
    private ImageView background;

    /**
     * Created in init over the role-filtered tile list.
     */
    private MyGridAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_beautician_job, container, false);
        init(view);
        return view;
    }

    /**
     * 初始化
     */
    private void init(View view) {

        //测试showcase
        MaterialShowcaseView.resetSingleUse(getActivity(), SHOWCASE_ID);
        ((TextView) view.findViewById(R.id.head_title)).setText("工作台");
        view.findViewById(R.id.navBack).setVisibility(View.GONE);

        // Tiles appear in the grid in the order they are added here. For a beauty-role user who is
        // not Master and for whom isManager is false, the grid holds cashier, price list,
        // performance, target and approval: five tiles.
        List<JobClassInfoVO> mList = new ArrayList<JobClassInfoVO>();

        mList.add(getJobClassInfoVO("收银台", R.drawable.beautician_job_cashier_icon, CashierActivity.class));
        mList.add(getJobClassInfoVO("价目表", R.drawable.beautician_job_price_icon, PriceListActivity.class));
        // Performance and statistics are exclusive: beauty and consultant roles get performance,
        // other non-reception roles get statistics, and reception gets neither.
        if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
            mList.add(getJobClassInfoVO("绩效", R.drawable.beautician_job_performance_icon, PerformanceActivity.class));
        } else if (!AppUtil.isReception()) {
            mList.add(getJobClassInfoVO("统计", R.drawable.beautician_job_statistics_icon, StatsGridActivity.class));
        }

        // Every user type except Master sees the target tile.
        if (!AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            mList.add(getJobClassInfoVO("目标", R.drawable.beautician_job_target, TargetListActivity.class));
        }

        // Beauty and reception roles do not get the staff tile.
        if (!AppUtil.isBeauty() && !AppUtil.isReception()) {
            mList.add(getJobClassInfoVO("员工", R.drawable.beautician_job_staff_icon, StaffActivity.class));
        }
        // Approval is added for every role.
        mList.add(getJobClassInfoVO("审批", R.drawable.beautician_job_approval_icon, ApprovalActivity.class));
        // Managers and Master users get the stock tile, so Master loses target but gains stock.
        if (AppUtil.isManager() || AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId())) {
            mList.add(getJobClassInfoVO("库存", R.drawable.beautician_job_stock_icon, StockActivity.class));
        }

        mGridView = (GridView) view.findViewById(R.id.id_job_gridView);

        mAdapter = new MyGridAdapter(getActivity(), mList);
        mGridView.setAdapter(mAdapter);

        // Reads back the text written by saveSharedPreferences; decoding uses Base64.DEFAULT to
        // match the encoder.
        String imageString = getActivity().getSharedPreferences("testSP", Context.MODE_PRIVATE).getString("image", "");
        byte[] byteArray = Base64.decode(imageString, Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
        // If the stored bytes do not form an image, decodeStream returns null and the view shows
        // no bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
        background = (ImageView) view.findViewById(R.id.id_job_background);
        background.setImageBitmap(bitmap);


        /*为拍照 或者 从相册选择来更换背景*/
        TextView changeBackgroundHolt = (TextView) view.findViewById(R.id.id_change_background);
    }

    /**
     * 获取JobClassInfoVO对象
     */
    private JobClassInfoVO getJobClassInfoVO(String name, int imageId, Class classid) {
        // Packs one tile: its label, its icon resource and the activity class that the adapter's
        // click handler starts.
        JobClassInfoVO vo = new JobClassInfoVO();
        vo.name = name;
        vo.imageId = imageId;
        vo.classId = classid;
        return vo;
    }


    /**
     * 操作指引
     */
    private void presentShowcaseView(View convertView) {
        // Draws a dismiss-on-touch guide overlay on the given view with a semi-transparent black
        // mask; singleUse ties it to SHOWCASE_ID so the library shows it once per ID.
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(convertView)
                .setDismissOnTouch(true)
                .setContentDraw(R.drawable.boss_staff_first)
                .setContentTextColor(getResources().getColor(R.color.white))
                .setMaskColour(0xa7000000)
                .setDelay(0)
                .singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
                .show();
        // Records through AppHelper that the guide has been presented.
        AppHelper.saveHadBossGuide(getActivity(), true);//保存是否加载过操作指引
    }

    /* 工作台宫格适配器*/
    private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {

        /**
         * Binds each JobClassInfoVO to one grid cell.
         */
        public MyGridAdapter(Context context, List<JobClassInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            // Cell layout; holder.getView looks up the image and text children inside it.
            return R.layout.item_jobclass_grid;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Final so the click listener below captures the item for this position.
            final JobClassInfoVO vo = getItem(position);
            ImageView image = (ImageView) holder.getView(R.id.id_job_grid_image);
            TextView text = (TextView) holder.getView(R.id.id_job_grid_text);
            image.setImageResource(vo.imageId);
            text.setText(vo.name);
            // The listener is set again on every bind, because a recycled convertView must open
            // the activity of its current item, not of the item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Only the price-list tile carries the "activity" extra with the value
                    // "JobFragment".
                    if (vo.name.equals("价目表")) {
                        intent.putExtra("activity", "JobFragment");
                    }
                    intent.setClass(getActivity(), vo.classId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /*打开相册*/
    public void gallery() {
        // 激活系统图库，选择一张图片
        photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /*打开相机*/
    public void camera() {
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With storage mounted, the camera is told to write the full image to mgc_<millis>.jpeg in
        // the external storage root; otherwise no EXTRA_OUTPUT is given.
        if (hasSdcard()) {
            photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNAME)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * 判断sdcard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    private boolean hasSdcard() {
        // Returns true only for MEDIA_MOUNTED; states such as MEDIA_MOUNTED_READ_ONLY or
        // MEDIA_REMOVED give false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                if (hasSdcard()) {
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    // With a content Uri the full bitmap is loaded, persisted and shown. Any
                    // exception is printed, and the current background stays.
                    if (uri != null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                            if (bitmap != null) {
                                saveSharedPreferences(bitmap);
                                background.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Without a Uri, a "data" bitmap from the extras is shown but not
                        // persisted, so it only lasts until init runs again.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            bitmap = (Bitmap) bundle.getParcelable("data");
                            if (bitmap != null) {
                                background.setImageBitmap(bitmap);
                            }
                        }
                    }
                } else {
                    // The gallery branch requires mounted storage even though the image is read
                    // through the content resolver.
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            if (hasSdcard()) {
                // Rebuilds the same path camera() passed as EXTRA_OUTPUT, using the photoNAME it
                // set.
                tempFile = new File(Environment.getExternalStorageDirectory(), photoNAME);
                Uri uri = Uri.fromFile(tempFile);
                Bitmap bitmap = null;
                if (uri != null) {
                    try {
                        // Reads the file the camera wrote. If it is missing or unreadable, the
                        // exception is printed and the background is unchanged.
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        if (bitmap != null) {
                            saveSharedPreferences(bitmap);
                            background.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.getParcelable("data");
                        if (bitmap != null) {
                            background.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                // The same storage message is shown when a camera result arrives and storage is
                // not mounted.
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /*保存到SharePerference中*/
    public void saveSharedPreferences(Bitmap bitmap) {
        // Encodes the bitmap as PNG in memory, then as Base64 text, for storage in preferences.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);// 把bitmap以PNG格式压缩到output对象里
        byte[] bitmapByte = baos.toByteArray(); // 转换成byte数组
        // Base64.DEFAULT inserts line breaks, which the matching DEFAULT decode in init accepts.
        String imageString = new String(Base64.encodeToString(bitmapByte, Base64.DEFAULT)); // 转换成String类型
        // 实例化SharedPreferences对象（参数1：存储文件的名称，参数2：文件的打开方式(仅本应用可访问)）
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("testSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();// 实例化SharedPreferences.Editor对象
        editor.putString("image", imageString);// 用putString的方法保存数据
        // commit writes synchronously, so the next init sees the new image.
        editor.commit();// 提交当前数据
    }
}
