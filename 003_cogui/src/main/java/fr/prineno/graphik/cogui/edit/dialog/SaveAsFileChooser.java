/*
 * A save dialog that offers cogxml (the default), RDF(S)/XML and N3 filters, all in an 11-point
 * font. On approval it adds ".cogxml" to a name that has no known extension, then asks before
 * replacing an existing file.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.util.SuffixFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class SaveAsFileChooser extends JFileChooser {
	
	public SaveAsFileChooser(String currentDirectoryPath){
		super(currentDirectoryPath);
		
		String[] cogxmlExtensions = new String[]{"cogxml"};
		String[] rdfsExtensions = new String[]{"rdf", "rdfs"};
		String[] rdfsN3Ext = new String[]{"n3", "nt"};
		
		FileFilter defaultFilter =  new SuffixFileFilter(cogxmlExtensions,
				"CoGiTaNT file format (*.cogxml)");

		addChoosableFileFilter(defaultFilter);
		addChoosableFileFilter(new SuffixFileFilter(rdfsExtensions,
				"RDF(S)/XML file format (*.rdf)"));
		addChoosableFileFilter(new SuffixFileFilter(rdfsN3Ext,
				"RDF(S) N3 file format (*.n3)"));
		recursivelySetFonts(this, new Font("SansSerif", Font.PLAIN, 11));

		setFileFilter(defaultFilter);
	}
	
    public void approveSelection(){
        File file = getSelectedFile();
        // The suffix check ignores case and ignores which filter is selected. For example, "graph"
        // becomes "graph.cogxml" even with the N3 filter chosen, while "Graph.RDF" is kept as it
        // is.
        if(!file.getName().toLowerCase().endsWith(".rdf") &&
           !file.getName().toLowerCase().endsWith(".rdfs") &&
           !file.getName().toLowerCase().endsWith(".n3") &&
           !file.getName().toLowerCase().endsWith(".nt") &&
           !file.getName().toLowerCase().endsWith(".cogxml"))
        {
            file = new File(file.getPath() + ".cogxml");
        }
        if (file.exists()){
            int overwrite = JOptionPane.showConfirmDialog(this,
                    "File " + file.getPath() + " already exists.\n\nReplace it?", "Save As",
                    JOptionPane.OK_CANCEL_OPTION);
            // Anything but OK (Cancel or a closed question) returns without approving, so the
            // chooser stays open.
            if (overwrite != JOptionPane.OK_OPTION)
                return;
        }
        // The extended name is used only for the existence check; getSelectedFile still returns
        // the file as chosen, without the added ".cogxml".
        super.approveSelection();
    }
	
	/**
	 * Sets the font on comp and, for containers, on every descendant, depth-first.
	 */
	public void recursivelySetFonts (Component comp, Font font)
	{
	    comp.setFont( font );
	    if (comp instanceof Container)
	    {
	        Container cont = (Container) comp;
	        int count = cont.getComponentCount ();
	        for (int j=0; j<count; j++)
	        {
	            recursivelySetFonts (cont.getComponent(j), font);
	        }
	    }
	}


}
