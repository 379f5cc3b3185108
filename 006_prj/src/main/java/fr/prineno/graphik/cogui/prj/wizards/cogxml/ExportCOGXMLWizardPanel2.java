/*
 * Controls the output-file step of the export wizard. It creates its visual panel lazily and, in
 * readSettings, remembers the wizard, pre-fills the path from module preferences and subscribes to
 * the panel's property changes. Each change re-runs checkValidity, which posts an error, warning
 * or info message on the wizard's notification line and sets isValid. Change listeners are told
 * only when validity flips, which lets the wizard update its buttons. storeSettings copies the
 * path into the "fileName" wizard property and back into preferences. readSettings must run before
 * any property change, because the message helpers write through the stored wizard.
 */
package fr.prineno.graphik.cogui.prj.wizards.cogxml;

import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class ExportCOGXMLWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor>,
		PropertyChangeListener {

	private VocModel vmodel;

	public ExportCOGXMLWizardPanel2(VocModel vmodel) {
		this.vmodel = vmodel;
	}

	private WizardDescriptor model = null;
	/**
	 * Starts false, so the step reports invalid until a check succeeds.
	 */
	private boolean isValid = false;

	private final EventListenerList listeners = new EventListenerList();

	private ExportCOGXMLVisualPanel2 component;

	// Get the visual component for the panel. In this template, the component
	// is kept separate. This can be more efficient: if the wizard is created
	// but never displayed, or not all panels are displayed, it is better to
	// create only those which really need to be visible.
	@Override
	public ExportCOGXMLVisualPanel2 getComponent() {
		if (component == null) {
			component = new ExportCOGXMLVisualPanel2();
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
	public void readSettings(WizardDescriptor wiz) {
		model = wiz;
		getComponent().getFileNameField()
				.setText(NbPreferences.forModule(ExportCOGXMLWizardPanel2.class).get("fileName", ""));
		// Removing before adding keeps a single registration when readSettings runs again, for
		// example after moving back to this step.
		getComponent().removePropertyChangeListener(this);
		getComponent().addPropertyChangeListener(this);
	}

	/**
	 * Checks run in order: path validity, then the case-sensitive ".cogxml" suffix, then
	 * existence. For example, "out.xml" gives an error and false, and an existing "base.cogxml"
	 * gives an overwrite warning but true.
	 */
	private boolean checkValidity() {
		String outputPath = component.getFileNameField().getText();
		if (!CoguiUtilities.isValidPath(outputPath)) {
			setErrorMessage("Invalid path");
			return false;
		} else {
			if (!outputPath.endsWith(".cogxml")) {
				setErrorMessage("Output file must have a \".cogxml\" extension");
				return false;
			}
			File exportFile = new File(outputPath);
			if (exportFile.exists()) {
				setWarningMessage("File " + exportFile.getName() + " already exist. It will be overriden.");
			} else {
				setInfoMessage("File " + exportFile.getName() + " will be exported");
			}
			return true;
		}
	}

	@Override
	public void storeSettings(WizardDescriptor wiz) {
		// The action reads this property when the export runs; the preference entry makes the next
		// wizard start with the same path.
		wiz.putProperty("fileName", component.getFileNameField().getText());
		NbPreferences.forModule(ExportCOGXMLWizardPanel2.class).put("fileName",
				component.getFileNameField().getText());
	}

	/**
	 * Uses model, which stays null until readSettings has run.
	 */
	private void setInfoMessage(String message) {
		model.getNotificationLineSupport().setInformationMessage(message);
	}

	private void setErrorMessage(String message) {
		model.getNotificationLineSupport().setErrorMessage(message);
	}

	private void setWarningMessage(String message) {
		model.getNotificationLineSupport().setWarningMessage(message);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The old state is kept so fireChangeEvent can tell whether validity actually changed.
		boolean oldState = isValid;
		isValid = checkValidity();
		fireChangeEvent(this, oldState, isValid);

	}

	@Override
	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	/**
	 * Fires only on a transition, for example false to true, and hands the same ChangeEvent to
	 * every registered listener.
	 */
	protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {
		if (oldState != newState) {
			ChangeEvent ev = new ChangeEvent(source);
			for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
				listener.stateChanged(ev);
			}
		}
	}
}
