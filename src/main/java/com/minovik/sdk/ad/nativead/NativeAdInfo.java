// The Minovik mediation SDK (the project's own mediation): the description of a native ad.
package com.minovik.sdk.ad.nativead;

public class NativeAdInfo {
}
