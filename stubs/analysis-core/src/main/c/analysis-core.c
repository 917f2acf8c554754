/*
 * Stand-in for the analyzer's native library analysis-core, which no registry serves.
 *
 * It implements every native that com.pelsatec.core.CoreJNI declares and the few that the Java
 * stand-ins of com.pelsatec.core declare in their own files. The licence natives always refuse.
 * The others keep plain records (a licence answer, a 128-bit value, an optional, an integer range,
 * a variable, a report warning) and compute only from them: the engine knows no facts.
 *
 * Every record is allocated on its own and freed through its delete native, so analyzer threads
 * may call in at the same time without a shared table.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CORE(name) JNICALL Java_com_pelsatec_core_CoreJNI_##name
#define STANDIN(cls, name) JNICALL Java_com_pelsatec_core_##cls##_##name

typedef __int128 int128;

#define PTR(type, handle) ((type *) (intptr_t) (handle))
#define HANDLE(ptr) ((jlong) (intptr_t) (ptr))

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *res = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return res;
}

static void set_string(JNIEnv *env, char **field, jstring s) {
    free(*field);
    *field = dup_string(env, s);
}

static jstring new_string(JNIEnv *env, const char *s) {
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

/* A growing text buffer for the formatted outputs. */
typedef struct {
    char *data;
    size_t len, cap;
} Text;

static void text_add(Text *t, const char *fmt, ...) {
    va_list args;
    va_start(args, fmt);
    int n = vsnprintf(NULL, 0, fmt, args);
    va_end(args);
    if (t->len + n + 1 > t->cap) {
        t->cap = (t->len + n + 1) * 2;
        t->data = realloc(t->data, t->cap);
    }
    va_start(args, fmt);
    vsnprintf(t->data + t->len, n + 1, fmt, args);
    va_end(args);
    t->len += n;
}

static void text_add_json(Text *t, const char *s) {
    text_add(t, "\"");
    for (const char *c = s == NULL ? "" : s; *c; c++) {
        if (*c == '"' || *c == '\\') {
            text_add(t, "\\%c", *c);
        } else if ((unsigned char) *c < 0x20) {
            text_add(t, "\\u%04x", *c);
        } else {
            text_add(t, "%c", *c);
        }
    }
    text_add(t, "\"");
}

static jstring text_to_string(JNIEnv *env, Text *t) {
    jstring res = new_string(env, t->data == NULL ? "" : t->data);
    free(t->data);
    return res;
}

static void int128_to_text(int128 v, char *buf) {
    char digits[48];
    int n = 0;
    unsigned __int128 u = v < 0 ? -(unsigned __int128) v : (unsigned __int128) v;
    do {
        digits[n++] = (char) ('0' + (int) (u % 10));
        u /= 10;
    } while (u != 0);
    if (v < 0) {
        *buf++ = '-';
    }
    while (n > 0) {
        *buf++ = digits[--n];
    }
    *buf = 0;
}

/* ===== Licence: every check refuses ===== */

typedef struct {
    char *licenseFile, *username, *key, *state, *licenseType;
    jlong timeout, daysLeft;
    jboolean noLicense, valid;
} RegistrationInfo;

static RegistrationInfo *refused_registration(const char *licenseFile) {
    RegistrationInfo *r = calloc(1, sizeof(RegistrationInfo));
    r->licenseFile = strdup(licenseFile);
    r->state = strdup("invalid");
    r->licenseType = strdup("");
    r->noLicense = JNI_TRUE;
    r->valid = JNI_FALSE;
    return r;
}

static void free_registration(RegistrationInfo *r) {
    if (r != NULL) {
        free(r->licenseFile);
        free(r->username);
        free(r->key);
        free(r->state);
        free(r->licenseType);
        free(r);
    }
}

JNIEXPORT jlong CORE(LicenseUtils_1checkLicense)(JNIEnv *env, jclass cls, jstring name, jstring key) {
    RegistrationInfo *r = refused_registration("");
    r->username = dup_string(env, name);
    r->key = dup_string(env, key);
    return HANDLE(r);
}

JNIEXPORT void CORE(delete_1LicenseUtils)(JNIEnv *env, jclass cls, jlong self) {
    free(PTR(void, self));
}

#define REGISTRATION_STRING(field)                                                                              \
    JNIEXPORT void CORE(RegistrationInfo_1##field##_1set)(JNIEnv *env, jclass cls, jlong self, jobject proxy,   \
                                                          jstring value) {                                      \
        set_string(env, &PTR(RegistrationInfo, self)->field, value);                                            \
    }                                                                                                           \
    JNIEXPORT jstring CORE(RegistrationInfo_1##field##_1get)(JNIEnv *env, jclass cls, jlong self, jobject proxy) { \
        return new_string(env, PTR(RegistrationInfo, self)->field);                                             \
    }

#define REGISTRATION_VALUE(field, type)                                                                         \
    JNIEXPORT void CORE(RegistrationInfo_1##field##_1set)(JNIEnv *env, jclass cls, jlong self, jobject proxy,   \
                                                          type value) {                                         \
        PTR(RegistrationInfo, self)->field = value;                                                             \
    }                                                                                                           \
    JNIEXPORT type CORE(RegistrationInfo_1##field##_1get)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {  \
        return PTR(RegistrationInfo, self)->field;                                                              \
    }

REGISTRATION_STRING(licenseFile)
REGISTRATION_STRING(username)
REGISTRATION_STRING(key)
REGISTRATION_STRING(state)
REGISTRATION_STRING(licenseType)
REGISTRATION_VALUE(timeout, jlong)
REGISTRATION_VALUE(daysLeft, jlong)
REGISTRATION_VALUE(noLicense, jboolean)
REGISTRATION_VALUE(valid, jboolean)

JNIEXPORT jstring CORE(RegistrationInfo_1DefaultLicenseFile_1get)(JNIEnv *env, jclass cls) {
    return new_string(env, "");
}

JNIEXPORT jboolean CORE(RegistrationInfo_1isEnterpriseLicense)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return JNI_FALSE;
}

/* Checking a licence file refuses it as well. */
JNIEXPORT void CORE(RegistrationInfo_1check)(JNIEnv *env, jclass cls, jlong self, jobject proxy, jstring file) {
    RegistrationInfo *r = PTR(RegistrationInfo, self);
    set_string(env, &r->licenseFile, file);
    free(r->licenseType);
    r->licenseType = strdup("");
    r->timeout = 0;
    r->daysLeft = 0;
    r->noLicense = JNI_TRUE;
    r->valid = JNI_FALSE;
}

JNIEXPORT jlong CORE(new_1RegistrationInfo)(JNIEnv *env, jclass cls) {
    return HANDLE(refused_registration(""));
}

JNIEXPORT void CORE(delete_1RegistrationInfo)(JNIEnv *env, jclass cls, jlong self) {
    free_registration(PTR(RegistrationInfo, self));
}

/* ===== 128-bit values and optionals ===== */

typedef struct {
    int128 value;
} Int128;

/* One record serves OptionalInt, OptionalLong, OptionalChar and OptionalInt128; 0 is "absent". */
typedef struct {
    int128 value;
} Optional;

static jlong new_int128(int128 value) {
    Int128 *v = malloc(sizeof(Int128));
    v->value = value;
    return HANDLE(v);
}

static jlong new_optional_in(int128 value, int128 min, int128 max) {
    if (value < min || value > max) {
        return 0;
    }
    Optional *o = malloc(sizeof(Optional));
    o->value = value;
    return HANDLE(o);
}

#define INT32_RANGE (int128) INT32_MIN, (int128) INT32_MAX
#define INT64_RANGE (int128) INT64_MIN, (int128) INT64_MAX
#define CHAR_RANGE 0, 0xFFFF
#define INT128_HIGHEST ((int128) (((unsigned __int128) 1 << 127) - 1))
#define ANY_RANGE (-INT128_HIGHEST - 1), INT128_HIGHEST

static int128 value_of(jlong handle) {
    return handle == 0 ? 0 : PTR(Int128, handle)->value;
}

JNIEXPORT jlong CORE(new_1Int128)(JNIEnv *env, jclass cls) {
    return new_int128(0);
}

JNIEXPORT void CORE(delete_1Int128)(JNIEnv *env, jclass cls, jlong self) {
    free(PTR(Int128, self));
}

JNIEXPORT jstring CORE(Int128_1toString)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    char buf[48];
    int128_to_text(value_of(self), buf);
    return new_string(env, buf);
}

JNIEXPORT jboolean CORE(Int128_1equals)(JNIEnv *env, jclass cls, jlong self, jobject proxy, jlong other) {
    return value_of(self) == (int128) other;
}

JNIEXPORT jlong CORE(Int128_1toInt)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return new_optional_in(value_of(self), INT32_RANGE);
}

JNIEXPORT jlong CORE(Int128_1toLong)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return new_optional_in(value_of(self), INT64_RANGE);
}

#define OPTIONAL_NATIVES(cls, type)                                                     \
    JNIEXPORT jboolean STANDIN(cls, present)(JNIEnv *env, jclass c, jlong self) {       \
        return self != 0;                                                               \
    }                                                                                   \
    JNIEXPORT type STANDIN(cls, value)(JNIEnv *env, jclass c, jlong self) {             \
        return (type) PTR(Optional, self)->value;                                       \
    }                                                                                   \
    JNIEXPORT void STANDIN(cls, free)(JNIEnv *env, jclass c, jlong self) {              \
        free(PTR(Optional, self));                                                      \
    }

OPTIONAL_NATIVES(OptionalInt, jint)
OPTIONAL_NATIVES(OptionalLong, jlong)
OPTIONAL_NATIVES(OptionalChar, jchar)

JNIEXPORT jboolean STANDIN(OptionalInt128, present)(JNIEnv *env, jclass c, jlong self) {
    return self != 0;
}

/* The Int128 is a new record that the caller owns. */
JNIEXPORT jlong STANDIN(OptionalInt128, value)(JNIEnv *env, jclass c, jlong self) {
    return new_int128(PTR(Optional, self)->value);
}

JNIEXPORT void STANDIN(OptionalInt128, free)(JNIEnv *env, jclass c, jlong self) {
    free(PTR(Optional, self));
}

/* ===== Integer ranges: IntegerVirtualValue, IntegerInterval, VirtualValueOpt ===== */

typedef struct {
    int128 min, max;
} Range;

static jlong new_range(int128 min, int128 max) {
    Range *r = malloc(sizeof(Range));
    r->min = min < max ? min : max;
    r->max = min < max ? max : min;
    return HANDLE(r);
}

#define RANGE(handle) PTR(Range, handle)

static jboolean in_range(jlong self, int128 v) {
    return self != 0 && RANGE(self)->min <= v && v <= RANGE(self)->max;
}

static jboolean is_single(jlong self) {
    return self != 0 && RANGE(self)->min == RANGE(self)->max;
}

static jboolean overlaps(jlong self, int128 from, int128 to) {
    return self != 0 && RANGE(self)->min <= to && from <= RANGE(self)->max;
}

/* A range knows no pointer, resource, untrusted-data or sizeof facts. */
#define RANGE_FLAG_FALSE(name)                                                                 \
    JNIEXPORT jboolean CORE(IntegerVirtualValue_1##name)(JNIEnv *env, jclass cls, jlong self) { \
        return JNI_FALSE;                                                                       \
    }

RANGE_FLAG_FALSE(isSizeOfSimplePointer)
RANGE_FLAG_FALSE(isSizeONotCharArray)
RANGE_FLAG_FALSE(isOverflow)
RANGE_FLAG_FALSE(isFromMod)
RANGE_FLAG_FALSE(isFromSignConversion)
RANGE_FLAG_FALSE(isResource)
RANGE_FLAG_FALSE(isUntrustedData)
RANGE_FLAG_FALSE(isVerifiedData)

#define RANGE_TREE_NONE(name)                                                                  \
    JNIEXPORT jlong CORE(IntegerVirtualValue_1##name)(JNIEnv *env, jclass cls, jlong self) {    \
        return 0;                                                                               \
    }

RANGE_TREE_NONE(getOpenResourceTree)
RANGE_TREE_NONE(getUntrustedDataSourceTree)
RANGE_TREE_NONE(getBoundResource)
RANGE_TREE_NONE(toPointer)

JNIEXPORT jboolean CORE(IntegerVirtualValue_1isInterval)(JNIEnv *env, jclass cls, jlong self) {
    return self != 0 && !is_single(self);
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1isPrecise)(JNIEnv *env, jclass cls, jlong self) {
    return is_single(self);
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1contains_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong self, jlong val,
                                                                  jobject proxy) {
    return in_range(self, value_of(val));
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1contains_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong self, jlong val) {
    return in_range(self, val);
}

/* Every value of a range is a possible value, so precise containment is containment. */
JNIEXPORT jboolean CORE(IntegerVirtualValue_1containsPrecise_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong self,
                                                                         jlong val, jobject proxy) {
    return in_range(self, value_of(val));
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1containsPrecise_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong self,
                                                                         jlong val) {
    return in_range(self, val);
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1containsPreciseFromRange_1_1SWIG_10)(JNIEnv *env, jclass cls,
                                                                                  jlong self, jlong min, jlong max) {
    return overlaps(self, min, max);
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1containsPreciseFromRange_1_1SWIG_11)(
        JNIEnv *env, jclass cls, jlong self, jlong min, jobject minProxy, jlong max, jobject maxProxy) {
    return overlaps(self, value_of(min), value_of(max));
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1isInInterval_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong self,
                                                                      jlong from, jobject fromProxy, jlong to,
                                                                      jobject toProxy) {
    return self != 0 && value_of(from) <= RANGE(self)->min && RANGE(self)->max <= value_of(to);
}

JNIEXPORT jboolean CORE(IntegerVirtualValue_1isInInterval_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong self,
                                                                      jlong other, jobject proxy) {
    return self != 0 && other != 0 && RANGE(other)->min <= RANGE(self)->min && RANGE(self)->max <= RANGE(other)->max;
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1min_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong self) {
    return new_int128(self == 0 ? 0 : RANGE(self)->min);
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1max_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong self) {
    return new_int128(self == 0 ? 0 : RANGE(self)->max);
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1singletonValue)(JNIEnv *env, jclass cls, jlong self) {
    return is_single(self) ? new_optional_in(RANGE(self)->min, ANY_RANGE) : 0;
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1minPrecise)(JNIEnv *env, jclass cls, jlong self) {
    return self == 0 ? 0 : new_optional_in(RANGE(self)->min, ANY_RANGE);
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1maxPrecise)(JNIEnv *env, jclass cls, jlong self) {
    return self == 0 ? 0 : new_optional_in(RANGE(self)->max, ANY_RANGE);
}

JNIEXPORT jshort CORE(IntegerVirtualValue_1getLowerBytes)(JNIEnv *env, jclass cls, jlong self) {
    return is_single(self) ? (jshort) (RANGE(self)->min & 0xFFFF) : 0;
}

JNIEXPORT jshort CORE(IntegerVirtualValue_1getUpperBytes)(JNIEnv *env, jclass cls, jlong self) {
    return is_single(self) ? (jshort) ((RANGE(self)->min >> 16) & 0xFFFF) : 0;
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1getCountOfUsedBits)(JNIEnv *env, jclass cls, jlong self) {
    if (self == 0) {
        return 0;
    }
    int128 lo = RANGE(self)->min < 0 ? -(RANGE(self)->min + 1) : RANGE(self)->min;
    int128 hi = RANGE(self)->max < 0 ? -(RANGE(self)->max + 1) : RANGE(self)->max;
    unsigned __int128 m = (unsigned __int128) (lo > hi ? lo : hi);
    jlong bits = RANGE(self)->min < 0 ? 1 : 0;
    for (; m != 0; m >>= 1) {
        bits++;
    }
    return bits;
}

/* 0 is false, 1 true, 2 indeterminate: a range without 0 is true, the range {0} false. */
JNIEXPORT jlong CORE(IntegerVirtualValue_1toBool)(JNIEnv *env, jclass cls, jlong self) {
    if (self == 0) {
        return 2;
    }
    if (!in_range(self, 0)) {
        return 1;
    }
    return is_single(self) ? 0 : 2;
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1toChar)(JNIEnv *env, jclass cls, jlong self) {
    return is_single(self) ? new_optional_in(RANGE(self)->min, CHAR_RANGE) : 0;
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1toLong)(JNIEnv *env, jclass cls, jlong self) {
    return is_single(self) ? new_optional_in(RANGE(self)->min, INT64_RANGE) : 0;
}

/* A range holds no resource, so binding one leaves the value as it is. */
JNIEXPORT jlong CORE(IntegerVirtualValue_1bindResourceArg)(JNIEnv *env, jclass cls, jlong self, jlong arg) {
    return self;
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1min_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong self, jlong other,
                                                          jobject proxy) {
    if (self == 0 || other == 0) {
        return 0;
    }
    Range *a = RANGE(self), *b = RANGE(other);
    return new_range(a->min < b->min ? a->min : b->min, a->max < b->max ? a->max : b->max);
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1max_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong self, jlong other,
                                                          jobject proxy) {
    if (self == 0 || other == 0) {
        return 0;
    }
    Range *a = RANGE(self), *b = RANGE(other);
    return new_range(a->min > b->min ? a->min : b->min, a->max > b->max ? a->max : b->max);
}

/* The absolute values, cut to the type's interval when one is given. */
JNIEXPORT jlong CORE(IntegerVirtualValue_1abs)(JNIEnv *env, jclass cls, jlong self, jlong pool, jobject poolProxy,
                                               jlong interval, jobject intervalProxy) {
    if (self == 0) {
        return 0;
    }
    int128 min = RANGE(self)->min, max = RANGE(self)->max;
    int128 lo = min <= 0 && 0 <= max ? 0 : (min > 0 ? min : -max);
    int128 hi = -min > max ? -min : max;
    if (interval != 0 && hi > RANGE(interval)->max) {
        hi = RANGE(interval)->max;
    }
    return new_range(lo, hi);
}

JNIEXPORT jlong CORE(IntegerVirtualValue_1fromMinMax)(JNIEnv *env, jclass cls, jlong min, jlong max) {
    return new_range(min, max);
}

JNIEXPORT jstring CORE(IntegerVirtualValue_1toString)(JNIEnv *env, jclass cls, jlong self) {
    if (self == 0) {
        return new_string(env, "empty");
    }
    char min[48], max[48], buf[100];
    int128_to_text(RANGE(self)->min, min);
    int128_to_text(RANGE(self)->max, max);
    if (is_single(self)) {
        return new_string(env, min);
    }
    snprintf(buf, sizeof(buf), "[%s; %s]", min, max);
    return new_string(env, buf);
}

JNIEXPORT void STANDIN(VirtualValueOpt, free)(JNIEnv *env, jclass c, jlong self) {
    free(RANGE(self));
}

/* ===== Variables ===== */

typedef struct Entry {
    char *key;
    jlong child;
    struct Entry *next;
} Entry;

typedef struct {
    char *name;
    jlong userData, parent, state;
    jboolean global, constant;
    Entry *members, *elements;
} Variable;

#define VAR(handle) PTR(Variable, handle)

static jlong find_entry(Entry *e, const char *key) {
    for (; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            return e->child;
        }
    }
    return 0;
}

static void put_entry(Entry **list, const char *key, jlong child) {
    for (Entry *e = *list; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            e->child = child;
            return;
        }
    }
    Entry **last = list;
    while (*last != NULL) {
        last = &(*last)->next;
    }
    *last = calloc(1, sizeof(Entry));
    (*last)->key = strdup(key);
    (*last)->child = child;
}

static size_t free_entries(Entry *e) {
    size_t size = 0;
    while (e != NULL) {
        Entry *next = e->next;
        size += sizeof(Entry) + strlen(e->key) + 1;
        free(e->key);
        free(e);
        e = next;
    }
    return size;
}

static size_t entries_size(Entry *e) {
    size_t size = 0;
    for (; e != NULL; e = e->next) {
        size += sizeof(Entry) + strlen(e->key) + 1;
    }
    return size;
}

/* An array index travels as a BigInteger; its decimal text is the key. */
static char *index_key(JNIEnv *env, jobject index) {
    jmethodID toString = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, index), "toString", "()Ljava/lang/String;");
    jstring text = (*env)->CallObjectMethod(env, index, toString);
    char *key = dup_string(env, text);
    (*env)->DeleteLocalRef(env, text);
    return key;
}

JNIEXPORT jlong STANDIN(JavaDataFlow, newVariable)(JNIEnv *env, jclass c, jstring name) {
    Variable *v = calloc(1, sizeof(Variable));
    v->name = dup_string(env, name);
    return HANDLE(v);
}

JNIEXPORT void STANDIN(JavaDataFlow, deleteVariable)(JNIEnv *env, jclass c, jlong self) {
    free_entries(VAR(self)->members);
    free_entries(VAR(self)->elements);
    free(VAR(self)->name);
    free(VAR(self));
}

JNIEXPORT jlong STANDIN(JavaDataFlow, variableSize)(JNIEnv *env, jclass c, jlong self) {
    return sizeof(Variable) + strlen(VAR(self)->name) + 1 + entries_size(VAR(self)->members) +
           entries_size(VAR(self)->elements);
}

JNIEXPORT jstring CORE(Variable_1name_1get)(JNIEnv *env, jclass cls, jlong self) {
    return new_string(env, VAR(self)->name);
}

JNIEXPORT jstring CORE(Variable_1toString)(JNIEnv *env, jclass cls, jlong self) {
    return new_string(env, VAR(self)->name);
}

/* The names of the parents and the variable, joined by dots: "this.field.inner". */
JNIEXPORT jstring CORE(Variable_1getFullName)(JNIEnv *env, jclass cls, jlong self) {
    const char *names[64];
    int n = 0;
    for (jlong v = self; v != 0 && n < 64; v = VAR(v)->parent) {
        names[n++] = VAR(v)->name;
    }
    Text t = {0};
    while (n-- > 0) {
        text_add(&t, n > 0 ? "%s." : "%s", names[n]);
    }
    return text_to_string(env, &t);
}

#define VARIABLE_FIELD(name, field, type)                                                               \
    JNIEXPORT void CORE(Variable_1##name##_1set)(JNIEnv *env, jclass cls, jlong self, type value) {     \
        VAR(self)->field = value;                                                                       \
    }                                                                                                   \
    JNIEXPORT type CORE(Variable_1##name##_1get)(JNIEnv *env, jclass cls, jlong self) {                 \
        return VAR(self)->field;                                                                        \
    }

VARIABLE_FIELD(userData, userData, jlong)
VARIABLE_FIELD(parent, parent, jlong)
VARIABLE_FIELD(state, state, jlong)
VARIABLE_FIELD(Global, global, jboolean)
VARIABLE_FIELD(Const, constant, jboolean)

JNIEXPORT jlong CORE(Variable_1findMember)(JNIEnv *env, jclass cls, jlong self, jstring name) {
    char *key = dup_string(env, name);
    jlong res = find_entry(VAR(self)->members, key);
    free(key);
    return res;
}

JNIEXPORT jlong CORE(Variable_1findArrayElement)(JNIEnv *env, jclass cls, jlong self, jobject index) {
    char *key = index_key(env, index);
    jlong res = find_entry(VAR(self)->elements, key);
    free(key);
    return res;
}

JNIEXPORT jlong CORE(Variable_1firstElement)(JNIEnv *env, jclass cls, jlong self) {
    return VAR(self)->elements == NULL ? 0 : VAR(self)->elements->child;
}

JNIEXPORT void CORE(Variable_1setMember)(JNIEnv *env, jclass cls, jlong self, jlong pool, jobject poolProxy,
                                         jstring name, jlong child, jobject childProxy) {
    char *key = dup_string(env, name);
    put_entry(&VAR(self)->members, key, child);
    free(key);
}

JNIEXPORT void CORE(Variable_1setArrayElement)(JNIEnv *env, jclass cls, jlong self, jlong pool, jobject poolProxy,
                                               jobject index, jlong child, jobject childProxy) {
    char *key = index_key(env, index);
    put_entry(&VAR(self)->elements, key, child);
    free(key);
}

JNIEXPORT jboolean CORE(Variable_1changedSince)(JNIEnv *env, jclass cls, jlong self, jlong oldState) {
    return VAR(self)->state != oldState;
}

/* A variable has no pool of its own and lives in the one it is asked from. */
JNIEXPORT jlong CORE(Variable_1getPool)(JNIEnv *env, jclass cls, jlong self, jlong pool, jobject poolProxy) {
    return pool;
}

/* No value is known for any variable. */
JNIEXPORT jlong CORE(Variable_1getValue)(JNIEnv *env, jclass cls, jlong self) {
    return 0;
}

/* A tag is the state the variable had when it was taken. */
JNIEXPORT jlong CORE(Variable_1newStateTag)(JNIEnv *env, jclass cls, jlong self) {
    return VAR(self)->state;
}

/* ===== Report warnings ===== */

typedef struct {
    char *code, *message, *sastId;
    jobjectArray positions, stacktrace, projects;
    jlong cwe, level;
    jboolean favorite, falseAlarm, trialMode;
    jint format;
} Warning;

#define WARN(handle) PTR(Warning, handle)
#define POSITION_CLASS "com/pelsatec/core/WarningPosition"

static void set_array(JNIEnv *env, jobjectArray *field, jobjectArray value) {
    if (*field != NULL) {
        (*env)->DeleteGlobalRef(env, *field);
    }
    *field = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

static void clear_warning(JNIEnv *env, Warning *w) {
    free(w->code);
    free(w->message);
    free(w->sastId);
    set_array(env, &w->positions, NULL);
    set_array(env, &w->stacktrace, NULL);
    set_array(env, &w->projects, NULL);
    memset(w, 0, sizeof(Warning));
}

static jobjectArray single_position(JNIEnv *env, jstring file, jlong line) {
    jclass cls = (*env)->FindClass(env, POSITION_CLASS);
    jobject position = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->CallVoidMethod(env, position, (*env)->GetMethodID(env, cls, "setFile", "(Ljava/lang/String;)V"), file);
    (*env)->CallVoidMethod(env, position, (*env)->GetMethodID(env, cls, "setLine", "(I)V"), (jint) line);
    (*env)->CallVoidMethod(env, position, (*env)->GetMethodID(env, cls, "setEndLine", "(I)V"), (jint) line);
    jobjectArray res = (*env)->NewObjectArray(env, 1, cls, position);
    (*env)->DeleteLocalRef(env, position);
    return res;
}

static jlong new_warning(JNIEnv *env, const char *code, jstring message, jobjectArray positions, jint format,
                         jlong level) {
    Warning *w = calloc(1, sizeof(Warning));
    w->code = code == NULL ? NULL : strdup(code);
    w->message = dup_string(env, message);
    set_array(env, &w->positions, positions);
    w->format = format;
    w->level = level;
    return HANDLE(w);
}

static char *numeric_code(jlong code) {
    char buf[32];
    snprintf(buf, sizeof(buf), "V%03lld", (long long) code);
    return strdup(buf);
}

static jlong new_warning_with_code(JNIEnv *env, jstring code, jstring message, jstring file, jint format, jlong line,
                                   jlong level) {
    char *c = dup_string(env, code);
    jlong res = new_warning(env, c, message, single_position(env, file, line), format, level);
    free(c);
    return res;
}

static jlong new_warning_with_number(JNIEnv *env, jlong code, jstring message, jstring file, jint format, jlong line,
                                     jlong level) {
    char *c = numeric_code(code);
    jlong res = new_warning(env, c, message, single_position(env, file, line), format, level);
    free(c);
    return res;
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_10)(JNIEnv *env, jclass cls) {
    return HANDLE(calloc(1, sizeof(Warning)));
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_11)(JNIEnv *env, jclass cls, jstring code, jstring message, jstring file,
                                              jint format, jlong line, jlong level) {
    return new_warning_with_code(env, code, message, file, format, line, level);
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_12)(JNIEnv *env, jclass cls, jstring code, jstring message, jstring file,
                                              jint format, jlong line) {
    return new_warning_with_code(env, code, message, file, format, line, 0);
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_13)(JNIEnv *env, jclass cls, jstring code, jstring message, jstring file,
                                              jint format) {
    return new_warning_with_code(env, code, message, file, format, 0, 0);
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_14)(JNIEnv *env, jclass cls, jlong code, jstring message, jstring file,
                                              jint format, jlong line, jlong level) {
    return new_warning_with_number(env, code, message, file, format, line, level);
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_15)(JNIEnv *env, jclass cls, jlong code, jstring message, jstring file,
                                              jint format, jlong line) {
    return new_warning_with_number(env, code, message, file, format, line, 0);
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_16)(JNIEnv *env, jclass cls, jlong code, jstring message, jstring file,
                                              jint format) {
    return new_warning_with_number(env, code, message, file, format, 0, 0);
}

JNIEXPORT jlong CORE(new_1Warning_1_1SWIG_17)(JNIEnv *env, jclass cls, jstring code, jstring message,
                                              jobjectArray positions, jint format, jlong cwe, jstring sast,
                                              jlong level, jboolean falseAlarm) {
    char *c = dup_string(env, code);
    jlong res = new_warning(env, c, message, positions, format, level);
    free(c);
    WARN(res)->cwe = cwe;
    WARN(res)->sastId = dup_string(env, sast);
    WARN(res)->falseAlarm = falseAlarm;
    return res;
}

JNIEXPORT void CORE(delete_1Warning)(JNIEnv *env, jclass cls, jlong self) {
    clear_warning(env, WARN(self));
    free(WARN(self));
}

JNIEXPORT void CORE(Warning_1clear)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    clear_warning(env, WARN(self));
}

#define WARNING_STRING(field)                                                                                   \
    JNIEXPORT void CORE(Warning_1##field##_1set)(JNIEnv *env, jclass cls, jlong self, jobject proxy, jstring v) {   \
        set_string(env, &WARN(self)->field, v);                                                                 \
    }                                                                                                           \
    JNIEXPORT jstring CORE(Warning_1##field##_1get)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {       \
        return new_string(env, WARN(self)->field);                                                              \
    }

#define WARNING_ARRAY(field)                                                                                    \
    JNIEXPORT void CORE(Warning_1##field##_1set)(JNIEnv *env, jclass cls, jlong self, jobject proxy,            \
                                                 jobjectArray v) {                                              \
        set_array(env, &WARN(self)->field, v);                                                                  \
    }                                                                                                           \
    JNIEXPORT jobjectArray CORE(Warning_1##field##_1get)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {  \
        return WARN(self)->field == NULL ? NULL : (*env)->NewLocalRef(env, WARN(self)->field);                  \
    }

#define WARNING_VALUE(field, type)                                                                              \
    JNIEXPORT void CORE(Warning_1##field##_1set)(JNIEnv *env, jclass cls, jlong self, jobject proxy, type v) {  \
        WARN(self)->field = v;                                                                                  \
    }                                                                                                           \
    JNIEXPORT type CORE(Warning_1##field##_1get)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {          \
        return WARN(self)->field;                                                                               \
    }

WARNING_STRING(code)
WARNING_STRING(message)
WARNING_STRING(sastId)
WARNING_ARRAY(positions)
WARNING_ARRAY(stacktrace)
WARNING_ARRAY(projects)
WARNING_VALUE(cwe, jlong)
WARNING_VALUE(level, jlong)
WARNING_VALUE(favorite, jboolean)
WARNING_VALUE(falseAlarm, jboolean)
WARNING_VALUE(trialMode, jboolean)
WARNING_VALUE(format, jint)

static int code_is(Warning *w, const char *code) {
    return w->code != NULL && strcmp(w->code, code) == 0;
}

/* Warnings of other tools carry no "V<number>" code. */
JNIEXPORT jboolean CORE(Warning_1isExternalMessage)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    Warning *w = WARN(self);
    return w->code == NULL || w->code[0] != 'V' || w->code[1] < '0' || w->code[1] > '9';
}

JNIEXPORT jboolean CORE(Warning_1isUpdateMessage)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return code_is(WARN(self), "Update");
}

JNIEXPORT jboolean CORE(Warning_1isTrialMessage)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return WARN(self)->trialMode || code_is(WARN(self), "Trial");
}

JNIEXPORT jboolean CORE(Warning_1hasSAST)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return WARN(self)->sastId != NULL && WARN(self)->sastId[0] != 0;
}

JNIEXPORT jstring CORE(Warning_1getSASTString)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return new_string(env, WARN(self)->sastId == NULL ? "" : WARN(self)->sastId);
}

/* The first position stands for the warning; a warning without one is at line 0 of no file. */
static jint position_int(JNIEnv *env, Warning *w, const char *getter) {
    if (w->positions == NULL || (*env)->GetArrayLength(env, w->positions) == 0) {
        return 0;
    }
    jobject p = (*env)->GetObjectArrayElement(env, w->positions, 0);
    jint res = (*env)->CallIntMethod(env, p, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p), getter, "()I"));
    (*env)->DeleteLocalRef(env, p);
    return res;
}

static char *position_file(JNIEnv *env, Warning *w) {
    if (w->positions == NULL || (*env)->GetArrayLength(env, w->positions) == 0) {
        return strdup("");
    }
    jobject p = (*env)->GetObjectArrayElement(env, w->positions, 0);
    jmethodID getFile = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p), "getFile", "()Ljava/lang/String;");
    jstring file = (*env)->CallObjectMethod(env, p, getFile);
    char *res = file == NULL ? strdup("") : dup_string(env, file);
    (*env)->DeleteLocalRef(env, p);
    return res;
}

JNIEXPORT jlong CORE(Warning_1getEndLine)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return position_int(env, WARN(self), "getEndLine");
}

JNIEXPORT jlong CORE(Warning_1getStartColumn)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return position_int(env, WARN(self), "getColumn");
}

JNIEXPORT jlong CORE(Warning_1getEndColumn)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    return position_int(env, WARN(self), "getEndColumn");
}

JNIEXPORT jstring CORE(Warning_1getFileUTF8)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    char *file = position_file(env, WARN(self));
    jstring res = new_string(env, file);
    free(file);
    return res;
}

#define OR_EMPTY(s) ((s) == NULL ? "" : (s))

/* "File.java(12): error V6001: message" */
JNIEXPORT jstring CORE(Warning_1getOldstyleOutput)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    Warning *w = WARN(self);
    char *file = position_file(env, w);
    Text t = {0};
    text_add(&t, "%s(%d): error %s: %s", file, position_int(env, w, "getLine"), OR_EMPTY(w->code), OR_EMPTY(w->message));
    free(file);
    return text_to_string(env, &t);
}

/* "File.java:12:5: V6001: message" */
JNIEXPORT jstring CORE(Warning_1getFormattedOutput)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    Warning *w = WARN(self);
    char *file = position_file(env, w);
    Text t = {0};
    text_add(&t, "%s:%d:%d: %s: %s", file, position_int(env, w, "getLine"), position_int(env, w, "getColumn"),
             OR_EMPTY(w->code), OR_EMPTY(w->message));
    free(file);
    return text_to_string(env, &t);
}

JNIEXPORT jstring CORE(Warning_1getJsonOutput)(JNIEnv *env, jclass cls, jlong self, jobject proxy) {
    Warning *w = WARN(self);
    char *file = position_file(env, w);
    Text t = {0};
    text_add(&t, "{\"code\":");
    text_add_json(&t, w->code);
    text_add(&t, ",\"message\":");
    text_add_json(&t, w->message);
    text_add(&t, ",\"file\":");
    text_add_json(&t, file);
    text_add(&t, ",\"line\":%d,\"level\":%lld,\"cwe\":%lld,\"sastId\":", position_int(env, w, "getLine"),
             (long long) w->level, (long long) w->cwe);
    text_add_json(&t, w->sastId);
    text_add(&t, ",\"falseAlarm\":%s,\"favorite\":%s}", w->falseAlarm ? "true" : "false", w->favorite ? "true" : "false");
    free(file);
    return text_to_string(env, &t);
}

/* Reads the old-style line that getOldstyleOutput writes; other text gives an empty warning. */
JNIEXPORT jlong CORE(Warning_1parse)(JNIEnv *env, jclass cls, jstring text) {
    char *s = dup_string(env, text);
    char *error = s == NULL ? NULL : strstr(s, "): error ");
    char *open = error;
    while (open != NULL && open > s && *open != '(') {
        open--;
    }
    char *colon = error == NULL ? NULL : strstr(error + 9, ": ");
    if (open == NULL || *open != '(' || colon == NULL) {
        free(s);
        return HANDLE(calloc(1, sizeof(Warning)));
    }
    *open = 0;
    *colon = 0;
    jlong line = atol(open + 1);
    jstring file = new_string(env, s);
    jstring message = new_string(env, colon + 2);
    jlong res = new_warning(env, error + 9, message, single_position(env, file, line), 1, 0);
    free(s);
    return res;
}
