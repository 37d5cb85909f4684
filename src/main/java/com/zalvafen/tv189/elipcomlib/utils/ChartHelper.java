/*
 * Builds AChartEngine views for two charts: a pie of teacher remark shares and a line chart with
 * twelve points. createPieChartView first rebuilds the pie renderer with one colored renderer per
 * remark in list order, then adds slices in that same order, so slice i takes renderer i's color.
 * createLineChartView fills default labels, recreates the line renderers, sets the axes and text
 * labels, then plots keys 1 to 12. The renderers and the running percent total are fields of the
 * one lazily created instance, so each call replaces them and calls must not overlap.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalvafen.tv189.elipcomlib.beans.TeacherCommentBean;
import com.zalvafen.tv189.pearson.R;

import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 图表工具
 */
public class ChartHelper {

	/**
	 * Created on the first getInstance call and reused after that; the chart fields below belong
	 * to this one object.
	 */
	private static ChartHelper instance;

	private ChartHelper() {
		super();
	}

	public static ChartHelper getInstance() {
		if (null == instance) {
			instance = new ChartHelper();
		}
		return instance;
	}

	/* ************************************饼状图************************************ */
	public static final int[] rendererColors = {
			Color.parseColor("#0469ce") /* 你真聪明 */,
			Color.parseColor("#00BFFF") /* 太棒了 */,
			Color.parseColor("#13c113") /* 还不错 */,
			Color.parseColor("#f79f4c") /* 还需努力 */,
			Color.parseColor("#fc4949") /* 再加把劲 */,
			Color.parseColor("#A9A9A9") /* 暂无评价 */ };
	// 对应颜色下百分比
	public static final String[] percentLabels = { "60%", "20%", "10%", "5%",
			"5%" };
	/**
	 * Sum of the truncated percentages already given to earlier slices. It is reset to 0 at the
	 * start of each pie build and read to size the last slice.
	 */
	private int accumulatedPercent;// 累积百分比

	private DefaultRenderer pieChartRenderer;

	/**
	 * 生成饼状图
	 * 
	 * @param context
	 * @return
	 */
	public View createPieChartView(final Context context,
			final List<TeacherCommentBean.TeacherRemark> teacherRemark) {
		// Must run before slices are added: it replaces pieChartRenderer, whose renderer list has
		// to line up one to one with the slices added below.
		buildPieRenderers(teacherRemark);
		CategorySeries pieDataset = new CategorySeries("1234567890");
		String str = null;
		accumulatedPercent = 0;
		// With no remarks a single slice of 100 is shown. Its label stays hidden because
		// buildPieRenderers turns labels off for an empty list, and it gets the grey last color.
		if (teacherRemark.isEmpty()) {
			pieDataset.add(percentLabels[4], 100);
		} else {
			for (int i = 0; i < teacherRemark.size(); i++) {
				if (i != teacherRemark.size() - 1) {
					str = computePercent(teacherRemark.get(i)
							.getCountTeacherRemark(), teacherRemark.get(i)
							.getCountTeacherRemarkAll());
				}

				// 最后一项取剩余百分比，保证总和为100
				if ((i == teacherRemark.size() - 1) || teacherRemark.size() == 1) {
					pieDataset.add(100 - accumulatedPercent + "%",
							100 - accumulatedPercent);
				} else
					pieDataset.add(str + "%", Double.parseDouble(str));
			}
		}

		View chartView = ChartFactory.getPieChartView(context,
				pieDataset, pieChartRenderer);

		return chartView;
	}

	/**
	 * 计算百分比
	 */
	private String computePercent(int all, int zhanbi) {
		// Divides the first argument by the second as a percent and truncates it, so 7 of 20 gives
		// 35. The same truncated value is added to the running total and returned, so the label
		// and the slice value agree. A zero total gives NaN or infinity, which the int cast turns
		// into 0 or Integer.MAX_VALUE.
		double p = ((double) all / zhanbi) * 100;
		accumulatedPercent += (int) p;
		return String.valueOf((int) p);
	}

	/**
	 * 生成折线图
	 * 
	 * @param context
	 * @return
	 */
	private XYMultipleSeriesRenderer lineChartRenderer;
	private XYSeriesRenderer lineSeriesRenderer;

	public View createLineChartView(final Context context,
			final List<String> weekLabels, final Map<Integer, Double> doubleMap,final int mode) {
		// The label list needs at least twelve entries, because configureXLabels reads indexes 0
		// to 11. An empty list is filled with 1 to 12 in place, so the caller's list is changed.
		List<String> labels = fillMonthLabels(weekLabels);
		// Has to run before configureXLabels, which writes into the renderer created here.
		initLineRenderer(context);// 初始化渲染器
		configureXLabels(labels, doubleMap,mode);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// 构建数据
		XYSeries mSeries = new XYSeries("title", 0);
		// Plots exactly x = 1 to 12. A key missing from the map is drawn as 0, and keys outside 1
		// to 12 are ignored.
		for (int i = 1; i <= 12; i++) {
			if (doubleMap.containsKey(i)) {
				if(mode==1){
					mSeries.add(i, doubleMap.get(i));
				}else {
					mSeries.add(i, doubleMap.get(i));
				}
				
			} else {
				mSeries.add(i, 0);
			}
		}

		dataset.addSeries(mSeries);
		View mChartView = ChartFactory.getLineChartView(
				context, dataset, lineChartRenderer);
		return mChartView;
	}
	
	private List<String> fillMonthLabels(List<String> labels){
		if (labels.isEmpty()) {
			for (int i = 1; i <= 12; i++) {
				labels.add(String.valueOf(i));
			}
		}
		return labels;
	}

	private boolean configureXLabels(List<String> labels,Map<Integer, Double> doubleMap,int mode) {
		// Half a unit of padding keeps the points at x = 1 and x = 12 off the chart edges. The y
		// range of -10 to 100 lets zero values sit above the bottom axis.
		lineChartRenderer.setXAxisMin(0.5);
		lineChartRenderer.setXAxisMax(12.5);
		lineChartRenderer.setYAxisMax(100);
		lineChartRenderer.setYAxisMin(-10);
		computeMaxY(doubleMap);
		// Modes 1 and 2 label x = 1 to 12 with labels[0] to labels[11]. Any other mode adds no
		// text labels, and because numeric X labels are set to 0, the x axis then shows none.
		switch (mode) {
		case 1:
		{
			for (int i = 1; i <= 12; i++) {
				lineChartRenderer.addXTextLabel(i, labels.get(i-1));
			}
			
		  }  
		    break; 
		 case 2:
		 {
			 for (int i = 1; i <= 12; i++) {
					lineChartRenderer.addXTextLabel(i, labels.get(i-1));
				}
		 }
		     break; 
		}
		
		
		return false;
	}

	/**
	 * Builds fresh renderers on every call, so text labels from an earlier chart do not carry
	 * over. The one series renderer added here matches the one series built in
	 * createLineChartView.
	 */
	private void initLineRenderer(Context context) {
		lineChartRenderer = new XYMultipleSeriesRenderer();
		lineSeriesRenderer = new XYSeriesRenderer();
		lineSeriesRenderer
				.setColor(context.getResources().getColor(R.color.orange)); // 点的颜色
		lineSeriesRenderer.setPointStyle(PointStyle.CIRCLE); // 点的形状
		lineSeriesRenderer.setFillPoints(true);
		lineSeriesRenderer.setDisplayChartValues(true); //折现点上是否显示值
		lineSeriesRenderer.setChartValuesTextSize(20f);  //设置数值文字的大小
		lineSeriesRenderer.setDisplayChartValuesDistance(20); // 设置文字距离点的距离
		lineChartRenderer.addSeriesRenderer(lineSeriesRenderer);
		lineChartRenderer.setPointSize(5f); // 设置点的大小(图上显示的点的大小)
		lineChartRenderer.setChartTitle(""); // 标题名
		lineChartRenderer.setChartTitleTextSize(20); // 标题字的大小

		lineChartRenderer.setAxisTitleTextSize(20);
		lineChartRenderer.setAxesColor(Color.LTGRAY);

		lineChartRenderer.setXLabelsAlign(Paint.Align.CENTER);// X轴刻度对齐方式
		lineChartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 0 turns off numeric X tick labels, so only the text labels added in configureXLabels
		// appear.
		lineChartRenderer.setXLabels(0); // 设置X轴显示的刻度值个数
		lineChartRenderer.setYLabels(10); // 设置Y轴显示的刻度值个数(显示在Y轴上的说明文字的个数)

		lineChartRenderer.setShowLegend(false); // 不显示图例

		lineChartRenderer.setZoomButtonsVisible(false);
		lineChartRenderer.setZoomEnabled(false, false);
		lineChartRenderer.setClickEnabled(false); // 禁用图标上的点击事件
		lineChartRenderer.setPanEnabled(false); // 设置是否可以拖动

		lineChartRenderer.setLabelsTextSize(20f);
		lineChartRenderer.setXLabelsColor(Color.BLACK);
		lineChartRenderer.setLabelsColor(Color.BLACK);

		lineChartRenderer.setShowGrid(true);
		// Alpha 00 makes the area around the plot fully transparent.
		lineChartRenderer.setMarginsColor(Color.parseColor("#00FFFFFF"));

		// AChartEngine reads these as top, left, bottom, right, which leaves room at the left for
		// the Y labels.
		lineChartRenderer.setMargins(new int[] { 40, 40, 0, 0 });
	}
	
	/**
	 * Reads the values at integer keys 0 up to size-1 and keeps the largest. An exception while
	 * reading, such as unboxing the null of an absent key, is printed and the maximum found so far
	 * is kept. Returns that maximum times 100.
	 */
	private double computeMaxY(Map<Integer, Double> doubleMap){
		double max = 0;
		try {
			
			for (int i = 0; i < doubleMap.size(); i++) {
				max = Math.max(max, doubleMap.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return max*100;
	}

	/**
	 * Adds one SimpleSeriesRenderer per remark in list order, so renderer i colors slice i. The
	 * five fixed remark strings map to rendererColors 0 to 4 in the order they are tested, and any
	 * other text gets index 5.
	 */
	private void buildPieRenderers(List<TeacherCommentBean.TeacherRemark> teacherRemark) {

		pieChartRenderer = new DefaultRenderer();

		if (!teacherRemark.isEmpty()) {
			for (TeacherCommentBean.TeacherRemark tr : teacherRemark) {
				if (tr.getTeacherRemark().equals("\u4f60\u771f\u806a\u660e")) {
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					r.setColor(rendererColors[0]);
					pieChartRenderer.addSeriesRenderer(r);

				} else if (tr.getTeacherRemark().equals("\u592a\u68d2\u4e86")) {
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					r.setColor(rendererColors[1]);
					pieChartRenderer.addSeriesRenderer(r);

				} else if (tr.getTeacherRemark().equals("\u8fd8\u4e0d\u9519")) {
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					r.setColor(rendererColors[2]);
					pieChartRenderer.addSeriesRenderer(r);

				} else if (tr.getTeacherRemark().equals("\u8fd8\u9700\u52aa\u529b")) {
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					r.setColor(rendererColors[3]);
					pieChartRenderer.addSeriesRenderer(r);

				} else if (tr.getTeacherRemark().equals("\u518d\u52a0\u628a\u52b2")) {
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					r.setColor(rendererColors[4]);
					pieChartRenderer.addSeriesRenderer(r);

				} else {
					SimpleSeriesRenderer r = new SimpleSeriesRenderer();
					r.setColor(rendererColors[5]);
					pieChartRenderer.addSeriesRenderer(r);
				}
			}

			pieChartRenderer.setShowLabels(true);// 显示标签
		} else {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(rendererColors[5]);
			pieChartRenderer.addSeriesRenderer(r);

			pieChartRenderer.setShowLabels(false);
		}

		pieChartRenderer.setZoomEnabled(false);
		pieChartRenderer.setZoomButtonsVisible(false);
		// AChartEngine measures angles clockwise from three o'clock, so -90 starts the first slice
		// at the top.
		pieChartRenderer.setStartAngle(-90);// 饼图初始角度
		pieChartRenderer.setShowLegend(false);// 不显示图例
		pieChartRenderer.setPanEnabled(false); // 设置不可拖动
		pieChartRenderer.setClickEnabled(false);// 设置不可点击
		pieChartRenderer.setDisplayValues(false);// 不显示数值
		pieChartRenderer.setLabelsTextSize(20f);
		pieChartRenderer.setLabelsColor(Color.BLACK);

		pieChartRenderer.setMargins(new int[] { 0, 0, 0, 0 });
	}

	private static final String[] weekLabels = { "前五周", "前四周", "前三周", "前二周",
			"前一周", "当前周" };
}
