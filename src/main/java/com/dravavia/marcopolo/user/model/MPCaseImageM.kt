/*
 * Pairs an image path with a nullable product type that has no default.
 */
package com.dravavia.marcopolo.user.model

data class MPCaseImageM(
    var path: String = "",
    var proType: MPTotalProTypeM.TypeM?
)
