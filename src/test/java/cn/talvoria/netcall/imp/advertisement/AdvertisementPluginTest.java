package cn.talvoria.netcall.imp.advertisement;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.onEdt;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.MenuSelectionManager;

import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdvertisementPluginTest {

	@BeforeClass
	public static void login() throws Exception {
		LoggedInClient.login("productname=noselectedproductname\n", "", "");
	}

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void unselectedProductIsStoredAsI6AndItsAdFillsTheBottomBar() throws Exception {
		AdvertisementPlugin.AdvertiseDownPanel bar = waitFor(
				() -> find(SparkManager.getWorkspace(), AdvertisementPlugin.AdvertiseDownPanel.class, null));
		assertEquals("i6", SettingsManager.getLocalPreferences().getKeyValue("productname"));
		Advertisement i6 = AdXML.getAdMainWinList().get(0);
		assertEquals("i6", i6.getTitle());
		assertSame(i6.getImageIcon(), bar.image);

		// The round button opens the menus 3 px left of and 155 px above itself.
		Point offset = onEdt(() -> {
			bar.rbutton.dispatchEvent(new MouseEvent(bar.rbutton, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			Point menu = MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent().getLocationOnScreen();
			Point button = bar.rbutton.getLocationOnScreen();
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return new Point(menu.x - button.x, menu.y - button.y);
		});
		assertEquals(new Point(-3, -155), offset);
	}

	/** initAdChatTop/initAdChatBottom put the ads in the room opened, and they move to the room activated. */
	@Test
	public void chatAdsGoIntoTheOpenedRoomAndFollowActivation() throws Exception {
		AdvertisementPlugin plugin = new AdvertisementPlugin();
		ChatManager chats = SparkManager.getChatManager();
		ChatRoom bob = onEdt(() -> {
			plugin.initAdChatTop();
			plugin.initAdChatBottom();
			return chats.createChatRoom("bob@localhost", "Bob", "Bob");
		});
		assertSame(bob.getToolBar(), plugin.adChatTop.getParent());
		assertSame(bob.getChatAreaSendField(), plugin.adChatBottom.getParent());
		ChatRoom carol = onEdt(() -> {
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
}
