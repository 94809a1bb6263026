/*
 * Loads the ad definitions from the classpath XML on the first getInstance() and sorts each ad
 * element into one of three static lists by its type attribute. The getters are static and return
 * those same lists, so they stay empty until getInstance() has run once.
 */
package cn.talvoria.netcall.advertisement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.spark.util.log.Log;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ads shipped with the client (ads/ads.xml on the classpath), read once. Each {@code <ad>} goes
 * to the list named by its type: mainwin (one per product, title = lower-case product name, the
 * second one is the public-login ad), chattop or chatbottom.
 */
public class AdXML {
	private static final String AD_FILE = "ads/ads.xml";
	private static AdXML singleton;
	/**
	 * Static and filled only by the constructor, which getInstance runs at most once; callers get
	 * these lists themselves, not copies.
	 */
	private static final List<Advertisement> adMainWinList = new ArrayList<Advertisement>();
	private static final List<Advertisement> adChatTopList = new ArrayList<Advertisement>();
	private static final List<Advertisement> adChatBottomList = new ArrayList<Advertisement>();

	private AdXML() {
		// A missing resource gives a null stream, which makes parse throw. The catch below then
		// logs it and all lists stay empty.
		try (InputStream in = AdXML.class.getClassLoader().getResourceAsStream(AD_FILE)) {
			NodeList ads = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("ad");
			for (int i = 0; i < ads.getLength(); i++) {
				Element e = (Element) ads.item(i);
				// A missing or non-numeric id makes parseInt throw, which ends the whole loop. Ads
				// read before it are kept; the rest are not read.
				Advertisement ad = new Advertisement(Integer.parseInt(e.getAttribute("id")), e.getAttribute("title"),
						e.getAttribute("subtitle"), e.getAttribute("content"), e.getAttribute("type"),
						e.getAttribute("url"), e.getAttribute("image"));
				// Ads with any other type are dropped.
				if ("mainwin".equals(ad.getType())) {
					adMainWinList.add(ad);
				} else if ("chattop".equals(ad.getType())) {
					adChatTopList.add(ad);
				} else if ("chatbottom".equals(ad.getType())) {
					adChatBottomList.add(ad);
				}
			}
		} catch (Exception e) {
			Log.error("Unable to read " + AD_FILE, e);
		}
	}

	public static synchronized AdXML getInstance() {
		if (singleton == null) {
			singleton = new AdXML();
		}
		return singleton;
	}

	public static List<Advertisement> getAdMainWinList() {
		return adMainWinList;
	}

	public static List<Advertisement> getAdChatTopList() {
		return adChatTopList;
	}

	public static List<Advertisement> getAdChatBottomList() {
		return adChatBottomList;
	}
}
