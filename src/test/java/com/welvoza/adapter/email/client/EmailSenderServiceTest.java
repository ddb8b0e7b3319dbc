/*
 * Runs the email sender in a full Spring context against a local GreenMail SMTP server and checks
 * recipients, headers, template choice, rendered bodies, attachments and the saved history copies.
 * The data folders point into a JUnit temp folder through system properties that are set before
 * the context starts. Tests share one thread context object, fetched in start on the thread that
 * runs them, and steer the sender by setting its domain, user or active ids. Helpers build mails
 * and persons, save objects through the memory repositories without events and write template
 * files under the temp folder.
 */
package com.welvoza.adapter.email.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvoza.BackendConfig;
import com.welvoza.server.core.domain.module_1_1.comm.comm_email.COMM_EMail;
import com.welvoza.server.core.domain.module_1_1.comm.comm_template.COMM_Template;
import com.welvoza.server.core.domain.module_1_1.crm.crm_communication.CRM_Communication;
import com.welvoza.server.core.domain.module_1_1.crm.crm_person.CRM_Person;
import com.welvoza.server.core.domain.module_1_1.dam.dam_identity.DAM_Identity;
import com.welvoza.server.core.domain.module_1_1.organization.organization_assignment.ORGANIZATION_Assignment;
import com.welvoza.server.core.domain.module_1_1.procex.procex_executionstore.PROCEX_ExecutionStore;
import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;
import com.welvoza.server.core.domain.module_1_1.system.client.client_domain.CLIENT_Domain;
import com.welvoza.server.core.domain.module_1_1.system.client.client_domainconfig.CLIENT_DomainConfig;
import com.welvoza.server.core.domain.module_1_1.system.user.user_login.USER_Login;
import com.welvoza.server.core.domain.module_1_1.task.task_task.TASK_Task;
import com.welvoza.server.core.facade.domain.module_1_1.comm.comm_email.ICOMM_EMail;
import com.welvoza.server.core.facade.domain.module_1_1.crm.crm_onlinecommunicationtype.CRM_onlinecommunicationtype;
import com.welvoza.server.core.repository.CockpitMemoryRepository;
import com.welvoza.server.core.repository.module_1_1.comm.comm_email.COMM_EMailRepository;
import com.welvoza.server.core.utils.user.UserContextUtil;
import com.welvoza.server.core.utils.user.UserContextUtilExt;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import io.promind.logging.model.Status;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.ResolvableType;

class EmailSenderServiceTest {

	/**
	 * Authentication is off, so the sender may log in with any credentials or none; dynamicPort
	 * picks a free port, which reset passes on through email.smtp.port.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	@TempDir
	static Path data;

	static AnnotationConfigApplicationContext spring;
	static IEmailSenderService sender;
	static UserContextUtilExt thread;

	@BeforeAll
	static void start() {
		// These must be set before the context is built, because UserContextUtil reads data.path
		// for per-domain folders and data.path.default for the shared one; this is how template
		// files written below data reach the sender.
		System.setProperty("data.path", data + "/domains");
		System.setProperty("data.path.default", data + "/default");
		spring = new AnnotationConfigApplicationContext(BackendConfig.class);
		sender = spring.getBean("emailSenderService", IEmailSenderService.class);
		// This is the ThreadLocal context of the current thread, so setting its fields affects the
		// sender only while tests run on this same thread.
		thread = spring.getBean(UserContextUtil.class).getUserContextUtilExt();
	}

	@BeforeEach
	void reset() {
		// Set before every test because the server is started per test on a dynamic port, and
		// tests that stop it would otherwise leave the sender on a dead port.
		System.setProperty("email.smtp.port", "" + greenMail.getSmtp().getPort());
		System.clearProperty("email.subject.prefix");
		// Clears the domain an earlier test may have left, which would otherwise change the sender
		// names and the templates chosen.
		thread.setClientDomain(null);
	}

	static COMM_EMail mail(String mailto, String subject, String body) {
		COMM_EMail mail = new COMM_EMail();
		mail.setMailto(mailto);
		mail.setSubjectMLString_de(subject);
		mail.setBodyhtmltext(body);
		return mail;
	}

	static CRM_Person person(String name, String... addresses) {
		CRM_Person person = new CRM_Person();
		person.setObjname(name);
		// Each address becomes an EMAIL communication entry, in the given order; the first also
		// becomes the primary contact, and with no addresses the list is empty and the primary
		// contact null.
		person.setPersonCommunicationList(Arrays.stream(addresses).map(address -> new CRM_Communication(CRM_onlinecommunicationtype.EMAIL, address)).collect(Collectors.toList()));
		person.setPrimaryemailcontact(addresses.length == 0 ? null : person.getPersonCommunicationList().get(0));
		return person;
	}

	@SuppressWarnings("unchecked")
	static <T extends BASE_Object> T save(T object) {
		// Looks up the repository bean typed for the object's runtime class, for example
		// CockpitMemoryRepository<CLIENT_Domain> for a domain; tests use the returned object,
		// whose id they read afterwards.
		return ((CockpitMemoryRepository<T>) spring.getBeanProvider(ResolvableType.forClassWithGenerics(CockpitMemoryRepository.class, object.getClass())).getObject()).saveAndNoEvents(object);
	}

	static Path write(String path, String text) throws Exception {
		// Parent folders are created first, so deep paths such as domains/<id>/cms/news/welcome.vm
		// can be written in one call; an existing file is overwritten.
		Files.createDirectories(data.resolve(path).getParent());
		return Files.writeString(data.resolve(path), text);
	}

	static MimeMessage[] received(int count) {
		// The count is asserted before returning, so a test fails here when too many or too few
		// mails arrived; GreenMail stores one copy per recipient, so one mail to two addresses
		// counts as two.
		assertEquals(count, greenMail.getReceivedMessages().length);
		return greenMail.getReceivedMessages();
	}

	static String to(MimeMessage message) throws Exception {
		return Arrays.toString(message.getRecipients(Message.RecipientType.TO));
	}

	static String fromAndReplyTo(MimeMessage message) throws Exception {
		return message.getFrom()[0] + " / " + message.getReplyTo()[0];
	}

	@Test
	void sendsToEachAddressWithTemplateTextAndAttachment() throws Exception {
		File report = write("report.txt", "Quarterly figures").toFile();
		// The list is separated by a semicolon, and the test expects the leading underscore of
		// "_ben" to be dropped and the **double asterisks** to turn into strong markup.
		sender.sendEmail(mail("anna@example.com; _ben@example.com", "Report", "Here is **the report**."), Map.of("report.txt", report));
		MimeMessage message = received(2)[0];
		// Both recipients are in the To of one message, so either received copy shows both.
		assertEquals("[anna@example.com, ben@example.com] Report", to(message) + " " + message.getSubject());
		String whole = GreenMailUtil.getWholeMessage(message);
		assertTrue(whole.contains("alt=\"Mailroom\"") && whole.contains("<div><p>Here is <strong>the report</strong>.</p></div>"), whole);
		// The plain-text part is expected without the markup, and the attachment under the map key
		// as its file name.
		assertTrue(whole.contains("Here is the report.") && whole.contains("filename=report.txt") && whole.contains("Quarterly figures"), whole);
	}

	@Test
	void sendsNothingWithoutAddressOrServer() {
		// With no address the status stays UNDEFINED and nothing is sent; once the server is
		// stopped, the test expects a null result rather than an exception.
		assertEquals(Status.UNDEFINED, sender.sendEmail(mail(null, "Lost", "Hi"), null, null, null, null).getStatus());
		received(0);
		greenMail.stop();
		assertNull(sender.sendEmail(mail("anna@example.com", "Down", "Hi"), null, null, null, null).getResult());
	}

	@Test
	void sendsToThePersonsFirstEMailAddress() throws Exception {
		// Only the first of the person's two addresses is used, with the person's name as the
		// display name.
		sender.sendEmail(mail(null, "Welcome", "Hi"), person("Carl Meyer", "carl@example.com", "carl@home.example"), null);
		assertEquals("[Carl Meyer <carl@example.com>]", to(received(1)[0]));
		COMM_EMail noList = mail(null, "Welcome", "Hi");
		// A person without a communication list throws nothing; instead the subject gets the error
		// text.
		sender.sendEmail(noList, new CRM_Person(), null);
		assertEquals("ERROR: No mail to address was supplied: Welcome", noList.getSubjectMLString());
		// A person with an empty list gives a null result, and received(1) confirms that no second
		// mail went out.
		assertNull(sender.sendEmail(mail(null, "Welcome", "Hi"), person("Nils Berg"), null, null, null).getResult());
		received(1);
	}

	@Test
	void sendsWithTheCallersContextAndTemplateFile() throws Exception {
		// With no domain set, the file name "offer" is looked up as comm_email/offer.vm under the
		// default folder; $person.objname reads the person passed in and $htmlMail the rendered
		// body.
		write("default/comm_email/offer.vm", "Offer for $person.objname: $htmlMail");
		COMM_EMail mail = mail(null, "Offer $number", "Your offer **$number**");
		mail.setCommTemplate(new COMM_Template());
		mail.getCommTemplate().setObjtemplateFile("offer");
		sender.sendEmail(mail, person("Carl Meyer", "carl@example.com"), "dora@example.com", new HashMap<>(Map.of("number", "A-17", "replyToAddress", "sales@example.com", "replyToName", "Sales", "sentFromName", "Shop")), null);
		MimeMessage message = received(1)[0];
		assertEquals("[Carl Meyer <dora@example.com>] Offer A-17", to(message) + " " + message.getSubject());
		assertEquals("Shop <noreply@mailroom.example> / Sales <sales@example.com>", fromAndReplyTo(message));
		assertTrue(GreenMailUtil.getWholeMessage(message).contains("Offer for Carl Meyer: <p>Your offer <strong>A-17</strong></p>"));
	}

	static String prepare(COMM_Template template, Map<String, Object> context) {
		COMM_EMail mail = mail("a@example.com", "Hi", "Hi");
		mail.setCommTemplate(template);
		// prepareMail returns the finished mail without sending it, so the tests can inspect the
		// body it chose.
		return sender.prepareMail(mail, null, null, context, null).getBodyhtmltext();
	}

	@Test
	void choosesTheTemplateInItsOrder() throws Exception {
		CLIENT_Domain domain = domain();
		thread.setClientDomain(domain);
		write("domains/" + domain.getId() + "/cms/news/welcome.vm", "CMS page for $subject");
		// The CMS page is read from domains/<domain id>/cms/<templateId>/<pageKey>.vm, and
		// $subject becomes the mail's subject "Hi".
		assertEquals("CMS page for Hi", prepare(null, new HashMap<>(Map.of("templateId", "news", "pageKey", "welcome"))));
		COMM_Template template = new COMM_Template();
		template.setObjtemplateString_de("String: $htmlMail");
		assertEquals("String: <p>Hi</p>", prepare(template, new HashMap<>()));

		Path domainDefault = write("domains/" + domain.getId() + "/comm_email/default.vm", "Domain default");
		Path dataDefault = write("default/comm_email/default.vm", "Data default");
		// The defaults are checked by deleting one file at a time: the domain's default.vm wins
		// over the shared one, both win over the domain config's template, and with none of them a
		// built-in layout wraps the body.
		assertEquals("Domain default", prepare(null, new HashMap<>()));
		Files.delete(domainDefault);
		assertEquals("Data default", prepare(null, new HashMap<>()));
		Files.delete(dataDefault);
		// The thread holds this same object, so changing its config takes effect without saving it
		// again.
		domain.setConfig_CD_sel(new CLIENT_DomainConfig());
		domain.getConfig_CD_sel().setDefaultMailTemplate(new COMM_Template());
		domain.getConfig_CD_sel().getDefaultMailTemplate().setObjtemplateString_de("Config: $htmlMailSlug");
		// $htmlMailSlug is expected to render as the domain's objname, "Shop".
		assertEquals("Config: Shop", prepare(null, new HashMap<>()));
		domain.setConfig_CD_sel(null);
		assertTrue(prepare(null, new HashMap<>()).contains("<div><p>Hi</p></div>"));
	}

	@Test
	void preparesWithoutSending() {
		// The prefix goes in front of every prepared subject, error subjects included; reset
		// clears it again.
		System.setProperty("email.subject.prefix", "[TEST]");
		USER_Login user = new USER_Login();
		user.setUserPerson(person("Eva Lang"));
		// The name of the thread user's person is expected as the From name.
		thread.setUserObject(user);
		ICOMM_EMail prepared = sender.prepareMail(mail("anna@example.com", "Invoice für $name", "//Paid//"), null, null, new HashMap<>(Map.of("name", "Anna")), null);
		assertEquals("anna@example.com Eva Lang noreply@mailroom.example [TEST] Invoice für Anna Paid", String.join(" ", prepared.getMailtoAddress(), prepared.getMailfromName(), prepared.getMailfromAddress(), prepared.getSubjectMLString(), prepared.getBodyplaintext()));
		// The HTML title escapes ü as &uuml;, and //Paid// becomes an em element.
		assertTrue(prepared.getBodyhtmltext().contains("<title>[TEST] Invoice f&uuml;r Anna</title>") && prepared.getBodyhtmltext().contains("<p><em>Paid</em></p>"));
		// Cleared here, because reset does not clear the user and later tests would otherwise get
		// Eva Lang as the sender.
		thread.setUserObject(null);
		ICOMM_EMail noAddress = sender.prepareMail(mail(null, "Invoice", "Hi"), null, null, new HashMap<>(), null);
		// With no address the subject carries the error text and To falls back to the From
		// address.
		assertEquals("[TEST] ERROR: No mail to address was supplied: Invoice to noreply@mailroom.example", noAddress.getSubjectMLString() + " to " + noAddress.getMailtoAddress());
		received(0);
	}

	static CLIENT_Domain domain() {
		CLIENT_Domain domain = new CLIENT_Domain();
		domain.setObjname("Shop");
		domain.setSender_emailreplyto("office@shop.example");
		domain.setSender_emailsentfromname("Shop Team");
		return save(domain);
	}

	static List<COMM_EMail> history() {
		// Tests index this list at the size taken before sending, so they rely on findAll
		// returning entries in the order they were saved.
		return spring.getBean(COMM_EMailRepository.class).findAll();
	}

	@Test
	void sendsForTheDomainAndKeepsTheHistoryCopy() throws Exception {
		CLIENT_Domain domain = domain();
		PROCEX_ExecutionStore process = save(new PROCEX_ExecutionStore());
		TASK_Task task = save(new TASK_Task());
		// The active ids are set only around the send, so the history copy can link this process
		// and task; they are cleared afterwards so later tests are not linked.
		thread.setActiveProcexId(process.getId());
		thread.setActiveTaskId(task.getId());
		// The bracketed c365 reference in the body is expected to become the copy's object
		// instance, trimmed to "ORDER-9".
		COMM_EMail mail = mail("dora@example.com", "Order", "Order [c365: ORDER-9 ] shipped");
		mail.setCommTemplate(new COMM_Template());
		int before = history().size();
		// Although the method is named async, the test reads the result right after the call, so
		// it expects the mail sent and the copy saved before the call returns.
		sender.sendEmailAsync(domain, mail, null, null, new HashMap<>(), null);
		thread.setActiveProcexId(null);
		thread.setActiveTaskId(null);

		MimeMessage message = received(1)[0];
		assertEquals("Shop Team <noreply@mailroom.example> / Shop Team <office@shop.example>", fromAndReplyTo(message));
		assertTrue(GreenMailUtil.getWholeMessage(message).contains(">Shop</td>"));
		assertEquals(before + 1, history().size());
		COMM_EMail copy = history().get(before);
		// The saved copy gets an id while the passed mail stays unsaved; the copy links the domain
		// object itself and has no template.
		assertTrue(copy.getId() != null && mail.getId() == null && copy.getSecclientdomain() == domain && copy.getCommTemplate() == null);
		assertTrue(copy.getProcessinstance() == process && copy.getProcesstask() == task && copy.getMessageSendDate() != null);
		assertEquals("ORDER-9 dora@example.com " + mail.getMessageSendDate() + mail.getBodyhtmltext(), copy.getObjectInstance() + " " + copy.getMailtoAddress() + " " + copy.getMessageSendDate() + copy.getBodyhtmltext());
	}

	@Test
	void keepsPrivateMailsOutAndFailedOnesWithoutDate() throws Exception {
		CLIENT_Domain domain = domain();
		int before = history().size();
		// With the context key private set to false, the mail is still sent but no history copy is
		// kept.
		sender.sendEmailAsync(domain, mail("dora@example.com", "Private", "Hi"), null, null, new HashMap<>(Map.of("private", false)), null);
		received(1);
		assertEquals(before, history().size());
		greenMail.stop();
		// A failed send still saves a copy, with objectInstance taken from the context and a null
		// send date.
		sender.sendEmailAsync(domain, mail("dora@example.com", "Failed", "Hi"), null, null, new HashMap<>(Map.of("objectInstance", "CASE-1")), null);
		assertEquals(before + 1, history().size());
		assertEquals("CASE-1 null", history().get(before).getObjectInstance() + " " + history().get(before).getMessageSendDate());

		thread.setClientDomain(null);
		// With no domain on the thread, currentClientDomainId in the context selects the domain
		// for the sender name and layout.
		ICOMM_EMail byId = sender.prepareMail(mail("dora@example.com", "Hi", "Hi"), null, null, new HashMap<>(Map.of("currentClientDomainId", domain.getId())), null);
		assertTrue(byId.getMailfromName().equals("Shop Team") && byId.getBodyhtmltext().contains(">Shop</td>"));
	}

	@Test
	void sendsToPlatformObjectsById() throws Exception {
		DAM_Identity identity = save(new DAM_Identity());
		DAM_Identity withoutAssignment = save(new DAM_Identity());
		ORGANIZATION_Assignment fay = assignment(null, person("Fay Roth", "fay@example.com"));
		assignment(identity, person("Gus Hahn", "gus@example.com"));
		assignment(identity, person("Ida Pohl", "ida@example.com"));
		// The list mixes a bracketed reference to an assignment, a c365 reference to an identity,
		// a plain address, an identity with no assignment and an unknown id.
		sender.sendEmail(mail("[c365:" + fay.getId() + "];c365:" + identity.getId() + ";hal@example.com;" + withoutAssignment.getId() + ";unknown-id", "Team", "Hi"));
		// Only three recipients are expected: the identity gives just Gus, the first of its two
		// assignments, and the ids that resolve to no person are dropped.
		assertEquals("[Fay Roth <fay@example.com>, Gus Hahn <gus@example.com>, hal@example.com]", to(received(3)[0]));
	}

	static ORGANIZATION_Assignment assignment(DAM_Identity identity, CRM_Person person) {
		ORGANIZATION_Assignment assignment = new ORGANIZATION_Assignment();
		assignment.setIdentity(identity);
		assignment.setPerson(person);
		return save(assignment);
	}
}
