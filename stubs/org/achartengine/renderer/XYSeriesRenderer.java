// Stands in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer). The chart view is a plain View
// that draws nothing, so renderer settings are accepted and not kept.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void setDisplayChartValuesDistance(int distance) {
    }
}
