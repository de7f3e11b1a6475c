// The Minovik mediation SDK (the project's own mediation): the common type of its ad listeners.
package com.minovik.sdk.ad;

public interface AbstractAdListener {
}
