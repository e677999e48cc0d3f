/*
 * Stand-in for XXPermissions' PermissionFragment (not served by a registry this build reaches):
 * a plain android.app.Fragment.
 */
package com.hjq.permissions;

import android.app.Fragment;

/**
 * Empty body, so requests use plain Fragment handling, without the library fragment's own result
 * handling.
 */
public class PermissionFragment extends Fragment {
}
