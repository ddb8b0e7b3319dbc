/*
 * Builds, renders, sends and records outgoing e-mails. The sendEmail overloads all lead to the
 * five-argument sendEmail. That method calls prepareMail to fill in sender and recipient and to
 * render the HTML body through the expression service and a mail template. It then calls
 * generateMail to build an Apache Commons HtmlEmail and send it with the SMTP settings from the
 * user context. When a client domain is current and the context has no "private" key, it stores a
 * history record. One mutable context map runs through every step: sendEmail seeds it, prepareMail
 * adds render values, and generateMail reads sender, reply-to and subject overrides from it, so
 * prepareMail must run first.
 */
package com.welvoza.adapter.email.client;

import com.welvoza.adapter.converter.SyntaxConverter;
import com.welvoza.apps.cms.service.ICMS_Service;
import com.welvoza.apps.content.ICONTENT_PublicService;
import com.welvoza.apps.iam.service.IDAM_Service;
import com.welvoza.logging.CockpitLogging;
import com.welvoza.server.core.ICockpitPersistable;
import com.welvoza.server.core.domain.module_1_1.comm.comm_email.COMM_EMail;
import com.welvoza.server.core.domain.module_1_1.crm.crm_person.CRM_Person;
import com.welvoza.server.core.domain.module_1_1.procex.procex_executionstore.PROCEX_ExecutionStore;
import com.welvoza.server.core.domain.module_1_1.system.client.client_domain.CLIENT_Domain;
import com.welvoza.server.core.domain.module_1_1.system.user.user_login.USER_Login;
import com.welvoza.server.core.domain.module_1_1.task.task_task.TASK_Task;
import com.welvoza.server.core.facade.domain.module_1_1.comm.comm_email.ICOMM_EMail;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_communication.ICRM_Communication;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_onlinecommunicationtype.CRM_onlinecommunicationtype;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_person.ICRM_Person;
import com.welvoza.server.core.facade.domain.module_1_1.dam.dam_identity.IDAM_Identity;
import com.welvoza.server.core.facade.domain.module_1_1.organization.organization_assignment.IORGANIZATION_Assignment;
import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;
import com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain.ICLIENT_Domain;
import com.welvoza.server.core.repository.module_1_1.comm.comm_email.COMM_EMailRepository;
import com.welvoza.server.core.repository.module_1_1.procex.procex_executionstore.PROCEX_ExecutionStoreRepository;
import com.welvoza.server.core.repository.module_1_1.task.task_task.TASK_TaskRepository;
import com.welvoza.server.core.service.base.CockpitServiceBase;
import com.welvoza.server.core.service.expr.ExpressionEvaluationService;
import com.welvoza.server.core.service.module_1_1.organization.ICockpitOrganizationFacade;
import com.welvoza.server.core.utils.ClassManager;
import com.welvoza.server.core.utils.user.UserContextUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.promind.adapter.facade.model.ObjectRef;
import io.promind.communication.facade.CockpitHttpResponse;
import io.promind.communication.facade.data.CockpitRestResponse;
import io.promind.logging.model.Status;
import io.promind.utils.DateUtils;
import io.promind.utils.HtmlUtils;
import io.promind.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.activation.FileDataSource;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("emailSenderService")
@Transactional
public class EmailSenderService extends CockpitServiceBase implements IEmailSenderService {

	private static final long serialVersionUID = -4651538687143856412L;

	private static final Logger             LOGGER = LoggerFactory.getLogger(EmailSenderService.class);

    /**
     * Resolves object IDs found in recipient entries into objects in generateMail.
     */
    @Autowired
    private ClassManager classManager;
    
	@Autowired
	private ICONTENT_PublicService          content_PublicService;

	@Autowired
	private COMM_EMailRepository cOMM_EMailRepository;

	@Autowired
	private ICMS_Service cms_Service;

	@Autowired
	private PROCEX_ExecutionStoreRepository pROCEX_ExecutionStoreRepository;

	@Autowired
	private TASK_TaskRepository tASK_TaskRepository;

	/**
	 * Supplies the e-mail address and display name of an organization assignment when a recipient
	 * entry is an object reference.
	 */
	@Autowired
	private ICockpitOrganizationFacade organization_PublicService;

	/**
	 * Maps a resolved identity to its organization assignments so that it can be mailed like an
	 * assignment.
	 */
	@Autowired
	private IDAM_Service dam_Service;

	/**
	 * Central source for the current client domain and user, SMTP settings, data paths, the
	 * subject prefix and the active object, process and task IDs.
	 */
	@Autowired
	private UserContextUtil userContext;

	@Autowired
	private SyntaxConverter                 syntaxConverter;

	@Autowired
	private ExpressionEvaluationService expressionEvaluationService;

	/**
	 * With no person, the recipient must come from the instance's mailto field; otherwise
	 * prepareMail sends the mail back to the sender with an error subject prefix.
	 */
	@Override
	public void sendEmail(ICOMM_EMail comm_EMailInstance) {
		sendEmail(comm_EMailInstance, null, null);
	}

	@Override
	public void sendEmail(ICOMM_EMail comm_EMailInstance, Map<String, File> fileAttachments) {
		sendEmail(comm_EMailInstance, null, fileAttachments);
	}

	/**
	 * Passes no override address and no context, so the full sendEmail creates a fresh context
	 * map.
	 */
	@Override
	public void sendEmail(ICOMM_EMail comm_EMailInstance, ICRM_Person crm_PersonInstance, Map<String, File> fileAttachments) {
		sendEmail(comm_EMailInstance, crm_PersonInstance, null, null, fileAttachments);
	}

	/**
	 * Binds the user context to the given client domain (if any) and sends the mail.
	 *
	 * @param clientDomain
	 * @param eMailInstance
	 * @param personInstance
	 * @param overrideTargetAddress
	 * @param context
	 * @param fileAttachments
	 */
	@Override
	public void sendEmailAsync(ICLIENT_Domain clientDomain, ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> context, Map<String, File> fileAttachments) {
		// Only the side effect of this lookup is used, binding the user context to the domain
		// before sending; its return value is ignored.
		if (clientDomain != null)
			userContext.getUserContextUtilExtFromObject(clientDomain);
		sendEmail(eMailInstance, personInstance, overrideTargetAddress, context, fileAttachments);
	}

	/**
	 * <ul>
	 * <li>Applies theme</li>
	 * <li>Saves entry to E-Mail History instance</li>
	 * </ul>
	 *
	 * @param eMailInstance
	 * @param personInstance
	 * @param overrideTargetAddress
	 * @param contextInput
	 * @param fileAttachments
	 */
	@Override
	public CockpitHttpResponse<ICOMM_EMail> sendEmail(ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> contextInput, Map<String, File> fileAttachments) {
		// A map passed by the caller is changed in place. "person" is overwritten here, and
		// prepareMail later adds keys such as logoUrl, htmlMail and subject, so the caller sees
		// these keys afterwards.
		Map<String, Object> context = contextInput == null ? Maps.newHashMap() : contextInput;
		context.put("person", personInstance);

		// prepareMail returns the same instance it was given, so preparedInstance and
		// eMailInstance are one object, and the history record below takes the prepared fields.
		final ICOMM_EMail preparedInstance = prepareMail(eMailInstance, personInstance, overrideTargetAddress, context, fileAttachments);
		CLIENT_Domain currentClientDomain = this.userContext.getCurrentClientDomain();

		if (currentClientDomain != null) {
			// Domain sender values are added only when the caller has not set the key, so a caller
			// value wins. A key present with a null value blocks the domain value here, and
			// generateMail then skips it.
			if (!context.containsKey("replyToAddress") && StringUtils.isNotBlank(currentClientDomain.getSender_emailreplyto())) {
				context.put("replyToAddress", currentClientDomain.getSender_emailreplyto());
			}
			if (!context.containsKey("sentFromName") && StringUtils.isNotBlank(currentClientDomain.getSender_emailsentfromname())) {
				context.put("sentFromName", currentClientDomain.getSender_emailsentfromname());
			}
		}

		CockpitHttpResponse<ICOMM_EMail> response = generateMail(preparedInstance, personInstance, overrideTargetAddress, context, fileAttachments);
		// The send above happens in every case, but history is written only when a client domain
		// is current. The response is returned even after a failed send, because generateMail
		// catches its own errors.
		if (currentClientDomain != null) {
			// The mere presence of the "private" key, whatever its value, stops the mail from
			// being saved.
			if (context.containsKey("private")) {
				LOGGER.info("  --> Did not save private E-Mail {} to {} (ID: {})", eMailInstance.getSubjectMLString(), eMailInstance.getMailtoName(), eMailInstance.getId());
			} else {
				// A new entity with defaults is filled from the prepared instance through merge
				// and stored; the caller's instance is not saved itself.
				COMM_EMail sendMail = cOMM_EMailRepository.getNewWithDefaults();
				sendMail.setSecclientdomain(currentClientDomain);
				sendMail.merge((ICockpitPersistable) eMailInstance);

				String objectInstance = this.userContext.getUserContextUtilExt().getActiveObjectInstanceId();
				// The object reference is taken first from the context key "objectInstance" and
				// then from the active object instance in the user context.
				if (context != null && context.containsKey("objectInstance")) {
					sendMail.setObjectInstance(context.get("objectInstance").toString());
				} else if (StringUtils.isNotBlank(objectInstance)) {
					sendMail.setObjectInstance(objectInstance);
				}

				// Last fallback for the object reference: when it is still blank and the
				// plain-text body contains "[c365:", the text between that marker and the next "]"
				// is used. For example, a body containing "[c365:ABC]" gives "ABC".
				if (StringUtils.isBlank(sendMail.getObjectInstance()) && StringUtils.contains(sendMail.getBodyplaintext(), "[c365:")) {
					objectInstance = StringUtils.substringBetweenTrim(sendMail.getBodyplaintext(), "[c365:", "]");
					sendMail.setObjectInstance(objectInstance);
				}

				// The stored record keeps no link to the template that rendered it.
				sendMail.setCommTemplate(null);

				// For the process the order is reversed: the active process ID in the user context
				// wins, and the context key "processExecutionStoreId" is used only when that ID is
				// blank.
				String procexId = this.userContext.getUserContextUtilExt().getActiveProcexId();
				if (StringUtils.isBlank(procexId) && context != null && context.containsKey("processExecutionStoreId")) {
					procexId = context.get("processExecutionStoreId").toString();
				}

				if (StringUtils.isNotBlank(procexId)) {
					// The process and task lookups skip ACL checks, so the link is set even when
					// the current user could not read these objects.
					PROCEX_ExecutionStore executionStore = pROCEX_ExecutionStoreRepository.getByIdSkipAclCheck(procexId);
					sendMail.setProcessinstance(executionStore);
				}
				String taskId = this.userContext.getUserContextUtilExt().getActiveTaskId();
				if (StringUtils.isNotBlank(taskId)) {
					TASK_Task task = tASK_TaskRepository.getByIdSkipAclCheck(taskId);
					sendMail.setProcesstask(task);
				}
				// The record is saved without events and then flushed, so the insert reaches the
				// database before the log line reports its ID.
				cOMM_EMailRepository.saveAndNoEvents(sendMail);
				cOMM_EMailRepository.flush();

				LOGGER.info("  --> saved E-Mail {} to {} (ID: {})", sendMail.getSubjectMLString(), sendMail.getMailtoName(), sendMail.getId());
			}
		}
		return response;
	}

	/**
	 * Returns the domain's "topbarlogo" image URL with "/portal/" replaced by "/", or a fixed
	 * hosted logo when no image or URI is found. For example, ".../portal/img.png" becomes
	 * ".../img.png".
	 */
	private String getLogoUrl(CLIENT_Domain clientDomain) {
		ObjectRef topBarLogo = content_PublicService.getContentImageUrl(clientDomain, "topbarlogo", true);
		if (topBarLogo == null || StringUtils.isEmpty(topBarLogo.getUri())) {
			return "https://content.mailroom.example/graphics/logos/200/logo_name_color.png";
		} else {
			return StringUtils.replace(topBarLogo.getUri(), "/portal/", "/");
		}
	}
	/**
	 * Looks at linked crm_Person and chooses first crm_Communication with type e-mail it finds
	 *
	 * @param eMailInstance
	 * @param personInstance
	 * @param overrideTargetAddress
	 * @param context
	 * @param fileAttachments
	 * @return
	 */
	@Override
	public ICOMM_EMail prepareMail(ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> context, Map<String, File> fileAttachments) {
		// These defaults apply when neither a client domain nor the current user gives better
		// values.
		String htmlMailSlug = "Mailroom";
		String mailfromName = "Mailroom";
		String mailfromAddress = "noreply@mailroom.example";
		String mailtoAddress = null;
		String mailtoName = null;
		String currentUserEMailAddress = null;
		String mailSubjectPrefix = null;

		CLIENT_Domain currentClientDomain = userContext.getCurrentClientDomain();
		// When no domain is bound, the ID in the context key "currentClientDomainId" loads one
		// directly. Only in this path do the sender name and the user address come from the
		// domain's sender settings, each falling back to the default.
		if (currentClientDomain == null && context != null && context.containsKey("currentClientDomainId")) {
			Object clientDomainId = context.get("currentClientDomainId");
			if (clientDomainId != null) {
				currentClientDomain = userContext.getClientDomainByIdDirect(clientDomainId.toString());
				if (currentClientDomain != null) {
					mailfromName = StringUtils.getFirstNotEmpty(new String[]{currentClientDomain.getSender_emailsentfromname(), mailfromName});
					currentUserEMailAddress = StringUtils.getFirstNotEmpty(new String[]{currentClientDomain.getSender_emailreplyto(), mailfromAddress});
				}
			}
		}

		// The domain's object name becomes the htmlMailSlug value passed to the template.
		if (currentClientDomain != null) {
			htmlMailSlug = currentClientDomain.getObjname();
		}

		USER_Login currentUserObject = userContext.getCurrentUserObject();
		if (currentUserObject != null && currentUserObject.getUserPerson() != null) {
			// When the user has a person, its primary e-mail contact replaces any address taken
			// from the domain, and becomes null if the person has no such contact.
			currentUserEMailAddress = currentUserObject.getUserPerson().getPrimaryemailcontact() != null ? currentUserObject.getUserPerson().getPrimaryemailcontact().getCommunicationdetal() : null;
		}

		// The login's own e-mail address fills in only when the person gave none.
		if (StringUtils.isBlank(currentUserEMailAddress) && currentUserObject != null && StringUtils.isNotBlank(currentUserObject.getEmailaddress())) {
			currentUserEMailAddress = currentUserObject.getEmailaddress();
		}

		// Sender name order: the user's person name, then the display name unless it is literally
		// "null null" (any case), else the domain or default name.
		if (currentUserObject != null && currentUserObject.getUserPerson() != null && StringUtils.isNotBlank(currentUserObject.getUserPerson().getObjname())) {
			mailfromName = currentUserObject.getUserPerson().getObjname();
		} else if (currentUserObject != null && StringUtils.isNotBlank(currentUserObject.getDisplayName()) && !StringUtils.equalsIgnoreCase("null null", currentUserObject.getDisplayName())) {
			mailfromName = currentUserObject.getDisplayName();
		}

		if (StringUtils.isBlank(mailfromAddress)) {
			mailfromAddress = currentUserEMailAddress;
		}

		// Recipient order: the instance's mailto field (stripped), then the person's first EMAIL
		// communication, then the sender address. The override address replaces all of these.
		if (StringUtils.isNotBlank(eMailInstance.getMailto())) {
			mailtoAddress = StringUtils.strip(eMailInstance.getMailto());
		}
		if (StringUtils.isBlank(mailtoAddress)) {
			// Determine mail address by human receiver
			if (personInstance != null && personInstance.getPersonCommunicationList() != null) {
				// Only the first EMAIL-type entry is used. If the person has none, the recipient
				// stays null and rendering below is skipped.
				for (ICRM_Communication crm_Communication : personInstance.getPersonCommunicationList()) {
					if (crm_Communication.getCommunicationtechnology().equals(CRM_onlinecommunicationtype.EMAIL)) {
						mailtoAddress = crm_Communication.getCommunicationdetal();
						break;
					}
				}
			} else {
				// This branch runs only when there is no person or its communication list is null.
				// The mail then goes back to the sender, and the error text is prepended to the
				// subject.
				mailtoAddress = mailfromAddress;
				mailSubjectPrefix = "ERROR: No mail to address was supplied: ";
			}
		}

		if (StringUtils.isNotBlank(overrideTargetAddress)) {
			mailtoAddress = overrideTargetAddress;
		}
		// A recipient display name is set only when the "person" value is a concrete CRM_Person;
		// otherwise it stays null.
		if (context.containsKey("person") && context.get("person") instanceof CRM_Person) {
			mailtoName = ((CRM_Person) context.get("person")).getObjname();
		}

		// Addresses and names are written before the check below, so generateMail receives them
		// even when rendering is skipped. Addresses pass through removeAllInvalidChars.
		eMailInstance.setMailfromName(StringUtils.strip(mailfromName));
		eMailInstance.setMailfromAddress(StringUtils.removeAllInvalidChars(mailfromAddress));
		eMailInstance.setMailtoName(StringUtils.strip(mailtoName));
		eMailInstance.setMailtoAddress(StringUtils.removeAllInvalidChars(mailtoAddress));

		// The body is rendered only when sender address, sender name and recipient are all
		// non-blank; the check uses the values before cleaning. Otherwise the instance keeps its
		// raw body and subject and is still sent.
		if (StringUtils.isNotBlank(mailfromAddress) && StringUtils.isNotBlank(mailfromName) && StringUtils.isNotBlank(mailtoAddress)) {

			String mailTemplate = null;

			String bodyHtmlText = (eMailInstance.getBodyhtmltext() != null ? eMailInstance.getBodyhtmltext() : "");

			// The stored HTML body is first evaluated as an expression against the context and
			// then converted from inline HTML and Creole to HTML. A null body counts as empty.
			String htmlPart = expressionEvaluationService.evaluateDirect(bodyHtmlText, null, context);
			htmlPart = syntaxConverter.convertInlineHtmlAndCreoleToHtml(htmlPart);

			// Start Subject:
			String mailSubject = eMailInstance.getSubjectMLString();
			// The error prefix is added before evaluation, and the user context's subject prefix
			// after it, joined by a space. For example, prefix "[TEST]" and subject "Hello" give
			// "[TEST] Hello".
			if (StringUtils.isNotBlank(mailSubjectPrefix)) {
				mailSubject = mailSubjectPrefix + mailSubject;
			}

			mailSubject = expressionEvaluationService.evaluateDirect(mailSubject, null, context);
			if (StringUtils.isNotBlank(userContext.getEmailSubjectPrefix())) {
				mailSubject = userContext.getEmailSubjectPrefix() + " " + mailSubject;
			}

			// Fill context for render to know what to render
			context.put("logoUrl", getLogoUrl(currentClientDomain));
			context.put("htmlMail", htmlPart);
			context.put("htmlMailTitle", mailSubject);
			context.put("htmlMailSlug", htmlMailSlug);
			context.put("subject", mailSubject);
			context.put("teaserText", eMailInstance.getMailteasertext());

			// Fill subject strings
			eMailInstance.setSubjectMLString_de(mailSubject);
			// End Subject.

			// Start MailBody:
			File templateFile = null;

			// Template order: a CMS render when both templateId and pageKey are in the context.
			// Otherwise the instance template's string, then its file (".vm" added if missing)
			// under the domain data path's comm_email folder, then default.vm in the domain path
			// and finally in the default data path.
			if (context.containsKey("templateId") && context.containsKey("pageKey")) {
				CockpitRestResponse<String> renderResponse = cms_Service.render(context.get("pageKey").toString(), context.get("templateId").toString(), context, null);
				mailTemplate = renderResponse.getResult();
			} else {
				if (eMailInstance.getCommTemplate() != null) {
					if (StringUtils.isNotEmpty(eMailInstance.getCommTemplate().getObjtemplateString_de())) {
						mailTemplate = eMailInstance.getCommTemplate().getObjtemplateString_de();
					} else if (StringUtils.isNotEmpty(eMailInstance.getCommTemplate().getObjtemplateFile())) {
						if (!eMailInstance.getCommTemplate().getObjtemplateFile().endsWith(".vm")) {
							eMailInstance.getCommTemplate().setObjtemplateFile(eMailInstance.getCommTemplate().getObjtemplateFile() + ".vm");
						}
						templateFile = new File(this.userContext.getClientDomainDataPath() + "comm_email/" + eMailInstance.getCommTemplate().getObjtemplateFile());
					}
				}

				if (StringUtils.isEmpty(mailTemplate) && templateFile == null) {
					templateFile = new File(this.userContext.getClientDomainDataPath() + "comm_email/default.vm");
					if (!templateFile.exists()) {
						templateFile = new File(this.userContext.getClientDomainDataPathDefault() + "comm_email/default.vm");
					}
				}
			}

			// An existing file is read as UTF-8. If the file is missing, the current domain's
			// configured default mail template string is used, and if that is empty, the classpath
			// resource /template/default.vm. A read error leaves the template null.
			if (StringUtils.isEmpty(mailTemplate) && templateFile != null) {
				try {
					if (templateFile.exists()) {
						LOGGER.debug("   Template: {}", templateFile.getAbsolutePath()); //$NON-NLS-1$
						mailTemplate = FileUtils.readFileToString(templateFile, Charset.forName("UTF-8"));
					}
					if (!templateFile.exists()) {
						// This reads the domain bound to the user context, not one loaded earlier
						// from currentClientDomainId.
						if (this.userContext.getCurrentClientDomain() != null && this.userContext.getCurrentClientDomain().getConfig_CD_sel() != null && this.userContext.getCurrentClientDomain().getConfig_CD_sel().getDefaultMailTemplate() != null) {
							mailTemplate = this.userContext.getCurrentClientDomain().getConfig_CD_sel().getDefaultMailTemplate().getObjtemplateString_de();
						}
						if (StringUtils.isEmpty(mailTemplate)) {
							LOGGER.debug("   Template is fallback: {}", "/template/default.vm"); //$NON-NLS-1$
							mailTemplate = IOUtils.toString(this.getClass().getResource("/template/default.vm"), Charset.forName("UTF-8")); //$NON-NLS-1$
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The full message is the template evaluated against the context. The plain-text part
			// comes only from the rendered body, with tags stripped by Jsoup, not from the
			// template.
			String mailString = expressionEvaluationService.evaluateDirect(mailTemplate, null, context);

			String plainText = Jsoup.parse(htmlPart).text();
			eMailInstance.setBodyplaintext(plainText);

			// After escaping, the replacements below turn double-escaped entities back into single
			// ones and restore "&body=" and "&subject=" query separators. A bare "&#160;" is
			// removed entirely.
			String fullHtmlPart = HtmlUtils.specialCharactersToHtml(mailString);
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;nbsp;", "&nbsp;");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;160;", "&nbsp;");
			// Each loop pass drops an escaped "&nbsp;" together with the double-escaped entity
			// after it. For the value "&auml;", "&amp;nbsp;&amp;auml;" becomes "&auml;".
			Map<String, String> replaceMap = HtmlUtils.getReplaceMap();
			for (Map.Entry<String, String> replaceMapEntry : replaceMap.entrySet()) {
				// The search string is built from the entity after "&": a value "&auml;" gives
				// "&amp;nbsp;&amp;auml;".
				String replaceMapEntrySearch = StringUtils.substringAfter(replaceMapEntry.getValue(), "&");
				replaceMapEntrySearch = "&amp;" + replaceMapEntrySearch;
				replaceMapEntrySearch = "&amp;nbsp;" + replaceMapEntrySearch;
				fullHtmlPart = StringUtils.replace(fullHtmlPart, replaceMapEntrySearch, replaceMapEntry.getValue());
			}
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;amp;nbsp;", "&nbsp;");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;160;", "&nbsp;");
			// Double-escaped angle brackets go back to single-escaped form, so text shows "<" and
			// ">" instead of the raw entity.
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;lt;", "&lt;");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;gt;", "&gt;");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&#160;", "");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;body=", "&body=");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;amp;body=", "&body=");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;subject=", "&subject=");
			fullHtmlPart = StringUtils.replace(fullHtmlPart, "&amp;amp;subject=", "&subject=");

			// The instance's HTML body is replaced by the whole templated message, so the history
			// record stores the rendered mail.
			eMailInstance.setBodyhtmltext(fullHtmlPart);
			// End MailBody.
		}
		return eMailInstance;
	}

	/**
	 * Builds the e-mail from the prepared instance and sends it via the configured SMTP server.
	 *
	 * @param eMailInstance
	 * @param personInstance
	 * @param overrideTargetAddress
	 * @param context
	 * @param fileAttachments
	 * @return
	 */
	private CockpitHttpResponse<ICOMM_EMail> generateMail(ICOMM_EMail eMailInstance, ICRM_Person personInstance, String overrideTargetAddress, Map<String, Object> context,
			Map<String, File> fileAttachments) {

		// The response gets a result only when the mail is skipped for noreply or sent
		// successfully; after a failure it is returned without a result.
		CockpitHttpResponse<ICOMM_EMail> response = new CockpitHttpResponse<>();

		String mailToAddress = eMailInstance.getMailtoAddress();
		// do not send to noreply
		if (StringUtils.startsWithIgnoreCase(mailToAddress, "noreply")) {
			// Only the start of the whole recipient string is checked, so a list whose first entry
			// starts with "noreply" skips every recipient.
			response.setResult(eMailInstance, Status.UNDEFINED);
			return response;
		}

		final HtmlEmail email = new HtmlEmail();

		String mailFromName = eMailInstance.getMailfromName();
		String mailFromAddress = eMailInstance.getMailfromAddress();
		String mailToName = eMailInstance.getMailtoName();

		// Recipients are separated by ";"
		String[] mailToAddressList = StringUtils.split(StringUtils.defaultString(mailToAddress), ";");

		// Each entry is trimmed and loses one leading "_". Entries containing "@" are added as
		// addresses with the shared mailToName; all others are read as reference strings holding
		// an object ID.
		for (String mailToAddressListEntry : mailToAddressList) {
			mailToAddressListEntry = mailToAddressListEntry.trim();

			if (StringUtils.startsWith(mailToAddressListEntry, "_")) {
				mailToAddressListEntry = StringUtils.substringAfter(mailToAddressListEntry, "_");
			}

			// Check between e-mail address and cockpit ID:
			if (StringUtils.contains(mailToAddressListEntry, "@")) {
				try {
					if (StringUtils.contains(mailToAddressListEntry, "@")) {
						email.addTo(mailToAddressListEntry, mailToName);
					} else {
						LOGGER.warn("Skip sending to {} as no @\u00a0was found", mailToAddressListEntry);
					}
				} catch (EmailException e) {
					LOGGER.error("Error when email.addTo with {} : {}", mailToAddressListEntry, mailToName, e);
				}
			} else {
				// check cockpit ID
				final String cockpitId = StringUtils.extractCockpitIdFromRefString(mailToAddressListEntry);
				if (StringUtils.isNotBlank(cockpitId)) {
					// An identity is replaced by its first assignment. If it has none, or the
					// object is of another type, an error is logged. A blank ID or an object that
					// is not found is skipped without a log entry.
					IBASE_Object instance = classManager.getObjectById(cockpitId, true);
					if (instance != null) {
						if(instance instanceof IDAM_Identity) {
							final List<IORGANIZATION_Assignment> assignments = dam_Service.assignmentsForIdentity((IDAM_Identity) instance);
							if(assignments!=null && !assignments.isEmpty()) {
								instance = assignments.get(0);
								LOGGER.info("Resolved {} as identity", cockpitId);
							}
						}
						if(instance instanceof IORGANIZATION_Assignment) {
							String mailToEMailAddressPart = organization_PublicService.getAssignmentEMailAddress((IORGANIZATION_Assignment) instance);
							String mailToNamePart = organization_PublicService.getAssignmentName((IORGANIZATION_Assignment) instance);
							try {
								if (StringUtils.contains(mailToEMailAddressPart, "@")) {
									// Each assignment adds one recipient with its own name from
									// the organization facade, unlike plain addresses, which all
									// share mailToName.
									email.addTo(mailToEMailAddressPart, mailToNamePart);
								} else {
									LOGGER.warn("Skip sending to {} as no @\u00a0was found", mailToEMailAddressPart);
								}
							} catch (EmailException e) {
								LOGGER.error("Error when email.addTo with {} : {}", mailToEMailAddressPart, mailToNamePart, e);
							}
							LOGGER.info("Override mailTo {} and mailName", mailToAddress, mailToName);							
						} else {
							LOGGER.error("Object {} could not be resolved to mail address and mail name", cockpitId);
						}
					}
				}
			}
		}
		
		String htmlText = eMailInstance.getBodyhtmltext();
		// Turns "&amp;#160;" back into "&#160;".
		htmlText = StringUtils.replace(htmlText, "&amp;#160;", "&#160;");
		String plainText = eMailInstance.getBodyplaintext();
				
		try {

			// The context key "SUBJECT" is used only when the prepared subject is blank.
			String mailSubject = eMailInstance.getSubjectMLString();
			if (StringUtils.isBlank(mailSubject) && context != null) {
				if (context.containsKey("SUBJECT") && context.get("SUBJECT") != null) {
					mailSubject = context.get("SUBJECT").toString();
				}
			}

			// Host and credentials are read from the user context on every send.
			email.setHostName(userContext.getEmailSmtpServer());

			email.setAuthentication(userContext.getEmailSmtpAuthUser(), userContext.getEmailSmtpAuthPassword());
			try {
				// Any non-null StartTLS setting, even false, turns off SSL-on-connect and uses the
				// port for both the SSL and the plain SMTP port; true switches STARTTLS on.
				if (userContext.getEmailSmtpStartTlsEnable() != null) {
					email.setSSLOnConnect(false);
					email.setStartTLSEnabled(userContext.getEmailSmtpStartTlsEnable());
					if (StringUtils.isNotBlank(userContext.getEmailSmtpServerPort())) {
						email.setSslSmtpPort(userContext.getEmailSmtpServerPort());
						email.setSmtpPort(Integer.valueOf(userContext.getEmailSmtpServerPort()));
					}
				}
			} catch (Exception e) {
				LOGGER.warn("Error converting start ssl {}", userContext.getEmailSmtpStartTlsEnable(), e);
			}
			// The port is set again whatever the StartTLS setting. A non-numeric port is caught
			// and logged, which leaves the library's default port in place.
			try {
				if (StringUtils.isNotBlank(userContext.getEmailSmtpServerPort())) {
					email.setSmtpPort(Integer.valueOf(userContext.getEmailSmtpServerPort()));
				}
			} catch (Exception e) {
				LOGGER.warn("Error converting value port {}", userContext.getEmailSmtpServerPort(), e);
			}

			// Check if from name should be overwritten:
			if (context.containsKey("sentFromName") && context.get("sentFromName") != null) {
				LOGGER.info("Override sent from name from {} to {}", mailFromName, context.get("sentFromName").toString());
				mailFromName = context.get("sentFromName").toString();
			}
			// The sender comes from prepareMail and may have been renamed by the context. An
			// address the library rejects throws, and the outer handler catches it.
			email.setFrom(mailFromAddress, mailFromName);
			email.setSubject(mailSubject);

			// HTML and text parts are set only when they are non-blank.
			if (StringUtils.isNotBlank(htmlText)) {
				email.setHtmlMsg(htmlText);
			}
			if (StringUtils.isNotBlank(plainText)) {
				email.setTextMsg(plainText);
			}

			boolean bccMail = false;
			if (bccMail && userContext.getCurrentUserObject() != null && StringUtils.isNotBlank(userContext.getCurrentUserObject().getEmailaddress())) {
				String bccName = StringUtils.isNotBlank(userContext.getCurrentUserObject().getDisplayName()) ? userContext.getCurrentUserObject().getDisplayName() : userContext.getCurrentClientDomain().getObjname();
				email.addBcc(userContext.getCurrentUserObject().getEmailaddress(), bccName);
			}
			// Reply-To takes the context's replyToAddress (from the caller or, via sendEmail, the
			// domain), then the user context's from-address override. The name defaults to the
			// sender name unless replyToName is given. When no address is found, no Reply-To is
			// set.
			String replyToAddress = null;
			String replyToName = mailFromName;
			if (context.containsKey("replyToAddress") && context.get("replyToAddress") != null) {
				replyToAddress = context.get("replyToAddress").toString();
			}
			if (context.containsKey("replyToName") && context.get("replyToName") != null) {
				replyToName = context.get("replyToName").toString();
			}

			if (StringUtils.isBlank(replyToAddress) && StringUtils.isNotBlank(userContext.getEmailFromAddressOverride())) {
				replyToAddress = userContext.getEmailFromAddressOverride();
			}
			if (StringUtils.isNotBlank(replyToAddress)) {
				Collection<InternetAddress> replyTo = Lists.newArrayList();
				replyTo.add(new InternetAddress(replyToAddress, replyToName));
				email.setReplyTo(replyTo);
			}
			// Each map key becomes the attachment's file name; the order follows the map's
			// iteration order.
			if (fileAttachments != null) {
				for (Map.Entry<String, File> fileAttachment : fileAttachments.entrySet()) {
					// Create FileDataSource object from File
					FileDataSource fds = new FileDataSource(fileAttachment.getValue());
					email.attach(fds, fileAttachment.getKey(), null, EmailAttachment.ATTACHMENT);
				}
			}

			// Missing fields are logged as warnings but do not stop the send. A missing recipient
			// makes the library's send throw, which the handler below catches.
			if (StringUtils.isBlank(mailFromAddress)) {
				CockpitLogging.addWarning("COMM0000008", "mailFromAddress");
			}
			if (StringUtils.isBlank(mailFromName)) {
				CockpitLogging.addWarning("COMM0000008", "mailFromName");
			}
			if (StringUtils.isBlank(mailToAddress)) {
				CockpitLogging.addWarning("COMM0000008", "mailToAddress");
			}

			// The mail session's debug output follows the logger's debug level.
			if (LOGGER.isDebugEnabled()) {
				email.setDebug(true);
			}
			LOGGER.info("Send E-Mail to {} with subject {}\n{}", mailToAddress, mailSubject, plainText);
			// Only after send returns is the send date stamped and SUCCESS set. Any exception from
			// building or sending is logged under COMM0000007 with the instance's name.
			email.send();
			// Start Set Mail:
			eMailInstance.setMessageSendDate(DateUtils.now());
			// End Set Mail.
			response.setResult(eMailInstance, Status.SUCCESS);

			CockpitLogging.addInfo("COMM0000006", new String[]{eMailInstance.getMailto(), eMailInstance.getSubjectMLString()});
		} catch (Exception e) {
			CockpitLogging.addException(e, "COMM0000007", eMailInstance.getObjname());
		}
		return response;
	}

}
