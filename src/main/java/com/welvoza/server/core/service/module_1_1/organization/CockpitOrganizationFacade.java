/*
 * Derives an assignment's e-mail address and display name from its linked person.
 */
package com.welvoza.server.core.service.module_1_1.organization;

import com.welvoza.server.core.domain.module_1_1.crm.crm_person.CRM_Person;
import com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment.IORGANIZATION_Assignment;

import org.springframework.stereotype.Service;

/** An assignment is reached through its person's primary e-mail contact and name. */
@Service
public class CockpitOrganizationFacade implements ICockpitOrganizationFacade {

	@Override
	public String getAssignmentEMailAddress(IORGANIZATION_Assignment assignment) {
		CRM_Person person = assignment.getPerson();
		// Returns null when the assignment has no person or the person has no primary e-mail
		// contact; personCommunicationList is never consulted.
		return person != null && person.getPrimaryemailcontact() != null ? person.getPrimaryemailcontact().getCommunicationdetal() : null;
	}

	@Override
	public String getAssignmentName(IORGANIZATION_Assignment assignment) {
		// With no person, the assignment's own objname is used instead.
		return assignment.getPerson() != null ? assignment.getPerson().getObjname() : assignment.getObjname();
	}
}
