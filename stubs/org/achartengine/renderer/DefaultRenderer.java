// Stands in for AChartEngine's DefaultRenderer (org.achartengine.renderer). The chart view is a plain View
// that draws nothing, so renderer settings are accepted and not kept.
package org.achartengine.renderer;

public class DefaultRenderer {

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
    }

    public void setChartTitle(String title) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setAxesColor(int color) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setLabelsColor(int color) {
    }

    public void setShowLabels(boolean show) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setShowGrid(boolean show) {
    }

    public void setDisplayValues(boolean display) {
    }

    public void setStartAngle(float angle) {
    }

    public void setMargins(int[] margins) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
