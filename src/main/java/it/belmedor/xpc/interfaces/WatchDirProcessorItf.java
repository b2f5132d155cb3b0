/*
 * Defines a single callback that receives one file path and reports a boolean outcome.
 */
package it.belmedor.xpc.interfaces;

import java.nio.file.Path;

public interface WatchDirProcessorItf {
	boolean processFile(Path p);
}
