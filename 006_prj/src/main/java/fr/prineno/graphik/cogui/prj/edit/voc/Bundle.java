/*
 * Fetches localized strings for this package from its NbBundle resource, with one static method
 * per message key.
 */
package fr.prineno.graphik.cogui.prj.edit.voc;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_VocabularyAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_VocabularyAction");
    }
    static String CTL_VocabularyTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_VocabularyTopComponent");
    }
    static String HINT_VocabularyTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_VocabularyTopComponent");
    }
    private void Bundle() {
    }
}
