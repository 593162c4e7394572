package com.elvitix.hlkradartool.curve;

import java.util.List;

/**
 * One series of a chart: its name (shown in the legend), its colour ("#RRGGBB") and its data.
 * Data items are numbers or AAOptionsModel.AADataElement points; a null item leaves a gap.
 */
public class AASeriesElement {
    String name;
    String color;
    /** A series kept in the model for its values only is not drawn. */
    boolean visible = true;
    private Object[] data = new Object[0];
    /** Set by BasicChartComposer: the caller's list, read each time the data is asked for. */
    private List<?> list;

    public AASeriesElement name(String name) {
        this.name = name;
        return this;
    }

    public AASeriesElement color(String color) {
        this.color = color;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        // Drops any list set earlier; otherwise getData would go on returning the list and ignore
        // this array.
        this.list = null;
        return this;
    }

    AASeriesElement data(List<?> list) {
        this.list = list;
        return this;
    }

    public Object[] getData() {
        // A set list wins over the array. toArray builds a new array on each call, holding the
        // list's values at that moment.
        return list != null ? list.toArray() : data;
    }
}
