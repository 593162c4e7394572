package com.elvitix.hlkradartool.util.auto_test;

/** One task of an automatic test run; a task that implements IOtaContract.IOtaView also hears the upgrade's events. */
public interface TestTask {
}
