/*
 * Keeps one UserContextUtilExt per thread and serves the current client domain and user from it,
 * and reads data folders and mail settings from the Spring Environment. A domain set through
 * getUserContextUtilExtFromObject is what getCurrentClientDomain and the one-argument
 * getClientDomainDataPath read afterwards, but only on the same thread. Properties are looked up
 * anew on every call, so a system property changed at run time is seen by the next call.
 */
package com.welvoza.server.core.utils.user;

import com.welvoza.server.core.domain.module_1_1.system.client.client_domain.CLIENT_Domain;
import com.welvoza.server.core.domain.module_1_1.system.user.user_login.USER_Login;
import com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain.ICLIENT_Domain;
import com.welvoza.server.core.repository.module_1_1.system.client.client_domain.CLIENT_DomainRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import io.promind.utils.StringUtils;

/** The calling thread's user context, and the settings: application.properties, overridden by system properties. */
@Component
public class UserContextUtil {

	/**
	 * withInitial creates an empty context the first time a thread asks, so getUserContextUtilExt
	 * never returns null; the context then stays with that thread, and later work on it sees
	 * whatever was set last.
	 */
	private final ThreadLocal<UserContextUtilExt> current = ThreadLocal.withInitial(UserContextUtilExt::new);

	@Autowired
	private CLIENT_DomainRepository cLIENT_DomainRepository;

	@Autowired
	private Environment environment;

	public UserContextUtilExt getUserContextUtilExt() {
		return current.get();
	}

	/** Binds the calling thread to the given client domain. */
	public UserContextUtilExt getUserContextUtilExtFromObject(ICLIENT_Domain clientDomain) {
		// The cast needs a CLIENT_Domain: any other ICLIENT_Domain implementation throws
		// ClassCastException, while null passes and clears the thread's domain.
		getUserContextUtilExt().setClientDomain((CLIENT_Domain) clientDomain);
		return getUserContextUtilExt();
	}

	public CLIENT_Domain getCurrentClientDomain() {
		return getUserContextUtilExt().getClientDomain();
	}

	public USER_Login getCurrentUserObject() {
		return getUserContextUtilExt().getUserObject();
	}

	public CLIENT_Domain getClientDomainByIdDirect(String id) {
		return cLIENT_DomainRepository.getByIdSkipAclCheck(id);
	}

	public String getClientDomainDataPath() {
		return getClientDomainDataPath(getCurrentClientDomain());
	}

	/** The domain's own data folder, or the default one without a domain. */
	public String getClientDomainDataPath(ICLIENT_Domain clientDomain) {
		// With data.path "/srv/data" and a domain with id "d1" this gives "/srv/data/d1/";
		// appendIfMissing adds the slash only when it is absent, so "/srv/data/" gives the same
		// result.
		return clientDomain == null ? getClientDomainDataPathDefault() : StringUtils.appendIfMissing(environment.getProperty("data.path"), "/") + clientDomain.getId() + "/";
	}

	public String getClientDomainDataPathDefault() {
		// For example, "/srv/default" becomes "/srv/default/", and a value that already ends in a
		// slash is left as it is.
		return StringUtils.appendIfMissing(environment.getProperty("data.path.default"), "/");
	}

	/**
	 * Each mail setting is null while its property is unset, and the port is returned as text, not
	 * as a number.
	 */
	public String getEmailSmtpServer() { return environment.getProperty("email.smtp.server"); }
	public String getEmailSmtpServerPort() { return environment.getProperty("email.smtp.port"); }
	public String getEmailSmtpAuthUser() { return environment.getProperty("email.smtp.auth.user"); }
	public String getEmailSmtpAuthPassword() { return environment.getProperty("email.smtp.auth.password"); }
	/**
	 * The Environment converts the text to Boolean; an unset property gives null, not false.
	 */
	public Boolean getEmailSmtpStartTlsEnable() { return environment.getProperty("email.smtp.starttls.enable", Boolean.class); }
	public String getEmailSubjectPrefix() { return environment.getProperty("email.subject.prefix"); }
	public String getEmailFromAddressOverride() { return environment.getProperty("email.from.address.override"); }
}
