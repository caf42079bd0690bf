/*
 * Заменитель (stand-in): слушатель доставки тегов хранилища jrde.
 */
package ru.g4.jrde;

public interface ITagDeliveryListener {
}
