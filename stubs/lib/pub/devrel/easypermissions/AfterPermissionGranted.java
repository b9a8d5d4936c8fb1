/*
 * Stand-in for EasyPermissions (pub.devrel.easypermissions), written from this project's callers.
 * Marks a method that EasyPermissions.onRequestPermissionsResult runs again once every permission of the
 * request with this code is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
