package com.qihoo.gameunionforsdk.hostapi;

/**
 * Stand-in for the plugin engine's host API holder: keeps the host's IHostApi.
 */
public class HostApiProxy {
	private static final HostApiProxy instance = new HostApiProxy();
	private IHostApi hostApi;

	public static HostApiProxy getInstance() {
		return instance;
	}

	public void init(IHostApi api) {
		this.hostApi = api;
	}
}
