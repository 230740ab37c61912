/*
 * Stand-in for the game's native library libcocos2dcpp.so: implements PlatformSDK's natives by
 * recording each call with its arguments. Every call is printed through Java's System.out and
 * appended as one line to the Java system property "cocos2dcpp.calls",
 * e.g. "yqwOnLogin(true, u1, 123|abc)".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void record(JNIEnv *env, const char *call) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "cocos2dcpp.calls");
	jstring old = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
	const char *o = old ? (*env)->GetStringUTFChars(env, old, NULL) : NULL;
	size_t len = (o ? strlen(o) + 1 : 0) + strlen(call) + 1;
	char *all = malloc(len);
	snprintf(all, len, "%s%s%s", o ? o : "", o ? "\n" : "", call);
	if (o) (*env)->ReleaseStringUTFChars(env, old, o);
	(*env)->CallStaticObjectMethod(env, sys, set, key, (*env)->NewStringUTF(env, all));
	free(all);
	char line[64 + strlen(call)];
	snprintf(line, sizeof line, "cocos2dcpp: %s", call);
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));
}

/* a malloc'd copy of a Java string, "null" for null */
static char *text(JNIEnv *env, jstring s) {
	if (!s) return strdup("null");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return copy;
}

static const char *flag(jboolean b) {
	return b ? "true" : "false";
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_yqwb_PlatformSDK_yqwOnLogin(JNIEnv *env, jclass cls, jboolean success, jstring uid, jstring checkCode) {
	char *u = text(env, uid), *c = text(env, checkCode);
	size_t len = strlen(u) + strlen(c) + 32;
	char *call = malloc(len);
	snprintf(call, len, "yqwOnLogin(%s, %s, %s)", flag(success), u, c);
	record(env, call);
	free(call); free(u); free(c);
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_yqwb_PlatformSDK_yqwOnLogout(JNIEnv *env, jclass cls, jboolean success) {
	char call[32];
	snprintf(call, sizeof call, "yqwOnLogout(%s)", flag(success));
	record(env, call);
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_yqwb_PlatformSDK_yqwOnPay(JNIEnv *env, jclass cls, jboolean success, jstring message) {
	char *m = text(env, message);
	size_t len = strlen(m) + 32;
	char *call = malloc(len);
	snprintf(call, len, "yqwOnPay(%s, %s)", flag(success), m);
	record(env, call);
	free(call); free(m);
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_yqwb_PlatformSDK_onPayResult(JNIEnv *env, jclass cls, jint ret, jstring msg) {
	char *m = text(env, msg);
	size_t len = strlen(m) + 40;
	char *call = malloc(len);
	snprintf(call, len, "onPayResult(%d, %s)", (int)ret, m);
	record(env, call);
	free(call); free(m);
}

JNIEXPORT void JNICALL Java_com_zalvidor_shentu_yqwb_PlatformSDK_onExit(JNIEnv *env, jclass cls) {
	record(env, "onExit()");
}
