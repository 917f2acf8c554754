/*
 * Copies each public instance field of AnalyzerConfig into the target from the first source, in
 * the order given to merger, whose value is not null.
 */
package com.pelsatec.config;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Merges configs given in priority order: for each field the first source that sets it wins.
 */
public final class ConfigMerger {
    @NotNull
    private final List<AnalyzerConfig> sources;

    private ConfigMerger(@NotNull List<AnalyzerConfig> sources) {
        this.sources = sources;
    }

    @NotNull
    public static ConfigMerger merger(@NotNull AnalyzerConfig... sources) {
        // List.of rejects a null source with an exception.
        return new ConfigMerger(List.of(sources));
    }

    /**
     * Fields that no source sets keep the target's value.
     */
    public void merge(@NotNull AnalyzerConfig target) {
        try {
            // getFields returns only public fields, including inherited ones. A primitive field is
            // read back boxed and is never null, so the first source always supplies it.
            for (Field field : AnalyzerConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                for (AnalyzerConfig source : sources) {
                    Object value = field.get(source);
                    // The break stops lower-priority sources from overriding. For example, with
                    // sources (cli, global), if cli.x is null and global.x is set, global's x is
                    // copied.
                    if (value != null) {
                        field.set(target, value);
                        break;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new PelsaTecException("couldn't merge configs", e);
        }
    }
}
