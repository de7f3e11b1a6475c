// Stand-in for the Minovik mediation SDK (not served): the common type of its ad listeners.
package com.minovik.sdk.ad;

public interface AbstractAdListener {
}
