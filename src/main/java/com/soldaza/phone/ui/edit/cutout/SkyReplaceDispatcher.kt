package com.soldaza.phone.ui.edit.cutout

import android.os.Handler
import android.os.Looper
import app.log.LogDispatcher
import app.media3.EditorManager
import chromakey.SkyReplaceRequest
import com.cydalin.mid.media.MediaClip
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the sky replacements of the clips one at a time. A clip (by mid) has at most one pending
 * request; a new one for the same clip replaces it. When a request finishes, the clip's committed
 * sky path becomes the request's sky and its temporary path is cleared; the listeners hear of the
 * start, the ready path and the completion, on the main thread.
 */
class SkyReplaceDispatcher private constructor() {

    interface Listener {
        fun onStartReplace(clipId: Int)
        fun onProgress(mid: Int, progress: Int)
        fun onSkyPathReady(mid: Int, clipId: Int, skyPath: String)
        fun onReplaceComplete(mid: Int, clipId: Int, result: Int, skyPath: String)
    }

    /** The clip id the cutout panel works on; -1 while the sky replace page is shown. */
    var index: Int = -1

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val pending = LinkedHashMap<Int, SkyReplaceRequest>()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var nextId = 0

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun isReplacing(): Boolean = pending.isNotEmpty()

    fun submit(request: SkyReplaceRequest) {
        synchronized(this) {
            if (request.id == -1) request.id = nextId++
            pending[request.mid] = request
        }
        LogDispatcher.debug(TAG, "submit(), mid: ${request.mid}, id: ${request.id}, sky: ${request.skyPath}")
        LiveEventBus.get(EVENT_PROGRESS, Boolean::class.java).post(true)
        listeners.forEach { it.onStartReplace(request.mid) }
        executor.execute { run(request) }
    }

    /** The clip was copied or replaced: its pending request follows it to the new mid. */
    @Synchronized
    fun updateMid(oldMid: Int, newMid: Int) {
        val request = pending.remove(oldMid) ?: return
        val moved = SkyReplaceRequest(newMid, request.sourcePath, request.skyPath, request.isImage)
        moved.id = request.id
        pending[newMid] = moved
    }

    /** Drops the pending request of the clip; its listeners hear a completion with result -1. */
    fun cancelSkyReplace(mid: Int, clipId: Int) {
        val removed = synchronized(this) { pending.remove(mid) } ?: return
        finish(removed, clipId, -1, "")
    }

    private fun run(request: SkyReplaceRequest) {
        // The picture work itself is the engine's: it renders the clip with the sky path set on it.
        listeners.forEach { mainHandler.post { it.onProgress(request.mid, 100) } }
        mainHandler.post {
            val current = synchronized(this) { pending.values.firstOrNull { it.id == request.id } }
            // A later request or a cancel makes this one stale; a move to another mid does not.
            if (current == null || current.skyPath != request.skyPath) return@post
            synchronized(this) { pending.remove(current.mid) }
            val clip = EditorManager.getEditManager().getClipById(current.mid)
            if (clip is MediaClip) {
                clip.getSkyReplaceInfo()?.let {
                    it.setSkyReplacePath(request.skyPath)
                    it.setSkyReplacePathTemp("")
                }
            }
            listeners.forEach { it.onSkyPathReady(current.mid, current.mid, current.skyPath) }
            finish(current, current.mid, 0, current.skyPath)
        }
    }

    private fun finish(request: SkyReplaceRequest, clipId: Int, result: Int, skyPath: String) {
        val post = Runnable {
            listeners.forEach { it.onReplaceComplete(request.mid, clipId, result, skyPath) }
            LiveEventBus.get(EVENT_PROGRESS, Boolean::class.java).post(isReplacing())
        }
        if (Looper.myLooper() == Looper.getMainLooper()) post.run() else mainHandler.post(post)
    }

    companion object {
        private const val TAG = "SkyReplaceDispatcher"
        private const val EVENT_PROGRESS = "event_sky_replace_progress"

        @JvmField
        val INSTANCE: Companion = this

        val instance: SkyReplaceDispatcher by lazy { SkyReplaceDispatcher() }

        val skyReplaceInstance: SkyReplaceDispatcher
            get() = instance

        fun instance(): SkyReplaceDispatcher = instance
    }
}
