/*
 * In-memory store of identities, one of the repositories ClassManager searches when resolving an
 * id.
 */
package com.welvoza.server.core.repository.module_1_1.dam.dam_identity;

import com.welvoza.server.core.domain.module_1_1.dam.dam_identity.DAM_Identity;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import org.springframework.stereotype.Repository;

@Repository
public class DAM_IdentityRepository extends CockpitMemoryRepository<DAM_Identity> {
}
