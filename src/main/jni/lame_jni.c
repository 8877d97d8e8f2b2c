/* JNI glue of com.learn.languages.x.LameEncoder over the LAME library. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>

static lame_t lame;
static int channels = 2;

JNIEXPORT void JNICALL Java_com_learn_languages_x_LameEncoder_initEncoder(JNIEnv *env, jobject thiz, jint numChannels,
        jint sampleRate, jint bitRate, jint mode, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    channels = numChannels;
    lame = lame_init();
    lame_set_num_channels(lame, numChannels);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_brate(lame, bitRate);
    lame_set_mode(lame, (MPEG_mode) mode);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

/* Encodes interleaved 16-bit PCM; shortsRead counts the samples of all channels. */
JNIEXPORT jbyteArray JNICALL Java_com_learn_languages_x_LameEncoder_encode(JNIEnv *env, jobject thiz, jbyteArray pcm,
        jint shortsRead) {
    int frames = shortsRead / channels;
    int size = (int) (1.25 * frames + 7200);
    unsigned char *mp3 = malloc(size);
    jbyte *samples = (*env)->GetByteArrayElements(env, pcm, NULL);
    int n = channels == 1
            ? lame_encode_buffer(lame, (short *) samples, (short *) samples, frames, mp3, size)
            : lame_encode_buffer_interleaved(lame, (short *) samples, frames, mp3, size);
    (*env)->ReleaseByteArrayElements(env, pcm, samples, JNI_ABORT);
    jbyteArray out = (*env)->NewByteArray(env, n > 0 ? n : 0);
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) mp3);
    }
    free(mp3);
    return out;
}

JNIEXPORT void JNICALL Java_com_learn_languages_x_LameEncoder_destroyEncoder(JNIEnv *env, jobject thiz) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}

/* Encodes a file of interleaved 16-bit PCM (a WAV header is skipped) to MP3; 0 on success. */
JNIEXPORT jint JNICALL Java_com_learn_languages_x_LameEncoder_encodeFile(JNIEnv *env, jobject thiz, jstring srcPath,
        jstring mp3Path) {
    const char *src = (*env)->GetStringUTFChars(env, srcPath, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    FILE *in = fopen(src, "rb");
    FILE *out = fopen(dst, "wb");
    int result = -1;
    if (in != NULL && out != NULL && lame != NULL) {
        char head[4];
        if (fread(head, 1, 4, in) == 4 && memcmp(head, "RIFF", 4) == 0) {
            fseek(in, 44, SEEK_SET);
        } else {
            fseek(in, 0, SEEK_SET);
        }
        short pcm[8192];
        unsigned char mp3[16384];
        size_t read;
        while ((read = fread(pcm, sizeof(short), 8192, in)) > 0) {
            int frames = (int) read / channels;
            int n = channels == 1 ? lame_encode_buffer(lame, pcm, pcm, frames, mp3, sizeof(mp3))
                                  : lame_encode_buffer_interleaved(lame, pcm, frames, mp3, sizeof(mp3));
            if (n > 0) {
                fwrite(mp3, 1, n, out);
            }
        }
        int n = lame_encode_flush(lame, mp3, sizeof(mp3));
        if (n > 0) {
            fwrite(mp3, 1, n, out);
        }
        result = 0;
    }
    if (in != NULL) fclose(in);
    if (out != NULL) fclose(out);
    (*env)->ReleaseStringUTFChars(env, srcPath, src);
    (*env)->ReleaseStringUTFChars(env, mp3Path, dst);
    return result;
}
