/*
 * Gives static accessors that return localized strings from this package's NetBeans resource
 * bundle. Each accessor looks up one fixed key through NbBundle.getMessage, resolved relative to
 * the Bundle class.
 */
package fr.prineno.graphik.cogui.prj.edit.result;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_ProjectionAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ProjectionAction");
    }

    static String CTL_ProjectionTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ProjectionTopComponent");
    }

    static String CTL_RuleApplyerAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RuleApplyerAction");
    }

    static String CTL_RuleApplyerTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_RuleApplyerTopComponent");
    }

    static String HINT_ProjectionTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ProjectionTopComponent");
    }

    private void Bundle() {
    }
}
