// Stand-in for Google Mobile Ads' RequestConfiguration (an AAR from Google's repository, not
// reachable here). With no ad network, test device ids change nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
