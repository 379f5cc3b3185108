/*
 * Supplies localized display names for two project templates, each read by key through NbBundle
 * from this package's Bundle resources.
 */
package fr.prineno.graphik.cogui.prj.templates2;

import org.openide.util.NbBundle;

class Bundle {

    static String EmptyProject_displayName() {
        return NbBundle.getMessage(Bundle.class, "EmptyProject_displayName");
    }

    static String Sample1CoguiProject_displayName() {
        return NbBundle.getMessage(Bundle.class, "Sample1CoguiProject_displayName");
    }

    private void Bundle() {
    }
}
