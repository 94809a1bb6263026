/*
 * Points netcall.home at a temporary directory and changes frequent contacts, departments and
 * personal groups through the handler. It then reads a fresh PersonalContact back from its file
 * and expects it to equal the cached one.
 */
package cn.talvoria.netcall.personal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import cn.talvoria.netcall.personal.contact.entity.FrequentContact;
import cn.talvoria.netcall.personal.contact.entity.PersonalContact;
import cn.talvoria.netcall.personal.contact.service.PersonalContactHandler;

public class PersonalContactManagerTest {

	@Test
	public void handlerChangesAreWrittenAndReadBack() throws Exception {
		File home = Files.createTempDirectory("netcall-home").toFile();
		// Set before getInstance, so the contact file lies under the temporary home, as the
		// assertion below checks.
		System.setProperty("netcall.home", home.getPath());
		PersonalContactHandler handler = PersonalContactManager.getInstance().getPersonalContactHandler();
		handler.addFrequentContact(new FrequentContact("001@localhost", "张三"));
		handler.addFrequentContact(new FrequentContact("002@localhost", "李四"));
		handler.deleteFrequentContact("002@localhost");
		handler.addFrequentDept("研发部");
		handler.addPersonalGroup("自定义组");
		handler.addPersonalGroupMembers("自定义组", Arrays.asList("003@localhost", "004@localhost"));
		handler.deletePersonalGroupMember("自定义组", "003@localhost");
		// Adding an existing group again must keep its members, so only 004 remains after 003 was
		// deleted.
		handler.addPersonalGroup("自定义组");

		assertTrue(PersonalContact.getPersonalContactFile().getPath().startsWith(home.getPath()));
		PersonalContact read = PersonalContactManager.getInstance().createPersonalContact();
		read.init();
		assertEquals(PersonalContactManager.getInstance().getCachedPersonalContact(), read);
		// Only 张三 is left, since 002 was deleted.
		assertEquals("张三", read.getFrequentContacts().iterator().next().getNickName());
		assertEquals(Arrays.asList("004@localhost"), Arrays.asList(read.getPersonalGroups().get("自定义组").getMembers().toArray()));
	}
}
