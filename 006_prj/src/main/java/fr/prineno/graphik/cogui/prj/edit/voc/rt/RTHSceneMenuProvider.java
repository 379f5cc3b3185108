/*
 * Supplies the popup menu for empty areas of the relation type hierarchy scene. The constructor
 * builds one menu, and every popup request returns that same instance. getPopupMenu records the
 * click location before returning the menu, and InsertRTAction later reads that location to place
 * the new relation type. The menu offers inserting a relation type, pasting through the platform's
 * global paste action, and exporting the scene as a PNG image of either the visible area or the
 * whole diagram.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTWidget;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.RelationType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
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

public class RTHSceneMenuProvider implements PopupMenuProvider {

	private final RTHierarchyScene scene;
	/**
	 * Built once by buildMenu, so its items and listeners are shared by every popup on this scene.
	 */
	private final JPopupMenu sceneMenu;
	private JMenu mExportAsImage;
	/**
	 * Last popup location in scene-local coordinates. It is written by getPopupMenu and read by
	 * InsertRTAction, so it stays null until a popup has been requested.
	 */
	private Point popupPoint;

	public RTHSceneMenuProvider(RTHierarchyScene scene) {
		this.scene = scene;
		sceneMenu = new JPopupMenu("Menu relation type");
		buildMenu();
	}

	@Override
	public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
		// Stored before the menu is shown, so an item chosen from this popup sees the location of
		// this click.
		popupPoint = localLocation;
		return sceneMenu;
	}

	private void buildMenu() {

		sceneMenu.add(new InsertRTAction());
		sceneMenu.addSeparator();

		sceneMenu.add(new Actions.MenuItem(PasteAction.get(PasteAction.class), false));
		
		// Build "Export As Image" menu: Current view/Whole diagram
		mExportAsImage = new JMenu("Export image");

		JMenuItem miExportAsImageCurrent = new JMenuItem("Current view");
		miExportAsImageCurrent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsImage(true);
			}
		});
		mExportAsImage.add(miExportAsImageCurrent);

		JMenuItem miExportAsImageWhole = new JMenuItem("General view");
		miExportAsImageWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsImage(false);
			}
		});
		mExportAsImage.add(miExportAsImageWhole);
		sceneMenu.addSeparator();
		sceneMenu.add(mExportAsImage);
	}

	/**
	 * Asks for a target file and writes the scene as a PNG at actual size. The argument true
	 * renders only the part shown in the view, and false renders the whole scene.
	 */
	private void exportAsImage(boolean onlyVisiblePart) {
		JFileChooser chooser = new JFileChooser() {
			@Override
			public void approveSelection() {
				File f = getSelectedFile();
				// The ".png" suffix is added here so that the overwrite check looks at the file
				// that will really be written. For example, typing "tree" checks "tree.png".
				if (!f.getName().toLowerCase().endsWith(".png")) {
					f = new File(f.getParentFile(), f.getName() + ".png");
				}
				// Closing the confirmation or answering No returns without calling
				// super.approveSelection, so the chooser stays open for another name.
				if (f.exists() && getDialogType() == SAVE_DIALOG) {
					int result = JOptionPane.showConfirmDialog(this, "Picture already exists. Can this file be overwritten ?", "Existing file", JOptionPane.YES_NO_OPTION);
					switch (result) {
					case JOptionPane.CLOSED_OPTION:
						return;
					case JOptionPane.YES_OPTION:
						super.approveSelection();
						return;
					case JOptionPane.NO_OPTION:
						return;
					default:
						break;
					}
				}
				super.approveSelection();
			}

		};
		chooser.setFileFilter(new FileNameExtensionFilter("Portable Network Graphics (.png)", "png"));
		if (chooser.showSaveDialog(scene.getView()) == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			// getSelectedFile still returns the name as typed, so the suffix is appended again
			// here in the same way as in approveSelection.
			if (!f.getName().toLowerCase().endsWith(".png")) {
				f = new File(f.getParentFile(), f.getName() + ".png"); // NOI18N
			}
			try {
				SceneExporter.createImage(scene, f, SceneExporter.ImageType.PNG, SceneExporter.ZoomType.ACTUAL_SIZE, onlyVisiblePart, false, 0, 0, 0);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null, "Picture cannot be exported !", "I/O error", JOptionPane.ERROR_MESSAGE);
				Exceptions.printStackTrace(ex);
			}
		}
	}

	/**
	 * Creates a relation type at the recorded popup point. When the model has preferred concept
	 * type roots, the signature is made of two entries that are both that root array, so roots
	 * {"A"} gives [[A],[A]]. It then sets the tooltip on the new type's widget.
	 */
	private class InsertRTAction extends AbstractAction implements Presenter.Popup {

		public InsertRTAction() {
			putValue(NAME, "Insert relation type");
			putValue(SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/insert_rt.gif", false));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			RelationType rt = scene.getModel().addRT(null, popupPoint);
			//insert in signature table
			String[] roots = scene.getModel().getPreferredCTRoot();
			if (roots.length > 0) {
				ArrayList<String[]> signature = new ArrayList<String[]>();
				signature.add(roots);
				signature.add(roots);
				scene.getModel().setSignature(rt.getId(), signature);
			}
			// findWidget may return null if the scene has no widget for the new type, so the
			// tooltip is set only when one exists.
			RTWidget widget = (RTWidget) scene.findWidget(rt);
			if (widget != null) {
				//tooltip of the new relation type
				widget.setToolTipText(CoguiUtilities.getTooltipText(scene.getModel(), rt));
			}
		}

		@Override
		public JMenuItem getPopupPresenter() {
			return new JMenuItem(this);
		}
	}
}
