/*
 * Returns the two localized action labels from this package's resource bundle, looked up by key.
 */
package fr.prineno.graphik.cogui.prj.edit.script;

class Bundle {
    static String CTL_ParseBshAction() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_ParseBshAction");
    }
    static String CTL_RunBshAction() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_RunBshAction");
    }
    private void Bundle() {}
}
