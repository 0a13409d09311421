/*
 * Holds one migration task's state: its primary-key range, partition, progress cursor and status,
 * plus an ordered, bounded queue of TransRows that have been sent but not yet confirmed. A
 * producer calls addPendingTransRows, which blocks while ten batches are pending. Batches may be
 * confirmed in any order through finishTransRows, which dequeues only the leading run of finished
 * batches, moves cursorPrimaryKey to the last one's key and wakes a waiting producer.
 * checkFinished then moves a task whose producer is done and whose queue is empty to SUCCESS.
 */
package com.veldevel.tools.migrator.core.meta;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.TaskStatus;
import com.veldevel.tools.migrator.core.data.TransRows;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class TaskMeta {

    private static final Logger log = LoggerFactory.getLogger(TaskMeta.class);

    /**
     * Capacity of pendingTransRows; callers of addPendingTransRows wait while this many batches
     * are unconfirmed.
     */
    private static final int PENDING_QUEUE_SIZE = 10;

    JobMeta jobMeta = null;

    String generatorId;

    long taskIndex = 0;

    PrimaryKey minPrimaryKey = null;

    PrimaryKey maxPrimaryKey = null;

    String partitionName = "";

    /**
     * Only finishTransRows moves this, so every batch up to this key has been confirmed.
     */
    PrimaryKey cursorPrimaryKey = null;

    TaskStatus taskStatus = TaskStatus.NEW;


    List<TransRows> pendingTransRows = new LinkedList<>();//按顺序保存已发送，未确认（可能未完成）的TransRows


    /**
     * Guards pendingTransRows in add and finish; notFull is signalled whenever finish dequeues at
     * least one batch.
     */
    ReentrantLock pendingTransRowsLock = new ReentrantLock();

    Condition notFull = pendingTransRowsLock.newCondition();

    @Override
    public String toString() {
        // Lists fields explicitly, so the queue, lock and condition stay out of the text.
        return "TaskMeta(jobMeta=" + this.getJobMeta() + ", generatorId=" + this.getGeneratorId() + ", taskIndex=" + this.getTaskIndex() + ", minPrimaryKey=" + this.getMinPrimaryKey() + ", maxPrimaryKey=" + this.getMaxPrimaryKey() + ", partitionName=" + this.getPartitionName() + ", cursorPrimaryKey=" + this.getCursorPrimaryKey() + ", taskStatus=" + this.getTaskStatus() + ")";
    }

    /**
     * Both steps can fire in one call, so PRODUCER_FINISHED with an empty queue ends as SUCCESS
     * right away.
     */
    public void checkFinished() {

        // 生产者已完成且没有待确认的TransRows时，标记为消费完成
        if (this.taskStatus.equals(TaskStatus.PRODUCER_FINISHED) && this.pendingTransRows.isEmpty()) {
            this.setTaskStatus(TaskStatus.CONSUMER_FINISHED);
        }
        // 如果当前Task所有数据已经写入下游事务，即使数据还未提交，也认为该Task的数据都已经成功
        if (this.taskStatus.equals(TaskStatus.CONSUMER_FINISHED)) {
            this.setTaskStatus(TaskStatus.SUCCESS);
        }
    }

    public void addPendingTransRows(TransRows transRows) throws InterruptedException {
        if (transRows != null) {
            pendingTransRowsLock.lock();
            try {
                // Loop rather than if: after waking, the size is checked again before adding.
                while (this.pendingTransRows.size() == PENDING_QUEUE_SIZE) {
                    notFull.await();
                }
                this.pendingTransRows.add(transRows);

            } finally {
                pendingTransRowsLock.unlock();
            }
        }
    }

    public void finishTransRows(TransRows finishedTransRows) {
        if (finishedTransRows != null) {
            // Set before locking; the batch leaves the queue only once every earlier batch is
            // finished too. Example: queue A,B,C and B finishes first, so the scan stops at A and
            // the cursor stays put; when A finishes, A and B are removed, the cursor becomes B's
            // key, and C stays.
            finishedTransRows.setFinished(true);
            pendingTransRowsLock.lock();
            try {
                // 遍历，将连续被标记为finished的TransRows出队
                Iterator<TransRows> iterator = this.pendingTransRows.iterator();
                PrimaryKey cursorKey = null;
                boolean removed = false;
                while (iterator.hasNext()) {
                    TransRows transRows = iterator.next();
                    if (!transRows.isFinished()) {
                        break;
                    }
                    // 更新cursorKey，这里TransRow是有序的，所以Key的值会从小到大地更新
                    cursorKey = transRows.getCursorKey();
                    // 从pendingTransRows中移除
                    iterator.remove();
                    removed = true;
                }
                // 如果上面的出队操作发生了，则更新cursorPrimaryKey值
                if (cursorKey != null) {
                    this.setCursorPrimaryKey(cursorKey);
                }
                if (removed) {
                    // One removal frees room, so a single waiting producer is woken.
                    notFull.signal();
                }
            } finally {
                pendingTransRowsLock.unlock();
            }
            // 后续统计类
            this.getJobMeta().getJobStatistic().addDataSize(finishedTransRows.getDataSize());
            this.getJobMeta().getJobStatistic().addRowCount(finishedTransRows.getRowCount());
            this.getJobMeta().getJobStatistic().addReadRowCount(finishedTransRows.getReadRowCount());
        }
    }
}
