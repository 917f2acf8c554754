package com.pelsatec;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * Config of an analysis started by a build or IDE plug-in; the analyzer core then runs in the
 * launch mode of the same name.
 */
public class PvsJavaPluginConfig extends AnalyzerConfig {

    public enum Plugin {
        MAVEN,
        GRADLE,
        IDEA
    }

    public PvsJavaPluginConfig(@NotNull AnalyzerConfig merged, @NotNull Plugin plugin, @NotNull String projectPath) {
        super(merged);
        this.projectPath = projectPath;
        this.launchMode = LaunchMode.valueOf(plugin.name());
    }

    @Override
    public PvsJavaPluginConfig normalizeAndReadLicenseFile() throws IOException, ParserConfigurationException, SAXException {
        super.normalizeAndReadLicenseFile();
        return this;
    }
}
