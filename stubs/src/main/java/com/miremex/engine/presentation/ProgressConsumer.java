// Working replacement for the MireMex runtime class com.miremex.engine.presentation.ProgressConsumer: receives the message and percentage of a long operation.
package com.miremex.engine.presentation;

public interface ProgressConsumer {
	void setMessage(String message);

	void setProgress(int percent);
}
