package ru.g4.energy.desc;

/**
 * Параметр, значение которого пишется в тег типа Boolean
 */
public class BooleanParameter extends BaseParameter {
}
