package com.elvitix.hlkradartool.callback

/** Told when the zone box with the given key has been moved or resized by hand. */
interface DrawViewCallback {
    fun moveCallback(key: Int)
}
