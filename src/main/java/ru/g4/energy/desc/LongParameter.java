package ru.g4.energy.desc;

/**
 * Параметр, значение которого пишется в тег типа Long
 */
public class LongParameter extends BaseParameter {
}
