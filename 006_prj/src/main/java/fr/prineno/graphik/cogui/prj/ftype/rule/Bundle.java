/*
 * Gives each localized label its own static accessor: every static method looks up the message
 * whose key matches its name through NbBundle, which resolves it from the bundle beside this
 * class, so callers never spell out keys.
 */
package fr.prineno.graphik.cogui.prj.ftype.rule;

import org.openide.util.NbBundle;

class Bundle {

    static String LBL_Rule_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_Rule_EDITOR");
    }

    static String LBL_Rule_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_Rule_LOADER");
    }

    static String LBL_Rule_SCRIPT() {
        return NbBundle.getMessage(Bundle.class, "LBL_Rule_SCRIPT");
    }

    static String LBL_Rule_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_Rule_VISUAL");
    }

    static String rule_template_displayName() {
        return NbBundle.getMessage(Bundle.class, "rule_template_displayName");
    }

    private void Bundle() {
    }
}
