/*
 * Creates ban vertices for the graph editor with ids "_ban" followed by a counter. updated raises
 * the counter past any such id found on an existing vertex, so new ids do not repeat loaded ones.
 * The factory allows insertion but refuses drops and in-place edits.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogui.edit.edition.gobject.BanVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;

/** Factory Class
 *  - specifies allowed creation/edition actions on BanVertex objects.
 */

public class BanFactory extends DefaultGObjectFactory
{
	private static final ImageIcon insertBanIcon = IconFactory.getImageIcon("stop.gif");
	/**
	 * Highest ban number used or seen so far, kept per factory instance. It starts at 0, so the
	 * first vertex created is "_ban1".
	 */
	private int compteur=0;

	 protected ICoguiProject projectEnv;

	 public BanFactory(ICoguiProject pm)
	 	{
	 	 	projectEnv= pm;
	 	}
	

	public DisplayedVertex createGObject() {
        compteur++;
		// Increment before building the id: with compteur at 2, the new vertex gets "_ban3".
		String id= new StringBuilder("_ban").append(compteur).toString();
		return new BanVertex(id);
	}

	public DisplayedVertex updated(DisplayedVertex cog)
	{ 
		String id = cog.getId();
		// length>4 makes sure some text follows the "_ban" prefix before it is parsed.
		if (id != null && id.startsWith("_ban") && id.length()>4)
		{
			try {
				// For "_ban7" with compteur at 3, the counter becomes 7 and the next vertex is
				// "_ban8". A lower number leaves it unchanged, and a non-numeric suffix such as
				// "_banX" throws and is ignored.
				int new_num = Integer.parseInt(id.substring(4));
                if (new_num>compteur) compteur = new_num;		
			}
			catch (Exception e) {}	
		}
		return cog; 
	}
	public boolean acceptDropAction()
	{ return false; }

	public boolean canDrop(DisplayedVertex cog)
		{ return false; }

	/* * * * * * * * * * * * * * * * * * * *
	 * in-place edition
	 */
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue)
	{ return false; }

	/* * * * * * * * * * * * * * * * * * * *
	 * insertion action
	 */
	public String getInsertString() {
		return "Insert ban vertex";
	}

    public boolean acceptInsertAction()
	{ return true; }

	public boolean canUpdate(DisplayedVertex cgo){
		// Only BanVertex instances are routed to this factory's updated.
		return (cgo instanceof BanVertex);
	}
    public Image getInsertIcon() {
    	
    		return insertBanIcon.getImage();
     }

}
