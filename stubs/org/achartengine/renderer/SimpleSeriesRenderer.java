// Stands in for AChartEngine's SimpleSeriesRenderer (org.achartengine.renderer). The chart view is a plain View
// that draws nothing, so renderer settings are accepted and not kept.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    public void setColor(int color) {
    }

    public void setDisplayChartValues(boolean display) {
    }

    public void setChartValuesTextSize(float size) {
    }
}
