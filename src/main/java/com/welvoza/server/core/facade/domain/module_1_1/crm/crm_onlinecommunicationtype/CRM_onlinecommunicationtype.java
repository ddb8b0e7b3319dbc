/*
 * Channel kinds for contact entries; EMAIL is the only one.
 */
package com.welvoza.server.core.facade.domain.module_1_1.crm.crm_onlinecommunicationtype;

public enum CRM_onlinecommunicationtype {
	EMAIL
}
