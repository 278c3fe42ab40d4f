package host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's answer to the memory of processes, which Robolectric leaves unanswered (null): each process's
 * proportional set size from /proc/PID/smaps_rollup, as Android reads it (0 for a process it can't read).
 */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            try {
                for (String line : Files.readAllLines(Paths.get("/proc", String.valueOf(pids[i]), "smaps_rollup"))) {
                    if (line.startsWith("Pss:")) infos[i].otherPss = Integer.parseInt(line.replaceAll("\\D", ""));
                }
            } catch (IOException | SecurityException e) {
                // gone, or not ours to read
            }
        }
        return infos;
    }
}
