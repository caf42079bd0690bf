package ru.g4.energy.desc;

/**
 * Параметр, значение которого пишется в тег типа String
 */
public class StringParameter extends BaseParameter {
}
