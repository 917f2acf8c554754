/*
 * Migration marks of one method signature, filled from JSON by Gson; merge returns a new object in
 * which each flag is set when either input sets it, so combining two release steps never clears a
 * mark.
 */
package com.pelsatec.migration;

public class MethodInfo {

    private boolean deleted;
    private boolean deprecated;
    private boolean deletedSignature;

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    /**
     * The method stays under its name but this signature is gone.
     */
    public boolean isDeletedSignature() {
        return deletedSignature;
    }

    MethodInfo merge(MethodInfo other) {
        MethodInfo result = new MethodInfo();
        result.deleted = deleted || other.deleted;
        result.deprecated = deprecated || other.deprecated;
        result.deletedSignature = deletedSignature || other.deletedSignature;
        return result;
    }
}
