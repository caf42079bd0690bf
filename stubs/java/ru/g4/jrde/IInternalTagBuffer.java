/*
 * Заменитель (stand-in): внутренний буфер тегов модуля хранилища jrde.
 */
package ru.g4.jrde;

public interface IInternalTagBuffer {
}
