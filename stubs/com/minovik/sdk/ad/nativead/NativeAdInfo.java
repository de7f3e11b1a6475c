// Stand-in for the Minovik mediation SDK (not served): the description of a native ad.
package com.minovik.sdk.ad.nativead;

public class NativeAdInfo {
}
