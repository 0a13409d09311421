package com.veldevel.tools.migrator.core.handler.genarator;

/**
 * 任务生成器状态
 */
public enum GeneratorStatus {
    /**
     * 初始创建
     */
    CREATED,
    /**
     * 运行中
     */
    RUNNING,
    /**
     * 生成结束
     */
    FINISHED,
    /**
     * 未知状态
     */
    UNKNOW
}
