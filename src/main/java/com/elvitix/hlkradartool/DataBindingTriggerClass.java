/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.elvitix.hlkradartool;

public class DataBindingTriggerClass {
}
