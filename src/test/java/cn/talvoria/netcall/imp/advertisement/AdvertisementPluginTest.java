/*
 * Checks the advertisement plugin in a logged-in client: the product name stored when none was
 * chosen, which ad fills the workspace's bottom bar, and where the round button's menu opens. It
 * also checks that chat ads move between rooms, that Advertisement keeps image bytes, and how the
 * bar is built when the product-name reply is lost or the login is public. All tests share one
 * login and AdXML's main-window ad list. Tests that change that list or the preferences restore
 * them in finally blocks, and barAddedBy takes each extra bar off the workspace after reading it.
 */
package cn.talvoria.netcall.imp.advertisement;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.MenuSelectionManager;

import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdvertisementPluginTest {

	@BeforeClass
	public static void login() throws Exception {
		// The product name is seeded with a value that the first test expects to be replaced by
		// i6.
		LoggedInClient.login("productname=noselectedproductname\n", "", "");
	}

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void unselectedProductIsStoredAsI6AndItsAdFillsTheBottomBar() throws Exception {
		// Polls until the plugin has added its bottom bar to the workspace.
		AdvertisementPlugin.AdvertiseDownPanel bar = waitFor(
				() -> find(SparkManager.getWorkspace(), AdvertisementPlugin.AdvertiseDownPanel.class, null));
		assertEquals("i6", SettingsManager.getLocalPreferences().getKeyValue("productname"));
		Advertisement i6 = AdXML.getAdMainWinList().get(0);
		assertEquals("i6", i6.getTitle());
		// assertSame requires the very icon instance of the first main-window ad, not just an
		// equal picture.
		assertSame(i6.getImageIcon(), bar.image);

		// The round button opens the menus 3 px left of and 155 px above itself.
		Point offset = onEdt(() -> {
			// A single click at 5,5 inside the button; everything runs in one event-thread task,
			// so the menu is already showing when its location is read.
			bar.rbutton.dispatchEvent(new MouseEvent(bar.rbutton, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			Point menu = MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent().getLocationOnScreen();
			Point button = bar.rbutton.getLocationOnScreen();
			// Clears the selection, so the popup closes and stays out of later tests.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return new Point(menu.x - button.x, menu.y - button.y);
		});
		assertEquals(new Point(-3, -155), offset);
	}

	/** initAdChatTop/initAdChatBottom put the ads in the room opened, and they move to the room activated. */
	@Test
	public void chatAdsGoIntoTheOpenedRoomAndFollowActivation() throws Exception {
		// A new plugin instance whose adChatTop and adChatBottom fields are read directly below.
		AdvertisementPlugin plugin = new AdvertisementPlugin();
		ChatManager chats = SparkManager.getChatManager();
		ChatRoom bob = onEdt(() -> {
			plugin.initAdChatTop();
			plugin.initAdChatBottom();
			// The room is created after both init calls, so the ads must be placed as the room
			// opens.
			return chats.createChatRoom("bob@localhost", "Bob", "Bob");
		});
		assertSame(bob.getToolBar(), plugin.adChatTop.getParent());
		assertSame(bob.getChatAreaSendField(), plugin.adChatBottom.getParent());
		ChatRoom carol = onEdt(() -> {
			// A Swing component has only one parent, so moving the top ad into carol's toolbar
			// takes it out of bob's.
			chats.activateChat("carol@localhost", "Carol");
			return chats.getChatContainer().getChatRoom("carol@localhost");
		});
		assertSame(carol.getToolBar(), plugin.adChatTop.getParent());
		onEdt(() -> {
			chats.activateChat("bob@localhost", "Bob");
			return null;
		});
		assertSame(bob.getToolBar(), plugin.adChatTop.getParent());
		assertSame(bob.getChatAreaSendField(), plugin.adChatBottom.getParent());
	}

	@Test
	public void setImageKeepsThePicturesBytes() throws Exception {
		// Read back through Paths, which requires the resource to be a file on disk, not an entry
		// in a jar.
		URL png = AdXML.class.getClassLoader().getResource("ads/chattop_1.png");
		Advertisement ad = new Advertisement();
		ad.setImage(png);
		assertArrayEquals(Files.readAllBytes(Paths.get(png.toURI())), ad.getImage());
	}

	/** The product-name reply is lost (its id changed on the way out): the stored name is kept. */
	@Test
	public void noProductNameReplyStillAddsTheBottomBar() throws Exception {
		PacketInterceptor lose = p -> p.setPacketID("lost");
		// Only ProductNameIQ packets get the changed id; all other traffic is untouched.
		SparkManager.getConnection().addPacketInterceptor(lose, new PacketTypeFilter(ProductNameIQ.class));
		try {
			AdvertisementPlugin.AdvertiseDownPanel bar = barAddedBy(() -> {
				new AdvertisementPlugin().initialize();
				return null;
			});
			assertSame(AdXML.getAdMainWinList().get(0).getImageIcon(), bar.image);
		} finally {
			SparkManager.getConnection().removePacketInterceptor(lose);
		}
	}

	@Test
	public void publicLoginWithOneMainWindowAdAddsABarWithoutPicture() throws Exception {
		List<Advertisement> ads = AdXML.getAdMainWinList();
		// Leaves a single main-window ad; it is put back at index 1 in the finally block.
		Advertisement second = ads.remove(1);
		SettingsManager.getLocalPreferences().setKeyValue("publicLogin", "true");
		try {
			assertNull(barAddedBy(() -> {
				new AdvertisementPlugin().initAdMainWin();
				return null;
			}).image);
		} finally {
			ads.add(1, second);
			SettingsManager.getLocalPreferences().setKeyValue("publicLogin", "false");
		}
	}

	/** Runs call on the event thread; gives the bottom bar it added last to the workspace, taken off again. */
	private static AdvertisementPlugin.AdvertiseDownPanel barAddedBy(Callable<Object> call) throws Exception {
		return onEdt(() -> {
			call.call();
			Workspace w = SparkManager.getWorkspace();
			// Takes the workspace's last child as the bar just added and removes it, so bars from
			// earlier calls are not read again.
			Component bar = w.getComponent(w.getComponentCount() - 1);
			w.remove(bar);
			return (AdvertisementPlugin.AdvertiseDownPanel) bar;
		});
	}
}
