/*
 * Base contract for domain objects: the persistable id plus a name.
 */
package com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object;

import com.welvoza.server.core.ICockpitPersistable;

public interface IBASE_Object extends ICockpitPersistable {

	String getObjname();
}
