// Stand-in for Yandex Mobile Ads' ImpressionData (an AAR from Yandex's repository, not reachable
// here).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
