package com.pelsatec.intellij;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-project component; the model, config and project getters are NotNull, so callers need not
 * null-check them.
 */
public interface PelsaTecPlugin extends ProjectComponent {
    @NotNull
    WarningsModel getModel();
    @NotNull
    AnalyzerConfig getConfig();
    @NotNull
    Project getProject();

    void openInEditor(int warningId, boolean focus);

    /**
     * Open plugin window
     */
    void openWindow();

    /**
     * Open IDE settings configuration page for PVS-Studio
     */
    void openSettings();

    /**
     * Open report and fill panel with values
     * from given file.
     *
     * @param path path to log file to open
     */
    void open(@NotNull final String path);
    /**
     * Save views data to specified file without
     * making the opened file on disk become "opened".
     *
     * @param path file path to save
     */
    void save(@NotNull final String path);
    /**
     * Save views data to specified file without
     * making the opened file on disk become "opened"
     * if 'protect' = false.
     * If 'protect' = true, perform usual
     * "save()" with intent to reopen.
     *
     * @param path file path to save
     * @param protect true to make log own
     */
    void save(@NotNull final String path, boolean protect);

    /**
     * May return null; check before using the path.
     */
    @Nullable
    String getOpenedReportFile();

    /**
     * Add listener of filter-related events.
     *
     * @param listener the listener
     */
    void addFiltersListener(@NotNull Runnable listener);
    /**
     * Let filters know that their state needs to be synced.
     */
    void updateFilters();

    /**
     * Check if current filter allows messages of given level.
     *
     * @param level level to test
     * @return 'true' if such level messages are allowed,
     *         'false' otherwise.
     */
    boolean isEnabled(int level);

    /**
     * A Java stream can be consumed only once, so pass a fresh stream on each call.
     */
    void addToSuppressionBase(@NotNull Stream<Warning> warnings);
    void setLogIsModified();
    boolean getShowFalseAlarms();

    void setShowFalseAlarms(boolean enable);
    void loadSuppressBase(@NotNull String path);
    /**
     * Unlike getModel and getConfig, this carries no NotNull guarantee.
     */
    SuppressBase getSuppressBase();
}
