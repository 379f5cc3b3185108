/*
 * Provides a toggle button that starts and stops a force-directed layout on the graph shown by a
 * JGraphEdition. Whether a layout is running is read from the slm field, not from the button's
 * selection: null means idle. Each click calls startLayout or stopLayout, and both are guarded, so
 * calling either one twice in a row does nothing. Both also keep the button's text and selected
 * state in step with slm.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.util;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayoutManager;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import org.openide.util.ImageUtilities;

public class SpringLayoutButton extends JToggleButton {

    final private ICoguiProject prj;
    final private JGraphEdition edition;

    /**
     * Holds the manager of the layout that is running, and is null while no layout runs.
     */
    private SpringLayoutManager slm = null;

    private final static String RUN_TITLE = "Run layout";
    private final static String STOP_TITLE = "Stop layout";

    private static Image ICON;

    static {
        // Loaded once in a static block and shared by every button instance.
        ICON = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/forcelayout.png");
    }

    public SpringLayoutButton(ICoguiProject prj, JGraphEdition edition) {
        super(RUN_TITLE, false);
        this.prj = prj;
        this.edition = edition;

        setToolTipText("Force directed layout");
        setIcon(new ImageIcon(ICON));

        this.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The branch is chosen from slm, not from isSelected, because the toggle has
                // already flipped its own selection by the time listeners run.
                boolean waiting = slm == null;
                if (waiting) {
                    startLayout();
                } else {
                    stopLayout();
                }
            }
        });
    }

    public void startLayout() {
        if (slm == null) {
            // A new manager is built on each start, over the edition's current component and its
            // move validator.
            slm = new SpringLayoutManager(new SpringLayout(edition.getComponent(), edition.getMoveValidator()));
            slm.start();
            this.setText(STOP_TITLE);
            this.setSelected(true);
        }
    }

    public void stopLayout() {
        if (slm != null) {
            slm.stop();
            // Dropping the stopped manager lets the next click build a fresh one.
            slm = null;
            this.setText(RUN_TITLE);
            this.setSelected(false);
        }
    }
}
