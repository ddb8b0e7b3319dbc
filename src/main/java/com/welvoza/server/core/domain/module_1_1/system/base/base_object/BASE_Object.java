/*
 * Base for stored domain objects: a string id and a display name. CockpitMemoryRepository keys
 * objects by this id and assigns a random UUID when it is blank.
 */
package com.welvoza.server.core.domain.module_1_1.system.base.base_object;

import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;

public abstract class BASE_Object implements IBASE_Object {

	private String id;
	private String objname;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getObjname() { return objname; }
	public void setObjname(String objname) { this.objname = objname; }
}
