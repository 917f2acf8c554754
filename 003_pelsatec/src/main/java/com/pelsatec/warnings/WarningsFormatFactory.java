/*
 * Finds the available report formats by scanning two packages with the Reflections library for
 * subtypes of WarningsOutput. It instantiates each one through its no-argument constructor on
 * first use and caches the list in a static field for later calls. Lookups by name or extension
 * then pick from that cached list.
 */
package com.pelsatec.warnings;

import com.pelsatec.PelsaTecException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.reflections.Reflections;

public final class WarningsFormatFactory {
    private static List<WarningsFormat> mFormats = null;

    private WarningsFormatFactory() {
    }

    public static List<WarningsFormat> getFormats() {
        // The list is built once and later calls return the same list, so a class added to the
        // packages after the first call is not picked up.
        if (mFormats == null) {
            mFormats = new ArrayList<>();

            final List<String> packageNames = new ArrayList<>();
            packageNames.add(WarningsFormatFactory.class.getPackage().getName());
            packageNames.add("com.pelsatec.formats");

            // A set is used so that a class found by both package scans is instantiated only once.
            // Its hash-based order also decides the order of mFormats.
            final Set<Class<? extends WarningsOutput>> outputsFormats = new HashSet<>();
            for (var packageName: packageNames) {
                final Reflections reflections = new Reflections(packageName);
                outputsFormats.addAll(reflections.getSubTypesOf(WarningsOutput.class));
            }

            // Only WarningsOutput subtypes are ever listed, so lookups with any cType can return
            // only classes that also implement WarningsOutput.
            for (Class<?> c : outputsFormats) {
                try {
                    mFormats.add((WarningsFormat) c.newInstance());
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new PelsaTecException("failed to instantiate formats", e);
                }
            }
        }

        return mFormats;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T extends WarningsFormat> T getFormatByName(@NotNull String name, @NotNull Class<T> cType) {
        // Returns the first format that both lists the name and is an instance of cType. If
        // several formats match, which one wins follows the set's iteration order. If none match,
        // a PelsaTecException is thrown.
        return getFormats()
                .stream()
                .filter(f -> ArrayUtils.contains(f.names(), name))
                .filter(cType::isInstance)
                .map(cType::cast)
                .findFirst()
                .orElseThrow(() -> new PelsaTecException("Unknown format: " + name));
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T extends WarningsFormat> T getFormatByExtension(@NotNull String extension,
                                                                    @NotNull Class<T> cType) {
        // Works the same way as the lookup by name, but matches against extensions().
        return getFormats()
                .stream()
                .filter(f -> ArrayUtils.contains(f.extensions(), extension))
                .filter(cType::isInstance)
                .map(cType::cast)
                .findFirst()
                .orElseThrow(() -> new PelsaTecException("Unknown format: " + extension));
    }
}
