package com.app.skzq.bean;

import com.app.skzq.dao.ChannelDao;
import com.app.skzq.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's home channels (tabs). The first two are always the fixed 推荐 (recommend, with the
 * carousel) and 订阅 (subscription); the others are channels of the server's list (addList). Until
 * the user saves a choice (saveUserChannel, kept in the channel table of {@link SQLHelper}), the
 * user's channels are the fixed two and then every channel of the server's list.
 */
public class ChannelManage {
	/** 固定在最前的两个频道 **/
	public static final String[] FIXED_CHANNELS = { "推荐", "订阅" };

	/**
	 * Only one manager exists at a time, tied to one SQLHelper.
	 */
	private static ChannelManage channelManage;
	/** 服务器的全部频道 **/
	private static List<TNavigation> navigationList = new ArrayList<TNavigation>();

	private SQLHelper sqlHelper;
	private ChannelDao channelDao;

	private ChannelManage(SQLHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
		channelDao = new ChannelDao(sqlHelper);
	}

	/**
	 * Keeps the server's channel list, for the default channels and getOtherChannel.
	 */
	public static void addList(List<TNavigation> list) {
		// null becomes an empty list. Any other list is kept by reference, not copied.
		navigationList = list == null ? new ArrayList<TNavigation>() : list;
	}

	/**
	 * The manager of the given database (a new one when the database changes).
	 */
	public static ChannelManage getManage(SQLHelper sqlHelper) {
		// Databases are compared by identity, so a different SQLHelper instance gets a new manager
		// and ChannelDao.
		if (channelManage == null || channelManage.sqlHelper != sqlHelper) {
			channelManage = new ChannelManage(sqlHelper);
		}
		return channelManage;
	}

	/**
	 * The user's channels in tab order, as a new ArrayList of new items.
	 */
	public List<ChannelItem> getUserChannel() {
		// Rows come back in insertion order, which is the order saveUserChannel wrote them.
		List<Map<String, String>> rows = channelDao.listCache("SELECT * FROM "
				+ SQLHelper.TABLE_CHANNEL + " ORDER BY " + SQLHelper.ID, null);
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		// With no saved rows, the defaults apply. Server channels named like a fixed one are
		// skipped so they don't appear twice.
		if (rows.isEmpty()) {
			for (String name : FIXED_CHANNELS) {
				list.add(newItem(name, "0"));
			}
			for (TNavigation navigation : navigationList) {
				if (!isFixed(navigation.getName())) {
					list.add(newItem(navigation.getName(), navigation.getContent()));
				}
			}
		} else {
			for (Map<String, String> row : rows) {
				list.add(newItem(row.get(SQLHelper.NAME), row.get(SQLHelper.CHANNELID)));
			}
		}
		return list;
	}

	/**
	 * The channels of the server's list that are not among the user's channels, in the list's
	 * order.
	 */
	public List<ChannelItem> getOtherChannel() {
		List<String> userNames = new ArrayList<String>();
		// Matching is by name, not channelId, against the saved or default user channels.
		for (ChannelItem item : getUserChannel()) {
			userNames.add(item.getName());
		}
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		for (TNavigation navigation : navigationList) {
			if (!userNames.contains(navigation.getName())) {
				list.add(newItem(navigation.getName(), navigation.getContent()));
			}
		}
		return list;
	}

	/**
	 * Saves the user's channels in the given order, after the two fixed ones (a fixed channel in
	 * the list is skipped).
	 */
	public void saveUserChannel(List<ChannelItem> userList) {
		// The table is emptied and rewritten, so insertion order is the tab order: the fixed two
		// first, then userList in order.
		channelDao.clearFeedTable();
		for (String name : FIXED_CHANNELS) {
			channelDao.addCache(newItem(name, "0"));
		}
		for (ChannelItem item : userList) {
			if (!isFixed(item.getName())) {
				channelDao.addCache(item);
			}
		}
	}

	private static boolean isFixed(String name) {
		for (String fixed : FIXED_CHANNELS) {
			if (fixed.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static ChannelItem newItem(String name, String channelId) {
		ChannelItem item = new ChannelItem();
		item.setName(name);
		item.setChannelId(channelId);
		return item;
	}
}
