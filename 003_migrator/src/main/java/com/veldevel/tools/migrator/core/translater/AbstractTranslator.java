/*
 * Gives translators a default translate that ignores the row and returns null.
 */
package com.veldevel.tools.migrator.core.translater;

import com.veldevel.tools.migrator.core.data.Row;

public abstract class AbstractTranslator<T> implements Translator<T> {

	@Override
	public T translate(Row row) throws Exception {
		return null;
	}

}
