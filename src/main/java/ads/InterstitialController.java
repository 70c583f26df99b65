package ads;

/**
 * An interstitial ad as the Platform hands it out. AdController supplies none.
 */
public interface InterstitialController {
}
