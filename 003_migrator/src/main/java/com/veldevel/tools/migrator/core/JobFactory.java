/*
 * Builds a runnable Job from a JobParameter. The public createJob picks the Job subclass by job
 * type. The static create assembles a JobMeta with source and target adapters, table metadata, a
 * data writer, the partition list and a thread pool. createJob then attaches the job store and a
 * resume point: a TaskGenerator looked up in the IJobStore by job id, or created and stored on the
 * first run, whose processed counts seed the job's statistics. Any failure in these steps is
 * logged and rethrown as UnExpectedException.
 */
package com.veldevel.tools.migrator.core;

import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.dto.TaskGenerator;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.common.util.ResourceIdUtils;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.store.DefaultJobStore;
import com.veldevel.tools.migrator.core.store.IJobStore;
import com.veldevel.tools.migrator.core.writer.DataWriterFactory;
import com.veldevel.tools.migrator.core.writer.IDataWriter;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.datasource.DataSourceFactory;
import com.veldevel.tools.migrator.job.CheckJob;
import com.veldevel.tools.migrator.job.DeleteJob;
import com.veldevel.tools.migrator.job.DirectDeleteJob;
import com.veldevel.tools.migrator.job.Job;
import com.veldevel.tools.migrator.job.MigrateJob;
import com.veldevel.tools.migrator.job.QuickDeleteJob;
import com.veldevel.tools.migrator.job.RollbackJob;
import com.veldevel.tools.migrator.limiter.LimiterConfig;
import com.veldevel.tools.migrator.partition.PartitionServiceFactory;
import com.veldevel.tools.migrator.table.TableAccessorFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobFactory {

    private static final Logger  log = LoggerFactory.getLogger(JobFactory.class);
    /**
     * Store that holds each job's TaskGenerator; the same instance is given to every JobMeta this
     * factory builds, so all of them share it.
     */
    private IJobStore jobStore;

    /**
     * Uses a DefaultJobStore when no store is supplied.
     */
    public JobFactory() {
        this.jobStore = new DefaultJobStore();
    }

    public JobFactory(IJobStore jobStore) {
        this.jobStore = jobStore;
    }

    /**
     * 创建Job
     */
    public Job createJob(JobParameter jobParameter) {
        try {
            // The job instance is created before its metadata, so an unsupported job type is
            // rejected before any data source is opened.
            Job job = createJob(jobParameter.getJobType());
            JobMeta jobMeta = create(jobParameter);
            jobMeta.setJobStore(jobStore);
            // 加载任务状态
            // 如果以前存在断点则从该点开始，否则从头开始
            TaskGenerator generator = jobStore.getTaskGenerator(jobMeta.getJobId());
            log.info("Load save point = {}", generator);
            // A null generator means this job id has no saved point in this store; the fresh
            // generator is stored at once so a later run of the same id can find it.
            if (generator == null) {
                // 不存在
                generator = new TaskGenerator();
                generator.setId(ResourceIdUtils.getResourceId("g"));
                generator.setJobId(jobMeta.getJobId());
                jobStore.storeTaskGenerator(generator);
            }
            jobMeta.setGenerator(generator);

            JobStatistic jobStatistic = new JobStatistic();
            jobStatistic.setJobId(jobMeta.getJobId());
            // Statistics start from the generator's processed row count and data size, so a
            // resumed job reports totals that include earlier runs rather than starting at zero.
            jobStatistic.setRowCount(generator.getProcessedRowCount());
            jobStatistic.setDataSize(generator.getProcessedDataSize());
            jobMeta.setJobStatistic(jobStatistic);
            jobMeta.reportStatistic();

            // set job properties
            job.setJobMeta(jobMeta);

            log.info("Create job succeed,DLMJobId={},shardingStratyge={},dirtyRowAction={}",
                jobMeta.getJobId(), jobParameter.getShardingStrategy(), jobParameter.getDirtyRowAction());
            return job;
        } catch (Exception e) {
            log.warn("Create job failed", e);
            throw new UnExpectedException("Create job failed", e);
        }
    }

    /**
     * Maps each JobType constant to a new, unconfigured Job; its metadata is attached afterwards
     * by the public createJob.
     */
    private Job createJob(JobType jobType) {
        Job job;
        switch (jobType) {
            case MIGRATE:
                job = new MigrateJob();
                break;
            case DELETE:
                job = new DeleteJob();
                break;
            case ROLLBACK:
                job = new RollbackJob();
                break;
            case QUICK_DELETE:
                job = new QuickDeleteJob();
                break;
            case DEIRECT_DELETE:
                job = new DirectDeleteJob();
                break;
            case CHECK:
                job = new CheckJob();
                break;
            // A JobType constant with no case here is rejected with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown job type: " + jobType);
        }
        return job;
    }

    /**
     * 创建JobMeta
     */
    private static JobMeta create(JobParameter jobParameter) throws Exception {
        try {
            JobMeta jobMeta = new JobMeta();
            jobMeta.setJobId(jobParameter.getId());
            jobMeta.setJobType(jobParameter.getJobType());
            jobMeta.setNeedPrintSqlTrace(jobParameter.isPrintSqlTrace());
            jobMeta.setJobParameter(jobParameter);
            // A missing limiter config is replaced by a default LimiterConfig, so neither side is
            // left null.
            jobMeta.setSourceLimiterConfig(
                jobParameter.getSourceLimiterConfig() == null ? new LimiterConfig() : jobParameter.getSourceLimiterConfig());
            jobMeta.setTargetLimiterConfig(
                jobParameter.getTargetLimiterConfig() == null ? new LimiterConfig() : jobParameter.getTargetLimiterConfig());

            jobMeta.setSourceAdapter(DataSourceFactory.getDataSource(jobParameter.getSourceDs()));
            // Source table metadata is read through the accessor for the source database type,
            // using the source schema and the source table name.
            TableMeta tableMeta = TableAccessorFactory.get(jobMeta.getSourceAdapter().getDataBaseType())
                .getTableMeta(jobMeta.getSourceAdapter(), jobParameter.getSourceDs().getSchema(),
                    jobParameter.getSourceTableName());
            jobMeta.setSourceTableMeta(tableMeta);
            IDataWriter dataWriter;
            // Three target cases: a database target gets its own adapter, table metadata and
            // writer; a file-system target with createTempTableInSource reads the temp table's
            // metadata from the source database and builds the writer from both source and target
            // configs; any other file-system target gets a writer from the target config alone and
            // no target table metadata.
            if (!jobParameter.getTargetDs().getType().isFileSystem()) { // database type
                DataSourceAdapter dataSource = DataSourceFactory.getDataSource(jobParameter.getTargetDs());
                jobMeta.setTargetAdapter(dataSource);
                jobMeta.setTargetTableMeta(
                    TableAccessorFactory.get(dataSource.getDataBaseType()).getTableMeta(dataSource,
                        jobParameter.getTargetDs().getSchema(),
                        jobParameter.getTargetTableName()));
                dataWriter = DataWriterFactory.create(dataSource);
            } else if(jobParameter.isCreateTempTableInSource()){
                TableMeta tempTableMeta = TableAccessorFactory.get(jobMeta.getSourceAdapter().getDataBaseType())
                    .getTableMeta(jobMeta.getSourceAdapter(), jobParameter.getSourceDs().getSchema(), jobParameter.getTempTableName());
                jobMeta.setTargetTableMeta(tempTableMeta);
                dataWriter = DataWriterFactory.create(jobParameter.getSourceDs(), jobParameter.getTargetDs());
            }else {
                dataWriter = DataWriterFactory.create(null, jobParameter.getTargetDs());
            }
            // Whichever branch built the writer, it is initialized with the target table name.
            dataWriter.init(jobParameter.getTargetTableName());
            jobMeta.setDataWriter(dataWriter);
            // 填充分区
            if (jobMeta.getJobParameter().getMigratePartitions().isEmpty()) {
                List<String> affectedPartitions = new LinkedList<>();
                try {
                    affectedPartitions.addAll(PartitionServiceFactory.get(jobMeta.getSourceAdapter().getDataBaseType())
                        .getAffectedPartitions(jobMeta.getSourceAdapter(), jobMeta.getSourceTableMeta(),
                            jobMeta.getJobParameter().getMigrateRule(), jobParameter.getJoinConditions()));
                    jobMeta.getJobParameter().setMigratePartitions(affectedPartitions);
                } catch (Exception e) {
                    log.warn("Failed to get affected partitions, error={}", e.getMessage());
                    affectedPartitions.add("");
                }
                jobMeta.getJobParameter().setMigratePartitions(affectedPartitions);
            }
            // 没有分区时加入一个空分区任务
            if (jobMeta.getJobParameter().getMigratePartitions().isEmpty()) {
                jobMeta.getJobParameter().setMigratePartitions(Collections.singletonList(""));
            }
            log.info("The list of partitions to be processed by the task is as follows:{}", jobMeta.getJobParameter().getMigratePartitions());
            // Fixed thread pool
            int threadCount =  1 +
                jobMeta.getJobParameter().getReaderTaskCount() * 3
                + jobMeta.getJobParameter().getWriterTaskCount();

            // Each call creates a new fixed pool, so every JobMeta gets its own executor.
            jobMeta.setExecutorService(Executors.newFixedThreadPool(threadCount));
            return jobMeta;
        } catch (Exception e) {
            // Logs and rethrows the original exception unchanged; the public createJob does the
            // wrapping.
            log.warn("Create job meta failed,error=", e);
            throw e;
        }
    }
}
