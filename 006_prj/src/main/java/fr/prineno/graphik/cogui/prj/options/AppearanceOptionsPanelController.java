/*
 * Ties the Appearance page to the shared controller: the panel is built with this controller, and
 * loading, storing and validation are each handed to the panel itself.
 */
package fr.prineno.graphik.cogui.prj.options;

/**
 * Options dialog controller of the Appearance page.
 */
public final class AppearanceOptionsPanelController extends CoguiOptionsPanelController<AppearancePanel> {

    @Override
    protected AppearancePanel createPanel() {
        // The controller is passed in so the panel can report its edits.
        return new AppearancePanel(this);
    }

    @Override
    protected void load(AppearancePanel panel) {
        panel.load();
    }

    @Override
    protected void store(AppearancePanel panel) {
        panel.store();
    }

    @Override
    protected boolean valid(AppearancePanel panel) {
        return panel.valid();
    }
}
