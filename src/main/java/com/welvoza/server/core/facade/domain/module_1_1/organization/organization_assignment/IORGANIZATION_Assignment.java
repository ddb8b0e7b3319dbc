/*
 * Assignment view giving its identity and person. The person is typed as CRM_Person, so callers
 * can read its primary e-mail contact.
 */
package com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment;

import com.welvoza.server.core.domain.module_1_1.crm.crm_person.CRM_Person;
import com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity.IDAM_Identity;
import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;

public interface IORGANIZATION_Assignment extends IBASE_Object {

	IDAM_Identity getIdentity();
	CRM_Person getPerson();
}
