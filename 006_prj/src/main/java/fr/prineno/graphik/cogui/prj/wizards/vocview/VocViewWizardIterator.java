package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.CoguiProject;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

/**
 * The four steps of the vocabulary view: options, concept types, relation types, output file.
 * The concept and relation steps swap when the options step asks for relations first, since each
 * of them reads the other's selection.
 */
public final class VocViewWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    private final VocViewWizardPanel0 optionsPanel;
    private final VocViewWizardPanelConcept conceptPanel;
    private final VocViewWizardPanelRelation relationPanel;
    private final VocViewWizardPanel3 outputPanel;
    private int index = 0;

    public VocViewWizardIterator(CoguiProject prj) {
        optionsPanel = new VocViewWizardPanel0(prj);
        conceptPanel = new VocViewWizardPanelConcept(prj);
        relationPanel = new VocViewWizardPanelRelation(prj);
        outputPanel = new VocViewWizardPanel3(prj);
        // The panels use their components from readSettings on, so all are created here, the
        // options one first since the order is read from it.
        optionsPanel.getComponent();
        for (WizardDescriptor.Panel<WizardDescriptor> panel : getPanels()) {
            panel.getComponent();
        }
    }

    /**
     * The order follows the options step as it stands.
     */
    private List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        panels.add(optionsPanel);
        if (optionsPanel.conceptFirst()) {
            panels.add(conceptPanel);
            panels.add(relationPanel);
        } else {
            panels.add(relationPanel);
            panels.add(conceptPanel);
        }
        panels.add(outputPanel);
        return panels;
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = getPanels();
        // The step list is rebuilt each time, so it shows the order now chosen.
        String[] steps = new String[panels.size()];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = panels.get(i).getComponent().getName();
        }
        for (int i = 0; i < steps.length; i++) {
            JComponent jc = (JComponent) panels.get(i).getComponent();
            jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
            jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
            jc.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, true);
            jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, true);
            jc.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, true);
        }
        return panels.get(index);
    }

    @Override
    public String name() {
        return (index + 1) + " of 4";
    }

    @Override
    public boolean hasNext() {
        return index < 3;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
    }

    /**
     * The number of steps never changes, so there is nothing to tell listeners.
     */
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }
}
