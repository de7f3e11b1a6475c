/*
 * Builds Handlers whose messages are asynchronous when requested, choosing the mechanism by API
 * level through reflection. On P and above, the static Handler.createAsync is invoked. Below P,
 * the three-argument constructor with an async flag is tried, and a plain Handler is used if that
 * constructor is missing. The companion init builds one HandlerContext on the main looper the
 * first time the companion is touched, discarding both the result and any failure.
 */
package app.core2

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.android.HandlerContext

class HandlerFactory {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        /**
         * 创建一个Handler实例
         *
         * @param looper Looper实例
         * @param async 是否异步
         */
        @JvmStatic
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun createHandler(looper: Looper, async: Boolean): Handler {
            if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Exceptions from this reflective call are not caught here and reach the
                    // caller, as the Throws list declares.
                    Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                        .invoke(null, looper) as Handler
                } else {
                    try {
                        Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        ).newInstance(looper, null, true)
                    } catch (ignored: NoSuchMethodException) {
                        Handler(looper)
                    }
                }
            } else {
                return Handler(looper)
            }
        }

        init {
            // 为主线程创建HandlerContext，失败时忽略
            kotlin.runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
        }
    }


}
