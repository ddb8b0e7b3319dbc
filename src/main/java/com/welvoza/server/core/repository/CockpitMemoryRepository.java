package com.welvoza.server.core.repository;

import com.welvoza.server.core.domain.module_1_1.system.base.base_object.BASE_Object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/** Stored objects of one type, kept in memory in the order they were first saved. */
public abstract class CockpitMemoryRepository<T extends BASE_Object> {

	private final Map<String, T> store = Collections.synchronizedMap(new LinkedHashMap<>());

	public T getByIdSkipAclCheck(String id) {
		return store.get(id);
	}

	public List<T> findAll() {
		synchronized (store) {
			return new ArrayList<>(store.values());
		}
	}

	/** Stores the object, giving it an id when it has none; there are no events to skip. */
	public T saveAndNoEvents(T object) {
		if (StringUtils.isBlank(object.getId())) {
			object.setId(UUID.randomUUID().toString());
		}
		store.put(object.getId(), object);
		return object;
	}

	/** Saved objects are already in memory: nothing is pending. */
	public void flush() {
	}
}
