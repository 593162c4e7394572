package com.elvitix.hlkradartool.data

/** What a module's advertisement says it supports. */
enum class BleDevType {
    /**
     * ordinal() follows this order, so reordering entries changes the values it returns.
     */
    No_Receive_Old,
    Haved_Ver_No_CheckPwd_No_Upgrade_Haved_SPI
}
