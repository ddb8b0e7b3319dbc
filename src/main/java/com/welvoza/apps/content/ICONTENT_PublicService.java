/*
 * Contract for turning an image key into a relative or absolute public URL for a client domain.
 */
package com.welvoza.apps.content;

import com.welvoza.server.core.facade.domain.module_1_1.system.client.client_domain.ICLIENT_Domain;

import io.promind.adapter.facade.model.ObjectRef;

public interface ICONTENT_PublicService {

	ObjectRef getContentImageUrl(ICLIENT_Domain clientDomain, String imageKey, boolean absolute);
}
