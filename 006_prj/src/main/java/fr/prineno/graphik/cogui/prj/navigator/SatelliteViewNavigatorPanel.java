/*
 * Shows, in the NetBeans navigator, a satellite view of the GraphScene found in the global
 * selection context. While the panel is active it listens to that context's GraphScene result.
 * Each change either installs the scene's own createSatelliteView component in the scroll pane and
 * republishes the scene through this panel's lookup, or empties that lookup. panelActivated must
 * be called before resultChanged or panelDeactivated, because only it assigns scenesInLookup.
 */
package fr.prineno.graphik.cogui.prj.navigator;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.spi.navigator.NavigatorPanel;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class SatelliteViewNavigatorPanel extends JPanel implements NavigatorPanel, LookupListener
{

  JScrollPane pane;
  Lookup lookup;
  InstanceContent ic = new InstanceContent();
  Lookup.Result<GraphScene> scenesInLookup;
  GraphScene currentScene;

  public SatelliteViewNavigatorPanel()
  {
    setLayout(new BorderLayout());
    pane = new JScrollPane();
    add(pane, BorderLayout.CENTER);
    lookup = new AbstractLookup(ic);
  }

  @Override
  public void panelActivated(Lookup lkp)
  {
    // The lkp parameter is ignored; scenes are tracked through the global context instead.
    scenesInLookup = Utilities.actionsGlobalContext().lookupResult(GraphScene.class);
    scenesInLookup.addLookupListener(this);
    // Initial update, so a scene selected before activation is displayed at once.
    resultChanged(new LookupEvent(scenesInLookup));
  }

  @Override
  public void panelDeactivated()
  {
    scenesInLookup.removeLookupListener(this);
  }

  @Override
  public void resultChanged(LookupEvent le)
  {
    if (!scenesInLookup.allInstances().isEmpty()) {
      // With several scenes present, only the iterator's first is used.
      GraphScene s = scenesInLookup.allInstances().iterator().next();
      if (s != null) {
        // A new satellite view is created on every change, even when the same scene is reported
        // again.
        pane.setViewportView(s.createSatelliteView());
        ic.set(Collections.singleton(s), null);
        currentScene = s;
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
    // Leaves the last satellite view in the scroll pane; only the lookup content and currentScene
    // are reset.
    ic.set(Collections.EMPTY_SET, null);
    currentScene = null;
  }
}
