/*
 * Deletes one part of the source table in repeated batches on its own thread, until a batch
 * removes no rows or the job is asked to stop. Each batch's count is added to the job's row
 * statistics and to a running total that is logged at the end. setJobMeta and setPartName must be
 * called before call.
 */
package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.core.handler.DataDeleteHandler;
import com.veldevel.tools.migrator.core.meta.JobMeta;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteDataRunner implements Callable {

	private static final Logger log = LoggerFactory.getLogger(DeleteDataRunner.class);

	private JobMeta jobMeta;
	private String partName;
	private Long deleteCount = 0L;

	@Override
	public Object call() throws Exception {
		Thread.currentThread().setName("Job-" + jobMeta.getJobId() + "-Delete-" + partName);
		while(!jobMeta.isToStop()){
			int count = DataDeleteHandler.delete(
					jobMeta.getSourceAdapter(),
					jobMeta.getSourceTableMeta(),
					partName,
					jobMeta.getJobParameter().getMigrateRule(),
					jobMeta.getJobParameter().getDeleteBatchSize());
			deleteCount += count;
			jobMeta.getJobStatistic().addRowCount(count);
			// A zero count means no matching rows are left in this part, so the loop ends.
			if (count == 0){
				log.info("delete data finished, partName = {}, count = {}",partName,deleteCount);
				break;
			}
		}
		return null;
	}


	public void setJobMeta(JobMeta jobMeta) {
		this.jobMeta = jobMeta;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
