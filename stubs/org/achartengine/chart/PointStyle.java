// Stands in for AChartEngine's PointStyle (org.achartengine.chart): the shape of a line chart's points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
