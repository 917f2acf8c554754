/*
 * Collects timing and memory statistics into six named maps, with one Benchmark per thread, and
 * merges them into a report. A thread's first call to instance creates its own object and
 * registers it in a concurrent queue, so each map is written by its own thread. collect folds
 * every registered object into a fresh one. Timings add up per name, while memory keeps the
 * largest value seen. Nothing is recorded while the static active flag is off, but the timed
 * overloads still run their work.
 */
package com.pelsatec.runner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Helper class to gather and show performance statistics.
 */
public class Benchmark implements Serializable {
  public static final long serialVersionUID = 1L;

  @SerializedName("classes")
  private Map<String, Long> classes = new HashMap<>();

  @SerializedName("functions")
  private Map<String, Long> functions = new HashMap<>();

  @SerializedName("rules")
  private Map<String, Long> rules = new HashMap<>();

  @SerializedName("modules")
  private Map<String, Long> modules = new HashMap<>();

  @SerializedName("steps")
  private Map<String, Long> steps = new HashMap<>();

  @SerializedName("memory")
  private Map<String, Long> memory = new HashMap<>();

  /**
   * Global switch checked on every record call; the maps stay empty while it is false.
   */
  private static boolean isActive = false;

  /**
   * Keeps every per-thread instance ever created, so collect still sees data from threads that
   * have finished.
   */
  private static final Collection<Benchmark> ALL_INSTANCES = new ConcurrentLinkedQueue<>();

  private static final ThreadLocal<Benchmark> INSTANCE = ThreadLocal.withInitial(() -> {
    Benchmark result = new Benchmark();
    ALL_INSTANCES.add(result);
    return result;
  });

  public static Benchmark instance() {
    return INSTANCE.get();
  }

  private void add(Map<String, Long> map, String name, long elapsed) {
    // Sums per name; for example, 120 and then 30 under one name gives 150.
    map.compute(name, (n, old) -> old == null ? elapsed : elapsed + old);
  }

  private void max(Map<String, Long> map, String name, long count) {
    // Keeps the peak; for example, 64 and then 48 leaves 64.
    map.compute(name, (n, old) -> old == null ? count : Math.max(old, count));
  }

  public static boolean isActive() {
    return isActive;
  }

  public static void setActive(boolean active) {
    isActive = active;
  }

  public void step(String name, long elapsed) {
    if (isActive) {
      add(steps, name, elapsed);
    }
  }

  /**
   * Times fn in milliseconds. fn runs even when inactive, and if it throws, nothing is recorded.
   */
  public void step(String name, Runnable fn) {
    long time = System.currentTimeMillis();
    fn.run();
    if (isActive) {
      add(steps, name, System.currentTimeMillis() - time);
    }
  }

  public <T> T step(String name, Supplier<T> fn) {
    long time = System.currentTimeMillis();
    T result = fn.get();
    if (isActive) {
      add(steps, name, System.currentTimeMillis() - time);
    }
    return result;
  }

  /**
   * Each class's time also counts toward the total for the Static analysis step.
   */
  public void analysis(String name, long elapsed) {
    if (isActive) {
      add(classes, name, elapsed);
      add(steps, "Static analysis", elapsed);
    }
  }

  /**
   * Build, annotate and buildCallGraph all write to the modules map, so a module's entry is the
   * sum of its build, annotation and call-graph times.
   */
  public void build(String name, long elapsed) {
    if (isActive) {
      add(modules, name, elapsed);
      add(steps, "Building model", elapsed);
    }
  }

  public void annotate(String name, long elapsed) {
    if (isActive) {
      add(modules, name, elapsed);
      add(steps, "Annotating model (Java)", elapsed);
    }
  }

  public void buildCallGraph(String name, long elapsed) {
    if (isActive) {
      add(modules, name, elapsed);
      add(steps, "Build call graph", elapsed);
    }
  }

  public void function(String name, long elapsed) {
    if (isActive) {
      add(functions, name, elapsed);
    }
  }

  public void memory(String name, long count) {
    if (isActive) {
      // Stored in whole megabytes by integer division: 3,500,000 bytes becomes 3, and anything
      // under 1,048,576 becomes 0.
      max(memory, name, count / 1024 / 1024);
    }
  }

  public void rule(String name, Runnable fn) {
    long time = System.currentTimeMillis();
    fn.run();
    if (isActive) {
      long elapsed = System.currentTimeMillis() - time;
      add(rules, name, elapsed);
      add(steps, "Static analysis: rules", elapsed);
    }
  }

  /**
   * Prints a 120-column table: a dash border, a centred title with the number of rows shown, then
   * rows by descending value. Each row pads the name to 105 characters and the value plus suffix
   * to 8. An empty map prints nothing.
   */
  private void dumpMap(Map<String, Long> map, String name, String suffix, int limit) {
    if (map.isEmpty())
      return;

    System.out.println();
    System.out.println('|' + StringUtils.repeat('-', 118) + '|');
    System.out.println('|' + StringUtils.center(String.format("Top %d %s", Math.min(limit, map.size()), name), 118, ' ') + '|');
    System.out.println('|' + StringUtils.repeat('-', 118) + '|');
    new ArrayList<>(map.entrySet()).stream()
        .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
        .limit(limit)
        .forEachOrdered(e -> System.out.printf(
            "| %-105s | %8s |%n",
            e.getKey(),
            (e.getValue() + suffix)
        ));
    System.out.println('|' + StringUtils.repeat('-', 118) + '|');
    System.out.println();
  }

  /**
   * Copies into a LinkedHashMap in descending value order, so later iteration follows that order.
   * The merge function is never called, because the keys come from a map and are already unique.
   */
  private Map<String, Long> sorted(Map<String, Long> original) {
    return new ArrayList<>(original.entrySet()).stream()
        .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> b, LinkedHashMap::new));
  }

  public void sort() {
    steps = sorted(steps);
    modules = sorted(modules);
    classes = sorted(classes);
    functions = sorted(functions);
    rules = sorted(rules);
    memory = sorted(memory);
  }

  public void dumpToStdout() {
    // Steps, rules and memory print in full; modules, classes and functions show only the top 10.
    dumpMap(steps, "steps", "ms", Integer.MAX_VALUE);
    dumpMap(modules, "modules", "ms", 10);
    dumpMap(classes, "classes", "ms", 10);
    dumpMap(functions, "functions", "ms", 10);
    dumpMap(rules, "rules", "ms", Integer.MAX_VALUE);
    dumpMap(memory, "memory hogs", "mb", Integer.MAX_VALUE);
  }

  private void merge(Map<String, Long> a, Map<String, Long> b) {
    b.forEach((name, value) -> add(a, name, value));
  }

  /**
   * The timing maps are summed, while memory keeps the larger figure per name.
   */
  public void merge(@NotNull Benchmark other) {
    merge(steps, other.steps);
    merge(modules, other.modules);
    merge(classes, other.classes);
    merge(functions, other.functions);
    merge(rules, other.rules);
    mergeMax(memory, other.memory);
  }

  private void mergeMax(Map<String, Long> a, Map<String, Long> b) {
    b.forEach((name, value) -> max(a, name, value));
  }

  /**
   * Starts from an empty Benchmark, so the per-thread instances are only read and stay unchanged.
   */
  public static Benchmark collect() {
    Benchmark result = new Benchmark();
    for (Benchmark instance : ALL_INSTANCES) {
      result.merge(instance);
    }
    return result;
  }

}
