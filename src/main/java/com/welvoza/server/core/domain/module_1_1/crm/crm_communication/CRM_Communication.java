/*
 * Contact entry pairing a channel type with its detail, such as an e-mail address. CRM_Person
 * holds a list of these plus a primary e-mail entry, which CockpitOrganizationFacade reads for an
 * assignment's address.
 */
package com.welvoza.server.core.domain.module_1_1.crm.crm_communication;

import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_communication.ICRM_Communication;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_onlinecommunicationtype.CRM_onlinecommunicationtype;

public class CRM_Communication implements ICRM_Communication {

	/**
	 * Both fields are final and set only by the constructor, so an entry never changes after
	 * creation.
	 */
	private final CRM_onlinecommunicationtype communicationtechnology;
	private final String communicationdetal;

	public CRM_Communication(CRM_onlinecommunicationtype communicationtechnology, String communicationdetal) {
		this.communicationtechnology = communicationtechnology;
		this.communicationdetal = communicationdetal;
	}

	public CRM_onlinecommunicationtype getCommunicationtechnology() { return communicationtechnology; }
	public String getCommunicationdetal() { return communicationdetal; }
}
