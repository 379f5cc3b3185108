/*
 * Shows, in the NetBeans navigator, a satellite view of the JGraphEdition found in the global
 * selection context. While the panel is active it listens to that context's JGraphEdition result.
 * Each change either puts a new JGraphSatelliteComponent2 for the first edition into the scroll
 * pane and publishes that edition through the panel's own lookup, or empties that lookup.
 * panelActivated must run before resultChanged or panelDeactivated, because it creates the result
 * both of them use.
 */
package fr.prineno.graphik.cogui.prj.navigator;

import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.util.JGraphSatelliteComponent2;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.navigator.NavigatorPanel;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class JGraphSatelliteViewNavigatorPanel extends JPanel implements NavigatorPanel, LookupListener
{

  JScrollPane pane;
  Lookup lookup;
  /**
   * Backs the lookup returned by getLookup, so setting this content changes what the panel exposes
   * to others.
   */
  InstanceContent ic = new InstanceContent();
  Lookup.Result<JGraphEdition> editionsInLookup;
  JGraphEdition currentEdition;

  public JGraphSatelliteViewNavigatorPanel()
  {
    setLayout(new BorderLayout());
    pane = new JScrollPane();
    add(pane, BorderLayout.CENTER);
    lookup = new AbstractLookup(ic);
  }

  @Override
  public void panelActivated(Lookup lkp)
  {
    // The lkp argument is not used; editions come from the global context, which follows the
    // focused window.
    editionsInLookup = Utilities.actionsGlobalContext().lookupResult(JGraphEdition.class);
    editionsInLookup.addLookupListener(this);
    // Runs one update by hand so an edition that was already selected shows up before any change
    // event arrives.
    resultChanged(new LookupEvent(editionsInLookup));
  }

  @Override
  public void panelDeactivated()
  {
    editionsInLookup.removeLookupListener(this);
  }

  @Override
  public void resultChanged(LookupEvent le)
  {
    if (!editionsInLookup.allInstances().isEmpty()) {
      // When several editions are in the context, only the first one from the iterator is shown.
      JGraphEdition edition = editionsInLookup.allInstances().iterator().next();
      if (edition != null) {
        pane.setViewportView(new JGraphSatelliteComponent2(edition));
        // Replaces the whole lookup content, so at most one edition is exposed at a time.
        ic.set(Collections.singleton(edition), null);
        currentEdition = edition;
      }
    }
    else {
      emptyNavigator();
    }
  }

  @Override
  public Lookup getLookup()
  {
    return lookup;
  }

  @Override
  public String getDisplayName()
  {
    return "Satellite View";
  }

  @Override
  public String getDisplayHint()
  {
    return "Satellite View";
  }

  @Override
  public JComponent getComponent()
  {
    return this;
  }

  private void emptyNavigator()
  {
    // Only the exposed lookup and currentEdition are cleared; the scroll pane keeps the last
    // satellite view it was given.
    ic.set(Collections.EMPTY_SET, null);
    currentEdition = null;
  }
}
