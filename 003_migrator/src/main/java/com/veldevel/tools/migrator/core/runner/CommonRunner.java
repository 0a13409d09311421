/*
 * Defines a pipeline stage that runs on its own thread. It takes items from a read tunnel and
 * passes each to the subclass's run method. It keeps going until the tunnel yields null, the
 * thread is interrupted, or the shared job meta records an error or a stop request. The setters
 * register the runner in a tunnel's consumer or producer count, and call releases those
 * registrations when its loop ends.
 */
package com.veldevel.tools.migrator.core.runner;

import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.core.tunnel.AbstractTunnel;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runner类抽象定义
 *
 */
public abstract class CommonRunner<READ_TYPE,WRITE_TYPE> implements Callable {
	
	private static final Logger log = LoggerFactory.getLogger(CommonRunner.class);
	
	protected AbstractTunnel<READ_TYPE> readTunnel = null;
	protected AbstractTunnel<WRITE_TYPE> writeTunnel = null;
	protected String name = "Default";
	
	@Override
	public Void call() throws Exception {
		Thread.currentThread().setName(name);
		while(!Thread.currentThread().isInterrupted()){
			try{
				// A null take means nothing more will arrive, which ends this runner normally.
				READ_TYPE t = readTunnel.take();
				if (t == null){
					log.info("take nothing, this thread will exit");
					break;
				}
				try {
					run(t);
				}catch(InterruptedException e){
					log.info("Job is interrupted.");
					break;
				}catch(DefinedException e){
					log.warn("Job is failed, errorType = {}, errMsg = {}",e.getErrorCode(),e.getMessage(),e);
					// The error is stored on the job meta that the runners share, so each one's
					// post-run check sees it and exits.
					readTunnel.getJobMeta().setJobError(e);
					break;
				}catch(Exception e){
					log.warn("Job is failed.",e);
					readTunnel.getJobMeta().setJobError(e);
					throw e;
				}
				// This check runs after every item, so another runner's failure or a stop request
				// ends this loop before the next take.
				if (readTunnel.getJobMeta().getJobError() != null){
					log.info("Job Has Error.");
					break;
				}else if(readTunnel.getJobMeta().isToStop()){
					log.info("Job Is To Stop.");
					break;
				}
			}catch(InterruptedException e){
				log.warn("interrupted", e);
				break;
			}
			
		}
		// Undoing the setter registrations lets the tunnels track how many consumers and producers
		// are still active.
		if (readTunnel != null){
			readTunnel.decConsumer();
		}
		if (writeTunnel != null){
			writeTunnel.decProducer();
		}
		return null;
	}

	public void setReadTunnel(AbstractTunnel<READ_TYPE> readTunnel) {
		if (readTunnel != null){
			this.readTunnel = readTunnel;
			this.readTunnel.incConsumer();
		}
	}

	public void setWriteTunnel(AbstractTunnel<WRITE_TYPE> writeTunnel) {
		if (writeTunnel != null){
			this.writeTunnel = writeTunnel;
			this.writeTunnel.incProducer();
		}
	}

	abstract void run(READ_TYPE t)  throws Exception;

	public void setName(String name) {
		this.name = name;
	}
}
