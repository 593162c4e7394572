/*
 * Public-field holder for one log record like LogList2401FBean but with integer lists only;
 * distanceValue and finalLog start as empty strings, not null.
 */
package com.elvitix.hlkradartool.dao;

import java.util.List;

public class LogList2410Bean {
    public String timeStr;
    public String logStr;

    public List<Integer> sportValueList;
    public List<Integer> sportNumList;
    public List<Integer> sportPowerList;
    public List<Integer> staticValueList;
    public List<Integer> staticNumList;
    public List<Integer> staticPowerList;
    public String distanceValue = "";
    public String finalLog = ""; //显示的消息内容
}
