/*
 * Maps integer keys to column names such as Code or Color.
 */
package app.schema;

public abstract class ColumnNames {
    /**
     * Holds the keys 1 through 19 in ascending order.
     */
    public static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    /**
     * Only keys 1 through 7 have a name. Any other key reaches the default branch, where throw
     * null raises a NullPointerException.
     */
    public static final String columnName(int key) {
        String name;

        switch (key) {
            case 1:
                name = "Code";
                break;
            case 2:
                name = "OperationalStatusId";
                break;
            case 3:
                name = "Color";
                break;
            case 4:
                name = "Label";
                break;
            case 5:
                name = "Description";
                break;
            case 6:
                name = "DefaultFilter";
                break;
            case 7:
                name = "Allowed";
                break;
            default:
                throw null;

        }
        return name;
    }
}
