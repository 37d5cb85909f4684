// Stands in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer). The chart view is a plain
// View that draws nothing, so renderer settings are accepted and not kept.
package org.achartengine.renderer;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    public void setXAxisMin(double min) {
    }

    public void setXAxisMax(double max) {
    }

    public void setYAxisMin(double min) {
    }

    public void setYAxisMax(double max) {
    }

    public void addXTextLabel(double x, String text) {
    }

    public void setXLabels(int labels) {
    }

    public void setYLabels(int labels) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setPointSize(float size) {
    }

    public void setMarginsColor(int color) {
    }

    public void setZoomEnabled(boolean xEnabled, boolean yEnabled) {
    }
}
