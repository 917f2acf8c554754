/*
 * Resolves the jar files on the debug compile classpath of a Gradle project. It reads that
 * configuration's incoming artifacts through an artifact view filtered by artifact type.
 */
package com.pelsatec.android.classpath;

import java.io.File;
import java.util.Set;

import org.gradle.api.Project;
import org.gradle.api.artifacts.ArtifactView;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.attributes.Attribute;

public class ClasspathResolver4 implements ClasspathResolver {

    private static final Attribute<String> ARTIFACT_TYPE_ATTRIBUTE = Attribute.of("artifactType", String.class);

    @Override
    public Set<File> resolve(Project project) {
        // getByName throws if the project has no configuration with this name, so callers need a
        // project that defines it.
        final Configuration config = project.getConfigurations().getByName("debugCompileClasspath");
        // The attribute asks the view for artifacts of type "jar" only.
        final ArtifactView view = config.getIncoming().artifactView(conf -> conf.getAttributes().attribute(ARTIFACT_TYPE_ATTRIBUTE, "jar"));
        return view.getArtifacts().getArtifactFiles().getFiles();
    }

}
