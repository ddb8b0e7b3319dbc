/*
 * Empty serializable base for services, with a fixed serial version.
 */
package com.welvoza.server.core.service.base;

import java.io.Serializable;

public abstract class CockpitServiceBase implements Serializable {

	private static final long serialVersionUID = 1L;
}
