/*
 * Identity contract with nothing beyond base id and name.
 */
package com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity;

import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;

public interface IDAM_Identity extends IBASE_Object {
}
