/*
 * Defers UpdateConfig.apply for the held config until some thread runs it.
 */
package com.lanbevan.update;

public class ConfigApplyRunnable implements Runnable {
	public final UpdateConfig config;

	public ConfigApplyRunnable(UpdateConfig config) {
		this.config = config;
	}

	@Override
	public void run() {
		UpdateConfig.apply(config);
	}
}
