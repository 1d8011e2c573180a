package com.pelmeren.securemotesmartapp.dfus;

/**
 * Controls a running DFU operation.
 */
public interface DfuController {
    /**
     * Aborts the DFU operation.
     */
    void abort();

    /**
     * Pauses the DFU operation.
     */
    void pause();

    /**
     * Resumes the DFU operation after {@link #pause()}.
     */
    void resume();
}
