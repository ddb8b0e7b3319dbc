/*
 * Contract for rendering a CMS page by key and template with a caller-supplied context.
 */
package com.welvoza.apps.cms.service;

import java.util.Map;

import io.promind.communication.facade.data.CockpitRestResponse;

public interface ICMS_Service {

	CockpitRestResponse<String> render(String pageKey, String templateId, Map<String, Object> context, Object options);
}
