package com.elvitix.hlkradartool.curve;

/**
 * What an AAChartView draws: the chart type ("line", "spline" or "column"), the series, and
 * whether touching the chart picks a point.
 */
public class AAChartModel {
    /**
     * AAChartView draws any type other than "column" or "spline" as a line.
     */
    public String chartType = "line";
    boolean touchEventEnabled = true;
    /**
     * Empty by default, so a model drawn without series shows only its axes.
     */
    private AASeriesElement[] series = new AASeriesElement[0];

    public AAChartModel chartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    public AAChartModel touchEventEnabled(boolean touchEventEnabled) {
        this.touchEventEnabled = touchEventEnabled;
        return this;
    }

    public AAChartModel series(AASeriesElement[] series) {
        this.series = series;
        return this;
    }

    public AASeriesElement[] getSeries() {
        return series;
    }
}
