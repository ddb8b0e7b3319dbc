/*
 * Holds one e-mail: recipient, sender, subject, HTML and plain bodies, teaser text, and links to a
 * template, client domain, process instance and task. merge copies onto this object every non-null
 * field of another persistable. It walks the class hierarchy, so fields declared on BASE_Object,
 * such as objname, are copied too, while id is kept.
 */
package com.welvoza.server.core.domain.module_1_1.comm.comm_email;

import com.welvoza.server.core.ICockpitPersistable;
import com.welvoza.server.core.domain.module_1_1.comm.comm_template.COMM_Template;
import com.welvoza.server.core.domain.module_1_1.procex.procex_executionstore.PROCEX_ExecutionStore;
import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;
import com.welvoza.server.core.domain.module_1_1.system.client.client_domain.CLIENT_Domain;
import com.welvoza.server.core.domain.module_1_1.task.task_task.TASK_Task;
import com.welvoza.server.core.facade.domain.module_1_1.comm.comm_email.ICOMM_EMail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class COMM_EMail extends BASE_Object implements ICOMM_EMail {

	/**
	 * Raw recipient text as given; it is kept apart from the single mailtoAddress and mailtoName
	 * fields.
	 */
	private String mailto;
	private String mailtoAddress;
	private String mailtoName;
	private String mailfromAddress;
	private String mailfromName;
	private String subjectMLString_de;
	private String bodyhtmltext;
	private String bodyplaintext;
	private String mailteasertext;
	private COMM_Template commTemplate;
	private Date messageSendDate;
	private CLIENT_Domain secclientdomain;
	private String objectInstance;
	private PROCEX_ExecutionStore processinstance;
	private TASK_Task processtask;

	/** Copies every field that is set on the other object, except its id. */
	public void merge(ICockpitPersistable other) {
		// Walks from the runtime class up to, but not including, Object, and copies a level only
		// when other is an instance of it. Merging another BASE_Object subclass therefore copies
		// just the shared BASE_Object fields.
		for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
			if (!type.isInstance(other)) {
				continue;
			}
			for (Field field : type.getDeclaredFields()) {
				// Static fields and the id field are skipped at every level, so this object keeps
				// its own id.
				if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("id")) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(other);
					// Null values never overwrite, so merge cannot clear a field: a null subject
					// on other leaves this subject as it was.
					if (value != null) {
						field.set(this, value);
					}
				} catch (IllegalAccessException e) {
					// setAccessible lets private fields be read and written; any access failure is
					// rethrown unchecked.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public String getMailto() { return mailto; }
	public void setMailto(String mailto) { this.mailto = mailto; }
	public String getMailtoAddress() { return mailtoAddress; }
	public void setMailtoAddress(String mailtoAddress) { this.mailtoAddress = mailtoAddress; }
	public String getMailtoName() { return mailtoName; }
	public void setMailtoName(String mailtoName) { this.mailtoName = mailtoName; }
	public String getMailfromAddress() { return mailfromAddress; }
	public void setMailfromAddress(String mailfromAddress) { this.mailfromAddress = mailfromAddress; }
	public String getMailfromName() { return mailfromName; }
	public void setMailfromName(String mailfromName) { this.mailfromName = mailfromName; }
	/**
	 * The getter and setter names differ: getSubjectMLString reads the subjectMLString_de field.
	 */
	public String getSubjectMLString() { return subjectMLString_de; }
	public void setSubjectMLString_de(String subjectMLString_de) { this.subjectMLString_de = subjectMLString_de; }
	public String getBodyhtmltext() { return bodyhtmltext; }
	public void setBodyhtmltext(String bodyhtmltext) { this.bodyhtmltext = bodyhtmltext; }
	public String getBodyplaintext() { return bodyplaintext; }
	public void setBodyplaintext(String bodyplaintext) { this.bodyplaintext = bodyplaintext; }
	public String getMailteasertext() { return mailteasertext; }
	public void setMailteasertext(String mailteasertext) { this.mailteasertext = mailteasertext; }
	public COMM_Template getCommTemplate() { return commTemplate; }
	public void setCommTemplate(COMM_Template commTemplate) { this.commTemplate = commTemplate; }
	public Date getMessageSendDate() { return messageSendDate; }
	public void setMessageSendDate(Date messageSendDate) { this.messageSendDate = messageSendDate; }
	public CLIENT_Domain getSecclientdomain() { return secclientdomain; }
	public void setSecclientdomain(CLIENT_Domain secclientdomain) { this.secclientdomain = secclientdomain; }
	public String getObjectInstance() { return objectInstance; }
	public void setObjectInstance(String objectInstance) { this.objectInstance = objectInstance; }
	public PROCEX_ExecutionStore getProcessinstance() { return processinstance; }
	public void setProcessinstance(PROCEX_ExecutionStore processinstance) { this.processinstance = processinstance; }
	public TASK_Task getProcesstask() { return processtask; }
	public void setProcesstask(TASK_Task processtask) { this.processtask = processtask; }
}
