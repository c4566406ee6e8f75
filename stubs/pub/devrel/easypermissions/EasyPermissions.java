// Stand-in for EasyPermissions, whose served package (3.0.0, AndroidX) has no requestPermissions
// without a rationale: hands on to the platform's permission calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {
    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Asks the user for the permissions; the answer comes to the activity with the request code
    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        // Always asks the platform, even when every permission is already held, unlike
        // EasyPermissions, which reports held permissions straight back.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
