package com.elvitix.hlkradartool.curve;

/**
 * The point a finger is over on a chart, handed to AAChartViewCallBack.chartViewMoveOverEventMessage:
 * the series name, the point index along the x axis and its y value.
 */
public class AAMoveOverEventMessageModel {
    public String name;
    public int index;
    /**
     * A Float object rather than a float, so it can be null.
     */
    public Float y;
}
