/*
 * Stand-in for the host display code of the host runtime's native "awt" library: the scale factor
 * is the user-interface scale read from the system property sun.java2d.uiScale, 1 when unset.
 * Load it with -agentpath:<absolute path>; HotSpot then finds the native method here.
 */
#include <stdlib.h>
#include <jni.h>

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	return JNI_OK;
}

JNIEXPORT jfloat JNICALL Java_apple_awt_RuntimeOptions_getScaleFactorNative(JNIEnv *env, jclass cls) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "sun.java2d.uiScale"));
	float factor = 1;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		factor = strtof(chars, NULL);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
	return factor;
}
