package com.app.skzq.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.skzq.db.SQLHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home tabs: 推荐 and 订阅 first, then the server's channels or the user's saved choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelManageTest {

	@Test
	public void withoutAChoiceTheFixedTwoComeFirstThenTheServerChannels() {
		ChannelManage.addList(navigation("推荐", "r", "中超", "11", "英超", "12"));
		List<ChannelItem> user = ChannelManage.getManage(new SQLHelper(RuntimeEnvironment.getApplication()))
				.getUserChannel();
		// MainHomeActivity casts the list to ArrayList
		assertTrue(user instanceof ArrayList);
		assertEquals(Arrays.asList("推荐|0", "订阅|0", "中超|11", "英超|12"), text(user));
	}

	@Test
	public void savedChoiceIsReadBackByANewHelperOnTheSameDatabase() {
		ChannelManage.addList(navigation("中超", "11", "英超", "12", "西甲", "13"));
		SQLHelper helper = new SQLHelper(RuntimeEnvironment.getApplication());
		List<ChannelItem> chosen = ChannelManage.getManage(helper).getUserChannel();
		chosen.remove(2); // 中超
		chosen.add(chosen.remove(0)); // 推荐 moved last: the fixed two stay first
		ChannelManage.getManage(helper).saveUserChannel(chosen);
		helper.close();

		ChannelManage manage = ChannelManage.getManage(new SQLHelper(RuntimeEnvironment.getApplication()));
		assertEquals(Arrays.asList("推荐|0", "订阅|0", "英超|12", "西甲|13"), text(manage.getUserChannel()));
		assertEquals(Arrays.asList("中超|11"), text(manage.getOtherChannel()));
	}

	private static List<TNavigation> navigation(String... nameAndId) {
		List<TNavigation> list = new ArrayList<TNavigation>();
		for (int i = 0; i < nameAndId.length; i += 2) {
			TNavigation navigation = new TNavigation();
			navigation.setName(nameAndId[i]);
			navigation.setContent(nameAndId[i + 1]);
			list.add(navigation);
		}
		return list;
	}

	private static List<String> text(List<ChannelItem> items) {
		List<String> list = new ArrayList<String>();
		for (ChannelItem item : items) {
			list.add(item.getName() + "|" + item.getChannelId());
		}
		return list;
	}
}
