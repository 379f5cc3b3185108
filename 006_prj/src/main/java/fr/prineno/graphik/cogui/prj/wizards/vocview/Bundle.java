/*
 * Looks up the localized text for the wizard action's key in this package's NetBeans resource
 * bundle.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import org.openide.util.NbBundle;

@SuppressWarnings("all")
class Bundle {

    static String CTL_VocViewWizardAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_VocViewWizardAction");
    }

    private Bundle() {
    }
}
