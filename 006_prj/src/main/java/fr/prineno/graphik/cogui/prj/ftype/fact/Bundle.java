package fr.prineno.graphik.cogui.prj.ftype.fact;

import org.openide.util.NbBundle;

/**
 * Static accessors for the keys of the NbBundle properties file beside this class; each returns
 * the localized text of its key.
 */
class Bundle {
    /**
     * @return the value of LBL_Fact_EDITOR
     */
    static String LBL_Fact_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_Fact_EDITOR");
    }
    /**
     * Loads LBL_Fact_LOADER
     *
     * @return the value of LBL_Fact_LOADER
     */
    static String LBL_Fact_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_Fact_LOADER");
    }

    /**
     * @return the value of LBL_Fact_VISUAL
     */
    static String LBL_Fact_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_Fact_VISUAL");
    }

    /**
     * @return the value of fact_template_displayName
     */
    static String fact_template_displayName() {
        return NbBundle.getMessage(Bundle.class, "fact_template_displayName");
    }

    private void Bundle() {}

}
