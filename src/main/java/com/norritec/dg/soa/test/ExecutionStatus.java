/*
 * Lists four execution outcomes, each holding a display title that matches its constant name.
 */
package com.norritec.dg.soa.test;

public enum ExecutionStatus {
	Success("Success"),
	ResponseTimeout("ResponseTimeout"),
	SyncOperationFailure("SyncOperationFailure"),
	AsyncOperationFailure("AsyncOperationFailure");

	private final String title;

	ExecutionStatus(String title) {
		this.title = title;
	}

	/**
	 * Prints the title given at construction.
	 */
	@Override
	public String toString() {
		return this.title;
	}
}
