package fr.prineno.graphik.cogui.prj.templates2;

import java.io.File;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.spi.project.ui.support.ProjectChooser;
import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * Name and location of a new project. Stores "projdir" (the File of the new folder) and "name".
 * Valid when the name is set, the location is a folder and the new folder does not exist yet or is
 * empty.
 */
public class CoguiProjectWizardPanel implements WizardDescriptor.Panel<WizardDescriptor>, DocumentListener {

    private CoguiProjectVisualPanel component;
    private WizardDescriptor model;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public CoguiProjectVisualPanel getComponent() {
        if (component == null) {
            component = new CoguiProjectVisualPanel();
            component.getNameField().getDocument().addDocumentListener(this);
            component.getLocationField().getDocument().addDocumentListener(this);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        String message = check();
        if (model != null && message != null) {
            model.getNotificationLineSupport().setErrorMessage(message);
        } else if (model != null) {
            model.getNotificationLineSupport().clearMessages();
        }
        return message == null;
    }

    /**
     * Returns what is wrong with the fields, or null when nothing is.
     */
    private String check() {
        if (getComponent().getNameField().getText().trim().isEmpty()) {
            return "Project name is not set";
        }
        File location = new File(getComponent().getLocationField().getText());
        if (!location.isDirectory()) {
            return "Project location is not a folder";
        }
        File[] children = projectDir().listFiles();
        if (projectDir().exists() && (children == null || children.length > 0)) {
            return "Project folder already exists and is not empty";
        }
        return null;
    }

    private File projectDir() {
        return new File(getComponent().getLocationField().getText(), getComponent().getNameField().getText().trim());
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
        model = wiz;
        if (getComponent().getLocationField().getText().isEmpty()) {
            getComponent().getLocationField().setText(ProjectChooser.getProjectsFolder().getPath());
        }
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        wiz.putProperty("projdir", projectDir());
        wiz.putProperty("name", getComponent().getNameField().getText().trim());
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        changeSupport.fireChange();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changeSupport.fireChange();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        changeSupport.fireChange();
    }
}
