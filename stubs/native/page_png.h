/*
 * Part of the stand-in renderers IPS.c and prtdrv.c (included by both, not built alone): writes a
 * placeholder page image, a white A4-shaped PNG with a grey band that grows with the page number.
 */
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
