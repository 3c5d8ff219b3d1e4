/*
 * Runs local root checks when an attestation fails. The checks run in a fixed order, and each one
 * runs only if every earlier one found nothing: package lists, a "su" lookup, system properties,
 * the mount table, build tags, `which su`, a native su check and a "magisk" lookup. A labeled
 * block keeps this order, and any match drops out to the line that sets rooted to true. A rooted
 * result sets the host's rooted status to 1 and reports -1001 to the owner's callback.
 */
package solleza;

import android.content.Context;
import android.os.Build;

import com.scottyab.rootbeer.RootBeerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class RootCheckHandler implements p2.e_2 {
    public final IntegrityChecker owner;

    public RootCheckHandler(IntegrityChecker owner) {
        this.owner = owner;
    }

    // Failure of the attestation: falls back to local root checks.
    @Override
    public void d(Exception exc) {
        Context c = this.owner.host.context;
        p4.b_2 rootBeer = new p4.b_2(c);
        List<String> rootApps = Arrays.asList(p4.a_2.a);

        // rooted becomes false only through the break after the final check, so that break is the
        // one path that skips the true assignment.
        boolean rooted;
        detection:
        {
            // The first check receives a fresh ArrayList copy of the p4.a_2.a array, and a true
            // result ends detection as rooted.
            if (!rootBeer.b(new ArrayList<>(rootApps))) {
                ArrayList<String> dangerousApps = new ArrayList<>();
                dangerousApps.addAll(Arrays.asList(p4.a_2.b));

                if (!rootBeer.b(dangerousApps) && !rootBeer.a("su")) {

                    // Property values that count as a hit are ro.debuggable set to 1 or ro.secure
                    // set to 0.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("ro.debuggable", "1");
                    hashMap.put("ro.secure", "0");
                    boolean check = false;
                    String[] props = null;
                    Process getprop = null;
                    try {
                        getprop = Runtime.getRuntime().exec("getprop");
                        InputStream stream = getprop.getInputStream();
                        if (stream != null) {
                            try (Scanner scanner = new Scanner(stream)) {
                                // The \A delimiter makes next() return all the output at once.
                                // Empty output throws NoSuchElementException, which is caught and
                                // leaves props null, so this check counts as no match.
                                props = scanner.useDelimiter("\\A").next().split("\n");
                            }
                        }
                    } catch (IOException | NoSuchElementException e) {
                        e.printStackTrace();
                        props = null;
                    } finally {
                        if (getprop != null) {
                            getprop.destroy();
                        }
                    }
                    if (props != null) {
                        for (String propLine : props) {
                            for (String key : hashMap.keySet()) {
                                // Matching is by substring. A line such as "[ro.secure]: [0]"
                                // contains both the key and the bracketed value and so counts as a
                                // hit.
                                if (propLine.contains(key) && propLine.contains("[" + hashMap.get(key) + "]")) {
                                    q4.a_2.b();
                                    check = true;
                                }
                            }
                        }
                    }

                    // The second local check looks at the mount table and only runs when no
                    // property matched.
                    if (!check) {
                        boolean rw = false;
                        String[] mounts = null;
                        Process mount = null;
                        try {
                            mount = Runtime.getRuntime().exec("mount");
                            InputStream stream = mount.getInputStream();
                            if (stream != null) {
                                try (Scanner scanner = new Scanner(stream)) {
                                    mounts = scanner.useDelimiter("\\A").next().split("\n");
                                }
                            }
                        } catch (IOException | NoSuchElementException e) {
                            e.printStackTrace();
                            mounts = null;
                        } finally {
                            if (mount != null) {
                                mount.destroy();
                            }
                        }
                        if (mounts != null) {
                            int sdk = Build.VERSION.SDK_INT;
                            for (String mountLine : mounts) {
                                String[] parts = mountLine.split(" ");
                                // Lines with too few space-separated fields are logged and
                                // skipped. SDK 23 and lower need 4 fields, and newer versions need
                                // 6. For example, "/dev/block/x on /system type ext4
                                // (ro,seclabel)" gives the mount point /system at index 2 and the
                                // options "(ro,seclabel)" at index 5.
                                if ((sdk <= 23 && parts.length < 4) || (sdk > 23 && parts.length < 6)) {
                                    q4.a_2.a("Error formatting mount line: " + mountLine);
                                } else {
                                    String mountPoint = sdk > 23 ? parts[2] : parts[1];
                                    String options = sdk > 23 ? parts[5] : parts[3];
                                    for (String path : p4.a_2.d) {
                                        if (mountPoint.equalsIgnoreCase(path)) {
                                            if (Build.VERSION.SDK_INT > 23) {
                                                // Removing the parentheses lets "(rw,seclabel)"
                                                // split into "rw" and "seclabel".
                                                options = options.replace("(", "").replace(")", "");
                                            }
                                            for (String option : options.split(",")) {
                                                if (option.equalsIgnoreCase("rw")) {
                                                    q4.a_2.b();
                                                    rw = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!rw) {
                            boolean testKeys = false;
                            String tags = Build.TAGS;
                            // A null Build.TAGS counts as no match.
                            if (tags != null && tags.contains("test-keys")) {
                                testKeys = true;
                            }
                            if (!testKeys) {
                                boolean suFound;
                                Process exec = null;
                                try {
                                    // Any line of output counts as su found. Any Throwable while
                                    // running the command or reading from it counts as not found.
                                    exec = Runtime.getRuntime().exec(new String[]{"which", "su"});
                                    InputStream stream = exec.getInputStream();
                                    suFound = new BufferedReader(new InputStreamReader(stream)).readLine() != null;
                                } catch (Throwable th) {
                                    suFound = false;
                                } finally {
                                    if (exec != null) {
                                        exec.destroy();
                                    }
                                }

                                if (!suFound) {
                                    boolean cfr;
                                    // When RootBeerNative.a is false, the native check is logged
                                    // and counts as no match.
                                    if (!RootBeerNative.a) {
                                        q4.a_2.a("We could not load the native library to test for root");
                                        cfr = false;
                                    } else {
                                        // Candidate paths are plain concatenations of each
                                        // p4.a_2.a() entry with "su", with no separator added.
                                        String[] paths = p4.a_2.a();
                                        int length = paths.length;
                                        String[] suPaths = new String[length];
                                        for (int i = 0; i < length; i++) {
                                            suPaths[i] = paths[i] + "su";
                                        }
                                        RootBeerNative rootBeerNative = new RootBeerNative();
                                        try {
                                            rootBeerNative.setLogDebugMessages(true);
                                            // A positive return counts as a hit, and an
                                            // UnsatisfiedLinkError from the native call counts as
                                            // no match.
                                            cfr = rootBeerNative.checkForRoot(suPaths) > 0;
                                        } catch (UnsatisfiedLinkError e3) {
                                            cfr = false;
                                        }
                                    }

                                    // Detection ends as not rooted only when this last check and
                                    // the native check both miss.
                                    if (!cfr && !rootBeer.a("magisk")) {
                                        rooted = false;
                                        break detection;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            rooted = true;
        }

        // Nothing is reported to the callback when no check matched.
        if (rooted) {
            this.owner.host.setRootedStatus(1);
            this.owner.callback.onResult(-1001, "This is root handset. RDService will not be work on this handset.");
        }
    }
}
