package com.veldevel.tools.migrator.common.enums;

public enum TaskStatus {
  /**
   * 新
   */
  NEW,
  /**
   * 运行中
   */
  RUNNING,
  /**
   * Producer 完成
   */
  PRODUCER_FINISHED,
  /**
   * Consumer 完成
   */
  CONSUMER_FINISHED,
  /**
   * 失败
   */
  FAILED,
  /**
   * 成功
   */
  SUCCESS;

  /**
   * Only SUCCESS and FAILED end a task; both finished states of producer and consumer still count
   * as unfinished.
   */
  public boolean isTaskFinished() {
    return this == SUCCESS || this == FAILED;
  }
}
