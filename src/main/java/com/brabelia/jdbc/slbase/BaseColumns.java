package com.brabelia.jdbc.slbase;

/**
 * The columns of a result set, addressed 1-based.
 */
public class BaseColumns {
    /**
     * The array starts at 16 and doubles when full. For example, the 17th add grows it to 32.
     */
    private BaseColumn[] columns = new BaseColumn[16];
    private int count;

    public void add(BaseColumn column) {
        if (count == columns.length) {
            BaseColumn[] tmp = new BaseColumn[2 * count];
            System.arraycopy(columns, 0, tmp, 0, count);
            columns = tmp;
        }
        columns[count++] = column;
    }

    /**
     * Returns the number of columns. The callers pass 0, which is not used.
     */
    public int count(int kind) {
        return count;
    }

    public BaseColumn get(int column) {
        // Columns are numbered 1 to count. There is no range check here.
        return columns[column - 1];
    }

    /**
     * Returns the number of the first column with the label, ignoring case, or 0 if there is none.
     */
    public int find(String label) {
        for (int i = 0; i < count; i++) {
            // With duplicate labels the first match wins. A null label matches nothing and gives
            // 0.
            if (columns[i].columnLabel.equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        return 0;
    }
}
