/*
 * Заменитель (stand-in): нативная библиотека драйверов счетчиков за EnergyProcessorWrapper.
 * Устройства здесь не опрашиваются; библиотека реализует только test().
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_test(JNIEnv *env, jobject self)
{
	printf("energyprocessor: test\n");
	fflush(stdout);
}
