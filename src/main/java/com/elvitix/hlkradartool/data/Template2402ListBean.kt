/*
 * Wraps an ordered list of Template2402Bean templates as one object.
 */
package com.elvitix.hlkradartool.data

data class Template2402ListBean(
    var beanList: ArrayList<Template2402Bean>
)
