/*
 * Wizard step that lets the user pick a query solver from five radio buttons and remembers the
 * choice. readSettings restores the last pick from module preferences under the key SolverName and
 * starts listening to the visual panel. storeSettings writes the selected name both to the wizard
 * property SolverName and back to preferences. Property changes from the panel recompute validity
 * and refresh the wizard's notification line. readSettings must therefore run before any such
 * change, because it supplies the descriptor that the messages go to.
 */
package fr.prineno.graphik.cogui.prj.wizards.query;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class QueryWizardPanel4 implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

  private WizardDescriptor model = null;

  /**
   * Created lazily by getComponent; readSettings and storeSettings dereference it, so getComponent
   * must have run first.
   */
  private QueryVisualPanel4 component;
  
  // Get the visual component for the panel. In this template, the component
  // is kept separate. This can be more efficient: if the wizard is created
  // but never displayed, or not all panels are displayed, it is better to
  // create only those which really need to be visible.
  @Override
  public QueryVisualPanel4 getComponent() {
    if (component == null) {
      component = new QueryVisualPanel4();
    }
    return component;
  }

  @Override
  public HelpCtx getHelp() {
    return HelpCtx.DEFAULT_HELP;
  }

  /**
   * Starts true and is only reassigned in propertyChange; checkValidity returns true in every
   * case, so it stays true.
   */
  private boolean isValid = true;

  @Override
  public boolean isValid() {
    return isValid;
  }

  @Override
  public void addChangeListener(ChangeListener l) {}

  @Override
  public void removeChangeListener(ChangeListener l) {}

  private final EventListenerList listeners = new EventListenerList();

  /**
   * Notifies registered listeners only when the state actually flips, e.g. true to false; equal
   * old and new states produce no event.
   */
  protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {
    if (oldState != newState) {
      ChangeEvent ev = new ChangeEvent(source);
      for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
        listener.stateChanged(ev);
      }
    }
  }

  // You can use a settings object to keep track of state. Normally the
  // settings object will be the WizardDescriptor, so you can use
  // WizardDescriptor.getProperty & putProperty to store information entered
  // by the user.
  @Override
  public void readSettings(WizardDescriptor wiz) {
    model = wiz;
    // Removing before adding keeps this panel registered once even when the wizard returns to this
    // step and readSettings runs again.
    component.removePropertyChangeListener(this);
    component.addPropertyChangeListener(this);
    // Each button is set from the same stored value, which defaults to cogui when nothing was
    // saved; e.g. a stored graal3 selects only the third Graal button, and an unknown value leaves
    // all five unselected.
    component.getRbCoguiSolver().setSelected(NbPreferences.forModule(QueryWizardPanel4.class).get("SolverName", "cogui").equals("cogui"));
    component.getRbGraalSolver2().setSelected(NbPreferences.forModule(QueryWizardPanel4.class).get("SolverName", "cogui").equals("graal2"));
    component.getRbGraalSolver3().setSelected(NbPreferences.forModule(QueryWizardPanel4.class).get("SolverName", "cogui").equals("graal3"));
    component.getRbGraalSolver4().setSelected(NbPreferences.forModule(QueryWizardPanel4.class).get("SolverName", "cogui").equals("graal4"));
    component.getRbGraalSolver5().setSelected(NbPreferences.forModule(QueryWizardPanel4.class).get("SolverName", "cogui").equals("graal5"));
  }
  
  @Override
  public void storeSettings(WizardDescriptor wiz) {
    // Buttons are checked in this order and the first selected one wins; if none is selected
    // nothing is written, leaving any earlier wizard property and preference as they were.
    if(component.getRbCoguiSolver().isSelected()){
      wiz.putProperty("SolverName", "cogui");
      NbPreferences.forModule(QueryWizardPanel4.class).put("SolverName", "cogui");
    }
    else if(component.getRbGraalSolver2().isSelected()){
      wiz.putProperty("SolverName", "graal2");
      NbPreferences.forModule(QueryWizardPanel4.class).put("SolverName", "graal2");
    }
    else if(component.getRbGraalSolver3().isSelected()){
      wiz.putProperty("SolverName", "graal3");
      NbPreferences.forModule(QueryWizardPanel4.class).put("SolverName", "graal3");
    }
    else if(component.getRbGraalSolver4().isSelected()){
      wiz.putProperty("SolverName", "graal4");
      NbPreferences.forModule(QueryWizardPanel4.class).put("SolverName", "graal4");
    }
    else if(component.getRbGraalSolver5().isSelected()){
      wiz.putProperty("SolverName", "graal5");
      NbPreferences.forModule(QueryWizardPanel4.class).put("SolverName", "graal5");
    }
      
  }

  /* (non-Javadoc)
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    boolean oldState = isValid;
    isValid = checkValidity();
    fireChangeEvent(this, oldState, isValid);
  }
  
  /**
   * Shows cogui when the Cogui button is selected and graal in every other case, including when no
   * button is selected.
   */
  private boolean checkValidity() {
    setInfoMessage(((component.getRbCoguiSolver().isSelected()) ? "cogui" : "graal"));
    return true;
  }
  
  private void setInfoMessage(String message) {
    model.getNotificationLineSupport().setInformationMessage(message);
  }
  
  private void setWarningMessage(String message) {
    model.getNotificationLineSupport().setWarningMessage(message);
  }
}
