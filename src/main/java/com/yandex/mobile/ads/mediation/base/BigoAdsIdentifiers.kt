/*
 * Pairs the Bigo app id and slot id that a request needs, as a data class whose equality and
 * printed form cover both.
 */
package com.yandex.mobile.ads.mediation.base

data class BigoAdsIdentifiers(
    val appId: String,
    val slotId: String,
)
