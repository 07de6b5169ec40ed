/*
 * Unchecked exception for business-flow errors; each constructor hands its message and cause
 * straight to RuntimeException.
 */
package com.android.ignite.framework.base;

/**
 * 业务流程单独使用运行时异常
 * 
 */
public class APPRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form leaves both message and cause null.
	 */
	public APPRuntimeException() {
	}

	public APPRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public APPRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public APPRuntimeException(Throwable throwable) {
		super(throwable);
	}

}
