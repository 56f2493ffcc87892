// Stand-in for Google Mobile Ads' NativeAd (play-services-ads isn't served here). The ad service
// is not rebuilt, so no NativeAd is ever loaded; the type exists for the ad rows' signatures.
package com.google.android.gms.ads.nativead

abstract class NativeAd
