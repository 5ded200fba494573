/*
 * nativeSz: the natives of com.elratia.common.core.util.NativeSz: the field accessors, the
 * library's version and this machine's hardware identifier.
 *
 * Each function reads or writes one instance field of an object, given the field's
 * java.lang.reflect.Field.  JNI does not check Java access rules, so private, protected and
 * final fields are reached as well; that is what NativeSz needs to copy an object's fields to
 * and from a stream.
 *
 * Built by the Maven build with:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libnativeSz.so 001_elratia/src/main/c/nativeSz.c
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

/* The library's version: the product release it ships with (R13). */
#define NATIVE_SZ_VERSION 13

/* Turns the reflected field into a field ID; throws NullPointerException and returns NULL when
   the field or the object is missing. */
static jfieldID fieldId(JNIEnv *env, jobject field, jobject obj)
{
    if (field == NULL || obj == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL) {
            (*env)->ThrowNew(env, npe, field == NULL ? "The field is null." : "The object is null.");
        }
        return NULL;
    }
    return (*env)->FromReflectedField(env, field);
}

#define ACCESSORS(Name, JType)                                                                  \
JNIEXPORT JType JNICALL Java_com_elratia_common_core_util_NativeSz_get##Name##Field            \
    (JNIEnv *env, jclass cls, jobject field, jobject obj)                                       \
{                                                                                               \
    jfieldID id = fieldId(env, field, obj);                                                     \
    (void) cls;                                                                                 \
    if (id == NULL) {                                                                           \
        return (JType) 0;                                                                       \
    }                                                                                           \
    return (*env)->Get##Name##Field(env, obj, id);                                              \
}                                                                                               \
                                                                                                \
JNIEXPORT void JNICALL Java_com_elratia_common_core_util_NativeSz_set##Name##Field             \
    (JNIEnv *env, jclass cls, jobject field, jobject obj, JType value)                          \
{                                                                                               \
    jfieldID id = fieldId(env, field, obj);                                                     \
    (void) cls;                                                                                 \
    if (id != NULL) {                                                                           \
        (*env)->Set##Name##Field(env, obj, id, value);                                          \
    }                                                                                           \
}

ACCESSORS(Boolean, jboolean)
ACCESSORS(Byte, jbyte)
ACCESSORS(Short, jshort)
ACCESSORS(Char, jchar)
ACCESSORS(Int, jint)
ACCESSORS(Long, jlong)
ACCESSORS(Float, jfloat)
ACCESSORS(Double, jdouble)
ACCESSORS(Object, jobject)

JNIEXPORT jint JNICALL Java_com_elratia_common_core_util_NativeSz_getNativeVersion
    (JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
    return NATIVE_SZ_VERSION;
}

/* This machine's hardware identifier, read from the system: its machine id (systemd, else D-Bus)
   or its DMI product UUID, else its host id from gethostid() in hex; without a line end. */
JNIEXPORT jstring JNICALL Java_com_elratia_common_core_util_NativeSz_getStreamVersion
    (JNIEnv *env, jclass cls)
{
    static const char *files[] = {
        "/etc/machine-id", "/var/lib/dbus/machine-id", "/sys/class/dmi/id/product_uuid"
    };
    char id[128];
    size_t i;
    (void) cls;

    for (i = 0; i < sizeof(files) / sizeof(files[0]); i++) {
        FILE *f = fopen(files[i], "r");
        if (f != NULL) {
            char *line = fgets(id, sizeof(id), f);
            fclose(f);
            if (line != NULL) {
                id[strcspn(id, " \t\r\n")] = '\0';
                if (id[0] != '\0') {
                    return (*env)->NewStringUTF(env, id);
                }
            }
        }
    }
    snprintf(id, sizeof(id), "%08lx", (unsigned long) (unsigned int) gethostid());
    return (*env)->NewStringUTF(env, id);
}
