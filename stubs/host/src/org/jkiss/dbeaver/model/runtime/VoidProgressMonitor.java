/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.runtime;

/** A monitor that reports nowhere and is never cancelled. */
public class VoidProgressMonitor implements DBRProgressMonitor {
    public void beginTask(String name, int totalWork) {
    }

    public void subTask(String name) {
    }

    public void worked(int work) {
    }

    public void done() {
    }

    public boolean isCanceled() {
        return false;
    }

    public boolean isForceCacheUsage() {
        return false;
    }

    public void startBlock(Object block, String taskName) {
    }

    public void endBlock() {
    }
}
