package com.cloudplay.messagesdk;

/**
 * Stand-in for the outside message/push SDK (com.cloudplay.messagesdk), which no registry serves.
 * It only remembers what it was initialised with; no messages are ever received.
 */
public class MessageSDK {
	public static MessageSDK instance;
	public final String packageName;
	public final String bid;
	public boolean debug;

	private MessageSDK(String packageName, String bid) {
		this.packageName = packageName;
		this.bid = bid;
	}

	public static synchronized MessageSDK init(String packageName, String bid) {
		instance = new MessageSDK(packageName, bid);
		return instance;
	}

	public MessageSDK setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}
}
