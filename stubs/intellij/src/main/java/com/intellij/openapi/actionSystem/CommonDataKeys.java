// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.CommonDataKeys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

public final class CommonDataKeys {
    /**
     * Keys match by identity here; the platform's DataKey.create returns one shared key per name.
     */
    public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
    public static final DataKey<VirtualFile[]> VIRTUAL_FILE_ARRAY = DataKey.create("virtualFileArray");

    private CommonDataKeys() {
    }
}
