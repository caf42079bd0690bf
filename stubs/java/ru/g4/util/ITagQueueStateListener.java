/*
 * Заменитель (stand-in): слушатель состояния очереди тегов (jrde).
 */
package ru.g4.util;

public interface ITagQueueStateListener {
}
