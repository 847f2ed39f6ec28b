/*
 * Keeps one dispatcher per name in a static map, so every caller that asks for the same name
 * shares one queue. getDispatcher builds a dispatcher the first time a name is requested. The name
 * "MainThread" gets no executor, and its tasks are posted to the main looper. Any other name gets
 * a single-thread executor whose one daemon thread carries the queue's name, and enqueueTask picks
 * the route by whether the executor is null.
 */
package com.ixvirex.sdk.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Named task queues: "MainThread" runs tasks on the UI thread, any other name is a background
 * queue running its tasks one at a time in order.
 */
public class TaskDispatcher
{
    /**
     * Read and written only inside the class-locked getDispatcher, and entries are never removed,
     * so each named queue and its thread last for the process.
     */
    private static final Map<String, TaskDispatcher> DISPATCHERS = new HashMap<String, TaskDispatcher>();

    private final ExecutorService executor;

    private TaskDispatcher(ExecutorService executor)
    {
        this.executor = executor;
    }

    public static synchronized TaskDispatcher getDispatcher(final String name)
    {
        TaskDispatcher d = DISPATCHERS.get(name);
        if(d == null)
        {
            d = new TaskDispatcher(name.equals("MainThread") ? null
                    : Executors.newSingleThreadExecutor(new ThreadFactory()
                    {
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            Thread t = new Thread(r, name);
                            // The daemon flag keeps these queue threads from holding the process
                            // open.
                            t.setDaemon(true);
                            return t;
                        }
                    }));
            DISPATCHERS.put(name, d);
        }
        return d;
    }

    public void enqueueTask(Runnable task)
    {
        if(executor == null)
        {
            // A new Handler is made per call, and tasks run in the order they reach the main
            // looper's queue.
            new Handler(Looper.getMainLooper()).post(task);
        }
        else
        {
            executor.execute(task);
        }
    }
}
