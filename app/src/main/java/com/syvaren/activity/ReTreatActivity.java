/*
 * Lets the user enter, for each service row of one account detail, how many times to refund. It
 * reads detailid and goodstype from the launching Intent and posts a query for that detail's
 * services. The reply fills childSutionVos with a blank header row followed by the returned rows.
 * The inner adapter renders those rows and writes each edited count, and its computed amount,
 * straight back into the row objects. On confirm, rows with a positive count replace any entries
 * for the same detailid in the app-wide SPApplication.reFundVos list, and the screen finishes with
 * result code 1.
 */
package com.syvaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.ExtendedEditText;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.job.ConSutionVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReTreatActivity extends BaseActivity {

	private Button confirm;
	private ListView listView;
	private ImageView navBack;
	private TextView textName;

	/**
	 * detailid keys both the server query and the entries in SPApplication.reFundVos; goodstype
	 * selects which fields the adapter reads: allTimes and unitPrice for S2505, times and price
	 * for S2504.
	 */
	private String detailid;
	private String goodstype;
	private ChildReFundAdpater childReFundAdpater;
	/**
	 * This list instance is handed to the adapter, which keeps the same reference, so clearing and
	 * refilling it here and then calling notifyDataSetChanged is what refreshes the screen; once
	 * data arrives, index 0 is the header placeholder.
	 */
	private List<ConSutionVo> childSutionVos = new ArrayList<>();
	/**
	 * Created on the first query and reused for later ones.
	 */
	public WaitDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_treat);
		init();
	}

	private void init() {
		detailid = getIntent().getStringExtra("detailid");
		goodstype = getIntent().getStringExtra("goodstype");
		
		listView = (ListView) findViewById(R.id.listView);
		childReFundAdpater = new ChildReFundAdpater(childSutionVos, this);
		confirm = (Button) findViewById(R.id.confirm);
		listView.setAdapter(childReFundAdpater);
		
		navBack = (ImageView) findViewById(R.id.navBack);
		textName = (TextView) findViewById(R.id.head_title);
		confirm.setOnClickListener(this);
		navBack.setOnClickListener(this);
		textName.setText("退次数");

		// With no detailid extra, no query is made and the list stays empty.
		if (detailid != null) {
			queryUseChildInTask(detailid);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm:

			// Only rows whose count is above zero are kept; a blank count reads as 0, so untouched
			// rows are dropped, while a row holding "2.0" is kept.
			List<ConSutionVo> kept = new ArrayList<>();
			Iterator<ConSutionVo> it2 = childSutionVos.iterator();
			while (it2.hasNext()) {
				ConSutionVo info = it2.next();
				if (getEditTextToNumber(info.refundtimes) > 0) {
					kept.add(info);
				}
			}

			// If nothing was kept, the screen stays open and this detail's saved entries stay.
			if (kept.isEmpty()) {
				AppToast.show("退次数不能为0！");
				return;
			}

			// 先移除本明细之前保存的退次记录，再重新写入
			Iterator<ConSutionVo> it1 = SPApplication.reFundVos.iterator();
			// Removing first means confirming twice for the same detail replaces its entries
			// instead of duplicating them; entries belonging to other details are left alone.
			while (it1.hasNext()) {
				ConSutionVo info = it1.next();
				if (detailid.equals(info.accountdetailid)) {
					it1.remove();
				}
			}
			SPApplication.reFundVos.addAll(kept);

			Intent intent = new Intent();
			// The returned Intent carries no extras; the chosen rows are handed over through
			// SPApplication.reFundVos.
			setResult(1, intent);
			finish();
			break;
		case R.id.navBack:
			finish();
			break;
		}
	}

	/**
	 * Sends the fixed sqlId, status and type together with the detail id and the user's token, and
	 * shows a wait dialog that cannot be dismissed by touching outside it; both callbacks dismiss
	 * it.
	 */
	private void queryUseChildInTask(String accountDetailId) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("sqlId", "MgasCustomerMapper.queryServiceList");
		params.put("detailid", accountDetailId);
		params.put("status", "S2402");
		params.put("type", "KXFWLX02");

		String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_PRO_INFO, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						// Clearing first means a repeated query replaces the rows rather than
						// appending to them.
						childSutionVos.clear();
						WaitDialog.dismiss(ReTreatActivity.this, loading);
						Type listType = new TypeToken<List<ConSutionVo>>() {
						}.getType();
						Gson gson = new Gson();
						List<ConSutionVo> list = gson.fromJson(result,
								listType);
						// The header placeholder is added only when rows came back, so an empty
						// reply leaves the list with no header either.
						if (list.size() > 0) {
							// 首行作为表头
							childSutionVos.add(new ConSutionVo(null, 0, 0, null,
									null));
							childSutionVos.addAll(list);
						}

						// Null times and usedtimes become "0" in every row, the header included,
						// so the columns show 0 rather than "null".
						for (int i = 0; i < childSutionVos.size(); i++) {
							if (childSutionVos.get(i).times == null) {
								childSutionVos.get(i).times = "0";
							}
							if (childSutionVos.get(i).usedtimes == null) {
								childSutionVos.get(i).usedtimes = "0";
							}
						}
						childReFundAdpater.notifyDataSetChanged();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(ReTreatActivity.this, loading);
					}
				});
	}

	/**
	 * Blank input counts as 0; anything else goes through Double.valueOf, so "3" gives 3.0.
	 */
	private double getEditTextToNumber(String edit) {

		return StringUtil.isBlank(edit) ? 0 : Double.valueOf(edit);
	}

	/**
	 * Adapter over the activity's row list; position 0 is always drawn as the column header, and
	 * every other position is an editable service row.
	 */
	private class ChildReFundAdpater extends BaseAdapter {

		private List<ConSutionVo> childSutionVos2 = new ArrayList<>();
		private Context context;

		public ChildReFundAdpater(List<ConSutionVo> childSutionVos2,
				Context context) {
			this.childSutionVos2 = childSutionVos2;
			this.context = context;
		}

		@Override
		public int getCount() {
			return childSutionVos2.size();
		}

		@Override
		public Object getItem(int position) {
			return childSutionVos2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Views are recycled through the ViewHolder tag, so every field is set again on each
			// call rather than only when the view is first inflated.
			final ViewHolder finalViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_child_refund, parent, false);
				finalViewHolder = new ViewHolder(convertView);

				convertView.setTag(finalViewHolder);
			} else {
				finalViewHolder = (ViewHolder) convertView.getTag();
			}

			// Four of the columns each take one fifth of the screen width, e.g. 216 px on a 1080
			// px wide display; the mode column is not resized.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					SPApplication.wm.getDefaultDisplay().getWidth() / 5,
					LinearLayout.LayoutParams.MATCH_PARENT);
			finalViewHolder.serviceName.setLayoutParams(layoutParams);
			finalViewHolder.buyTimes.setLayoutParams(layoutParams);
			finalViewHolder.usedTimes.setLayoutParams(layoutParams);
			finalViewHolder.refundTimes.setLayoutParams(layoutParams);

			// Position 0 is drawn as labels with the count field disabled, whatever data that row
			// holds.
			if (position == 0) {
				finalViewHolder.mode.setText("类型");
				finalViewHolder.serviceName.setText("服务名称");
				finalViewHolder.buyTimes.setText("购买次数");
				finalViewHolder.usedTimes.setText("已用次数");
				finalViewHolder.refundTimes.setText("可退次数");
				finalViewHolder.refundTimes.setEnabled(false);
				finalViewHolder.refundTimes.setTextColor(AppContext
						.getContext().getResources().getColor(R.color.text_bk));
				finalViewHolder.refundTimes.setTextSize(14);
			} else {
				// Any exception while filling this row is caught and ignored, so the row keeps
				// whatever it was already showing.
				try {
					// Re-enabled because a recycled view may have been the disabled header.
					finalViewHolder.refundTimes.setEnabled(true);

					// Mode S2302 and S2303 each get a visible label; null or any other value is
					// hidden with INVISIBLE, so the column still keeps its width.
					if (childSutionVos2.get(position).mode == null) {
						finalViewHolder.mode.setText("未知");
						finalViewHolder.mode.setVisibility(View.INVISIBLE);
					} else {
						if (childSutionVos2.get(position).mode
								.equals("S2302")) {
							finalViewHolder.mode.setText("购买");
							finalViewHolder.mode.setVisibility(View.VISIBLE);
						} else {
							
							if (childSutionVos2.get(position).mode
									.equals("S2303")) {
								finalViewHolder.mode.setText("赠送");
								finalViewHolder.mode.setVisibility(View.VISIBLE);
							} else {
								finalViewHolder.mode.setText("未知");
								finalViewHolder.mode.setVisibility(View.INVISIBLE);
							}
						}
						
					}
					


					finalViewHolder.serviceName.setText(""
							+ childSutionVos2.get(position).service);

					// The purchase column reads allTimes for S2505 and times for S2504; "-99" and
					// "0" get fixed labels and any other value is shown as is, while other
					// goodstype values leave this column unset here.
					if (goodstype.equals("S2505")) {
						if (childSutionVos2.get(position).allTimes != null) {
							if (childSutionVos2.get(position).allTimes
									.equals("-99")) {
								finalViewHolder.buyTimes.setText("无限次");
							} else {
								if (childSutionVos2.get(position).allTimes
										.equals("0")) {
									finalViewHolder.buyTimes.setText("抵扣总次数");
								} else {
									finalViewHolder.buyTimes
											.setText(""
													+ childSutionVos2.get(position).allTimes);
								}
							}
						}
					} else if (goodstype.equals("S2504")) {
						if (childSutionVos2.get(position).times != null) {

							if (childSutionVos2.get(position).times.equals("-99")) {
								finalViewHolder.buyTimes.setText("无限次");
							} else {
								if (childSutionVos2.get(position).times.equals("0")) {
									finalViewHolder.buyTimes.setText("抵扣总次数");
								} else {
									finalViewHolder.buyTimes
											.setText(""
													+ childSutionVos2.get(position).times);
								}
							}
						}
					}
					finalViewHolder.usedTimes.setText(""
							+ childSutionVos2.get(position).usedtimes);
					// A recycled view shows this row's own count, not another row's or the header's.
					finalViewHolder.refundTimes.setText(childSutionVos2.get(position).refundtimes);
					// 回填之前已保存的退次数据
					for (int i = 0; i < SPApplication.reFundVos.size(); i++) {
						// A saved entry matches only when both detailid and serviceid agree; its
						// count and amount are also copied into the row object, so confirming
						// again without edits keeps them; if several entries match, the last one
						// wins.
						if (detailid.equals(SPApplication.reFundVos.get(i).accountdetailid)
								&& childSutionVos2.get(position).serviceid
										.equals(SPApplication.reFundVos.get(i).serviceid)) {
							finalViewHolder.refundTimes
									.setText(SPApplication.reFundVos.get(i).refundtimes);
							childSutionVos2.get(position).refundtimes = SPApplication.reFundVos
									.get(i).refundtimes;
							childSutionVos2.get(position).refundamount = SPApplication.reFundVos
									.get(i).refundamount;
						}
					}

				} catch (Exception e) {

				}

			}

			// The text watcher is attached when the field gains focus, and the field's watchers
			// are cleared when it loses focus, so typing updates the row at this position only
			// while it is being edited.
			finalViewHolder.refundTimes
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								finalViewHolder.refundTimes
										.addTextChangedListener(new TextWatcher() {

											@Override
											public void onTextChanged(
													CharSequence s, int start,
													int before, int count) {
											}

											@Override
											public void beforeTextChanged(
													CharSequence s, int start,
													int count, int after) {
											}

											@Override
											public void afterTextChanged(
													Editable s) {
												 try {
													// The parsed number is stored back as a double
													// string, so typing "3" stores "3.0".
													double num = Double
															.parseDouble(s
																	.toString());
													childSutionVos2
															.get(position).refundtimes = ""
															+ num;

													// The amount is the count times unitPrice for S2505
													// or price for S2504, formatted to two decimals,
													// e.g. 12.5 × 3 gives "37.50"; any other goodstype
													// leaves the amount unchanged.
													if (goodstype
															.equals("S2505")) {
														childSutionVos2.get(
																position).refundamount = String
																.format("%.2f",
																		childSutionVos2
																				.get(position).unitPrice
																				* num);
													} else if (goodstype
															.equals("S2504")) {
														childSutionVos2.get(
																position).refundamount = String
																.format("%.2f",
																		childSutionVos2
																				.get(position).price
																				* num);

													}

												} catch (Exception e2) {
													// Empty or unparsable text resets both values to
													// "0", which the confirm filter then drops.
													childSutionVos2
															.get(position).refundtimes = "0";
													childSutionVos2
															.get(position).refundamount = "0";

												}
											}

										});
							} else {
								finalViewHolder.refundTimes
										.clearTextChangedListeners();
							}
						}
					});

			return convertView;
		}

		/**
		 * Caches the five views of item_child_refund so a recycled row needs no further
		 * findViewById calls.
		 */
		private class ViewHolder {

			private TextView mode;
			private TextView serviceName;
			private TextView buyTimes;
			private TextView usedTimes;
			private ExtendedEditText refundTimes;

			public ViewHolder(View view) {
				mode = (TextView) view.findViewById(R.id.mode);
				serviceName = (TextView) view.findViewById(R.id.servicename);
				buyTimes = (TextView) view.findViewById(R.id.buytimes);
				usedTimes = (TextView) view.findViewById(R.id.usedtimes);
				refundTimes = (ExtendedEditText) view
						.findViewById(R.id.refundtimes);
			}
		}

	}

}
