/*
 * Declares the mail-sending operations. There are overloads taking an e-mail with an optional
 * person and attachments, an asynchronous variant that also takes a client domain, and a full
 * variant returning a CockpitHttpResponse. prepareMail takes the same inputs as the full variant
 * and returns an ICOMM_EMail.
 */
package com.welvoza.adapter.email.client;

import com.welvoza.server.core.facade.domain.module_1_1.comm.comm_email.ICOMM_EMail;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_person.ICRM_Person;
import com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain.ICLIENT_Domain;

import java.io.File;
import java.util.Map;

import io.promind.communication.facade.CockpitHttpResponse;

public interface IEmailSenderService {

	void sendEmail(ICOMM_EMail comm_EMailInstance);

	void sendEmail(ICOMM_EMail comm_EMailInstance, Map<String, File> fileAttachments);

	void sendEmail(ICOMM_EMail comm_EMailInstance, ICRM_Person crm_PersonInstance, Map<String, File> fileAttachments);

	/**
	 * Returns nothing, so callers of the asynchronous variant get no status back.
	 */
	void sendEmailAsync(ICLIENT_Domain clientDomain, ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> context, Map<String, File> fileAttachments);

	/**
	 * SendMailExample calls this variant with a null person, target address and context, and reads
	 * the result to report whether the mail went out.
	 */
	CockpitHttpResponse<ICOMM_EMail> sendEmail(ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> context, Map<String, File> fileAttachments);

	ICOMM_EMail prepareMail(ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> context, Map<String, File> fileAttachments);
}
