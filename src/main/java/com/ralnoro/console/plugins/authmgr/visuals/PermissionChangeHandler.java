package com.ralnoro.console.plugins.authmgr.visuals;

/**
 * Callbacks for setting one named permission to grant, to deny, or to neither.
 */
public interface PermissionChangeHandler {
        public void grantPermission(String permissionName);
        public void denyPermission(String permissionName);
        public void removePermission(String permissionName); // remove Allow, Deny or both (or nothing...)
}
