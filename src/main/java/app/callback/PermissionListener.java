/*
 * Parameterless callback that carries no data, only the onPermissionsGranted signal.
 */
package app.callback;

public interface PermissionListener {
    void onPermissionsGranted();
}
