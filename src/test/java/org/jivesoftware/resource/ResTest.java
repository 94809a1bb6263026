/*
 * Checks resource lookup. Res fills arguments into localized strings. Every key in
 * spark.properties except DESKEY must resolve through SparkRes to an image of positive width.
 */
package org.jivesoftware.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class ResTest {

	@Test
	public void stringWithArgumentsIsFormatted() {
		assertEquals("与 张三 的聊天记录", Res.getString("title.history.for", "张三"));
		assertEquals("最近联系人", Res.getString("message.contacts.recent"));
	}

	@Test
	public void everyImageKeyLoadsAnImage() throws Exception {
		Properties props = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/spark.properties")) {
			props.load(in);
		}
		for (String key : props.stringPropertyNames()) {
			// DESKEY holds a plain string rather than an image, so it is checked with getString
			// below instead.
			if (!key.equals("DESKEY")) {
				assertTrue(key, SparkRes.getImageIcon(key).getIconWidth() > 0);
			}
		}
		assertEquals("20121221", SparkRes.getString("DESKEY"));
		assertTrue(Default.getImageIcon("TRAY_IMAGE").getIconWidth() > 0);
	}
}
