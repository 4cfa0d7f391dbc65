/*
 * Stand-in for the app's native core (the runtime host's library, not in the repo): binds
 * KeyStoreBridge.nativeInit, which keeps a global reference to the class, as the core does to
 * call back into it later.
 */
#include <jni.h>

static jclass keystore_bridge_class;

JNIEXPORT void JNICALL
Java_app_openmatch_pc_KeyStoreBridge_nativeInit(JNIEnv *env, jclass unused, jclass cls)
{
    (void) unused;
    if (keystore_bridge_class != NULL) {
        (*env)->DeleteGlobalRef(env, keystore_bridge_class);
    }
    keystore_bridge_class = (jclass) (*env)->NewGlobalRef(env, cls);
}
