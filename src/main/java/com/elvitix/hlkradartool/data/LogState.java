package com.elvitix.hlkradartool.data;

/** The state of one step of a firmware upgrade. */
public enum LogState {
    /**
     * The declaration order sets each constant's ordinal, so reordering changes any compared
     * ordinal.
     */
    LogStateSuccess, LogStateProgress, LogStateDoing, LogStateFail
}
