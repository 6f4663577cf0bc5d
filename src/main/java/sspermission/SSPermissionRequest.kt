package sspermission

/** The permissions that one SSPermissionManager.permissionStatus call asks for. */
data class SSPermissionRequest(val permissions: List<String>)

/** What SSPermissionManager.permissionStatus found: the permissions still denied after asking. */
data class SSPermissionStatus(val deniedList: List<String>?)
