/*
 * Stand-in for the game's native library libcocos2dcpp.so (the cocos2d-x game, not rebuilt here).
 * It holds the JNI functions of com.zentadex.cppbridge.cppbridge's native methods: each prints its
 * call on stderr, and setValue/getValue keep the game's values in a small table.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_VALUES 64

static char *keys[MAX_VALUES];
static char *values[MAX_VALUES];
static int count;

static int find(const char *key) {
	int i;
	for (i = 0; i < count; i++)
		if (strcmp(keys[i], key) == 0)
			return i;
	return -1;
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_doMusic(JNIEnv *env, jobject obj, jint state) {
	fprintf(stderr, "cocos2dcpp: doMusic(%d)\n", (int)state);
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_PayRusult(JNIEnv *env, jobject obj, jint payId, jint result) {
	fprintf(stderr, "cocos2dcpp: PayRusult(%d, %d)\n", (int)payId, (int)result);
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_gameOver(JNIEnv *env, jobject obj) {
	fprintf(stderr, "cocos2dcpp: gameOver()\n");
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_requestURL(JNIEnv *env, jobject obj) {
	fprintf(stderr, "cocos2dcpp: requestURL()\n");
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_setValue(JNIEnv *env, jobject obj, jstring jkey, jstring jvalue) {
	const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
	const char *value = (*env)->GetStringUTFChars(env, jvalue, NULL);
	int i = find(key);
	fprintf(stderr, "cocos2dcpp: setValue(%s, %s)\n", key, value);
	if (i < 0 && count < MAX_VALUES) {
		i = count++;
		keys[i] = strdup(key);
		values[i] = NULL;
	}
	if (i >= 0) {
		free(values[i]);
		values[i] = strdup(value);
	}
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	(*env)->ReleaseStringUTFChars(env, jvalue, value);
}

JNIEXPORT jstring JNICALL Java_com_zentadex_cppbridge_cppbridge_getValue(JNIEnv *env, jobject obj, jstring jkey) {
	const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
	int i = find(key);
	jstring value = (*env)->NewStringUTF(env, i < 0 ? "" : values[i]);
	fprintf(stderr, "cocos2dcpp: getValue(%s)\n", key);
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	return value;
}
