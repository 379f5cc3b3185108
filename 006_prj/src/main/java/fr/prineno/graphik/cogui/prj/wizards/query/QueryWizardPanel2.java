package fr.prineno.graphik.cogui.prj.wizards.query;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * Second step of the query wizard: the facts to query, stored as "Facts" (a list of FileObject),
 * and whether each fact is queried on its own, stored as "Separately" (a Boolean). The step is
 * valid once at least one fact is selected.
 */
public class QueryWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private QueryVisualPanel2 component;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public QueryVisualPanel2 getComponent() {
        if (component == null) {
            component = new QueryVisualPanel2();
            // The visual panel re-fires the selector's "fileSelection" events as its own.
            component.addPropertyChangeListener("fileSelection", this);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return !getComponent().getGraphList().isEmpty();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        wiz.putProperty("Facts", getComponent().getGraphList());
        wiz.putProperty("Separately", getComponent().getCbSeparately().isSelected());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        changeSupport.fireChange();
    }
}
