// Stand-in for the IntelliJ platform's com.intellij.util.ui.JBUI: empty borders and the focus colours
// of the light theme.
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class JBUI {
    private JBUI() {
    }

    public static final class Borders {
        public static Border empty(int topAndBottom, int leftAndRight) {
            return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }

        /**
         * Unlike IntelliJ, which scales these insets to the current UI scale, this stub keeps them
         * in unscaled pixels.
         */
        public static Border empty(int top, int left, int bottom, int right) {
            return new EmptyBorder(top, left, bottom, right);
        }

        public static Border emptyLeft(int offset) {
            return empty(0, offset, 0, 0);
        }
    }

    public static final class CurrentTheme {
        public static final class Focus {
            public static Color errorColor(boolean active) {
                return active ? new Color(0xE53E4D) : new Color(0xEBBCBC);
            }

            public static Color warningColor(boolean active) {
                return active ? new Color(0xE2A53A) : new Color(0xFFD385);
            }
        }
    }
}
