/*
 * Describes this adapter to the mediation side with a fixed adapter version, the network name
 * "bigoads" and the Bigo SDK version from the version provider.
 */
package com.yandex.mobile.ads.mediation.base

class BigoAdsAdapterInfoProvider(
    private val versionProvider: BigoAdsVersionProvider = BigoAdsVersionProvider(),
) {

    companion object {
        private const val MEDIATION_NETWORK = "bigoads"
    }

    fun getAdapterInfo() = MediatedAdapterInfo.Builder()
        .setAdapterVersion("2.9.0.2")
        .setNetworkName(MEDIATION_NETWORK)
        .setNetworkSdkVersion(versionProvider.getVersion())
        .build()
}
