/*
 * Person view exposing only the communication list; the primary e-mail contact is reachable only
 * on the CRM_Person class.
 */
package com.welvoza.server.core.facade.domain.module_1_1.crm.crm_person;

import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_communication.ICRM_Communication;
import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;

import java.util.List;

public interface ICRM_Person extends IBASE_Object {

	List<ICRM_Communication> getPersonCommunicationList();
}
