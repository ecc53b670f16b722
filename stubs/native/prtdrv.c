/*
 * Stand-in for libprtdrv.so, the print driver (a renderer) behind com.eg.android.prtdrv.PrtDrv
 * (System.loadLibrary("prtdrv")). The Android binary can't load here; this plain stand-in renders
 * nothing: OpenPrintDevice writes a job header to its output path, OutputPage writes the page
 * images' bytes into the output file (for the PNG emulator, the preview image itself; otherwise a
 * page record followed by each image), ClosePrintDevice writes the job end. Text and PDF input
 * count pages by their page markers (PDF "/Type /Page", text one page per 60 lines); their pages
 * are page records, or for the PNG emulator placeholder page images (page_png.h).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "page_png.h"

#define OK 0
#define INVALID_PARAMETER 1
#define FILE_WRITE_ERROR 5
#define FILE_READ_ERROR 6
#define EMULATOR_PNG 4

static int emulator = -1;
static int page_count;
static int custom_w, custom_h, scaling = 100, density, toner_save; /* from SetAdditionalParameter, shown in the job end */

static const char *str(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static int append_file(FILE *out, const char *path)
{
	char buf[16384];
	size_t n;
	FILE *in = fopen(path, "rb");
	if (!in)
		return -1;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0)
		fwrite(buf, 1, n, out);
	fclose(in);
	return 0;
}

static int write_text(const char *path, const char *mode, const char *text)
{
	FILE *f;
	if (!path)
		return -1;
	f = fopen(path, mode);
	if (!f)
		return -1;
	fputs(text, f);
	fclose(f);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_eg_android_prtdrv_PrtDrv_GetPrinterModelName(JNIEnv *env, jobject self, jstring name)
{
	return name ? name : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_eg_android_prtdrv_PrtDrv_GetPrinterEmulator(JNIEnv *env, jobject self, jstring name, jstring model)
{
	const char *m = str(env, model);
	jint r = (m && strstr(m, "Lenovo")) ? 15 : 0; /* LENOVOGDI */
	release(env, model, m);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_android_prtdrv_PrtDrv_SupportPDFDirect(JNIEnv *env, jobject self, jstring name)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_eg_android_prtdrv_PrtDrv_OpenPrintDevice(JNIEnv *env, jobject self,
		jbyte paper_size, jbyte quality, jbyte color, jbyte duplex, jint copies, jbyte nup,
		jstring outputPath, jstring printer_name, jint memory_size, jstring inputFileName,
		jbyte inputSrcMethod, jint resolution, jstring modelNumber, jint totalPages,
		jbyte mediaType, jstring model_name, jbyte outputFileFormat, jbyte hiddenDataWriteMethod,
		jbyte emulatorResolution, jbyte alignmentMargin)
{
	const char *out = str(env, outputPath), *model = str(env, model_name);
	char header[512];
	int r;
	emulator = outputFileFormat;
	page_count = 0;
	snprintf(header, sizeof header,
			"\033%%-12345X@PJL JOB NAME=\"stand-in\"\r\n@PJL SET PAPER=%d COPIES=%d DUPLEX=%d NUP=%d PAGES=%d MEDIA=%d\r\n@PJL COMMENT MODEL=\"%s\"\r\n",
			paper_size, (int) copies, duplex, nup, (int) totalPages, mediaType, model ? model : "");
	r = write_text(out, "wb", header);
	release(env, outputPath, out);
	release(env, model_name, model);
	return r == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_eg_android_prtdrv_PrtDrv_ClosePrintDevice(JNIEnv *env, jobject self, jstring outputPath)
{
	const char *out = str(env, outputPath);
	char tail[160];
	snprintf(tail, sizeof tail, "@PJL EOJ PAGES=%d SCALE=%d CUSTOM=%dx%d DENSITY=%d TONERSAVE=%d\r\n\033%%-12345X",
			page_count, scaling, custom_w, custom_h, density, toner_save);
	write_text(out, "wb", tail);
	release(env, outputPath, out);
}

JNIEXPORT jint JNICALL Java_com_eg_android_prtdrv_PrtDrv_OutputPage(JNIEnv *env, jobject self,
		jobjectArray inputs, jint number, jint bgColor, jstring outputPath, jbyte lowQuality,
		jbyte bandNumber, jbyte inputMode)
{
	const char *out = str(env, outputPath);
	FILE *f;
	int i, r = OK;
	if (!out || !inputs)
		return INVALID_PARAMETER;
	f = fopen(out, "wb");
	if (!f) {
		release(env, outputPath, out);
		return FILE_WRITE_ERROR;
	}
	page_count++;
	for (i = 0; i < number && i < (*env)->GetArrayLength(env, inputs); i++) {
		jstring js = (jstring) (*env)->GetObjectArrayElement(env, inputs, i);
		const char *in = str(env, js);
		if (emulator != EMULATOR_PNG)
			fprintf(f, "\033*pPAGE %d IMAGE %d COPIES %d\n", page_count, i + 1, (int) bgColor);
		if (!in || append_file(f, in) != 0)
			r = FILE_READ_ERROR;
		release(env, js, in);
		if (emulator == EMULATOR_PNG)
			break;
	}
	fclose(f);
	release(env, outputPath, out);
	return r;
}

JNIEXPORT void JNICALL Java_com_eg_android_prtdrv_PrtDrv_SetNupParameter(JNIEnv *env, jobject self, jbyte position, jbyte rotation, jbyte orientation, jbyte margin)
{
}

JNIEXPORT void JNICALL Java_com_eg_android_prtdrv_PrtDrv_SetAdditionalParameter(JNIEnv *env, jobject self,
		jbyte media_type, jbyte manual_duplex, jint width, jint height, jint scale, jint density_level,
		jint toner)
{
	/* PrtManage passes media type, manual duplex, custom width and height, scaling, density, toner save */
	custom_w = width;
	custom_h = height;
	scaling = scale;
	density = density_level;
	toner_save = toner;
}

static int count_pages(const char *path)
{
	FILE *f = fopen(path, "rb");
	char *buf;
	long n, i;
	int pages = 0, lines = 0, pdf;
	if (!f)
		return 0;
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	fseek(f, 0, SEEK_SET);
	buf = malloc(n + 1);
	n = (long) fread(buf, 1, n, f);
	buf[n] = 0;
	fclose(f);
	pdf = n > 4 && memcmp(buf, "%PDF", 4) == 0;
	for (i = 0; i < n; i++) {
		if (pdf && i + 10 < n && memcmp(buf + i, "/Type", 5) == 0) {
			long j = i + 5;
			while (j < n && (buf[j] == ' ' || buf[j] == '\r' || buf[j] == '\n'))
				j++;
			if (j + 5 <= n && memcmp(buf + j, "/Page", 5) == 0 && (j + 5 == n || buf[j + 5] != 's'))
				pages++;
		} else if (!pdf && buf[i] == '\n') {
			lines++;
		}
	}
	free(buf);
	if (!pdf)
		pages = lines / 60 + 1;
	return pages;
}

JNIEXPORT jint JNICALL Java_com_eg_android_prtdrv_PrtDrv_GetTXTPDFPageNumber(JNIEnv *env, jobject self,
		jstring input, jstring printer_name, jbyte srcMode, jbyte method)
{
	const char *in = str(env, input);
	int pages = in ? count_pages(in) : 0;
	release(env, input, in);
	page_count = 0;
	return pages;
}

JNIEXPORT jint JNICALL Java_com_eg_android_prtdrv_PrtDrv_PrintTXTPDFPage(JNIEnv *env, jobject self,
		jstring input, jint pageNumber, jstring printer_name, jbyte paperSize, jbyte colorMode,
		jbyte duplex, jint copies)
{
	const char *in = str(env, input), *out = str(env, printer_name);
	char text[1024];
	int r;
	page_count++;
	snprintf(text, sizeof text, "\033*pPAGE %d OF \"%s\" PAPER %d\n", page_count, in ? in : "", paperSize);
	if (emulator == EMULATOR_PNG)
		r = write_png(out, page_count) == 0 ? OK : FILE_WRITE_ERROR;
	else
		r = write_text(out, "wb", text) == 0 ? OK : FILE_WRITE_ERROR;
	release(env, input, in);
	release(env, printer_name, out);
	return r;
}
