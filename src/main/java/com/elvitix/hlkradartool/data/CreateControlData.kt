package com.elvitix.hlkradartool.data

/** Builds the command frames the screens write to the modules, as hex text. */
class CreateControlData {
    companion object {
    }
}
