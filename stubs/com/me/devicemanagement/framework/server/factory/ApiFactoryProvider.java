// Stand-in of the host server's API factory: the sign-in, utility, file and scheduler services
// the plug-in uses. The console sign-in of the host is not rebuilt: no session is ever found.
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.dmj.core.util.DmjUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ApiFactoryProvider {
    private static final Logger LOGGER = Logger.getLogger(ApiFactoryProvider.class.getName());
    private static final AuthUtilAccessAPI AUTH_UTIL = new AuthUtilAccessAPI();
    private static final UtilAccessAPI UTIL = new UtilAccessAPI();
    private static final FileAccessAPI FILE_ACCESS = new FileAccessAPI();
    private static final SchedulerAPI SCHEDULER = new SchedulerAPI();

    private ApiFactoryProvider() {
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH_UTIL;
    }

    public static UtilAccessAPI getUtilAccessAPI() {
        return UTIL;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS;
    }

    public static SchedulerAPI getSchedulerAPI() {
        return SCHEDULER;
    }

    public static final class AuthUtilAccessAPI {
        /** The login of the console session of the current request; there is none here. */
        public Long getLoginID() {
            return null;
        }
    }

    public static final class UtilAccessAPI {
        public String getServerHome() {
            return Paths.get(System.getProperty("fdaaa.home", "stubs/home")).toAbsolutePath().toString();
        }
    }

    public static final class FileAccessAPI {
        /** Every file under the directory, or null when the directory does not exist. */
        public ArrayList<String> getAllFilesList(String directory, String include, String exclude) throws IOException {
            Path dir = Paths.get(directory);
            if (!Files.isDirectory(dir)) {
                return null;
            }
            try (Stream<Path> paths = Files.walk(dir)) {
                return paths.filter(Files::isRegularFile).map(Path::toString).collect(Collectors.toCollection(ArrayList::new));
            }
        }

        public void copyDirectory(String source, String destination) throws IOException {
            Path from = Paths.get(source);
            Path to = Paths.get(destination);
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path target = to.resolve(from.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }

        public void deleteDirectory(String directory) throws IOException {
            try (Stream<Path> paths = Files.walk(Paths.get(directory))) {
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }

        public String constructFileURL(HashMap<String, Object> fileDetails) {
            return DmjUtil.getServerHttpsUrl() + "/api/v1/mdm/getfiles/" + fileDetails.get("DFS_FILE_ID");
        }
    }

    public static final class SchedulerAPI {
        private final Map<String, ExecutorService> pools = new ConcurrentHashMap<>();

        /** Runs executeTask of a new instance of the named class on the pool named in taskInfo. */
        public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProperties) {
            String poolName = String.valueOf(taskInfo.get("poolName"));
            pools.computeIfAbsent(poolName, name -> Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            })).execute(() -> {
                try {
                    SchedulerExecutionInterface task = (SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance();
                    task.executeTask(taskProperties);
                } catch (ReflectiveOperationException ex) {
                    LOGGER.log(Level.SEVERE, "cannot run task " + taskInfo, ex);
                }
            });
        }
    }
}
