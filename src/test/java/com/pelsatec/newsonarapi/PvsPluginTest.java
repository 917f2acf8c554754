/*
 * Runs the plugin's define step in a server runtime and checks what it registers: the total number
 * of extensions, a few classes by name, and a report-path property that accepts several values.
 */
package com.pelsatec.newsonarapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.measures.PvsMetrics;
import com.pelsatec.newsonarapi.rules.IssuesLoaderSensor;
import com.pelsatec.newsonarapi.rules.JavaRulesDefinition;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.sonar.api.Plugin;
import org.sonar.api.SonarEdition;
import org.sonar.api.SonarQubeSide;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.internal.PluginContextImpl;
import org.sonar.api.internal.SonarRuntimeImpl;
import org.sonar.api.utils.Version;

class PvsPluginTest {

  @Test
  void defineRegistersRepositoriesSensorMetricsComputersAndSettings() {
    // A plugin context needs a runtime; a server-side community runtime is given here.
    Plugin.Context context = new PluginContextImpl.Builder()
        .setSonarRuntime(SonarRuntimeImpl.forSonarQube(Version.parse("11.2"), SonarQubeSide.SERVER, SonarEdition.COMMUNITY))
        .build();

    new PvsPlugin().define(context);

    List<?> extensions = context.getExtensions();
    // The sum is 30 extensions, so adding or removing any registration in define changes this
    // count.
    assertEquals(9 + 1 + 1 + 11 + 8, extensions.size());
    assertTrue(extensions.contains(JavaRulesDefinition.class));
    assertTrue(extensions.contains(IssuesLoaderSensor.class));
    assertTrue(extensions.contains(PvsMetrics.class));
    // Property definitions are registered as instances rather than classes, so the report-path
    // setting is found by key and must accept multiple values.
    assertTrue(extensions.stream().anyMatch(e -> e instanceof PropertyDefinition
        && ((PropertyDefinition) e).key().equals(com.pelsatec.rules.IssuesLoaderSensor.REPORT_PATH_KEY)
        && ((PropertyDefinition) e).multiValues()));
  }
}
