/*
 * Public-field record of target state, motion and static distances and values, their value lists,
 * and display text that starts null.
 */
package com.elvitix.hlkradartool.dao;

import java.util.List;

public class LogList2412Bean {
    public String timeStr;
    public String logStr;
    public String targetState;
    public int sportDistance;
    public int staticDistance;
    public int sportValue;
    public int staticValue;

    public List<Integer>  sportValueList;
    public List<Integer>  staticValueList;

    public String finalLog ; //显示的消息内容
}
