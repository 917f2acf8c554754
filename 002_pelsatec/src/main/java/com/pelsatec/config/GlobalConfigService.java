package com.pelsatec.config;

import com.google.gson.JsonParseException;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.GlobalConfig;
import com.pelsatec.PelsaTecException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The per-user global config file: the settings of GlobalConfig, shared by every project.
 */
public class GlobalConfigService {
    @NotNull
    private final ConfigReader<GlobalConfig> reader;

    private GlobalConfig globalConfig;

    public GlobalConfigService(@NotNull String path) {
        reader = new ConfigReader<>(Paths.get(path), GlobalConfig.class);
    }

    private GlobalConfig load() throws IOException {
        if (globalConfig == null) {
            globalConfig = reader.exists() ? reader.read() : new GlobalConfig();
        }
        return globalConfig;
    }

    /**
     * A blank config with the global settings filled in; a missing or unreadable file gives a blank
     * config.
     */
    @NotNull
    public AnalyzerConfig getAsAnalyzerConfig() {
        AnalyzerConfig config = AnalyzerConfig.blankConfig();
        try {
            GlobalConfig global = load();
            for (Field field : GlobalConfig.class.getFields()) {
                AnalyzerConfig.class.getField(field.getName()).set(config, field.get(global));
            }
        } catch (IOException | JsonParseException e) {
            return AnalyzerConfig.blankConfig();
        } catch (ReflectiveOperationException e) {
            throw new PelsaTecException("Unable to read global settings", e);
        }
        return config;
    }

    /**
     * Takes over the global settings that the local config sets.
     *
     * @return <code>true</code> if a global value changed and the file should be saved
     */
    public boolean syncWithLocal(@NotNull AnalyzerConfig local) throws IOException {
        GlobalConfig global = load();
        boolean changed = false;
        try {
            for (Field field : GlobalConfig.class.getFields()) {
                Object localValue = AnalyzerConfig.class.getField(field.getName()).get(local);
                if (localValue != null && !Objects.equals(localValue, field.get(global))) {
                    field.set(global, localValue);
                    changed = true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new PelsaTecException("Unable to update global settings", e);
        }
        return changed;
    }

    public void save() throws IOException {
        reader.write(load());
    }
}
