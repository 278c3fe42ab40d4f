// Stand-in for the android-processes library (jaredrummler), which the game repackaged here: the processes of
// apps, read from /proc. Each numbered directory is a process, named by the first word of its command line,
// which for an app's process is its process name ("package" or "package:suffix"); other processes (paths,
// kernel threads) are not apps'. The app itself runs in this process, whose command line here is the JVM's:
// it goes by the app's process name.
package com.galvano.oceansandempires.process;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AndroidProcesses {
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) return processes;
        for (File dir : dirs) {
            if (!dir.getName().matches("\\d+")) continue;
            int pid = Integer.parseInt(dir.getName());
            String name = pid == ProcessHandle.current().pid() ? Application.getProcessName() : commandName(dir);
            if (name != null && name.matches("\\w+(\\.\\w+)+(:[\\w.]+)?")) processes.add(new AndroidAppProcess(pid, name));
        }
        return processes;
    }

    private static String commandName(File dir) {
        try {
            String cmdline = new String(Files.readAllBytes(new File(dir, "cmdline").toPath()), StandardCharsets.UTF_8);
            int end = cmdline.indexOf('\0');
            return end < 0 ? cmdline : cmdline.substring(0, end);
        } catch (IOException | SecurityException e) {
            return null; // gone, or not ours to read
        }
    }
}
