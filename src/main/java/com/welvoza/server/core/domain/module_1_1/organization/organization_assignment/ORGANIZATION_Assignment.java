/*
 * Links an identity to a person. DAM_Service selects assignments by identity id.
 * CockpitOrganizationFacade takes the address and name from the person, falling back to this
 * assignment's objname when no person is set.
 */
package com.welvoza.server.core.domain.module_1_1.organization.organization_assignment;

import com.welvoza.server.core.domain.module_1_1.crm.crm_person.CRM_Person;
import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;
import com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity.IDAM_Identity;
import com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment.IORGANIZATION_Assignment;

public class ORGANIZATION_Assignment extends BASE_Object implements IORGANIZATION_Assignment {

	private IDAM_Identity identity;
	private CRM_Person person;

	public IDAM_Identity getIdentity() { return identity; }
	public void setIdentity(IDAM_Identity identity) { this.identity = identity; }
	public CRM_Person getPerson() { return person; }
	public void setPerson(CRM_Person person) { this.person = person; }
}
