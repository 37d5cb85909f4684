// Stands in for AChartEngine's ChartFactory (org.achartengine): no chart is drawn in this build; each chart is a
// plain View in the layout.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static View getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new View(context);
    }

    public static View getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new View(context);
    }
}
