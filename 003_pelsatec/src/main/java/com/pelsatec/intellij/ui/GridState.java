package com.pelsatec.intellij.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;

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
 * Grid layout and filter switches, kept as grid.json. The fields are public so Gson reads and
 * writes them directly.
 */
class GridState {
    private static final File GRID_FILE = new File(Utils.absolutePath(AnalyzerConfig.PVS_JAVA_LOCATION, "grid.json"));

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

    public static class Column {
        public int width = 0;
        public boolean visible = true;

      /**
       * Gson can use the no-arg constructors, so fields missing from the file keep the defaults
       * set here.
       */
      public Column() {}
        public Column(int w, boolean vis) {
            width = w;
            visible = vis;
        }
    }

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
    public static GridState load() {
        if (GRID_FILE.exists()) {
            try (FileReader reader = new FileReader(GRID_FILE)) {
                // Lenient parsing accepts JSON that strict mode would reject.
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
        // A missing or unreadable file gives the defaults.
        GridState config = new GridState();
        return config;
    }

    public void save() {
        File dir = new File(AnalyzerConfig.PVS_JAVA_LOCATION);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // the write below then fails and is ignored
            }
        }

        // Write errors are dropped, and the settings then last only for this session.
        try (FileWriter out = new FileWriter(GRID_FILE)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(this, out);
        } catch (IOException e) {
        }
    }
}
