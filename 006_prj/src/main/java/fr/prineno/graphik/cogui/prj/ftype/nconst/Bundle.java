/*
 * Static accessors that each fetch one localized string from this package's resource bundle
 * through NbBundle, using the method's own name as the key.
 */
package fr.prineno.graphik.cogui.prj.ftype.nconst;

import org.openide.util.NbBundle;

class Bundle {

    static String LBL_NCONST_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_NCONST_EDITOR");
    }

    static String LBL_NCONST_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_NCONST_LOADER");
    }

    static String LBL_NConst_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_NConst_VISUAL");
    }

    static String nconst_template_displayName() {
        return NbBundle.getMessage(Bundle.class, "nconst_template_displayName");
    }

    private void Bundle() {
    }
}
