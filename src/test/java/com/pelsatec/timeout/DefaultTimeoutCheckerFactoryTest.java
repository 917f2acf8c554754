package com.pelsatec.timeout;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelsatec.PelsaTecTimeoutException;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class DefaultTimeoutCheckerFactoryTest {

  @Test
  void checkerFailsOnlyAfterItsTimeHasPassed() throws InterruptedException {
    TimeoutChecker expiring = new DefaultTimeoutCheckerFactory(Duration.ofMillis(200)).timeoutCheckerWithCurrentTimestamp();
    TimeoutChecker lasting = new DefaultTimeoutCheckerFactory(Duration.ofMinutes(10)).timeoutCheckerWithCurrentTimestamp();
    assertDoesNotThrow(expiring::assertNotTimeout);
    Thread.sleep(300);
    assertThrows(PelsaTecTimeoutException.class, expiring::assertNotTimeout);
    assertDoesNotThrow(lasting::assertNotTimeout);
  }
}
