package fr.prineno.graphik.cogui.prj.wizards.cogxml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * First step of the COGXML export: the graphs and scripts to export, stored as "Objects" (a list
 * of FileObject). The step is valid once at least one object is selected.
 */
public class ExportCOGXMLWizardPanel1 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private ExportCOGXMLVisualPanel1 component;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public ExportCOGXMLVisualPanel1 getComponent() {
        if (component == null) {
            component = new ExportCOGXMLVisualPanel1();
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
        wiz.putProperty("Objects", getComponent().getGraphList());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        changeSupport.fireChange();
    }
}
