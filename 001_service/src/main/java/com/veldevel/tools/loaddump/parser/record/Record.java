package com.veldevel.tools.loaddump.parser.record;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One parsed record: its field values, unquoted, an empty field as "".
 */
@Getter
@AllArgsConstructor
public class Record {
    /**
     * May hold fewer values than the mapping expects; nothing pads missing fields.
     */
    private final List<String> values;
}
