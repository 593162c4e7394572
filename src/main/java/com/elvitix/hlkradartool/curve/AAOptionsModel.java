package com.elvitix.hlkradartool.curve;

/**
 * Holder of the option types a chart is built from. AADataElement is one point of a series.
 */
public class AAOptionsModel {

    /**
     * One point of a series: its y value (null leaves a gap in the line).
     */
    public static class AADataElement {
        Float y;

        /**
         * Returns this so calls can chain. Taking a float, it can never set the point back to
         * null.
         */
        public AADataElement y(float y) {
            this.y = y;
            return this;
        }
    }
}
