/*
 * Process execution record with only base id and name; COMM_EMail can link one.
 */
package com.welvoza.server.core.domain.module_1_1.procex.procex_executionstore;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;

public class PROCEX_ExecutionStore extends BASE_Object {
}
