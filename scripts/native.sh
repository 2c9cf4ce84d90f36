#!/usr/bin/env bash
# Builds the app's native signer (src/main/jni, library JniSig) for this machine's own arch into
# target/native, which surefire's argLine puts on java.library.path.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$base/target/native"
gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
  "$base/src/main/jni/JniSig.c" -o "$base/target/native/libJniSig.so"
