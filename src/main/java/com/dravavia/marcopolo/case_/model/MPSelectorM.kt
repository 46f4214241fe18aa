/*
 * Holds one selectable option: its display title, value and selected flag.
 */
package com.dravavia.marcopolo.case_.model

data class MPSelectorM(
        var title: String,
        var value: String,
        var isSelected: Boolean = false
)
