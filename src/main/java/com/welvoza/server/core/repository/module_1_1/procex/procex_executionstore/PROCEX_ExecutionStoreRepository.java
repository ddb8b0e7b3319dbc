/*
 * In-memory store of process execution records, included in ClassManager's id lookup like every
 * repository bean.
 */
package com.welvoza.server.core.repository.module_1_1.procex.procex_executionstore;

import com.welvoza.server.core.domain.module_1_1.procex.procex_executionstore.PROCEX_ExecutionStore;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import org.springframework.stereotype.Repository;

@Repository
public class PROCEX_ExecutionStoreRepository extends CockpitMemoryRepository<PROCEX_ExecutionStore> {
}
