package com.elvitix.hlkradartool.data

/**
 * EventBus message with what a module sent. iCode: 0 = pushed data frame, 1 = ack of a set command,
 * 2 = reply to a query. strParam: the reply's command word + "01"; blParam: success.
 */
class ReceiveInfo(
    var strMac: String = "",
    var iCode: Int = 0,
    var blParam: Boolean = false,
    var strParam: String = "",
    var strParamLog: String = "",
    var dataParam: String = "",
    var iParam: Int = 0,
    var key: Int = 0
)
