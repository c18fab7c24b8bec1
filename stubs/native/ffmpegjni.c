/*
 * Stand-in for Vitamio's ffmpeg native libraries, which FFmpegNativeHelper loads from the data
 * directory's libs/. Built twice by the build (pom.xml, gcc with the JDK's JNI headers):
 * - libffmpeg.so: ffmpeg_main, which runs Debian's ffmpeg program with the given command line
 *   (argv[0] is "ffmpeg") and gives its exit code;
 * - libffmpegjni.so (FFMPEG_JNI defined): the JNI entry point FFmpegNativeHelper.ffmpegRun,
 *   which hands its Java arguments to ffmpeg_main in libffmpeg.so. Vitamio's ffmpeg took the pan
 *   filter's older form, its channels ':'-separated ("pan=stereo:c0<c0+c2:c1<c1+c3"); Debian's
 *   takes only '|' there, so ffmpegRun writes the separators of a pan filter's arguments as '|'.
 * The program's standard input is /dev/null, so ffmpeg never waits for an answer.
 */
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <fcntl.h>
#include <spawn.h>
#include <sys/wait.h>

int ffmpeg_main(int argc, char **argv);

#ifndef FFMPEG_JNI

extern char **environ;

int ffmpeg_main(int argc, char **argv)
{
	posix_spawn_file_actions_t actions;
	pid_t pid;
	int status;
	char **args = calloc(argc + 1, sizeof(char *));
	int i;

	for (i = 0; i < argc; i++)
		args[i] = argv[i];
	args[0] = "ffmpeg";
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
	if (posix_spawnp(&pid, "ffmpeg", &actions, NULL, args, environ) != 0) {
		posix_spawn_file_actions_destroy(&actions);
		free(args);
		return 127;
	}
	posix_spawn_file_actions_destroy(&actions);
	free(args);
	while (waitpid(pid, &status, 0) < 0) {
		if (errno != EINTR)
			return 127;
	}
	return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

#else

#include <jni.h>

/* In each "pan=" filter of arg, up to the filter's end (',' ';' '[' or the end), ':' becomes '|'. */
static void pan_separators(char *arg)
{
	char *p = arg;

	while ((p = strstr(p, "pan=")) != NULL) {
		for (p += 4; *p && !strchr(",;[", *p); p++) {
			if (*p == ':')
				*p = '|';
		}
	}
}

JNIEXPORT jint JNICALL Java_io_vov_vitamio_FFmpegNativeHelper_ffmpegRun(JNIEnv *env, jobject thiz, jint argc, jobjectArray argv)
{
	char **args = calloc(argc + 1, sizeof(char *));
	int i, ret;

	for (i = 0; i < argc; i++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		args[i] = strdup(chars);
		pan_separators(args[i]);
		(*env)->ReleaseStringUTFChars(env, s, chars);
		(*env)->DeleteLocalRef(env, s);
	}
	ret = ffmpeg_main(argc, args);
	for (i = 0; i < argc; i++)
		free(args[i]);
	free(args);
	return ret;
}

#endif
