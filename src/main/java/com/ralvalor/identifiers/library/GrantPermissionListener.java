/*
 * Callback handed to PermissionActivity to report whether the permission request succeeded.
 */
package com.ralvalor.identifiers.library;

import java.io.Serializable;

interface GrantPermissionListener extends Serializable {
  void grantPermissionResult(boolean isSuccess);
}
