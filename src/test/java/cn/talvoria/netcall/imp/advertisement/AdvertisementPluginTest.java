package cn.talvoria.netcall.imp.advertisement;

import static cn.talvoria.netcall.LoggedInClient.find;
import static cn.talvoria.netcall.LoggedInClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.talvoria.netcall.LoggedInClient;
import cn.talvoria.netcall.advertisement.AdXML;
import cn.talvoria.netcall.advertisement.Advertisement;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.AfterClass;
import org.junit.Test;

public class AdvertisementPluginTest {

	@AfterClass
	public static void stop() throws Exception {
		LoggedInClient.server.stop();
	}

	@Test
	public void unselectedProductIsStoredAsI6AndItsAdFillsTheBottomBar() throws Exception {
		LoggedInClient.login("productname=noselectedproductname\n", "", "");
		AdvertisementPlugin.AdvertiseDownPanel bar = waitFor(
				() -> find(SparkManager.getWorkspace(), AdvertisementPlugin.AdvertiseDownPanel.class, null));
		assertEquals("i6", SettingsManager.getLocalPreferences().getKeyValue("productname"));
		Advertisement i6 = AdXML.getAdMainWinList().get(0);
		assertEquals("i6", i6.getTitle());
		assertSame(i6.getImageIcon(), bar.image);
	}
}
