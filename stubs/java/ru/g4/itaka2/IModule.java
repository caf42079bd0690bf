/*
 * Заменитель (stand-in): модуль микросервера G4 (itaka2).
 */
package ru.g4.itaka2;

public interface IModule {
	public String getRole();

	public void setRole(String role);
}
