package fr.prineno.graphik.cogui.prj.actions;

import org.openide.util.NbBundle;

/**
 * A class which extracts locale-specific strings from resources and returns them.
 * This class is just for convenience, one can always access the resources
 * directly by other means.
 */
class Bundle {

    private void Bundle() {
    }

    /**
     * Each accessor returns the string stored under the key of the same name in this package's
     * Bundle resource.
     */
    static String CTL_BuildWebsiteVocAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_BuildWebsiteVocAction");
    }
    static String CTL_ChooseLanguageAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ChooseLanguageAction");
    }
    static String CTL_ControlAllAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ControlAllAction");
    }
    static String CTL_ControlGraphsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ControlGraphsAction");
    }
    static String CTL_ControlVocabularyAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ControlVocabularyAction");
    }
    static String CTL_EditNameSpacesAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EditNameSpacesAction");
    }
    static String CTL_ExportDatalogAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ExportDatalogAction");
    }
    static String CTL_ExportRDFAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ExportRDFAction");
    }
    static String CTL_ImportCogxmlAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ImportCogxmlAction");
    }
}
