package com.veldevel.tools.loaddump.common.enums;

/**
 * Kind of database object a load works on.
 */
public enum ObjectType {
    /**
     * The whitelist key LoadClient reads; the tables listed under it are the ones loaded.
     */
    TABLE
}
