package ru.g4.energy.drivers.util.par;

/**
 * Параметр, получаемый из архива счетчика.
 */
public class ArchiveParameter extends DriverParameter {
}
