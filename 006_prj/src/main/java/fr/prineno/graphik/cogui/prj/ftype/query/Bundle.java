/*
 * Returns the localized labels of the query file type by key through NbBundle, which looks them up
 * in the resource bundle of this class's package. Each key has one static accessor.
 */
package fr.prineno.graphik.cogui.prj.ftype.query;

import org.openide.util.NbBundle;

class Bundle {

    static String LBL_Query_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_Query_EDITOR");
    }

    static String LBL_Query_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_Query_LOADER");
    }

    static String LBL_Query_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_Query_VISUAL");
    }

    static String query_template_displayName() {
        return NbBundle.getMessage(Bundle.class, "query_template_displayName");
    }

    private void Bundle() {
    }
}
