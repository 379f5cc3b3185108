package fr.prineno.graphik.cogui.prj.debug;

import org.openide.util.NbBundle;

/**
 * Accessors for this package's localized strings. Each key is looked up through NbBundle relative
 * to this class.
 */
class Bundle {

    /**
     * @return the localized action name.
     */
    static String CTL_ErrorAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ErrorAction");
    }

    /**
     * @return the localized name of the Top Component.
     */
    static String CTL_ErrorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ErrorTopComponent");
    }

    /**
     * @return the localized description to the TopComponent.
     */
    static String HINT_ErrorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ErrorTopComponent");
    }

    private void Bundle() {
    }
}
