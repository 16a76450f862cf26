package com.app.skzq.bean;

/**
 * A home channel (tab) of the user, kept by ChannelManage: channelId is sent as POSTBARID.
 */
public class ChannelItem {
	private String name;// 频道名称
	/**
	 * For the fixed 推荐 and 订阅 channels this is "0".
	 */
	private String channelId;// 频道id

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
