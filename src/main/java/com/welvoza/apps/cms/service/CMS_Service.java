/*
 * Renders a CMS page by reading a Velocity template file for a page key and template id from the
 * current client domain's data path. It evaluates that template against the caller's context
 * through ExpressionEvaluationService and wraps the text in a CockpitRestResponse.
 */
package com.welvoza.apps.cms.service;

import com.welvoza.server.core.service.expr.ExpressionEvaluationService;
import com.welvoza.server.core.utils.user.UserContextUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import io.promind.communication.facade.data.CockpitRestResponse;

/** Renders the CMS page cms/TEMPLATEID/PAGEKEY.vm under the client domain's data path. */
@Service
public class CMS_Service implements ICMS_Service {

	private static final Logger LOGGER = LoggerFactory.getLogger(CMS_Service.class);

	@Autowired
	private UserContextUtil userContext;

	@Autowired
	private ExpressionEvaluationService expressionEvaluationService;

	@Override
	public CockpitRestResponse<String> render(String pageKey, String templateId, Map<String, Object> context, Object options) {
		CockpitRestResponse<String> response = new CockpitRestResponse<>();
		// For pageKey "home" and templateId "t1" the file is the data path followed by
		// "cms/t1/home.vm"; no separator is added, so the data path must end with one.
		File page = new File(userContext.getClientDomainDataPath() + "cms/" + templateId + "/" + pageKey + ".vm");
		try {
			response.setResult(expressionEvaluationService.evaluateDirect(FileUtils.readFileToString(page, StandardCharsets.UTF_8), null, context));
		} catch (IOException e) {
			// A missing or unreadable file is only logged, and the response comes back with no
			// result set; options is never read.
			LOGGER.warn("CMS page {} of template {} could not be read", pageKey, templateId, e);
		}
		return response;
	}
}
