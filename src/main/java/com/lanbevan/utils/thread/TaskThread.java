package com.lanbevan.utils.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One thread running the tasks added to it, one after another, in the order added.
 */
public class TaskThread extends Thread {

	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	public TaskThread(String name) {
		super(name);
		setDaemon(true);
	}

	public void addTask(Runnable task) {
		queue.add(task);
	}

	@Override
	public void run() {
		while (true) {
			try {
				queue.take().run();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
