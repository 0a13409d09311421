/*
 * Holds the settings for one migration job, linking a source table to a target table across two
 * data sources. It also carries per-side rate limits, task counts, batch sizes, dirty-row
 * tolerance, partition bounds and insert and sharding choices. Most numeric and enum settings
 * start with defaults, so a caller only sets what differs.
 */
package com.veldevel.tools.migrator.common.dto;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.configure.DirtyRowAction;
import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.MigrationInsertAction;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;
import com.veldevel.tools.migrator.limiter.LimiterConfig;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so a new
 * field also joins equality checks and printed output.
 */
@Data
public class JobParameter {
    private String id;
    private JobType jobType;

    // sourceTable - targetTable 映射
    private String sourceTableName;
    private String targetTableName;

    private DataSourceInfo sourceDs;
    /**
     * Neither data source has a default, so both stay null until set.
     */
    private DataSourceInfo targetDs;

    // 源端、目标端限流设置
    private LimiterConfig sourceLimiterConfig;
    private LimiterConfig targetLimiterConfig;


    // 打印sql执行信息
    private boolean printSqlTrace = false;

    // 迁移相关参数
    // reader
    private boolean createTempTableInSource = false;
    private boolean deleteTempTableAfterDelete = false;
    private String tempTableName;
    private String migrateRule = null;  // 需要重写读取sql
    private List<JoinCondition> joinConditions; // 涉及表的join条件

    // taskCount
    private int readerTaskCount = 5;
    private int writerTaskCount = 8;


    // 执行器相关
    // 控制读取器批大小
    private int readerBatchSize = 200;
    // 多值插入批大小
    private int writerBatchSize = 100;

    // 控制 ReadExecutor 线程batch大小
    private int subTaskBatchSize = 1000000;

    // 控制 延迟加载值生成器 线程batch大小
    private int generatorBatchSize = 100000;

    // 控制 多get batch大小
    private int multiGetBatchSize = 100;

    // 控制 多删 batch大小
    private int deleteBatchSize = 100;

    // 允许的脏数据行数和脏列
    private Long maxAllowedDirtyRowCount = 0L;
    private List<String> allowedDirtyColumns = new ArrayList<>();


    // 分区迁移
    private List<String> migratePartitions = new LinkedList<>();
    /**
     * Both bound maps are keyed by partition name and start empty.
     */
    private Map<String, String> partName2MinKey = new HashMap<>();
    private Map<String, String> partName2MaxKey = new HashMap<>();


    // 特殊配置
    private ShardingStrategy shardingStrategy = ShardingStrategy.FIXED_LENGTH;
    private MigrationInsertAction migrationInsertAction = MigrationInsertAction.INSERT_NORMAL;
    /**
     * Defaults to RAISE_ERROR, not SKIP or REMIGRATE.
     */
    private DirtyRowAction dirtyRowAction = DirtyRowAction.RAISE_ERROR;

}
