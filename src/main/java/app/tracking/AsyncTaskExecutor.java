/*
 * Fans tracking calls out to the five listeners held by ListenerRegistry. Lifecycle calls
 * (dispatchOnStart, dispatchOnResume, dispatchOnStop) run on the caller's thread. Event calls are
 * wrapped in Runnables and handed to a shared, bounded ThreadPoolExecutor built once during class
 * initialization. Callers go through the static Companion instance: trackEvent and
 * trackEventWithParams send to every slot, while the dispatch methods take one boolean per slot to
 * choose which listeners receive the event. Each Runnable fetches its listener from the registry
 * when it runs, not when it is queued.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public final class AsyncTaskExecutor {

    /**
     * CPU_COUNT is read once at class initialization, and MAX_POOL_SIZE is two threads per
     * processor plus one. Eight processors give 17 and one processor gives 3, which stays at or
     * above the smallest core size of 2, so the ThreadPoolExecutor constructor accepts the pair.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();    public static final int  MAX_POOL_SIZE         = CPU_COUNT * 2 + 1;
    /**
     * Same capacity as the LinkedBlockingQueue built in the static block. Tasks beyond the core
     * threads wait there, and the pool grows toward MAX_POOL_SIZE only once all 1024 slots are
     * taken.
     */
    public static final int  QUEUE_CAPACITY        = 1024;
    public static final int  CORE_POOL_SIZE;
    /**
     * Idle threads above the core count exit after this many seconds, since the static block pairs
     * it with TimeUnit.SECONDS.
     */
    private static final long KEEP_ALIVE_TIME       = 1;
    public static       BlockingQueue<Runnable> workQueue;
    public static final ThreadFactory THREAD_FACTORY;
    /**
     * Shared pool behind Facade.execute. It is public and non-final, so replacing it changes where
     * later event tasks run, and setting it to null makes execute throw.
     */
    public static Executor executor;

    /**
     * Has no fields and reads listeners from ListenerRegistry on each call, so a listener assigned
     * to the registry takes effect on the next dispatch.
     */
    public static final class Facade{
        /**
         * Calls onStart on each slot synchronously, in the order event, push, ad, crash,
         * analytics. An exception from one listener propagates out of this method and the
         * remaining slots are skipped.
         */
        public final void dispatchOnStart(Activity activity){
                         if (ListenerRegistry.Companion.getInstance().getEventListener() !=null ){
                             EventListener eventListener=ListenerRegistry.Companion.getInstance().getEventListener();
                             Intrinsics.checkNotNull(eventListener);
                             eventListener.onStart(activity);

                         }
            if (ListenerRegistry.Companion.getInstance().getPushListener() !=null ){
                PushListener pushListener=ListenerRegistry.Companion.getInstance().getPushListener();
                Intrinsics.checkNotNull(pushListener);
                pushListener.onStart(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getAdListener() !=null ){
                AdListener adListener=ListenerRegistry.Companion.getInstance().getAdListener();
                Intrinsics.checkNotNull(adListener);
                adListener.onStart(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getCrashListener() !=null ){
                CrashListener crashListener=ListenerRegistry.Companion.getInstance().getCrashListener();
                Intrinsics.checkNotNull(crashListener);
                crashListener.onStart(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getAnalyticsListener() !=null ){
                AnalyticsListener analyticsListener=ListenerRegistry.Companion.getInstance().getAnalyticsListener();
                Intrinsics.checkNotNull(analyticsListener);
                analyticsListener.onStart(activity);

            }

        }


        /**
         * Enables all five slots, so each listener gets its own task on the pool.
         */
        public final void trackEvent(Context context, String eventId) {
            dispatchEvent(context, eventId, true, true, true, true, true);
        }
        /**
         * Rejects a null map up front, then fans out to all five slots.
         */
        public final void trackEventWithParams(Context context, String eventId, Map<? extends String, ? extends String> params) {
            Intrinsics.checkNotNullParameter(params, "params");
            dispatchEventWithParams(context,eventId,params,true,true,true,true,true);
        }

        /**
         * Flags select slots by position: b is event, b1 push, b2 ad, b3 crash and b4 analytics.
         * Tasks are queued in the order event, push, ad, analytics, crash, but with several pool
         * threads they may run in any order.
         */
        public final void dispatchEventWithParams(Context context, String eventId, Map<? extends String, ? extends String> params, boolean b, boolean b1, boolean b2, boolean b3, boolean b4) {
            Intrinsics.checkNotNullParameter(params, "params");

            // ConcurrentHashMap rejects null keys and values, so drop such entries first
            for (Iterator<? extends Map.Entry<? extends String, ? extends String>> iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
                final Map.Entry<? extends String, ? extends String> stringStringEntry = iterator.next();
                // Removal goes through the caller's own iterator, so the caller's map loses these
                // entries. A map whose iterator does not support removal throws
                // UnsupportedOperationException here when it holds such an entry.
                if (stringStringEntry.getKey() == null || stringStringEntry.getValue() == null) {
                    iterator.remove();
                }
            }

            // One snapshot is shared by every task below, so later changes to params do not reach
            // the listeners. Example: {a=1, b=null} arrives at each listener as {a=1}.
            final Map<String, String> map = new ConcurrentHashMap<String, String>(params);


            // The registry getter fills an empty slot with a default, so this test passes and the
            // flag decides whether the task is queued.
            if (ListenerRegistry.Companion.getInstance().getEventListener() !=null && b){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        // The listener is fetched again at run time, so one assigned to the
                        // registry after queuing but before running is the one that receives the
                        // event.
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getEventListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEventWithParams(context,eventId,map);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getPushListener() !=null && b1){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getPushListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEventWithParams(context,eventId,map);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getAdListener() !=null && b2){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getAdListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEventWithParams(context,eventId,map);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getAnalyticsListener() !=null && b4){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getAnalyticsListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEventWithParams(context,eventId,map);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getCrashListener() !=null && b3){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getCrashListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEventWithParams(context,eventId,map);

                    }
                });

            }
        }
        /**
         * Does the same fan-out as dispatchEventWithParams, without a map. flag1 to flag5 map to
         * event, push, ad, crash and analytics, matching that method's b to b4. If the queue is
         * full and MAX_POOL_SIZE threads are busy, a task is discarded silently, so some listeners
         * can get an event that others miss.
         */
        public final void dispatchEvent(Context context, String eventId, boolean  flag1, boolean flag2, boolean flag3, boolean flag4,boolean flag5) {

            if (ListenerRegistry.Companion.getInstance().getEventListener() !=null  && flag1){
                execute(new Runnable() {

                   @Override
                   public final void run() {

                       EventListener eventListener=ListenerRegistry.Companion.getInstance().getEventListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEvent(context,eventId);

                   }
               });

            }
            if (ListenerRegistry.Companion.getInstance().getPushListener() !=null && flag2){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getPushListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEvent(context,eventId);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getAdListener() !=null && flag3){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getAdListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEvent(context,eventId);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getCrashListener() !=null && flag4){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getCrashListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEvent(context,eventId);

                    }
                });

            }
            if (ListenerRegistry.Companion.getInstance().getAnalyticsListener() !=null && flag5){
                execute(new Runnable() {
                    @Override
                    public final void run() {
                        EventListener eventListener=ListenerRegistry.Companion.getInstance().getAnalyticsListener();
                        Intrinsics.checkNotNull(eventListener);
                        eventListener.trackEvent(context,eventId);

                    }
                });

            }
        }

        /**
         * Runs on the caller's thread in the same slot order as dispatchOnStart, not through the
         * pool, so every listener's onStop has finished when this returns.
         */
        public final void dispatchOnStop(Activity activity){
            if (ListenerRegistry.Companion.getInstance().getEventListener() !=null ){
                EventListener eventListener=ListenerRegistry.Companion.getInstance().getEventListener();
                Intrinsics.checkNotNull(eventListener);
                eventListener.onStop(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getPushListener() !=null ){
                EventListener pushListener=ListenerRegistry.Companion.getInstance().getPushListener();
                Intrinsics.checkNotNull(pushListener);
                pushListener.onStop(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getAdListener() !=null ){
                EventListener adListener=ListenerRegistry.Companion.getInstance().getAdListener();
                Intrinsics.checkNotNull(adListener);
                adListener.onStop(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getCrashListener() !=null ){
                EventListener crashListener=ListenerRegistry.Companion.getInstance().getCrashListener();
                Intrinsics.checkNotNull(crashListener);
                crashListener.onStop(activity);
            }
            if (ListenerRegistry.Companion.getInstance().getAnalyticsListener() !=null ){
                EventListener analyticsListener=ListenerRegistry.Companion.getInstance().getAnalyticsListener();
                Intrinsics.checkNotNull(analyticsListener);
                analyticsListener.onStop(activity);

            }
        }

        /**
         * Synchronous like dispatchOnStop; each listener receives the Activity as its Context.
         */
        public final void dispatchOnResume(Activity activity){
            if (ListenerRegistry.Companion.getInstance().getEventListener() !=null ){
                EventListener eventListener=ListenerRegistry.Companion.getInstance().getEventListener();
                Intrinsics.checkNotNull(eventListener);
                eventListener.onResume(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getPushListener() !=null ){
                EventListener pushListener=ListenerRegistry.Companion.getInstance().getPushListener();
                Intrinsics.checkNotNull(pushListener);
                pushListener.onResume(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getAdListener() !=null ){
                EventListener adListener=ListenerRegistry.Companion.getInstance().getAdListener();
                Intrinsics.checkNotNull(adListener);
                adListener.onResume(activity);

            }
            if (ListenerRegistry.Companion.getInstance().getCrashListener() !=null ){
                EventListener crashListener=ListenerRegistry.Companion.getInstance().getCrashListener();
                Intrinsics.checkNotNull(crashListener);
                crashListener.onResume(activity);
            }
            if (ListenerRegistry.Companion.getInstance().getAnalyticsListener() !=null ){
                EventListener analyticsListener=ListenerRegistry.Companion.getInstance().getAnalyticsListener();
                Intrinsics.checkNotNull(analyticsListener);
                analyticsListener.onResume(activity);

            }
        }
        /**
         * Reads the executor at call time and throws NullPointerException if the field was
         * cleared. The pool then runs, queues or silently discards the task.
         */
        public final void execute(Runnable runnable) {
            Executor executor = AsyncTaskExecutor.getExecutor();
            Intrinsics.checkNotNull(executor);
            executor.execute(runnable);
        }

        public Facade() {
        }

        /**
         * The marker is ignored; the static block builds Companion through this constructor.
         */
        public Facade(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Shared Facade instance through which callers reach every dispatch method.
     */
    public static final AsyncTaskExecutor.Facade Companion;

    static {
        Companion = new AsyncTaskExecutor.Facade((DefaultConstructorMarker)null);
        // Keeps between 2 and 4 core threads. Eight processors give max(2, min(7,4)) = 4, three
        // give 2, and one gives max(2, 0) = 2.
        CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
        THREAD_FACTORY = (ThreadFactory)(new ThreadFactory() {
            // Numbers threads from 1 for the life of the pool, so names stay distinct as idle
            // threads exit and new ones start.
            private final AtomicInteger threadCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                Intrinsics.checkNotNullParameter(r, "r");
                // Threads are named async_task_event #1, #2 and so on, which marks pool threads in
                // thread dumps.
                return new Thread(r, "async_task_event #" + this.threadCount.getAndIncrement());
            }
        });
        if (executor == null) {
            synchronized(ThreadPoolExecutor.class) {
                workQueue = new LinkedBlockingQueue(1024);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                BlockingQueue queue = workQueue;
                // DiscardPolicy drops a task without an exception when the queue is full and
                // MAX_POOL_SIZE threads are busy, so callers get no signal that an event was lost.
                java.util.concurrent.RejectedExecutionHandler policy = (java.util.concurrent.RejectedExecutionHandler)(new ThreadPoolExecutor.DiscardPolicy());
                executor = (Executor)(new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, timeUnit, queue, THREAD_FACTORY, policy));
                Unit unit = Unit.INSTANCE;
            }
        }

    }
    /**
     * Reads the public field on each call, so the next execute picks up a replaced pool.
     */
    public static final Executor getExecutor() {
        return executor;
    }
}
