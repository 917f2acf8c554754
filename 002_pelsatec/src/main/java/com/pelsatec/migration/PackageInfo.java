/*
 * Migration marks of one package and its classes by simple name, filled from JSON by Gson; merge
 * ORs the flags into a new object and merges the classes found in both inputs through
 * ClassInfo.merge, which goes on down to the methods.
 */
package com.pelsatec.migration;

import java.util.Map;

public class PackageInfo {

    private boolean deleted;
    private boolean deprecated;
    private Map<String, ClassInfo> classes;

    /**
     * The class by its simple name ('$' for nested classes), or null.
     */
    public ClassInfo getClass(String name) {
        return classes == null ? null : classes.get(name);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    PackageInfo merge(PackageInfo other) {
        PackageInfo result = new PackageInfo();
        result.deleted = deleted || other.deleted;
        result.deprecated = deprecated || other.deprecated;
        result.classes = MigrationUtils.mergeMaps(classes, other.classes, ClassInfo::merge);
        return result;
    }
}
