/*
 * A group request is either waiting to run or already performed.
 */
package ru.g4.energy.desc;

public enum RequestStatus {
	WAIT,
	PERFORMED
}
