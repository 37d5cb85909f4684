// Stands in for AChartEngine's ChartFactory (org.achartengine): no chart is drawn in this build; each chart is a
// plain View in the layout, holding its dataset as its tag.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static View getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return chart(context, dataset);
    }

    public static View getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return chart(context, dataset);
    }

    private static View chart(Context context, Object dataset) {
        View chart = new View(context);
        chart.setTag(dataset);
        return chart;
    }
}
