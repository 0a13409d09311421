package com.veldevel.partition.calculator.enums;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Column collations by their MySQL collation id (the spare1 / part_key_collation_type column).
 * Each names the charset its text is encoded in and whether it ignores letter case.
 */
public enum ObCollationType {

    /**
     * Unknown collation ids fall back here, and their text is hashed as UTF-8 with letter case
     * kept.
     */
    CS_TYPE_INVALID(0, StandardCharsets.UTF_8, false),

    CS_TYPE_GBK_CHINESE_CI(28, Charset.forName("GBK"), true),

    CS_TYPE_UTF8MB4_GENERAL_CI(45, StandardCharsets.UTF_8, true),

    CS_TYPE_UTF8MB4_BIN(46, StandardCharsets.UTF_8, false),

    /**
     * UTF_16BE encodes big-endian with no byte-order mark, so "a" is two bytes, 0x00 0x61.
     */
    CS_TYPE_UTF16_GENERAL_CI(54, StandardCharsets.UTF_16BE, true),

    CS_TYPE_UTF16_BIN(55, StandardCharsets.UTF_16BE, false),

    /**
     * Binary text is hashed as its UTF-8 bytes, with letter case kept.
     */
    CS_TYPE_BINARY(63, StandardCharsets.UTF_8, false),

    CS_TYPE_GBK_BIN(87, Charset.forName("GBK"), false),

    CS_TYPE_UTF8MB4_UNICODE_CI(224, StandardCharsets.UTF_8, true),

    CS_TYPE_GB18030_CHINESE_CI(248, Charset.forName("GB18030"), true),

    CS_TYPE_GB18030_BIN(249, Charset.forName("GB18030"), false);

    private final long id;

    private final Charset charset;

    private final boolean caseInsensitive;

    ObCollationType(long id, Charset charset, boolean caseInsensitive) {
        this.id = id;
        this.charset = charset;
        this.caseInsensitive = caseInsensitive;
    }

    /**
     * Unknown ids (and null) give CS_TYPE_INVALID, which hashes the UTF-8 bytes as they are.
     */
    public static ObCollationType getObCollationType(Long id) {
        for (ObCollationType type : values()) {
            // The null check comes first because type.id == id unboxes the Long, and a null id
            // would otherwise throw NullPointerException.
            if (id != null && type.id == id) {
                return type;
            }
        }
        return CS_TYPE_INVALID;
    }

    public Charset getCharset() {
        return charset;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }
}
