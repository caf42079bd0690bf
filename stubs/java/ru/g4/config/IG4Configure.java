/*
 * Заменитель (stand-in): модуль, читающий свой конфиг (ru.g4.config).
 */
package ru.g4.config;

import java.io.File;

public interface IG4Configure {
	public String getG4SectionName();

	public void readG4Config(File configDir);
}
