// Stand-in for the AdMob mediation adapter class (an AAR from Google's repository, not reachable
// here): only its class names the network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
