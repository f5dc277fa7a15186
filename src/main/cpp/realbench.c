/*
 * Native side of com.samsung.benchmark.BenchmarkNDK (library "realbench").
 * Each test runs the workload of its Java thread in com.samsung.cpu.benchmark.thread, split over
 * nthread POSIX threads, and returns the elapsed wall-clock time in milliseconds.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <time.h>

typedef void (*work_fn)(int nthread);

struct job {
    work_fn work;
    int nthread;
};

static void *run_job(void *arg) {
    struct job *job = (struct job *) arg;
    job->work(job->nthread);
    return NULL;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* Starts nthread threads on the workload, each doing its 1/nthread share, and waits for all. */
static jlong timed(work_fn work, jint nthread) {
    if (nthread < 1) {
        nthread = 1;
    }
    pthread_t *threads = malloc(sizeof(pthread_t) * nthread);
    struct job job = { work, nthread };
    long start = now_ms();
    int started = 0;
    for (; started < nthread; started++) {
        if (pthread_create(&threads[started], NULL, run_job, &job) != 0) {
            break;
        }
    }
    for (int i = 0; i < started; i++) {
        pthread_join(threads[i], NULL);
    }
    free(threads);
    return (jlong) (now_ms() - start);
}

/* FloatThread: a counted loop of 2000000 / threads steps, here on a float kept in memory. */
static void float_work(int nthread) {
    volatile float value = 0.0f;
    for (int i = 2000000 / nthread; i > 0; i--) {
        value += 1.0f;
    }
}

/* PiThread: Monte Carlo estimate of pi over 1000000 / threads random points. */
static void pi_work(int nthread) {
    unsigned int seed = (unsigned int) time(NULL);
    int iterations = 1000000 / nthread;
    volatile int in_circle = 0;
    for (int i = 0; i < iterations; i++) {
        float x = (float) rand_r(&seed) / RAND_MAX * 2 - 1;
        float y = (float) rand_r(&seed) / RAND_MAX * 2 - 1;
        if (x * x + y * y < 1) {
            in_circle++;
        }
    }
}

/* MandThread: five passes over the first 800 * 600 / threads pixels of the Mandelbrot set. */
static void mand_work(int nthread) {
    const int w = 800, h = 600;
    const float xa = -2.0f, xb = 1.0f, ya = -1.5f, yb = 1.5f;
    int k = w * h;
    int *pix = calloc(k, sizeof(int));
    for (int re = 0; re < 5; re++) {
        for (int i = 0; i < k / nthread; i++) {
            int row = i % w;
            int col = (i - row) / w;
            float x0 = xa + (float) row / w * (xb - xa);
            float y0 = ya + (float) col / h * (yb - ya);
            float xr = x0, yr = y0;
            for (int n = 0; n < 256; n++) {
                float xr2 = xr * xr - yr * yr + x0;
                yr = 2 * xr * yr + y0;
                xr = xr2;
                if (xr * xr + yr * yr > 4) {
                    int n2 = n % 16;
                    pix[row + col * w] = (0xff << 24) | ((0xff - 16 * n2) << 16) | (16 * n2) | (((16 - n2) * 16) << 8);
                    break;
                }
            }
        }
    }
    free(pix);
}

/* BranchThread: predictable, less predictable and unpredictable branches over 32768 values. */
static void branch_work(int nthread) {
    int *array = malloc(sizeof(int) * 32768);
    srand(0);
    int rand_value = rand();
    volatile int sink = 0;
    for (int i = 0; i < 32768; i++) {
        array[i] = (int) ((unsigned int) rand_value * (unsigned int) (i + 1)) % 256;
    }
    for (int i = 0; i < 6000 / nthread; i++) {
        for (int j = 0; j < 32768; j++) {
            if (array[j] >= 256) {
                sink = array[j];
            }
        }
        for (int j = 0; j < 32768; j++) {
            if (array[j] >= 128) {
                sink = array[j];
            }
        }
        for (int j = 0; j < 32768; j++) {
            if (array[j] >= 0) {
                sink = array[j];
            }
        }
    }
    free(array);
}

JNIEXPORT jlong JNICALL Java_com_samsung_benchmark_BenchmarkNDK_floatTest(JNIEnv *env, jobject self, jint nthread) {
    return timed(float_work, nthread);
}

JNIEXPORT jlong JNICALL Java_com_samsung_benchmark_BenchmarkNDK_piTest(JNIEnv *env, jobject self, jint nthread) {
    return timed(pi_work, nthread);
}

JNIEXPORT jlong JNICALL Java_com_samsung_benchmark_BenchmarkNDK_mandTest(JNIEnv *env, jobject self, jint nthread) {
    return timed(mand_work, nthread);
}

JNIEXPORT jlong JNICALL Java_com_samsung_benchmark_BenchmarkNDK_branchTest(JNIEnv *env, jobject self, jint nthread) {
    return timed(branch_work, nthread);
}
