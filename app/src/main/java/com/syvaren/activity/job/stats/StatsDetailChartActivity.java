/*
 * Reads a date range, store id and config id from the launching intent and posts them to the stats
 * detail query. The JSON reply is parsed as a list of name/value entries and drawn as one bar
 * series, one bar per entry, in the chart container. Control runs from init through the request
 * callback to updateChartView, which builds the dataset and renderer and then applies
 * setChartSettings before creating the view. setChartSettings needs the renderer built first,
 * since it reads series renderer 0. The screen is held in landscape.
 */
package com.syvaren.activity.job.stats;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.performance.GoodsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class StatsDetailChartActivity extends BaseActivity {

	private LinearLayout chart;

	private String startStr;

	private String endStr;
	/** 传入的参数名称 */
	public static final String INTENT_START = "startStr";
	/** 传入的参数名称 */
	public static final String INTENT_END = "endStr";
	/** 传入的参数名称 */
	public static final String INTENT_STORE = "store";
	/** 传入的参数名称 */
	public static final String INTENT_DETAILID = "detailId";
	/** 页面传入的数据 */
	private String configId;
	private String storeid;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats_chart;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		chart = (LinearLayout) findViewById(R.id.id_chart);
		Intent intent = getIntent();
		if (intent != null) {
			startStr = intent.getStringExtra(INTENT_START);
			endStr = intent.getStringExtra(INTENT_END);
			storeid = intent.getStringExtra(INTENT_STORE);
			configId = intent.getStringExtra(INTENT_DETAILID);
			// The request is sent only when an intent exists; otherwise the container stays empty.
			getstatsListTask();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		default:
			break;
		}

	}

	private void getstatsListTask() {
		// The four extras are sent under the server's key names; a missing extra goes in as null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", configId);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STATS_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				TypeToken<List<GoodsInfoVO>> typeToken = new TypeToken<List<GoodsInfoVO>>() {
				};
				List<GoodsInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				// Parsing and drawing run in the callback, so the chart appears only after a
				// successful reply.
				updateChartView(list);
			}

			@Override
			public void doFail(String request) {
			}
		});
	}

	private void updateChartView(List<GoodsInfoVO> list) {
		// Names and values share index i, so bar i is labelled with the name of the same entry.
		String[] xChartTitle = new String[list.size()];
		double[] value = new double[list.size()];
		String[] titles;
		for (int i = 0; i < list.size(); i++) {
			GoodsInfoVO vo = list.get(i);
			xChartTitle[i] = vo.name;
			value[i] = vo.value;
		}
		// An empty list starts the maximum at 0, so an empty chart is drawn.
		double max = value.length > 0 ? value[0] : 0;
		for (int i = 0; i < value.length; i++) {
			if (value[i] > max) {
				max = value[i];
			}
		}

		// A single series with an empty title; the legend is hidden, so the title never shows.
		titles = new String[] { "" };
		List<double[]> values = new ArrayList<double[]>();
		values.add(value);

		// 指定数据源
		XYMultipleSeriesDataset dataset = buildBarDataset(titles, values);

		// One colour for the one series; buildBarRenderer makes one series renderer per colour, so
		// series and colours must match in count.
		int[] colors = new int[] { this.getResources().getColor(R.color.dominanthue) };
		// 指定属性参数
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		// X runs from 0 to value.length and Y from 0 to max; setChartSettings widens both. For
		// example, three bars with a largest value of 40 give an X axis of 0 to 4 and a Y axis of
		// 0 to 60.
		setChartSettings(renderer, "", "", "统计结果", 0.0, value.length, 0, max, Color.GRAY, Color.LTGRAY, xChartTitle);

		// 加载视图
		BarChart.Type type = BarChart.Type.DEFAULT;
		GraphicalView graphicalView = ChartFactory.getBarChartView(getBaseContext(), dataset, renderer, type);
		chart.addView(graphicalView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置图表的主标题，即标题、X轴标题、Y轴标题、X轴最小、最大刻度值、Y轴最小、最大刻度值 参数：图表的主标题，即标题、X轴标题、Y轴标题
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor,
			String[] xChartTitle) {
		renderer.setChartTitle(title); // 图表标题
		renderer.setXTitle(xTitle); // X轴标题
		renderer.setYTitle(yTitle); // y轴标题
		renderer.setXAxisMin(xMin); // X轴最小值
		// The category series places bars at x = 1..n, so the extra unit keeps the last bar inside
		// the axis.
		renderer.setXAxisMax(xMax + 1); // x轴最大值
		renderer.setYAxisMin(yMin); // y轴最小值
		renderer.setYAxisMax(yMax * 1.5); // y轴最大值*1.5，有利于文字显示
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setZoomEnabled(false, false); // 放大、缩小
		// Needs at least one series renderer, which buildBarRenderer adds before this call.
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
		renderer.getSeriesRendererAt(0).setChartValuesTextSize(20);
		renderer.setShowLegend(false);
		// Numeric X labels are turned off, so only the entry names added below appear under the
		// bars.
		renderer.setXLabels(0);
		// 显示X轴刻度标签
		for (int i = 0; i < xChartTitle.length; i++) {
			// Label positions start at 1 to line up with the bar x positions; entry 0 sits at x =
			// 1.
			renderer.addTextLabel(i + 1, xChartTitle[i]);
		}
		renderer.setYLabels(10);
		renderer.setMargins(new int[] { 70, 70, 70, 70 });
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setPanEnabled(false, false);
		renderer.setBarSpacing(1.0);
		renderer.setLabelsTextSize(25);
		// Rotates the names so long labels under narrow bars overlap less.
		renderer.setXLabelsAngle(300);
		renderer.setXLabelsPadding(10);
		renderer.setFitLegend(true);
	}

	/**
	 * 设置条柱图的数据源
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		// 多组线条数据
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Titles and value arrays pair by index, so values must hold at least as many arrays as
		// there are titles.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			// 分类
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			// toXYSeries turns each category value into a point whose x is its 1-based position.
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	/**
	 * 数据，数据显示类
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		// 图表渲染器
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(20); // 坐标名字大小
		renderer.setChartTitleTextSize(40);
		// 条形的颜色
		int length = colors.length;
		// Each colour gets its own series renderer, added in the same order as the dataset series.
		for (int i = 0; i < length; i++) {
			// 渲染器类
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	// 横屏显示
	@Override
	protected void onResume() {
		// set screen mode
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Landscape is requested only when it is not already set, so repeated resumes do not
			// request it again.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

}
