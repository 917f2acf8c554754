/*
 * Holds the warnings table's view settings: column widths and visibility, sort keys, and which
 * levels, groups and tips are shown. These settings are stored as JSON through Gson. load gives a
 * usable state in every case, reading the plugin's grid-state file leniently and falling back to
 * defaults when the file is missing, empty or unreadable. save writes the state pretty-printed,
 * creating the parent folder first, and drops any write failure.
 */
package com.pelsatec.intellij.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsatec.intellij.PelsaTecPlugin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Gson builds this type with its implicit no-arg constructor, so any field missing from the file
 * keeps the default set here.
 */
public class GridState {

    /**
     * Keyed by a column identifier string. Zero width is the default.
     */
    public Map<String, Column> columns = new HashMap<>();
    public List<SortKey> sort = new ArrayList<>();
    public boolean showFalseAlarms = false;
    public boolean showFails = true;
    public boolean showHigh = true;
    public boolean showMedium = true;
    public boolean showLow = false;
    public boolean showGeneral = true;
    public boolean showOptimizations = true;
    public boolean showViva64 = false;
    public boolean showCustomerSpecific = false;
    public boolean showTipSuppressAll = true;
    public boolean showInfoAfterSuppress = true;
    public boolean showBestWarningsButton = true;
    public boolean showRelativePositionPaths = false;
    public boolean showTipIntermodularAnalysis = true;
    public boolean showTipUnrealEngineAutoload = true;

    public static class Column {
        public int width = 0;
        public boolean visible = true;

      /**
       * Gson uses this no-arg constructor, so width 0 and visible true apply when the JSON leaves
       * them out.
       */
      public Column() {}
        public Column(int w, boolean vis) {
            width = w;
            visible = vis;
        }
    }

    /**
     * id is null and ascending is false until set.
     */
    public static class SortKey {
        public String id = null;
        public boolean ascending = false;

        public SortKey() {}
        public SortKey(String s, boolean a) {
            id = s;
            ascending = a;
        }
    }

    @NotNull
    public static GridState load(@NotNull PelsaTecPlugin<?, ?> plugin) {
        final File gridFile = plugin.getGridStateFilePath();
        if (gridFile.exists()) {
            try (FileReader reader = new FileReader(gridFile)) {
                // Lenient parsing accepts slightly malformed JSON instead of falling back to
                // defaults.
                Gson gson = new GsonBuilder().setLenient().create();
                GridState myConfig = gson.fromJson(reader, GridState.class);
                // an empty file gives null, fall back to the defaults then
                if (myConfig != null) {
                    return myConfig;
                }
            } catch (Exception e) {
                // unreadable state, use the defaults
            }
        }
        return new GridState();
    }

    /**
     * A missing parent folder is created first. If it cannot be created, the write below throws an
     * IOException, which is swallowed, so the previous file, if any, is left unchanged.
     */
    public void save(@NotNull PelsaTecPlugin<?, ?> plugin) {
        final File gridFile = plugin.getGridStateFilePath();
        File dir = gridFile.getParentFile();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // the write below then fails and is ignored
            }
        }

        try (FileWriter out = new FileWriter(gridFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(this, out);
        } catch (IOException e) {
        }
    }
}
