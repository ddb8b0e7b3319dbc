/*
 * Identity object with only the base id and name; DAM_Service matches assignments to it by id.
 */
package com.welvoza.server.core.domain.module_1_1.dam.dam_identity;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;
import com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity.IDAM_Identity;

public class DAM_Identity extends BASE_Object implements IDAM_Identity {
}
