/*
 * Resolves the current process's user by converting its handle to a serial number and back through
 * UserManagerCompat.
 */
package com.telmera.wikoutils;

import android.content.Context;
import android.os.UserHandle;

import com.android.launcher3.compat.UserManagerCompat;

public class UserUtils {

    public static UserHandle getUserHandle(Context context) {
        UserManagerCompat userManagerCompat = UserManagerCompat.getInstance(context);
        long mUserProfileId = userManagerCompat.getSerialNumberForUser(android.os.Process.myUserHandle());

        UserHandle userHandle = UserManagerCompat.getInstance(context)
                .getUserForSerialNumber(mUserProfileId);
        return userHandle;
    }

}
