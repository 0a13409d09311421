package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.DataDeleteHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 删除TransRows对应的数据，含脏数据的批次将被跳过。
 *
 */
public class DeleteDataFromRecordRunner extends CommonRunner<TransRows,TransRows> {

	private static final Logger log = LoggerFactory.getLogger(DeleteDataFromRecordRunner.class);

	@Override
	void run(TransRows transRows) throws Exception {
		// A batch with dirty rows is never deleted, but it is still finished, so the task can
		// complete.
		if (transRows.hasDirtyBatch()) {
			log.warn("Dirty rows found and deletion will be skipped,from {} to {}.",transRows.getMinPrimaryKey(),transRows.getMaxPrimaryKey());
		}
		if (!transRows.hasDirtyBatch()) {
			DataDeleteHandler.delete(transRows);
		}
		// Without a downstream tunnel this is the last stage, which must finish the batch. With
		// one, the batch is handed on and the last stage finishes it.
		if (writeTunnel == null) {
			transRows.getOwnerTaskMeta().finishTransRows(transRows);
		} else {
			writeTunnel.put(transRows);
		}
	}

}
