package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.DataCheckHandler;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

public class CheckDataFromRecordRunner extends CommonRunner<TransRows,TransRows> {

	@Override
	void run(TransRows t) throws Exception {
		TaskMeta taskMeta = t.getOwnerTaskMeta();
		DataCheckHandler.check(t);
		// A downstream tunnel takes over the batch; only the last stage marks it finished on the
		// task, so doing both would finish it twice.
		if (null != writeTunnel) {
			writeTunnel.put(t);
		}else{
			taskMeta.finishTransRows(t);
		}
	}

}
