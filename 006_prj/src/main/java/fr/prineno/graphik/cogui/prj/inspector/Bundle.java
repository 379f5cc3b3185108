/*
 * Supplies the inspector's localized strings; each method fetches its key from this package's
 * resource bundle through NbBundle.
 */
package fr.prineno.graphik.cogui.prj.inspector;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_InspectAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_InspectAction");
    }

    static String CTL_InspectorAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_InspectorAction");
    }

    static String CTL_InspectorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_InspectorTopComponent");
    }

    static String HINT_InspectorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_InspectorTopComponent");
    }

    /**
     * Only static lookups are offered, so no instance is ever made.
     */
    private Bundle() {
    }
}
