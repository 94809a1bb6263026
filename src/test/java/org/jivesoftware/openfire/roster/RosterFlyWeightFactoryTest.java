/*
 * Checks RosterFlyWeightFactory's per-JID caching. A known user always gets the same
 * RosterItemShare instance. Its shared state follows addSharedGroup and removeSharedGroup, while
 * setGroups has no effect. removeShareItem drops the cached item, so the next call builds a new
 * one, and an unknown JID gives null.
 */
package org.jivesoftware.openfire.roster;

import static org.junit.Assert.*;

import java.util.Arrays;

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

		Group a = new Group("研发部"), b = new Group("市场部");
		item.addSharedGroup(a);
		item.addSharedGroup(b);
		item.setGroups(Arrays.asList("好友")); // ignored: the item stays in shared groups only
		assertTrue(item.isOnlyShared());
		item.removeSharedGroup(a);
		assertTrue(item.isShared());
		item.removeSharedGroup(b);
		assertFalse(item.isShared());

		factory.removeShareItem("zhaoliu@localhost");
		assertNotSame(item, factory.factory("zhaoliu@localhost"));
		assertNull(factory.factory("nobody@localhost"));
	}
}
