/*
 * Sends one e-mail from the command line. It starts the Spring context from BackendConfig, fills a
 * COMM_EMail from the arguments and collects any further arguments as attachments. It then hands
 * everything to the bean named emailSenderService and prints the outcome. The context is closed by
 * try-with-resources when main returns.
 */
package com.welvoza;

import com.welvoza.adapter.email.client.IEmailSenderService;
import com.welvoza.server.core.domain.module_1_1.comm.comm_email.COMM_EMail;
import com.welvoza.server.core.facade.domain.module_1_1.comm.comm_email.ICOMM_EMail;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import io.promind.communication.facade.CockpitHttpResponse;

/** Sends one mail: RECIPIENTS SUBJECT BODY [FILE...], recipients separated by ";". */
public class SendMailExample {

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(BackendConfig.class)) {
			// The first three arguments are required; with fewer, the array access throws
			// ArrayIndexOutOfBoundsException.
			COMM_EMail mail = new COMM_EMail();
			mail.setMailto(args[0]);
			mail.setSubjectMLString_de(args[1]);
			mail.setBodyhtmltext(args[2]);
			Map<String, File> files = new LinkedHashMap<>();
			for (int i = 3; i < args.length; i++) {
				// Each attachment is keyed by its bare file name, so a/x.pdf followed by b/x.pdf
				// leaves only b/x.pdf under the key x.pdf.
				files.put(new File(args[i]).getName(), new File(args[i]));
			}
			IEmailSenderService emailSenderService = context.getBean("emailSenderService", IEmailSenderService.class);
			CockpitHttpResponse<ICOMM_EMail> response = emailSenderService.sendEmail(mail, null, null, null, files);
			// A null result is printed as "not sent" instead of the response status.
			System.out.println("Status: " + (response.getResult() == null ? "not sent" : response.getStatus()) + ", to: " + mail.getMailtoAddress() + ", subject: " + mail.getSubjectMLString());
		}
	}
}
