/*
 * Builds a Swing panel that shows the vocabulary's individuals as a flat outline table with Name
 * and Privileged type columns. Rows come from an IndividualChildFactory under a hidden root node,
 * and an ExplorerManager manages that root. Copy, cut, paste and delete keys are routed through
 * the manager. The panel's lookup exposes the model together with whichever nodes are currently
 * selected.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.indiv;

import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultEditorKit;

import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.outline.Outline;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class IndividualListPanel
       extends JPanel
       implements ExplorerManager.Provider, Lookup.Provider,
                  PropertyChangeListener
{
  private final transient ExplorerManager explorerManager = new ExplorerManager();
  protected VocModel vmodel ;
  private Lookup lookup;
  
  public IndividualListPanel(VocModel vmodel)
  {
    super(new BorderLayout());
    this.vmodel = vmodel ;
    assert vmodel != null ;
    setName("Individuals");
    setToolTipText("File: " + vmodel.getProject().getProjectDirectory().getPath());
    
    // The false argument computes the keys on the calling thread rather than in the background.
    Children kids = Children.create( new IndividualChildFactory(vmodel), false);
    Node rootNode = new AbstractNode(kids);
    OutlineView ov = new OutlineView();
    // Each pair is a node property name followed by its column title. The names must match the
    // properties IndividualNode puts in its sheet, label and ptype.
    ov.setPropertyColumns("label", "Name",
                          "ptype", "Privileged type");

    Outline outline = ov.getOutline();
    // The root is a bare AbstractNode, so hiding it leaves one visible row per individual.
    outline.setRootVisible(false);
    
    TableColumnModel columnModel = outline.getColumnModel();

    // Column 0 is the tree column that holds node icons. It gets a header icon in place of text
    // and a narrow fixed width.
    final ETableColumn column = (ETableColumn) columnModel.getColumn(0);
    column.setCustomIcon(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/users.png", true));
    column.setHeaderValue("");
    column.setPreferredWidth(20);
    column.setResizable(false);
    
    final ETableColumn column1 = (ETableColumn) columnModel.getColumn(1);
    column1.setPreferredWidth(200);
    
    final ETableColumn column2 = (ETableColumn) columnModel.getColumn(2);
    column2.setPreferredWidth(100);
    
    add(ov, BorderLayout.CENTER);

    // The OutlineView finds this manager through the enclosing ExplorerManager.Provider, so
    // setting the root context is what fills the table.
    explorerManager.setRootContext(rootNode);
    
    ActionMap map = getActionMap();
    //The following lines enable cut/copy/paste for nodes, i.e. you can use 
    //Ctrl+C etc.
    map.put(DefaultEditorKit.copyAction, ExplorerUtils.actionCopy(explorerManager));
    map.put(DefaultEditorKit.cutAction, ExplorerUtils.actionCut(explorerManager));
    map.put(DefaultEditorKit.pasteAction, ExplorerUtils.actionPaste(explorerManager));
    // The true argument asks for confirmation before nodes are deleted.
    map.put("delete", ExplorerUtils.actionDelete(explorerManager, true));

    // Lookups.fixed keeps the model always present, while the explorer lookup follows the selected
    // nodes and carries the action map.
    lookup = new ProxyLookup(
            Lookups.fixed(vmodel),
            ExplorerUtils.createLookup(explorerManager, map));
  }

  @Override
  public ExplorerManager getExplorerManager() {
      return explorerManager;
  }
  
  @Override
  public Lookup getLookup() {
    return lookup ;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    switch (evt.getPropertyName()) {
      case "ADD_INDIV":
        break ;
      
      default:
        break ;
    }
  }

}
