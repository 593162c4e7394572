package com.elvitix.hlkradartool.util.auto_test;

import com.elvitix.hlkradartool.tool.IOtaContract;

/** The automatic test run: the upgrade presenter in use and the task that runs now (none when no test runs). */
public class AutoTestTaskManager {
    private static final AutoTestTaskManager instance = new AutoTestTaskManager();
    public IOtaContract.IOtaPresenter otaPresenter;
    public TestTask currentTestTask;

    public static AutoTestTaskManager getInstance() {
        return instance;
    }
}
