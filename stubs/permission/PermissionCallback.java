// Stand-in for the runtime-permissions library the app was written against; not served by a registry.
package permission;

import java.util.List;

/**
 * Receives the answer to {@link PermissionHelper#request(PermissionCallback)}.
 */
public interface PermissionCallback {

    /**
     * @param allGranted true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * @param neverAskAgain true when Android will not show the request dialog for these again
     */
    default void onDenied(List<String> permissions, boolean neverAskAgain) {
    }
}
