// Stand-in for RootBeer's checker (obfuscated p4.b_2): looks for installed packages and for
// binaries in the su directories of p4.a_2.
package p4;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;

public final class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** True if any of the packages is installed. */
    public boolean b(List<String> packages) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            try {
                pm.getPackageInfo(packageName, 0);
                q4.a_2.a(packageName + " is installed");
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** True if the binary exists in any su directory. */
    public boolean a(String binary) {
        for (String dir : a_2.a()) {
            if (new File(dir + binary).exists()) {
                q4.a_2.a(dir + binary + " binary detected");
                return true;
            }
        }
        return false;
    }
}
