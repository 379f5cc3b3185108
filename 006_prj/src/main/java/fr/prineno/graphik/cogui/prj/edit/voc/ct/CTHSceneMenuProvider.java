/*
 * Supplies the background popup menu of the concept type hierarchy scene; the menu is built once
 * in the constructor and returned on every request. Each request records the click location in
 * popupPoint, and the insert action later passes it to the model so the new type appears where the
 * menu was opened. The export submenu writes the scene to a PNG file, either the visible part or
 * the whole scene. It first shows a save dialog that forces the .png suffix and asks before
 * overwriting.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.export.SceneExporter;
import org.netbeans.api.visual.widget.Widget;
import org.openide.actions.PasteAction;
import org.openide.awt.Actions;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public class CTHSceneMenuProvider implements PopupMenuProvider {
    private final CTHierarchyScene scene;
    private final JPopupMenu sceneMenu;
    
    public  CTHSceneMenuProvider(CTHierarchyScene scene) {
        this.scene = scene;
        this.sceneMenu = new JPopupMenu ("Menu concept type");
        this.buildMenu();
        }

    @Override
    public JPopupMenu getPopupMenu (Widget widget, Point localLocation) {
        // Must be stored before the menu shows, because InsertCTAction reads it when its item is
        // chosen; it stays null until the first popup.
        this.popupPoint = localLocation;
        return this.sceneMenu;
    }
    
    private JMenu mExportAsImage;
    private void buildMenu() {
        this.sceneMenu.add (new InsertCTAction());
        this.sceneMenu.addSeparator();
	    // The shared NetBeans paste action singleton, as a plain item: its own presenter is a
	    // submenu that only the platform's menus fill.
	    this.sceneMenu.add (new Actions.MenuItem(PasteAction.get (PasteAction.class), false));
        this.mExportAsImage = new JMenu("Export image");
        JMenuItem miExportAsImageCurrent = new JMenuItem("Current view");
        miExportAsImageCurrent.addActionListener(new ActionListener() { 
            @Override
            public void actionPerformed(ActionEvent e) {
                CTHSceneMenuProvider.this.exportAsImage(true);
            }
        });
        this.mExportAsImage.add(miExportAsImageCurrent);
        JMenuItem miExportAsImageWhole = new JMenuItem("General view");
        miExportAsImageWhole.addActionListener(new ActionListener() { 
            @Override
            public void actionPerformed(ActionEvent e) {
                CTHSceneMenuProvider.this.exportAsImage(false);
            }
        });
        this.mExportAsImage.add(miExportAsImageWhole);
        this.sceneMenu.addSeparator();
        this.sceneMenu.add(this.mExportAsImage);
    }


    /**
     * onlyVisiblePart true exports the current view, false the whole scene.
     */
    private void exportAsImage(boolean onlyVisiblePart) {
	JFileChooser chooser = new JFileChooser() {
	       @Override
	       public void approveSelection() {
		   File f = this.getSelectedFile();
		   // The suffix is added here only to test for an existing file; the chooser's selection
		   // itself is left unchanged. Example: "tree" is checked as "tree.png", while "Tree.PNG"
		   // is kept as is since the test is on the lowercased name.
		   if (!f.getName().toLowerCase().endsWith(".png"))
		       f = new File (f.getParentFile(), f.getName() + ".png");
		   if (f.exists() && this.getDialogType() == SAVE_DIALOG) {
		       int result = JOptionPane.showConfirmDialog(this, "Picture already exists. Can this file be overwritten ?", "Existing file", JOptionPane.YES_NO_OPTION);
		       switch(result) {
		       case JOptionPane.YES_OPTION:
			   super.approveSelection();
			   return;
		       // Returning without calling super keeps the dialog open so another name can be
		       // picked; closing the confirmation behaves the same.
		       case JOptionPane.NO_OPTION:
			   return;
		       case JOptionPane.CLOSED_OPTION:
			   return;
		       }
		   }
		   super.approveSelection();
	       }        
	   };
    chooser.setFileFilter(new FileNameExtensionFilter("Portable Network Graphics (.png)", "png"));
	if (chooser.showSaveDialog(this.scene.getView()) ==  JFileChooser.APPROVE_OPTION) {
	    File f = chooser.getSelectedFile();
    	// automatic png suffix
    	if (!f.getName().toLowerCase().endsWith(".png"))
    	    f = new File (f.getParentFile(), f.getName() + ".png");
    	try {
			// Renders at actual size with the selected-only flag off; the trailing zeros are the
			// quality, width and height arguments.
			SceneExporter.createImage(this.scene, f,
							    SceneExporter.ImageType.PNG, SceneExporter.ZoomType.ACTUAL_SIZE,
							    onlyVisiblePart,
							    false, 0, 0, 0);
    	} catch (IOException ex) {
    	    // A failed write is reported in a dialog and its stack trace printed, and the menu
    	    // stays usable.
    	    JOptionPane.showMessageDialog(null, "Picture cannot be exported !","I/O error", JOptionPane.ERROR_MESSAGE);
    	    Exceptions.printStackTrace(ex);
    	}
    }
    }
    
    private Point popupPoint;
    private class InsertCTAction extends AbstractAction implements Presenter.Popup {
    	public InsertCTAction() {
    	    this.putValue(Action.NAME, "Insert concept type");
    	    this.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/insert_ct.gif", false));
    	}
    	
    	@Override
    	public void actionPerformed(ActionEvent e) {
    	    // Adds a type through the model with a null first argument, at the last recorded popup
    	    // point.
    	    CTHSceneMenuProvider.this.scene.getModel().addCT(null, CTHSceneMenuProvider.this.popupPoint);
    	}

		@Override
		public JMenuItem getPopupPresenter() {
			return new JMenuItem(this);
		}
    }
}
