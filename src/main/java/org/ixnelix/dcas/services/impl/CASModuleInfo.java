/*
 * Groups what is known of one CA module, so a lookup gets the module, its CA system id, priority,
 * context and chip controller together. There are no setters, so changing any part means building
 * a new entry.
 */
package org.ixnelix.dcas.services.impl;

import org.welronia.net.cas.controller.ChipController;
import org.welronia.net.cas.module.CASModule;

/**
 * A registered CA module: the module, its CA system id, priority, application context and chip
 * controller. Entries are replaced, never changed.
 */
public class CASModuleInfo {

	private CASModule module;
	private int casId;
	/**
	 * Stored as given with no range check; the constructor does not compare it with any other
	 * entry.
	 */
	private int priority;
	private Object context;
	private ChipController controller;

	public CASModuleInfo(CASModule module, int casId, int priority, Object context,
			ChipController controller) {
		this.module = module;
		this.casId = casId;
		this.priority = priority;
		this.context = context;
		this.controller = controller;
	}

	public CASModule getCASModule() {
		return module;
	}

	public int getCasId() {
		return casId;
	}

	public int getPriority() {
		return priority;
	}

	public Object getContext() {
		return context;
	}

	public ChipController getController() {
		return controller;
	}
}
