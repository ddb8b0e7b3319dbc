/*
 * Holds the mutable state of one thread's work: the client domain and user, plus the ids of the
 * active object instance, process execution and task. Every field starts as null and the setters
 * do no checks, so callers must clear what they set.
 */
package com.welvoza.server.core.utils.user;

import com.welvoza.server.core.domain.module_1_1.system.client.client_domain.CLIENT_Domain;
import com.welvoza.server.core.domain.module_1_1.system.user.user_login.USER_Login;

/** What one thread works for: its client domain, its user and the objects it has open. */
public class UserContextUtilExt {

	private CLIENT_Domain clientDomain;
	private USER_Login userObject;
	/**
	 * Only ids are kept for these three, not the objects they point to.
	 */
	private String activeObjectInstanceId;
	private String activeProcexId;
	private String activeTaskId;

	public CLIENT_Domain getClientDomain() { return clientDomain; }
	public void setClientDomain(CLIENT_Domain clientDomain) { this.clientDomain = clientDomain; }
	public USER_Login getUserObject() { return userObject; }
	public void setUserObject(USER_Login userObject) { this.userObject = userObject; }
	public String getActiveObjectInstanceId() { return activeObjectInstanceId; }
	public void setActiveObjectInstanceId(String activeObjectInstanceId) { this.activeObjectInstanceId = activeObjectInstanceId; }
	public String getActiveProcexId() { return activeProcexId; }
	public void setActiveProcexId(String activeProcexId) { this.activeProcexId = activeProcexId; }
	public String getActiveTaskId() { return activeTaskId; }
	public void setActiveTaskId(String activeTaskId) { this.activeTaskId = activeTaskId; }
}
