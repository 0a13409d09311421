/*
 * Validates each batch of rows, then forwards it downstream or, as the last stage, finishes it on
 * its task.
 */
package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.DataCheckHandler;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

public class CheckDataFromRecordRunner extends CommonRunner<TransRows,TransRows> {

	@Override
	void run(TransRows transRows) throws Exception {
		TaskMeta taskMeta = transRows.getOwnerTaskMeta();
		DataCheckHandler.check(transRows);
		// With no downstream tunnel this is the last stage, so it finishes the batch itself.
		if (null != writeTunnel) {
			writeTunnel.put(transRows);
		}else{
			taskMeta.finishTransRows(transRows);
		}
	}

}
