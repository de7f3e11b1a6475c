package res.download2

import android.content.Context
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.res.component.ResComponent
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

class ResDownloadCallable(
    private val resComponent: ResComponent?,
    private val context: Context?,
    private val resName: String?,
    private val entry: Map.Entry<*, *>?,
    private val index: Int,
    private val callback: IMultiDownloadCallback?,
    private val stateRef: Ref.ObjectRef<*>?,
    private val messageRef: Ref.ObjectRef<*>?
) : Callable<Any?> {

    override fun call(): Any? {
        // Hands all captured arguments unchanged to ResComponent.downloadEntry, so the download work runs on
        // whichever executor submits this Callable.
        return ResComponent.downloadEntry(resComponent, context, resName, entry, index, callback, stateRef, messageRef)
    }


}
