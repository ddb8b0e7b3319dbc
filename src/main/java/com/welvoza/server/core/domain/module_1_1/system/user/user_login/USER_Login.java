/*
 * Login account linking a user to a CRM_Person and carrying its own e-mail address and display
 * name, separate from the person's communication entries.
 */
package com.welvoza.server.core.domain.module_1_1.system.user.user_login;

import com.welvoza.server.core.domain.module_1_1.crm.crm_person.CRM_Person;
import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;

public class USER_Login extends BASE_Object {

	private CRM_Person userPerson;
	private String emailaddress;
	private String displayName;

	public CRM_Person getUserPerson() { return userPerson; }
	public void setUserPerson(CRM_Person userPerson) { this.userPerson = userPerson; }
	public String getEmailaddress() { return emailaddress; }
	public void setEmailaddress(String emailaddress) { this.emailaddress = emailaddress; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
}
