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

#define W 210
#define H 297

static unsigned long crc_table[256];

static unsigned long crc(unsigned long c, const unsigned char *b, size_t n)
{
	size_t i;
	if (!crc_table[1]) {
		unsigned long k;
		int j;
		for (k = 0; k < 256; k++) {
			unsigned long v = k;
			for (j = 0; j < 8; j++)
				v = (v & 1) ? 0xedb88320UL ^ (v >> 1) : v >> 1;
			crc_table[k] = v;
		}
	}
	c ^= 0xffffffffUL;
	for (i = 0; i < n; i++)
		c = crc_table[(c ^ b[i]) & 0xff] ^ (c >> 8);
	return c ^ 0xffffffffUL;
}

static void be32(unsigned char *p, unsigned long v)
{
	p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void chunk(FILE *f, const char *type, const unsigned char *data, size_t n)
{
	unsigned char len[4], c[4];
	unsigned long k;
	be32(len, n);
	fwrite(len, 1, 4, f);
	fwrite(type, 1, 4, f);
	if (n)
		fwrite(data, 1, n, f);
	k = crc(0, (const unsigned char *) type, 4);
	k = crc(k, data, n);
	be32(c, k);
	fwrite(c, 1, 4, f);
}

/* An 8-bit grey PNG, zlib stream of stored (uncompressed) blocks: one row per block. */
static int write_png(const char *path, int page)
{
	static const unsigned char sig[8] = { 137, 'P', 'N', 'G', 13, 10, 26, 10 };
	unsigned char ihdr[13];
	size_t row = W + 1, n = 2 + H * (5 + row) + 4, pos = 2;
	unsigned char *z = malloc(n);
	unsigned long a = 1, b = 0;
	int y, x;
	FILE *f = fopen(path, "wb");
	if (!f) {
		free(z);
		return -1;
	}
	z[0] = 0x78; z[1] = 0x01;
	for (y = 0; y < H; y++) {
		z[pos++] = y == H - 1;
		z[pos++] = row & 0xff; z[pos++] = row >> 8;
		z[pos++] = ~row & 0xff; z[pos++] = (~row >> 8) & 0xff;
		for (x = 0; x < (int) row; x++) {
			unsigned char v;
			if (x == 0)
				v = 0; /* filter none */
			else if (y >= 20 && y < 20 + 8 * page && y < 280 && x > 20 && x < W - 20)
				v = 128; /* grey band, taller on later pages */
			else
				v = 255;
			z[pos++] = v;
			a = (a + v) % 65521;
			b = (b + a) % 65521;
		}
	}
	be32(z + pos, (b << 16) | a);
	fwrite(sig, 1, 8, f);
	be32(ihdr, W);
	be32(ihdr + 4, H);
	ihdr[8] = 8; ihdr[9] = 0; ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
	chunk(f, "IHDR", ihdr, 13);
	chunk(f, "IDAT", z, n);
	chunk(f, "IEND", NULL, 0);
	fclose(f);
	free(z);
	return 0;
}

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
