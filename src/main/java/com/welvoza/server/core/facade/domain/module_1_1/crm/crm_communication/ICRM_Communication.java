/*
 * Read-only view of one contact entry: its channel type and its detail text, such as an address.
 */
package com.welvoza.server.core.facade.domain.module_1_1.crm.crm_communication;

import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_onlinecommunicationtype.CRM_onlinecommunicationtype;

public interface ICRM_Communication {

	CRM_onlinecommunicationtype getCommunicationtechnology();
	String getCommunicationdetal();
}
