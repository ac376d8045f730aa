// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions): the outcome of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions = those granted; all = every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions = those refused; never = the user asked not to be asked again (no rationale to show). */
    void onDenied(List<String> permissions, boolean never);
}
