/*
 * Common contract for stored objects: anything with a string id.
 */
package com.welvoza.server.core;

public interface ICockpitPersistable {

	String getId();
}
