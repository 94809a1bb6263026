/*
 * A JUnit 3 test case whose public methods starting with "test" run as tests. Each test prints
 * results rather than asserting them. testEqualPersonalContact and testwriteToFile call testToXML
 * first, so that the frequent-contact set and pc are filled before their own steps.
 */
package cn.talvoria.test;

import cn.talvoria.netcall.personal.contact.PersonalContactManager;
import cn.talvoria.netcall.personal.contact.entity.FrequentContact;
import cn.talvoria.netcall.personal.contact.entity.PersonalContact;
import cn.talvoria.netcall.personal.contact.entity.PersonalGroup;
import cn.talvoria.netcall.personal.contact.service.PersonalContactHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.TestCase;

public class PersonalContactTest extends TestCase {

	/**
	 * JUnit 3 makes one instance per test method, so these fields are built fresh for each test.
	 */
	private PersonalContact pc = 
			PersonalContactManager.getInstance().createPersonalContact();
	private PersonalContact pc1 = 
			PersonalContactManager.getInstance().createPersonalContact();
	private PersonalContactHandler pch = 
			PersonalContactManager.getInstance().getPersonalContactHandler();
	private Collection<FrequentContact> frequentContacts = 
			new HashSet<FrequentContact>();
	private Collection<String> frequentDepts = new HashSet<String>();	
	private Map<String, PersonalGroup> personalGroups = 
			new HashMap<String, PersonalGroup>();
	

	public void testToXML() {
		
		FrequentContact fc = new FrequentContact("003@workstation.example", "Tester");
		FrequentContact fc1 = new FrequentContact("002@workstation.example", "Tester");
		FrequentContact fc2 = new FrequentContact("001@workstation.example", "Sample");
		
		// Prints only when FrequentContact.equals returns true for fc and fc2, which were built
		// with different arguments.
		if(fc.equals(fc2)){
			System.out.println("判断jid ");
		}
		
		fc.equals(fc1);
		
		// These are HashSet adds, so contacts that equals and hashCode treat as the same are kept
		// once.
		frequentContacts.add(fc);
		frequentContacts.add(fc1);
		frequentContacts.add(fc2);
		
		
		
		frequentDepts.add("01");
		frequentDepts.add("02");
		frequentDepts.add("03");
		// pg is built from the three department codes added just above.
		PersonalGroup pg = new PersonalGroup("测试部门", frequentDepts);
		
		/*
		 * 自定义组的构造函数
		 */
		Collection<String> frequentDepts1 = new HashSet<String>();
		frequentDepts1.add("005");
		 PersonalGroup pg1 = new PersonalGroup();
		 PersonalGroup pg2 = new PersonalGroup();
		 pg1.setName("1");
		 pg2.setName("1");
		 pg.equals(pg1);
		 pg.equals(pg2);
		 pg1.equals(pg2);
		 pg1.equals(fc2);
		 
		personalGroups.put(pg.getName(), pg);
	
		// Replaces the pc created at field setup with the cached contact, so setFrequentContacts
		// changes the same object that is printed next.
		pc = PersonalContactManager.getInstance().getCachedPersonalContact();
		pc.setFrequentContacts(frequentContacts);
		
		System.out.println(
				PersonalContactManager.getInstance()
				.getCachedPersonalContact().getChildElementXML());
	
	}
	
	public void testEqualPersonalContact() {
		
		testToXML();
		// pc1 is still the contact created at field setup; its recent contacts are set to null
		// before it is compared with the cached pc.
		pc1.setFrequentContacts(frequentContacts);	
		pc1.setRecentContacts(null);
		pc.equals(pc1);
	}
	
	public void testEqualFrequentContact() {
	}
	
	public void testwriteToFile() {
		testToXML();
		Collection<String> members = new HashSet<String>();
		
		members.add("001@workstation.example");
		members.add("002@workstation.example");
		members.add("003@workstation.example");
		members.add("004@workstation.example");
		
		// These steps go through the handler. The custom group is added before a member is added
		// under the same group name.
		pch.addFrequentContact(new FrequentContact("2332", "nickName"));
		pch.addFrequentDept("test002");
		pch.addFrequentDept("test001");
		pch.addPersonalGroup("自定义组");
		pch.addPersonalGroupMember("自定义组", "001@workstation.example");
		
	}
	
	public void testFileToCache() {
	
		// Calls init on the pc created at field setup, since this test does not run testToXML.
		pc.init();
		System.out.println(pc.getChildElementXML());
		
	}
	
}
