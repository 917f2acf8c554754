/*
 * Declares the plugin's SonarQube property definitions: report paths, the settings and licence
 * files, the source tree root and four boolean switches. getProperties builds each entry through
 * the shared property helper. As a result, every entry gets the repository name as its category
 * and is settable per project.
 */
package com.pelsatec.settings;

import com.pelsatec.rules.BaseRulesDefinition;
import com.pelsatec.rules.IssuesLoaderSensor;
import com.pelsatec.rules.RulesRepoInfo;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.PropertyType;
import org.sonar.api.config.PropertyDefinition;

/**
 * The settings that the sensor and the rules definitions read, shown on a project's settings page.
 */
public final class PelsaTecProperties {

    private PelsaTecProperties() {}

    public static List<PropertyDefinition> getProperties() {
        // Report paths is the only multi-valued entry, so several reports can be listed at once.
        // Each boolean switch has the default "false", so an unset switch reads as off.
        return Arrays.asList(
            property(IssuesLoaderSensor.REPORT_PATH_KEY, "Report paths",
                "Analysis reports (*.json, *.xml, *.plog), relative to the project base directory.", PropertyType.STRING)
                .multiValues(true).build(),
            property(IssuesLoaderSensor.SETTINGS_PATH_KEY, "Settings path",
                "The analyzer's settings file.", PropertyType.STRING).build(),
            property(IssuesLoaderSensor.SOURCE_TREE_ROOT_KEY, "Source tree root",
                "Replaces the source tree root marker in the report's file paths.", PropertyType.STRING).build(),
            property(IssuesLoaderSensor.LICENSE_PATH_KEY, "License path",
                "The licence file.", PropertyType.STRING).build(),
            property(IssuesLoaderSensor.PVS_DISPLAY_MISRA_KEY, "Show MISRA",
                "Prefix issue messages with their MISRA category.", PropertyType.BOOLEAN).defaultValue("false").build(),
            property(IssuesLoaderSensor.PVS_DISPLAY_CWE_KEY, "Show CWE",
                "Prefix issue messages with their CWE id.", PropertyType.BOOLEAN).defaultValue("false").build(),
            property(BaseRulesDefinition.PVS_WARNINGS_AS_VULNERABILITIES_KEY, "Warnings as vulnerabilities",
                "Rules with a CWE or OWASP Top 10 entry get the type VULNERABILITY.", PropertyType.BOOLEAN)
                .defaultValue("false").build(),
            property(BaseRulesDefinition.ENABLE_COMPATIBILITY_SONAR_CXX_REPOSITORIES, "sonar-cxx compatible repositories",
                "With a cxx language installed, the cxx rules go to the c++ repository key.", PropertyType.BOOLEAN)
                .defaultValue("false").build()
        );
    }

    /**
     * Returns a builder rather than a finished definition, so the caller can add multiValues or
     * defaultValue before calling build.
     */
    private static PropertyDefinition.Builder property(final String key, final String name, final String description,
                                                       final PropertyType type) {
        return PropertyDefinition.builder(key)
            .name(name)
            .description(description)
            .type(type)
            .category(RulesRepoInfo.REPO_NAME)
            .onConfigScopes(PropertyDefinition.ConfigScope.PROJECT);
    }
}
