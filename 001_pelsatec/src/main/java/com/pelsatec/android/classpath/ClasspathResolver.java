package com.pelsatec.android.classpath;

import java.io.File;
import java.util.Set;

import org.gradle.api.Project;

/**
 * Finds the class path files of an Android project's sources.
 */
public interface ClasspathResolver {

    Set<File> resolve(Project project);

}
