// Stand-in for Google Mobile Ads' AdRequest (an AAR from Google's repository, not reachable here).
// With no ad network, a request carries nothing anyone reads.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores both arguments here, while the SDK's builder stores the extras in the request it
         * builds.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
