/*
 * Stand-in for TakePhoto (com.jph.takephoto), written from this project's callers.
 * Asked before each call on the TakePhoto proxy whether the call may go on (see PermissionManager).
 */
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
