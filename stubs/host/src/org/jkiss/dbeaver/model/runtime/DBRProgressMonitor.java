/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    void beginTask(String name, int totalWork);
    void subTask(String name);
    void worked(int work);
    void done();
    boolean isCanceled();
    boolean isForceCacheUsage();
    void startBlock(Object block, String taskName);
    void endBlock();
}
