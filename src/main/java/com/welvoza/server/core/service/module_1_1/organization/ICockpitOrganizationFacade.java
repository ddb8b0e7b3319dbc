/*
 * Contract for reading an assignment's e-mail address and display name.
 */
package com.welvoza.server.core.service.module_1_1.organization;

import com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment.IORGANIZATION_Assignment;

public interface ICockpitOrganizationFacade {

	String getAssignmentEMailAddress(IORGANIZATION_Assignment assignment);
	String getAssignmentName(IORGANIZATION_Assignment assignment);
}
