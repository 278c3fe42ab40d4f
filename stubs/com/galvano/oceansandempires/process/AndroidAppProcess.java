// Stand-in for the android-processes library's app process (see AndroidProcesses): its id and name.
package com.galvano.oceansandempires.process;

public class AndroidAppProcess {
    public final int pid;
    public final String name;

    AndroidAppProcess(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    /** The app the process runs: its name less a ":suffix". */
    public String getPackageName() {
        return name.split(":")[0];
    }
}
