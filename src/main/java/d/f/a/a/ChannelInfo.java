package d.f.a.a;

import java.util.Map;

/**
 * Channel info from the APK's channel block: the "channel" value and every other key as extra info.
 */
public class ChannelInfo {

	private final String channel;
	private final Map<String, String> extraInfo;

	public ChannelInfo(String channel, Map<String, String> extraInfo) {
		this.channel = channel;
		this.extraInfo = extraInfo;
	}

	public String getChannel() {
		return channel;
	}

	public Map<String, String> getExtraInfo() {
		return extraInfo;
	}
}
