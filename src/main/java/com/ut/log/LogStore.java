/*
 * Persistence contract used by LogBuffer: save a batch, read up to maxCount records, and delete a
 * batch.
 */
package com.ut.log;

import java.util.List;

public interface LogStore {
	abstract List<LogRecord> get(int maxCount);
	abstract boolean save(List<LogRecord> logs);
	abstract boolean delete(List<LogRecord> logs);
}
