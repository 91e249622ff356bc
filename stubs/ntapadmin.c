/*
 * A stand-in for the native "ntapadmin" library, which can't be had here: it is not the real one.
 * NaRPCTarget's rpcInvoke POSTs the request over plain HTTP, with no login, to the storage system
 * (or the stand-in stubs/StorageSystem.java) at the port in NTAPADMIN_PORT, 80 when unset, and
 * returns the reply body. The Maven build compiles it into target/libntapadmin.so.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static jstring fail(JNIEnv *env, const char *class, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, class), message);
    return NULL;
}

static int send_all(int fd, const char *data, size_t length) {
    while (length > 0) {
        ssize_t n = send(fd, data, length, MSG_NOSIGNAL);
        if (n <= 0)
            return 0;
        data += n;
        length -= n;
    }
    return 1;
}

JNIEXPORT jstring JNICALL
Java_netapp_manage_NaRPCTarget_rpcInvoke(JNIEnv *env, jclass cls, jstring hostname, jstring request) {
    const char *port = getenv("NTAPADMIN_PORT");
    const char *host = (*env)->GetStringUTFChars(env, hostname, NULL);
    struct addrinfo hints = { 0 }, *addrs;
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port ? port : "80", &hints, &addrs) == 0) {
        for (struct addrinfo *a = addrs; a && fd < 0; a = a->ai_next) {
            fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
            if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
                close(fd);
                fd = -1;
            }
        }
        freeaddrinfo(addrs);
    }
    (*env)->ReleaseStringUTFChars(env, hostname, host);
    if (fd < 0)
        return fail(env, "java/io/IOException", "Cannot connect to the storage system");

    const char *body = (*env)->GetStringUTFChars(env, request, NULL);
    char header[200];
    int length = snprintf(header, sizeof header,
        "POST /servlets/netapp.servlets.admin.XMLrequest_filer HTTP/1.0\r\n"
        "Content-Type: text/xml\r\nContent-Length: %zu\r\n\r\n", strlen(body));
    int sent = send_all(fd, header, length) && send_all(fd, body, strlen(body));
    (*env)->ReleaseStringUTFChars(env, request, body);

    /* An HTTP/1.0 reply ends when the storage system closes the connection. */
    size_t size = 0, capacity = 4096;
    char *reply = malloc(capacity);
    ssize_t got = 0;
    while (sent && (got = read(fd, reply + size, capacity - size - 1)) > 0)
        if ((size += got) + 1 == capacity)
            reply = realloc(reply, capacity *= 2);
    close(fd);
    reply[size] = '\0';

    int status;
    char message[64];
    char *content = strstr(reply, "\r\n\r\n");
    jstring result = NULL;
    if (!sent || got < 0)
        fail(env, "java/io/IOException", "Lost the connection to the storage system");
    else if (!content || sscanf(reply, "HTTP/%*s %d", &status) != 1)
        fail(env, "netapp/manage/NaProtocolException", "Malformed HTTP reply");
    else if (status == 401)
        fail(env, "netapp/manage/NaAuthenticationException", "Authorization failed");
    else if (status != 200) {
        snprintf(message, sizeof message, "HTTP error %d", status);
        fail(env, "netapp/manage/NaProtocolException", message);
    } else
        result = (*env)->NewStringUTF(env, content + 4);
    free(reply);
    return result;
}
