package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 通过bufferesize，控制 隧道内部的大小
 *
 */
public class BufferTunnel<T> extends AbstractTunnel<T> {

    /**
     * Capacity bounds memory; put blocks once ten items are queued.
     */
    private static int DEFAULT_BUFFER_SIZE = 10;

    public BufferTunnel(JobMeta jobMeta) {
        this(jobMeta, DEFAULT_BUFFER_SIZE);
    }

    public BufferTunnel(JobMeta jobMeta, int bufferSize) {
        super(jobMeta);
        buffer = new LinkedBlockingQueue<T>(bufferSize);
    }

    private LinkedBlockingQueue<T> buffer = null;

    @Override
    public void putInternal(T t) throws InterruptedException {
        buffer.put(t);
    }

    @Override
    public T takeInternal() throws InterruptedException {
        T ret = null;
        while (true) {
            // The producers are counted before the poll, so an item the last producer queued before
            // it left is still taken by this poll.
            boolean producerEmpty = isProducerEmpty();
            // Polling with a one-second timeout lets a taker notice that all producers have
            // finished instead of blocking forever.
            ret = buffer.poll(1, TimeUnit.SECONDS);
            // A null return means no producer is running and nothing arrived within the last
            // second; callers must treat null as end of data.
            if (producerEmpty || ret != null) {
                break;
            }
        }
        return ret;
    }

    protected boolean isFinished() {
        // Both conditions are needed: producers may be gone while items are still queued.
        return isProducerEmpty() && buffer.isEmpty();
    }
}
