/*
 * Shows the approval menu as a grid of entries, each pairing a label and an icon with the activity
 * it opens. init builds the entry list, leaving out the cost entry for beauty and consultant
 * roles. MyGridAdapter binds each entry and starts its activity on tap.
 */
package com.syvaren.activity.job.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.vo.job.JobClassInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批页面
 *
 */
public class ApprovalActivity extends BaseActivity {

	private GridView mGridView;
	private MyGridAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_approval;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("审批");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		List<JobClassInfoVO> mList = new ArrayList<>();
		
		// Those roles see only the report entry; all other roles see cost first, then report.
		if (!AppUtil.isBeauty() && !AppUtil.isConsultant()) {//美容师/顾问没有费用选项
			mList.add(getJobClassInfoVO("费用", R.drawable.approval_cost,CostActivity.class));
		}
		mList.add(getJobClassInfoVO("呈报", R.drawable.approval_bao,CpostActivity.class));

		mGridView = (GridView) findViewById(R.id.id_approval_gridView);
		mAdapter = new MyGridAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * Fills one entry; clazz is stored in classId and is later used as the Intent target.
	 */
	private JobClassInfoVO getJobClassInfoVO(String name,int imageId,Class clazz){
		JobClassInfoVO vo = new JobClassInfoVO();
		vo.name = name;
		vo.imageId = imageId;
		vo.classId = clazz;
		return vo;
	}

	private class MyGridAdapter extends SimpleBaseAdapter<JobClassInfoVO> {

		public MyGridAdapter(Context context, List<JobClassInfoVO> list) {
			super(context, list);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_jobclass_grid;
		}

		@Override
		public View getItemView(int position, View convertView,ViewHolder holder) {
			final JobClassInfoVO vo = getItem(position);
			ImageView imageView = holder.getView(R.id.id_job_grid_image);
			TextView textView = holder.getView(R.id.id_job_grid_text);

			imageView.setImageResource(vo.imageId);
			textView.setText(vo.name);
			// The listener is set on every bind, so a reused row view opens the target of its
			// current position, not an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					// Only the report entry passes the extra "fragment" with the value
					// "CpostActivity" to its target.
					if(vo.name.equals("呈报")){
						intent.putExtra("fragment", "CpostActivity");
					}
					intent.setClass(context, vo.classId);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		}
	}
}
