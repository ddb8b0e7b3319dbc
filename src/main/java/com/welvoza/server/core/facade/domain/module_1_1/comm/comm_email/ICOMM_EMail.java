/*
 * Interface through which mail services see an e-mail. Recipient, sender, subject, bodies, teaser
 * and template are readable, and address, name, subject, body and send-date fields are writable.
 * mailto, teaser and template have no setters here.
 */
package com.welvoza.server.core.facade.domain.module_1_1.comm.comm_email;

import com.welvoza.server.core.domain.module_1_1.comm.comm_template.COMM_Template;
import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;

import java.util.Date;

public interface ICOMM_EMail extends IBASE_Object {

	String getMailto();
	String getMailtoAddress();
	void setMailtoAddress(String mailtoAddress);
	String getMailtoName();
	void setMailtoName(String mailtoName);
	String getMailfromAddress();
	void setMailfromAddress(String mailfromAddress);
	String getMailfromName();
	void setMailfromName(String mailfromName);
	/**
	 * getSubjectMLString pairs with setSubjectMLString_de despite the differing names.
	 */
	String getSubjectMLString();
	void setSubjectMLString_de(String subjectMLString_de);
	String getBodyhtmltext();
	void setBodyhtmltext(String bodyhtmltext);
	String getBodyplaintext();
	void setBodyplaintext(String bodyplaintext);
	String getMailteasertext();
	COMM_Template getCommTemplate();
	void setMessageSendDate(Date messageSendDate);
}
