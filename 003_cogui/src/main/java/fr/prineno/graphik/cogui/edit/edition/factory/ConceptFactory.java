/*
 * Builds and edits concept vertices for the graph editor. New concepts get a generated "c" id and
 * the root concept type. Nested graphs are grouped under a single concept container. Dropped
 * concepts or concept types become new concepts. In-place edits arrive as a BusinessConcept, whose
 * type labels and individual name editInPlace resolves to ids through the project vocabulary
 * before writing them into the concept.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.LabelUtils;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/** Factory Class
 *  - specifies allowed creation/edition actions on ConceptVertex objects.
 */
public class ConceptFactory extends DefaultGObjectFactory {
	
   private static final ImageIcon insertConceptIcon = IconFactory.getImageIcon("concept.png");
   protected ICoguiProject projectEnv;

   /**
    * Carries an in-place edit: type labels, an optional individual name and an optional variable
    * name.
    */
   public static class BusinessConcept {
   		String labels[];
   		String indiv;
   		String variable;

	   public BusinessConcept(String labels[], String indiv, String var)
	  	{
            this.labels=labels;
            // An individual of "*" (trimmed) is stored as null, which makes the concept generic. A
            // blank variable name is also stored as null.
            if (indiv!=null && indiv.trim().equals("*"))
               indiv=null;
            this.indiv =indiv;
            if (var!=null && var.trim().length()==0)
               var=null;
            variable = var;
	  	}

	  	public String [] getLabels() { return labels; }
	  	public String getIndiv() { return indiv; }
           public String getVariableName() {return variable;}

           public String toString()
    	   {
    		// Labels are joined with commas, then " : " and the individual or "*". For example,
    		// {"Person","Student"} with no individual gives "Person,Student : *", and an empty
    		// label array gives "? : *".
    		String s= labels.length > 0 ? labels[0] : "?";
    		for (int i=1;i<labels.length;i++) 
						s= new StringBuilder(String.valueOf(s)).append(",").append(labels[i]).toString();
    		if (indiv==null || indiv.trim().length()==0) 
			s=new StringBuilder(String.valueOf(s)).append(" : *").toString(); 
    		else s=new StringBuilder(String.valueOf(s)).append(" : ").append(indiv).toString();
    		return s;
    	}

   };

   public ConceptFactory(ICoguiProject pm)
	 	{
	 	 	projectEnv= pm;
	 	}
	
    public boolean acceptGroupingAction()
	{ return true; }
   
   public DisplayedVertex createGObject() {
		// Each new concept gets a fresh id from IDBuilder with prefix "c".
		Concept concept= new Concept(IDBuilder.generate("c",false));
		// set default concept type
		String type= projectEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false);
		// If the concept type hierarchy has no root, the concept is left without a type.
		if (type!=null) concept.setType(type);
		return new ConceptVertex(concept);
	}
	
	public DisplayedVertex updated(DisplayedVertex cog)
	{ return cog; }


    public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) 
    {
        // Grouping is allowed only when every object is a concept or nested graph vertex, there is
        // at most one concept, and there is at least one nested graph. [concept, nested, nested]
        // passes. [concept] alone, [concept, concept, nested] and [nested, relation] fail.
        int nb_nested_graph=0;
        int nb_concept=0;
        int nb_other=0;
        for (DisplayedObject dv : grouped_objects)
        {
            if (dv instanceof ConceptVertex) nb_concept++;
            else
            if (dv instanceof NestedGraphVertex) nb_nested_graph++;
            else nb_other++;
        }
        return (nb_other==0 && nb_concept<=1 && nb_nested_graph>0);
    }

    public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects)
    {
		DisplayedVertex cgo;
    	// The first concept in the list is made a container and returned. canGroup allows at most
    	// one concept, so no other concept is dropped.
    	for (DisplayedObject dv : grouped_objects)
			if (dv instanceof ConceptVertex) {
					cgo = (ConceptVertex)dv;
					((ConceptVertex)cgo).setContainer(true);
					return (ConceptVertex)cgo;
            }
    	/*    the following code can only be reached when grouping
			  is applied to a set of nestedGraphes only
    	*/
    	cgo = createGObject();
			// Without a concept in the group, a fresh default concept becomes the container.
			cgo.setContainer(true);
    	return cgo; 
    }


	public boolean acceptDropAction()
	{ return true; }

	public boolean canDrop(DisplayedVertex cog)
		{ if (cog instanceof ConceptTypeVertex || cog instanceof ConceptVertex)
			return true;
		else return false; }

    public DisplayedVertex drop(DisplayedVertex cog)
    {  
	   if (cog instanceof ConceptVertex)
	   {
 	      // The copy gets a new id so it does not share the original concept's id.
 	      ConceptVertex new_concept = (ConceptVertex)((ConceptVertex)cog).clone();
 	      new_concept.getConcept().setId(IDBuilder.generate("c",false));
		  return new_concept;	
	   }
	   else 
	   if (cog instanceof ConceptTypeVertex)
	   {
	   	  // A dropped concept type yields a default concept whose type is set to the dropped
	   	  // vertex's id.
	   	  ConceptVertex newct = (ConceptVertex)createGObject();
                newct.getConcept().setType(((ConceptTypeVertex)cog).getId());
                return newct;
           }
	  // Reached only for vertices that canDrop rejects.
	  return null;
    }

	public boolean canContain(DisplayedVertex parent, DisplayedObject child)
	{
    	// Only nested graph vertices may sit inside concept vertices.
    	if ((parent instanceof ConceptVertex) && (child instanceof NestedGraphVertex))
       		return true;
		else return false;
	}

	/* * * * * * * * * * * * * * * * * * * *
	 * in-place edition
	 */

	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue)
	{   
	   	if ((cog instanceof ConceptVertex) && (newValue instanceof BusinessConcept))
	   		return true;
	   	else return false;
	}

   /**
    * Pointer vertices and non-concept vertices are left alone, and the proposed value is returned
    * as is.
    */
   public Object editInPlace(DisplayedVertex cog, Object newValue)
    {  if ( (cog instanceof ConceptVertex) && !(cog.isPointer()))
       {  BusinessConcept bo = (BusinessConcept) newValue;
	  // 1 = concept type hierarchy
	  String types[]= LabelUtils.parseType(projectEnv, Vocabulary.CONCEPT_TYPE,
						bo.getLabels(),projectEnv.getLanguage(),Preferences.freeMode());
	  // If no label resolves to a concept type, the edit is discarded: the concept is unchanged
	  // and its current text is returned.
	  if (types==null || types.length==0)
              	return ((ConceptVertex)cog).displayText(projectEnv);

				
	   ((ConceptVertex)cog).getConcept().setType(types);
           String id;
           if (bo.getIndiv() != null && bo.getIndiv().length() != 0)
           { id =projectEnv.getVocabulary().getIndividualId(bo.getIndiv(),"def");
                if (id==null)
		{
                  id = IDBuilder.generate("i", true);
                 projectEnv.getVocabulary().addIndividual(id, bo.getIndiv(),
			 types[0],"def");
		}
         	((ConceptVertex)cog).getConcept().setIndividual(id);
           }
         else ((ConceptVertex)cog).getConcept().setIndividual(null);
          ((ConceptVertex)cog).getConcept().setVariableName(bo.getVariableName());
	  // The text returned is the concept's display text after the update, which the editor then
	  // shows.
	  return cog.displayText(projectEnv);
       }
       return newValue;
    }

    /* * * * * * * * * * * * * * * * * * * *
	 * insertion action
	 */
	public String getInsertString() {
		return "Insert concept";
	}

    public boolean acceptInsertAction()
	{ return true; }

	/**
	 * Only ConceptVertex instances are routed to this factory's updated.
	 */
	public boolean canUpdate(DisplayedVertex cgo){
		return (cgo instanceof ConceptVertex);
	}

	 public boolean acceptInsertionWith(DisplayedVertex dv)
    {
        // A concept may be inserted together with a relation vertex but not with any other kind.
        if (dv instanceof RelationVertex)
            return true;
        else return false;
    }

     public Image getInsertIcon() {
     	
     		return insertConceptIcon.getImage();
      }

}
