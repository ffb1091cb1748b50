/*
 * Stand-in for the native PDF engine, which can't be had here: the JNI library that the Java
 * classes load. It holds no PDF code. At load time it asks the Java engine of stubs/java
 * (com.bririzo.engine.Engine) for the native methods it implements, and registers for each one a
 * libffi closure that boxes the arguments, calls Engine.dispatch and unboxes the result.
 * A native method the engine does not implement is not registered, so calling it throws
 * UnsatisfiedLinkError. An exception thrown in Java stays pending and surfaces in the caller.
 */
#include <jni.h>
#include <ffi.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint index;
    char ret;          /* descriptor char of the return type */
    int argc;          /* Java arguments, after JNIEnv* and this/class */
    char *args;        /* descriptor chars of the arguments: Z B C S I J F D L */
    ffi_cif cif;
    ffi_type **types;
} Native;

static jclass engine, object_class;
static jmethodID dispatch;
static jclass box[128];
static jmethodID box_of[128], unbox[128];

static ffi_type *ffi_of(char c) {
    switch (c) {
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

static void handler(ffi_cif *cif, void *ret, void **argv, void *data) {
    Native *n = data;
    JNIEnv *env = *(JNIEnv **) argv[0];
    jobject self = *(jobject *) argv[1];
    (void) cif;
    /* The object the native is called on (its class for a static native), then the arguments. */
    jobjectArray args = (*env)->NewObjectArray(env, n->argc + 1, object_class, NULL);
    if (args) (*env)->SetObjectArrayElement(env, args, 0, self);
    for (int i = 0; args && i < n->argc; i++) {
        void *p = argv[i + 2];
        char c = n->args[i];
        jobject o = NULL;
        jvalue v;
        switch (c) {
        case 'Z': v.z = *(jboolean *) p; break;
        case 'B': v.b = *(jbyte *) p; break;
        case 'C': v.c = *(jchar *) p; break;
        case 'S': v.s = *(jshort *) p; break;
        case 'I': v.i = *(jint *) p; break;
        case 'J': v.j = *(jlong *) p; break;
        case 'F': v.f = *(jfloat *) p; break;
        case 'D': v.d = *(jdouble *) p; break;
        default: o = *(jobject *) p; break;
        }
        if (c != 'L') {
            o = (*env)->CallStaticObjectMethodA(env, box[(int) c], box_of[(int) c], &v);
        }
        (*env)->SetObjectArrayElement(env, args, i + 1, o);
        if (c != 'L' && o) {
            (*env)->DeleteLocalRef(env, o);
        }
    }
    jobject result = NULL;
    if (!(*env)->ExceptionCheck(env)) {
        result = (*env)->CallStaticObjectMethod(env, engine, dispatch, n->index, args);
    }
    int failed = (*env)->ExceptionCheck(env) || (n->ret != 'L' && n->ret != 'V' && !result);
    switch (n->ret) {
    case 'V': break;
    case 'L': *(jobject *) ret = failed ? NULL : result; break;
    case 'F': *(jfloat *) ret = failed ? 0 : (*env)->CallFloatMethod(env, result, unbox['F']); break;
    case 'D': *(jdouble *) ret = failed ? 0 : (*env)->CallDoubleMethod(env, result, unbox['D']); break;
    case 'J': *(jlong *) ret = failed ? 0 : (*env)->CallLongMethod(env, result, unbox['J']); break;
    case 'Z': *(ffi_arg *) ret = failed ? 0 : (*env)->CallBooleanMethod(env, result, unbox['Z']); break;
    case 'B': *(ffi_sarg *) ret = failed ? 0 : (*env)->CallByteMethod(env, result, unbox['B']); break;
    case 'C': *(ffi_arg *) ret = failed ? 0 : (*env)->CallCharMethod(env, result, unbox['C']); break;
    case 'S': *(ffi_sarg *) ret = failed ? 0 : (*env)->CallShortMethod(env, result, unbox['S']); break;
    default: *(ffi_sarg *) ret = failed ? 0 : (*env)->CallIntMethod(env, result, unbox['I']); break;
    }
    if (n->ret != 'L' && result) {
        (*env)->DeleteLocalRef(env, result);
    }
    (*env)->DeleteLocalRef(env, args);
}

/* Reads one type of a JNI descriptor at *s, returns its char and moves *s past it. */
static char next_type(const char **s) {
    char c = **s;
    if (c == '[') {
        while (**s == '[') (*s)++;
        if (**s == 'L') *s = strchr(*s, ';');
        (*s)++;
        return 'L';
    }
    if (c == 'L') *s = strchr(*s, ';');
    (*s)++;
    return c;
}

static int init_boxes(JNIEnv *env) {
    static const char *names[] = {"Z", "java/lang/Boolean", "B", "java/lang/Byte", "C", "java/lang/Character",
        "S", "java/lang/Short", "I", "java/lang/Integer", "J", "java/lang/Long", "F", "java/lang/Float",
        "D", "java/lang/Double"};
    static const char *unboxers[] = {"booleanValue", "byteValue", "charValue", "shortValue", "intValue",
        "longValue", "floatValue", "doubleValue"};
    char sig[64];
    for (int i = 0; i < 8; i++) {
        char c = names[2 * i][0];
        jclass cls = (*env)->FindClass(env, names[2 * i + 1]);
        if (!cls) return 0;
        box[(int) c] = (*env)->NewGlobalRef(env, cls);
        snprintf(sig, sizeof sig, "(%c)L%s;", c, names[2 * i + 1]);
        box_of[(int) c] = (*env)->GetStaticMethodID(env, cls, "valueOf", sig);
        snprintf(sig, sizeof sig, "()%c", c);
        unbox[(int) c] = (*env)->GetMethodID(env, cls, unboxers[i], sig);
        if (!box_of[(int) c] || !unbox[(int) c]) return 0;
    }
    return 1;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK || !init_boxes(env)) {
        return JNI_ERR;
    }
    jclass cls = (*env)->FindClass(env, "com/bririzo/engine/Engine");
    if (!cls) return JNI_ERR;
    engine = (*env)->NewGlobalRef(env, cls);
    object_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    dispatch = (*env)->GetStaticMethodID(env, engine, "dispatch",
                                         "(I[Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID natives = (*env)->GetStaticMethodID(env, engine, "natives", "()[Ljava/lang/Object;");
    if (!dispatch || !natives) return JNI_ERR;
    /* Triples: the class, the method's name, its JNI descriptor. */
    jobjectArray list = (*env)->CallStaticObjectMethod(env, engine, natives);
    if (!list) return JNI_ERR;
    jsize count = (*env)->GetArrayLength(env, list) / 3;
    for (jsize k = 0; k < count; k++) {
        jclass target = (*env)->GetObjectArrayElement(env, list, 3 * k);
        jstring jname = (*env)->GetObjectArrayElement(env, list, 3 * k + 1);
        jstring jsig = (*env)->GetObjectArrayElement(env, list, 3 * k + 2);
        const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
        const char *sig = (*env)->GetStringUTFChars(env, jsig, NULL);

        Native *n = calloc(1, sizeof *n);
        n->index = k;
        n->args = calloc(strlen(sig) + 1, 1);
        const char *s = sig + 1;
        while (*s != ')') n->args[n->argc++] = next_type(&s);
        s++;
        n->ret = next_type(&s);
        n->types = calloc(n->argc + 2, sizeof *n->types);
        n->types[0] = &ffi_type_pointer;
        n->types[1] = &ffi_type_pointer;
        for (int i = 0; i < n->argc; i++) n->types[i + 2] = ffi_of(n->args[i]);

        void *code;
        ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        if (!closure
            || ffi_prep_cif(&n->cif, FFI_DEFAULT_ABI, n->argc + 2, ffi_of(n->ret), n->types) != FFI_OK
            || ffi_prep_closure_loc(closure, &n->cif, handler, n, code) != FFI_OK) {
            return JNI_ERR;
        }
        JNINativeMethod method = {(char *) name, (char *) sig, code};
        if ((*env)->RegisterNatives(env, target, &method, 1) != 0) {
            return JNI_ERR;
        }
        (*env)->ReleaseStringUTFChars(env, jname, name);
        (*env)->ReleaseStringUTFChars(env, jsig, sig);
        (*env)->DeleteLocalRef(env, target);
        (*env)->DeleteLocalRef(env, jname);
        (*env)->DeleteLocalRef(env, jsig);
    }
    return JNI_VERSION_1_8;
}
