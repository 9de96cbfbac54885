#!/bin/sh
# Builds the native stand-ins of this folder (see README.md) with the machine's gcc against the
# JDK's jni.h. Usage: build.sh <java.home> <output dir>; writes lib*.so into the output dir.
set -e
jdk=$1 out=$2 src=$(dirname "$0")
mkdir -p "$out"
cflags="-shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"
gcc $cflags -o "$out/libOsmoCpuFeat.so" "$src/OsmoCpuFeat.c"
gcc $cflags -o "$out/libOsmoCsta.so" "$src/OsmoCsta.c" -lpthread
gcc $cflags -o "$out/libOsmoSipUA.so" "$src/OsmoSipUA.c" -L"$out" -lOsmoCsta -Wl,-rpath,'$ORIGIN' -lpthread
