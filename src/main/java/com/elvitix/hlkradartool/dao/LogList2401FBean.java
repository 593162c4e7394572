/*
 * Public-field holder for one log record: time and raw text, fan and warm-breeze flags, and
 * parallel motion and static lists of values, counts and powers, with values and powers as Double.
 * It also carries a distance text and the text shown.
 */
package com.elvitix.hlkradartool.dao;

import java.util.List;

public class LogList2401FBean {
    public String timeStr;
    public String logStr;

    public boolean fanState;

    public boolean warmBreezeState;

    public List<Double> sportValueList;
    public List<Integer> sportNumList;
    public List<Double> sportPowerList;
    public List<Double> staticValueList;
    public List<Integer> staticNumList;
    public List<Double> staticPowerList;
    public String distanceValue = "";
    public String finalLog; //显示的消息内容
    public static final String FAN_TYPE = "FAN_TYPE";
    public static final String BODY_TYPE = "BODY_TYPE";
    public String dataType; //FAN_TYPE 或 BODY_TYPE
}
