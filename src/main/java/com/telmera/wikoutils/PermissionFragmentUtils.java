/*
 * Asks a fragment for any runtime permissions that are not yet granted, in one request with the
 * caller's request code.
 */
package com.telmera.wikoutils;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class PermissionFragmentUtils {

    /**
     * Returns true when a request was sent or the fragment has no activity, and false only when
     * every permission is already granted. An empty array therefore gives false.
     */
    public static boolean checkPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if(fragment.getActivity() == null) {
            return true;
        }
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for(String permission : permissions) {
            if(fragment.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if(permissionsToRequest.size() > 0) {
            fragment.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
            return true;
        }
        return false;
    }

}
