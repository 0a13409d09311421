/*
 * Tracks one generator's progress within a job: its status, task and row counters, the size
 * processed, and save points for resuming by key or partition. Lombok @Data supplies the
 * accessors, and the two per-partition maps hold the boundary keys seen so far, each updated
 * atomically per partition through ConcurrentHashMap.compute.
 */
package com.veldevel.tools.migrator.common.dto;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.core.handler.genarator.GeneratorStatus;
import com.veldevel.tools.migrator.core.meta.BoundPrimaryKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

@Data
public class TaskGenerator {
    String id;
    String jobId;
    GeneratorStatus generatorStatus = GeneratorStatus.CREATED;
    Integer taskCount = 0;
    Long processedDataSize = 0L;
    Long processedRowCount = 0L;
    PrimaryKey primaryKeySavePoint;
    String partitionSavePoint;
    private Map<String, BoundPrimaryKey> partName2MinKey = new ConcurrentHashMap<>();
    private Map<String, BoundPrimaryKey> partName2MaxKey = new ConcurrentHashMap<>();


    public void setPartitionMinKey(String partName, BoundPrimaryKey key) {
        if (key == null){
            return;
        }
        // Keeps the key with the lowest task index, and on a tie the stored key stays. For
        // example, with stored index 3 and new index 5, index 3 is kept.
        partName2MinKey.compute(partName, (k, v) -> {
            if (v == null){
                return key;
            }else if (v.getTaskIndex() <= key.getTaskIndex()){
                return v;
            }else {
                return key;
            }
        });
    }

    public void setPartitionMaxKey(String partName, BoundPrimaryKey key) {
        if (key == null){
            return;
        }
        // Keeps the key with the highest task index, but on a tie the new key replaces the stored
        // one.
        partName2MaxKey.compute(partName, (k, v) -> {
            if (v == null){
                return key;
            }else if (v.getTaskIndex() > key.getTaskIndex()) {
                return v;
            }else {
                return key;
            }
        });
    }
}
