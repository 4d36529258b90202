// Stand-in for EasyPermissions' AfterPermissionGranted (pub.devrel.easypermissions), served only for AndroidX.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public no-argument method that EasyPermissions.onRequestPermissionsResult runs again
 * once every permission asked under the request code {@link #value()} is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
