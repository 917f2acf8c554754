/*
 * Plain mutable holder for a module's name, path, source set and classpath set; the constructor
 * keeps the given sets by reference, so later changes to them show through.
 */
package com.pelsatec;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JsonModule {
    @NotNull
    public String name;
    @NotNull
    public String path;
    @NotNull
    public Set<String> sources;
    @NotNull
    public Set<String> classpath;

    public JsonModule(
            @NotNull String aName
            , @NotNull String aPath
            , @NotNull Set<String> aSources
            , @NotNull Set<String> aClasspath
    ) {
        name = aName;
        path = aPath;
        sources = aSources;
        classpath = aClasspath;
    }
}
