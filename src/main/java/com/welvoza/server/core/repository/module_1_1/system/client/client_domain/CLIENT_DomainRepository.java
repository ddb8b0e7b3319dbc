/*
 * In-memory store of client domains, searched by ClassManager along with the other repositories.
 */
package com.welvoza.server.core.repository.module_1_1.system.client.client_domain;

import com.welvoza.server.core.domain.module_1_1.system.client.client_domain.CLIENT_Domain;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import org.springframework.stereotype.Repository;

@Repository
public class CLIENT_DomainRepository extends CockpitMemoryRepository<CLIENT_Domain> {
}
