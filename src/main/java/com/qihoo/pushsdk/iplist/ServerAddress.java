/*
 * Mutable holder for one push server's IP and port, plus the network type and SSID it belongs to;
 * only the IP and port can be read back.
 */
package com.qihoo.pushsdk.iplist;

/**
 * 推送服务器地址
 */
public class ServerAddress {
	private String networkType;
	private String ssid;
	private String ip;
	private int port;

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		// Formats as ip:port; an object with nothing set prints as "null:0".
		return ip + ":" + port;
	}
}
