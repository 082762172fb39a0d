// Stand-in for achartengine's XYMultipleSeriesRenderer: the settings of an x/y chart and its
// series renderers, and the drawing of a plain bar chart with them. Zoom, pan and legend settings
// are ignored: the chart is drawn still and without a legend.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> textLabels = new TreeMap<Double, String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float chartTitleTextSize = 15;
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    /**
     * Unlike achartengine, which works out any axis bound left unset from the data, unset bounds
     * stay 0 and 1 here, so values beyond them land outside the axes.
     */
    private double xMin;
    private double xMax = 1;
    private double yMin;
    private double yMax = 1;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;
    private int[] margins = {20, 30, 10, 20};
    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float xLabelsAngle;
    private float xLabelsPadding;
    private double barSpacing;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setChartTitle(String title) { chartTitle = title; }
    public void setXTitle(String title) { xTitle = title; }
    public void setYTitle(String title) { yTitle = title; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setXAxisMin(double min) { xMin = min; }
    public void setXAxisMax(double max) { xMax = max; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setMarginsColor(int color) { marginsColor = color; }
    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) { this.margins = margins; }
    /** How many numeric x labels to draw; 0 leaves only the text labels. */
    public void setXLabels(int count) { xLabels = count; }
    public void setYLabels(int count) { yLabels = count; }
    public void addTextLabel(double x, String text) { textLabels.put(x, text); }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
    public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
    /** The gap between bars, as a share of the bar width. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    public void setZoomEnabled(boolean x, boolean y) { }
    public void setPanEnabled(boolean x, boolean y) { }
    public void setShowLegend(boolean show) { }
    public void setFitLegend(boolean fit) { }

    /** Draws axes, labels, titles and the bars of every series (side by side at each x). */
    public void drawBars(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
        // In achartengine the renderer only holds settings and the chart classes draw; here the
        // renderer draws, and GraphicalView calls this on every onDraw.
        float left = margins[1], top = margins[0], right = width - margins[3], bottom = height - margins[2];
        canvas.drawColor(marginsColor);
        double xUnit = (right - left) / (xMax - xMin);
        double yUnit = (bottom - top) / (yMax - yMin);
        int count = dataset.getSeriesCount();
        float barWidth = (float) (xUnit / (1 + barSpacing) / Math.max(1, count));
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            // A series without its own renderer gets default settings here, where achartengine
            // would have refused the pair when the chart was made.
            SimpleSeriesRenderer r = s < renderers.size() ? renderers.get(s) : new SimpleSeriesRenderer();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - xMin) * xUnit - barWidth * count / 2 + s * barWidth);
                float y = (float) (bottom - (series.getY(i) - yMin) * yUnit);
                paint.setColor(r.color);
                canvas.drawRect(x, Math.min(y, bottom), x + barWidth, Math.max(y, bottom), paint);
                if (r.displayChartValues) {
                    paint.setTextSize(r.chartValuesTextSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(series.getY(i)), x + barWidth / 2, y - 4, paint);
                }
            }
        }
        paint.setColor(axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setColor(labelsColor);
        paint.setTextSize(labelsTextSize);
        paint.setTextAlign(xLabelsAlign);
        Map<Double, String> xLabelTexts = new TreeMap<Double, String>(textLabels);
        for (int k = 0; k <= xLabels && xLabels > 0; k++) {
            double v = xMin + (xMax - xMin) * k / xLabels;
            xLabelTexts.put(v, format(v));
        }
        for (Map.Entry<Double, String> label : xLabelTexts.entrySet()) {
            float x = (float) (left + (label.getKey() - xMin) * xUnit);
            float y = bottom + xLabelsPadding + labelsTextSize;
            canvas.save();
            canvas.rotate(xLabelsAngle, x, y);
            canvas.drawText(label.getValue(), x, y, paint);
            canvas.restore();
        }
        paint.setTextAlign(yLabelsAlign);
        float yLabelX = yLabelsAlign == Paint.Align.LEFT ? 4 : left - 4;
        for (int k = 0; k <= yLabels && yLabels > 0; k++) {
            double v = yMin + (yMax - yMin) * k / yLabels;
            canvas.drawText(format(v), yLabelX, (float) (bottom - (v - yMin) * yUnit), paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(chartTitleTextSize);
        canvas.drawText(chartTitle, width / 2f, chartTitleTextSize, paint);
        paint.setTextSize(axisTitleTextSize);
        canvas.drawText(xTitle, (left + right) / 2, height - 4, paint);
        canvas.save();
        canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2);
        canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2, paint);
        canvas.restore();
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }
}
