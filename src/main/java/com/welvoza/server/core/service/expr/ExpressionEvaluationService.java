package com.welvoza.server.core.service.expr;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.stereotype.Service;

/** Evaluates Velocity templates against a context. */
@Service
public class ExpressionEvaluationService {

	private final VelocityEngine velocityEngine = new VelocityEngine();

	public ExpressionEvaluationService() {
		velocityEngine.init();
	}

	/** The instance is not used: every value comes from the context. */
	public String evaluateDirect(String expression, Object instance, Map<String, Object> context) {
		if (expression == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		velocityEngine.evaluate(new VelocityContext(context), writer, "evaluateDirect", expression);
		return writer.toString();
	}
}
