/* Stands in for the game engine's native core (libxgame). It implements the native methods of
 * AxonSurfaceView and AxonSdkHelper and reports each call it receives with its arguments, as
 * "[engine] name(arg1, arg2)", on stdout and, when the Java system property "engine.log" is set,
 * at the end of the file it names. The engine's game logic is not written. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_SIZE 8192

/* Appends String.valueOf(aObject) to aLine. */
static void append_value(JNIEnv *env, char *aLine, jobject aObject)
{
    jclass aString = (*env)->FindClass(env, "java/lang/String");
    jmethodID aValueOf = (*env)->GetStaticMethodID(env, aString, "valueOf",
            "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring aText = (jstring) (*env)->CallStaticObjectMethod(env, aString, aValueOf, aObject);
    const char *aChars = (*env)->GetStringUTFChars(env, aText, NULL);
    strncat(aLine, aChars, LINE_SIZE - strlen(aLine) - 1);
    (*env)->ReleaseStringUTFChars(env, aText, aChars);
    (*env)->DeleteLocalRef(env, aText);
    (*env)->DeleteLocalRef(env, aString);
}

/* Prints the line and appends it to the file named by System.getProperty("engine.log"). */
static void report(JNIEnv *env, const char *aLine)
{
    printf("%s\n", aLine);
    fflush(stdout);

    jclass aSystem = (*env)->FindClass(env, "java/lang/System");
    jmethodID aGetProperty = (*env)->GetStaticMethodID(env, aSystem, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring aKey = (*env)->NewStringUTF(env, "engine.log");
    jstring aPath = (jstring) (*env)->CallStaticObjectMethod(env, aSystem, aGetProperty, aKey);
    if (aPath != NULL) {
        const char *aChars = (*env)->GetStringUTFChars(env, aPath, NULL);
        FILE *aFile = fopen(aChars, "a");
        if (aFile != NULL) {
            fprintf(aFile, "%s\n", aLine);
            fclose(aFile);
        }
        (*env)->ReleaseStringUTFChars(env, aPath, aChars);
        (*env)->DeleteLocalRef(env, aPath);
    }
    (*env)->DeleteLocalRef(env, aKey);
    (*env)->DeleteLocalRef(env, aSystem);
}

/* Reports a call with up to two object arguments (NULL when absent). */
static void report_call(JNIEnv *env, const char *aName, int aCount, jobject aFirst, jobject aSecond)
{
    char aLine[LINE_SIZE];
    snprintf(aLine, sizeof aLine, "[engine] %s(", aName);
    if (aCount > 0) {
        append_value(env, aLine, aFirst);
    }
    if (aCount > 1) {
        strncat(aLine, ", ", LINE_SIZE - strlen(aLine) - 1);
        append_value(env, aLine, aSecond);
    }
    strncat(aLine, ")", LINE_SIZE - strlen(aLine) - 1);
    report(env, aLine);
}

/* com.garneto.axonlib.base.AxonSurfaceView */

JNIEXPORT void JNICALL Java_com_garneto_axonlib_base_AxonSurfaceView_nativeSupportES3(
        JNIEnv *env, jclass aClass, jboolean aSupport)
{
    char aLine[LINE_SIZE];
    snprintf(aLine, sizeof aLine, "[engine] nativeSupportES3(%s)", aSupport ? "true" : "false");
    report(env, aLine);
}

JNIEXPORT void JNICALL Java_com_garneto_axonlib_base_AxonSurfaceView_nativeInitAssetManager(
        JNIEnv *env, jclass aClass, jobject aAssetManager)
{
    report_call(env, "nativeInitAssetManager", 1, aAssetManager, NULL);
}

JNIEXPORT void JNICALL Java_com_garneto_axonlib_base_AxonSurfaceView_nativeOnBackPress(
        JNIEnv *env, jclass aClass)
{
    report_call(env, "nativeOnBackPress", 0, NULL, NULL);
}

/* com.garneto.axonlib.sdk.AxonSdkHelper */

JNIEXPORT void JNICALL Java_com_garneto_axonlib_sdk_AxonSdkHelper_sdkCallback_1nativeInitSuccess(
        JNIEnv *env, jclass aClass, jstring aSdkInfo)
{
    report_call(env, "nativeInitSuccess", 1, aSdkInfo, NULL);
}

JNIEXPORT void JNICALL Java_com_garneto_axonlib_sdk_AxonSdkHelper_sdkCallback_1nativeInitFail(
        JNIEnv *env, jclass aClass)
{
    report_call(env, "nativeInitFail", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_garneto_axonlib_sdk_AxonSdkHelper_sdkCallback_1nativeLoginSuccess(
        JNIEnv *env, jclass aClass, jstring aToken, jstring aUserInfo)
{
    report_call(env, "nativeLoginSuccess", 2, aToken, aUserInfo);
}

JNIEXPORT void JNICALL Java_com_garneto_axonlib_sdk_AxonSdkHelper_sdkCallback_1nativePaySuccess(
        JNIEnv *env, jclass aClass)
{
    report_call(env, "nativePaySuccess", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_garneto_axonlib_sdk_AxonSdkHelper_sdkCallback_1nativePayFail(
        JNIEnv *env, jclass aClass)
{
    report_call(env, "nativePayFail", 0, NULL, NULL);
}
