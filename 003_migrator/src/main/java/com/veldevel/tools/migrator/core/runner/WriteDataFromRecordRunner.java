package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.writer.IDataWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  写数据,将TransRows通过dataWriter写入;
 *
 */
public class WriteDataFromRecordRunner extends CommonRunner<TransRows,TransRows> {

	private static final Logger log = LoggerFactory.getLogger(WriteDataFromRecordRunner.class);

	private IDataWriter dataWriter = null;
	
	public WriteDataFromRecordRunner(IDataWriter dataWriter){
		this.dataWriter = dataWriter;
	}
	
	@Override
	void run(TransRows transRows) throws Exception {
		dataWriter.write(transRows);
		// Only the final stage, which has no write tunnel, finishes the batch on its task; an
		// earlier one hands it on.
		if (writeTunnel == null) {
			transRows.getOwnerTaskMeta().finishTransRows(transRows);
		} else {
			writeTunnel.put(transRows);
		}
	}

}
