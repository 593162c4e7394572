package com.elvitix.hlkradartool.curve;

import java.util.List;

/**
 * The chart models the screens draw. Each series reads the caller's list, so a model drawn again
 * shows the list as it is then (until aa_onlyRefreshTheChartDataWithChartOptionsSeriesArray gives
 * a series its own data).
 */
public class BasicChartComposer {
    private static final String RED = "#E53935";
    private static final String BLUE = "#1E88E5";
    private static final String ORANGE = "#FB8C00";
    private static final String GREEN = "#43A047";
    private static final String PURPLE = "#8E24AA";

    private static AASeriesElement series(String name, String color, List<? extends Number> data) {
        // data(List) keeps the caller's list itself, so changes made to it later show the next
        // time the model is drawn.
        return new AASeriesElement().name(name).color(color).data(data);
    }

    private static AAChartModel model(String type, AASeriesElement... series) {
        return new AAChartModel().chartType(type).series(series);
    }

    /** Motion chart: [0] the gates' energy (target), [1] their sensitivity. */
    public static AAChartModel configureLineChartAndSplineChartStyle(String type, List<? extends Number> target,
            List<? extends Number> sensitivity, String targetName, String sensitivityName) {
        // Target in red here and in blue in the static chart; sensitivity is orange in both.
        return model(type, series(targetName, RED, target), series(sensitivityName, ORANGE, sensitivity));
    }

    /** Static chart: [0] the gates' energy (target), [1] their sensitivity. */
    public static AAChartModel configureLineChartAndSplineChartStyle2(String type, List<? extends Number> target,
            List<? extends Number> sensitivity, String targetName, String sensitivityName) {
        return model(type, series(targetName, BLUE, target), series(sensitivityName, ORANGE, sensitivity));
    }

    /** A history of one value (one point per report). */
    public static AAChartModel configureLineChartAndSplineChartStyle3(String type, List<? extends Number> data, String name) {
        return model(type, series(name, GREEN, data));
    }

    /**
     * The gates' thresholds: [0] drawn (callers refresh it), [1] the thresholds themselves, not
     * drawn, which callers read back with getSeries()[1].getData().
     */
    public static AAChartModel configureLineChartAndSplineChartStyle4(String type, List<? extends Number> thresholds, String name) {
        // Both series read the same list. Refreshing replaces only series [0]'s data, so the
        // hidden series [1] still returns the thresholds.
        AASeriesElement kept = series(name, PURPLE, thresholds);
        kept.visible = false;
        return model(type, series(name, PURPLE, thresholds), kept);
    }

    /** One series of per-gate values. */
    public static AAChartModel configureLineChartAndSplineChartStyleSingleGenericParam(String type, List<? extends Number> data, String name) {
        return model(type, series(name, RED, data));
    }

    /** Two series compared, in red and blue. */
    public static AAChartModel configureLineChartAndSplineChartStyleDoubleGenericParam(String type, List<? extends Number> data1,
            List<? extends Number> data2, String name1, String name2) {
        // Same as the overload below, with red for the first series and blue for the second.
        return configureLineChartAndSplineChartStyleDoubleGenericParam(type, data1, data2, name1, name2, RED, BLUE);
    }

    /** Two series compared, in the given colours ("#RRGGBB"). */
    public static AAChartModel configureLineChartAndSplineChartStyleDoubleGenericParam(String type, List<? extends Number> data1,
            List<? extends Number> data2, String name1, String name2, String color1, String color2) {
        return model(type, series(name1, color1, data1), series(name2, color2, data2));
    }
}
