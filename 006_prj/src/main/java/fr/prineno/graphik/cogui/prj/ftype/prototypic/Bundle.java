/*
 * Fetches the localized labels for the prototypic editor, loader and visual view from this
 * package's message bundle, looking each one up by its key through NbBundle.
 */
package fr.prineno.graphik.cogui.prj.ftype.prototypic;

import org.openide.util.NbBundle;

class Bundle {
    static String LBL_Prototypic_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_Prototypic_EDITOR");
    }
    static String LBL_Prototypic_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_Prototypic_LOADER");
    }
    static String LBL_Prototypic_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_Prototypic_VISUAL");
    }
    private void Bundle() {}
}
