/*
 * Stand-in for the camera, a device that can't be had here: the JNI library "Capture" that
 * dorvilix.media.VideoImageRetriever loads. Each capture() returns a new dorvilix.media.RawImage
 * whose 64x64 grey values are computed at that call: a diagonal gradient that moves on by one
 * step per call. Build it with stubs/capture/build.
 */
#include <jni.h>

static int frame = 0;

JNIEXPORT jobject JNICALL Java_dorvilix_media_VideoImageRetriever_capture(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->FindClass(env, "dorvilix/media/RawImage");
	jobject image = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	jbyteArray raw = (*env)->GetObjectField(env, image, (*env)->GetFieldID(env, cls, "imageraw", "[B"));
	jbyte grey[4096];
	int x, y;

	for (y = 0; y < 64; y++)
		for (x = 0; x < 64; x++)
			grey[y * 64 + x] = (jbyte)((x + y) * 2 + frame * 8);
	(*env)->SetByteArrayRegion(env, raw, 0, 4096, grey);
	frame++;
	return image;
}
