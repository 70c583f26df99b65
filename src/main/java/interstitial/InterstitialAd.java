package interstitial;

/**
 * An interstitial ad that can be given to AdController at construction. The launcher gives none.
 */
public interface InterstitialAd {
}
