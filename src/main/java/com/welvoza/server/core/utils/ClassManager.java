/*
 * Resolves an id to a stored object by asking each repository bean in turn. It returns the first
 * hit, or null when no repository holds the id.
 */
package com.welvoza.server.core.utils;

import com.welvoza.server.core.facade.domain.module_1_1.system.base.base_object.IBASE_Object;
import com.welvoza.server.core.repository.CockpitMemoryRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Finds an object by its id in whichever repository holds it. */
@Component
public class ClassManager {

	@Autowired
	private List<CockpitMemoryRepository<?>> repositories;

	/**
	 * skipAclCheck is not read; the lookup always goes through getByIdSkipAclCheck, so the first
	 * repository holding the id wins.
	 */
	public IBASE_Object getObjectById(String id, boolean skipAclCheck) {
		for (CockpitMemoryRepository<?> repository : repositories) {
			IBASE_Object object = repository.getByIdSkipAclCheck(id);
			if (object != null) {
				return object;
			}
		}
		return null;
	}
}
