/*
 * Turns a migration job into a sequence of stored tasks, each covering one primary-key range
 * inside one partition. The constructor restores state saved in the job's generator record, trims
 * the partition queue, and points a database-specific key iterator at the head partition.
 * generate() then hands out restored unfinished tasks first, and after that asks getNextRange()
 * for fresh ranges, moving to the next partition whenever the iterator ends. After every
 * generate() call the task count, primary-key save point and partition save point are written back
 * through the job, so a restarted generator resumes after the last stored range.
 */
package com.veldevel.tools.migrator.core.handler.genarator;

import com.veldevel.tools.migrator.common.element.CursorRange;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.core.handler.keyReadIterator.KeyReadIterator;
import com.veldevel.tools.migrator.core.handler.keyReadIterator.KeyReadIteratorFactory;
import com.veldevel.tools.migrator.core.meta.BoundPrimaryKey;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务生成器
 */
public class TaskGenerator {

    private static final Logger log = LoggerFactory.getLogger(TaskGenerator.class);
    private final JobMeta jobMeta;
    /**
     * Unfinished tasks restored by loadSavePoint; generate() drains this buffer before it creates
     * any new range.
     */
    private Queue<TaskMeta> taskBuffer = new LinkedList<>();
    /**
     * The head is the partition the key iterator is initialised for; it is polled only when that
     * partition ends.
     */
    private Queue<String> partitionQueue;
    private KeyReadIterator keyReadIterator;
    /**
     * Per-partition lower and upper key bounds as strings, parsed with PrimaryKey.valuesOf; a
     * partition missing from a map is scanned without that bound.
     */
    private final Map<String, String> targetPart2MinKey;
    private final Map<String, String> targetPart2MaxKey;
    /**
     * Next task index, loaded from the stored generator so indexes keep counting across restarts.
     */
    private int taskCount = 0;
    private boolean isFinished = false;

    public TaskGenerator(JobMeta jobMeta) throws Exception {
        log.info("Init task generator,jobId = {}", jobMeta.getJobId());
        this.jobMeta = jobMeta;
        // 1.load task generator status
        this.taskCount = jobMeta.getGenerator().getTaskCount();

        this.targetPart2MinKey = jobMeta.getJobParameter().getPartName2MinKey();

        this.targetPart2MaxKey = jobMeta.getJobParameter().getPartName2MaxKey();

        // 2.get partition queue
        this.partitionQueue = new LinkedList<>(jobMeta.getJobParameter().getMigratePartitions());
        // 3. load unfinished task & adjust partition queue
        loadSavePoint();

        // Reached when no partitions are configured, when the saved partition is no longer in the
        // list, or when every remaining partition is empty; the key iterator is then left unset.
        if (partitionQueue.isEmpty()) {
            log.info("To be processed partition is empty,generator is finished.");
            this.isFinished = true;
            return;
        }

        // set key iterator
        keyReadIterator = KeyReadIteratorFactory.getKeyReadIterator(jobMeta.getSourceAdapter().getDataBaseType());
        keyReadIterator.setDatasource(jobMeta.getSourceAdapter());
        keyReadIterator.setTableMeta(jobMeta.getSourceTableMeta());
        keyReadIterator.setBatchSize(jobMeta.getJobParameter().getGeneratorBatchSize());
        keyReadIterator.setPrintSqlTrace(jobMeta.getNeedPrintSqlTrace());
        ShardingStrategy shardingStrategy = jobMeta.getJobParameter().getShardingStrategy();
        // A missing strategy falls back to FIXED_LENGTH for the iterator, but the MATCH check
        // below compares the raw value, so null never sets the user-defined condition.
        keyReadIterator.setStrategy(shardingStrategy != null ? shardingStrategy : ShardingStrategy.FIXED_LENGTH);
        if (shardingStrategy ==ShardingStrategy.MATCH) {
            keyReadIterator.setUserDefinedCondition(jobMeta.getJobParameter().getMigrateRule());
        }

        keyReadIterator.setPrintSqlTrace(true);
        // set hint
        keyReadIterator.setHint(getHint());

        // 24 * 60 * 60 = 86400 seconds, a one-day JDBC timeout for each key query.
        keyReadIterator.setQueryTimeoutSeconds(24 * 60 * 60);

        keyReadIterator.setJoinConditions(jobMeta.getJobParameter().getJoinConditions());

        // Only this first partition resumes from the stored primary-key save point; bounds come
        // from the per-partition maps when an entry exists.
        PrimaryKey lowerBound = targetPart2MinKey.containsKey(partitionQueue.peek())
                ? PrimaryKey.valuesOf(targetPart2MinKey.get(partitionQueue.peek())) : null;
        PrimaryKey upperBound = targetPart2MaxKey.containsKey(partitionQueue.peek())
                ? PrimaryKey.valuesOf(targetPart2MaxKey.get(partitionQueue.peek())) : null;
        keyReadIterator.init(partitionQueue.peek(),lowerBound,upperBound,
                jobMeta.getGenerator().getPrimaryKeySavePoint());

        jobMeta.getGenerator().setGeneratorStatus(GeneratorStatus.RUNNING);
        jobMeta.storeTaskGenerator();

        log.info("Init generator success,strategy = {},minKey = {},maxKey = {}",
                shardingStrategy,keyReadIterator.getMinKey(),keyReadIterator.getMaxKey());

    }

    /**
     * Returns the next task, or null at the end or on error. Only the end case sets isFinished; an
     * error is set on the job instead.
     */
    public TaskMeta generate() {
        if (!taskBuffer.isEmpty()) {
            return taskBuffer.poll();
        }
        try {
            CursorRange nextRange = getNextRange();
            if (nextRange == null) {
                jobMeta.getGenerator().setGeneratorStatus(GeneratorStatus.FINISHED);
                log.info("Task generator is finished,statistic={}", jobMeta.getGenerator());
                isFinished = true;
                return null;
            }
            TaskMeta taskMeta = createTask(nextRange);
            // The save point moves to the range's upper bound only after createTask has stored the
            // task, so a restart resumes after the last range that has a stored task.
            jobMeta.getGenerator().setPrimaryKeySavePoint(nextRange.getUpperBound());
            jobMeta.getGenerator().setPartitionSavePoint(partitionQueue.peek());
            return taskMeta;
        } catch (Exception e) {
            jobMeta.setError(e);
            return null;
        } finally {
            // Runs on every path, including buffered tasks and failures, so the latest counters
            // and save points are persisted; a failed store is only logged.
            try {
                jobMeta.storeTaskGenerator();
            } catch (SQLException e) {
                log.warn("Store task generator failed.",e);
            }
        }
    }

    /**
     * Loops until the iterator yields a range or every partition is done. When the current
     * partition ends, it is polled off the queue and the iterator is re-initialised on the next
     * head with no save point, because the stored save point belongs only to the partition a
     * restart began in. A null from getNext() sets the iterator's end flag, so continue leads back
     * into the partition switch. A range that is not valid is returned as null, which generate()
     * treats as the end.
     */
    private CursorRange getNextRange() throws Exception {
        while (true) {
            // 1. check partition queue empty & whether partition is finished
            // fetch finished partition
            if (partitionQueue.isEmpty() && keyReadIterator.isEnd()) {
                log.info("All partitions have finished, and the task generator will exit.");
                return null;
            }

            if (keyReadIterator.isEnd()) {
                String finishedPartitionName = partitionQueue.poll();
                log.info("Partition is finished,partitionName={}",finishedPartitionName);
                if (partitionQueue.isEmpty()) {
                    log.info("All partitions have finished, and the task generator will exit.");
                    return null;
                }
                log.info("Next partitionName={}",partitionQueue.peek());
                PrimaryKey lowerBound = targetPart2MinKey.containsKey(partitionQueue.peek())
                        ? PrimaryKey.valuesOf(jobMeta.getJobParameter().getPartName2MinKey()
                        .get(partitionQueue.peek())) : null;
                PrimaryKey upperBound = targetPart2MaxKey.containsKey(partitionQueue.peek())
                        ? PrimaryKey.valuesOf(jobMeta.getJobParameter().getPartName2MaxKey()
                        .get(partitionQueue.peek())) : null;
                keyReadIterator.init(partitionQueue.peek(), lowerBound, upperBound, null);
            }

            // 2. next range in key reader
            CursorRange cursorRange = keyReadIterator.getNext();
            if (cursorRange == null) {
                continue;
            }
            log.info("Get next range success,lowerBound={},upperBound={}",
                    cursorRange.getLowerBound(), cursorRange.getUpperBound());
            return (cursorRange.isValid() ? cursorRange : null);
        }
    }

    /**
     * Must run after partitionQueue is built. Polls partitions until the saved one is at the head,
     * so that partition is kept and rescanned from the primary-key save point. Example: [p1, p2,
     * p3] with save point p2 leaves [p2, p3]; a saved name not in the list empties the queue.
     * Empty partitions are filtered out afterwards, including the saved one.
     */
    private void loadSavePoint() throws Exception {
        // load all unfinished task before exit
        this.taskBuffer = new LinkedList<>(jobMeta.loadUnfinishedTask());
        log.info("Load unfinished task success,count = {}",taskBuffer.size());
        // 移除已经遍历过的分区
        String savePointPartition = jobMeta.getGenerator().getPartitionSavePoint();
        if (StringUtils.isNotEmpty(savePointPartition)) {
            while (!partitionQueue.isEmpty() && !savePointPartition.equals(partitionQueue.peek())) {
                log.info("Remove finished partition,name = {}",partitionQueue.poll());
            }
        }
        // 删除空分区
        this.partitionQueue = new LinkedList<>(partitionQueue.stream()
                .filter(o -> !isEmptyPartition(o)).collect(Collectors.toList()));
        log.info("Load save point success,to be processed partition = {}",partitionQueue);
    }

    /**
     * Numbers the task from taskCount (count 5 gives index 5 and stores count 6), copies the range
     * bounds and the current head partition, and persists the task before returning it.
     */
    private TaskMeta createTask(CursorRange cursorRange) {
        TaskMeta taskMeta = new TaskMeta();
        taskMeta.setTaskIndex(taskCount++);
        jobMeta.getGenerator().setTaskCount(taskCount);
        taskMeta.setGeneratorId(jobMeta.getGenerator().getId());
        taskMeta.setJobMeta(jobMeta);
        taskMeta.setMinPrimaryKey(cursorRange.getLowerBound());
        taskMeta.setMaxPrimaryKey(cursorRange.getUpperBound());
        taskMeta.setPartitionName(partitionQueue.peek());
        try {
            jobMeta.storeTaskMeta(taskMeta);
        } catch (Exception e) {
            // A task that is not stored is not dispatched: the save point moves past its range, so
            // a restart would never run it. The error fails the job instead.
            log.warn("Store task failed,index = {}",taskMeta.getTaskIndex());
            throw new UnExpectedException("Store task failed,index = " + taskMeta.getTaskIndex(), e);
        }
        return taskMeta;
    }

    /**
     * Per-database hint text handed to the key iterator; types without their own case get an empty
     * hint.
     */
    private String getHint() {
        switch (jobMeta.getSourceAdapter().getDataBaseType()) {
            case OB_ORACLE:
            case OB_MYSQL:
                return "/*+ READ_CLUSTER(SLAVE), READ_CONSISTENCY(WEAK), NO_REWRITE, query_timeout(86400000000) */";
            case MYSQL:
                return "/*+ MAX_EXECUTION_TIME(86400000) */";
            case ORACLE:
            case POSTGRESQL:
            default:
                return "";
        }
    }

    /**
     * True only when both bounds equal the placeholder; a partition absent from either map gives
     * null there and counts as non-empty.
     */
    private boolean isEmptyPartition(String partName) {
        return BoundPrimaryKey.EMPTY_KEY_PLACE_HOLDER.equals(targetPart2MinKey.get(partName))
            && BoundPrimaryKey.EMPTY_KEY_PLACE_HOLDER.equals(targetPart2MaxKey.get(partName));
    }

    /**
     * Can already be true while the task buffer still holds restored tasks, since the constructor
     * sets it on an empty partition queue without looking at the buffer.
     */
    public boolean isFinished() {
        return isFinished;
    }

}
