package com.elvitix.hlkradartool.tool.ota.ble.model;

/** One advertisement as BleManager's scan reports it (the app scans through DemoApplication instead). */
public class BleScanInfo {
}
