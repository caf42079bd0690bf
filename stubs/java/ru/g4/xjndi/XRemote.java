/*
 * Заменитель (stand-in): удаленный объект службы имен XJNDI.
 */
package ru.g4.xjndi;

import java.rmi.Remote;

public interface XRemote extends Remote {
}
