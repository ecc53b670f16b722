/*
 * Stand-in for libIPS.so, the office document renderer behind com.calterex.IPSPreview.IPS
 * (System.loadLibrary("IPS")). The Android binary can't load here; this plain stand-in renders
 * nothing: runIPS writes placeholder page images (white A4-shaped PNGs with a grey band) named
 * <n>.png into the settings' output folder, one page per 64 KB of input (1..20, or the -N<a>:<b>
 * range), and sets the page counts, output path and run mode that IPSProcess reads. A PDF or PS
 * output request (format 1 or 3) also gets a placeholder document file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include "page_png.h"

static jobject get_obj(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	return id ? (*env)->GetObjectField(env, o, id) : NULL;
}

static void set_static_int(JNIEnv *env, jclass c, const char *name, int v)
{
	(*env)->SetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, name, "I"), v);
}

JNIEXPORT jint JNICALL Java_com_calterex_IPSPreview_IPS_runIPS(JNIEnv *env, jobject self, jobjectArray argv)
{
	jobject state = get_obj(env, self, "ipsProcessState", "Lcom/calterex/IPSPreview/IPSProcessState;");
	jobject settings, runMode;
	jstring jin, jdir;
	jclass stateClass = (*env)->FindClass(env, "com/calterex/IPSPreview/IPSProcessState");
	jclass modeClass = (*env)->FindClass(env, "com/calterex/IPSPreview/IPSRunMode");
	jfieldID cancelId, formatId;
	const char *in = NULL, *dir;
	int pages = 1, first = 1, last, i, format;
	char path[4096];
	struct stat st;

	if (!state)
		return 1;
	settings = get_obj(env, state, "settings", "Lcom/calterex/IPSPreview/IPSSettings;");
	runMode = get_obj(env, state, "ipsRunMode", "Lcom/calterex/IPSPreview/IPSRunMode;");
	jin = (jstring) get_obj(env, self, "inputFile", "Ljava/lang/String;");
	if (!settings)
		return 1;
	jdir = (jstring) get_obj(env, settings, "outputFileDirectory", "Ljava/lang/String;");
	formatId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, settings), "outputFileFormat", "I");
	format = formatId ? (*env)->GetIntField(env, settings, formatId) : 0;
	cancelId = (*env)->GetFieldID(env, stateClass, "jobCancel", "Z");
	if (!jdir)
		return 1;
	if (jin) {
		in = (*env)->GetStringUTFChars(env, jin, NULL);
		if (stat(in, &st) == 0)
			pages = 1 + (int) (st.st_size / 65536);
		(*env)->ReleaseStringUTFChars(env, jin, in);
	}
	if (pages > 20)
		pages = 20;
	last = pages;
	for (i = 0; i < (*env)->GetArrayLength(env, argv); i++) {
		jstring ja = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
		const char *a = (*env)->GetStringUTFChars(env, ja, NULL);
		int s, e;
		if (sscanf(a, "-N%d:%d", &s, &e) == 2 && s >= 1 && e >= s) {
			first = s;
			last = e < first + 19 ? e : first + 19;
		}
		(*env)->ReleaseStringUTFChars(env, ja, a);
	}

	dir = (*env)->GetStringUTFChars(env, jdir, NULL);
	mkdir(dir, 0777);
	set_static_int(env, stateClass, "pageCount", 0);
	for (i = first; i <= last; i++) {
		if ((*env)->GetBooleanField(env, state, cancelId))
			break;
		snprintf(path, sizeof path, "%s/%d.png", dir, i);
		if (write_png(path, i - first + 1) != 0)
			break;
		(*env)->SetStaticObjectField(env, stateClass,
				(*env)->GetStaticFieldID(env, stateClass, "outputFilePath", "Ljava/lang/String;"),
				(*env)->NewStringUTF(env, path));
		set_static_int(env, stateClass, "pageCount", i - first + 1);
	}
	set_static_int(env, stateClass, "totalPageNumber", i - first);
	if (format == 1 || format == 3) {
		jstring jname = (jstring) (*env)->GetStaticObjectField(env, stateClass,
				(*env)->GetStaticFieldID(env, stateClass, "pdlOutputFileName", "Ljava/lang/String;"));
		if (jname) {
			const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
			FILE *f;
			snprintf(path, sizeof path, "%s/%s", dir, name);
			f = fopen(path, "wb");
			if (f) {
				fputs(format == 1 ? "%PDF-1.4\n% stand-in placeholder document\n%%EOF\n"
						: "%!PS-Adobe-3.0\n% stand-in placeholder document\n%%EOF\n", f);
				fclose(f);
			}
			(*env)->ReleaseStringUTFChars(env, jname, name);
		}
	}
	(*env)->ReleaseStringUTFChars(env, jdir, dir);
	if (runMode) {
		jmethodID set = (*env)->GetMethodID(env, modeClass, "set", "(I)V");
		(*env)->CallVoidMethod(env, runMode, set, 2); /* Complete */
	}
	return 0;
}
