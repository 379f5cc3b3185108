/*
 * Represents one individual as a leaf node whose lookup carries the Individual and its VocModel,
 * and each method pulls both back out of that lookup. The property sheet shows a read-write name
 * and the privileged type; the name is stored as a label for language key "def" through the
 * individual translator. Copying puts a list holding one ConceptVertex on the clipboard, with its
 * concept typed by the individual's type or by the first concept-type root. The popup menu offers
 * one action, which creates a uniquely labelled individual and then selects it.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.indiv;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.IndividualTransferable;
import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.lookup.Lookups;

public class IndividualNode
       extends AbstractNode
{
  
  public IndividualNode(Individual indiv, VocModel vmodel) {
    // Children.LEAF means an individual has no children, so its row shows no expander.
    super(Children.LEAF, Lookups.fixed(indiv, vmodel));    
  }
  
  
  @Override
  public Image getIcon(int type) {
    return ImageUtilities.loadImage( "fr/prineno/graphik/cogui/prj/icons/indiv.png" );
  }
  
    
  @Override
  protected Sheet createSheet() {
    Sheet sheet = Sheet.createDefault();
    Sheet.Set set = Sheet.createPropertiesSet();

    // Both objects are fetched once and captured by the anonymous property below. They are the
    // same objects that were passed to the constructor.
    Individual indiv = getLookup().lookup(Individual.class) ;
    VocModel vmodel = getLookup().lookup(VocModel.class);

    Node.Property<String> labelProp = new PropertySupport.ReadWrite<String>
                           ("label", String.class, "Name", null) {
      
      @Override
      public String getValue() throws IllegalAccessException, InvocationTargetException {
        // The label is read from the model on every call, so the shown value reflects the model at
        // read time.
        return vmodel.getIndividualLabel(indiv.getId());
      }
      
      @Override
      public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        vmodel.getVoc().getIndividualTranslator().addLabel(indiv.getId(), val, "def");
      }
    };
        
    // The ptype property backs the second OutlineView column.
    Node.Property<String> pTypeProp = new PrivilegedTypeProperty(vmodel, indiv) ;
    
    set.put(labelProp);
    set.put(pTypeProp);    
    sheet.put(set);
    
    return sheet;
  }
  
  @Override
  public boolean canCut() {
    // Cut is refused, so copy is the only way to put an individual on the clipboard.
    return false ;
  }
  
  @Override
  public boolean canCopy() {
    return true ;
  }
  
  // Adds a flavor carrying the individual as a concept vertex, for pasting into a graph.
  @Override
  public Transferable clipboardCopy() throws IOException {
    // The default transferable keeps the ordinary node flavors, and the marker flavor is added on
    // top of them.
    Transferable deflt = super.clipboardCopy();
    ExTransferable added = ExTransferable.create( deflt );
    added.put( new ExTransferable.Single(IndividualTransferable.MARKER_FLAVOR) {
      @Override
      protected Object getData() throws IOException, UnsupportedFlavorException {
        // The data is built each time the flavor is requested, so each paste gets a concept with a
        // freshly generated id.
        ArrayList<ConceptVertex> array = new ArrayList<>() ;
        
        Individual indiv = IndividualNode.this.getLookup().lookup(Individual.class) ;
        VocModel vmodel = IndividualNode.this.getLookup().lookup(VocModel.class);
        
        Concept cpt = new Concept(IDBuilder.generate("c",false));
        
        String type = vmodel.getIndividualType(indiv.getId());
        // An individual with no type falls back to the id of the first concept-type root.
        if (type == null)
          type = vmodel.getCTRoots()[0].getId() ;
        
        if (type != null)
          cpt.setType(type);
        
        cpt.setIndividual(indiv.getId());
        
        
        array.add( new ConceptVertex(cpt) );
        return array ;
      }
    });
    
    return added ;    
  }
 
  
  @Override
  public Action[] getActions(boolean popup) {

    VocModel vmodel = getLookup().lookup(VocModel.class);

    return new Action[] {

      new AbstractAction("Add new individual") {

        @Override
        public void actionPerformed(ActionEvent e) {
          int i=1 ;
          String label = "New individual" ;
          // The loop tries "New individual", then "New individual2", "New individual3" and so on,
          // until no individual in language "def" has that label. Because i starts at 1, the
          // second candidate ends in 2.
          while ( (vmodel.getVoc()).getIndividualId(label, "def") != null) {
            i++ ;
            label = "New individual"+i ;
          }
          String id = IDBuilder.generate("i",false);
          // The new individual is typed by the first concept-type root and labelled in language
          // "def".
          vmodel.addIndividual(id, label, vmodel.getCTRoots()[0].getId(), "def");

          // Selection is deferred until after the current event, so the node tree can pick up the
          // added individual first.
          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              EditUtils.selectIndivTreeNode(vmodel, id);
            }
          });
        }
      }
    };
  }
  
  
}
