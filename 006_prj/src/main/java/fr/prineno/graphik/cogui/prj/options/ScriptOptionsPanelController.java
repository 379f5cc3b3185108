/*
 * Ties the Script page to the shared controller, which builds the panel once and hands loading,
 * storing and validation to it.
 */
package fr.prineno.graphik.cogui.prj.options;

/**
 * Options dialog controller of the Script page.
 */
public final class ScriptOptionsPanelController extends CoguiOptionsPanelController<ScriptPanel> {

    @Override
    protected ScriptPanel createPanel() {
        // The controller is passed in so the panel can report its edits.
        return new ScriptPanel(this);
    }

    @Override
    protected void load(ScriptPanel panel) {
        panel.load();
    }

    @Override
    protected void store(ScriptPanel panel) {
        panel.store();
    }

    @Override
    protected boolean valid(ScriptPanel panel) {
        return panel.valid();
    }
}
