/*
 * Resolves a content image key to a public URL. It lists the client domain's content folder for
 * files named KEY followed by a dot and builds a /portal/content/ path from the first match.
 * server.url is prefixed when an absolute URL is asked for.
 */
package com.welvoza.apps.content;

import com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain.ICLIENT_Domain;
import com.welvoza.server.core.utils.user.UserContextUtil;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import io.promind.adapter.facade.model.ObjectRef;

/** Images are the files content/KEY.* under the domain's data path, published under /portal/content/. */
@Service
public class CONTENT_PublicService implements ICONTENT_PublicService {

	@Autowired
	private UserContextUtil userContext;

	@Value("${server.url}")
	private String serverUrl;

	@Override
	public ObjectRef getContentImageUrl(ICLIENT_Domain clientDomain, String imageKey, boolean absolute) {
		// listFiles returns null when the folder does not exist, and the match order is not
		// specified, so with logo.png and logo.svg either may be chosen.
		File[] images = new File(userContext.getClientDomainDataPath(clientDomain) + "content").listFiles((folder, name) -> name.startsWith(imageKey + "."));
		if (images == null || images.length == 0) {
			return null;
		}
		// A domain with id "d1" and the file logo.png give /portal/content/d1/logo.png; a null
		// domain leaves out the id segment.
		String path = "/portal/content/" + (clientDomain == null ? "" : clientDomain.getId() + "/") + images[0].getName();
		return new ObjectRef(absolute ? serverUrl + path : path);
	}
}
