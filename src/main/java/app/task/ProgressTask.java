package app.task;

import android.content.Context;

import errors.DecodeError2;

/**
 * 任务抽象类
 * 实现Runnable接口，持有进度监听器并支持取消
 */
public abstract class ProgressTask implements Runnable {
	/** 任务是否被取消的标志 */
	public volatile boolean cancelled = false;
	/** 应用上下文 */
	public Context context;
	/** 进度监听器 */
	public ProgressListener listener;

	/**
	 * 构造函数
	 * @param ctx 上下文对象
	 */
	public ProgressTask(Context ctx) {
		// Keeps only the application context, so the task never holds on to an Activity.
		this.context = ctx.getApplicationContext();
	}

	/**
	 * 取消任务
	 * 设置取消标志
	 */
	public void cancel() {
		// Only sets the flag. run() has to poll it and stop on its own, and volatile makes the
		// write visible to the worker thread.
		cancelled = true;
	}
	
	/**
	 * 设置进度监听器
	 * @param listener 进度监听器
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * 进度监听器接口
	 * 定义任务执行过程中的各种回调方法
	 */
	public interface ProgressListener {
		/** 任务开始时调用 */
		void onStart();
		/** 任务进度更新时调用 */
		void onProgress(float progress);
		/** 任务完成时调用 */
		void onComplete();
		/** 任务取消时调用 */
		void onCancel();
		/** 任务出错时调用 */
		void onError(DecodeError2 error);
	}
}
