/*
 * Заменитель (stand-in): аннотация компоновки модулей микросервера G4 (itaka2); поле заполняет хост по роли.
 */
package ru.g4.itaka2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ComposeMember {
	/** роль модуля, который подставляется в поле */
	String value();
}
