/*
 * Supplies, as default methods, the values that tie an analyzer task to the JavaScript analyzer
 * core. These are the executable to look for and where it lives, the core type used for version
 * checks, the localized messages shown when no files remain for analysis, and the name of the
 * command-line arguments file.
 */
package com.pelsatec.intellij;

import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PvsJsAnalyzerTask extends AnalyzerTaskWithToml
{
    @Override
    @NotNull
    default String getAnalyzerExecutableName()
    {
        return PvsIntellijPluginsUtils.PVS_STUDIO_JS_EXECUTABLE_NAME;
    }

    @Override
    @NotNull
    default PvsIntellijPluginsUtils.CoreType getAnalyzerCoreType()
    {
        return PvsIntellijPluginsUtils.CoreType.PVS_STUDIO_JS;
    }

    @Override
    @Nullable
    default String getPelsaTecAnalyzerExecutablePath()
    {
        // May return null when the executable cannot be found; the suppression task then opens the
        // download page and stops.
        return PvsIntellijPluginsUtils.getPelsaTecJSAnalyzerExecutablePath();
    }

    @Override
    @NotNull
    default String getNoSourceFilesForAnalysisMessage()
    {
        return UIBundle.message("webstorm.no_source_files_for_analysis");
    }

    @Override
    @NotNull
    default String getAllSelectedFileWereExcludedMessage()
    {
        return UIBundle.message("webstorm.all_selected_files_were_excluded");
    }

    @Override
    @NotNull
    default String getAnalyzerCommandLineArgsFileName()
    {
        return "pvs-js-cli-args-from-ide-plugin.txt";
    }
}
