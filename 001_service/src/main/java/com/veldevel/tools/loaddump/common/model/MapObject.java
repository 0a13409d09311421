package com.veldevel.tools.loaddump.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Maps one CSV column to a table column: the table column's position and the CSV column's index.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MapObject {
    /**
     * Only its order matters: the insert lists columns sorted by it.
     */
    private int destPosition;
    private int sourceCsvIndex;
}
