package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiJGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.IGObjectFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * An action to perform a vertex insertion from an object factory
 * 
 */
public class FactoryInsertAction extends EditorAction
{

	// Factory
	protected IGObjectFactory factory;

	// insertion point
	private Point insertPoint;
	
	// offsets applied to successive default insertion points
	private int decalage = 0;
	private int decalageX = 0;

	
	/** Constructor
	 * @param pEnv
	 * @param attached_ed
	 * @param factory
	 */
	public FactoryInsertAction(ICoguiProject pEnv, JGraphEdition attached_ed, IGObjectFactory factory)
	{
		this(pEnv,attached_ed,factory,null);
	}

	
	/** Constructor
	 * @param pEnv
	 * @param factory
	 */
	public FactoryInsertAction(ICoguiProject pEnv, IGObjectFactory factory)
	{
		this(pEnv, factory, (Point)null);
	}
	


	/** Constructor
	 * @param pEnv
	 * @param factory
	 * @param point
	 */
	public FactoryInsertAction(ICoguiProject pEnv, IGObjectFactory factory, Point point)
	{
		this(pEnv,null,factory, point);
	}
	
	/** Constructor
	 * @param pEnv
	 * @param attached_ed
	 * @param factory
	 * @param point
	 */
	public FactoryInsertAction(ICoguiProject pEnv, JGraphEdition attached_ed, IGObjectFactory factory, Point point)
	{
		super(pEnv,attached_ed);
		this.factory=factory;
		this.insertPoint=point;
		putValue(NAME, factory.getInsertString());
		if(factory.getInsertIcon()==null)
		{
			// Prints the factory class when it supplies no icon; no icon is set in that case.
			System.out.println(factory.getClass());
		}
		else putValue(SMALL_ICON, new ImageIcon(factory.getInsertIcon()));
		putValue(SHORT_DESCRIPTION, factory.getInsertString());
		putValue(LONG_DESCRIPTION, factory.getInsertString());
		// The command key is the factory's string form.
		putValue(ACTION_COMMAND_KEY, ""+factory);
	}


	@Override
	public void updateState()
	{
		setEnabled( getEdition()!=null &&  getEdition().isEditable());
	}


	protected Point getInsertPoint()
	{
		// A point given at construction is reused for every insertion. Offsets apply only when no
		// point was given.
		if(this.insertPoint==null)
		{
			if(this.getEdition()!=null)
			{
				CoguiJGraph graph = (CoguiJGraph)this.getEdition().getComponent();
				Rectangle visibleRect = graph.getVisibleRect();
				// Each call moves 10 pixels down and right from the visible top-left. With the
				// view at (0,0) and height 100, calls give (10,10), (20,20), …, (110,110). The
				// offset then exceeds 100, so it resets and shifts 50 right, and the next point is
				// (60,10).
				Point newInsertPoint = new Point(10+decalage+(int)visibleRect.getX()+decalageX,(int)visibleRect.getY()+10+decalage);
				decalage+=10;
				if(decalage>visibleRect.getHeight()){decalage=0;decalageX+=50;}
				return newInsertPoint;
			}
			else return new Point(10,10);
		}
		else return this.insertPoint;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		JGraphEdition edition =getEdition();
		// Editability is checked again because it may have changed since updateState last ran.
		if(edition!=null && getEdition().isEditable())
		{
			edition.insertVertex(factory,getInsertPoint());
		}
	}
}
