package com.pelsatec.callgraph.util;

import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtType;

public final class CallGraphUtils {

    private CallGraphUtils() {
        // Util class
    }

    /**
     * <p> {@code static} - initialization block
     *
     * @param exe anonymous executable block
     * @return <ul>
     * <li>true - if static initialization block</li>
     * <li>false - in another cases</li>
     * </ul>
     */
    public static boolean isStaticInitBlock(CtExecutable<?> exe) {
        // The cast only runs when isInitBlock is true, and that check already requires a
        // CtAnonymousExecutable.
        return isInitBlock(exe) && ((CtAnonymousExecutable) exe).isStatic();
    }

    /**
     * <p> Initialization block declared directly in a type, static or not
     *
     * @param exe anonymous executable
     * @return <ul>
     * <li>true - if anonymous initialization block</li>
     * <li>false - in another cases</li>
     * </ul>
     */
    public static boolean isInitBlock(CtExecutable<?> exe) {
        // Only blocks whose direct parent is a type and whose simple name is empty count, whether
        // static or not.
        return exe.getParent() instanceof CtType && exe.getSimpleName().isEmpty() && exe instanceof CtAnonymousExecutable;
    }
}
