// Stand-in for Google Mobile Ads' AdView (an AAR from Google's repository, not reachable here): a
// banner view; see BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
