/*
 * Stand-in for libGameApp, the native game engine (SDL and the game), which is not part of this
 * project. It implements the native methods of org.libsdl.app.SDL and
 * com.t97.sdk.SdkManager.notifyPurchaseCompleted: each logs its name and arguments through
 * android.util.Log with the tag "GameApp". nativeInit, the engine's main, blocks until nativeQuit
 * and then returns 0; nativeGetHint returns null; the other int-returning methods return 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t quit_signal = PTHREAD_COND_INITIALIZER;
static int running = 0;
static int quit_requested = 0;

/* Log.i("GameApp", text), text formatted as printf does. */
static void log_call(JNIEnv *env, const char *format, ...)
{
    char text[512];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "GameApp");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* A Java string's UTF-8 characters, "null" for null; release with release_chars. */
static const char *get_chars(JNIEnv *env, jstring value)
{
    return value ? (*env)->GetStringUTFChars(env, value, NULL) : "null";
}

static void release_chars(JNIEnv *env, jstring value, const char *chars)
{
    if (value) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

#define SDL_METHOD(name) Java_org_libsdl_app_SDL_##name

JNIEXPORT jint JNICALL SDL_METHOD(nativeInit)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    running = 1;
    pthread_mutex_unlock(&lock);
    log_call(env, "nativeInit()");

    pthread_mutex_lock(&lock);
    while (!quit_requested) {
        pthread_cond_wait(&quit_signal, &lock);
    }
    quit_requested = 0;
    running = 0;
    pthread_mutex_unlock(&lock);
    log_call(env, "nativeInit() returns 0");
    return 0;
}

/* Ends a running nativeInit; with none running there is nothing to quit. */
JNIEXPORT void JNICALL SDL_METHOD(nativeQuit)(JNIEnv *env, jclass cls)
{
    log_call(env, "nativeQuit()");
    pthread_mutex_lock(&lock);
    if (running) {
        quit_requested = 1;
        pthread_cond_broadcast(&quit_signal);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL SDL_METHOD(nativeGetHint)(JNIEnv *env, jclass cls, jstring name)
{
    const char *chars = get_chars(env, name);
    log_call(env, "nativeGetHint(%s)", chars);
    release_chars(env, name, chars);
    return NULL;
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeDropFile)(JNIEnv *env, jclass cls, jstring filename)
{
    const char *chars = get_chars(env, filename);
    log_call(env, "onNativeDropFile(%s)", chars);
    release_chars(env, filename, chars);
}

JNIEXPORT jint JNICALL SDL_METHOD(nativeAddJoystick)(JNIEnv *env, jclass cls, jint device_id, jstring name,
    jint is_accelerometer, jint nbuttons, jint naxes, jint nhats, jint nballs)
{
    const char *chars = get_chars(env, name);
    log_call(env, "nativeAddJoystick(%d, %s, %d, %d, %d, %d, %d)",
        device_id, chars, is_accelerometer, nbuttons, naxes, nhats, nballs);
    release_chars(env, name, chars);
    return 0;
}

JNIEXPORT jint JNICALL SDL_METHOD(nativeRemoveJoystick)(JNIEnv *env, jclass cls, jint device_id)
{
    log_call(env, "nativeRemoveJoystick(%d)", device_id);
    return 0;
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeResize)(JNIEnv *env, jclass cls, jint x, jint y, jint format, jfloat rate)
{
    log_call(env, "onNativeResize(%d, %d, 0x%08x, %g)", x, y, format, rate);
}

JNIEXPORT jint JNICALL SDL_METHOD(onNativePadDown)(JNIEnv *env, jclass cls, jint device_id, jint keycode)
{
    log_call(env, "onNativePadDown(%d, %d)", device_id, keycode);
    return 0;
}

JNIEXPORT jint JNICALL SDL_METHOD(onNativePadUp)(JNIEnv *env, jclass cls, jint device_id, jint keycode)
{
    log_call(env, "onNativePadUp(%d, %d)", device_id, keycode);
    return 0;
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeKeyDown)(JNIEnv *env, jclass cls, jint keycode)
{
    log_call(env, "onNativeKeyDown(%d)", keycode);
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeKeyUp)(JNIEnv *env, jclass cls, jint keycode)
{
    log_call(env, "onNativeKeyUp(%d)", keycode);
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeKeyboardFocusLost)(JNIEnv *env, jclass cls)
{
    log_call(env, "onNativeKeyboardFocusLost()");
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeMouse)(JNIEnv *env, jclass cls, jint button, jint action, jfloat x, jfloat y)
{
    log_call(env, "onNativeMouse(%d, %d, %g, %g)", button, action, x, y);
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeTouch)(JNIEnv *env, jclass cls, jint touch_device_id,
    jint pointer_finger_id, jint action, jfloat x, jfloat y, jfloat p)
{
    log_call(env, "onNativeTouch(%d, %d, %d, %g, %g, %g)", touch_device_id, pointer_finger_id, action, x, y, p);
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeAccel)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    log_call(env, "onNativeAccel(%g, %g, %g)", x, y, z);
}

JNIEXPORT void JNICALL SDL_METHOD(nativeLowMemory)(JNIEnv *env, jclass cls)
{
    log_call(env, "nativeLowMemory()");
}

JNIEXPORT void JNICALL SDL_METHOD(nativePause)(JNIEnv *env, jclass cls)
{
    log_call(env, "nativePause()");
}

JNIEXPORT void JNICALL SDL_METHOD(nativeResume)(JNIEnv *env, jclass cls)
{
    log_call(env, "nativeResume()");
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeSurfaceChanged)(JNIEnv *env, jclass cls)
{
    log_call(env, "onNativeSurfaceChanged()");
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeSurfaceDestroyed)(JNIEnv *env, jclass cls)
{
    log_call(env, "onNativeSurfaceDestroyed()");
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeJoy)(JNIEnv *env, jclass cls, jint device_id, jint axis, jfloat value)
{
    log_call(env, "onNativeJoy(%d, %d, %g)", device_id, axis, value);
}

JNIEXPORT void JNICALL SDL_METHOD(onNativeHat)(JNIEnv *env, jclass cls, jint device_id, jint hat_id, jint x, jint y)
{
    log_call(env, "onNativeHat(%d, %d, %d, %d)", device_id, hat_id, x, y);
}

JNIEXPORT void JNICALL Java_com_t97_sdk_SdkManager_notifyPurchaseCompleted(JNIEnv *env, jclass cls,
    jstring account, jstring order_id)
{
    const char *account_chars = get_chars(env, account);
    const char *order_chars = get_chars(env, order_id);
    log_call(env, "notifyPurchaseCompleted(%s, %s)", account_chars, order_chars);
    release_chars(env, order_id, order_chars);
    release_chars(env, account, account_chars);
}
