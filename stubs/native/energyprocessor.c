/*
 * Заменитель (stand-in): нативная библиотека драйверов счетчиков за EnergyProcessorWrapper.
 * Устройства здесь не опрашиваются: библиотека не обслуживает ни одного типа счетчика,
 * и каждый запрос, запись и синхронизация времени отвечают кодом
 * UNSUPPORTED_METER_TYPE, без значений и без обратных вызовов.
 */
#include <jni.h>
#include <stdio.h>

/* CommandResultCodes.UNSUPPORTED_METER_TYPE */
#define UNSUPPORTED_METER_TYPE 6

static void unsupported(JNIEnv *env, jobject result)
{
	jmethodID setResultCode = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, result), "setResultCode", "(I)V");
	(*env)->CallVoidMethod(env, result, setResultCode, UNSUPPORTED_METER_TYPE);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_syncTime(JNIEnv *env, jobject self,
		jobject meter, jlong time, jobject result)
{
	unsupported(env, result);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_requestParams(JNIEnv *env, jobject self,
		jobject meter, jobject params, jobject callback, jobject result)
{
	unsupported(env, result);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_requestArchive(JNIEnv *env, jobject self,
		jobject meter, jobject params, jlong start, jlong end, jobject callback, jobject result)
{
	unsupported(env, result);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_writeDiscreteParameter(JNIEnv *env,
		jobject self, jobject meter, jint number, jboolean value, jobject result)
{
	unsupported(env, result);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_writeLongParameter(JNIEnv *env,
		jobject self, jobject meter, jint number, jlong value, jobject result)
{
	unsupported(env, result);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_writeDoubleParameter(JNIEnv *env,
		jobject self, jobject meter, jint number, jdouble value, jobject result)
{
	unsupported(env, result);
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_getAvailableMeterTypes(JNIEnv *env,
		jobject self, jobject meterTypesList)
{
}

JNIEXPORT void JNICALL Java_ru_g4_energy_wrapper_EnergyProcessorWrapper_test(JNIEnv *env, jobject self)
{
	printf("energyprocessor: test\n");
	fflush(stdout);
}
