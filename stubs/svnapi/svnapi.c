/*
 * Stand-in for the SDK's native library "svnapi" (JNI). The real library keeps protected files in
 * its own encrypted store and sends HTTP requests through the secure gateway tunnel. This one works
 * on this machine's files, scrambling the files under a folder given a steady key (XOR with the
 * key's bytes by file offset), and sends HTTP/1.0 requests straight to the address it is given.
 */
#include <jni.h>
#include <dirent.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_HANDLES 256
#define MAX_KEYS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Takes a free slot of a table; the handle is the slot's index + 1, so never 0 or -1. */
static int take_slot(void **table, void *item)
{
    int handle = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (table[i] == NULL) {
            table[i] = item;
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

static void *slot(void **table, jlong handle)
{
    return (handle >= 1 && handle <= MAX_HANDLES) ? table[handle - 1] : NULL;
}

static void free_slot(void **table, jlong handle)
{
    pthread_mutex_lock(&lock);
    table[handle - 1] = NULL;
    pthread_mutex_unlock(&lock);
}

static char *dup_string(JNIEnv *env, jstring s)
{
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* ---- protected file storage: com.huawei.svn.sdk.FileSecurity ---- */

static char *work_path;
static struct { char *folder; char *key; } keys[MAX_KEYS];
static int key_count;

struct file {
    FILE *fp;
    long offset;
    const char *key;
};
struct dir {
    DIR *dp;
    char *path;
};
static void *files[MAX_HANDLES];
static void *dirs[MAX_HANDLES];

/* The key of the deepest protected folder that holds path, or NULL. */
static const char *key_for(const char *path)
{
    const char *found = NULL;
    size_t best = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < key_count; i++) {
        size_t n = strlen(keys[i].folder);
        while (n > 1 && keys[i].folder[n - 1] == '/') {
            n--;
        }
        if (strncmp(path, keys[i].folder, n) == 0 && (path[n] == '\0' || path[n] == '/') && n >= best) {
            found = keys[i].key;
            best = n;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static void scramble(jbyte *data, jsize len, const char *key, long offset)
{
    size_t key_len = key ? strlen(key) : 0;
    for (jsize i = 0; key_len > 0 && i < len; i++) {
        data[i] ^= key[(offset + i) % key_len];
    }
}

JNIEXPORT void JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeInitEnv(JNIEnv *env, jclass cls, jstring path)
{
    char *copy = dup_string(env, path);
    free(work_path);
    work_path = copy;
}

JNIEXPORT jstring JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeGetWorkPath(JNIEnv *env, jobject self)
{
    return work_path ? (*env)->NewStringUTF(env, work_path) : NULL;
}

JNIEXPORT void JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeSetSteadyKey(JNIEnv *env, jclass cls, jstring path, jstring psw)
{
    char *folder = dup_string(env, path);
    char *key = dup_string(env, psw);
    if (folder == NULL || key == NULL) {
        free(folder);
        free(key);
        return;
    }
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < key_count && strcmp(keys[i].folder, folder) != 0) {
        i++;
    }
    if (i < MAX_KEYS) {
        if (i == key_count) {
            key_count++;
        } else {
            free(keys[i].folder);
        }
        /* an old key may still be read by an open file: it is kept */
        keys[i].folder = folder;
        keys[i].key = key;
    } else {
        free(folder);
        free(key);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeOpenFile(JNIEnv *env, jobject self, jstring name, jstring mode)
{
    char *path = dup_string(env, name);
    char *fmode = dup_string(env, mode);
    FILE *fp = (path && fmode) ? fopen(path, fmode) : NULL;
    int handle = -1;
    if (fp != NULL) {
        struct file *f = calloc(1, sizeof(struct file));
        f->fp = fp;
        f->key = key_for(path);
        if (strchr(fmode, 'a') != NULL) {
            fseek(fp, 0, SEEK_END);
            f->offset = ftell(fp);
        }
        handle = take_slot(files, f);
        if (handle < 0) {
            fclose(fp);
            free(f);
        }
    }
    free(path);
    free(fmode);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeReadFile(JNIEnv *env, jobject self, jbyteArray buffer, jint fd)
{
    struct file *f = slot(files, fd);
    if (f == NULL || buffer == NULL) {
        return -1;
    }
    jsize len = (*env)->GetArrayLength(env, buffer);
    jbyte *data = malloc(len > 0 ? len : 1);
    size_t n = fread(data, 1, len, f->fp);
    scramble(data, n, f->key, f->offset);
    f->offset += n;
    (*env)->SetByteArrayRegion(env, buffer, 0, n, data);
    free(data);
    return (jint) n;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeWriteFile(JNIEnv *env, jobject self, jbyteArray buffer, jint fd)
{
    struct file *f = slot(files, fd);
    if (f == NULL || buffer == NULL) {
        return -1;
    }
    jsize len = (*env)->GetArrayLength(env, buffer);
    jbyte *data = malloc(len > 0 ? len : 1);
    (*env)->GetByteArrayRegion(env, buffer, 0, len, data);
    scramble(data, len, f->key, f->offset);
    size_t n = fwrite(data, 1, len, f->fp);
    f->offset += n;
    free(data);
    return (jint) n;
}

JNIEXPORT void JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeCloseFile(JNIEnv *env, jobject self, jint fd)
{
    struct file *f = slot(files, fd);
    if (f != NULL) {
        fclose(f->fp);
        free(f);
        free_slot(files, fd);
    }
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeGetFileLength(JNIEnv *env, jobject self, jstring name)
{
    char *path = dup_string(env, name);
    struct stat st;
    jint len = (path && stat(path, &st) == 0) ? (jint) st.st_size : -1;
    free(path);
    return len;
}

JNIEXPORT jboolean JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeCreateDir(JNIEnv *env, jobject self, jstring name)
{
    char *path = dup_string(env, name);
    jboolean ok = path && mkdir(path, 0700) == 0;
    free(path);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeOpenDir(JNIEnv *env, jobject self, jstring name)
{
    char *path = dup_string(env, name);
    DIR *dp = path ? opendir(path) : NULL;
    if (dp == NULL) {
        free(path);
        return -1;
    }
    struct dir *d = malloc(sizeof(struct dir));
    d->dp = dp;
    d->path = path;
    int handle = take_slot(dirs, d);
    if (handle < 0) {
        closedir(dp);
        free(path);
        free(d);
    }
    return handle;
}

JNIEXPORT jboolean JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeReadDir(JNIEnv *env, jobject self, jobject info, jint fd)
{
    struct dir *d = slot(dirs, fd);
    struct dirent *entry;
    if (d == NULL || info == NULL) {
        return JNI_FALSE;
    }
    do {
        entry = readdir(d->dp);
    } while (entry != NULL && (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0));
    if (entry == NULL) {
        return JNI_FALSE;
    }
    char *full = malloc(strlen(d->path) + strlen(entry->d_name) + 2);
    sprintf(full, "%s/%s", d->path, entry->d_name);
    struct stat st;
    jint type = stat(full, &st) != 0 ? 0 : S_ISDIR(st.st_mode) ? 2 : 1;
    free(full);

    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "DirName", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, entry->d_name));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "type", "I"), type);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeCloseDir(JNIEnv *env, jobject self, jint fd)
{
    struct dir *d = slot(dirs, fd);
    if (d != NULL) {
        closedir(d->dp);
        free(d->path);
        free(d);
        free_slot(dirs, fd);
    }
}

JNIEXPORT jboolean JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeRemove(JNIEnv *env, jobject self, jstring name)
{
    char *path = dup_string(env, name);
    jboolean ok = path && remove(path) == 0;
    free(path);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeIsEncFolder(JNIEnv *env, jobject self, jstring name)
{
    char *path = dup_string(env, name);
    jboolean enc = path && key_for(path) != NULL;
    free(path);
    return enc;
}

JNIEXPORT jboolean JNICALL Java_com_huawei_svn_sdk_FileSecurity_nativeIsExist(JNIEnv *env, jobject self, jstring name)
{
    char *path = dup_string(env, name);
    jboolean exists = path && access(path, F_OK) == 0;
    free(path);
    return exists;
}

/* ---- HTTP requests: com.huawei.svn.sdk.http.SvnHttpApiImpl ---- */

struct request {
    char *host;
    int port;
    char *start_line;
    char *headers;
    jbyte *body;
    jsize body_len;
};
static void *requests[MAX_HANDLES];

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_init(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_cleanup(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_createHandle(JNIEnv *env, jobject self, jstring ip, jshort port)
{
    struct request *r = calloc(1, sizeof(struct request));
    r->host = dup_string(env, ip);
    r->port = (unsigned short) port;
    r->headers = strdup("");
    int handle = take_slot(requests, r);
    if (handle < 0) {
        free(r->host);
        free(r->headers);
        free(r);
    }
    return handle;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_setStartLine(JNIEnv *env, jobject self, jlong handle, jstring url, jstring method)
{
    struct request *r = slot(requests, handle);
    if (r == NULL || url == NULL || method == NULL) {
        return -1;
    }
    char *u = dup_string(env, url);
    char *m = dup_string(env, method);
    free(r->start_line);
    r->start_line = malloc(strlen(m) + strlen(u) + 2);
    sprintf(r->start_line, "%s %s", m, u);
    free(u);
    free(m);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_addHeadContent(JNIEnv *env, jobject self, jlong handle, jstring key, jstring value)
{
    struct request *r = slot(requests, handle);
    if (r == NULL || key == NULL || value == NULL) {
        return -1;
    }
    char *k = dup_string(env, key);
    char *v = dup_string(env, value);
    size_t old = strlen(r->headers);
    r->headers = realloc(r->headers, old + strlen(k) + strlen(v) + 5);
    sprintf(r->headers + old, "%s: %s\r\n", k, v);
    free(k);
    free(v);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_setBody(JNIEnv *env, jobject self, jlong handle, jbyteArray body)
{
    struct request *r = slot(requests, handle);
    if (r == NULL || body == NULL) {
        return -1;
    }
    free(r->body);
    r->body_len = (*env)->GetArrayLength(env, body);
    r->body = malloc(r->body_len > 0 ? r->body_len : 1);
    (*env)->GetByteArrayRegion(env, body, 0, r->body_len, r->body);
    return 0;
}

static int connect_to(const char *host, int port)
{
    char service[16];
    struct addrinfo hints = {0}, *list, *ai;
    int sock = -1;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof(service), "%d", port);
    if (host == NULL || getaddrinfo(host, service, &hints, &list) != 0) {
        return -1;
    }
    for (ai = list; ai != NULL && sock < 0; ai = ai->ai_next) {
        sock = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (sock >= 0 && connect(sock, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(sock);
            sock = -1;
        }
    }
    freeaddrinfo(list);
    return sock;
}

static int send_all(int sock, const void *data, size_t len)
{
    const char *p = data;
    while (len > 0) {
        ssize_t n = send(sock, p, len, MSG_NOSIGNAL);
        if (n <= 0) {
            return -1;
        }
        p += n;
        len -= n;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_reqsynsend(JNIEnv *env, jobject self, jlong handle, jobject data)
{
    struct request *r = slot(requests, handle);
    if (r == NULL || r->start_line == NULL || data == NULL) {
        return -1;
    }
    int sock = connect_to(r->host, r->port);
    if (sock < 0) {
        return -2;
    }
    char *head = malloc(strlen(r->start_line) + strlen(r->headers) + 64);
    int head_len = sprintf(head, "%s HTTP/1.0\r\n%s", r->start_line, r->headers);
    if (r->body != NULL) {
        head_len += sprintf(head + head_len, "Content-Length: %d\r\n", (int) r->body_len);
    }
    head_len += sprintf(head + head_len, "\r\n");
    int sent = send_all(sock, head, head_len) == 0 && send_all(sock, r->body, r->body_len) == 0;
    free(head);
    if (!sent) {
        close(sock);
        return -3;
    }

    size_t cap = 8192, len = 0;
    char *reply = malloc(cap + 1);
    ssize_t n;
    while ((n = recv(sock, reply + len, cap - len, 0)) > 0) {
        len += n;
        if (len == cap) {
            cap *= 2;
            reply = realloc(reply, cap + 1);
        }
    }
    close(sock);
    reply[len] = '\0';

    char *end = strstr(reply, "\r\n\r\n");
    size_t head_end = end ? (size_t) (end - reply) : len;
    size_t body_start = end ? head_end + 4 : len;
    char *space = strchr(reply, ' ');
    jlong code = (space != NULL && (size_t) (space - reply) < head_end) ? atol(space + 1) : 0;
    reply[head_end] = '\0';

    jclass cls = (*env)->GetObjectClass(env, data);
    (*env)->CallVoidMethod(env, data, (*env)->GetMethodID(env, cls, "setCode", "(J)V"), code);
    (*env)->CallVoidMethod(env, data, (*env)->GetMethodID(env, cls, "setHead", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, reply));
    jbyteArray body = (*env)->NewByteArray(env, len - body_start);
    (*env)->SetByteArrayRegion(env, body, 0, len - body_start, (jbyte *) reply + body_start);
    (*env)->CallVoidMethod(env, data, (*env)->GetMethodID(env, cls, "setRebody", "([B)V"), body);
    free(reply);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_svn_sdk_http_SvnHttpApiImpl_closehandle(JNIEnv *env, jobject self, jlong handle)
{
    struct request *r = slot(requests, handle);
    if (r == NULL) {
        return -1;
    }
    free_slot(requests, handle);
    free(r->host);
    free(r->start_line);
    free(r->headers);
    free(r->body);
    free(r);
    return 0;
}
