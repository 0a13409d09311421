/*
 * Builds a task generator for each job taken from the read tunnel and pushes every task it
 * produces to the write tunnel. Generation ends when the generator reports finished or returns
 * null.
 */
package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.core.handler.genarator.TaskGenerator;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  任务生成类，将根据jobMeta生成的任务推送到writeTunnel;
 *
 */
public class TaskGeneratorRunner extends CommonRunner<JobMeta,TaskMeta>{
	
	private static final Logger log = LoggerFactory.getLogger(TaskGeneratorRunner.class);

	
	@Override
	void run(JobMeta jobMeta) throws Exception {
		TaskGenerator taskGenerator = new TaskGenerator(jobMeta);
		log.info("Start to generate task,jobId = {},generate isFinished={}",jobMeta.getJobId(),taskGenerator.isFinished());
		while(!taskGenerator.isFinished()){
			TaskMeta taskMeta = taskGenerator.generate();
			// A null task ends generation even while isFinished still reports false.
			if (taskMeta == null){
				break;
			}
			// With no write tunnel, generated tasks are dropped.
			if (writeTunnel != null) {
				writeTunnel.put(taskMeta);
			}
		}
		log.info("Task generator is finished,jobId = {}",jobMeta.getJobId());
	}
	
}
