package fr.prineno.graphik.cogui.prj.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Options dialog controller of a Cogui page: update loads the panel from the preferences,
 * applyChanges stores it back, and the panel calls changed() on every edit.
 */
abstract class CoguiOptionsPanelController<P extends JComponent> extends OptionsPanelController {

    private P panel;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean changed;

    @Override
    public void update() {
        load(getPanel());
        changed = false;
    }

    @Override
    public void applyChanges() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                store(getPanel());
                changed = false;
            }
        });
    }

    @Override
    public void cancel() {
        // nothing to undo: the preferences are written only by applyChanges
    }

    @Override
    public boolean isValid() {
        return valid(getPanel());
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    protected abstract P createPanel();

    protected abstract void load(P panel);

    protected abstract void store(P panel);

    protected abstract boolean valid(P panel);

    private P getPanel() {
        if (panel == null) {
            panel = createPanel();
        }
        return panel;
    }

    /**
     * Called by the panel on every edit; the dialog then asks again whether the page is valid.
     */
    void changed() {
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
