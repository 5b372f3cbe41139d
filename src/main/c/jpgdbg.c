/* Native part of jpgdbg: delivers the console's Ctrl-C to the debug engine. */
#include <jni.h>
#include <signal.h>
#include <sys/types.h>

JNIEXPORT void JNICALL Java_jpgdbg_sendInterrupt(JNIEnv *env, jobject obj, jlong pid)
{
	if (pid > 0)
		kill((pid_t) pid, SIGINT);
}
