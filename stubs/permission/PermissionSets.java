// Stand-in for the runtime-permissions library the app was written against; not served by a registry.
package permission;

import android.Manifest;

public final class PermissionSets {

    public static final class Group {
        public static final String[] BLUETOOTH = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
        };
    }
}
