// Stand-in of the host server's execution service: a thread pool per ThreadPoolExecutorModel.
package com.me.dmj.core.asynch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ExecutionService {
    private static final Logger LOGGER = Logger.getLogger(ExecutionService.class.getName());
    private static final Map<ThreadPoolExecutorModel, ThreadPoolExecutor> POOLS = new ConcurrentHashMap<>();
    private static final Map<ThreadPoolExecutorModel, AtomicBoolean> PENDING = new ConcurrentHashMap<>();

    private ExecutionService() {
    }

    private static ThreadPoolExecutor getPool(ThreadPoolExecutorModel model) {
        return POOLS.computeIfAbsent(model, m -> {
            int size = m.getMaxPartition() + 1;
            AtomicInteger count = new AtomicInteger();
            ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, m + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
            pool.allowCoreThreadTimeOut(m.isAllowCoreThreadTimeOut());
            return pool;
        });
    }

    /** Queues a run unless one is already waiting to start on the model's pool. */
    public static void executeMonotonousAsynchronously(Function<ThreadPoolExecutorModel, ? extends AsyncExecReq<?>> aerSupplier, ThreadPoolExecutorModel model) {
        AtomicBoolean pending = PENDING.computeIfAbsent(model, m -> new AtomicBoolean());
        if (pending.compareAndSet(false, true)) {
            AsyncExecReq<?> aer = aerSupplier.apply(model);
            getPool(model).execute(() -> {
                pending.set(false);
                aer.run();
            });
        }
    }

    /** Runs a request switched from the pool of fromModel on the pool of its own model. */
    public static void executeAsynchronouslyForSwitching(ThreadPoolExecutorModel fromModel, AsyncExecReq<?> aer, int partition, Object switchRequest) {
        LOGGER.log(Level.INFO, "switching partition {0} from {1} to {2}: {3}", new Object[]{partition, fromModel, aer.getTpeModel(), switchRequest});
        getPool(aer.getTpeModel()).execute(aer);
    }

    public static void wakeUpThreadPoolsWithCoreTimeOutAllowed(ThreadPoolExecutorModel[] models) {
        for (ThreadPoolExecutorModel model : models) {
            if (model != null && model.isAllowCoreThreadTimeOut()) {
                getPool(model).prestartAllCoreThreads();
            }
        }
    }
}
