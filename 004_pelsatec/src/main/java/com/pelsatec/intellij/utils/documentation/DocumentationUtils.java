package com.pelsatec.intellij.utils.documentation;

import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.utils.DesktopApi;
import com.pelsatec.warnings.Warning;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the documentation of a diagnostic: online on the vendor's site, or offline from the
 * documentation installed with the analyzer, in the help language of the plugin.
 */
public final class DocumentationUtils {
    private DocumentationUtils() {
    }

    @NotNull
    private static String getLanguage(@NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        return pelsaTecPlugin.helpLanguageIsEnglish() ? "en" : "ru";
    }

    public static void openOnlineDocumentation(@NotNull Warning warning, @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        warning.getVivaUrl().ifPresent(url -> DesktopApi.tryDesktopBrowse(
                url.replace("/en/", "/" + getLanguage(pelsaTecPlugin) + "/"), pelsaTecPlugin.getProject()));
    }

    @NotNull
    public static OfflineDocManager getOfflineDocManagerFromPlatform() {
        return new OfflineDocManager();
    }

    /**
     * The offline pages are {@code <docs>/<en|ru>/v<code>.html} under the install directory on
     * Windows and under the plugin's documentation directory elsewhere.
     */
    public static final class OfflineDocManager {
        public void open(@NotNull Warning warning, @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
            final String docsDirectory = PvsOSUtils.isWindows() && pelsaTecPlugin.getConfig() instanceof ApplicationSettings settings
                    ? new File(settings.InstallDir, "docs").getPath()
                    : File.separator + pelsaTecPlugin.getOfflineDocumentationDirectoryPathOnUnix();
            warning.getCode().ifPresent(code -> {
                final File page = new File(new File(docsDirectory, getLanguage(pelsaTecPlugin)),
                        String.format(Locale.ROOT, "v%03d.html", code));
                if (page.isFile()) {
                    DesktopApi.tryDesktopBrowse(page.toURI().toString(), pelsaTecPlugin.getProject());
                } else {
                    PelsaTecPlugin.showErrorNotification(pelsaTecPlugin.getProject(),
                            "The offline documentation is not installed: " + page.getPath());
                }
            });
        }
    }
}
