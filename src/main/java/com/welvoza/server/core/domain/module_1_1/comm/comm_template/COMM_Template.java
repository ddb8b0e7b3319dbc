/*
 * Mail template holding inline template text and a template file reference. CLIENT_DomainConfig
 * points to one as its default, and COMM_EMail can link one.
 */
package com.welvoza.server.core.domain.module_1_1.comm.comm_template;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;

public class COMM_Template extends BASE_Object {

	private String objtemplateString_de;
	private String objtemplateFile;

	public String getObjtemplateString_de() { return objtemplateString_de; }
	public void setObjtemplateString_de(String objtemplateString_de) { this.objtemplateString_de = objtemplateString_de; }
	public String getObjtemplateFile() { return objtemplateFile; }
	public void setObjtemplateFile(String objtemplateFile) { this.objtemplateFile = objtemplateFile; }
}
