// Stand-in for Yandex Mobile Ads' ImpressionData (an AAR, which Maven cannot put on a class path).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
