/*
 * Each static method fetches one localized label from this package's resource bundle through
 * NbBundle, using the key it passes, and the methods share no state.
 */
package fr.prineno.graphik.cogui.prj.ftype.pconst;

class Bundle {

    static String LBL_PCONST_EDITOR() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_PCONST_EDITOR");
    }

    static String LBL_PCONST_LOADER() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_PCONST_LOADER");
    }

    static String LBL_PConst_VISUAL() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_PConst_VISUAL");
    }

    static String pconst_template_displayName() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "pconst_template_displayName");
    }

    private void Bundle() {
    }
}
