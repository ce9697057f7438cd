/*
 * Builds dynamic proxies around executors so that each task handed to them is wrapped before it
 * reaches the real executor, which lets the monitor time the task while it runs. Each handler
 * rewrites args[0] in place and then forwards the call through invokeDelegate, which returns the
 * delegate's result unchanged. Plain executors wrap submit and execute, while scheduled executors
 * wrap each method whose name starts with schedule.
 */
package com.qihoo.sdk.report.watchdog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class MonitoredExecutors {
    /**
     * The proxy implements only the ExecutorService interface, so callers cannot cast it back to a
     * concrete pool class.
     */
    public static ExecutorService wrapExecutor(ExecutorService delegate, TargetWatchersMonitor monitor) {
        return (ExecutorService) Proxy.newProxyInstance(MonitoredExecutors.class.getClassLoader(),
                new Class[]{ExecutorService.class}, new ExecutorServiceHandler(delegate, monitor));
    }

    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService delegate,
                                                                 TargetWatchersMonitor monitor) {
        return (ScheduledExecutorService) Proxy.newProxyInstance(MonitoredExecutors.class.getClassLoader(),
                new Class[]{ScheduledExecutorService.class}, new ScheduledExecutorHandler(delegate, monitor));
    }

    private static final class ScheduledExecutorHandler implements InvocationHandler {
        public final ScheduledExecutorService delegate;
        public final TargetWatchersMonitor monitor;

        public ScheduledExecutorHandler(ScheduledExecutorService delegate, TargetWatchersMonitor monitor) {
            this.delegate = delegate;
            this.monitor = monitor;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
                throws IllegalAccessException, InvocationTargetException {
            // Only schedule, scheduleAtFixedRate and scheduleWithFixedDelay match; submit, execute
            // and the other methods reach the delegate unwrapped.
            if (method.getName().startsWith("schedule")) {
                if (args[0] instanceof Runnable) {
                    // A fixed-rate task runs many times under one submission. It is registered
                    // once here on the submitting thread, and TimedRunnable only starts and resets
                    // its timing on each run, so these wrappers never unregister it.
                    if (method.getName().contains("Rate")) {
                        monitor.register(args[0]);
                        args[0] = new TimedRunnable((Runnable) args[0], monitor);
                    } else {
                        // One-shot and fixed-delay tasks are wrapped so that each run registers
                        // and unregisters itself.
                        args[0] = new WatchedRunnable((Runnable) args[0], monitor);
                    }
                } else if (args[0] instanceof Callable) {
                    args[0] = new MonitoredCallable((Callable) args[0], monitor);
                } else {
                    // A null or any other kind of first argument fails here before it reaches the
                    // delegate.
                    throw new UnsupportedOperationException();
                }
            }
            return invokeDelegate(delegate, method, args);
        }
    }

    private static final class ExecutorServiceHandler implements InvocationHandler {

        public final ExecutorService delegate;
        public final TargetWatchersMonitor monitor;

        public ExecutorServiceHandler(ExecutorService delegate, TargetWatchersMonitor monitor) {
            this.delegate = delegate;
            this.monitor = monitor;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
                throws IllegalAccessException, InvocationTargetException {
            // invokeAll and invokeAny pass task collections and are forwarded without wrapping.
            if ((method.getName().equals("submit") || method.getName().equals("execute")) && args.length > 0) {
                // Runnable is tested first, so an object that is both Runnable and Callable is
                // wrapped as a Runnable.
                if (args[0] instanceof Runnable) {
                    args[0] = new WatchedRunnable((Runnable) args[0], monitor);
                } else if (args[0] instanceof Callable) {
                    args[0] = new MonitoredCallable((Callable) args[0], monitor);
                } else {
                    throw new UnsupportedOperationException();
                }
            }
            return invokeDelegate(delegate, method, args);
        }
    }

    // Exceptions from the delegate come out of method.invoke as InvocationTargetException. A
    // runtime cause is rethrown as it is; the proxy wraps any other in UndeclaredThrowableException.
    private static Object invokeDelegate(Object delegate, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e;
        }
    }
}
