/*
 * Supplies the localized strings for the factory action and the factory window's title and hint,
 * each read through NbBundle under its own key.
 */
package fr.prineno.graphik.cogui.prj.dlgp.factory;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_FactoryAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_FactoryAction");
    }

    static String CTL_FactoryTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_FactoryTopComponent");
    }

    static String HINT_FactoryTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_FactoryTopComponent");
    }

    private void Bundle() {
    }
}
