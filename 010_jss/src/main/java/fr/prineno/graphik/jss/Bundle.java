/*
 * Resolves three localized labels by key through NbBundle from this package's resource bundle; the
 * private constructor keeps the class from being instantiated.
 */
package fr.prineno.graphik.jss;

import org.openide.util.NbBundle;

class Bundle {

    static String LBL_JSS_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_JSS_EDITOR");
    }

    static String LBL_JSS_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_JSS_LOADER");
    }

    static String LBL_JSS_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_JSS_VISUAL");
    }

    private Bundle() {
    }
}
