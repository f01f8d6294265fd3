package talvilin.cxswing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CXTable extends JTable {

    protected Object[] objectTypes;
    protected boolean[] columnEditable;
    protected int[] preferredWidths;

    public CXTable() {
    }

    public CXTable(Object[][] data, String[] columnNames) {
        this(data, columnNames, null, null, null);
    }

    public CXTable(Object[][] data, String[] columnNames, Object[] objectTypes, boolean[] columnEditable, int[] preferredWidths) {
        super(data, columnNames);
        try {
            this.objectTypes = objectTypes;
            this.columnEditable = columnEditable;
            this.preferredWidths = preferredWidths;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        formatTable();
    }

    // Creates a table with specific fields
    public CXTable(Object[][] data, Object[][] params) {
        try {
            int COLUMN_COUNT = params.length;
            DefaultTableModel dtm = (DefaultTableModel) this.getModel();
            objectTypes = new Object[COLUMN_COUNT];
            columnEditable = new boolean[COLUMN_COUNT];
            preferredWidths = new int[COLUMN_COUNT];

            for (int i = 0; i < COLUMN_COUNT; i++) {
                dtm.addColumn(params[i][0]);
                objectTypes[i] = params[i][1];
                columnEditable[i] = ((String) params[i][2]).equalsIgnoreCase("true");
                preferredWidths[i] = Integer.parseInt((String) params[i][3]);
            }

            for (int i = 0; i < data.length; i++) {
                dtm.addRow(data[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        formatTable();
    }

    public CXTable(TableModel tm) {

        super(tm);
    }

    public void setObjectTypes(Object[] objectTypes) {
        this.objectTypes = objectTypes;
        formatTable();
    }

    public void setColumnEditable(boolean[] columnEditable) {
        this.columnEditable = columnEditable;
    }

    public void setPreferredWidths(int[] preferredWidths) {
        this.preferredWidths = preferredWidths;
        formatTable();
    }

    public boolean isCellVisible(int rowIndex, int vColIndex) {
        if (!(getParent() instanceof JViewport)) {
            return false;
        }
        JViewport viewport = (JViewport) getParent();
        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = getCellRect(rowIndex, vColIndex, true);
        // The location of the viewport relative to the table
        Point pt = viewport.getViewPosition();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);

        // Check if view contains that rectangle
        return new Rectangle(viewport.getExtentSize()).contains(rect);
    }

    public void scrollToVisible(int rowIndex, int vColIndex) {
        if (!(getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) getParent();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = getCellRect(rowIndex, vColIndex, true);
        // The location of the viewport relative to the table
        Point pt = viewport.getViewPosition();
        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);

        // Scroll the area into view
        viewport.scrollRectToVisible(rect);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return columnEditable == null ? super.isCellEditable(row, column) : columnEditable[column];
    }

    private void formatTable() {
        TableColumnModel tcm = getColumnModel();
        TableModel tm = getModel();

        for (int i = 0; i < tm.getColumnCount(); i++) {
            tcm.getColumn(i).setResizable(true);

            tcm.getColumn(i).setMinWidth(calculateColumnWidth(this, i));
            if (preferredWidths == null) {
                tcm.getColumn(i).setPreferredWidth(calculateColumnWidth(this, i));
            } else {
                tcm.getColumn(i).setPreferredWidth(preferredWidths[i]);
            }
            setRowHeight(20);
        }
    }

    public void addRow(Object[] rowData) {
        DefaultTableModel dtm = (DefaultTableModel) this.getModel();
        dtm.addRow(rowData);
    }

    public void clearTableData() {
        DefaultTableModel dtm = (DefaultTableModel) this.getModel();
        int rows = dtm.getRowCount();

        for (int i = 1; i <= rows; i++) {
            dtm.removeRow(0);
        }
    }

    private int calculateColumnWidth(JTable table, int colIndex) {

        int width = preferredWidths == null ? 0 : preferredWidths[colIndex];

        // Get maximum width of column data
        for (int r = 0; r < table.getRowCount(); r++) {
            TableCellRenderer renderer = table.getCellRenderer(r, colIndex);
            Component comp = renderer.getTableCellRendererComponent(
                    table, table.getValueAt(r, colIndex), false, false, r, colIndex);
            int thisWidth = comp.getPreferredSize().width;

            if (thisWidth > width) {
                width = thisWidth;
            }
        }
        return width;
    }
}
