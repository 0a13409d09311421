package com.veldevel.partition.metadata.desc;

import com.veldevel.partition.calculator.enums.ObObjType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The typed values of one range bound, one list value or one row's key, compared value by value.
 */
public class ObPartItem implements Comparable<ObPartItem> {

    private final List<ObObject> values;

    /**
     * The partition a subpartition bound or value belongs to; not part of equality.
     */
    private Long firstPartId;

    public ObPartItem(List<ObObject> values) {
        this.values = values;
    }

    /**
     * One object per value, of the type at its position and in the collation of the column there;
     * positions past the columns take the default column.
     */
    public static ObPartItem getObPartItem(List<ObPartColumn> partColumns, List<ObObjType> types, List<Object> values) {
        List<ObObject> objects = new ArrayList<>(values.size());
        for (int i = 0; i < values.size(); i++) {
            // With no column list, or past its end, a fresh default column supplies the collation.
            ObPartColumn column = partColumns != null && i < partColumns.size() ? partColumns.get(i) : new ObPartColumn();
            // types needs an entry for every value, or get throws IndexOutOfBoundsException.
            ObObject object = ObObject.convertToObObject(column, types.get(i), values.get(i));
            if (object != null) {
                object.setCollationType(column.getCollationType());
            }
            // A value that does not convert stays in the list as null.
            objects.add(object);
        }
        return new ObPartItem(objects);
    }

    public void setFirstPartId(Long firstPartId) {
        this.firstPartId = firstPartId;
    }

    @Override
    public int compareTo(ObPartItem o) {
        // Compares the common prefix, and on a tie the shorter item sorts first: (1) < (1, 5).
        for (int i = 0; i < Math.min(values.size(), o.values.size()); i++) {
            int cmp = values.get(i).compareTo(o.values.get(i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(values.size(), o.values.size());
    }

    @Override
    public boolean equals(Object o) {
        // firstPartId is left out, so a row key equals the stored item whatever its partition.
        // hashCode agrees with this.
        return o instanceof ObPartItem && Objects.equals(values, ((ObPartItem) o).values);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(values);
    }

    @Override
    public String toString() {
        return "ObPartItem [ values: " + values + ", firstPartId: " + firstPartId + " ]";
    }
}
