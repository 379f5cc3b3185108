/*
 * Connects a Swing tree of vocabulary types to the project vocabulary so that a type's label can
 * be renamed in place. getTreeCellEditorComponent stores the edited HNode in item and opens the
 * text field on the node's label in the project language. getCellEditorValue then checks the typed
 * text against existing labels of the same hierarchy. It either refuses the name with an error
 * dialog or stores it as the node's new label and refreshes the type editor and displayed texts.
 * Because the two calls share item, an HNode must pass through getTreeCellEditorComponent before
 * its value is read.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.HierarchyJTree;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.LabelUtils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * TreeCellEditor extension for the vocabulary type hierarchies
 **/
public class VocabularyTreeCellEditor extends DefaultTreeCellEditor
{
  /**
   * Icon shown beside the text field while editing; determineOffset puts it in place of the
   * renderer's per-node icon.
   */
  protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");
  /**
   * Last HNode given to getTreeCellEditorComponent; its cog tells getCellEditorValue which type is
   * being relabelled. It stays null until an HNode is first edited.
   */
  private Object item;
  private ICoguiProject pEnv;
  
  public VocabularyTreeCellEditor (ICoguiProject pEnv, JTree tree, DefaultTreeCellRenderer renderer)
  {
      super(tree,renderer);
      this.pEnv=pEnv;
  }

  public Object getCellEditorValue()
  {
      // The superclass value is the raw text typed in the editing field.
      Object value = super.getCellEditorValue();
      // Without an HNode there is no type id to relabel, so the raw text goes back to the tree
      // unchanged.
      if (item == null || !(item instanceof Hierarchy.HNode)) { return value; }
      String cog =((Hierarchy.HNode)item).cog;
      // Each of the three branches below needs non-blank text. Text that is only whitespace
      // matches no branch and falls through to return cog, so the label stays as it was.
      String newValue  = (String) value;
      //Concept Hierarchy
      if(((HierarchyJTree)tree).getTypeHierarchy()==Vocabulary.CONCEPT_TYPE 
    		  && newValue.trim().length()>0)
      {
	     Vocabulary voc = pEnv.getVocabulary();
	     // The search uses the trimmed text in the project language, so " Person " is looked up as
	     // "Person".
	     String found_ct = voc.getConceptTypeId(newValue.trim(),pEnv.getLanguage());
	     String label= newValue.trim();
    	 // look for existing type with same label in the editor
    	 if (found_ct == null && pEnv.getConceptTypeEdition() != null)
    	 {
    		 // The open concept type editor is searched only when the vocabulary has no match, so
    		 // a label present only there still counts as taken.
    		 found_ct = LabelUtils.findInEditor(pEnv, Vocabulary.CONCEPT_TYPE, label);
    	 }
	     if(found_ct!=null)
	     {
	       	// If the label already belongs to this same node, the dialog is skipped. For example,
	       	// node c1 labelled "Animal" retyped as "Animal" returns silently. Typing a label owned
	       	// by another type shows the error instead.
	       	if (!found_ct.equals(cog))
	       	 	JOptionPane.showMessageDialog(
	                pEnv.getFrame(),
	                "Type "+label+" already exists. " +
	                "Homonymous concepts are not allowed.\n" +
                  "Use existing type or define new label.",
	                "Edition abort",
	                JOptionPane.ERROR_MESSAGE);
         // Returning cog without calling addConceptType leaves the vocabulary untouched, whether
         // the name was a duplicate or the node's own.
         return cog;
	     }	
	     else
	     {
	    	 // Stores the trimmed label for this existing id in the current language, then updates
	    	 // the matching vertex and the displayed texts.
	    	 pEnv.getVocabulary().addConceptType(cog,label,null, pEnv.getLanguage());
	       ConceptTypeEdition ed = pEnv.getConceptTypeEdition();
	       if (ed!=null)   {
            DisplayedObject dobj = ed.getVertex(cog);
	    		ed.refresh(dobj);
           }
	       pEnv.updateDisplayedTextForType(cog);
       }
      }
       else //Relation Hierarchy
      if(((HierarchyJTree)tree).getTypeHierarchy()==Vocabulary.RELATION_TYPE
		  && newValue.trim().length()>0)
	    {
    	  Vocabulary voc = pEnv.getVocabulary();
    	  // Follows the same sequence as the concept branch, but checks relation types and
    	  // RelationTypeEdition.
    	  String found_rt = voc.getRelationTypeId(newValue.trim(),pEnv.getLanguage());
		  String label= newValue.trim();
    	  // look for existing type with same label in the editor
    	  if (found_rt == null && pEnv.getRelationTypeEdition() != null)
    	  {
    		 found_rt = LabelUtils.findInEditor(pEnv, Vocabulary.RELATION_TYPE, label);
    	  }
	      if(found_rt!=null)
	      {
	       	if (!found_rt.equals(cog))
	       	 	JOptionPane.showMessageDialog(
	                pEnv.getFrame(),
	                "Type "+label+" already exists. " +
	                "Homonymous relations are not allowed.\n" +
                  "Use existing type or define new label.",
	                "Edition abort",
	                JOptionPane.ERROR_MESSAGE);
         return cog;
	     }	
	     else
	     {
	       // The label is stored only when neither the vocabulary nor the relation type editor
	       // already uses it for a type.
	       pEnv.getVocabulary().addRelationType(cog,label,null, pEnv.getLanguage());
	       RelationTypeEdition ed = pEnv.getRelationTypeEdition();
		   if (ed!=null)	
		   {	DisplayedObject dobj = ed.getVertex(cog);
				ed.refresh(dobj);
		   }
	       pEnv.updateDisplayedTextForType(cog);
	     }
      }
      else //Nesting Hierarchy
      if(((HierarchyJTree)tree).getTypeHierarchy() == Vocabulary.NESTING_TYPE 
    		  && newValue.trim().length()>0){
	       Vocabulary voc = pEnv.getVocabulary();
	       // Follows the same sequence again, this time for nesting types.
	       String found_nt = voc.getNestingTypeId(newValue.trim(),pEnv.getLanguage());
	       String label= newValue.trim();
    	   // look for existing type with same label in the editor
    	   if (found_nt == null && pEnv.getNestingTypeEdition() != null)
    	   {
    		 found_nt = LabelUtils.findInEditor(pEnv, Vocabulary.NESTING_TYPE, label);
    	   }
	       if(found_nt!=null)
	       {
	       	 if (!found_nt.equals(cog))
	       	 	JOptionPane.showMessageDialog(
	                   pEnv.getFrame(),
	                   "Type "+label+" already exists. " +
	                   "Homonymous nesting types are not allowed.\n" +
                     "Use existing type or define new label.",
	                   "Edition abort",
	                   JOptionPane.ERROR_MESSAGE);
           return cog;
	       }	
	       else
	       {  pEnv.getVocabulary().addNestingType(cog,label,null, pEnv.getLanguage());
	          NestingTypeEdition ed = pEnv.getNestingTypeEdition();
		      if (ed!=null)   {
                 DisplayedObject dobj = ed.getVertex(cog);
	  		     ed.refresh(dobj);
              }
     	      pEnv.updateDisplayedTextForType(cog);
	          // Only the nesting branch marks the graph set dirty; the concept and relation
	          // branches do not call dirtyGraphSet.
	          pEnv.dirtyGraphSet();	
		   }
    }
    // Reached after a successful rename, after blank text, or for a hierarchy that is none of the
    // three.
    return cog;
	}

    /**
     * Always uses editing_icon, ignoring the node's own icon. The text offset is the renderer's
     * icon-text gap plus that icon's width, so a gap of 4 with a 16-pixel icon gives 20.
     */
    protected void determineOffset(JTree tree, Object value,
                           boolean isSelected, boolean expanded, boolean leaf, int row) {
        editingIcon = editing_icon;
        offset = renderer.getIconTextGap() + 
                         editing_icon.getIconWidth();
    }

  public Component getTreeCellEditorComponent(JTree tree, Object value,
	  boolean isSelected, boolean expanded, boolean leaf, int row) {
	   Object newValue=value;
	   // Only HNode values are swapped for their label; any other value is passed to the
	   // superclass unchanged.
	   if (value instanceof Hierarchy.HNode) {
            Hierarchy.HNode node=(Hierarchy.HNode)value;
	        item=node;
			// The label comes from the translator of the tree's own hierarchy, so concept,
			// relation and nesting trees each show their own labels.
			newValue=pEnv.getVocabulary().getTranslator(
				((HierarchyJTree)tree).getTypeHierarchy())
	                  .getLabel( node.cog, pEnv.getLanguage());
       }
      return super.getTreeCellEditorComponent(tree, newValue, 
                                              isSelected, expanded, 
                                              leaf, row);
  }
}
