/*
 * Stand-in for the TedPermission library, which no registry serves: the callback that
 * receives the result of a permission check.
 */
package com.gun0912.tedpermission;

import java.util.List;

/** Result of {@link TedPermission.Builder#check()}. */
public interface PermissionListener {
    /** Every requested permission is granted. */
    void onPermissionGranted();

    /** At least one permission is refused; the list holds the refused ones. */
    void onPermissionDenied(List<String> deniedPermissions);
}
