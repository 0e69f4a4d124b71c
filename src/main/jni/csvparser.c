/*
 * The native CSV parser behind com.dalrivia.csvgrapher.csv.jni.CSVParser (library "dalrivia").
 *
 * The first row gives the column names. Rows end at \n, \r\n or \r; blank lines are skipped.
 * Fields split on the delimiter; a double-quoted field may hold the delimiter, line breaks and
 * "" for a quote. Each field's text is kept without its quotes, NUL-terminated, in one buffer.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *path;
    int delimiter;
    char *text;        /* field texts, each ended by NUL */
    size_t textLen, textCap;
    size_t *cells;     /* offset of each field's text */
    size_t nCells, cellsCap;
    size_t *rows;      /* index of each row's first cell; rows[nRows] ends the last row */
    size_t nRows, rowsCap;
    volatile jint bytesRead;
} Parser;

static jfieldID gNativeField;
static jclass gStringClass;
static jmethodID gStringInit;
static jstring gUtf8;
static locale_t gCLocale;

static Parser *parser(JNIEnv *env, jobject thiz) {
    return (Parser *) (intptr_t) (*env)->GetLongField(env, thiz, gNativeField);
}

static void throwNew(JNIEnv *env, const char *clazz, const char *message) {
    jclass c = (*env)->FindClass(env, clazz);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, message);
    }
}

static int grow(void **data, size_t *cap, size_t need, size_t size) {
    if (need <= *cap) {
        return 1;
    }
    size_t newCap = *cap ? *cap : 64;
    while (newCap < need) {
        newCap *= 2;
    }
    void *p = realloc(*data, newCap * size);
    if (p == NULL) {
        return 0;
    }
    *data = p;
    *cap = newCap;
    return 1;
}

static int putChar(Parser *p, char c) {
    if (!grow((void **) &p->text, &p->textCap, p->textLen + 1, 1)) {
        return 0;
    }
    p->text[p->textLen++] = c;
    return 1;
}

/* Ends the field being built: its text gets a NUL and its offset is recorded. */
static int endField(Parser *p, size_t fieldStart) {
    if (!putChar(p, '\0') || !grow((void **) &p->cells, &p->cellsCap, p->nCells + 1, sizeof(size_t))) {
        return 0;
    }
    p->cells[p->nCells++] = fieldStart;
    return 1;
}

static int endRow(Parser *p) {
    if (!grow((void **) &p->rows, &p->rowsCap, p->nRows + 2, sizeof(size_t))) {
        return 0;
    }
    p->nRows++;
    p->rows[p->nRows] = p->nCells;
    return 1;
}

static void clearTable(Parser *p) {
    p->textLen = 0;
    p->nCells = 0;
    p->nRows = 0;
    p->bytesRead = 0;
    if (grow((void **) &p->rows, &p->rowsCap, 1, sizeof(size_t))) {
        p->rows[0] = 0;
    }
}

static jlong JNICALL jniAllocate(JNIEnv *env, jobject thiz) {
    Parser *p = (Parser *) calloc(1, sizeof(Parser));
    if (p == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "no memory for the parser");
        return 0;
    }
    p->delimiter = ',';
    clearTable(p);
    return (jlong) (intptr_t) p;
}

static void JNICALL jniDestroy(JNIEnv *env, jobject thiz) {
    Parser *p = parser(env, thiz);
    if (p != NULL) {
        free(p->path);
        free(p->text);
        free(p->cells);
        free(p->rows);
        free(p);
    }
}

static void JNICALL jniSetFile(JNIEnv *env, jobject thiz, jstring fileName) {
    Parser *p = parser(env, thiz);
    const char *chars = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (chars == NULL) {
        return;
    }
    free(p->path);
    p->path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, fileName, chars);
}

static void JNICALL jniSetDelimiter(JNIEnv *env, jobject thiz, jint delimiter) {
    parser(env, thiz)->delimiter = delimiter;
}

static void JNICALL jniParse(JNIEnv *env, jobject thiz) {
    Parser *p = parser(env, thiz);
    clearTable(p);
    FILE *f = p->path ? fopen(p->path, "rb") : NULL;
    if (f == NULL) {
        throwNew(env, "java/io/IOException", "could not open the file");
        return;
    }
    char buffer[65536];
    size_t n;
    size_t fieldStart = 0;
    int inQuotes = 0, quoteSeen = 0, skipLF = 0, rowHasContent = 0, ok = 1;
    jint total = 0;
    while (ok && (n = fread(buffer, 1, sizeof(buffer), f)) > 0) {
        for (size_t i = 0; ok && i < n; i++) {
            char c = buffer[i];
            if (skipLF) {
                skipLF = 0;
                if (c == '\n') {
                    continue;
                }
            }
            if (inQuotes) {
                if (quoteSeen) {
                    quoteSeen = 0;
                    if (c == '"') {
                        ok = putChar(p, '"');
                        continue;
                    }
                    inQuotes = 0; /* the closing quote; c is read as unquoted text below */
                } else if (c == '"') {
                    quoteSeen = 1;
                    continue;
                } else {
                    ok = putChar(p, c);
                    continue;
                }
            }
            if (c == '"' && p->textLen == fieldStart) {
                inQuotes = 1;
                rowHasContent = 1;
            } else if ((unsigned char) c == (unsigned) p->delimiter) {
                ok = endField(p, fieldStart);
                fieldStart = p->textLen;
                rowHasContent = 1;
            } else if (c == '\n' || c == '\r') {
                if (rowHasContent) {
                    ok = endField(p, fieldStart) && endRow(p);
                    fieldStart = p->textLen;
                }
                rowHasContent = 0;
                skipLF = c == '\r';
            } else {
                ok = putChar(p, c);
                rowHasContent = 1;
            }
        }
        total += (jint) n;
        __atomic_store_n(&p->bytesRead, total, __ATOMIC_RELEASE);
    }
    if (ok && rowHasContent) {
        ok = endField(p, fieldStart) && endRow(p);
    }
    int failed = ferror(f);
    fclose(f);
    if (!ok) {
        throwNew(env, "java/lang/OutOfMemoryError", "no memory for the table");
    } else if (failed) {
        throwNew(env, "java/io/IOException", "could not read the file");
    }
}

static jint JNICALL jniNumRows(JNIEnv *env, jobject thiz) {
    Parser *p = parser(env, thiz);
    return p->nRows > 0 ? (jint) (p->nRows - 1) : 0;
}

static jint JNICALL jniNumCols(JNIEnv *env, jobject thiz) {
    Parser *p = parser(env, thiz);
    return p->nRows > 0 ? (jint) (p->rows[1] - p->rows[0]) : 0;
}

static jint JNICALL jniBytesRead(JNIEnv *env, jobject thiz) {
    return __atomic_load_n(&parser(env, thiz)->bytesRead, __ATOMIC_ACQUIRE);
}

/*
 * The text of a cell of the table (row 0 is the header), "" when the row is too short; NULL with
 * IndexOutOfBoundsException pending when the row or column lies outside the table.
 */
static const char *cell(JNIEnv *env, Parser *p, jlong row, jint col) {
    if (row < 0 || (size_t) row >= p->nRows || col < 0 || (size_t) col >= p->rows[1] - p->rows[0]) {
        char message[64];
        snprintf(message, sizeof(message), "row %lld, column %d", (long long) row, (int) col);
        throwNew(env, "java/lang/IndexOutOfBoundsException", message);
        return NULL;
    }
    size_t index = p->rows[row] + (size_t) col;
    return index < p->rows[row + 1] ? p->text + p->cells[index] : "";
}

/* The table row of a data row: the header is row 0; a negative row stays outside the table. */
static jlong dataRow(jint row) {
    return row < 0 ? -1 : (jlong) row + 1;
}

static jstring newString(JNIEnv *env, const char *text) {
    jsize length = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    jstring result = (jstring) (*env)->NewObject(env, gStringClass, gStringInit, bytes, gUtf8);
    (*env)->DeleteLocalRef(env, bytes);
    return result;
}

static jdouble JNICALL jniGetDouble(JNIEnv *env, jobject thiz, jint row, jint col) {
    const char *text = cell(env, parser(env, thiz), dataRow(row), col);
    if (text == NULL) {
        return NAN;
    }
    char *end;
    double value = strtod_l(text, &end, gCLocale);
    if (end == text) {
        return NAN;
    }
    while (*end == ' ' || *end == '\t') {
        end++;
    }
    return *end == '\0' ? value : NAN;
}

static jstring JNICALL jniGetString(JNIEnv *env, jobject thiz, jint row, jint col) {
    const char *text = cell(env, parser(env, thiz), dataRow(row), col);
    return text == NULL ? NULL : newString(env, text);
}

static jstring JNICALL jniColName(JNIEnv *env, jobject thiz, jint col) {
    const char *text = cell(env, parser(env, thiz), 0, col);
    return text == NULL ? NULL : newString(env, text);
}

static const JNINativeMethod kMethods[] = {
    {"jniDestroy", "()V", (void *) jniDestroy},
    {"jniSetFile", "(Ljava/lang/String;)V", (void *) jniSetFile},
    {"jniSetDelimiter", "(I)V", (void *) jniSetDelimiter},
    {"jniAllocate", "()J", (void *) jniAllocate},
    {"jniParse", "()V", (void *) jniParse},
    {"jniGetDouble", "(II)D", (void *) jniGetDouble},
    {"jniGetString", "(II)Ljava/lang/String;", (void *) jniGetString},
    {"jniColName", "(I)Ljava/lang/String;", (void *) jniColName},
    {"jniNumRows", "()I", (void *) jniNumRows},
    {"jniNumCols", "()I", (void *) jniNumCols},
    {"jniBytesRead", "()I", (void *) jniBytesRead},
};

JNIEXPORT void JNICALL Java_com_dalrivia_csvgrapher_csv_jni_CSVParser_registerNatives(JNIEnv *env, jclass clazz) {
    gNativeField = (*env)->GetFieldID(env, clazz, "mNative", "J");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (gNativeField == NULL || stringClass == NULL) {
        return;
    }
    gStringClass = (jclass) (*env)->NewGlobalRef(env, stringClass);
    gStringInit = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    gUtf8 = (jstring) (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    gCLocale = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0);
    (*env)->RegisterNatives(env, clazz, kMethods, sizeof(kMethods) / sizeof(kMethods[0]));
}
