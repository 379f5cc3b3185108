/*
 * Wizard step wrapping RuleApplyVisualPanel2: it restores the script and level-limit options from
 * module preferences, listens to the panel's refired property events to recompute its validity,
 * and tells the wizard through change listeners when that validity flips. Messages go to the
 * wizard's notification line, which is why it keeps the descriptor received in readSettings. On
 * leaving, the selected rules and options are written to the descriptor keys that
 * RuleApplyWizardAction reads, and the options are saved to preferences.
 */
package fr.prineno.graphik.cogui.prj.wizards.rule_applyer;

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

public class RuleApplyWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor>,
    PropertyChangeListener {

    private RuleApplyVisualPanel2 component;
	private WizardDescriptor model = null;
	/**
	 * Starts true and is recomputed only on a property event, so before any edit the step counts
	 * as valid even with no rule selected.
	 */
	private boolean isValid = true;
	private final EventListenerList listeners = new EventListenerList();

	public RuleApplyVisualPanel2 getComponent() {
		if (component == null) {
			component = new RuleApplyVisualPanel2();
		}
		return component;
	}

	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

	public boolean isValid() {

		return isValid;
	}

    public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);    
    }

    public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);    
    }
	
    /**
     * Listeners are told only when the state actually flips, e.g. true to false, not when a second
     * check gives false again.
     */
    protected final void fireChangeEvent(Object source, 
		boolean oldState, boolean newState) {
		if (oldState != newState) {
			ChangeEvent ev = new ChangeEvent(source);            
			for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
				listener.stateChanged(ev);
			}
		}
	}

    public void readSettings(WizardDescriptor wiz) {
		model = wiz;
		// Removing before adding keeps a single registration when the user returns to this step
		// and readSettings runs again; a duplicate would run each check twice.
		getComponent().removePropertyChangeListener(this);
		getComponent().addPropertyChangeListener(this);
		getComponent().getCbAssociatedScripts().setSelected(NbPreferences.forModule(RuleApplyWizardPanel2.class).getBoolean("AssociatedScripts", true));
		getComponent().getCbLimitLevel().setSelected(NbPreferences.forModule(RuleApplyWizardPanel2.class).getBoolean("LevelLimited", false));
		// The limit field falls back to 1 when no value is stored.
		getComponent().getLimitTextField().setText("" + NbPreferences.forModule(RuleApplyWizardPanel2.class).getInt("LevelLimit", 1));

    }

	public void storeSettings(WizardDescriptor wiz) {
		
		wiz.putProperty("Rules", component.getGraphList());
		wiz.putProperty("AssociatedScripts", component.getCbAssociatedScripts().isSelected());
		wiz.putProperty("LevelLimited", component.getCbLimitLevel().isSelected());
		// LevelLimit is stored even when the check box is off; the action then ignores it and uses
		// -1.
		wiz.putProperty("LevelLimit", component.getLimitTextField().getIntValue());
		
		NbPreferences.forModule(RuleApplyWizardPanel2.class).putBoolean("AssociatedScripts", component.getCbAssociatedScripts().isSelected());
		NbPreferences.forModule(RuleApplyWizardPanel2.class).putBoolean("LevelLimited", component.getCbLimitLevel().isSelected());
		NbPreferences.forModule(RuleApplyWizardPanel2.class).putInt("LevelLimit", component.getLimitTextField().getIntValue());
	}

	public void propertyChange(PropertyChangeEvent event) {
		boolean oldState = isValid;
		isValid = checkValidity();
		fireChangeEvent(this, oldState, isValid);
	}

	/**
	 * Needs model from readSettings, because every outcome posts a message through it. With 3
	 * rules and a selected limit of 2 the info line reads "3 rules selected (level limited to 2)";
	 * one rule reads "1 rule selected"; a limit of 0 shows an error and makes the step invalid.
	 */
	private boolean checkValidity() {
		List<FileObject> rules = component.getGraphList();
		int nb = rules.size();
		if (nb == 0) {
			setWarningMessage("Select at least one rule");
			return false;
		}
		String msg = nb<2 ? ""+nb + " rule selected" : ""+nb + " rules selected";
		if(component.getCbLimitLevel().isSelected()) {
			int level = component.getLimitTextField().getIntValue();
			if(level<1) {
				setErrorMessage("limit level is not valid (set value>0)");
				return false;
			} else {
				msg += " (level limited to " + level +")";
			}
		}
		setInfoMessage(msg);
		return true;
	}

	// gestion des messages destinés à l'utilisateur
	private void setInfoMessage(String message) {
		model.getNotificationLineSupport().setInformationMessage(message);
	}

	private void setErrorMessage(String message) {
		model.getNotificationLineSupport().setErrorMessage(message);
	}
	private void setWarningMessage(String message) {
		model.getNotificationLineSupport().setWarningMessage(message);
	}
}
