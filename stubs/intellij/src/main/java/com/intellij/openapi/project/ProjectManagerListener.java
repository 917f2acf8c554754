// Stand-in for the IntelliJ platform's com.intellij.openapi.project.ProjectManagerListener.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
}
