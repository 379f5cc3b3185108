/*
 * Saves the current edition's graph as a JPEG or PNG image, an XFig file or a GraphViz dot file.
 * actionPerformed opens an ExportImageFileChooser with one filter per format. If the typed name
 * lacks a known suffix, it appends the active filter's default extension and picks the writer from
 * the file's suffix. Bitmap formats are written with ImageIO from edition.getImage(). Fig and dot
 * go through exportFIG and exportGraphViz, which encode the CoguiJGraph component. The static
 * currentFF, set by the chooser, makes the next chooser reopen on the last filter used.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.export.FigEncoder;
import fr.prineno.graphik.cogui.edit.export.GraphVizEncoder;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.SuffixFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class ExportImageAction extends EditorAction {

	protected static final ImageIcon saveIcon = IconFactory.getImageIcon(
			"camera.gif");

	private static final String ACTION_COMMAND_KEY_EXPORT_IMAGE = "export-image-command";
	private static final String NAME_EXPORT_IMAGE = "Export image";
	private static final String SHORT_DESCRIPTION_EXPORT_IMAGE = "Export current edited graph image";
	private static final String LONG_DESCRIPTION_EXPORT_IMAGE = "Save graph image: several formats are proposed";
	private static final int MNEMONIC_KEY_EXPORT_IMAGE = KeyEvent.VK_X;

	protected static JFileChooser fileChooser;

	/**
	 * It is shared by all choosers of this class and written in approveSelection. It stays null
	 * until the user approves a name without a known suffix under a suffix filter.
	 */
	static FileFilter currentFF = null;

	public ExportImageAction(ICoguiProject pEnv) {
		super(pEnv);
		// Set accelerators and text
		putValue(Action.NAME, NAME_EXPORT_IMAGE);
		putValue(Action.SMALL_ICON, saveIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT_IMAGE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT_IMAGE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPORT_IMAGE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPORT_IMAGE);
	}

	/**
	 * Update the state of the action.
	 */
	public void updateState() {
		setEnabled(getEdition() != null);
	}

	/**
	 * The <code>actionPerformed</code> method in this class saves the image
	 * from the current editor in jpeg, png, fig or dot format;
	 * 
	 * @param event
	 *            the action event
	 */
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}

		ExportImageFileChooser cfc = new ExportImageFileChooser(
				Preferences.getCurrentDirectory());

		if (cfc.showSaveDialog(pEnv.getFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = cfc.getSelectedFile();

		if (file == null) {
			return;
		}
		// approveSelection only extends a local copy, and getSelectedFile still returns the name
		// as typed, so the extension is added again here. Suffix tests are case-insensitive, so
		// "Graph.PNG" is kept unchanged.
		if (!(file.getName().toLowerCase().endsWith(".jpg")
				|| file.getName().toLowerCase().endsWith(".jpeg")
				|| file.getName().toLowerCase().endsWith(".fig")
				|| file.getName().toLowerCase().endsWith(".dot")
				|| file.getName().toLowerCase().endsWith(".png"))
				&& cfc.getFileFilter() instanceof SuffixFileFilter) {
			// The default extension comes from the active filter. For example, "graph" with the
			// PNG filter becomes "graph.png"; the All Files filter gives none.
			SuffixFileFilter ff = (SuffixFileFilter) cfc.getFileFilter();
			file = new File(file.getPath() + "."
					+ ff.getDefaultExtension());
		}
		String filename = file.getPath();
		// Only IOExceptions thrown here reach the dialog below, such as those from ImageIO.write.
		// exportFIG and exportGraphViz catch their own IOExceptions and just print them.
		try {
			if (filename.toLowerCase().endsWith(".jpg")
					|| filename.toLowerCase().endsWith(".jpeg")) {
				ImageIO.write(edition.getImage(), "jpeg", new File(filename));
			} else if (filename.toLowerCase().endsWith(".png")) {
				ImageIO.write(edition.getImage(), "png", new File(filename));
			} else if (filename.toLowerCase().endsWith(".fig")) {
				this.exportFIG(filename);
			} else if (filename.toLowerCase().endsWith(".dot")) {
				this.exportGraphViz(filename);
			} else {
				// Any other name is reported with its extension, none for a bare name.
				int index = file.getName().lastIndexOf(".");
				JOptionPane
						.showMessageDialog(pEnv.getFrame(), "file extension '"
								+ (index < 0 ? "" : file.getName().substring(index + 1))
								+ "' is not recognized\ntry eps, jpg or png",
								"File format error",
								JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"Error: " + e.getClass() + "\nDetails:" + e.getMessage(),
					"Error occurs during file export.",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Save dialog that offers the export filters, uses a small font and asks before overwriting. A
	 * rejected overwrite keeps the dialog open instead of returning.
	 */
	protected class ExportImageFileChooser extends JFileChooser {

		FileFilter pngFF = new SuffixFileFilter(new String[] { "png" },
				"Portable Network Graphics (*.png)");
		FileFilter figFF = new SuffixFileFilter(new String[] { "fig" },
				"Fig 3.2 file format (*.fig)");
		FileFilter dotFF = new SuffixFileFilter(new String[] { "dot" },
				"GraphViz file (*.dot)");
		FileFilter jpgFF = new SuffixFileFilter(new String[] { "jpg",
				"jpeg" }, "JPEG image file (*.jpg)");

		public ExportImageFileChooser(String currentDirectoryPath) {
			super(currentDirectoryPath);
			addChoosableFileFilter(pngFF);
			addChoosableFileFilter(figFF);
			addChoosableFileFilter(dotFF);
			addChoosableFileFilter(jpgFF);

			// Fonts are set on the chooser and on every nested component, so all of its parts use
			// 11-point SansSerif.
			recursivelySetFonts(this, new Font("SansSerif", Font.PLAIN, 11));

			// The first chooser keeps the default filter. Later ones reopen on the filter recorded
			// by the previous approveSelection.
			if (currentFF != null) {
				setFileFilter(currentFF);
			}
		}

		public void approveSelection() {
			File file = getSelectedFile();
			// This list also accepts ".eps", which actionPerformed has no writer for. Such a name
			// reaches the "not recognized" message there.
			if (!(file.getName().toLowerCase().endsWith(".jpg")
					|| file.getName().toLowerCase().endsWith(".jpeg")
					|| file.getName().toLowerCase().endsWith(".eps")
					|| file.getName().toLowerCase().endsWith(".fig")
					|| file.getName().toLowerCase().endsWith(".dot") || 
					file.getName().toLowerCase().endsWith(".png"))) {
				if (getFileFilter() instanceof SuffixFileFilter) {
					SuffixFileFilter ff = (SuffixFileFilter) getFileFilter();
					// The filter is recorded only when an extension has to be added. A name typed
					// with a known suffix leaves currentFF as it was.
					currentFF = ff;
					file = new File(file.getPath() + "."
							+ ff.getDefaultExtension());
				}
			}
			// The existence check runs on the possibly extended name. Typing "graph" with the PNG
			// filter therefore checks "graph.png".
			if (file.exists()) { // Check whether file exists
				int overwrite = JOptionPane.showConfirmDialog(this,
						"File " + file.getPath()
								+ " already exists.\n\nReplace it?",
						"Save As", JOptionPane.OK_CANCEL_OPTION);
				// Only an explicit OK replaces the file. Cancelling or closing the question keeps
				// the dialog open.
				if (overwrite != JOptionPane.OK_OPTION) {
					return;
				} else {
					Preferences.setCurrentDirectory(file.getParent());
				}
			}
			super.approveSelection();

		}

		/**
		 * Depth-first walk that applies the font to the component and then to each child of every
		 * container.
		 */
		public void recursivelySetFonts(Component comp, Font font) {
			comp.setFont(font);
			if (comp instanceof Container) {
				Container cont = (Container) comp;
				for (int j = 0, ub = cont.getComponentCount(); j < ub; j++) {
					recursivelySetFonts(cont.getComponent(j), font);
				}
			}
		}
	}

	protected void exportFIG(String filename) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		// Both encoders receive the Swing graph component rather than the model, so the output
		// reflects the cells as laid out in the view.
		CoguiJGraph graph = (CoguiJGraph) edition.getComponent();

		try {
			FileOutputStream fos = new FileOutputStream(filename);
			FigEncoder encoder = new FigEncoder(pEnv);
			encoder.encode(graph, new PrintStream(fos));
			fos.close();

		} catch (IOException ex) {
			ex.printStackTrace();

		}
	}
	
	protected void exportGraphViz(String filename) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		CoguiJGraph graph = (CoguiJGraph) edition.getComponent();
		
		// type hierarchies use layout 0, other graphs layout 1
		int layout = 1;
		// The edition is compared by identity with the project's three type editions.
		if (edition == pEnv.getConceptTypeEdition() || 
			edition == pEnv.getRelationTypeEdition() || 
			edition == pEnv.getNestingTypeEdition()) {
			layout = 0;
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			GraphVizEncoder encoder = new GraphVizEncoder(pEnv, layout);
			encoder.encode(graph, new PrintStream(fos));
			fos.close();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
