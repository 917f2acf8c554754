/*
 * Runs as a daemon thread that reads standard input line by line and cancels the shared
 * AnalyzerProgress once a line equal to a fixed token arrives. Other lines are ignored. End of
 * input or a read error ends the thread without cancelling. Being a daemon, it does not keep the
 * JVM alive.
 */
package com.pelsatec.runner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;

public class CancellationChecker extends Thread {

  private final AnalyzerProgress progress;

  public CancellationChecker(@NotNull AnalyzerProgress progress) {
      setName("Cancellation checker");
      setDaemon(true);
      this.progress = progress;
  }

  @Override
  public void run() {
      try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in))) {
          String line;

          while (true) {
              line = bufferedReader.readLine();
              // End of input: no cancellation token can arrive anymore
              if (line == null) {
                  return;
              }
              if ("63a517f9".equals(line)) {
                  break;
              }

          }
          progress.cancel();
      } catch (IOException ignore) {
      }
  }
  
}
