package com.pelsatec.timeout;

import com.pelsatec.PelsaTecTimeoutException;

/**
 * Checked at intervals by a long analysis step.
 */
public interface TimeoutChecker {
    void assertNotTimeout() throws PelsaTecTimeoutException;
}
