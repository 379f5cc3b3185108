/*
 * Static accessors that fetch the relation type editor's action name, window title and window hint
 * from this package's resource bundle through NbBundle.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt.visual;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_RTEditorAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RTEditorAction");
    }

    static String CTL_RTEditorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_RTEditorTopComponent");
    }

    static String HINT_RTEditorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_RTEditorTopComponent");
    }

    private void Bundle() {
    }
}
