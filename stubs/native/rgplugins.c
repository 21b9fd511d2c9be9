/*
 * Stand-in for the native library "rgplugins" (the C++ side of com.veldatro.plugins.cpputils),
 * which is outside code that can't be had. It implements the native methods of RGPluginsAndroid
 * and CPPHelper: it keeps the advertiser id, the network state, the analytics ids and URLs and the
 * default balancing JSON, and reads a variable's value out of that JSON. It opens no network
 * connection, so nothing is ever downloaded and no balancing file has a path.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *advertiser_id;
static int network_connected;
static char *rga_game_id, *rga_check_url, *rga_default_url;
static char *balancing_game_id, *balancing_api_url, *balancing_json;
static char *last_event;

/* Replaces *slot with a copy of the Java string (NULL for a null string). */
static void keep(JNIEnv *env, jstring value, char **slot)
{
	free(*slot);
	*slot = NULL;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		*slot = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
}

static const char *skip_space(const char *p)
{
	while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')
		p++;
	return p;
}

/* Reads a JSON string at p (on its opening quote) into out (unescaped, if out is not NULL);
 * returns the position after its closing quote, or NULL if it is malformed. */
static const char *read_string(const char *p, char *out)
{
	size_t n = 0;
	for (p++; *p != '"'; p++) {
		char c = *p;
		if (c == '\0')
			return NULL;
		if (c == '\\') {
			p++;
			switch (*p) {
			case 'n': c = '\n'; break;
			case 't': c = '\t'; break;
			case 'r': c = '\r'; break;
			case 'b': c = '\b'; break;
			case 'f': c = '\f'; break;
			case '\0': return NULL;
			default: c = *p; break; /* \" \\ \/ and, kept as they are, \u escapes' letters */
			}
		}
		if (out != NULL)
			out[n++] = c;
	}
	if (out != NULL)
		out[n] = '\0';
	return p + 1;
}

/* Returns the position after the JSON value at p (the ',' or closing bracket that ends it), or
 * NULL if it is malformed. */
static const char *skip_value(const char *p)
{
	int depth = 0;
	for (;;) {
		if (*p == '\0')
			return NULL;
		if (*p == '"') {
			p = read_string(p, NULL);
			if (p == NULL)
				return NULL;
			continue;
		}
		if (depth == 0 && (*p == ',' || *p == '}' || *p == ']'))
			return p;
		if (*p == '{' || *p == '[')
			depth++;
		else if (*p == '}' || *p == ']')
			depth--;
		p++;
	}
}

/* The value of a top-level key of a JSON object, as a new string ("" when absent): a string
 * value without its quotes, any other value as written. */
static char *json_value(const char *json, const char *key)
{
	if (json == NULL)
		return strdup("");
	char *name = malloc(strlen(json) + 1);
	const char *p = skip_space(json);
	if (*p != '{')
		goto absent;
	p = skip_space(p + 1);
	while (*p == '"') {
		p = read_string(p, name);
		if (p == NULL)
			break;
		p = skip_space(p);
		if (*p != ':')
			break;
		p = skip_space(p + 1);
		const char *end = skip_value(p);
		if (end == NULL)
			break;
		if (strcmp(name, key) == 0) {
			char *value = malloc(end - p + 1);
			if (*p == '"') {
				read_string(p, value);
			} else {
				size_t len = end - p;
				while (len > 0 && (p[len - 1] == ' ' || p[len - 1] == '\n' || p[len - 1] == '\r' || p[len - 1] == '\t'))
					len--;
				memcpy(value, p, len);
				value[len] = '\0';
			}
			free(name);
			return value;
		}
		p = skip_space(end);
		if (*p != ',')
			break;
		p = skip_space(p + 1);
	}
absent:
	free(name);
	return strdup("");
}

static jstring new_string(JNIEnv *env, const char *value)
{
	return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_getVariableValue(JNIEnv *env, jclass cls, jstring key)
{
	if (key == NULL)
		return new_string(env, "");
	const char *name = (*env)->GetStringUTFChars(env, key, NULL);
	char *value = json_value(balancing_json, name);
	(*env)->ReleaseStringUTFChars(env, key, name);
	jstring result = new_string(env, value);
	free(value);
	return result;
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_initializeRGPluginsManager(JNIEnv *env, jclass cls, jstring id)
{
	keep(env, id, &advertiser_id);
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_initializeRGA(JNIEnv *env, jclass cls, jstring game_id,
		jstring check_url, jstring default_url)
{
	keep(env, game_id, &rga_game_id);
	keep(env, check_url, &rga_check_url);
	keep(env, default_url, &rga_default_url);
}

/* Records the event as "category,option" and returns it. */
JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_sendRGAEventNative(JNIEnv *env, jclass cls, jstring category,
		jstring option)
{
	char *c = NULL, *o = NULL;
	keep(env, category, &c);
	keep(env, option, &o);
	free(last_event);
	last_event = malloc((c ? strlen(c) : 0) + (o ? strlen(o) : 0) + 2);
	strcpy(last_event, c ? c : "");
	strcat(last_event, ",");
	strcat(last_event, o ? o : "");
	free(c);
	free(o);
	return new_string(env, last_event);
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_initializeGameBalancingPlugin(JNIEnv *env, jclass cls,
		jstring game_id, jstring api_url, jstring default_json)
{
	keep(env, game_id, &balancing_game_id);
	keep(env, api_url, &balancing_api_url);
	keep(env, default_json, &balancing_json);
}

/* Nothing is downloaded, so no balancing file has a local path. */
JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_getBalancingFilePath(JNIEnv *env, jclass cls, jstring file_name)
{
	return new_string(env, "");
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_CPPHelper_setAdvertiserId(JNIEnv *env, jclass cls, jstring id)
{
	keep(env, id, &advertiser_id);
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_CPPHelper_setNetworkConnected(JNIEnv *env, jclass cls, jboolean connected)
{
	network_connected = connected;
}
