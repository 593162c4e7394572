/*
 * Declares an empty class with no constructor parameters, members or behaviour.
 */
package com.elvitix.hlkradartool.util.ymodem.ld2460

class LD2460YModemPresenter
