/*
 * Turns clicks on a table header into clicks on the icon button that serves as that column's
 * header renderer, but only for buttons registered with addHeaderButton.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.JTableHeader;

/**
 * Clicks a header's icon button when the user clicks its column header.
 */
public final class HeaderMouseHandler extends MouseAdapter {

    private JTableHeader header;

    private List buttons = new ArrayList();

    public HeaderMouseHandler(JTableHeader header) {
        this.header = header;
    }

    public final void addHeaderButton(HeaderIconButton button) {
        buttons.add(button);
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        int column = header.columnAtPoint(event.getPoint());
        // columnAtPoint returns -1 outside every column, so such clicks are ignored.
        if (column >= 0) {
            Object renderer = header.getColumnModel().getColumn(column).getHeaderRenderer();
            // Other renderers are skipped; doClick(0) fires the button's action without a pressed
            // delay.
            if (buttons.contains(renderer)) {
                ((HeaderIconButton) renderer).doClick(0);
            }
        }
    }
}
