/*
 * In-memory store of e-mails. getNewWithDefaults returns an unsaved e-mail that already has a
 * random UUID id, so saving it keeps that id.
 */
package com.welvoza.server.core.repository.module_1_1.comm.comm_email;

import com.welvoza.server.core.domain.module_1_1.comm.comm_email.COMM_EMail;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository
public class COMM_EMailRepository extends CockpitMemoryRepository<COMM_EMail> {

	public COMM_EMail getNewWithDefaults() {
		COMM_EMail eMail = new COMM_EMail();
		eMail.setId(UUID.randomUUID().toString());
		return eMail;
	}
}
