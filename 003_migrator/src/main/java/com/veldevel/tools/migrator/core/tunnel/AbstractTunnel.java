/*
 * Base of a hand-off between producer and consumer threads. put and take check the calling
 * thread's interrupt flag, then pass the work to subclass storage. Counters track how many
 * producers are still running, so a subclass can tell an idle queue from a finished one.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 
 * 转储批量数据的隧道
 *
 */
public abstract class AbstractTunnel<T> {
    /**
     * 数据生产者 用于统计当前是否产生结束
     */
    private AtomicLong producerCount = new AtomicLong(0);
    /**
     * 数据消费这 用于统计当前是否产生结束
     */
    private AtomicLong consumerCount = new AtomicLong(0);

    protected JobMeta jobMeta = null;

    public AbstractTunnel(JobMeta jobMeta) {
        this.jobMeta = jobMeta;
    }

    /**
     * 记录正在运行中的putter数量
     */
    public void incProducer() {
        // Producers should register before consumers start taking, because a count of zero is read
        // as all producers being done.
        producerCount.incrementAndGet();
    }

    public void decProducer() {
        producerCount.decrementAndGet();
    }

    public boolean isProducerEmpty() {
        return producerCount.get() == 0;
    }

    /**
     * 记录正在运行中的taker数量
     */
    public void incConsumer() {
        consumerCount.incrementAndGet();
    }

    public void decConsumer() {
        consumerCount.decrementAndGet();
    }

    public JobMeta getJobMeta() {
        return jobMeta;
    }

    public T take() throws InterruptedException {
        // isInterrupted leaves the flag set, so every later call on this thread fails the same
        // way.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("job is interrupted, stop running");
        }
        return takeInternal();
    }

    public void put(T t) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("job is interrupted, stop running");
        }
        putInternal(t);
    }

    abstract public void putInternal(T t) throws InterruptedException;

    abstract public T takeInternal() throws InterruptedException;


    /**
     * 报告状态
     */
    public void report(){

    }
}
