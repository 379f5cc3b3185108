/*
 * Ties the Vocabulary page to the shared controller: the panel is built with this controller, and
 * loading, storing and validation are each handed to the panel itself.
 */
package fr.prineno.graphik.cogui.prj.options;

/**
 * Options dialog controller of the Vocabulary page.
 */
public final class VocabularyOptionsPanelController extends CoguiOptionsPanelController<VocabularyPanel> {

    @Override
    protected VocabularyPanel createPanel() {
        // The controller is passed in so the panel can report its edits.
        return new VocabularyPanel(this);
    }

    @Override
    protected void load(VocabularyPanel panel) {
        panel.load();
    }

    @Override
    protected void store(VocabularyPanel panel) {
        panel.store();
    }

    @Override
    protected boolean valid(VocabularyPanel panel) {
        return panel.valid();
    }
}
