package com.elvitix.hlkradartool.data;

/** One step of a firmware upgrade as the step list shows it: its state, text and progress (-1: none). */
public class LogModel {
    public LogState state;
    public String message;
    public int iProgress;

    public LogModel(LogState state, String message, int iProgress) {
        this.state = state;
        this.message = message;
        this.iProgress = iProgress;
    }

    /**
     * Only the message has a getter; state and progress are read as fields.
     */
    public String getMessage() {
        return message;
    }
}
