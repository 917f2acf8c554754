/*
 * Collects per-thread timing and memory figures for an analysis run into name-keyed maps: steps,
 * modules, classes, functions, rules and memory. Each thread gets its own instance through a
 * ThreadLocal, and every such instance is registered in a shared queue so that collect() can merge
 * them afterwards. The record methods store data only while the static active flag is set, but the
 * overloads that take a callback always run that callback. Timings are summed per name, while
 * memory keeps the largest value seen in megabytes. sort() reorders the maps by descending value
 * for serialization, and dumpToStdout() prints them as tables.
 */
package com.pelsatec.runner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class Benchmark implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * The SerializedName values fix the JSON keys that Gson uses for each map. In every map,
     * values are milliseconds summed per name, except in memory.
     */
    @SerializedName(value = "classes")
    private Map<String, Long> classes = new HashMap<>();

    @SerializedName(value = "functions")
    private Map<String, Long> functions = new HashMap<>();

    @SerializedName(value = "rules")
    private Map<String, Long> rules = new HashMap<>();

    @SerializedName(value = "modules")
    private Map<String, Long> modules = new HashMap<>();

    @SerializedName(value = "steps")
    private Map<String, Long> steps = new HashMap<>();

    @SerializedName(value = "memory")
    private Map<String, Long> memory = new HashMap<>();

    /**
     * One flag is shared by every thread and instance. It is read on each record call, so turning
     * it off stops recording but does not stop callbacks from running.
     */
    private static boolean isActive = false;

    /**
     * Instances stay here after their thread ends, so collect() still sees figures from finished
     * worker threads.
     */
    private static final Collection<Benchmark> ALL_INSTANCES = new ConcurrentLinkedQueue<>();

    /**
     * The first instance() call on a thread creates that thread's Benchmark and registers it;
     * later calls on the same thread return the same object.
     */
    private static final ThreadLocal<Benchmark> INSTANCE = ThreadLocal.withInitial(() -> {
        Benchmark result = new Benchmark();
        ALL_INSTANCES.add(result);
        return result;
    });

    public static Benchmark instance() { return INSTANCE.get(); }

    /**
     * Accumulates per name. For example, recording 5 and then 7 for one name stores 12.
     */
    private void add(Map<String, Long> map, String name, long elapsed) {
        map.compute(name, (n, old) -> old == null ? elapsed : elapsed + old);
    }

    /**
     * Keeps the peak per name. For example, recording 300 and then 200 leaves 300.
     */
    private void max(Map<String, Long> map, String name, long count) {
        map.compute(name, (n, old) -> old == null ? count : Math.max(old, count));
    }

    public static boolean isActive() { return isActive; }
    public static void setActive(boolean active) { isActive = active; }

    public void step(String name, long elapsed) {
        if (isActive) {
            add(steps, name, elapsed);
        }
    }

    /**
     * The callback is timed and run even when inactive. If it throws, the exception propagates and
     * nothing is recorded.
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
     * One call feeds two maps: the per-class total and the overall "Static analysis" step.
     */
    public void analysis(String name, long elapsed) {
        if (isActive) {
            add(classes, name, elapsed);
            add(steps, "Static analysis", elapsed);
        }
    }

    public void build(String name, long elapsed) {
        if (isActive) {
            add(modules, name, elapsed);
            add(steps, "Building model", elapsed);
        }
    }

    /**
     * Annotation time goes into the same modules map as build(), so a module's figure is its build
     * time plus its annotation time.
     */
    public void annotate(String name, long elapsed) {
        if (isActive) {
            add(modules, name, elapsed);
            add(steps, "Annotating model (Java)", elapsed);
        }
    }

    public void function(String name, long elapsed) {
        if (isActive) {
            add(functions, name, elapsed);
        }
    }

    /**
     * The byte count is reduced to whole megabytes by integer division. For example, 3,500,000
     * becomes 3417 and then 3.
     */
    public void memory(String name, long count) {
        if (isActive) {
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
     * Prints a table 120 characters wide. Each row has a 105-wide key column and an 8-wide value
     * column, so longer keys push the right border out. The title reports min(limit, size) rather
     * than the limit.
     */
    private void dumpMap(Map<String, Long> map, String name, String suffix, int limit) {
        if (map.isEmpty()) {
            return;
        }

        System.out.println();
        System.out.println("|" + StringUtils.repeat('-', 118) + "|");
        System.out.println("|" + StringUtils.center(String.format("Top %d %s", Math.min(limit, map.size()), name), 118, ' ') + "|");
        System.out.println("|" + StringUtils.repeat('-', 118) + "|");
        // Entries are copied, ordered by descending value, and cut to the limit; forEachOrdered
        // keeps that order in the printout.
        new ArrayList<>(map.entrySet())
                .stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(limit)
                .forEachOrdered(e -> System.out.printf("| %-105s | %8s |%n", e.getKey(), e.getValue() + suffix));

        System.out.println("|" + StringUtils.repeat('-', 118) + "|");
        System.out.println();
    }

    /**
     * The LinkedHashMap keeps the descending order. The merge function is never used, because map
     * keys are already unique.
     */
    private Map<String, Long> sorted(Map<String, Long> original) {
        return new ArrayList<>(original.entrySet())
                .stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> b, LinkedHashMap::new));
    }

    /**
     * Swaps each map for an ordered copy. Later adds still work, but new names are appended at the
     * end, out of order.
     */
    public void sort() {
        steps = sorted(steps);
        modules = sorted(modules);
        classes = sorted(classes);
        functions = sorted(functions);
        rules = sorted(rules);
        memory = sorted(memory);
    }

    public void dumpToStdout() {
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
     * Five maps are summed; memory is merged by maximum, so a merged figure is the highest peak
     * across threads.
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
     * The result is built directly rather than through the ThreadLocal, so it is not itself added
     * to ALL_INSTANCES.
     */
    public static Benchmark collect() {
        Benchmark result = new Benchmark();
        for (Benchmark instance : ALL_INSTANCES) {
            result.merge(instance);
        }
        return result;
    }

}
