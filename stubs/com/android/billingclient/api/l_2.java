// Stand-in for Play Billing's product details class under its minified name l_2 (the billing
// library is an AAR from Google's repository, not reachable here). a() gives the one-time purchase
// offer, whose a() gives the formatted price.
package com.android.billingclient.api;

public abstract class l_2 {
    public abstract Offer a();

    public interface Offer {
        String a();
    }
}
