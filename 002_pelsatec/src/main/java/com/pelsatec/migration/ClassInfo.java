/*
 * Migration marks of one class, filled from JSON by Gson through its private fields; merge builds
 * a new object and never changes either input.
 */
package com.pelsatec.migration;

import java.util.Map;

public class ClassInfo {

    private boolean deleted;
    private boolean deprecated;
    /**
     * Stays null when the JSON has no methods entry, and getMethod then answers null for every
     * key.
     */
    private Map<String, MethodInfo> methods;

    /**
     * The method by its key "name(qualified,param,types)->SimpleReturnType", or null.
     */
    public MethodInfo getMethod(String key) {
        return methods == null ? null : methods.get(key);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    ClassInfo merge(ClassInfo other) {
        ClassInfo result = new ClassInfo();
        result.deleted = deleted || other.deleted;
        result.deprecated = deprecated || other.deprecated;
        result.methods = MigrationUtils.mergeMaps(methods, other.methods, MethodInfo::merge);
        return result;
    }
}
