package org.jivesoftware.openfire.roster;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.user.UserManager;
import org.junit.Test;

public class RosterFlyWeightFactoryTest {
	private final RosterFlyWeightFactory factory = RosterFlyWeightFactory.getInstance();

	@Test
	public void oneReadOnlySharedItemPerKnownJid() throws Exception {
		UserManager.getInstance().createUser("zhaoliu", "pw", "赵六");
		RosterItem item = factory.factory("zhaoliu@localhost");
		assertTrue(item instanceof RosterItemShare);
		assertSame(item, factory.factory("zhaoliu@localhost"));
		assertEquals("赵六", item.getNickname());

		List<String> groups = item.getGroups();
		item.setSubStatus(RosterItem.SubType.TO);
		item.setAskStatus(RosterItem.AskType.SUBSCRIBE);
		item.setRecvStatus(RosterItem.RecvType.SUBSCRIBE);
		item.setNickname("别名");
		item.setGroups(Arrays.asList("好友"));
		item.setID(7);
		assertEquals(RosterItem.SUB_BOTH, item.getSubStatus());
		assertEquals(RosterItem.ASK_NONE, item.getAskStatus());
		assertEquals(RosterItem.RECV_NONE, item.getRecvStatus());
		assertEquals("赵六", item.getNickname());
		assertSame(groups, item.getGroups());
		assertEquals(0, item.getID());

		Group a = new Group("研发部"), b = new Group("市场部");
		item.addSharedGroup(a);
		item.addSharedGroup(b);
		item.removeSharedGroup(a);
		assertTrue(item.isShared());
		item.removeSharedGroup(b);
		assertFalse(item.isShared());

		factory.removeShareItem("zhaoliu@localhost");
		assertNotSame(item, factory.factory("zhaoliu@localhost"));
		assertNull(factory.factory("nobody@localhost"));
	}
}
