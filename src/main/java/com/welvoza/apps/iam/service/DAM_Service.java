/*
 * Lists the organization assignments of an identity. It scans every stored assignment and keeps
 * those whose identity id equals the given identity's id.
 */
package com.welvoza.apps.iam.service;

import com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity.IDAM_Identity;
import com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment.IORGANIZATION_Assignment;
import com.welvoza.server.core.repository.module_1_1.organization.organization_assignment.ORGANIZATION_AssignmentRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DAM_Service implements IDAM_Service {

	@Autowired
	private ORGANIZATION_AssignmentRepository oRGANIZATION_AssignmentRepository;

	@Override
	public List<IORGANIZATION_Assignment> assignmentsForIdentity(IDAM_Identity identity) {
		// Assignments with no identity are skipped, while a linked identity with a null id throws
		// at equals. Each call reads the whole repository, and results come in save order.
		return oRGANIZATION_AssignmentRepository.findAll().stream()
				.filter(assignment -> assignment.getIdentity() != null && assignment.getIdentity().getId().equals(identity.getId()))
				.collect(Collectors.toList());
	}
}
