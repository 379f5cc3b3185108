/*
 * Wizard step where the user picks the rules a query uses and an optional limit on their
 * application level. The visual panel is created lazily. readSettings must run first: it keeps the
 * wizard descriptor and registers this panel as a property listener on the component. It also
 * loads three remembered options from module preferences. After that, every property change from
 * the component re-runs validation, which writes a message to the wizard's notification line. A
 * change event is fired only when validity flips. storeSettings copies the rule list and options
 * into wizard properties and saves the options back to preferences.
 */
package fr.prineno.graphik.cogui.prj.wizards.query;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

/**
 * <code>WizardDescriptor.Panel</code> to select the rules used by a query and
 * the level limit of their application.
 */
public class QueryWizardPanel3 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private QueryVisualPanel3 component;
    private WizardDescriptor model = null;
    /**
     * Starts true and changes only in propertyChange, so the step counts as valid until the
     * component reports its first property change.
     */
    private boolean isValid = true;
    private final EventListenerList listeners = new EventListenerList();



    @Override
    public QueryVisualPanel3 getComponent() {
        if (component == null) {
            component = new QueryVisualPanel3();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        // Show no Help button for this panel:
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        this.listeners.add(ChangeListener.class, l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        this.listeners.remove(ChangeListener.class, l);
    }

    /**
     * Listeners are told nothing when the state is unchanged, so only a switch between valid and
     * invalid reaches the wizard.
     */
    protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {
        if (oldState != newState)
        {
            ChangeEvent ev = new ChangeEvent(source);
            for (ChangeListener listener : this.listeners.getListeners(ChangeListener.class)) {
                listener.stateChanged(ev);
            }
        }
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
        model = wiz;

        // Removing before adding keeps a single registration when readSettings runs again, for
        // example on returning to this step; otherwise each property change would be validated and
        // notified more than once.
        this.getComponent().removePropertyChangeListener(this);
        this.getComponent().addPropertyChangeListener(this);
        this.getComponent().getCbAssociatedScripts().setSelected(
                NbPreferences.forModule(QueryWizardPanel3.class).getBoolean("AssociatedScripts", true));
        this.getComponent().getCbLimitLevel().setSelected(
                NbPreferences.forModule(QueryWizardPanel3.class).getBoolean("LevelLimited", false));
        // Defaults when nothing is stored yet: scripts checked, level limit unchecked, limit 1.
        this.getComponent().getLimitTextField().setText(
                ""+NbPreferences.forModule(QueryWizardPanel3.class).getInt("LevelLimit", 1));
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        // use wiz.putProperty to remember current panel state
        wiz.putProperty("Rules", this.component.getGraphList());
        // Uses the component field directly, so getComponent must already have been called, as
        // readSettings does.
        wiz.putProperty("AssociatedScripts", this.component.getCbAssociatedScripts().isSelected());
        wiz.putProperty("LevelLimited", this.component.getCbLimitLevel().isSelected());
        wiz.putProperty("LevelLimit", this.component.getLimitTextField().getIntValue());

        NbPreferences.forModule(QueryWizardPanel3.class).putBoolean("AssociatedScripts",
                this.component.getCbAssociatedScripts().isSelected());
        NbPreferences.forModule(QueryWizardPanel3.class).putBoolean("LevelLimited",
                this.component.getCbLimitLevel().isSelected());
        NbPreferences.forModule(QueryWizardPanel3.class).putInt("LevelLimit",
                this.component.getLimitTextField().getIntValue());

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        boolean oldState = this.isValid;
        this.isValid = checkValidity();
        fireChangeEvent(this, oldState, this.isValid);
    }

    private boolean checkValidity() {

        List<FileObject> rules = this.component.getGraphList();

        int nb = rules.size();
        // Singular only below two, so 0 gives "0 rule selected", 1 gives "1 rule selected" and 3
        // gives "3 rules selected".
        String msg = nb<2?""+nb+" rule selected":""+nb+" rules selected";
        // The limit field is checked only while its checkbox is selected; with the box cleared,
        // any text in it is ignored.
        if (this.component.getCbLimitLevel().isSelected()) {
            int level = this.component.getLimitTextField().getIntValue();
            // A limit of 0 puts an error on the notification line and makes the step invalid; a
            // limit of 2 with three rules gives "3 rules selected (level limited to 2)".
            if (level<1) {
                setErrorMessage("limit level is not valid (set value>0)");
                return false;
            }
            msg += " (level limited to " + level + ")";
        }
        this.setInfoMessage(msg);

        return true;
    }

    private void setInfoMessage(final String message) {
        // Relies on model having been set by readSettings.
        model.getNotificationLineSupport().setInformationMessage(message);
    }

    private void setErrorMessage(final String message) {
        model.getNotificationLineSupport().setErrorMessage(message);
    }

    private void setWarningMessage(final String message) {
        model.getNotificationLineSupport().setWarningMessage(message);
    }
}
