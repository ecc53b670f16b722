/*
 * Stand-in for libsockcmd.so, the printer vendor's command library behind com.eg.sockcmd.SockCmd
 * (System.loadLibrary("sockcmd")): Wi-Fi, hotspot, network, power save, user settings,
 * maintenance, password, copy and scan commands. The Android binary can't load here and the
 * printer is a device, so every call is forwarded over TCP to the stand-in printer
 * (stubs/java/stubs/printer/StandInPrinter.java) at the printer's address and the port of the
 * system property vop.sockcmd.port (default 19300): one request per connection, a line
 * "Name<TAB>arg..." answered by "ret<TAB>key=value..." (values %-encoded). A Pre* call keeps the
 * answered values; the getters without an address read them (names answer "" when absent, never
 * null). A scan answer carries the JPEG, written to the JPEG file name given.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <pthread.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define ERR_CONNECT_SOCKET 39
#define ERR_SCANDATA_DATA_RECV_FAIL 10
#define MAX_VALUES 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *keys[MAX_VALUES];
static char *values[MAX_VALUES];
static int nvalues;
static char last_ip[64] = "127.0.0.1";

static const char *str(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static int control_port(JNIEnv *env)
{
	int port = 19300;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "vop.sockcmd.port"));
	if (v) {
		const char *c = (*env)->GetStringUTFChars(env, v, NULL);
		port = atoi(c);
		(*env)->ReleaseStringUTFChars(env, v, c);
	}
	return port;
}

static void put_encoded(char **p, const char *s)
{
	for (; *s; s++) {
		if (*s == '%' || *s == '\t' || *s == '\n' || *s == '\r' || *s == '=')
			*p += sprintf(*p, "%%%02X", (unsigned char) *s);
		else
			*(*p)++ = *s;
	}
}

static void decode(char *s)
{
	char *o = s;
	for (; *s; s++) {
		if (*s == '%' && s[1] && s[2]) {
			char h[3] = { s[1], s[2], 0 };
			*o++ = (char) strtol(h, NULL, 16);
			s += 2;
		} else {
			*o++ = *s;
		}
	}
	*o = 0;
}

static int read_full(int fd, unsigned char *buf, long n)
{
	long got = 0;
	while (got < n) {
		long r = recv(fd, buf + got, n - got, 0);
		if (r <= 0)
			return -1;
		got += r;
	}
	return 0;
}

/*
 * Sends name and args (args[0] is the printer's address when the call has one), keeps the
 * answered key=value pairs, and hands back a following payload ("jpeg" bytes) when asked.
 * Returns the answer's code, or ERR_CONNECT_SOCKET when the printer can't be reached.
 */
static int call(JNIEnv *env, const char *name, const char **args, int nargs, const char *payload_file)
{
	char ip[64];
	struct sockaddr_in sa;
	struct timeval tv = { 60, 0 };
	int fd, ret, i;
	size_t len = strlen(name) + 2;
	char *req, *p, line[65536];
	long lp = 0, payload = 0;

	for (i = 0; i < nargs; i++)
		len += 3 * strlen(args[i]) + 1;
	pthread_mutex_lock(&lock);
	if (nargs > 0 && args[0][0] && strcmp(name, "FlatbedScanCmd") != 0)
		snprintf(last_ip, sizeof last_ip, "%s", args[0]);
	snprintf(ip, sizeof ip, "%s", last_ip);
	pthread_mutex_unlock(&lock);

	memset(&sa, 0, sizeof sa);
	sa.sin_family = AF_INET;
	sa.sin_port = htons(control_port(env));
	if (inet_pton(AF_INET, ip, &sa.sin_addr) != 1)
		return ERR_CONNECT_SOCKET;
	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return ERR_CONNECT_SOCKET;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	if (connect(fd, (struct sockaddr *) &sa, sizeof sa) != 0) {
		close(fd);
		return ERR_CONNECT_SOCKET;
	}
	req = malloc(len + 2);
	p = req;
	p += sprintf(p, "%s", name);
	for (i = 0; i < nargs; i++) {
		*p++ = '\t';
		put_encoded(&p, args[i]);
	}
	*p++ = '\n';
	send(fd, req, p - req, 0);
	free(req);

	while (lp < (long) sizeof line - 1) {
		char c;
		if (recv(fd, &c, 1, 0) != 1)
			break;
		if (c == '\n')
			break;
		line[lp++] = c;
	}
	line[lp] = 0;
	if (lp == 0) {
		close(fd);
		return ERR_CONNECT_SOCKET;
	}
	ret = atoi(line);

	pthread_mutex_lock(&lock);
	p = strchr(line, '\t');
	while (p) {
		char *item = p + 1, *eq;
		p = strchr(item, '\t');
		if (p)
			*p = 0;
		eq = strchr(item, '=');
		if (!eq)
			continue;
		*eq = 0;
		decode(eq + 1);
		if (strcmp(item, "jpeg") == 0) {
			payload = atol(eq + 1);
			continue;
		}
		for (i = 0; i < nvalues && strcmp(keys[i], item) != 0; i++)
			;
		if (i == nvalues) {
			if (nvalues == MAX_VALUES)
				continue;
			keys[nvalues++] = strdup(item);
		} else {
			free(values[i]);
		}
		values[i] = strdup(eq + 1);
	}
	pthread_mutex_unlock(&lock);

	if (payload > 0 && payload_file) {
		unsigned char *buf = malloc(payload);
		FILE *f;
		if (read_full(fd, buf, payload) != 0 || !(f = fopen(payload_file, "wb"))) {
			free(buf);
			close(fd);
			return ERR_SCANDATA_DATA_RECV_FAIL;
		}
		fwrite(buf, 1, payload, f);
		fclose(f);
		free(buf);
	}
	close(fd);
	return ret;
}

static jstring get_string(JNIEnv *env, const char *key)
{
	jstring r = NULL;
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nvalues; i++)
		if (strcmp(keys[i], key) == 0)
			r = (*env)->NewStringUTF(env, values[i]);
	pthread_mutex_unlock(&lock);
	return r ? r : (*env)->NewStringUTF(env, "");
}

static jint get_int(const char *key)
{
	jint r = 0;
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nvalues; i++)
		if (strcmp(keys[i], key) == 0)
			r = atoi(values[i]);
	pthread_mutex_unlock(&lock);
	return r;
}

static jint scan_cmd(JNIEnv *env, jstring jpg, jstring png, jstring ip, jint lighten, jint sharpen,
		jint resolution, jint documentType, jint paperSize, jint colorMode, jint format)
{
	const char *a[10];
	char num[7][16];
	jint v[7] = { lighten, sharpen, resolution, documentType, paperSize, colorMode, format };
	const char *jpgc = str(env, jpg), *pngc = str(env, png), *ipc = str(env, ip);
	int i, r;
	a[0] = ipc;
	a[1] = jpgc;
	a[2] = pngc;
	for (i = 0; i < 7; i++) {
		snprintf(num[i], 16, "%d", (int) v[i]);
		a[3 + i] = num[i];
	}
	/* the scan's address also serves GetScanProgress and CancelScan */
	pthread_mutex_lock(&lock);
	if (ipc[0])
		snprintf(last_ip, sizeof last_ip, "%s", ipc);
	pthread_mutex_unlock(&lock);
	r = call(env, "FlatbedScanCmd", a, 10, jpgc);
	release(env, jpg, jpgc);
	release(env, png, pngc);
	release(env, ip, ipc);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterP2PWiFiSettingSSID(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterP2PWiFiSettingSSID");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterP2PWiFiSettingPassword(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterP2PWiFiSettingPassword");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterP2PWiFiSettingStatus(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterP2PWiFiSettingStatus");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetScanProgress(JNIEnv *env, jobject self)
{
	const char *a[1] = { NULL };
	return call(env, "GetScanProgress", a, 0, NULL);
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetSerialNo4AIO(JNIEnv *env, jobject self)
{
	return get_string(env, "GetSerialNo4AIO");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_Get2ndSerialNo(JNIEnv *env, jobject self)
{
	return get_string(env, "Get2ndSerialNo");
}

JNIEXPORT void JNICALL Java_com_eg_sockcmd_SockCmd_CancelScan(JNIEnv *env, jobject self)
{
	const char *a[1] = { NULL };
	call(env, "CancelScan", a, 0, NULL);
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_FlatbedScanCmd(JNIEnv *env, jobject self, jstring scanDataSaveJPGName, jstring scanDataSavePNGName, jstring ipAddress, jint lighten, jint sharpen, jint resolution, jint documentType, jint paperSize, jint colorMode, jint format)
{
	return scan_cmd(env, scanDataSaveJPGName, scanDataSavePNGName, ipAddress, lighten, sharpen, resolution, documentType, paperSize, colorMode, format);
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_P2PSetPrinterWiFi(JNIEnv *env, jobject self, jstring ipAddress, jint wifiStatus, jstring wifiSSID, jstring wifiPassword)
{
	const char *a[4];
	char num[4][16];
	int r;
	a[0] = str(env, ipAddress);
	snprintf(num[1], 16, "%d", (int) wifiStatus); a[1] = num[1];
	a[2] = str(env, wifiSSID);
	a[3] = str(env, wifiPassword);
	r = call(env, "P2PSetPrinterWiFi", a, 4, NULL);
	release(env, ipAddress, a[0]);
	release(env, wifiSSID, a[2]);
	release(env, wifiPassword, a[3]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPrinterNetConfigure(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPrinterNetConfigure", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterNetConfigureIPAddress(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterNetConfigureIPAddress");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterNetConfigureSubnetMask(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterNetConfigureSubnetMask");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterNetConfigureGatewayAddress(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterNetConfigureGatewayAddress");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterNetConfigureDNSAddress(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterNetConfigureDNSAddress");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_DrumReset(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "DrumReset", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_TonerReset(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "TonerReset", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PrinterNetConfigureSet(JNIEnv *env, jobject self, jstring ipAddress, jint ipMode, jint addressMode, jstring ipAddr, jstring subnetMask, jstring gateway, jint manualDNSFlag, jstring DNSAddr)
{
	const char *a[8];
	char num[8][16];
	int r;
	a[0] = str(env, ipAddress);
	snprintf(num[1], 16, "%d", (int) ipMode); a[1] = num[1];
	snprintf(num[2], 16, "%d", (int) addressMode); a[2] = num[2];
	a[3] = str(env, ipAddr);
	a[4] = str(env, subnetMask);
	a[5] = str(env, gateway);
	snprintf(num[6], 16, "%d", (int) manualDNSFlag); a[6] = num[6];
	a[7] = str(env, DNSAddr);
	r = call(env, "PrinterNetConfigureSet", a, 8, NULL);
	release(env, ipAddress, a[0]);
	release(env, ipAddr, a[3]);
	release(env, subnetMask, a[4]);
	release(env, gateway, a[5]);
	release(env, DNSAddr, a[7]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PrinterFuserErrorRemove(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PrinterFuserErrorRemove", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterNetConfigureIPAddressMode(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterNetConfigureIPAddressMode");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterNetConfigureUseManualDNS(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterNetConfigureUseManualDNS");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPrinterUserConfigure(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPrinterUserConfigure", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterUserConfigureImageDensity(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterUserConfigureImageDensity");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterUserConfigureCoolingMode(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterUserConfigureCoolingMode");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterUserConfigureLeadingEdge(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterUserConfigureLeadingEdge");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterUserConfigureLowHumidityMode(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterUserConfigureLowHumidityMode");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterUserConfigurePlateControllMode(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterUserConfigurePlateControllMode");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterUserConfigureSideToSide(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterUserConfigureSideToSide");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PrinterUserConfigureSet(JNIEnv *env, jobject self, jstring ipAddress, jint coolingMode, jint imageDensity, jint leadingEdge, jint lowHumidityMode, jint plateControlMode, jint sideToSide)
{
	const char *a[7];
	char num[7][16];
	int r;
	a[0] = str(env, ipAddress);
	snprintf(num[1], 16, "%d", (int) coolingMode); a[1] = num[1];
	snprintf(num[2], 16, "%d", (int) imageDensity); a[2] = num[2];
	snprintf(num[3], 16, "%d", (int) leadingEdge); a[3] = num[3];
	snprintf(num[4], 16, "%d", (int) lowHumidityMode); a[4] = num[4];
	snprintf(num[5], 16, "%d", (int) plateControlMode); a[5] = num[5];
	snprintf(num[6], 16, "%d", (int) sideToSide); a[6] = num[6];
	r = call(env, "PrinterUserConfigureSet", a, 7, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PrinterPasswordCheck(JNIEnv *env, jobject self, jstring ipAddress, jstring passWd)
{
	const char *a[2];
	int r;
	a[0] = str(env, ipAddress);
	a[1] = str(env, passWd);
	r = call(env, "PrinterPasswordCheck", a, 2, NULL);
	release(env, ipAddress, a[0]);
	release(env, passWd, a[1]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PrinterPasswordSet(JNIEnv *env, jobject self, jstring ipAddress, jstring newPwd)
{
	const char *a[2];
	int r;
	a[0] = str(env, ipAddress);
	a[1] = str(env, newPwd);
	r = call(env, "PrinterPasswordSet", a, 2, NULL);
	release(env, ipAddress, a[0]);
	release(env, newPwd, a[1]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PowerSaveSet(JNIEnv *env, jobject self, jstring ipAddress, jint powerSaveEnable)
{
	const char *a[2];
	char num[2][16];
	int r;
	a[0] = str(env, ipAddress);
	snprintf(num[1], 16, "%d", (int) powerSaveEnable); a[1] = num[1];
	r = call(env, "PowerSaveSet", a, 2, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPrinterAPList(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPrinterAPList", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterAPNumber(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterAPNumber");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterSpecificAPSSID(JNIEnv *env, jobject self, jint index)
{
	char key[128];
	snprintf(key, sizeof key, "GetPrinterSpecificAPSSID.%d", (int) index);
	return get_string(env, key);
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterSpecificAPEncrption(JNIEnv *env, jobject self, jint index)
{
	char key[128];
	snprintf(key, sizeof key, "GetPrinterSpecificAPEncrption.%d", (int) index);
	return get_int(key);
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_NetCopyCmd(JNIEnv *env, jobject self, jstring ipAddress, jint copyCount, jint srcPaperSize, jint dstPaperSize, jint mediaType, jint copyMode, jint quality, jint savedResource, jint layout, jint density)
{
	const char *a[10];
	char num[10][16];
	int r;
	a[0] = str(env, ipAddress);
	snprintf(num[1], 16, "%d", (int) copyCount); a[1] = num[1];
	snprintf(num[2], 16, "%d", (int) srcPaperSize); a[2] = num[2];
	snprintf(num[3], 16, "%d", (int) dstPaperSize); a[3] = num[3];
	snprintf(num[4], 16, "%d", (int) mediaType); a[4] = num[4];
	snprintf(num[5], 16, "%d", (int) copyMode); a[5] = num[5];
	snprintf(num[6], 16, "%d", (int) quality); a[6] = num[6];
	snprintf(num[7], 16, "%d", (int) savedResource); a[7] = num[7];
	snprintf(num[8], 16, "%d", (int) layout); a[8] = num[8];
	snprintf(num[9], 16, "%d", (int) density); a[9] = num[9];
	r = call(env, "NetCopyCmd", a, 10, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPowerSaveValue(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPowerSaveValue", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPowerSaveValue(JNIEnv *env, jobject self)
{
	return get_int("GetPowerSaveValue");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPrinterWiFiSetting(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPrinterWiFiSetting", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterWiFiSettingSSID(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterWiFiSettingSSID");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterWiFiSettingEncrption(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterWiFiSettingEncrption");
}

JNIEXPORT jstring JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterWiFiSettingPassword(JNIEnv *env, jobject self)
{
	return get_string(env, "GetPrinterWiFiSettingPassword");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterWiFiSettingWEPKeyID(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterWiFiSettingWEPKeyID");
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_SetPrinterWiFi(JNIEnv *env, jobject self, jstring ipAddress, jint wifiEnable, jstring wifiSSID, jstring wifiPassword, jint encryption, jint wepKeyID)
{
	const char *a[6];
	char num[6][16];
	int r;
	a[0] = str(env, ipAddress);
	snprintf(num[1], 16, "%d", (int) wifiEnable); a[1] = num[1];
	a[2] = str(env, wifiSSID);
	a[3] = str(env, wifiPassword);
	snprintf(num[4], 16, "%d", (int) encryption); a[4] = num[4];
	snprintf(num[5], 16, "%d", (int) wepKeyID); a[5] = num[5];
	r = call(env, "SetPrinterWiFi", a, 6, NULL);
	release(env, ipAddress, a[0]);
	release(env, wifiSSID, a[2]);
	release(env, wifiPassword, a[3]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPrinterP2PWiFiSetting(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPrinterP2PWiFiSetting", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_PreGetPrinterUserCenter(JNIEnv *env, jobject self, jstring ipAddress)
{
	const char *a[1];
	int r;
	a[0] = str(env, ipAddress);
	r = call(env, "PreGetPrinterUserCenter", a, 1, NULL);
	release(env, ipAddress, a[0]);
	return r;
}

JNIEXPORT jint JNICALL Java_com_eg_sockcmd_SockCmd_GetPrinterTotalCount(JNIEnv *env, jobject self)
{
	return get_int("GetPrinterTotalCount");
}

