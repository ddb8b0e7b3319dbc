/*
 * In-memory store of assignments; DAM_Service reads all of them through findAll and filters them
 * by identity.
 */
package com.welvoza.server.core.repository.module_1_1.organization.organization_assignment;

import com.welvoza.server.core.domain.module_1_1.organization.organization_assignment.ORGANIZATION_Assignment;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import org.springframework.stereotype.Repository;

@Repository
public class ORGANIZATION_AssignmentRepository extends CockpitMemoryRepository<ORGANIZATION_Assignment> {
}
