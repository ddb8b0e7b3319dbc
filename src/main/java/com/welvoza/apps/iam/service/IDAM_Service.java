/*
 * Contract for looking up the organization assignments linked to a given identity.
 */
package com.welvoza.apps.iam.service;

import com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity.IDAM_Identity;
import com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment.IORGANIZATION_Assignment;

import java.util.List;

public interface IDAM_Service {

	List<IORGANIZATION_Assignment> assignmentsForIdentity(IDAM_Identity identity);
}
