/*
 * Client domain record carrying the reply-to address and sender display name for outgoing mail,
 * plus a configuration that holds the default mail template.
 */
package com.welvoza.server.core.domain.module_1_1.system.client.client_domain;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;
import com.welvoza.server.core.domain.module_1_1.system.client.client_domainconfig.CLIENT_DomainConfig;
import com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain.ICLIENT_Domain;

/**
 * The inherited id also serves as the path segment in CONTENT_PublicService image URLs.
 */
public class CLIENT_Domain extends BASE_Object implements ICLIENT_Domain {

	private String sender_emailreplyto;
	private String sender_emailsentfromname;
	/**
	 * The default mail template is reached through this configuration, which may be unset.
	 */
	private CLIENT_DomainConfig config_CD_sel;

	public String getSender_emailreplyto() { return sender_emailreplyto; }
	public void setSender_emailreplyto(String sender_emailreplyto) { this.sender_emailreplyto = sender_emailreplyto; }
	public String getSender_emailsentfromname() { return sender_emailsentfromname; }
	public void setSender_emailsentfromname(String sender_emailsentfromname) { this.sender_emailsentfromname = sender_emailsentfromname; }
	public CLIENT_DomainConfig getConfig_CD_sel() { return config_CD_sel; }
	public void setConfig_CD_sel(CLIENT_DomainConfig config_CD_sel) { this.config_CD_sel = config_CD_sel; }
}
