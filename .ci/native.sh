#!/usr/bin/env bash
# Builds the JNI glue of LameEncoder (libmp3lame.so in target/native) against Debian's LAME.
set -euo pipefail
java_home="$1"
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -Wl,-soname,libmp3lame_jni.so \
  src/main/jni/lame_jni.c -o target/native/libmp3lame.so -lmp3lame
