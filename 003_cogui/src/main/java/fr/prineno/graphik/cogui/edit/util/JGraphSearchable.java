/*
 * Adapts a `CoguiJGraph` to JIDE's index-based `Searchable`. Element count, element lookup and
 * string conversion all read the array from `getAllCells()` and each cell's `toString()`.
 * `setSelectedIndex` maps a match back to selecting, highlighting and scrolling to that cell. The
 * constructor registers a "model" property listener and an Escape binding that clears highlights,
 * and `uninstallListeners` removes both. Each call fetches the cell array again, so an index stays
 * meaningful only while that array keeps its order.
 */
package fr.prineno.graphik.cogui.edit.util;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.event.SearchableEvent;

import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jgraph.graph.DefaultGraphCell;

/**
 * Class provide a searchable ability to JGraph object.
 * JGraph does not implement ListModel, so this class exposes the graph cells as an indexed list.
 * @see com.jidesoft.swing.JideList
 * @see com.jidesoft.swing.ListSearchable
 * 
 */
public class JGraphSearchable extends Searchable implements PropertyChangeListener {

    public JGraphSearchable(CoguiJGraph component) {
        super(component);
        // Lets a replaced graph model close any open search popup, whose indices referred to the
        // old cells.
        component.addPropertyChangeListener("model", this);
        installHighlightsRemover();
    }

    public void uninstallListeners() {
        super.uninstallListeners();
        // Removes the listener and the Escape binding added by the constructor; without this, the
        // graph keeps this searchable reachable.
        _component.removePropertyChangeListener("model", this);
        _component.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    protected void setSelectedIndex(int index, boolean incremental) {
        // `index` is a position in `getAllCells()`. An index outside the array, such as -1 when no
        // match is found, clears both the selection and the highlight.
        Object[] cells = ((CoguiJGraph) _component).getAllCells();
        if (index>=0 && index<cells.length) {
            DefaultGraphCell cell = (DefaultGraphCell) cells[index];
            // An incremental match is added to the current selection instead of replacing it, and
            // the flag is passed on to `_highlight`.
            if (incremental) {
                ((CoguiJGraph) _component).getSelectionModel().addSelectionCell(cell);
                ((CoguiJGraph) _component)._highlight(new DefaultGraphCell[] { cell }, Color.darkGray, true);
            }
            else {
                ((CoguiJGraph) _component).getSelectionModel().setSelectionCell(cell);
                ((CoguiJGraph) _component)._highlight(new DefaultGraphCell[] { cell }, Color.darkGray, false);
            }
            ((CoguiJGraph) _component).scrollCellToVisible(cell);
        }
        else {
            ((CoguiJGraph) _component).getSelectionModel().clearSelection();
            ((CoguiJGraph) _component)._unHighlight();
        }
    }

    protected int getSelectedIndex() {
        Object cell = ((CoguiJGraph) _component).getSelectionModel().getSelectionCell();
        Object[] cells = ((CoguiJGraph) _component).getAllCells();
        for (int i=0; i<cells.length; i++) {
            // Compared by identity. The result is -1 when nothing is selected or the selected
            // object is not among the cells.
            if (cells[i]==cell)
                return i;
        }
        return -1;
    }

    protected Object getElementAt(int index) {
        Object[] cells = ((CoguiJGraph) _component).getAllCells();
        // Any index at or past the array length yields null.
        if (index>=cells.length)
            return null;
        else
            return cells[index];
    }

    protected int getElementCount() {
        return ((CoguiJGraph) _component).getAllCells().length;
    }

    protected String convertElementToString(Object object) {
        // A null element becomes an empty string rather than causing an exception.
        if (object!=null)
            return object.toString();
        else
            return "";
    }
    
    
    protected boolean isActivateKey(KeyEvent e) {
        // On an editable graph, only a Ctrl+F key press starts a search, so other keys typed into
        // the graph are not taken as search input. A non-editable graph keeps JIDE's default
        // activation.
        if (_component instanceof CoguiJGraph && ((CoguiJGraph) _component).isEditable()) {
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F
                    && (InputEvent.CTRL_MASK & e.getModifiers()) != 0) {
                return true;
            } else {
                return false;
            }
        }
        else
            return super.isActivateKey(e);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("model".equals(evt.getPropertyName())) {
            hidePopup();
            fireSearchableEvent(new SearchableEvent(this, 3005));
        }
    }
    
    public void installHighlightsRemover() {
        AbstractAction highlightRemover = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ((CoguiJGraph) _component).unHighlight();
            }
        };
        // `WHEN_FOCUSED` means Escape clears highlights only while the graph itself has keyboard
        // focus.
        _component.registerKeyboardAction(highlightRemover, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
    }
}
