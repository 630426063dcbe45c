/*
 * A contract for building and editing a condition string for a metadata object, given a target
 * repository ID, a user identity and a parent frame, plus the labels for the add, edit and view
 * buttons.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Root;

import java.awt.Frame;

public interface  PermissionConditionHandler {
	String buildCondition(Root metaObject, String targetRepositoryID,
			Identity useridentity, Frame parentFrame) throws PermssionConditionHandlerException;

	String modifyCondition(Root metaObject, String targetRepositoryID,
			Identity useridentity, String rawOSCondition, Frame parentFrame) throws PermssionConditionHandlerException;

	String getAddConditionButtonLabelText();

	String getEditConditionButtonLabelText();
	
	String getViewConditionButtonLabelText();

}
