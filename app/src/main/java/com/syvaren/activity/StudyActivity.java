/*
 * Hosts a StudyFragment in the layout's container under a header bar. The title is taken from the
 * "name" Intent extra, with a fixed default when that extra is absent, and the back arrow finishes
 * the screen. The header's right-hand text starts hidden but stays wired to open WmdWebActivity on
 * a video page with sharing turned off.
 */
package com.syvaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.fragment.beautician.StudyFragment;
import com.syvaren.ui.activity.base.BaseActivity;

public class StudyActivity extends BaseActivity {
	private StudyFragment studyFragment;
	private ImageView navBack;
	private TextView headTitle;
	private TextView headMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		init();
	}
	private void init(){
		navBack=(ImageView) findViewById(R.id.navBack);
		headTitle=(TextView) findViewById(R.id.head_title);
		headMore=(TextView) findViewById(R.id.head_more);
		// Hidden at start, but its click listener is still attached below.
		headMore.setVisibility(View.GONE);
		headMore.setText("视频");

		headMore.setOnClickListener(this);
		if(getIntent().getStringExtra("name")!=null){
		headTitle.setText(getIntent().getStringExtra("name"));
		}else{
			headTitle.setText("知行学堂");
		}
		
		studyFragment=new StudyFragment();
		// Using replace rather than add leaves this fragment as the only one in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.linearLayout, studyFragment).commit();
		// Back uses its own listener, so the shared onClick below never sees it.
		navBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_more:
			// Passes isShare as "No" and a fixed page url as plain string extras.
			Intent intentWeb =new Intent(this,WmdWebActivity.class);
			intentWeb.putExtra("isShare", "No");
			intentWeb.putExtra("url", "https://video.example/app/feed/index");
			startActivity(intentWeb);
			break;

		default:
			break;
		}
	}
}
