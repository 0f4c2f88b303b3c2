// Stand-in of the host server's contract of a scheduled task.
package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

public interface SchedulerExecutionInterface {
    void executeTask(Properties props);
}
