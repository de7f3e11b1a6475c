package com.calnonex.component.base.component.music

import android.os.Parcelable

/**
 * The music of a story template.
 */
interface IMusicConfig : Parcelable
