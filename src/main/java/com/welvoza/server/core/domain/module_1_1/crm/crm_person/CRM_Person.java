/*
 * Person record holding all its communication entries plus one entry chosen as the primary e-mail
 * contact; ICRM_Person exposes only the list.
 */
package com.welvoza.server.core.domain.module_1_1.crm.crm_person;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_communication.ICRM_Communication;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_person.ICRM_Person;

import java.util.List;

public class CRM_Person extends BASE_Object implements ICRM_Person {

	private List<ICRM_Communication> personCommunicationList;
	/**
	 * Kept apart from the list: CockpitOrganizationFacade reads only this field, so an address
	 * present only in personCommunicationList is not found there.
	 */
	private ICRM_Communication primaryemailcontact;

	public List<ICRM_Communication> getPersonCommunicationList() { return personCommunicationList; }
	public void setPersonCommunicationList(List<ICRM_Communication> personCommunicationList) { this.personCommunicationList = personCommunicationList; }
	public ICRM_Communication getPrimaryemailcontact() { return primaryemailcontact; }
	public void setPrimaryemailcontact(ICRM_Communication primaryemailcontact) { this.primaryemailcontact = primaryemailcontact; }
}
