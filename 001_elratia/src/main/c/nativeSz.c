/*
 * nativeSz: the field accessors of com.elratia.common.core.util.NativeSz.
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
