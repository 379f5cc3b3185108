/*
 * Shows one ErrorMessage as a leaf row in the error outline. The node name is the description, and
 * the icon follows the severity. The property sheet feeds the Source, Repair and Description
 * columns, and the context actions are the message's own actions. The message's project, when
 * present, is placed in the node's lookup.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class ErrorNode extends AbstractNode {

    private Image iconCriticalError = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/error.png");
    private Image iconError = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/error.png");
    private Image iconWarning = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/warn.gif");
    private Image iconInfo = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/info.png");
    private Image iconQuesAco = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/question16.gif");

    private ErrorMessage errMessage;

    public ErrorNode(ErrorMessage errMessage) {
        this(errMessage, new InstanceContent());        
    }

    /**
     * The InstanceContent backs the lookup passed to super, so a project added afterwards still
     * becomes visible through the node's lookup. A null project leaves the lookup empty.
     */
    private ErrorNode(ErrorMessage errMessage, InstanceContent content) {
        // the node's lookup exposes the project of the message
        super(Children.LEAF, new AbstractLookup(content));
        ICoguiProject prj = errMessage.getCoguiPrj();
        if (prj != null) {
            content.add(prj);
        }
        this.errMessage = errMessage;
        setName(errMessage.description);

    }

    /**
     * The size or type argument is ignored; only the severity picks the image. The question icon
     * is the fallback for any value not listed.
     */
    public Image getIcon(int t) {
        switch (errMessage.type) {
            case CRITICAL_ERROR:
                return iconCriticalError;
            case ERROR:
                return iconError;
            case WARNING:
                return iconWarning;
            case INFO:
                return iconInfo;
            default:
                return iconQuesAco;
        }
    }

    /**
     * Expanded and collapsed states show the same icon.
     */
    public Image getOpenedIcon(int t) {
        return getIcon(t);
    }

    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        // The property names "source", "repair" and "descr" must match the column ids given to
        // setPropertyColumns in ErrorTopComponent, or the cells stay empty.
        Node.Property sourceProp = new PropertySupport.ReadOnly<String>("source", String.class, "Source", null) {
            @Override
            public String getValue() throws IllegalAccessException, InvocationTargetException {
                return errMessage.source;
            }

            // The property is read-only, so writes are ignored.
            @Override
            public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            }
        };
        Node.Property repairProp = new PropertySupport.ReadOnly<Boolean>("repair", Boolean.class, "Repair", "Actions are proposed to repair") {
            @Override
            public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
                return errMessage.repairs;
            }
        };
        Node.Property descrProp = new PropertySupport.ReadOnly<String>("descr", String.class, "Description", "Cause description") {
            @Override
            public String getValue() throws IllegalAccessException, InvocationTargetException {
                return errMessage.description;
            }

            @Override
            public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            }
        };
        set.put(sourceProp);
        set.put(repairProp);
        set.put(descrProp);
        sheet.put(set);

        return sheet;
    }

    /**
     * The popup flag is ignored. A new array is built on each call, in the order of the message's
     * action list.
     */
    public Action[] getActions(boolean popup) {
        return errMessage.actions.toArray(new Action[errMessage.actions.size()]);
    }

    /**
     * A preferred action exists only when the message carries at least two actions; with zero or
     * one action, null is returned.
     */
    public Action getPreferredAction() {
        if (getActions(true).length > 1) {
            // pas l'action par défaut, juste une action préférée
            return getActions(true)[0];
        } else {
            return null;
        }
    }

}
