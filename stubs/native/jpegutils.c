/*
 * Stand-in for libjpegutils.so, the native image-conversion library that
 * com.welberel.sdk.utils.ImageConvertUtils loads with System.loadLibrary("jpegutils").
 * The Android binary can't load on the host, so this does the real conversions with
 * libjpeg (Debian libjpeg62-turbo-dev):
 *   saveJpegToPdf  - one PDF page per JPEG, the JPEG embedded as a DCTDecode image
 *                    (a BMP in the list is embedded as raw RGB); returns dest, or null on failure
 *   saveJpegToTiff - multi-page TIFF, one IFD per page, uncompressed RGB strips
 *   saveBMPToTiff  - the same from BMP files (JPEG and BMP are both read by either call)
 *   saveJpegToBMP  - 24-bit BMP
 *   jpegRotate     - clockwise by angle (normalised to 0/90/180/270), decoded and re-encoded
 * The int calls return 0 on success and -1 on failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <setjmp.h>
#include <jpeglib.h>

typedef struct { int w, h, nc, adobe; double xdpi, ydpi; unsigned char *px; } image;

struct err { struct jpeg_error_mgr pub; jmp_buf jb; };
static void on_error(j_common_ptr c) { longjmp(((struct err *)c->err)->jb, 1); }

static unsigned char *slurp(const char *path, long *n)
{
	FILE *f = fopen(path, "rb");
	unsigned char *b;
	if (!f) return NULL;
	fseek(f, 0, SEEK_END);
	*n = ftell(f);
	fseek(f, 0, SEEK_SET);
	b = malloc(*n + 1);
	if (fread(b, 1, *n, f) != (size_t)*n) { free(b); b = NULL; }
	fclose(f);
	return b;
}

static double dpi_of(int unit, int d) { return unit == 1 ? d : unit == 2 ? d * 2.54 : 0; }

/* Reads a JPEG from memory. decode=0: header only; else pixels as RGB, or gray if keep_gray. */
static int read_jpeg(const unsigned char *buf, long n, image *im, int decode, int keep_gray)
{
	struct jpeg_decompress_struct d;
	struct err e;
	d.err = jpeg_std_error(&e.pub);
	e.pub.error_exit = on_error;
	im->px = NULL;
	if (setjmp(e.jb)) {
		jpeg_destroy_decompress(&d);
		free(im->px);
		im->px = NULL;
		return -1;
	}
	jpeg_create_decompress(&d);
	jpeg_mem_src(&d, (unsigned char *)buf, n);
	jpeg_read_header(&d, TRUE);
	im->w = d.image_width;
	im->h = d.image_height;
	im->nc = d.num_components;
	im->adobe = d.saw_Adobe_marker;
	im->xdpi = dpi_of(d.density_unit, d.X_density);
	im->ydpi = dpi_of(d.density_unit, d.Y_density);
	if (decode) {
		d.out_color_space = keep_gray && d.jpeg_color_space == JCS_GRAYSCALE ? JCS_GRAYSCALE : JCS_RGB;
		jpeg_start_decompress(&d);
		im->nc = d.output_components;
		im->px = malloc((size_t)im->w * im->h * im->nc);
		while (d.output_scanline < d.output_height) {
			JSAMPROW row = im->px + (size_t)d.output_scanline * im->w * im->nc;
			jpeg_read_scanlines(&d, &row, 1);
		}
		jpeg_finish_decompress(&d);
	}
	jpeg_destroy_decompress(&d);
	return 0;
}

static unsigned rd32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24; }

/* Reads an uncompressed 8 (palette), 24 or 32-bit BMP as RGB. */
static int read_bmp(const unsigned char *b, long n, image *im)
{
	int off, hs, w, h, bpp, comp, top, x, y;
	long stride;
	if (n < 54 || b[0] != 'B' || b[1] != 'M') return -1;
	off = rd32(b + 10); hs = rd32(b + 14); w = rd32(b + 18); h = (int)rd32(b + 22);
	bpp = b[28] | b[29] << 8; comp = rd32(b + 30);
	top = h < 0;
	if (top) h = -h;
	stride = ((long)w * bpp + 31) / 32 * 4;
	if (w <= 0 || h == 0 || (bpp != 8 && bpp != 24 && bpp != 32)
			|| (comp != 0 && !(comp == 3 && bpp == 32)) || off + stride * h > n)
		return -1;
	im->w = w; im->h = h; im->nc = 3; im->adobe = 0;
	im->xdpi = rd32(b + 38) * 0.0254;
	im->ydpi = rd32(b + 42) * 0.0254;
	im->px = malloc((size_t)w * h * 3);
	for (y = 0; y < h; y++) {
		const unsigned char *src = b + off + stride * (top ? y : h - 1 - y);
		unsigned char *dst = im->px + (size_t)y * w * 3;
		for (x = 0; x < w; x++, dst += 3) {
			const unsigned char *q = bpp == 8 ? b + 14 + hs + 4 * src[x] : src + x * (bpp / 8);
			dst[0] = q[2]; dst[1] = q[1]; dst[2] = q[0];
		}
	}
	return 0;
}

static int is_jpeg(const unsigned char *b, long n) { return n > 2 && b[0] == 0xFF && b[1] == 0xD8; }

/* Decodes a JPEG or BMP file to RGB pixels. */
static int read_image(const char *path, image *im)
{
	long n = 0;
	unsigned char *b = slurp(path, &n);
	int r;
	if (!b) return -1;
	r = is_jpeg(b, n) ? read_jpeg(b, n, im, 1, 0) : read_bmp(b, n, im);
	free(b);
	return r;
}

static int write_jpeg(const char *path, const image *im)
{
	struct jpeg_compress_struct c;
	struct err e;
	FILE *f = fopen(path, "wb");
	if (!f) return -1;
	c.err = jpeg_std_error(&e.pub);
	e.pub.error_exit = on_error;
	if (setjmp(e.jb)) {
		jpeg_destroy_compress(&c);
		fclose(f);
		return -1;
	}
	jpeg_create_compress(&c);
	jpeg_stdio_dest(&c, f);
	c.image_width = im->w;
	c.image_height = im->h;
	c.input_components = im->nc;
	c.in_color_space = im->nc == 1 ? JCS_GRAYSCALE : JCS_RGB;
	jpeg_set_defaults(&c);
	jpeg_set_quality(&c, 90, TRUE);
	if (im->xdpi > 0 && im->ydpi > 0) {
		c.density_unit = 1;
		c.X_density = (UINT16)(im->xdpi + 0.5);
		c.Y_density = (UINT16)(im->ydpi + 0.5);
	}
	jpeg_start_compress(&c, TRUE);
	while (c.next_scanline < c.image_height) {
		JSAMPROW row = im->px + (size_t)c.next_scanline * im->w * im->nc;
		jpeg_write_scanlines(&c, &row, 1);
	}
	jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	return fclose(f) ? -1 : 0;
}

static int rotate_jpeg(const char *src, const char *dst, int angle)
{
	image im, out;
	long n = 0;
	unsigned char *b = slurp(src, &n);
	int a, x, y, r;
	if (!b) return -1;
	r = read_jpeg(b, n, &im, 1, 1);
	free(b);
	if (r) return -1;
	a = ((angle % 360) + 360) % 360;
	a = (a + 45) / 90 % 4 * 90;
	out = im;
	if (a % 180) {
		out.w = im.h; out.h = im.w;
		out.xdpi = im.ydpi; out.ydpi = im.xdpi;
	}
	out.px = malloc((size_t)im.w * im.h * im.nc);
	for (y = 0; y < im.h; y++)
		for (x = 0; x < im.w; x++) {
			int dx = x, dy = y;
			if (a == 90) { dx = im.h - 1 - y; dy = x; }
			else if (a == 180) { dx = im.w - 1 - x; dy = im.h - 1 - y; }
			else if (a == 270) { dx = y; dy = im.w - 1 - x; }
			memcpy(out.px + ((size_t)dy * out.w + dx) * im.nc, im.px + ((size_t)y * im.w + x) * im.nc, im.nc);
		}
	r = write_jpeg(dst, &out);
	free(im.px);
	free(out.px);
	return r;
}

static void put16(FILE *f, unsigned v) { fputc(v & 255, f); fputc(v >> 8 & 255, f); }
static void put32(FILE *f, unsigned v) { put16(f, v & 0xffff); put16(f, v >> 16); }
static void tag(FILE *f, int id, int type, unsigned count, unsigned val)
{
	put16(f, id); put16(f, type); put32(f, count);
	if (type == 3 && count == 1) { put16(f, val); put16(f, 0); }
	else put32(f, val);
}

/* Multi-page TIFF: per page the RGB strips, then the arrays the IFD points to, then the IFD. */
static int write_tiff(const char **paths, int n, const char *dest)
{
	FILE *f;
	long link = 4;
	int i, s;
	if (n <= 0 || !(f = fopen(dest, "wb"))) return -1;
	fwrite("II*\0", 1, 4, f);
	put32(f, 0);
	for (i = 0; i < n; i++) {
		image im;
		long data, bps, res, offs, cnts, ifd, row;
		int rps, strips;
		if (read_image(paths[i], &im)) { fclose(f); return -1; }
		row = (long)im.w * 3;
		rps = row >= 65536 ? 1 : (int)(65536 / row);
		if (rps > im.h) rps = im.h;
		strips = (im.h + rps - 1) / rps;
		data = ftell(f);
		fwrite(im.px, 1, (size_t)row * im.h, f);
		free(im.px);
		if (ftell(f) & 1) fputc(0, f);
		bps = ftell(f);
		put16(f, 8); put16(f, 8); put16(f, 8); put16(f, 0);
		res = ftell(f);
		put32(f, (unsigned)((im.xdpi > 0 ? im.xdpi : 72) * 100 + 0.5)); put32(f, 100);
		put32(f, (unsigned)((im.ydpi > 0 ? im.ydpi : 72) * 100 + 0.5)); put32(f, 100);
		offs = ftell(f);
		for (s = 0; s < strips; s++) put32(f, data + (long)s * rps * row);
		cnts = ftell(f);
		for (s = 0; s < strips; s++) put32(f, (s == strips - 1 ? im.h - s * rps : rps) * row);
		ifd = ftell(f);
		fseek(f, link, SEEK_SET);
		put32(f, ifd);
		fseek(f, ifd, SEEK_SET);
		put16(f, 15);
		tag(f, 254, 4, 1, 2);
		tag(f, 256, 4, 1, im.w);
		tag(f, 257, 4, 1, im.h);
		tag(f, 258, 3, 3, bps);
		tag(f, 259, 3, 1, 1);
		tag(f, 262, 3, 1, 2);
		tag(f, 273, 4, strips, strips == 1 ? data : offs);
		tag(f, 277, 3, 1, 3);
		tag(f, 278, 4, 1, rps);
		tag(f, 279, 4, strips, strips == 1 ? row * im.h : cnts);
		tag(f, 282, 5, 1, res);
		tag(f, 283, 5, 1, res + 8);
		tag(f, 284, 3, 1, 1);
		tag(f, 296, 3, 1, 2);
		put16(f, 297); put16(f, 3); put32(f, 2); put16(f, i); put16(f, n);
		link = ftell(f);
		put32(f, 0);
	}
	return fclose(f) ? -1 : 0;
}

/* PDF with one page per image, sized from the image's resolution (72 dpi when it has none). */
static int write_pdf(const char **paths, int n, const char *dest)
{
	FILE *f;
	long *xref, start;
	int i, objs = 3 + 3 * n;
	if (n <= 0 || !(f = fopen(dest, "wb"))) return -1;
	xref = calloc(objs, sizeof(long));
	fputs("%PDF-1.4\n%\xE2\xE3\xCF\xD3\n", f);
	xref[1] = ftell(f);
	fputs("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n", f);
	xref[2] = ftell(f);
	fprintf(f, "2 0 obj\n<< /Type /Pages /Count %d /Kids [", n);
	for (i = 0; i < n; i++) fprintf(f, " %d 0 R", 3 + 3 * i);
	fputs(" ] >>\nendobj\n", f);
	for (i = 0; i < n; i++) {
		image im;
		long len = 0;
		unsigned char *b = slurp(paths[i], &len);
		int jpg = b && is_jpeg(b, len), o = 3 + 3 * i;
		double pw, ph;
		char content[128];
		const char *cs;
		if (!b || (jpg ? read_jpeg(b, len, &im, 0, 0) : read_bmp(b, len, &im))) {
			free(b); free(xref); fclose(f);
			return -1;
		}
		pw = im.w * 72.0 / (im.xdpi > 0 ? im.xdpi : 72);
		ph = im.h * 72.0 / (im.ydpi > 0 ? im.ydpi : 72);
		snprintf(content, sizeof content, "q %.2f 0 0 %.2f 0 0 cm /Im0 Do Q\n", pw, ph);
		xref[o] = ftell(f);
		fprintf(f, "%d 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f]"
				" /Resources << /XObject << /Im0 %d 0 R >> >> /Contents %d 0 R >>\nendobj\n",
				o, pw, ph, o + 2, o + 1);
		xref[o + 1] = ftell(f);
		fprintf(f, "%d 0 obj\n<< /Length %d >>\nstream\n%sendstream\nendobj\n", o + 1, (int)strlen(content), content);
		xref[o + 2] = ftell(f);
		cs = im.nc == 1 ? "/DeviceGray" : im.nc == 4 ? "/DeviceCMYK" : "/DeviceRGB";
		fprintf(f, "%d 0 obj\n<< /Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace %s"
				" /BitsPerComponent 8%s%s /Length %ld >>\nstream\n", o + 2, im.w, im.h, cs,
				jpg ? " /Filter /DCTDecode" : "",
				jpg && im.nc == 4 && im.adobe ? " /Decode [1 0 1 0 1 0 1 0]" : "",
				jpg ? len : (long)im.w * im.h * 3);
		if (jpg) fwrite(b, 1, len, f);
		else { fwrite(im.px, 1, (size_t)im.w * im.h * 3, f); free(im.px); }
		fputs("\nendstream\nendobj\n", f);
		free(b);
	}
	start = ftell(f);
	fprintf(f, "xref\n0 %d\n0000000000 65535 f \n", objs);
	for (i = 1; i < objs; i++) fprintf(f, "%010ld 00000 n \n", xref[i]);
	fprintf(f, "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", objs, start);
	free(xref);
	return fclose(f) ? -1 : 0;
}

static int jpeg_to_bmp(const char *src, const char *dst)
{
	image im;
	FILE *f;
	int x, y, stride, ppmx, ppmy;
	if (read_image(src, &im)) return -1;
	if (!(f = fopen(dst, "wb"))) { free(im.px); return -1; }
	stride = (im.w * 3 + 3) & ~3;
	ppmx = (int)(im.xdpi / 0.0254 + 0.5);
	ppmy = (int)(im.ydpi / 0.0254 + 0.5);
	fputs("BM", f);
	put32(f, 54 + stride * im.h); put32(f, 0); put32(f, 54);
	put32(f, 40); put32(f, im.w); put32(f, im.h); put16(f, 1); put16(f, 24);
	put32(f, 0); put32(f, stride * im.h); put32(f, ppmx); put32(f, ppmy); put32(f, 0); put32(f, 0);
	for (y = im.h - 1; y >= 0; y--) {
		const unsigned char *p = im.px + (size_t)y * im.w * 3;
		for (x = 0; x < im.w; x++, p += 3) { fputc(p[2], f); fputc(p[1], f); fputc(p[0], f); }
		for (x = im.w * 3; x < stride; x++) fputc(0, f);
	}
	free(im.px);
	return fclose(f) ? -1 : 0;
}

/* ---- JNI: com.welberel.sdk.utils.ImageConvertUtils ---- */

typedef int (*list_fn)(const char **, int, const char *);

static int with_list(JNIEnv *env, jobjectArray list, jstring dest, list_fn fn)
{
	int n = list ? (*env)->GetArrayLength(env, list) : 0, i, r;
	const char **paths = calloc(n + 1, sizeof(char *));
	jstring *js = calloc(n + 1, sizeof(jstring));
	const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
	for (i = 0; i < n; i++) {
		js[i] = (jstring)(*env)->GetObjectArrayElement(env, list, i);
		paths[i] = (*env)->GetStringUTFChars(env, js[i], NULL);
	}
	r = fn(paths, n, d);
	for (i = 0; i < n; i++) {
		(*env)->ReleaseStringUTFChars(env, js[i], paths[i]);
		(*env)->DeleteLocalRef(env, js[i]);
	}
	(*env)->ReleaseStringUTFChars(env, dest, d);
	free(paths);
	free(js);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_welberel_sdk_utils_ImageConvertUtils_saveJpegToPdf(JNIEnv *env, jclass cls, jobjectArray list, jstring dest)
{
	return with_list(env, list, dest, write_pdf) ? NULL : dest;
}

JNIEXPORT jint JNICALL Java_com_welberel_sdk_utils_ImageConvertUtils_saveBMPToTiff(JNIEnv *env, jclass cls, jobjectArray list, jstring dest)
{
	return with_list(env, list, dest, write_tiff);
}

JNIEXPORT jint JNICALL Java_com_welberel_sdk_utils_ImageConvertUtils_saveJpegToTiff(JNIEnv *env, jclass cls, jobjectArray list, jstring dest)
{
	return with_list(env, list, dest, write_tiff);
}

JNIEXPORT jint JNICALL Java_com_welberel_sdk_utils_ImageConvertUtils_saveJpegToBMP(JNIEnv *env, jclass cls, jstring jpeg, jstring bmp)
{
	const char *s = (*env)->GetStringUTFChars(env, jpeg, NULL), *d = (*env)->GetStringUTFChars(env, bmp, NULL);
	int r = jpeg_to_bmp(s, d);
	(*env)->ReleaseStringUTFChars(env, jpeg, s);
	(*env)->ReleaseStringUTFChars(env, bmp, d);
	return r;
}

JNIEXPORT jint JNICALL Java_com_welberel_sdk_utils_ImageConvertUtils_jpegRotate(JNIEnv *env, jclass cls, jstring file, jstring dest, jint angle)
{
	const char *s = (*env)->GetStringUTFChars(env, file, NULL), *d = (*env)->GetStringUTFChars(env, dest, NULL);
	int r = rotate_jpeg(s, d, angle);
	(*env)->ReleaseStringUTFChars(env, file, s);
	(*env)->ReleaseStringUTFChars(env, dest, d);
	return r;
}
