/*
 * Client domain contract with nothing beyond base id and name.
 */
package com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain;

import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;

public interface ICLIENT_Domain extends IBASE_Object {
}
