/*
 * Converts one Row into a value of type T; may throw.
 */
package com.veldevel.tools.migrator.core.translater;

import com.veldevel.tools.migrator.core.data.Row;

public interface Translator <T>{
	
	T translate(Row row) throws Exception;

}
