/*
 * Shows one store's details. init binds the views, shows the progress bar and asks ProPresenter to
 * load the store whose id arrives as the "mchId" intent extra. The presenter reports back through
 * the ProContract.View callbacks. onLoadObjectResultSuccess fills the title, QR code, logo, name,
 * phone and address, while showEmpty and showError hide the bar and show a toast.
 */
package com.syvaren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.help.ListApi;
import com.syvaren.help.contract.ProBean;
import com.syvaren.help.contract.ProContent;
import com.syvaren.help.contract.ProContract;
import com.syvaren.help.contract.ProObjectBean;
import com.syvaren.help.presenter.ProPresenter;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.StringUtil;

public class CodeActivity extends BaseActivity implements ProContract.View {
    private ImageView navBack;
    private ProPresenter proPresenter;
    private TextView nameText,address,telephone,name;
    private ImageView qcImage,img;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        init();
    }

    private void init(){
        // The presenter is built with this activity and attached as its view before any load
        // starts, so its callbacks reach this screen.
        proPresenter = new ProPresenter(this);
        proPresenter.attachView(this);

        navBack = findViewById(R.id.navBack);
        nameText = findViewById(R.id.head_title);
        qcImage = findViewById(R.id.qcImage);
        address = findViewById(R.id.address);
        telephone = findViewById(R.id.telephone);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        // A fixed title is shown until the load succeeds; on success it is replaced by the store
        // title.
        nameText.setText("店铺详情");
        navBack.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        // The bar is made visible before the request starts, and each result callback hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        proPresenter.loadObjectData(this,new ListApi().getDataApi().getCurMchResult(getIntent().getStringExtra("mchId")),"mchId");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navBack:
                finish();
                break;
        }
    }

    @Override
    public void onLoadResultSuccess(ProBean result) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadObjectResultSuccess(ProObjectBean result) {
        progressBar.setVisibility(View.GONE);
        ProContent proContent = result.getContent();
        if(proContent!=null){
            nameText.setText(proContent.getStoreTitle());
            // The QR code skips both Picasso's memory cache and its network cache, so every load
            // fetches the image again; the logo below keeps the default caching.
            Picasso.with(this).load(proContent.getHomeQRCode()).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(qcImage);
            Picasso.with(this).load(proContent.getStoreLogo()).into(img);
            name.setText(proContent.getStoreTitle());
            // Concatenating with an empty string turns the value into text before it reaches
            // setText.
            telephone.setText(proContent.getTelephone()+"");
            // The four address parts are joined with no separators, then passed with 20 and 260 to
            // StringUtil.handleStartListTextView.
            address.setText(StringUtil.handleStartListTextView(proContent.getProvince()+proContent.getCity()+proContent.getArea()+proContent.getAddress(),20,260));
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this,"网络请求失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this,"网络请求错误",Toast.LENGTH_SHORT).show();
    }
}
