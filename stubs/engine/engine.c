/*
 * Stand-in for the game's native engine, which is not rebuilt here. Each native method that the
 * Java side declares logs its name and arguments through android.util.Log under the tag "RSEngine",
 * so a run shows what the engine received.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "RSEngine"), (*env)->NewStringUTF(env, msg));
}

/* Logs name(arg, ...) for n string arguments, with more text after them. */
static void sayStrings(JNIEnv *env, const char *name, int n, const jstring *args, const char *more)
{
    char msg[2048];
    size_t len = snprintf(msg, sizeof msg, "%s(", name);
    for (int k = 0; k < n && len < sizeof msg; k++)
    {
        const char *s = args[k] ? (*env)->GetStringUTFChars(env, args[k], NULL) : NULL;
        len += snprintf(msg + len, sizeof msg - len, "%s%s", k ? ", " : "", s ? s : "null");
        if (s)
            (*env)->ReleaseStringUTFChars(env, args[k], s);
    }
    if (len < sizeof msg)
        snprintf(msg + len, sizeof msg - len, "%s)", more);
    say(env, msg);
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_lanmenix_adelantado4_Adelantado_##name
#define SAY0(name) NATIVE(name)(JNIEnv *env, jobject self) { sayStrings(env, #name, 0, NULL, ""); }
#define SAY1(name) NATIVE(name)(JNIEnv *env, jobject self, jstring a) { sayStrings(env, #name, 1, &a, ""); }
#define SAY2(name) NATIVE(name)(JNIEnv *env, jobject self, jstring a, jstring b) \
    { jstring args[] = {a, b}; sayStrings(env, #name, 2, args, ""); }

NATIVE(nativeOnReceiveReward)(JNIEnv *env, jclass cls, jint type, jint amount)
{
    char msg[64];
    snprintf(msg, sizeof msg, "nativeOnReceiveReward(%d, %d)", type, amount);
    say(env, msg);
}

SAY1(onPurchaseSucceded)
SAY1(onPurchaseRestored)
SAY1(onPurchaseCancelled)
SAY2(onPurchaseFailed)
SAY1(onPurchaseConsumed)
SAY0(onRestorePurchasesFinished)
SAY1(onRestorePurchasesFailed)
SAY0(onAvailableProductsBegin)
SAY1(onInvalidProduct)
SAY0(onAvailableProductsEnd)
SAY2(onAvailableProductsFailed)

NATIVE(onAvailableProduct)(JNIEnv *env, jobject self, jstring id, jstring title, jstring description,
                           jstring price, jfloat priceValue)
{
    jstring args[] = {id, title, description, price};
    char more[32];
    snprintf(more, sizeof more, ", %g", priceValue);
    sayStrings(env, "onAvailableProduct", 4, args, more);
}
