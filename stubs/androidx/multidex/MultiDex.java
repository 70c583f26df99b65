// Stand-in for androidx.multidex (an AAR that Maven cannot put on a class path). Installing extra
// dex files matters only on Android before 5.0; there is nothing to install here.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
