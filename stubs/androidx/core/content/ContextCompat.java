// Stand-in for androidx.core.content.ContextCompat (AndroidX core is an AAR this build can't use):
// only the members the SDK calls, done with Android's own Context methods.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
