/*
 * Per-domain settings holding the default COMM_Template for mails, reached from CLIENT_Domain
 * through getConfig_CD_sel.
 */
package com.welvoza.server.core.domain.module_1_1.system.client.client_domainconfig;

import com.welvoza.server.core.domain.module_1_1.comm.comm_template.COMM_Template;

public class CLIENT_DomainConfig {

	private COMM_Template defaultMailTemplate;

	public COMM_Template getDefaultMailTemplate() { return defaultMailTemplate; }
	public void setDefaultMailTemplate(COMM_Template defaultMailTemplate) { this.defaultMailTemplate = defaultMailTemplate; }
}
