/*
 * The exception that PermissionConditionHandler methods throw. Its constructors pass nothing, a
 * message, or a cause with a message on to ChainedException.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.util.ChainedException;

public class PermssionConditionHandlerException extends ChainedException {
	private static final long serialVersionUID = 1L;

	public PermssionConditionHandlerException() {
		super();
	}

	public PermssionConditionHandlerException(String message) {
		super(message);
	}
	
	public PermssionConditionHandlerException(Throwable cause, String message) {
		super(cause, message);
	}
	
}
